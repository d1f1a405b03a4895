/*
 * Plain holder for one item, with its position, scrolling flag, width factor and offset.
 */
package eu.zaldarex.operator.view;

class ItemInfo {
	Object item;
	int position;
	boolean scrolling;
	float widthFactor;
	float offset;
}
