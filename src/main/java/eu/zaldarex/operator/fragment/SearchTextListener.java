/*
 * Applies a new filter string by storing it on the fragment and handing it to the list adapter,
 * then returns focus to the filter field when one exists.
 */
package eu.zaldarex.operator.fragment;

import eu.zaldarex.operator.view.FilterListener;

class SearchTextListener implements FilterListener
{
    SearchTextListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFilterChanged(CharSequence filter)
    {
        // refresh list
        fragment.filterText = filter.toString();
        fragment.fileListAdapter.setFilter(fragment.filterText);

        // return focus to edit
        if (fragment.filterEdit != null) {
            fragment.filterEdit.requestFocus();
        }

    }

    final DirViewFragment fragment;
}
