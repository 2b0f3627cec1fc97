/*
 * Reads the asset sdk_statistic.json and copies two string settings from it into public static
 * fields. loadConfigJson gets the text from readFileToString, parses it, and flattens it into one
 * map with jsonToMap and setMap. Both fields are empty strings until loadConfigJson runs, and a
 * read or parse failure is only printed, leaving them unchanged.
 */
package com.telmelor.lib.bean;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取sdk约定json文件
 *
 */

public class LoadConfig {

    public static String IHK_STA_GLOBAL_STATISTIC = "";
    public static String IHK_SDK_API = "";

    /**
     * Nested object keys are merged into the top level, and the key that held the object is
     * dropped, so {"a":"1","b":{"c":"2"}} gives {a=1, c=2}; a repeated key keeps the value merged
     * last.
     */
    private static Map<String, String> jsonToMap(JSONObject json) {
        Iterator<String> it = json.keys();
        Map<String, String> map = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next();
            try {
                Object obj = json.get(key);
                if (obj instanceof String) {
                    map.put(key, (String) obj);
                } else if (obj instanceof JSONObject) {
                    JSONObject object = (JSONObject) obj;
                    if (object.keys().hasNext()) {
                        map = setMap(jsonToMap(object), map);
                    }
                } else if (obj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element throws here, and the catch then skips the rest of
                        // this array, but elements merged before it stay in the map.
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.keys().hasNext()) {
                            map = setMap(jsonToMap(object), map);
                        }
                    }
                } else {
                    // numbers and booleans are stored as their text
                    map.put(key, String.valueOf(obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    public static void loadConfigJson(Context context) {
        String json = readFileToString(context, "sdk_statistic.json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> map = jsonToMap(jsonObject);
            // If a key is missing from the file, map.get gives null here, which replaces the empty
            // default.
            IHK_STA_GLOBAL_STATISTIC = map.get("IHK_STA_GLOBAL_STATISTIC");
            IHK_SDK_API = map.get("IHK_SDK_API");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined with no separator. On a missing asset or a read error, the trace is printed
     * and the text read so far is returned.
     */
    static String readFileToString(Context context, String fileName) {
        String result = "";
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = bufferedReader.readLine();
            while (line != null) {
                result = result + line;
                line = bufferedReader.readLine();
            }
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.replace("/n", "");
        result.replace(" ", "");
        result.replace("/t", "");
        return result;
    }

    /**
     * Changes map2 in place, letting map1's values win on equal keys; a null map2 becomes a new
     * map.
     */
    private static Map<String, String> setMap(Map<String, String> map1, Map<String, String> map2) {
        if (map2 == null) map2 = new HashMap<>();
        for (String key : map1.keySet()) {
            map2.put(key, map1.get(key));
        }
        return map2;
    }
}
