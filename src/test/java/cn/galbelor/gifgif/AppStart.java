/*
 * start drives the whole run. It launches the app through TestServer's helpers and pumps the main
 * looper. It then reports the tab labels and the visible text of the current tab, and draws the
 * window to a PNG. print walks the view tree depth first and shares no state with start.
 */
package cn.galbelor.gifgif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (README): the replacement server, MainActivity from the
 * launcher intent, the first requests, then what the first screen shows and a screenshot.
 * Run alone: mvn -B -ntp -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends TestServer {

    @Test
    public void start() throws Exception {
        System.out.println("replacement server at https://" + get().host() + "/");
        MainActivity main = startApp().get();
        // Runs for five real seconds, idling the main looper every 50 ms so that work finished off
        // the main thread can post its results.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        TabWidget tabs = main.getTabHost().getTabWidget();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab view is expected to hold a TextView with the id textTabItem; each label is
            // added with a leading space.
            labels.append(' ').append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textTabItem)).getText());
        }
        System.out.println("tabs:" + labels + " (selected: " + main.getTabHost().getCurrentTabTag() + ")");
        // The tab content runs as a child activity under the LocalActivityManager, so its own
        // window is the one printed.
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("first screen (" + home.getClass().getSimpleName() + "):");
        print(home.getWindow().getDecorView());

        View root = main.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property gifgif.screenshot overrides the default output path.
        File png = new File(System.getProperty("gifgif.screenshot", "target/start-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty text is printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
