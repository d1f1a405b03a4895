/*
 * Opens settings from the main activity and checks four things. Changing the time format reaches
 * the main list. Changing the home folder decides where the next new tab opens. The fifth click on
 * the version entry opens the credits. The welcome dialog shows on the first start only. start()
 * turns the intent that the previous activity fired into a real activity and returns its
 * preference fragment, so each start() call must come right after the click that launched it.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static PreferenceFragment start(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each launch can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The settings fragment is looked up in the window's content container; if none is there,
        // this returns null.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment fragment, String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    private static String date(OperatorActivity activity, String label) {
        return User.text(User.row(activity, label), R.id.file_date);
    }

    @Test
    public void settingsChangeTheListsAndNewTabsAndShowTheCredits() throws Exception {
        File home = temp.newFolder("home");
        File notes = new File(home, "notes.txt");
        notes.createNewFile();
        // A fixed modification time gives the file a known date, so the date strings before and
        // after can be compared.
        notes.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2021-03-04 05:06").getTime());
        File other = temp.newFolder("other");
        OperatorActivity main = Screen.start(home).get();
        String before = date(main, "notes.txt");

        main.findViewById(R.id.settings_button).performClick();
        PreferenceFragment settings = start(main, SettingsActivity.class);

        // Time format: its dialog opens, a tap on the second entry picks it.
        click(settings, "time_format");
        User.settle();
        // The second entry, index 1, is expected to be the day-first format with seconds that is
        // checked below.
        User.pick(User.dialog(), 1);
        User.settle();
        String after = date(main, "notes.txt");
        assertNotEquals(before, after);
        // Formats lastModified() as read back rather than the parsed value, because the file
        // system may round the stored time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(notes.lastModified())), after);

        // Home folder: typed into its dialog, then the folder of the next new tab.
        click(settings, "home_dir");
        User.settle();
        ((EditTextPreference) settings.findPreference("home_dir")).getEditText().setText(other.getPath());
        // OK stores the typed path, and the summary then shows it.
        User.press(AlertDialog.BUTTON_POSITIVE);
        User.settle();
        assertEquals(other.getPath(), settings.findPreference("home_dir").getSummary().toString());
        // The main activity's next new tab opens at that path; waitForDir blocks until main shows
        // it.
        main.findViewById(R.id.new_tab_button).performClick();
        User.waitForDir(main, other.getPath());

        // Version: name and code; the fifth click opens the credits.
        Preference version = settings.findPreference("version");
        assertEquals("version 1.0 (build 1)", version.getSummary().toString());
        // Four clicks must open nothing; the check reads the settings activity's queue of started
        // activities.
        for (int i = 0; i < 4; ++i) {
            click(settings, "version");
        }
        assertNull(shadowOf(settings.getActivity()).getNextStartedActivity());
        click(settings, "version");
        // The fifth click has queued the credits intent, which start() takes and launches.
        PreferenceFragment credits = start(settings.getActivity(), CreditsActivity.class);
        assertEquals("Everyone who tested the program\nand sent a bug report or an idea.",
                credits.findPreference("thanks").getSummary().toString());
    }

    @Test
    public void welcomeShowsOnlyUntilItsOk() throws Exception {
        File home = temp.newFolder("home");
        ActivityController<OperatorActivity> first = Screen.start(home);
        // The activity keeps the dialog in a field, so the test can reach it directly.
        AlertDialog welcome = first.get().welcomeDialog;
        assertTrue(welcome.isShowing());
        assertEquals(first.get().getString(R.string.welcome_title), shadowOf(welcome).getTitle().toString());
        // OK closes the dialog and, as the second start shows, records that the welcome was seen.
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        User.settle();
        assertFalse(welcome.isShowing());
        // The first activity is fully torn down before a second one starts on the same home.
        first.pause().stop().destroy();

        ActivityController<OperatorActivity> second = Screen.start(home);
        assertNull(second.get().welcomeDialog);
        // The latest dialog is still the first one, so the second start created no dialog at all.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == welcome);
    }
}
