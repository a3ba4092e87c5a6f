/*
 * Collects keystring entries from parse callbacks and files each one into collections owned by the
 * caller. The parser must call startTag, then setText with the element's text, then endTag,
 * because setText routes text by presentActiveTag and every endTag resets it to NONE. The fields
 * from inputSequence to isGoogleKeystring buffer the current entry, and resetToDefault clears them
 * on each opening keystring tag. The closing keystring tag picks the target collection from the
 * category bits, the enable flag and the build type. The device ID read once in the constructor
 * replaces placeholders in key sequences.
 */
package com.sec.android.app.parser;

import android.content.Context;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;

import com.samsung.android.util.SemLog;

import java.util.HashMap;
import java.util.Vector;

public class KeystringsList {

    /**
     * Identifies the element whose text setText expects next; while the value is NONE, setText
     * ignores any text.
     */
    static final int NONE = -1;
    static final int INPUTSEQUENCE = 1;
    static final int ISBLOCKING = 2;
    static final int OUTPUT = 3;
    static final int PACKAGENAME = 4;
    static final int FACTORYMODE = 5;
    static final int CATEGORY = 6;
    static final int ENABLE = 7;
    static final int ALWAYSOPEN = 8;
    static final int URI = 9;
    static final int GOOGLEKEYSTRING = 10;
    /**
     * These values match the bit positions that readCategory tests, lowest bit first.
     */
    static final int CATEGORY_HIDDENMENU_DEPENDENT = 0;
    static final int CATEGORY_ENG_KEYSTRINGS = 1;
    static final int CATEGORY_ENGNORM_KEYSTRINGS = 2;
    static final int CATEGORY_BLOCKOFF_HIDDENON = 3;
    private static final String TAG = "KeystringsList";
    /**
     * Static, so each new instance overwrites the value that all instances share.
     */
    private static String mDeviceID = null;

    /**
     * The four collections belong to the caller and are changed in place; this class keeps no
     * copies.
     */
    private HashMap<String, KeystringInfos> allKeystringsList;
    private HashMap<String, KeystringInfos> hiddenMenuDepList;
    private Vector<String> openKeystrings;
    private HashMap<String, KeystringInfos> allblockoffKeystringList;
    String inputSequence;
    boolean isBlocking;
    String output;
    String packageName;
    boolean factoryMode;
    int category;
    boolean hiddenMenuDep;
    boolean engMode;
    boolean engNormMode;
    boolean blockOffHiddenOn;
    boolean enable;
    /**
     * The initial true is overwritten: resetToDefault sets it false for every entry, so an entry
     * is always open only when an alwaysopen element reads true.
     */
    boolean alwaysOpen = true;
    String uri;
    boolean isGoogleKeystring;
    /**
     * True for any ro.build.type other than user, such as eng or userdebug; a missing property
     * counts as user.
     */
    boolean isEngBinary = !"user".equals(SemSystemProperties.get("ro.build.type",
            "user").trim());
    int presentActiveTag = NONE;
    private String searchDeviceID = "DEVICEID";
    private String searchIMEI = "IMEI";
    private String searchMEID = "MEID";
    private Context mContext;

    KeystringsList(HashMap<String, KeystringInfos> keystringsList,
            HashMap<String, KeystringInfos> hiddenMenuDependentKeystrings,
            Vector<String> alwaysOpenKeystrings, HashMap<String, KeystringInfos> blockOffHiddenOnList,
            Context context) {
        this.allKeystringsList = keystringsList;
        this.hiddenMenuDepList = hiddenMenuDependentKeystrings;
        this.openKeystrings = alwaysOpenKeystrings;
        this.allblockoffKeystringList = blockOffHiddenOnList;
        this.mContext = context;

        getDeviceID();
    }

    /**
     * Falls back to a fixed number when getDeviceId returns null. On CDMA phones the letters a to
     * f are replaced with 0, so a hex value such as A1B2 becomes 0102.
     */
    private void getDeviceID() {
        int phoneType = ((TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

        mDeviceID = ((TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        if (mDeviceID == null) {
            mDeviceID = "719434266344"; // Dummy
        }
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            mDeviceID = replaceMeidToImei(mDeviceID);
        }
    }

    private String replaceMeidToImei(String imei) {
        return imei != null ? imei.replaceAll("[a-fA-F]", "0") : imei;
    }

    public void startDocument(String document) {
    }

    public void endDocument(String document) {
        SemLog.secI(TAG, "end Of file " + document);
    }

    /**
     * Unknown tags leave presentActiveTag unchanged, and the keystring tag only resets the
     * buffered entry.
     */
    public void startTag(String tag) {
        if (tag.equalsIgnoreCase("keystring")) {
            resetToDefault();
        } else if (tag.equalsIgnoreCase("keysequence")) {
            presentActiveTag = INPUTSEQUENCE;
        } else if (tag.equalsIgnoreCase("isblocking")) {
            presentActiveTag = ISBLOCKING;
        } else if (tag.equalsIgnoreCase("output")) {
            presentActiveTag = OUTPUT;
        } else if (tag.equalsIgnoreCase("packagename")) {
            presentActiveTag = PACKAGENAME;
        } else if (tag.equalsIgnoreCase("factorymode")) {
            presentActiveTag = FACTORYMODE;
        } else if (tag.equalsIgnoreCase("category")) {
            presentActiveTag = CATEGORY;
        } else if (tag.equalsIgnoreCase("enable")) {
            presentActiveTag = ENABLE;
        } else if (tag.equalsIgnoreCase("alwaysopen")) {
            presentActiveTag = ALWAYSOPEN;
        } else if (tag.equalsIgnoreCase("uri")) {
            presentActiveTag = URI;
        } else if (tag.equalsIgnoreCase("googlekeystring")) {
            presentActiveTag = GOOGLEKEYSTRING;
        }
    }

    /**
     * An existing entry is removed before the enable check. A later entry with the same sequence
     * therefore replaces the earlier one, and a later disabled entry drops it from the main and
     * always-open lists without adding anything.
     */
    public void endTag(String tag) {
        if (tag.equalsIgnoreCase("keystring")) {
            if (allKeystringsList.containsKey(inputSequence)) {
                allKeystringsList.remove(inputSequence);
                // if keystring is already in the table and new one is present for
                // same keysequence, old one will be removed.
                openKeystrings.remove(inputSequence);
                SemLog.secI(TAG,"Removing the keystring " + inputSequence);
            }
            if (enable) {
                // ENG entries (bit 1) go to the main list and are always open on builds other than
                // user; on user builds the engMode return below drops them.
                if (engMode && isEngBinary) { // equivalent of ENG keystrings.
                    allKeystringsList.put(inputSequence, new KeystringInfos(
                            inputSequence, isBlocking, isGoogleKeystring, output,
                            packageName, factoryMode, category, uri));
                    openKeystrings.add(inputSequence);
                    SemLog.secI(TAG,"Adding engineering mode enable keystring"
                                    + " " + inputSequence);
                } else if (engNormMode) {
                    // if engbinary and engNorm present in the same category
                    // discard engNorm keystring.
                    if (isEngBinary) {
                        // On builds other than user, an engNorm entry is discarded entirely.
                        presentActiveTag = NONE;
                        return;
                    } else {
                        // else add always.

                        allKeystringsList.put(inputSequence, new KeystringInfos(
                                inputSequence, isBlocking, isGoogleKeystring,
                                output, packageName, factoryMode, category, uri));
                        SemLog.secI(TAG,"Adding engNormMode keystring " + inputSequence);

                        // if always open tag present, add the respective keystring.
                        if (alwaysOpen && !openKeystrings.contains(inputSequence)) {
                            SemLog.secI(TAG,"Adding always open= " + alwaysOpen + inputSequence);
                            openKeystrings.add(inputSequence);
                        }
                    }

                }
                // Every engMode entry stops here and never reaches the hidden-menu, block-off or
                // plain branches. An engNorm entry on a user build continues, and with bit 0 also
                // set it lands in the hidden-menu map as well.
                if (engMode) {
                    presentActiveTag = NONE;
                    return;
                } else if (hiddenMenuDep) {
                    hiddenMenuDepList.put(inputSequence, new KeystringInfos(
                            inputSequence, isBlocking, isGoogleKeystring, output,
                            packageName, factoryMode, category, uri));
                    SemLog.secI(TAG,"Adding hidden menu enable keystring " + inputSequence);
                } else if (blockOffHiddenOn) {
                    allblockoffKeystringList.put(inputSequence, new KeystringInfos(
                            inputSequence, isBlocking, isGoogleKeystring, output,
                            packageName, factoryMode, category, uri));
                    SemLog.secI(TAG,"Adding KeyString Block OFF, Hidden Enable "
                                + "keystring " + inputSequence);
                } else {
                    // add it to the main list.
                    allKeystringsList.put(inputSequence, new KeystringInfos(
                            inputSequence, isBlocking, isGoogleKeystring, output,
                            packageName, factoryMode, category, uri));
                    SemLog.secI(TAG,"Adding keystring " + inputSequence);
                }
                // also record it as always open if requested.
                if (alwaysOpen && !openKeystrings.contains(inputSequence)) {
                    SemLog.secI(TAG,"Adding always open= " + alwaysOpen + inputSequence);
                    openKeystrings.add(inputSequence);
                }
            }
        }

        // This runs after every end tag, so any text that arrives between elements is ignored.
        presentActiveTag = NONE;
    }

    private void resetToDefault() {
        inputSequence = null;
        isBlocking = false;
        output = null;
        packageName = null;
        factoryMode = false;
        category = 0;
        enable = true;
        alwaysOpen = false;
        uri = null;
        isGoogleKeystring = false;
        hiddenMenuDep = false;
        engMode = false;
        blockOffHiddenOn = false;
        engNormMode = false;
    }

    /**
     * Decodes bits of the category field, which setText assigns just before the call. Category 6
     * (binary 0110) sets engMode and engNormMode and clears the other two.
     */
    public void readCategory(int cat) {
        hiddenMenuDep = ((category % 2) > 0);
        engMode = (((category >> 1) % 2) > 0);
        engNormMode = (((category >> 2) % 2) > 0);
        blockOffHiddenOn = (((category >> 3) % 2) > 0);
    }

    public void setText(String text) {
        if (presentActiveTag == INPUTSEQUENCE) {
            // Only the first placeholder found is substituted, checked in the order DEVICEID,
            // IMEI, MEID; String.replace swaps every occurrence of that one token.
            if (text.contains(searchDeviceID)) {
                inputSequence = text.replace(searchDeviceID, mDeviceID);
            } else if (text.contains(searchIMEI)) {
                inputSequence = text.replace(searchIMEI, mDeviceID);
            } else if (text.contains(searchMEID)) {
                inputSequence = text.replace(searchMEID, mDeviceID);
            } else {
                inputSequence = text;
            }
        } else if (presentActiveTag == ISBLOCKING) {
            // Only "true", in any case, counts; any other text, including empty text, yields
            // false.
            if (text.equalsIgnoreCase("true")) {
                isBlocking = true;
            } else {
                isBlocking = false;
            }

        } else if (presentActiveTag == OUTPUT) {
            output = text;
        } else if (presentActiveTag == PACKAGENAME) {
            packageName = text;
        } else if (presentActiveTag == FACTORYMODE) {
            if (text.equalsIgnoreCase("true")) {
                factoryMode = true;
            } else {
                factoryMode = false;
            }
        } else if (presentActiveTag == CATEGORY) {
            // Empty text gives category 0 without calling readCategory, so the bit flags keep
            // their reset values. Text that is not a number makes Integer.parseInt throw
            // NumberFormatException.
            if ((text == null) || (text.length() == 0)) {
                category = 0;
            } else {
                category = Integer.parseInt(text);
                readCategory(category);
            }
        } else if (presentActiveTag == ENABLE) {
            if (text.equalsIgnoreCase("true")) {
                enable = true;
            } else {
                enable = false;
            }
        } else if (presentActiveTag == ALWAYSOPEN) {
            if (text.equalsIgnoreCase("true")) {
                alwaysOpen = true;
            } else {
                alwaysOpen = false;
            }
        } else if (presentActiveTag == URI) {
            uri = text;
        } else if (presentActiveTag == GOOGLEKEYSTRING) {
            if (text.equalsIgnoreCase("true")) {
                isGoogleKeystring = true;
            } else {
                isGoogleKeystring = false;
            }
        }
    }
}
