/*
 * Sends the shortcuts action with SUBACTION CREATE or REMOVE in two ways, as the intent that
 * starts the keypad and as a broadcast, and checks the launcher request each one produces.
 * launcherRequest scans every broadcast the app sent, requires exactly one INSTALL or UNINSTALL
 * among them, and checks its name and the intent it opens. CREATE requests are also checked for
 * their icon.
 */
package com.sec.android.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shortcut action asks the launcher to install or uninstall the keypad's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    private static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent shortcutAction(String subaction) {
        // The same intent serves both paths; runKeypad only adds the keypad class as its target.
        return new Intent("com.sec.android.app.parser.shortcuts").putExtra("SUBACTION", subaction);
    }

    /** The one request to the launcher, checked for what names the keypad's shortcut. */
    private Intent launcherRequest() {
        Intent request = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (INSTALL.equals(sent.getAction()) || UNINSTALL.equals(sent.getAction())) {
                // A second matching broadcast fails the test here, so duplicate requests are
                // caught.
                assertNull("one request only", request);
                request = sent;
            }
        }
        assertEquals("Code keypad", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, SecretCodeIME.class), opens.getComponent());
        assertEquals(Intent.ACTION_MAIN, opens.getAction());
        return request;
    }

    private static void assertIcon(Intent request) {
        Intent.ShortcutIconResource icon =
                request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is named by its full resource name, package and drawable, not by id.
        assertEquals("com.sec.android.app.parser:drawable/icon", icon.resourceName);
    }

    private Intent runKeypad(String subaction) {
        // With setup incomplete the keypad finishes regardless, so setting 1 makes finishing the
        // result of the shortcut action alone.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        ActivityController<SecretCodeIME> keypad = Robolectric.buildActivity(SecretCodeIME.class,
                shortcutAction(subaction).setClass(app, SecretCodeIME.class)).create();
        assertTrue(keypad.get().isFinishing());
        // The finished activity is taken on to destroy, as Android would do.
        keypad.destroy();
        return launcherRequest();
    }

    private Intent sendToReceiver(String subaction) {
        app.sendBroadcast(shortcutAction(subaction));
        // The broadcast reaches the app's receiver only when the main looper is idled.
        KeypadHost.idle();
        return launcherRequest();
    }

    @Test
    public void keypadCreatesShortcutAndFinishes() {
        Intent request = runKeypad("CREATE");
        assertEquals(INSTALL, request.getAction());
        assertIcon(request);
    }

    @Test
    public void keypadRemovesShortcutAndFinishes() {
        assertEquals(UNINSTALL, runKeypad("REMOVE").getAction());
    }

    @Test
    public void receiverCreatesShortcut() {
        Intent request = sendToReceiver("CREATE");
        assertEquals(INSTALL, request.getAction());
        assertIcon(request);
    }

    @Test
    public void receiverRemovesShortcut() {
        assertEquals(UNINSTALL, sendToReceiver("REMOVE").getAction());
    }
}
