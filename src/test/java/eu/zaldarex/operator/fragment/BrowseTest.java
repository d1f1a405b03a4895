package eu.zaldarex.operator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Browsing folders, opening files, the error screen and folder watching. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Taps the row labelled name, as a user does. */
    private static void tap(OperatorActivity activity, String name) {
        ListView list = activity.currentFragment().getListView();
        for (int i = 0; i < list.getCount(); ++i) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof FileListItem && ((FileListItem) item).getDisplayName().equals(name)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void waitForDir(OperatorActivity activity, File dir) {
        Screen.waitUntil(() -> dir.getPath().equals(activity.currentFragment().getLoadedDir()));
    }

    @Test
    public void foldersOpenAndTheParentRowAndBackKeyGoUpToTheSameScroll() throws Exception {
        File home = temp.newFolder("home");
        for (int i = 0; i < 30; ++i) {
            new File(home, String.format("d%02d", i)).mkdir();
        }
        new File(home, "d22/a.txt").createNewFile();
        OperatorActivity activity = Screen.start(home).get();
        ListView list = activity.currentFragment().getListView();
        list.setSelection(20);
        Screen.waitUntil(() -> list.getFirstVisiblePosition() == 20);

        tap(activity, "d22");
        waitForDir(activity, new File(home, "d22"));
        assertEquals(Arrays.asList("..", "a.txt"), Screen.rows(activity));

        tap(activity, "..");
        waitForDir(activity, home);
        Screen.waitUntil(() -> true);
        assertEquals(20, list.getFirstVisiblePosition());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForDir(activity, temp.getRoot());
        assertTrue(Screen.rows(activity).contains("home"));
    }

    @Test
    public void tappingAFileStartsItsViewerOrSaysThereIsNone() throws Exception {
        File home = temp.newFolder("home");
        File file = new File(home, "a.txt");
        file.createNewFile();
        OperatorActivity activity = Screen.start(home).get();

        tap(activity, "a.txt");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(file), started.getData());

        // Robolectric resolves every activity unless told to check: now no app can view it.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, "a.txt");
        assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            View found = withTag(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFolderThatCannotBeListedShowsTheErrorScreenAndRetryReloads() throws Exception {
        File dropbox = Screen.folder(temp.newFolder("dropbox"), "gone");
        String before = System.setProperty("operator.dropbox.dir", dropbox.getPath());
        try {
            ActivityController<OperatorActivity> controller = Screen.start(temp.newFolder("home"));
            OperatorActivity activity = controller.get();
            activity.findViewById(R.id.home_button).performClick();
            Screen.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("cloud_chooser") != null);
            CloudChooser chooser = (CloudChooser) activity.getSupportFragmentManager().findFragmentByTag("cloud_chooser");
            withTag(chooser.getDialog().getWindow().getDecorView(), CloudChooser.Service.DROPBOX).performClick();
            controller.pause().resume();
            Screen.waitUntil(() -> Screen.rows(activity).equals(Arrays.asList("gone")));

            new File(dropbox, "gone").delete();
            tap(activity, "gone");
            View error = activity.findViewById(R.id.error_screen);
            Screen.waitUntil(() -> error.getVisibility() == View.VISIBLE);
            assertTrue(Screen.rows(activity).isEmpty());
            String title = ((TextView) error.findViewById(R.id.error_title)).getText().toString();
            assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.error_titles)).contains(title));
            assertTrue(Arrays.asList(R.drawable.ic_error1, R.drawable.ic_error2, R.drawable.ic_error3).contains(
                    shadowOf(((ImageView) error.findViewById(R.id.error_icon)).getDrawable()).getCreatedFromResId()));
            assertTrue(((TextView) error.findViewById(R.id.error_code)).getText().toString().contains("/gone"));

            Screen.folder(dropbox, "gone/back");
            error.findViewById(R.id.retry).performClick();
            Screen.waitUntil(() -> Screen.rows(activity).equals(Arrays.asList("..", "back")));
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

        new File(home, "new.txt").createNewFile();
        Screen.waitUntil(() -> Screen.rows(activity).equals(Arrays.asList("..", "new.txt")));
        new File(home, "new.txt").renameTo(new File(home, "renamed.txt"));
        Screen.waitUntil(() -> Screen.rows(activity).equals(Arrays.asList("..", "renamed.txt")));
        new File(home, "renamed.txt").delete();
        Screen.waitUntil(() -> Screen.rows(activity).equals(Arrays.asList("..")));
    }

    @Test
    public void aShownFolderGoneWhileAwayClimbsToTheNearestExistingParent() throws Exception {
        File home = temp.newFolder("home");
        File deep = new File(home, "sub/deep");
        deep.mkdirs();
        new File(deep, "f").createNewFile();
        ActivityController<OperatorActivity> controller = Screen.start(home);
        OperatorActivity activity = controller.get();
        tap(activity, "sub");
        waitForDir(activity, new File(home, "sub"));
        tap(activity, "deep");
        waitForDir(activity, new File(home, "sub/deep"));

        controller.pause().stop();
        new File(deep, "f").delete();
        deep.delete();
        new File(home, "sub").delete();
        controller.restart().start().resume();
        waitForDir(activity, home);
        assertEquals(Arrays.asList(".."), Screen.rows(activity));
    }
}
