package jp.gartador.hayataro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host here, Robolectric: launches RootActivityImpl, prints the drawer's rows
 * and writes the screen to target/screens/start.png. It checks nothing, so the plain test run
 * leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
        // Lets posted start-up work finish before the drawer is read and the screen drawn.
        ShadowLooper.idleMainLooper();

        // The drawer's ListView is the first child of drawer_viewer.
        ListView rows = (ListView) ((LinearLayout) activity.findViewById(R.id.drawer_viewer)).getChildAt(0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each index, so every row prints, even
            // those off screen.
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("drawer row " + i + ": " + ((Button) row.findViewWithTag("NavigationButton")).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp window at xhdpi's 2× density, so the bitmap is about
        // 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        // Creates target/screens on the first run.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
