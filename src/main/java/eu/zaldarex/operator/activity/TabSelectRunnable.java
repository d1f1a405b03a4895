/*
 * Closes the tab at a fixed index after first finishing any scroll the pager still has in
 * progress, so the pager is at rest before its tabs change.
 */
package eu.zaldarex.operator.activity;

class TabSelectRunnable implements Runnable {
    final OperatorActivity activity;
    final int tabIndex;

    TabSelectRunnable(OperatorActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        activity.pager.completeScroll();
        activity.closeTab(tabIndex);
    }
}
