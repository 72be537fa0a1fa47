// The README's start: runs the app under Robolectric against the backend and Play billing stand-ins.
package com.allalin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.stubs.backend.Backend;
import com.allalin.stubs.playstore.PlayStore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the launcher activity, waits for the project and its covers, prints the screen's texts and
 * writes the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        PlayStore.register(app);
        // a device installs the manifest's providers; Robolectric leaves them to the run
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup moves the activity through create, start and resume and makes it visible before
        // the wait begins.
        TWXProjectActivity activity = Robolectric.buildActivity(TWXProjectActivity.class, launcher).setup().get();
        // The cast requires the content view's first child to be the browse RecyclerView.
        RecyclerView browse = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // the clock moves on with the waits: Picasso's batches and fade-in run on it
        for (int i = 0; i < 2000 && !coversShown(browse); i++) {
            // Each round gives 10 ms of looper time plus 10 ms of real sleep, which lets work on
            // other threads progress. 2000 rounds cap the wait at about 20 seconds of sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One more second of looper time lets posted work and fades finish before the capture,
        // even when the loop stopped at its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        print(screen, texts);
        System.out.println("Screen texts:\n" + texts);
        // The bitmap takes the decor view's size. With the NATIVE graphics mode, draw renders real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        backend.shutdown();
    }

    /**
     * True only when there is at least one child and every child's cellImage has a drawable. An
     * empty list counts as not shown, so the wait goes on.
     */
    private static boolean coversShown(RecyclerView browse) {
        for (int i = 0; i < browse.getChildCount(); i++) {
            // Each cell must hold an ImageView with id cellImage, or this line throws.
            if (((ImageView) browse.getChildAt(i).findViewById(R.id.cellImage)).getDrawable() == null) {
                return false;
            }
        }
        return browse.getChildCount() > 0;
    }

    private static void print(View view, StringBuilder texts) {
        // A shown, non-empty TextView adds one line indented by two spaces. TextViews are never
        // descended into, and hidden or empty ones add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
