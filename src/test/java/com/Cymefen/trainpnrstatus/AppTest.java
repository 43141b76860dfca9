/*
 * Gives the screen tests shared helpers: open activities, follow a started intent, type, click a
 * button by its label, and read text, field errors and the newest dialog's message. Every helper
 * that changes the UI ends with idle(). That way the task results and dialogs it triggers are in
 * place before the test checks them.
 */
package com.Cymefen.trainpnrstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Cymefen.trainpnrstatus.QuoreView.ClearableEditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the screens as a user would, against the stand-in servers (stubs/server). Each
 * AsyncTask's background work runs at once, and its result when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void runTasksInPlace() {
        // Set again before each test. A test may replace it afterwards, as LiveTrainTest does to
        // hold tasks in a list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The screen that from started last, opened with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent is taken off the queue, so each started screen can be followed once. The test
        // fails if nothing was started or a different class was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // A ClearableEditText gets its own setText; any other view is treated as a TextView.
        if (field instanceof ClearableEditText) {
            ((ClearableEditText) field).setText(text);
        } else {
            ((TextView) field).setText(text);
        }
        // Idling lets anything set off by the text run and deliver its result, such as a lookup
        // started on typing.
        idle();
    }

    /** Clicks the button that shows label. */
    protected static void click(Activity activity, String label) {
        find(activity.getWindow().getDecorView(), label).performClick();
        idle();
    }

    /**
     * Searches depth first in child order, and the first Button whose text equals label wins. If
     * nothing matches it returns null, and click then throws.
     */
    private static View find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String error(Activity activity, int clearableId) {
        // The error sits on the inner clearable_edit view, not on the wrapper with the given id.
        CharSequence error = ((TextView) activity.findViewById(clearableId).findViewById(R.id.clearable_edit)).getError();
        return error == null ? null : error.toString();
    }

    protected static String dialogMessage() {
        // Reads the newest dialog of any kind, so an earlier dialog is never checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
