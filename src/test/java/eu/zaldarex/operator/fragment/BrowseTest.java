/*
 * Robolectric tests of browsing through one tab of OperatorActivity, started by Screen.start on
 * folders built in a TemporaryFolder. Each test drives the screen through User and then waits on
 * the loaded dir or rows, because loading happens after the call that triggers it. The tests cover
 * opening folders and files, the error screen, and reloads of changed folders. The error-screen
 * test points the Dropbox client at its own folder through a system property, which it puts back
 * afterwards.
 */
package eu.zaldarex.operator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.activity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Browsing folders, opening files, the error screen and folder watching. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The rule creates a fresh folder tree for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void foldersOpenAndTheParentRowAndBackKeyGoUpToTheSameScroll() throws Exception {
        File home = temp.newFolder("home");
        // Zero-padding makes names d00…d29 sort the same way by name as by number, which keeps
        // position 20 and d22 close together.
        for (int i = 0; i < 30; ++i) {
            new File(home, String.format("d%02d", i)).mkdir();
        }
        new File(home, "d22/a.txt").createNewFile();
        OperatorActivity activity = Screen.start(home).get();
        ListView list = activity.currentFragment().getListView();
        // Scrolling to position 20 brings d22 into view, because User finds only visible rows, and
        // gives a scroll position that must come back later.
        list.setSelection(20);
        Screen.waitUntil(() -> list.getFirstVisiblePosition() == 20);

        User.tap(activity, "d22");
        User.waitForDir(activity, new File(home, "d22").getPath());
        assertEquals(Arrays.asList("..", "a.txt"), Screen.rows(activity));

        User.tap(activity, "..");
        User.waitForDir(activity, home.getPath());
        // Settling lets the restored scroll apply before the first visible position is read.
        User.settle();
        assertEquals(20, list.getFirstVisiblePosition());

        // A down and up pair makes one full back press, which goes to the parent folder instead of
        // leaving the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        User.waitForDir(activity, temp.getRoot().getPath());
        // The temporary root may hold other entries, so the test only checks that "home" is
        // listed.
        assertTrue(Screen.rows(activity).contains("home"));
    }

    @Test
    public void tappingAFileStartsItsViewerOrSaysThereIsNone() throws Exception {
        File home = temp.newFolder("home");
        File file = new File(home, "a.txt");
        file.createNewFile();
        OperatorActivity activity = Screen.start(home).get();

        User.tap(activity, "a.txt");
        // With resolution unchecked, the VIEW intent for the file is recorded as started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(file), started.getData());

        // Robolectric resolves every activity unless told to check: now no app can view it.
        shadowOf(activity.getApplication()).checkActivities(true);
        User.tap(activity, "a.txt");
        // The second tap finds no viewer, so the app shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFolderThatCannotBeListedShowsTheErrorScreenAndRetryReloads() throws Exception {
        File dropbox = Screen.folder(temp.newFolder("dropbox"), "gone");
        // setProperty returns the previous value, which is kept so the finally block can restore
        // it for later tests.
        String before = System.setProperty("operator.dropbox.dir", dropbox.getPath());
        try {
            ActivityController<OperatorActivity> controller = Screen.start(temp.newFolder("home"));
            OperatorActivity activity = controller.get();
            User.chooseService(activity, CloudChooser.Service.DROPBOX);
            controller.pause().resume();
            User.waitForRows(activity, "gone");

            // The folder is deleted after it is listed, so tapping its row asks for a folder that
            // can no longer be listed.
            new File(dropbox, "gone").delete();
            User.tap(activity, "gone");
            View error = activity.findViewById(R.id.error_screen);
            Screen.waitUntil(() -> error.getVisibility() == View.VISIBLE);
            assertTrue(Screen.rows(activity).isEmpty());
            String title = User.text(error, R.id.error_title);
            // The title comes from a set of titles and the icon from three drawables, so the test
            // accepts any of them.
            assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.error_titles)).contains(title));
            assertTrue(Arrays.asList(R.drawable.ic_error1, R.drawable.ic_error2, R.drawable.ic_error3).contains(
                    shadowOf(((ImageView) error.findViewById(R.id.error_icon)).getDrawable()).getCreatedFromResId()));
            // The error code text carries the failed path.
            assertTrue(User.text(error, R.id.error_code).contains("/gone"));

            // The folder is recreated with a child, so the retry has something new to list.
            Screen.folder(dropbox, "gone/back");
            error.findViewById(R.id.retry).performClick();
            User.waitForRows(activity, "..", "back");
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            if (before == null) {
                System.clearProperty("operator.dropbox.dir");
            } else {
                System.setProperty("operator.dropbox.dir", before);
            }
        }
    }

    @Test
    public void filesMadeRenamedOrDeletedElsewhereShowWithoutATap() throws Exception {
        File home = temp.newFolder("home");
        OperatorActivity activity = Screen.start(home).get();

        // Nothing is tapped after these changes: folder watching must reload the tab, and
        // waitForRows moves the clock past the reload delay.
        new File(home, "new.txt").createNewFile();
        User.waitForRows(activity, "..", "new.txt");
        new File(home, "new.txt").renameTo(new File(home, "renamed.txt"));
        User.waitForRows(activity, "..", "renamed.txt");
        new File(home, "renamed.txt").delete();
        User.waitForRows(activity, "..");
    }

    @Test
    public void aShownFolderGoneWhileAwayClimbsToTheNearestExistingParent() throws Exception {
        File home = temp.newFolder("home");
        File deep = new File(home, "sub/deep");
        deep.mkdirs();
        new File(deep, "f").createNewFile();
        ActivityController<OperatorActivity> controller = Screen.start(home);
        OperatorActivity activity = controller.get();
        User.tap(activity, "sub");
        User.waitForDir(activity, new File(home, "sub").getPath());
        User.tap(activity, "deep");
        User.waitForDir(activity, new File(home, "sub/deep").getPath());

        // The activity is stopped before the deletion, so the folders vanish while the screen is
        // away.
        controller.pause().stop();
        new File(deep, "f").delete();
        deep.delete();
        new File(home, "sub").delete();
        // On return, deep and sub are both gone, so the tab must climb two levels up to home.
        controller.restart().start().resume();
        User.waitForDir(activity, home.getPath());
        // Home is now empty except for the parent row.
        assertEquals(Arrays.asList(".."), Screen.rows(activity));
    }
}
