package eu.zaldarex.operator.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.activity.OperatorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The list of one tab: filter, sort and selection. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File file(File dir, String name, int size, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    /** The shown row whose label is name. */
    static View row(OperatorActivity activity, String name) {
        Screen.waitUntil(() -> true);
        ListView list = activity.currentFragment().getListView();
        for (int i = 0; i < list.getChildCount(); ++i) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof FileListItem && ((FileListItem) item).getDisplayName().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void sortBy(OperatorActivity activity, int choice) {
        activity.findViewById(R.id.sort_button).performClick();
        Screen.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sort_by_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sort_by_dialog");
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        Screen.waitUntil(() -> true);
    }

    private static int sortIcon(OperatorActivity activity) {
        ImageButton button = (ImageButton) activity.findViewById(R.id.sort_button);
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
        assertEquals(Arrays.asList("..", "docs", "music", "Doc.txt"), Screen.rows(activity));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void sortBySizePutsTheLargestFirstAndShowsItsIcon() throws Exception {
        File home = temp.newFolder("home");
        file(home, "small", 10, 3000000000000L);
        file(home, "big", 300, 1000000000000L);
        file(home, "mid", 200, 2000000000000L);
        OperatorActivity activity = Screen.start(home).get();

        sortBy(activity, 2);
        assertEquals(Arrays.asList("..", "big", "mid", "small"), Screen.rows(activity));
        assertEquals(R.drawable.ic_sort_by_size, sortIcon(activity));
    }

    @Test
    public void sortByDateAndNameKeepTheParentFirst() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "zdir");
        file(home, "b", 1, 3000000000000L);
        file(home, "a", 1, 2000000000000L);
        file(home, "c", 1, 1000000000000L);
        new File(home, "zdir").setLastModified(4000000000000L);
        OperatorActivity activity = Screen.start(home).get();

        sortBy(activity, 1);
        assertEquals(Arrays.asList("..", "c", "a", "b", "zdir"), Screen.rows(activity));
        assertEquals(R.drawable.ic_sort_by_date, sortIcon(activity));

        sortBy(activity, 0);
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

        row(activity, "a.txt").findViewById(R.id.file_icon).performClick();
        assertEquals("1", count.getText().toString());
        row(activity, "a.txt").findViewById(R.id.file_icon).performClick();
        assertEquals("", count.getText().toString());

        row(activity, "b.txt").findViewById(R.id.file_icon).performLongClick();
        assertEquals("3", count.getText().toString());
        row(activity, "b.txt").findViewById(R.id.file_icon).performLongClick();
        assertEquals("", count.getText().toString());
    }

    @Test
    public void theParentRowIsNeverSelected() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        OperatorActivity activity = Screen.start(home).get();
        TextView count = (TextView) activity.findViewById(R.id.selection_count);

        row(activity, "..").findViewById(R.id.file_icon).performClick();
        row(activity, "..").findViewById(R.id.file_icon).performLongClick();
        assertEquals("", count.getText().toString());

        row(activity, "docs").findViewById(R.id.file_icon).performLongClick();
        assertEquals("1", count.getText().toString());
        assertEquals(Arrays.asList("docs"), activity.currentFragment().getSelection().getPaths());
    }
}
