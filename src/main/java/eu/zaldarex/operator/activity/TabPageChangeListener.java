/*
 * Keeps the toolbar separator in the color of the tab being shown while the pager scrolls, and
 * refreshes the current tab when a page is selected.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.view.OnPageChangeListener;

class TabPageChangeListener implements OnPageChangeListener {
    final OperatorActivity activity;

    TabPageChangeListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int color;
        // positionOffset is above 0 only while the next page is partly on screen, so position + 1
        // is read only then; at rest the current tab's color is used unblended.
        if (positionOffset > 0) {
            int currentColor = activity.tabAdapter.getTabColor(position);
            color = ActionHelper.blendColors(activity.tabAdapter.getTabColor(position + 1), currentColor, positionOffset);
        } else {
            color = activity.tabAdapter.getTabColor(position);
        }

        activity.toolbarSeparator.setBackgroundColor(color);
    }

    @Override
    public void onPageSelected(int position) {
        activity.refreshCurrentTab(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
