/*
 * Drives the file list of a started activity with taps and long presses, then compares the text of
 * the context menu that each press brings up. Every test builds a fresh home folder holding docs,
 * pics and notes.txt through start(). The copy and move entries depend on three things: the
 * selection made by tapping an icon, the tab where the press happens, and the folder that tab
 * shows. So the order of the taps, the tab creation and the folder changes within a test is part
 * of what is checked.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.zaldarex.operator.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each call makes a new "home" under the rule's folder, so a second call in the same test
     * would fail, because newFolder throws when the name already exists.
     */
    private OperatorActivity start() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs", "pics");
        new File(home, "notes.txt").createNewFile();
        return Screen.start(home).get();
    }

    /** Item 1: a long press on a row, on "..", on empty space; no symlink entry. */
    @Test
    public void longPressShowsTheEntriesForWhatWasPressed() throws Exception {
        OperatorActivity activity = start();
        User.longPressRow(activity, "notes.txt");
        // A plain file gets all four entries in this order, while ".." and empty space get only
        // the directory entry, because nothing is selected yet.
        assertEquals(Arrays.asList("Delete", "Rename", "New directory", "Share"), User.menu());
        User.longPressRow(activity, "..");
        assertEquals(Arrays.asList("New directory"), User.menu());
        User.longPressEmpty(activity);
        assertEquals(Arrays.asList("New directory"), User.menu());
    }

    /** The tab that holds the selection decides between "copy here" and "copy into". */
    @Test
    public void selectionTabDecidesCopyHereOrCopyInto() throws Exception {
        OperatorActivity activity = start();
        // Tapping the icon selects docs in this tab, and every later menu is read against that
        // selection.
        User.tapIcon(activity, "docs");
        User.longPressRow(activity, "pics");
        List<String> menu = User.menu();
        assertTrue(menu.containsAll(Arrays.asList("Copy into this directory", "Move into this directory")));
        // In the selection's own tab a pressed folder is offered as an "into" target, never as a
        // "here" target.
        assertFalse(menu.contains("Copy here"));
        User.longPressRow(activity, "..");
        assertTrue(User.menu().contains("Copy into this directory"));
        // a folder is not offered as a target for itself
        User.longPressRow(activity, "docs");
        assertFalse(User.menu().contains("Copy into this directory"));

        // a second tab at the selection's own folder, or inside a selected folder, offers no copy
        User.newTab(activity);
        // The new tab shows home, the folder that holds the selection, so its empty space offers
        // nothing to copy.
        User.longPressEmpty(activity);
        assertEquals(Arrays.asList("New directory"), User.menu());
        User.open(activity, "docs");
        User.longPressEmpty(activity);
        assertEquals(Arrays.asList("New directory"), User.menu());
        // Going back up to home before opening pics, a folder that is outside the selection.
        User.tap(activity, "..");
        User.open(activity, "pics");
        User.longPressEmpty(activity);
        // Only from pics do "Copy here" and "Move here" appear, listed ahead of "New directory".
        assertEquals(Arrays.asList("Copy here", "Move here", "New directory"), User.menu());
    }
}
