/*
 * Drives the app in Robolectric the way the device would. prepareDevice marks setup as done and
 * routes binds of ParseService to the binder of a freshly created instance. fromLauncher builds
 * the keypad from a launcher intent. press sends a down touch and an up touch to the key's view
 * and then drains the main looper. Tests call prepareDevice before opening the keypad, and keyId
 * maps the fourteen key characters to their view ids.
 */
package com.sec.android.app.parser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the Android host's part: opens the keypad as the launcher does and presses its keys. */
final class KeypadHost {

    private KeypadHost() {
    }

    /** The device has finished setup and the system binds the real ParseService. */
    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // Any bindService to this component now connects to the binder of this one created
        // service, so every bind in a test reaches the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ParseService.class),
                Robolectric.buildService(ParseService.class).create().get().onBind(new Intent()));
    }

    static ActivityController<SecretCodeIME> fromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SecretCodeIME.class);
        return Robolectric.buildActivity(SecretCodeIME.class, launcher);
    }

    static ActivityController<SecretCodeIME> openFromLauncher() {
        ActivityController<SecretCodeIME> keypad = fromLauncher().setup();
        // setup takes the activity through create, start and resume, and idle then runs whatever
        // those steps posted to the main looper.
        idle();
        return keypad;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View key, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (1, 1), inside the key's bounds, with the down time equal to the
        // event time and no meta state.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** A finger goes down on the key and up again; the click and ParseService's answer run. */
    static void press(SecretCodeIME keypad, char key) {
        View view = keypad.findViewById(keyId(key));
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        idle();
    }

    static int keyId(char key) {
        switch (key) {
            case '0': return R.id.bt_00;
            case '1': return R.id.bt_01;
            case '2': return R.id.bt_02;
            case '3': return R.id.bt_03;
            case '4': return R.id.bt_04;
            case '5': return R.id.bt_05;
            case '6': return R.id.bt_06;
            case '7': return R.id.bt_07;
            case '8': return R.id.bt_08;
            case '9': return R.id.bt_09;
            case '*': return R.id.bt_star;
            case '#': return R.id.bt_shap;
            case 'C': return R.id.bt_clear;
            case '<': return R.id.bt_backspace;
            // Any other character fails at once, so a mistyped key sequence is never skipped
            // silently.
            default: throw new IllegalArgumentException("no key " + key);
        }
    }
}
