/*
 * Walks a bookmark through its life as a user would. The user opens the favourite dialog from a
 * file's context menu, checks its label and colour rules, and adds a bookmark. The bookmark is
 * still there after a full restart, opens its folder, and a long press removes it.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Returns the bookmark at index in the bookmarks bar, or null past the end, since getChildAt
     * returns null there; the last assertion relies on that.
     */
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
        // Before anything is added, the bar holds one entry, labelled "H".
        assertEquals("H", bookmark(activity, 0).getText().toString());

        User.tap(activity, "docs");
        User.waitForDir(activity, docs);
        User.tapIcon(activity, "a.txt");
        User.longPressRow(activity, "a.txt");
        User.choose(activity.getString(R.string.menu_favorite));

        AlertDialog dialog = User.dialog(activity, "bookmark_dialog");
        EditText label = dialog.findViewById(R.id.label);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The dialog opens with "do" proposed as the label, and OK is already on.
        assertEquals("do", label.getText().toString());
        assertTrue(ok.isEnabled());
        // A label of only spaces turns OK off. After the label "Docs" and a picked colour, OK is
        // on again.
        label.setText("  ");
        assertFalse(ok.isEnabled());
        label.setText("Docs");
        LinearLayout colours = dialog.findViewById(R.id.color_picker);
        assertEquals(10, colours.getChildCount());
        // The swatch at each index is filled with FileTables.colors at the same index, so clicking
        // child 4 must give the bookmark colors[4].
        for (int i = 0; i < 10; ++i) {
            assertEquals(FileTables.colors[i],
                    ((GradientDrawable) colours.getChildAt(i).getBackground()).getColor().getDefaultColor());
        }
        colours.getChildAt(4).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The looper runs once more so that the toast and the rebuilt bar are in place before they
        // are read.
        User.settle();
        assertEquals(activity.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertEquals(2, bar.getChildCount());
        assertEquals("Docs", bookmark(activity, 1).getText().toString());
        assertEquals(FileTables.colors[4],
                ((GradientDrawable) bookmark(activity, 1).getBackground()).getColor().getDefaultColor());

        // It survives a restart, opens its folder in the current tab, and a long press removes it.
        controller.pause().stop().destroy();
        OperatorActivity restarted = Robolectric.buildActivity(OperatorActivity.class).setup().get();
        // The new activity comes back in docs, where the old one was, and Back returns it to home.
        User.waitForDir(restarted, docs);
        restarted.onBackPressed();
        User.waitForDir(restarted, home.getPath());
        assertEquals("Docs", bookmark(restarted, 1).getText().toString());
        bookmark(restarted, 1).performClick();
        User.waitForDir(restarted, docs);
        // A long click removes the bookmark: the bar is back to its single entry, and index 1
        // gives null.
        bookmark(restarted, 1).performLongClick();
        assertEquals(restarted.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) restarted.findViewById(R.id.bookmarks)).getChildCount());
        assertNull(bookmark(restarted, 1));
    }
}
