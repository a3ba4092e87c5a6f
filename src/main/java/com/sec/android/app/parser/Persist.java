package com.sec.android.app.parser;

import android.content.Context;

/**
 * The keypad's persistent state, saved when the keypad pauses. The keypad hands it no state to
 * keep, so save() has nothing to write.
 */
class Persist {

    Persist(Context context) {
    }

    void save() {
    }
}
