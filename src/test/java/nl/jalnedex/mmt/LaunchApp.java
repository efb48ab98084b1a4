/*
 * Builds each screen of the launch flow through its lifecycle with native graphics, saves it as a
 * picture and prints what it says. The show method drains the main looper, paints the decor view
 * onto a white bitmap, writes the PNG and then lets printTexts walk the view tree. start chains
 * the calls: first the activity that answers the launcher intent, then any activity that one
 * started during its setup, and last, when asked, the screen after skip.
 */
package nl.jalnedex.mmt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.eventserver.EventServer;

/**
 * The app's start on its host, Robolectric (README: "Start"): starts the server stand-in, opens the
 * activity that the manifest's MAIN/LAUNCHER intent resolves to, writes a PNG of the screen to
 * target/screen-1.png and prints its texts. With -Dstart.skip=true it then presses "skip" on the
 * onboarding screen and shows the start screen that follows (target/screen-2.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        EventServer.ensureStarted();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activity answers the launcher intent. The intent is then
        // made explicit with the first match, because show loads the class from the component. An
        // empty result throws at get(0).
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = show(launcher, 1);

        // If the first screen started another activity while being set up, that activity is the
        // one the user sees, so it is built and shown too.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = show(next, 2);
        }
        // Boolean.getBoolean reads a JVM system property, so only -Dstart.skip=true takes this
        // path.
        if (Boolean.getBoolean("start.skip")) {
            // Clicks on the most recently shown activity, which is the forwarded one when there
            // was one.
            activity.findViewById(R.id.skip_log_in).performClick();
            show(Shadows.shadowOf(activity).getNextStartedActivity(), 3);
        }
    }

    private static Activity show(Intent intent, int number) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the views are attached and
        // laid out before drawing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that was posted during setup, so late layout and text changes appear in the
        // picture and the printout.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled white first, so areas the views don't paint come out white rather than
        // transparent.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory must already exist,
        // or opening the stream throws.
        File png = new File("target/screen-" + number + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== " + type.getSimpleName() + " (" + png + ")");
        // Prints the title only when there is a framework action bar and it is showing.
        if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
            System.out.println("[action bar] " + activity.getActionBar().getTitle());
        }
        printTexts(decor);
        return activity;
    }

    private static void printTexts(View view) {
        // Walks the tree depth-first in child order. A view that is not VISIBLE ends the walk for
        // its whole subtree, so hidden texts are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
