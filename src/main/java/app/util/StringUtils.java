/*
 * String helpers: a UTF-8 truncation that cuts at a byte limit without splitting a multi-byte
 * character, and an empty check that is true for null or "".
 */
package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class StringUtils {

    //按照utf-8编码，截取字符串到指定字节长度
    public static byte[] truncateUtf8(String str, int max_length) {
        // utf-8编码后占用的字节数
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 存储最长为max_length的字符串
        if (bytes.length <= max_length) {
            return bytes;
        }

        // 直接截取
        if (0 == (bytes[max_length] & 0x80) || 0 != (bytes[max_length] & 0x40)) {
            return Arrays.copyOf(bytes, max_length);
        }

        // 计算截断处之前的后续字节（10xxxxxx）数量
        int count = 0;
        // Example: "中" is E4 B8 AD; with max_length 2, bytes[2] is a continuation byte, this loop
        // counts B8 so count is 1, and E4 at index 0 is a lead byte, so the result is empty. For
        // "aé" (61 C3 A9) with max_length 2, count stays 0 and C3 is dropped, giving "a".
        while ((bytes[max_length - count - 1] & 0x80) > 0 && ((bytes[max_length - count - 1] & 0x40) == 0)) {
            count++;
        }

        // 遇到多字节字符的首字节，截取到该字符之前
        if ((bytes[max_length - count - 1] & 0x80) > 0) {
            return Arrays.copyOf(bytes, max_length - count - 1);
        }

        // 遇到单字节字符，保留到该字符为止
        return Arrays.copyOf(bytes, max_length - count);
    }

    public static boolean isEmptyString(String value) {
        return TextUtils.isEmpty(value) || "".equals(value);
    }
}
