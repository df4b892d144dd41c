/*
 * Wraps org.json construction and puts so that a JSONException is logged and swallowed instead of
 * thrown. A failed parse returns null, and each put ignores a null object, so a chain of calls on
 * a bad parse quietly does nothing.
 */
package com.zaltetix.megastarmillionaire;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Returns null instead of throwing when the text is not a valid JSON object, for example an
     * unterminated brace, so callers must check the result before using it.
     */
    public static JSONObject newJSONObject(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("JSON", "JSONException new JSONObject ("+json+")");
        }
        return obj;
    }

    public static void put(JSONObject obj, String name, boolean val) {
        if (obj != null) {
            try {
                obj.put(name, val);
            } catch (JSONException e) {
                Log.d("JSON", "JSONException boolean {" + name + " : " + val + "}");
            }
        }
    }

    /**
     * org.json rejects NaN and infinite doubles, so such a value is only logged and the key is not
     * set.
     */
    public static void put(JSONObject obj, String name, double val) {
        if (obj != null) {
            try {
                obj.put(name, val);
            } catch (JSONException e) {
                Log.d("JSON", "JSONException double {" + name + " : " + val + "}");
            }
        }
    }

    public static void put(JSONObject obj, String name, int val) {
        if (obj != null) {
            try {
                obj.put(name, val);
            } catch (JSONException e) {
                Log.d("JSON", "JSONException int {" + name + " : " + val + "}");
            }
        }
    }

    public static void put(JSONObject obj, String name, long val) {
        if (obj != null) {
            try {
                obj.put(name, val);
            } catch (JSONException e) {
                Log.d("JSON", "JSONException long {" + name + " : " + val + "}");
            }
        }
    }

    /**
     * Catch-all overload for values with no primitive form here, such as nested objects, arrays or
     * strings.
     */
    public static void put(JSONObject obj, String name, Object val) {
        if (obj != null) {
            try {
                obj.put(name, val);
            } catch (JSONException e) {
                Log.d("JSON", "JSONException Object {" + name + " : " + val + "}");
            }
        }
    }
}
