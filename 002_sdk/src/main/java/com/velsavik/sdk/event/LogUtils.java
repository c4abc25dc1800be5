/*
 * Turns an event key and a LogValue into the JSON text that LogManager uploads: an array with one
 * LogEntity, stamped with the current epoch second.
 */
package com.velsavik.sdk.event;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
            return new Gson().toJson(logEntityList);
        } catch (Exception e) {
            return null;
        }
    }



    @SuppressWarnings("unchecked")
    public <T extends LogValue> String generateLogEntityList(String key, T value, HashMap<String, Object> addition) {
        LogEntity<T> volleyLogEntity = new LogEntity<>(key, (int) (System.currentTimeMillis() / 1000L), value);
        Gson gson = new Gson();
        /*取根属性*/
        JsonObject rootJo = gson.toJsonTree(volleyLogEntity).getAsJsonObject();

        if (addition != null && !addition.isEmpty()) {
            JsonObject valueJo = rootJo.get("value").getAsJsonObject();
            for (Map.Entry<String, Object> entry : addition.entrySet()) {
                valueJo.addProperty(entry.getKey(), "" + entry.getValue());
            }
        }

        JsonArray array = new JsonArray();
        array.add(rootJo);


        return array.toString();
    }
}
