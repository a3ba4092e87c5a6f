package com.sec.android.app.parser;

/**
 * A calculator input error. message is the string resource id that describes it and position the
 * index in the input where it was found. One instance is reused: set() overwrites both and
 * returns it, ready to throw.
 */
public class SyntaxException extends Exception {
    public int message;
    public int position;

    SyntaxException set(int message, int position) {
        this.message = message;
        this.position = position;
        return this;
    }
}
