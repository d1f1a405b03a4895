/*
 * Tests the main activity's tabs: adding one with a click, removing one with a long click, swiping
 * between them, reusing ids and colours, and bringing tabs back after recreation and after a fresh
 * start. Each tab has a colour from the tab adapter, and the toolbar separator shows the current
 * tab's colour, blending two colours while a swipe is between pages; separator() reads that
 * colour. showTab() and touch() advance the main looper, so pager changes and touch events are
 * handled before the next check. A tab's folder and sort method survive both recreate() and an
 * activity built from scratch.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.utils.ColorPool;
import eu.zaldarex.operator.utils.SortMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static int separator(OperatorActivity activity) {
        // Expects the separator background to be a ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) activity.toolbarSeparator.getBackground()).getColor();
    }

    static void showTab(OperatorActivity activity, int index, String dir) {
        // Passing false skips smooth scrolling, so the page switches at once; the wait then lets
        // that tab's fragment finish loading dir.
        activity.pager.setCurrentItem(index, false);
        User.waitForDir(activity, dir);
    }

    private static void touch(View view, int action, float x, long down) {
        // Every event shares one down time, so together they form a single gesture at a fixed y of
        // 100.
        User.touch(view, action, x, 100, down);
        // Advances the main looper's clock by 20 ms and runs whatever falls due, so the pager sees
        // the events spaced out like a real drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void newTabSwipeAndRemove() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        OperatorActivity activity = Screen.start(home).get();
        View newTab = activity.findViewById(R.id.new_tab_button);

        newTab.performClick();
        // The new tab goes to index 1 and loads home, the same folder the first tab shows.
        Screen.waitUntil(() -> activity.currentTabIndex() == 1 && activity.currentFragment() != null
                && home.getPath().equals(activity.currentFragment().getLoadedDir()));
        assertEquals(2, activity.tabAdapter.getCount());
        assertEquals(activity.getString(R.string.tab_created), ShadowToast.getTextOfLatestToast());
        int first = activity.tabAdapter.getTabColor(0);
        int second = activity.tabAdapter.getTabColor(1);
        // Each tab gets its own colour, and the separator follows the current tab, which is the
        // second one.
        assertNotEquals(first, second);
        assertEquals(second, separator(activity));

        // A finger drags the page to the right, half-way back to the first tab: the colours blend.
        View pager = activity.pager;
        int width = pager.getWidth();
        long down = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, 10, down);
        // Moves in 20-pixel steps from x=30 to half the width; on a 480-pixel pager that is 30,
        // 50, up to 230, which makes eleven moves.
        for (int x = 30; x <= width / 2; x += 20) {
            touch(pager, MotionEvent.ACTION_MOVE, x, down);
        }
        // Mid-drag, the separator shows neither tab's colour.
        int blended = separator(activity);
        assertNotEquals(first, blended);
        assertNotEquals(second, blended);
        // Dragging on to near the right edge and releasing settles on tab 0 and restores its
        // colour.
        touch(pager, MotionEvent.ACTION_MOVE, width - 10, down);
        touch(pager, MotionEvent.ACTION_UP, width - 10, down);
        Screen.waitUntil(() -> activity.currentTabIndex() == 0 && separator(activity) == first);

        // idle() runs the posted removal work before the wait starts.
        newTab.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screen.waitUntil(() -> activity.tabAdapter.getCount() == 1);
        assertEquals(activity.getString(R.string.tab_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.tabAdapter.getTabColor(0), separator(activity));
        // With one tab left, a long click removes nothing and shows a warning instead.
        newTab.performLongClick();
        assertEquals(1, activity.tabAdapter.getCount());
        assertEquals(activity.getString(R.string.last_tab_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freedIdAndColourAreReusedAndTheNewTabStartsAtHome() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        String docs = new File(home, "docs").getPath();
        OperatorActivity activity = Screen.start(home).get();
        View newTab = activity.findViewById(R.id.new_tab_button);
        newTab.performClick();
        showTab(activity, 0, home.getPath());
        newTab.performClick();
        // Each new tab goes right after the current one: ids 0, 2, 1 by position.
        assertEquals(2, activity.tabAdapter.getTabId(1));
        assertEquals(1, activity.tabAdapter.getTabId(2));
        // The tab at position 1, with id 2, moves to docs, so the later check shows that a new tab
        // does not take over the removed tab's folder.
        showTab(activity, 1, home.getPath());
        activity.currentFragment().openDirectory(docs);
        User.waitForDir(activity, docs);

        // Removing tab 2 frees the id 2, the smallest free one: the next new tab takes it.
        newTab.performLongClick();
        // After the removal, the tab with id 1 slides into position 1 and the current index falls
        // back to 0.
        Screen.waitUntil(() -> activity.tabAdapter.getCount() == 2);
        assertEquals(1, activity.tabAdapter.getTabId(1));
        assertEquals(0, activity.currentTabIndex());
        newTab.performClick();
        assertEquals(2, activity.tabAdapter.getTabId(1));
        Screen.waitUntil(() -> activity.currentTabIndex() == 1 && activity.currentFragment() != null
                && activity.currentFragment().getLoadedDir() != null);
        // The reused id 2 opens at home, not at docs where the removed tab with id 2 had been.
        assertEquals(home.getPath(), activity.currentFragment().getLoadedDir());

        // With every colour in use, a released one is the next handed out.
        ColorPool pool = new ColorPool();
        // Fifteen acquisitions, the count the test takes to use up every colour; releasing the
        // seventh then leaves it as the only free colour.
        int[] colours = new int[15];
        for (int i = 0; i < colours.length; ++i) {
            colours[i] = pool.nextColor();
            pool.acquire(colours[i]);
        }
        pool.release(colours[6]);
        assertEquals(colours[6], pool.nextColor());
    }

    @Test
    public void tabsWithTheirFolderAndSortComeBack() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        String docs = new File(home, "docs").getPath();
        ActivityController<OperatorActivity> controller = Screen.start(home);
        OperatorActivity activity = controller.get();
        activity.currentFragment().openDirectory(docs);
        // First tab: docs sorted by size. After newTab, the second tab at home is sorted by time
        // and stays current.
        activity.currentFragment().setSortMethod(SortMethod.SIZE);
        User.waitForDir(activity, docs);
        User.newTab(activity);
        activity.currentFragment().setSortMethod(SortMethod.TIME);

        // recreate() rebuilds the activity through saved state, and controller.get() then returns
        // the new instance.
        controller.recreate();
        assertTabs(controller.get(), home.getPath(), docs);

        controller.pause().stop().destroy();
        // A brand-new activity with no saved state still gets both tabs back, so the tabs are kept
        // outside the instance state.
        ActivityController<OperatorActivity> again = Robolectric.buildActivity(OperatorActivity.class).setup();
        assertTabs(again.get(), home.getPath(), docs);
    }

    private static void assertTabs(OperatorActivity activity, String home, String docs) {
        assertEquals(2, activity.tabAdapter.getCount());
        // The current index is checked before showTab changes it.
        assertEquals(1, activity.currentTabIndex());
        showTab(activity, 0, docs);
        assertEquals(SortMethod.SIZE, activity.currentFragment().getSortMethod());
        showTab(activity, 1, home);
        assertEquals(SortMethod.TIME, activity.currentFragment().getSortMethod());
        assertEquals(activity.tabAdapter.getTabColor(1), separator(activity));
    }
}
