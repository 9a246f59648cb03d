/*
 * Runs the exit flow in one JVM. MiCommplatform is set to answer 10001, MainActivity is started,
 * the exit button is pressed, and the neutral button of the latest alert dialog is clicked.
 * Reaching the final fail() makes the run fail, so a clean result depends on the process ending
 * during that click or the idle that follows it.
 */
package test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.cmge.atm.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Run by ExitTest in a child JVM (the LY server runs in the parent): exit answered 10001 ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ExitSuccessRun {

    @Test
    public void exit() {
        MiCommplatform.setExitResult(10001);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets work that was posted during activity startup run before the exit button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(activity, R.id.button_exit);
        ((TextView) activity.findViewById(R.id.textView1)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                System.out.println("screen log:\n" + s);
            }
        });
        System.out.println("screen log:\n" + TestSupport.log(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs work posted by the click, where the exit itself may be queued.
        shadowOf(Looper.getMainLooper()).idle();
        fail("still running after the exit");
    }
}
