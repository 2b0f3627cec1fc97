/*
 * Loads sdk_product.json from the assets into the shared map PayProductId. loadConfigJson reads
 * the asset as one string and returns early when it is empty. Otherwise it parses the text and
 * flattens it with jsonToMap and setMap, the same way LoadConfig does. PayProductId is null until
 * a load succeeds, and a parse failure leaves its earlier value in place.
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

public class PayConfig {

    /**
     * Each successful load replaces this map as a whole; it is never merged with the previous map.
     */
    public static Map<String, String> PayProductId;


    /**
     * Flattens nested objects and arrays of objects into one map, so {"p":{"id1":"x"}} gives
     * {id1=x}; a key seen again later overwrites the earlier entry.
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
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.keys().hasNext()) {
                            map = setMap(jsonToMap(object), map);
                        }
                    }
                } else {
                    // other values are stored as they are, not as strings
                    ((Map) map).put(key, obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    public static void loadConfigJson(Context context) {

        String json = readFileToString(context, "sdk_product.json");
        // An empty string means the asset was missing, unreadable or empty; returning here skips
        // the parse and keeps PayProductId as it was.
        if (json.equals("")) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            PayProductId = jsonToMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates lines without separators; read errors are printed, and the text read so far is
     * returned.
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
     * Writes map1's entries into map2 in place and returns map2; a null map2 becomes a new map.
     */
    private static Map<String, String> setMap(Map<String, String> map1, Map<String, String> map2) {
        if (map2 == null) map2 = new HashMap<>();
        for (String key : map1.keySet()) {
            map2.put(key, map1.get(key));
        }
        return map2;
    }

}
