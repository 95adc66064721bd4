package util;

import android.util.Base64;

/**
 * Encodes device identifiers for transport as Base64 text.
 */
public final class StringEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
