/*
 * Checks that a fresh start lists the home folder: the ".." row, then the folder docs, then the
 * file notes.txt, in that order.
 */
package eu.zaldarex.operator;

import static org.junit.Assert.assertEquals;

import eu.zaldarex.operator.activity.OperatorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startListsTheHomeFolder() throws Exception {
        File home = Screen.folder(temp.newFolder("home"), "docs");
        new File(home, "notes.txt").createNewFile();
        OperatorActivity activity = Screen.start(home).get();
        assertEquals(Arrays.asList("..", "docs", "notes.txt"), Screen.rows(activity));
    }
}
