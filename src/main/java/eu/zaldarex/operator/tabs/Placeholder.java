package eu.zaldarex.operator.tabs;

/*package*/ class Placeholder {
}
