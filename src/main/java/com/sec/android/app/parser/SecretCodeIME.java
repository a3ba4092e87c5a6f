/*
 * Hosts a keypad activity whose digit, star, hash, clear and backspace keys feed an EditText
 * through EventListener and EventHandler; it also handles shortcut create and remove requests.
 * onCreate first requires the secure setup-complete flag. An intent with the shortcuts action and
 * a SUBACTION extra broadcasts an install or uninstall request when SUBACTION matches, then
 * finishes. Otherwise the keypad layout is built, and a settings observer keeps the requested
 * orientation in step with the auto-rotate setting. Display text, cursor flags and selection
 * offsets go out through onSaveInstanceState and come back in onCreate. A side Bundle carries the
 * selection and the last pressed key into onResume, and onDestroy unregisters the observer and
 * disconnects the parsing service.
 */
package com.sec.android.app.parser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.samsung.android.util.SemLog;

import java.util.Hashtable;

public class SecretCodeIME extends Activity implements View.OnClickListener,
        View.OnTouchListener, View.OnLongClickListener, EventHandler.OnSecretActionListener {

    private static final String TAG = "DRParser-SecretCodeIME";

    /**
     * setupShortcut and removeShortcut put the same value under this key, so create and remove
     * describe identical launch intents.
     */
    private static final String EXTRA_KEY = "com.sec.android.app.parser.LauncherShortcuts";
    private static final String SHORTCUTS_INTENT = "com.sec.android.app.parser.shortcuts";
    /**
     * Secure setting read in onCreate; any value other than 1, including the default 0 when the
     * setting is absent, makes the activity finish at once.
     */
    private static final String SETTING_USER_SETUP_COMPLETE = "user_setup_complete";

    private static final int CMD_CLEAR_HISTORY = 1;
    private static final int CMD_BASIC_PANEL = 2;
    private static final int CMD_ADVANCED_PANEL = 3;
    private static final int CMD_TEXT_SIZE = 4;

    private EditText mDisplay;
    private EventHandler mLogic;
    private EventListener mListener;
    private Persist mPersist;

    private View review;
    private final static int CMD_TEXT_SIZE_SMALL = 0;// TextSize S,M,L 0,1,2
    private final static int CMD_TEXT_SIZE_MEDIUM = 1;
    private final static int CMD_TEXT_SIZE_LARGE = 2;
    private static int mCurrentTextSize = CMD_TEXT_SIZE_MEDIUM;// TextSize S,M,L 0,1,2
    /**
     * Auto-rotate value seen on the previous checkOrientation call, or -1 before the first call.
     * It is static, so a recreated activity's first call compares against the value left by the
     * previous instance.
     */
    private static int mAutoRotateSetting = -1;
    /**
     * Side storage filled by onCreate (restored selection) and onSaveInstanceState (pressed key id
     * and orientation), then read and possibly cleared in onResume. It is a plain field, not saved
     * state, so its contents last only as long as this instance.
     */
    private Bundle bundle;

    private CustomContentObserver customObserver;

    /**
     * Key view ids in the same order as the drawable arrays in button_image_change; index i here
     * and in those arrays must name the same key.
     */
    private final int[] bt_id = { R.id.bt_00, R.id.bt_01, R.id.bt_02,
            R.id.bt_03, R.id.bt_04, R.id.bt_05, R.id.bt_06, R.id.bt_07,
            R.id.bt_08, R.id.bt_09, R.id.bt_star, R.id.bt_shap, R.id.bt_clear,
            R.id.bt_backspace };

    // IME Default TextSize
    private static final float TEXT_SIZE_SMALL_PORT = 47;
    private static final float TEXT_SIZE_MEDIUM_PORT = 70;
    private static final float TEXT_SIZE_LARGE_PORT = 141;
    private static final float TEXT_SIZE_SMALL_LAND = 29;
    private static final float TEXT_SIZE_MEDIUM_LAND = 45;
    private static final float TEXT_SIZE_LARGE_LAND = 98;

    /**
     * Re-runs checkOrientation whenever the observed settings change; the no-argument Handler
     * binds its callbacks to the constructing thread's looper, which is the main thread when built
     * in onCreate.
     */
    public class CustomContentObserver extends ContentObserver {
        public CustomContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkOrientation();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* check if setupwizard is completed or not
         */
        int configured = Settings.Secure.getInt(this.getContentResolver(),
                    SETTING_USER_SETUP_COMPLETE, 0);
        if(configured != 1) {
            SemLog.secI(TAG, "setupwizard is not complete. finish DRParserMode");
            finish();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        SemLog.secI(TAG, "onCreate() : " + action);
        // SUBACTION matching ignores case; any other value broadcasts nothing, and the activity
        // still finishes.
        if (SHORTCUTS_INTENT.equals(action) && intent.getStringExtra("SUBACTION") != null) {

            SemLog.secI(TAG, "onCreate() : SUBACTION");
            if(intent.getStringExtra("SUBACTION").equalsIgnoreCase("REMOVE")) {
                SemLog.secI(TAG, "onCreate() : REMOVE");
                removeShortcut(); // Remove a shortcut
            } else if(intent.getStringExtra("SUBACTION").equalsIgnoreCase("CREATE")) {
                SemLog.secI(TAG, "onCreate() : CREATE");
                setupShortcut(); // Setup a shortcut
            }
            finish();
        } else {
            // Portrait is requested first, and the direct onChange call below immediately replaces
            // it according to the current auto-rotate setting, before the observer is registered
            // for later changes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Uri urlData = Settings.System.CONTENT_URI;
            customObserver = new CustomContentObserver();
            customObserver.onChange(true);
            // With notifyForDescendants set to true, a change to any row of the system settings
            // table, not only auto-rotate, triggers checkOrientation.
            getContentResolver().registerContentObserver(urlData, true, customObserver);

            mPersist = new Persist(getApplicationContext());
            bundle = new Bundle();
            setContentView(R.layout.popup_main);
            // Must follow setContentView, because it looks up views in the layout, and must
            // precede the restore below, which uses mLogic and mDisplay.
            initControls();
            if (savedInstanceState != null) {
                int start = savedInstanceState.getInt("mStart");
                int stop = savedInstanceState.getInt("mEnd");
                mLogic.mEnterEnd = (savedInstanceState
                        .getBoolean("mEnterEnd"));
                mLogic.setmCursorState(savedInstanceState
                        .getBoolean("mCursorState"));
                mDisplay.setCursorVisible(savedInstanceState
                        .getBoolean("mCursorState"));
                mDisplay.setText(mLogic.changeColor(savedInstanceState
                        .getString("String")));
                // Offsets are clamped to the restored text length; for example, a saved range 3..9
                // over a 5-character text becomes 3..5.
                int len = mDisplay.getText().toString().length();
                if (start > len) start = len;
                if (stop > len) stop = len;
                // An empty range hides the cursor now; a real range is parked in the side bundle
                // so that onResume can apply it.
                if (start == stop) {
                    mLogic.goneCursor();
                } else {
                    bundle.putInt("mStart", start);
                    bundle.putInt("mEnd", stop);
                    bundle.putBoolean("isSelecting", savedInstanceState.getBoolean("isSelecting"));
                }
            }
        }
    }

    /**
     * Builds a launch intent that reopens this activity in a new or reset task, then broadcasts it
     * in an install-shortcut request named after app_name, with the app icon and duplicate set to
     * false.
     */
    private void setupShortcut() {
        SemLog.secI(TAG, "setupShortcut()");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        // Set EXTRA_KEY for removing a shortcut
        shortcutIntent.putExtra(EXTRA_KEY,
                "ApiDemos Provided This Shortcut");
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                R.drawable.icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    /**
     * Sends the same launch intent and name as setupShortcut, with no icon, as an
     * uninstall-shortcut request.
     */
    private void removeShortcut() {
        SemLog.secI(TAG, "removeShortcut()");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        // Set EXTRA_KEY for removing a shortcut
        shortcutIntent.putExtra(EXTRA_KEY,
                "ApiDemos Provided This Shortcut");
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    /**
     * Chooses the requested orientation from the auto-rotate setting and the value seen on the
     * previous call. With auto-rotate at 1, the sensor decides. If the previous value was 1 and
     * the current one is not, portrait is forced and the resources configuration is switched to
     * portrait at once. Otherwise the current configuration orientation is locked in, with the
     * sensor as the fallback for an undefined value. For example, the first call after creation
     * sees a previous value of -1, so with rotation off a landscape screen stays landscape.
     */
    public void checkOrientation() {
        int currAutoRotSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        if (currAutoRotSetting == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (mAutoRotateSetting == 1) {
                final Configuration cfg = getResources().getConfiguration();
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
                getResources().updateConfiguration(cfg, dm);
            } else {
                final int config = getResources().getConfiguration().orientation;
                switch (config) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                }
            }
        }
        // Recorded last, so that the next call can detect a switch from 1 to off.
        mAutoRotateSetting = currAutoRotSetting;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back; mEnterEnd is saved from
        // isCheckResult.
        outState.putBoolean("mEnterEnd", mLogic.isCheckResult());
        outState.putBoolean("mCursorState", mLogic.getmCursorState());
        outState.putBoolean("isSelecting", mLogic.isSelecting());
        // The pressed key id and orientation go into the side bundle rather than outState, so that
        // onResume of this same instance can restore the key's normal image; 0 means no key was
        // recorded.
        bundle.putInt("mReview", (review == null) ? 0 : review.getId());
        bundle.putInt("mOrientation", getResources().getConfiguration().orientation);
        outState.putInt("mStart", mLogic.getCursor(mDisplay, true));
        outState.putInt("mEnd", mLogic.getCursor(mDisplay, false));
        outState.putString("String", mDisplay.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the display and every key in bt_id. mLogic receives this activity and the display and
     * connects to the parsing service, and mListener is bound to mLogic and the display. Each key
     * sends its touches and clicks here with its sound effect turned off.
     */
    private void initControls() {

        mDisplay = findViewById(R.id.txtCalc);

        mListener = new EventListener();
        mLogic = new EventHandler(this, mDisplay, this);

        mLogic.connectToParsingService();

        mListener.setHandler(mLogic, mDisplay);

        mDisplay.setOnTouchListener(this);
        mDisplay.setOnLongClickListener(this);

        for (int i = 0; i < bt_id.length; i++) {

            final View vw = findViewById(bt_id[i]);
            vw.setOnTouchListener(this);
            vw.setOnClickListener(this);
            vw.setSoundEffectsEnabled(false);
            // The check compares view identity, so only the backspace key gets mListener as its
            // long-click listener.
            if (vw == findViewById(R.id.bt_backspace)) {
                vw.setOnLongClickListener(mListener);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A long-pressed or repeating Menu key closes the options menu; the event still goes to
        // the superclass afterwards.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            final boolean longpress = event.isLongPress();
            if (longpress || event.getRepeatCount() > 0) {
                closeOptionsMenu();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always returns false, so the touched view's own click and long-click handling still runs.
     * Touching any key hides the display cursor. An up event on the display hides it too, unless
     * mLogic reports a selection or a multi-selection after a long click, and it clears the
     * long-click flag. On a key, a down event shows the pressed image, sets delst and records the
     * key. An up event removes mListener's pending events, restores the normal image and clears
     * delst.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // button lose focusable when EditText is clicked
        if (v.getId() != R.id.txtCalc) {
            mLogic.goneCursor();
        }

        if (v.getId() == R.id.txtCalc) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // cursor Selection
                if (mLogic.isSelecting() ||(mLogic.isMultiSelection(mDisplay) && mLogic.isLongClick())){

                } else {
                    mLogic.goneCursor();
                }
                // detail Touch Event
                if (mLogic.isLongClick()) {
                    mLogic.setLongClick(false);
                }
            }
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button_image_change(v, 1);
                mLogic.delst = true;
                review = v;
                break;
            case MotionEvent.ACTION_UP:
                mListener.removeHandlerEvent();
                button_image_change(v, 2);
                mLogic.delst = false;
                break;
            default:
                break;
            }
        }

        return false;
    }

    /**
     * event 1 applies the key's pressed drawable and event 2 its normal drawable, taking the array
     * entry at the view's index in bt_id. In landscape, event becomes 3 or 4 and falls to the
     * default branch, so nothing changes. A view whose id is not in bt_id is left unchanged.
     */
    public void button_image_change(View v, int event) {
        int[] bt_image;

        // landscape has no image set, so shift the event out of range
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            event += 2;
        }

        switch (event) {
        case 1:
            bt_image = new int[] { R.drawable.calculator_number_00_press,
                    R.drawable.calculator_number_01_press,
                    R.drawable.calculator_number_02_press,
                    R.drawable.calculator_number_03_press,
                    R.drawable.calculator_number_04_press,
                    R.drawable.calculator_number_05_press,
                    R.drawable.calculator_number_06_press,
                    R.drawable.calculator_number_07_press,
                    R.drawable.calculator_number_08_press,
                    R.drawable.calculator_number_09_press,
                    R.drawable.calculator_icon_star_press,
                    R.drawable.calculator_icon_shap_press,
                    R.drawable.calculator_icon_03_press,
                    R.drawable.calculator_icon_02_press };
            break;
        case 2:
            bt_image = new int[] { R.drawable.calculator_number_00,
                    R.drawable.calculator_number_01,
                    R.drawable.calculator_number_02,
                    R.drawable.calculator_number_03,
                    R.drawable.calculator_number_04,
                    R.drawable.calculator_number_05,
                    R.drawable.calculator_number_06,
                    R.drawable.calculator_number_07,
                    R.drawable.calculator_number_08,
                    R.drawable.calculator_number_09,
                    R.drawable.calculator_icon_star,
                    R.drawable.calculator_icon_shap,
                    R.drawable.calculator_icon_03,
                    R.drawable.calculator_icon_02 };
            break;
        default:
            return;
        }

        // The id-to-index table is rebuilt on every call; bt_image has the same length as bt_id,
        // so every key id is mapped.
        final Hashtable<Integer, Integer> ht = new Hashtable<Integer, Integer>();

        for (int i = 0; i < bt_image.length; i++) {
            ht.put(bt_id[i], i);
        }

        final Integer sel_bt = ht.get(v.getId());

        if (sel_bt != null) {
            v.setBackgroundResource(bt_image[sel_bt]);
        }

    }

    @Override
    public void onPause() {
        mPersist.save();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keys missing from the side bundle read as 0 and false, so without saved state the
        // selection is empty and no key image is restored.
        int mreview = bundle.getInt("mReview");
        int start = bundle.getInt("mStart", 0);
        int stop = bundle.getInt("mEnd", 0);
        boolean isSelecting = bundle.getBoolean("isSelecting", false);

        // The key image is restored only when the orientation matches the one saved. The clear
        // below runs after the selection values were copied into locals, so it affects only later
        // resumes.
        if (mreview != 0 && bundle.getInt("mOrientation") == getResources().getConfiguration().orientation) {
            review = findViewById(mreview);

            if (review != null) {
                button_image_change(review, 2);
            }
            bundle.clear();
        }
        if (mDisplay != null) {
            // If the display holds a result after '=', only the text before the first '=' is kept,
            // with '=' appended; for example, "12=34" becomes "12=". Text with no '=', or ending
            // in '=', splits into one part and is left as it is.
            if (mDisplay.length() != 0) {
                final String[] recentStringArray = mDisplay.getText().toString()
                        .split("=");
                if (recentStringArray.length > 1) {
                    mDisplay.setText(mLogic.changeColor(recentStringArray[0]
                            .trim() + "="));
                }
            }
        }

        if (mDisplay != null) {
            // isSelecting, start and stop come from the bundle, which is cleared above when a
            // pressed button was restored. In that case the selection defaults to false and 0..0.
            // The offsets are clamped again, as the text may have lost its result above.
            if (isSelecting) {
                Selection.setSelection(mDisplay.getText(), Math.min(start, mDisplay.length()),
                        Math.min(stop, mDisplay.length()));
                mLogic.onShift(mDisplay, true);
            } else {
                mLogic.onShift(mDisplay, false);
                // Collapses any selection to its end before the cursor is hidden.
                mDisplay.setSelection(mDisplay.getSelectionEnd());
                mLogic.goneCursor();
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroy() {

        Intent intent = getIntent();
        String action = intent.getAction();
        // The observer is registered only on the keypad's path, so it is unregistered only then.
        if (customObserver != null) {
            SemLog.secI(TAG, "onDestroy() : " + action);
            getContentResolver().unregisterContentObserver(customObserver);
        }

        // mLogic is still null when onCreate returned early for the setup check or a shortcut
        // request, because initControls never ran in those cases.
        if (mLogic != null)
            mLogic.disconnectParsingService();
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Unless mLogic's cursor state is on, the selection first collapses to its end; returning
        // false lets the EditText's own long-click handling run as well.
        if (!mLogic.getmCursorState()) {
            mDisplay.setSelection(mDisplay.getSelectionEnd());
        }
        mLogic.setLongClick(true);
        return false;
    }

    // Implement View.OnClickListener
    @Override
    public void onClick(View v) {
        // Records the clicked key before forwarding the click to mListener.
        review = v;
        mListener.onClick(v);
    }

    @Override
    public void onSecretAction() {
        // Invoked through EventHandler.OnSecretActionListener; it closes the keypad activity.
        finish();
    }
}
