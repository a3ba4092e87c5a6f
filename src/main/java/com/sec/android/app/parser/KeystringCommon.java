/*
 * Builds the in-memory table of active keystrings and answers lookups by key sequence. The
 * constructor has XMLParser fill four collections. If the shipped-product block flag is set, it
 * trims the main map down to always-open entries. If the hidden menu file reads ON or the jig is
 * on, it then merges in the hidden-menu-dependent map, plus the block-off map when blocking is
 * off. A broadcast receiver later repeats that merge, or undoes it, on the enable and disable
 * actions. Every getter reads only mList, so these merges decide what callers can see.
 */
package com.sec.android.app.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SemSystemProperties;

import com.samsung.android.util.SemLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/*
 * Loads common_keystrings.dat and the sales code specific keystrings file in to memory and manages access to the keystrings
 * from the in memory lists.
 *
 */

public class KeystringCommon {

    private static final String TAG = "KeystringCommon";
    private final HashMap<String, KeystringInfos> mList;// this list contains the currently active keystrings,
    // the hidden menu dependent and block off keystring lists are added to it when the hidden menu is enabled.

    private final HashMap<String, KeystringInfos> mHiddenMenuList;// this list contains keystrings which are dependent on hidden menu status.
    private final Vector<String> mAlwaysOpenList;// keystrings which are kept even when keystrings are blocked
    private final HashMap<String, KeystringInfos> mBlockoffList;// keystrings which are added when keystrings are not blocked and
                                                    // hidden menu enabled

    private Context mContext;

    /**
     * Read once at class load; setVzwFamily looks only at its last two characters.
     */
    private static final String DEVICE_NAME = SemSystemProperties.get("ro.product.device",
            "Unknown").trim().toLowerCase();
    private static final String MODEL_NAME = SemSystemProperties
            .get("ro.product.model", "Unknown").trim().toLowerCase();

    /** Hidden menu on/off state file. */
    private static final String HIDDEN_MENU_ON = "ON";
    private static final String HIDDEN_MENU_OFF = "OFF";
    /**
     * checkHiddenMenu treats the hidden menu as on only when the first line of this file, trimmed,
     * equals HIDDEN_MENU_ON exactly; a missing, unreadable or empty file counts as off.
     */
    private static final String HIDDEN_MENU_ENABLE_PATH = "/efs/carrier/HiddenMenu";
    /**
     * Set once by setVzwFamily during construction and only read back through isVzwFamily.
     */
    private boolean mIsVzwFamily = false;
    private boolean mIsACG = false;
    /**
     * Cache of the last checkHiddenMenu result, refreshed by updateHiddenMenu, so isHiddenMenuOn
     * can lag behind the file until the next refresh.
     */
    private boolean mIsHiddenMenu = false;
    private BroadcastReceiver mHiddenReceiver = null;
    /**
     * These are the two actions the hidden menu receiver filters on: the enabled action merges the
     * protected keystrings and the disabled action removes them.
     */
    private static final String ENABLE_KEYSTRING = "com.sec.android.app.factorymode.SEND_SPECIAL_KEYSTRING_ENABLED";
    private static final String DISABLE_KEYSTRING = "com.sec.android.app.factorymode.SEND_SPECIAL_KEYSTRING_DISABLED";

    private static final String PRODUCT_SHIP = SemSystemProperties.get("ro.product_ship",
            "FALSE").trim().toUpperCase();
    /**
     * Evaluated once when the class loads. It must stay declared after PRODUCT_SHIP, because
     * static fields initialise top to bottom and a still-null PRODUCT_SHIP would make the flag
     * false. The register and unregister methods call isKeystringBlockFlagSet directly, so they
     * re-read the state instead of using this cached copy.
     */
    private static boolean sKeystringBlockFlag = isKeystringBlockFlagSet();

    public KeystringCommon(Context context) {
        SemLog.secI(TAG, "KeystringCommon Start");
        // Runs before the sales code file name is built, because it may replace
        // ParseService.mSalesCode with ACG; a device name ending in ww, such as xyzww, then loads
        // ACG_keystrings.dat.
        setVzwFamily();
        mContext = context;

        // Only the first two slots are filled here: the common file and the sales-code file.
        String[] pathlist = new String[4];
        pathlist[0] = "common_keystrings.dat";
        pathlist[1] = ParseService.mSalesCode + "_keystrings.dat";

        // Uses mContext, so it has to come after the assignment above.
        registerReceiverForHiddenMenuList();

        this.mList = new HashMap<String, KeystringInfos>();
        this.mHiddenMenuList = new HashMap<String, KeystringInfos>();
        this.mAlwaysOpenList = new Vector<String>();

        this.mBlockoffList = new HashMap<String, KeystringInfos>();
        XMLParser xmlParser = new XMLParser(pathlist);
        // populating the above four lists with appropriate contents.
        xmlParser.startParsing(context, mList, mHiddenMenuList, mAlwaysOpenList, mBlockoffList);

        // Blocking is applied before the hidden-menu merge, so hidden-menu entries added below are
        // not filtered against the always-open list.
        if (sKeystringBlockFlag) {
            removeBlockedKeystrings();
        }
        updateHiddenMenu();
        SemLog.secI(TAG, "KeystringCommon > ParseService.isJigOn() : "
                        + ParseService.isJigOn());
        SemLog.secI(TAG, "KeystringCommon, isHiddenMenuOn() : "
                        + isHiddenMenuOn());
        // A jig that is on counts the same as a hidden menu that is on.
        if (isHiddenMenuOn() || ParseService.isJigOn()) {
            registerHiddenMenuProtectedKeystrings();
        }
        SemLog.secI(TAG, "KeystringCommon constructor End ");
        if (ParseService.IS_DEBUG) {
            displayKeystrings();
        }
    }

    private void displayKeystrings() {
        SemLog.secI(TAG,"Displaying all keystrings in KeystringCommon :");
        for (KeystringInfos key : mList.values()) {
            if (key != null) {
                SemLog.secI(TAG,key.mInput + " " + key.mOutput
                                + " " + key.mPackageName + " "
                                + key.mIsBlocking + " " + key.mIsFactorymode
                                + " " + key.mCategory + " " + key.mUri);
            }
        }
        SemLog.secI(TAG,"Details of hiddenmenu dependent keystrings :");
        for (KeystringInfos key : mHiddenMenuList.values()) {
            if (key != null) {
                SemLog.secI(TAG,key.mInput + " " + key.mOutput
                        + " " + key.mPackageName + " " + key.mIsBlocking
                        + " " + key.mIsFactorymode + " " + key.mCategory);
            }
        }
        SemLog.secI(TAG,"Details of always openkeystrings :");
        for (int i = 0; i < mAlwaysOpenList.size(); i++) {
            SemLog.secI(TAG," " + mAlwaysOpenList.get(i));
        }
    }

    public void removeBlockedKeystrings() {
        // Keys are copied to an array first so entries can be removed from mList without breaking
        // the iteration; afterwards only keys listed in mAlwaysOpenList remain.
        for (String key : mList.keySet().toArray(new String[0])) {
            if (!isKeystringAlwaysOpen(key)) {
                mList.remove(key);
            }
        }
    }

    private boolean isKeystringAlwaysOpen(String key) {
        return mAlwaysOpenList.contains(key);
    }

    private static boolean isKeystringBlockFlagSet() {
        // True only when ro.product_ship reads TRUE, in any case, and ParseService reports
        // keystrings as blocked.
        return "TRUE".equalsIgnoreCase(PRODUCT_SHIP)
                && ParseService.isKeyStringBlocked();
    }

    public boolean hasKeystring(String key) {
        if (mList != null && mList.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the URI built when the entry was parsed, or null when the key is not currently
     * active.
     */
    public Uri getUri(String key) {
        SemLog.secI(TAG,"getUri key : " + key);
        if (mList != null && mList.containsKey(key)) {
            return mList.get(key).mUri;
        } else {
            return null;
        }
    }

    protected String getPackage(String key) {
        if (mList != null && mList.containsKey(key)) {
            return mList.get(key).mPackageName;
        } else {
            return null;
        }
    }

    public boolean getKeystringBlockFlag(String key) {
        SemLog.secI(TAG,"getKeystringBlockFlag(), key : " + key);
        if (mList != null && mList.containsKey(key)) {
            return mList.get(key).mIsBlocking;
        } else {
            return false;
        }
    }

    public boolean getFactorymodeFlag(String key) {
        SemLog.secI(TAG,"getFactorymodeFlag(),  key : " + key);
        if (mList != null && mList.containsKey(key)) {
            return mList.get(key).mIsFactorymode;
        } else {
            return false;
        }
    }

    /**
     * Bit 0 of the category marks an entry as hidden-menu dependent. Category 3 gives 3 % 2 = 1
     * and returns true, and 4 gives 0 and returns false. A negative category yields a remainder
     * that is not positive and also returns false.
     */
    public boolean isHiddenKeyString(String key) {
        SemLog.secI(TAG,"isHiddenKeyString(), key : " + key);
        if (mList != null && mList.containsKey(key)) {
            int hiddenCat = mList.get(key).mCategory;
            if ((hiddenCat % 2) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads the hidden menu file, then copies the hidden-menu entries into mList, overwriting
     * any same keys. Block-off entries are merged only while the block flag, recomputed here, is
     * clear.
     */
    private void registerHiddenMenuProtectedKeystrings() {
        SemLog.secI(TAG,"Hidden Menu Enabled");
        updateHiddenMenu();
        mList.putAll(mHiddenMenuList);
        if (!isKeystringBlockFlagSet()) {
            mList.putAll(mBlockoffList);
        }
    }

    /**
     * Removes from mList every key present in the hidden-menu map, and the block-off keys too
     * while the block flag is clear, mirroring registerHiddenMenuProtectedKeystrings. Only keys
     * are compared, so a key that was also loaded as a plain entry goes as well.
     */
    private void unregisterHiddenMenuProtectedKeystrings() {
        SemLog.secI(TAG,"Hidden Menu Disabled");
        updateHiddenMenu();
        //removing the keystrings which are dependent on hidden menu status.
        for (String key : mHiddenMenuList.keySet()) {
            if (mList.containsKey(key)) {
                mList.remove(key);
            }
        }
        if (!isKeystringBlockFlagSet()) {
            for (String key : mBlockoffList.keySet()) {
                if (mList.containsKey(key)) {
                    mList.remove(key);
                }
            }
        }
    }

    /**
     * On the enable action the receiver re-reads the hidden menu file and merges only if the menu
     * or the jig is on; the disable action removes entries without checking either.
     * unregisterReceiverForHiddenMenuList clears the field, so calling it a second time does
     * nothing.
     */
    public void registerReceiverForHiddenMenuList() {
        SemLog.secI(TAG,"registerReceiverForHiddenMenuList");
        mHiddenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ENABLE_KEYSTRING)) {
                    updateHiddenMenu();
                    if (isHiddenMenuOn() || ParseService.isJigOn()) {
                        registerHiddenMenuProtectedKeystrings();
                    }
                } else if (action.equals(DISABLE_KEYSTRING)) {
                    unregisterHiddenMenuProtectedKeystrings();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ENABLE_KEYSTRING);
        filter.addAction(DISABLE_KEYSTRING);
        mContext.registerReceiver(mHiddenReceiver, filter);
    }

    public void unregisterReceiverForHiddenMenuList() {
        SemLog.secI(TAG,"unregistReceiverForHiddenMenuList");
        if (mHiddenReceiver != null) {
            mContext.unregisterReceiver(mHiddenReceiver);
            mHiddenReceiver = null;
        }
    }

    private void setVzwFamily() {
        // A name shorter than two characters cannot match, and mIsACG stays false. Family
        // membership means one of five sales codes or ACG, minus the model GT-P5210 compared in
        // any case.
        if (DEVICE_NAME.length() >= 2) {
            mIsACG = "WW".equalsIgnoreCase(DEVICE_NAME
                    .substring(DEVICE_NAME.length() - 2, DEVICE_NAME.length()));
        } else {
            mIsACG = false;
        }
        if (mIsACG) {
            ParseService.mSalesCode = "ACG";
        }
        mIsVzwFamily = ("VZW".equals(ParseService.mSalesCode) || "USC".equals(ParseService.mSalesCode)
                || "CRI".equals(ParseService.mSalesCode) || "CSP".equals(ParseService.mSalesCode) || "LRA".equals(ParseService.mSalesCode) || mIsACG)
                && !"GT-P5210".equalsIgnoreCase(MODEL_NAME);
    }

    public boolean isVzwFamily() {
        return mIsVzwFamily;
    }

    /**
     * Any exception while opening or reading leaves the result OFF, so the method returns false. A
     * first line of " ON " trims to ON and returns true, while "on" returns false.
     */
    public static boolean checkHiddenMenu() {
        String result = HIDDEN_MENU_OFF;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(HIDDEN_MENU_ENABLE_PATH));
            if (reader != null) {
                String res = reader.readLine();
                if (res != null) {
                    result = res.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return HIDDEN_MENU_ON.equals(result);
    }

    public void updateHiddenMenu() {
        mIsHiddenMenu = checkHiddenMenu();
        SemLog.secI(TAG, "updateHiddenMenu(), mIsHiddenMenu :"  + mIsHiddenMenu);
    }

    /**
     * Returns the cached value without touching the file; call updateHiddenMenu first to get a
     * fresh reading.
     */
    public boolean isHiddenMenuOn() {
        SemLog.secI(TAG, "isHiddenMenuOn(), mIsHiddenMenu :"  + mIsHiddenMenu);
        return mIsHiddenMenu;
    }
}
