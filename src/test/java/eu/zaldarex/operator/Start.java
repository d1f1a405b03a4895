/*
 * Starts the program on a real folder, prints the loaded folder and its rows, and saves a picture
 * of the screen. The NATIVE graphics mode lets draw paint real pixels into the bitmap.
 */
package eu.zaldarex.operator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import eu.zaldarex.operator.activity.OperatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start: Robolectric starts OperatorActivity with the folder named by
 * -Doperator.home as its home folder, prints the rows it lists and writes target/operator.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The operator.home system property wins; without it the user's home folder is listed.
        File home = new File(System.getProperty("operator.home", System.getProperty("user.home")));
        OperatorActivity activity = Screen.start(home.getAbsoluteFile()).get();
        System.out.println("Operator lists " + activity.currentFragment().getLoadedDir() + ":");
        for (String row : Screen.rows(activity)) {
            System.out.println("  " + row);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap has the laid-out size of the decor view. A width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/operator.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/operator.png");
    }
}
