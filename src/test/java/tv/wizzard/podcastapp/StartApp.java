/*
 * Used as a runner rather than a check: it starts the app through AppHost, lets syncing and
 * background tasks settle, prints the visible text tree, then draws the window into a 1080 by 1920
 * PNG. GraphicsMode NATIVE makes drawing produce real pixels, so the screenshot shows the screen
 * instead of a blank image.
 */
package tv.wizzard.podcastapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * Starts the app as its host would: the backend stand-in, the launcher activity, the sync; then prints
 * what the screen shows and saves a screenshot under target/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity activity = host.startApp();
            Thread.sleep(1000);
            host.runServices();
            AppHost.awaitBackgroundTasks();
            AppHost.idle();
            View root = activity.getWindow().getDecorView();
            // Labels the run "catalog" when the app_dest_id string resource is empty and "single"
            // otherwise, and the label also names the PNG file.
            String app = LibsynApp.getContext().getString(R.string.app_dest_id).isEmpty() ? "catalog" : "single";
            System.out.println("== " + app + " app: " + activity.getTitle());
            print(root, "");
            // Measuring and laying out the decor view at an exact size gives it bounds to draw
            // into; without this it could have no size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so under Maven the file lands in the
            // module's target folder, which must already exist.
            File file = new File("target/start-" + app + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality argument is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file);
        } finally {
            host.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty text is printed, indented two more spaces for each level of depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
