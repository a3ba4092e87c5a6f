/*
 * Stand-in for the key and decoder of the encrypted keystring files. By the project's rule on
 * hidden resources it holds neither: readPrivateKey hands back a placeholder for the device's key
 * with no key material, and decrypt opens nothing (null), which XMLParser treats as nothing to
 * parse. XMLParser still chooses its keystring file path; the keystring table stays empty.
 */
package com.sec.android.app.parser;

import android.content.Context;

import java.security.PrivateKey;

class Encrypt64 {

    /** Placeholder for the device's key: it names no algorithm and holds no key material. */
    private static final PrivateKey DEVICE_KEY_PLACEHOLDER = new PrivateKey() {
        @Override
        public String getAlgorithm() {
            return null;
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    };

    static PrivateKey readPrivateKey(Context context) {
        return DEVICE_KEY_PLACEHOLDER;
    }

    static byte[] decrypt(byte[] data, PrivateKey key) {
        return null;
    }
}
