/*
 * Turns a JSON object string into a HashMap of its top-level keys. Null or empty input, or text
 * that does not parse, gives an empty map, and parse errors are only logged.
 */
package app.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonMapper {

    public static Map jsonToMap(String content) {
        Map<String, Object> data = new HashMap<>();
        if (content == null || TextUtils.isEmpty(content)) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(content);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // Values stay as org.json returns them, so nested objects and arrays remain
                // JSONObject and JSONArray.
                data.put(key.toString(), json.get(key.toString()));
            }
        } catch (Exception ex) {
            AppLog.info("JSONTool=>jsonToMap error. message=" + ex.getMessage());

        }
        return data;
    }
}
