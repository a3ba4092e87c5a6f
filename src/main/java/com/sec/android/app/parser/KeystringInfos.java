package com.sec.android.app.parser;

import android.net.Uri;

/*
 * class containing the values of one keystring entry and it has three constructors. KeystringCommon uses this class
 * for managing and accessing the keystring data base.
 */

class KeystringInfos {
    String mInput; // keysequence
    boolean mIsBlocking = false; // isblocking tag in xml
    String mOutput; // output tag in xml
    String mPackageName = null; // packagename tag in xml
    boolean mIsFactorymode = false; // factorymode tag in xml
    int mCategory; // category tag in xml
    Uri mUri; // built from the uri tag in xml and the output
    boolean mIsGoogleKeystring = false; // google keystring tag in xml
    String tempuri; // holds the custom uri attribute if there is not blank

    public KeystringInfos() {
        this.mInput = null;
        this.mIsBlocking = false;
        this.mOutput = null;
        this.mPackageName = null;
        this.mIsFactorymode = false;
        this.mCategory = 0;
        this.mUri = null;
        this.tempuri = "";
    }

    /**
     * If output is null, it is taken from the input string without its first two and its last character.
     */
    public KeystringInfos(String input, boolean blocking, boolean isGoogleKey,
            String output, String pack,boolean factory, int category) {
        this.mInput = input;
        this.mIsBlocking = blocking;
        this.mPackageName = pack;
        this.mIsFactorymode = factory;
        this.mCategory = category;
        this.mIsGoogleKeystring = isGoogleKey;
        if (output != null) {
            this.mOutput = output;
        } else {
            this.mOutput = input.substring(2, input.length() - 1);
        }
        this.mUri = Uri.parse("android_secret_code://" + this.mOutput);
    }

    public KeystringInfos(String input, boolean blocking, boolean isGoogleKey,
            String output, String pack,boolean factory, int category, String uri) {
        this.mInput = input;
        this.mIsBlocking = blocking;
        this.mPackageName = pack;
        this.mIsFactorymode = factory;
        this.mCategory = category;
        this.mIsGoogleKeystring = isGoogleKey;
        if (output != null) {
            this.mOutput = output;
        } else {
            this.mOutput = input.substring(2, input.length() - 1);
        }
        if (uri != null) {
            // take new URI from xml.
            this.mUri = Uri.parse(uri + "://" + this.mOutput);
            this.tempuri = uri;
        } else {
            this.mUri = Uri.parse("android_secret_code://" + this.mOutput);
        }
    }
}
