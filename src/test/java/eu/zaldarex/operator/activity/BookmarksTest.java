package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.FileTables;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Lets the main looper's clock run, so pending layouts and timed callbacks happen. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of the current list that shows the label. */
    static View row(OperatorActivity activity, String label) {
        settle();
        ListView list = activity.currentFragment().getListView();
        for (int i = 0; i < list.getChildCount(); ++i) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof FileListItem && label.equals(((FileListItem) item).getDisplayName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** A finger held on the row until the long press fires. */
    static void longPress(OperatorActivity activity, String label) {
        View row = row(activity, label);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        activity.currentFragment().getListView().dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static TextView bookmark(OperatorActivity activity, int index) {
        LinearLayout bar = activity.findViewById(R.id.bookmarks);
        return (TextView) bar.getChildAt(index);
    }

    @Test
    public void addOpenAndRemoveABookmark() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        new File(home, "docs/a.txt").createNewFile();
        String docs = new File(home, "docs").getPath();
        ActivityController<OperatorActivity> controller = Screen.start(home);
        OperatorActivity activity = controller.get();
        LinearLayout bar = activity.findViewById(R.id.bookmarks);
        assertEquals(1, bar.getChildCount());
        assertEquals("H", bookmark(activity, 0).getText().toString());

        ListView list = activity.currentFragment().getListView();
        View docsRow = row(activity, "docs");
        list.performItemClick(docsRow, list.getPositionForView(docsRow), 0);
        Screen.waitUntil(() -> docs.equals(activity.currentFragment().getLoadedDir()));
        row(activity, "a.txt").findViewById(R.id.file_icon).performClick();
        longPress(activity, "a.txt");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        int favorite = 0;
        while (!activity.getString(R.string.menu_favorite).equals(menu.getListView().getAdapter().getItem(favorite).toString())) {
            ++favorite;
        }
        shadowOf(menu).clickOnItem(favorite);
        settle();

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bookmark_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText label = dialog.findViewById(R.id.label);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("do", label.getText().toString());
        assertTrue(ok.isEnabled());
        label.setText("  ");
        assertFalse(ok.isEnabled());
        label.setText("Docs");
        LinearLayout colours = dialog.findViewById(R.id.color_picker);
        assertEquals(10, colours.getChildCount());
        colours.getChildAt(4).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
        assertEquals(activity.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertEquals(2, bar.getChildCount());
        assertEquals("Docs", bookmark(activity, 1).getText().toString());
        assertEquals(FileTables.colors[4],
                ((GradientDrawable) bookmark(activity, 1).getBackground()).getColor().getDefaultColor());

        // It survives a restart, opens its folder in the current tab, and a long press removes it.
        controller.pause().stop().destroy();
        OperatorActivity restarted = Robolectric.buildActivity(OperatorActivity.class).setup().get();
        Screen.waitUntil(() -> restarted.currentFragment() != null && docs.equals(restarted.currentFragment().getLoadedDir()));
        restarted.onBackPressed();
        Screen.waitUntil(() -> home.getPath().equals(restarted.currentFragment().getLoadedDir()));
        assertEquals("Docs", bookmark(restarted, 1).getText().toString());
        bookmark(restarted, 1).performClick();
        Screen.waitUntil(() -> docs.equals(restarted.currentFragment().getLoadedDir()));
        bookmark(restarted, 1).performLongClick();
        assertEquals(restarted.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) restarted.findViewById(R.id.bookmarks)).getChildCount());
        assertNull(bookmark(restarted, 1));
    }
}
