/*
 * Reads files from the app's assets. One method returns a whole file as a string; the other parses
 * it as JSON and flattens one top-level object into a map of strings. Both return an empty result
 * instead of throwing when the file is missing or the JSON is bad.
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

public class AssetsUtils {
  /**
   * 读取assets下的txt文件转换为string返回
   *
   * @param context    上下文
   * @param assetsPath assets路径
   * @return txt文本内容
   */
  public static String readAssetAsString(Context context, String assetsPath) {
    try {
      InputStream is = context.getAssets().open(assetsPath);
      // The initial capacity is only a hint of at least 32 bytes; the loop grows the buffer as
      // needed.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(is.available(), 32));
      byte[] buffer = new byte[8192];
      int count;
      while ((count = is.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      is.close();
      // The bytes are decoded with the platform default charset.
      return new String(out.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
      if (e instanceof FileNotFoundException) {
        Logger.error("AssetsUtils 没找到文件：" + assetsPath);
      }
    }
    return "";
  }

  public static Map<String, String> readJsonMap(Context context, String key, String assetsPath) {
    // Keys are lower-cased with Locale.ENGLISH so lookups can ignore case. If two keys differ only
    // in case, the one iterated later wins.
    Map<String, String > map = new HashMap<>(16);
    String jsonStr = AssetsUtils.readAssetAsString(context, assetsPath);
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        JSONObject jsonMapObject = new JSONObject(jsonStr).getJSONObject(key);
        Iterator<String> eventIterator = jsonMapObject.keys();
        while (eventIterator.hasNext()) {
          String keyEvent = eventIterator.next();
          // optString turns numbers and booleans into their text; for example, 5 becomes "5".
          map.put(keyEvent.toLowerCase(Locale.ENGLISH), jsonMapObject.optString(keyEvent));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return map;
  }
}
