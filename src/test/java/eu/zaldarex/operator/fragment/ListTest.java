/*
 * Robolectric tests of one tab's list: the filter header, the sort dialog and row selection, each
 * run on a folder built in a TemporaryFolder. sortBy opens the sort dialog, picks an entry by its
 * list position and settles the looper. sortIcon reads the resource id that the sort button's
 * drawable was created from. Row order and the selection count are checked after each user step
 * through User.
 */
package eu.zaldarex.operator.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.activity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The list of one tab: filter, sort and selection. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * choice is the position in the sort dialog's list; the tests below use 0 for name, 1 for date
     * and 2 for size.
     */
    private static void sortBy(OperatorActivity activity, int choice) {
        activity.findViewById(R.id.sort_button).performClick();
        User.pick(User.dialog(activity, "sort_by_dialog"), choice);
        // Settling lets the re-sorted rows be laid out before the caller reads them.
        User.settle();
    }

    private static int sortIcon(OperatorActivity activity) {
        ImageButton button = (ImageButton) activity.findViewById(R.id.sort_button);
        // Robolectric records the resource id a drawable was loaded from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typedTextFiltersTheRowsAndClearShowsAll() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs", "music");
        new File(home, "Doc.txt").createNewFile();
        OperatorActivity activity = Screen.start(home).get();
        View header = activity.currentFragment().getListView().findViewById(R.id.filterEdit);

        ((EditText) header.findViewById(R.id.edit_text)).setText("DOC");
        assertEquals(Arrays.asList("docs", "Doc.txt"), Screen.rows(activity));

        View clear = header.findViewById(R.id.clear_btn);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing the filter brings the parent row back first, then folders, then files, and
        // hides the clear button again.
        assertEquals(Arrays.asList("..", "docs", "music", "Doc.txt"), Screen.rows(activity));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void sortBySizePutsTheLargestFirstAndShowsItsIcon() throws Exception {
        File home = temp.newFolder("home");
        // Sizes and dates run in opposite directions, so a size sort cannot pass by accident as a
        // date or name sort.
        Screen.write(new File(home, "small"), new byte[10]).setLastModified(3000000000000L);
        Screen.write(new File(home, "big"), new byte[300]).setLastModified(1000000000000L);
        Screen.write(new File(home, "mid"), new byte[200]).setLastModified(2000000000000L);
        OperatorActivity activity = Screen.start(home).get();

        sortBy(activity, 2);
        // Size order is descending: big has 300 bytes, mid 200 and small 10.
        assertEquals(Arrays.asList("..", "big", "mid", "small"), Screen.rows(activity));
        assertEquals(R.drawable.ic_sort_by_size, sortIcon(activity));
    }

    @Test
    public void sortByDateAndNameKeepTheParentFirst() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "zdir");
        Screen.write(new File(home, "b"), new byte[1]).setLastModified(3000000000000L);
        Screen.write(new File(home, "a"), new byte[1]).setLastModified(2000000000000L);
        Screen.write(new File(home, "c"), new byte[1]).setLastModified(1000000000000L);
        // The folder is the newest entry, so the date sort has to place it among the files, where
        // the name sort puts it first.
        new File(home, "zdir").setLastModified(4000000000000L);
        OperatorActivity activity = Screen.start(home).get();

        sortBy(activity, 1);
        // Date order is ascending, oldest first: c, a, b, then zdir, with the parent row still on
        // top.
        assertEquals(Arrays.asList("..", "c", "a", "b", "zdir"), Screen.rows(activity));
        assertEquals(R.drawable.ic_sort_by_date, sortIcon(activity));

        sortBy(activity, 0);
        // Name order puts folders first, then files a, b, c.
        assertEquals(Arrays.asList("..", "zdir", "a", "b", "c"), Screen.rows(activity));
        assertEquals(R.drawable.ic_sort_by_name, sortIcon(activity));
    }

    @Test
    public void tappingIconsSelectsRowsAndTheToolbarCountsThem() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        new File(home, "a.txt").createNewFile();
        new File(home, "b.txt").createNewFile();
        OperatorActivity activity = Screen.start(home).get();
        TextView count = (TextView) activity.findViewById(R.id.selection_count);

        User.tapIcon(activity, "a.txt");
        // The count reads "1" for one selected row and is empty rather than "0" when nothing is
        // selected.
        assertEquals("1", count.getText().toString());
        // opening another folder clears the selection, and the count with it
        User.open(activity, "docs");
        User.tap(activity, "..");
        User.waitForRows(activity, "..", "docs", "a.txt", "b.txt");
        // The rows are awaited first, because the count is only read once the tab is back on home.
        assertEquals("", count.getText().toString());
        User.tapIcon(activity, "a.txt");
        assertEquals("1", count.getText().toString());
        User.tapIcon(activity, "a.txt");
        assertEquals("", count.getText().toString());

        // A long click on an icon with nothing selected selects every row except "..", three here
        // (docs, a.txt, b.txt). A second long click clears them all.
        User.icon(activity, "b.txt").performLongClick();
        assertEquals("3", count.getText().toString());
        User.icon(activity, "b.txt").performLongClick();
        assertEquals("", count.getText().toString());
    }

    @Test
    public void theParentRowIsNeverSelected() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        OperatorActivity activity = Screen.start(home).get();
        TextView count = (TextView) activity.findViewById(R.id.selection_count);

        // Neither a tap nor a long click on the parent row's icon selects anything.
        User.tapIcon(activity, "..");
        User.icon(activity, "..").performLongClick();
        assertEquals("", count.getText().toString());

        User.icon(activity, "docs").performLongClick();
        assertEquals("1", count.getText().toString());
        // The selection holds paths, and the parent row is left out of them.
        assertEquals(Arrays.asList("docs"), activity.currentFragment().getSelection().getPaths());
    }
}
