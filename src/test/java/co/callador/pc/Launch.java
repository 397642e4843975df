/*
 * Starts MainActivity under Robolectric and prints the screen title, plus the update prompt's
 * title, message and visible buttons if one appeared. UpdateCheckerTest also launches through
 * start(). start() must drain UpdateChecker's executor before idling the main looper, so that any
 * dialog the check posts exists when tests look for it.
 */
package co.callador.pc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start on Robolectric: launches MainActivity and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Activity activity = start();
        System.out.println("Screen: " + activity.getTitle());
        // This is null when no dialog was shown during the current test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            System.out.println("No update prompt.");
            return;
        }
        System.out.println("Prompt: " + shadowOf(dialog).getTitle());
        System.out.println("Message: " + shadowOf(dialog).getMessage());
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // A forced update sets the negative button to GONE, so only the buttons that are
            // actually visible get listed.
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) System.out.println("Button: " + dialog.getButton(which).getText());
        }
    }

    /** Launches MainActivity, waits (5 s at most) until UpdateChecker's executor has run the check, then runs what it posted. */
    static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // IO is a private static field, so it is read by reflection with get(null). Renaming the
        // field makes this throw NoSuchFieldException.
        Field io = UpdateChecker.class.getDeclaredField("IO");
        io.setAccessible(true);
        ((ExecutorService) io.get(null)).submit(() -> {}).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
