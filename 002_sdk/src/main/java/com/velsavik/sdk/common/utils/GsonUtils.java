/*
 * Converts objects to strings and maps through the single shared GSON instance, and class2Map adds
 * a reflection-based dump of fields.
 */
package com.velsavik.sdk.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class GsonUtils {

    public static final Gson GSON = new Gson();


    private GsonUtils() {

    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static Map<String, Object> object2Map(final Object value) {
        // Null gives the immutable empty map; otherwise the value is written to a string with
        // GSON.toJson and read back as a map.
        if (value == null) return Collections.emptyMap();
        final Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GSON.fromJson(GSON.toJson(value), type);
    }

    public static Map<String, String> string2Map(final String json) {
        // Empty or null text gives the immutable empty map without calling GSON.fromJson.
        if (TextUtils.isEmpty(json)) return Collections.emptyMap();
        final Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return GSON.fromJson(json, type);
    }

    public static Map<String, Object> class2Map(Object obj) {
        Class c = obj.getClass();
        Map<String, Object> map = new TreeMap<>();

        Field[] f;
        try {
            // Walks from the object's class up to Object, reading every declared field, private
            // and static ones included, and storing null values as empty strings. A superclass
            // field with the same name overwrites the subclass one, and the TreeMap orders keys by
            // name. An exception stops the walk but keeps what was gathered.
            while (c != Object.class) {
                f = c.getDeclaredFields();
                for (Field field : f) {
                    field.setAccessible(true);
                    if (field.get(obj) == null) {
                        map.put(field.getName(), "");
                    } else {
                        map.put(field.getName(), field.get(obj));
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return map;
    }



}
