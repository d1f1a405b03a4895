/*
 * Empty interface with no members, usable only as a type marker.
 */
package eu.zaldarex.operator.view;

interface ViewPagerDecor {
}
