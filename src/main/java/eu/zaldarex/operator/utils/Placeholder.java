/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zaldarex.operator.utils;

class Placeholder {
}
