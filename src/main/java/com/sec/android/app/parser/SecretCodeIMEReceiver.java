/*
 * Handles the shortcuts broadcast: when its SUBACTION extra is CREATE or REMOVE, in any letter
 * case, it sends a launcher install or uninstall request for a shortcut that opens SecretCodeIME.
 * The receiver's context is stored in a field during onReceive, so that doShortcut can use it for
 * the name string, the icon and the outgoing broadcast.
 */
package com.sec.android.app.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.samsung.android.util.SemLog;

public class SecretCodeIMEReceiver extends BroadcastReceiver {

    private static final String EXTRA_KEY = "com.sec.android.app.parser.LauncherShortcuts";
    private static final String SHORTCUTS_INTENT = "com.sec.android.app.parser.shortcuts";
    private static final String CLASS_NAME = "DRParser-SecretCodeIMEReceiver";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        SemLog.secI(CLASS_NAME, "onReceive() : " + intent.getAction());
        if (intent.getAction().equals(SHORTCUTS_INTENT)
                && intent.getStringExtra("SUBACTION") != null) {
            if (intent.getStringExtra("SUBACTION").equalsIgnoreCase("REMOVE")) {
                doShortcut("REMOVE");
            } else if (intent.getStringExtra("SUBACTION").equalsIgnoreCase("CREATE")) {
                doShortcut("CREATE");
            }
        }
    }

    /**
     * Builds the same launch intent as SecretCodeIME's own shortcut methods, naming the activity
     * by package and class. The icon is added only for CREATE, and any other value takes the
     * uninstall path.
     */
    private void doShortcut(String subAction) {
        SemLog.secI(CLASS_NAME, "setupShortcut() : ");

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

        shortcutIntent.setClassName("com.sec.android.app.parser",
                "com.sec.android.app.parser.SecretCodeIME");

        // Set EXTRA_KEY for removing a shortcut
        shortcutIntent
                .putExtra(EXTRA_KEY, "ApiDemos Provided This Shortcut");
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.app_name));

        if ("CREATE".equals(subAction)) {
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                    R.drawable.icon);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        } else {
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        }
        // duplicate is set to false for both install and uninstall requests, after the action is
        // chosen.
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }

}
