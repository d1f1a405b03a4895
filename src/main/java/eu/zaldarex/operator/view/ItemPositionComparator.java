/*
 * Orders ItemInfo records by ascending position, computed by subtraction.
 */
package eu.zaldarex.operator.view;

import java.util.Comparator;

final class ItemPositionComparator implements Comparator<ItemInfo> {
	@Override
	public int compare(ItemInfo lhs, ItemInfo rhs) {
		return lhs.position - rhs.position;
	}
}
