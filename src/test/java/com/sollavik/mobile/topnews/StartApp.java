/*
 * Runs the app in Robolectric against ServerSupport's server, from the splash activity to the main
 * activity, then prints what the main screen shows and saves it as a picture. run() waits on the
 * splash's started intent and hands it to the main activity, so the main screen starts with the
 * splash's extras. firstList and collectTabs are depth-first walks of the view tree: firstList
 * finds the visible news list to wait on and read, and collectTabs gathers the tab labels. The
 * screenshot is taken only after the list has loaded, the looper has idled and the view has been
 * measured at a fixed size.
 */
package com.sollavik.mobile.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.StartLogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the server replacement answers, the app runs from its splash screen
 * to the main screen, prints the channel tabs and list titles and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    /**
     * The server must be started before the splash is built, because the splash and the main
     * screen may make requests as soon as they start.
     */
    @Test
    public void run() throws Exception {
        ServerSupport.start();
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 50 steps of 200 ms, so 10 s of main-looper time, and stops at the first
        // activity the splash starts. If it starts none, next stays null and the next line throws.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash opened: " + next.getComponent().getClassName());

        // Built from the splash's own intent rather than a fresh one, so whatever the splash put
        // in it reaches the main screen.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        View root = main.get().getWindow().getDecorView();
        // The list is looked up again on each check, because the visible ListView may not exist,
        // or may be a different one, until the main screen has laid out its page.
        ServerSupport.waitFor(() -> firstList(root) != null && firstList(root).getCount() > 1);
        // Runs queued main-looper work for another second after the rows arrive, so the output
        // below comes from a settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        StringBuilder tabs = new StringBuilder();
        collectTabs(main.get().findViewById(R.id.mRadioGroup_content), tabs);
        System.out.println("channel tabs: " + tabs);
        ListView list = firstList(root);
        // Walks the adapter rather than the attached child views, so rows scrolled out of sight
        // are printed too. Entries that are not NewsBean are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.sollavik.mobile.topnews.api.bean.NewsBean) {
                System.out.println("  " + ((com.sollavik.mobile.topnews.api.bean.NewsBean) item).getTitle());
            }
        }

        // As a device's window does, hand the translucent status bar's height to the content as a
        // top system-window inset; Robolectric hands none.
        int statusBar = main.get().getResources().getDimensionPixelSize(
                main.get().getResources().getIdentifier("status_bar_height", "dimen", "android"));
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
        // The measure spec, layout bounds and bitmap size all use the same 480x800 size, so the
        // drawn decor view fills the bitmap exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs with native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, appending every TextView leaf followed by a space. RadioButton and other
     * TextView subclasses count as tabs, and views that are neither are ignored.
     */
    private static void collectTabs(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Preorder depth-first search for the first ListView that isShown() reports as visible with
     * all its ancestors visible. Lists on hidden pages are skipped, and null means none is shown
     * yet.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
