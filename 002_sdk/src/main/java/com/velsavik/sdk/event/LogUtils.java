/*
 * Turns an event key and a LogValue into the JSON text that LogManager uploads: an array with one
 * LogEntity, stamped with the current epoch second.
 */
package com.velsavik.sdk.event;

import com.google.gson.p;
import com.google.gson.r;
import com.google.gson.w;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtils {

    public  <T extends LogValue> LogEntity<T> generateLogEntity(String key, T value) {
        // Milliseconds are divided down to seconds before the int cast, so 1700000000123 ms
        // becomes 1700000000.
        return new LogEntity<>(key, (int) (System.currentTimeMillis() / 1000L), value);
    }

    public <T extends LogValue> String generateLogEntityList(String key, T value) {
        LogEntity volleyLogEntity = generateLogEntity(key, value);
        List<LogEntity<T>> logEntityList = new ArrayList<>();
        logEntityList.add(volleyLogEntity);
        try {
            // Returns null instead of throwing when serialization fails; LogManager.uploadLogs
            // then drops the log.
            return new p().a(logEntityList);
        } catch (Exception e) {
            return null;
        }
    }



    @SuppressWarnings("unchecked")
    public <T extends LogValue> String generateLogEntityList(String key, T value, HashMap<String, Object> addition) {
        LogEntity<T> volleyLogEntity = new LogEntity<>(key, (int) (System.currentTimeMillis() / 1000L), value);
        p gson = new p();
        /*取根属性*/
        w rootJo = gson.b(volleyLogEntity).d();

        if (addition != null && !addition.isEmpty()) {
            w valueJo = rootJo.a("value").d();
            for (Map.Entry<String, Object> entry : addition.entrySet()) {
                valueJo.a(entry.getKey(), "" + entry.getValue());
            }
        }

        r array = new r();
        array.a(rootJo);


        return array.toString();
    }
}
