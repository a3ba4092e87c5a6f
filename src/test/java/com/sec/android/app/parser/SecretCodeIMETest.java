/*
 * Opens the keypad from a launcher intent, with setup marked done and the real ParseService bound,
 * and drives it through KeypadHost's touches. Tests read the display EditText, the service's log
 * lines, the key backgrounds, the requested orientation and whether the activity is finishing.
 * Each test gets a fresh controller, and keypad must be read from it again after recreate.
 */
package com.sec.android.app.parser;

import static com.sec.android.app.parser.KeypadHost.idle;
import static com.sec.android.app.parser.KeypadHost.press;
import static com.sec.android.app.parser.KeypadHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The keypad as the launcher opens it, with the real ParseService bound. */
@RunWith(RobolectricTestRunner.class)
public class SecretCodeIMETest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SecretCodeIME> controller;
    private SecretCodeIME keypad;

    @Before
    public void open() {
        KeypadHost.prepareDevice();
        controller = KeypadHost.openFromLauncher();
        keypad = controller.get();
    }

    private EditText display() {
        return keypad.findViewById(R.id.txtCalc);
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            press(keypad, key);
        }
    }

    @Test
    public void opensWithDisplayAndKeysAndBindsParseService() {
        assertFalse(keypad.isFinishing());
        assertNotNull(display());
        for (char key : "0123456789*#C<".toCharArray()) {
            assertNotNull("key " + key, keypad.findViewById(KeypadHost.keyId(key)));
        }
        // The keypad both starts ParseService and holds exactly one bound connection to it.
        assertEquals(new ComponentName(app, ParseService.class),
                shadowOf(app).getNextStartedService().getComponent());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void closesAtOnceWhenSetupIsNotComplete() {
        // Set back to 0 after prepareDevice set it to 1, so onCreate finishes the activity before
        // it shows.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 0);
        ActivityController<SecretCodeIME> closed = KeypadHost.fromLauncher().create();
        assertTrue(closed.get().isFinishing());
        closed.destroy(); // Android goes from onCreate straight to onDestroy after finish()
    }

    @Test
    public void keysAppendAndEachEditReachesParseServiceAndShowsThePressedImage() {
        // Clearing the log first means only the three presses below are counted.
        ShadowLog.clear();
        type("1*#");
        assertEquals("1*#", display().getText().toString());
        long received = ShadowLog.getLogsForTag("ParseService").stream()
                .filter(log -> log.msg.equals("Get Keystring via bind service")).count();
        // One log line per pressed key shows that every edit of the display is sent to
        // ParseService.
        assertEquals(3, received);

        View five = keypad.findViewById(R.id.bt_05);
        touch(five, MotionEvent.ACTION_DOWN);
        // While the finger is still down the key shows the _press image, and lifting it restores
        // the plain one.
        assertEquals(R.drawable.calculator_number_05_press,
                shadowOf(five.getBackground()).getCreatedFromResId());
        touch(five, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.calculator_number_05,
                shadowOf(five.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backspaceDeletesHeldBackspaceKeepsDeletingClearEmpties() {
        type("12345<");
        assertEquals("1234", display().getText().toString());

        View backspace = keypad.findViewById(R.id.bt_backspace);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // onTouch and performLongClick are called directly, so the repeat starts without an up
        // event.
        keypad.onTouch(backspace, down);
        backspace.performLongClick();
        // Repeated deletes are posted one task at a time. The loop runs them until two characters
        // remain, capped at 20 tasks so a repeat that never stops cannot hang the test.
        for (int i = 0; i < 20 && display().length() > 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        keypad.onTouch(backspace, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // After the up, draining the looper must leave 12, which shows that releasing the key
        // stopped the repeat.
        idle();
        assertEquals("12", display().getText().toString());

        press(keypad, 'C');
        assertEquals("", display().getText().toString());
    }

    @Test
    public void anAcceptedCodeClearsTheDisplayAndClosesTheKeypad() {
        type("**04*1234*5678*5678#");
        // The accepted code is cleared and the keypad finishes, rather than the code staying on
        // screen.
        assertEquals("", display().getText().toString());
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void textSurvivesRecreationAndAutoRotateLetsTheSensorDecide() {
        type("123");
        controller.recreate();
        keypad = controller.get();
        assertEquals("123", display().getText().toString());
        // The cursor is restored to the end of the three characters.
        assertEquals(3, display().getSelectionEnd());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, keypad.getRequestedOrientation());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // The change notice is delivered when the looper is idled, and the keypad then asks for
        // the sensor orientation.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, keypad.getRequestedOrientation());
    }

    @Test
    public void aSelectionPastTheDroppedResultIsKeptInsideTheText() {
        Bundle saved = new Bundle();
        saved.putString("String", "12=34");
        saved.putInt("mStart", 1);
        saved.putInt("mEnd", 5);
        saved.putBoolean("isSelecting", true);
        keypad = KeypadHost.fromLauncher().setup(saved).get();
        // From 12=34 only the text up to and including = is kept. The saved end 5 is past the new
        // length 3, so the selection end is clamped to 3.
        assertEquals("12=", display().getText().toString());
        assertEquals(3, display().getSelectionEnd());
    }
}
