/*
 * Reads text files from the app's assets and turns one object of a JSON asset into a flat string
 * map. Failures never propagate. A missing or unreadable file yields an empty string, and a
 * missing key or malformed JSON yields an empty map.
 */
package com.velsavik.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json utils
 *
 */
public class AssetUtils {

    /**
     * 读取Asset文件
     *
     * @param context   上下文
     * @param assetPath 文件路径
     * @return 文件内容，失败时为空字符串
     */
    public static String readAssetFile(Context context, String assetPath) {
        String string = "";
        try {
            InputStream in = context.getAssets().open(assetPath);
            // available() only sizes the first buffer, with a floor of 32 bytes; the loop reads in
            // 8 KB chunks until the end of the stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(in.available(), 32));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            string = new String(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof FileNotFoundException) {
                GoatLog.error("AssetsUtils 没找到文件："+assetPath);
            }
        }
        return string;
    }

    public static Map<String,String> loadJsonMap(Context context,String key,String jsonPath) {
        Map<String,String> infoMap = new HashMap<>(16);

        String eventJson = AssetUtils.readAssetFile(context, jsonPath);
        // An empty file skips parsing, and the empty map is returned.
        if (!TextUtils.isEmpty(eventJson)) {
            try {
                JSONObject configs = new JSONObject(eventJson);
                // A missing key throws JSONException here, before any entry is added.
                JSONObject eventConfig = configs.getJSONObject(key);
                Iterator keys = eventConfig.keys();
                String itemKey;
                while (keys.hasNext()){
                    itemKey = (String)keys.next();
                    // Keys are lowercased with the English locale so that lookups ignore case;
                    // optString converts non-string values, and keys differing only in case
                    // collapse into one entry.
                    infoMap.put(itemKey.toLowerCase(Locale.ENGLISH), eventConfig.optString(itemKey));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return infoMap;
    }
}
