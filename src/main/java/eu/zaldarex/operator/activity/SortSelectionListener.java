/*
 * Applies a sort method picked in the sort dialog: it first updates the activity's sort icon, then
 * sets the method on the current tab's fragment.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.dialog.SortListener;
import eu.zaldarex.operator.utils.SortMethod;

class SortSelectionListener implements SortListener {
    final SortClickListener owner;

    SortSelectionListener(SortClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSortSelected(SortMethod sortMethod) {
        owner.activity.updateSortIcon(sortMethod);
        owner.activity.currentFragment().setSortMethod(sortMethod);
    }
}
