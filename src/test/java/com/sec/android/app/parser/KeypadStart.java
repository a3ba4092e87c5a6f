package com.sec.android.app.parser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: opens the keypad in Robolectric as Android does, presses the keys given
 * with -Dkeys one at a time and prints what the app shows and sends. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadStart {

    @Test
    public void start() {
        KeypadHost.prepareDevice();
        SecretCodeIME keypad = KeypadHost.openFromLauncher().get();
        EditText display = keypad.findViewById(R.id.txtCalc);
        for (char key : System.getProperty("keys", "").toCharArray()) {
            KeypadHost.press(keypad, key);
            System.out.println("key " + key + " -> display \"" + display.getText() + "\"");
        }
        System.out.println("keypad closed: " + keypad.isFinishing());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast " + sent.getAction() + " data=" + sent.getData()
                    + " extras=" + sent.getExtras());
        }
    }
}
