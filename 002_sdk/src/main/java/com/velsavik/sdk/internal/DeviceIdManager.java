/*
 * Produces one UUID per device and keeps it in a static field for the life of the process.
 * initDeviceId looks first in private SharedPreferences, then, when write-external-storage
 * permission is granted, in a hidden file at the external storage root. Otherwise it derives the
 * id from the Android ID or makes a random one. Whatever it settles on is saved to preferences
 * and, with permission, to that file. getDeviceId runs this initialization on demand using the
 * SDK's application Context.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 生成设备唯一id
 */
public class DeviceIdManager {
    private static DeviceIdManager instance;
    /**
     * Static, so every caller shares one id once it is set.
     */
    private static UUID deviceId;

    public static DeviceIdManager getInstance() {
        if (instance == null) {
            instance = new DeviceIdManager();
        }
        return instance;
    }

    /**
     * 初始化生成一个UUID，并保持到有且仅一次。
     * 读取的优先级依次为 当前安装缓存 -> 上一次安装残留 -> android_id -> 随机生成UUID
     *
     * @param context 上下文
     */
    public void initDeviceId(Context context) {
        // Fast path without locking. The check is repeated inside the class lock so that only one
        // thread computes the id.
        if (deviceId != null) {
            return;
        }
        synchronized (DeviceIdManager.class) {
            if (deviceId == null) {
                SharedPreferences preferences =
                        context.getSharedPreferences("goat.device_id.xml", Context.MODE_PRIVATE);
                String uuidString = preferences.getString("device_id", null);
                // The external file is consulted only when preferences hold nothing, so it can
                // restore an id after app data is cleared while the file remains.
                if (TextUtils.isEmpty(uuidString) && hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                    uuidString = readExternalFile(".goat.device.conf");
                }
                // A found value is written back to both stores. Malformed content is ignored
                // and a new id is derived as if no value had been found.
                UUID parsedId = null;
                if (uuidString != null) {
                    try {
                        // trim drops surrounding whitespace, such as a trailing newline in the
                        // file. Text that is not a UUID is treated as not found.
                        parsedId = UUID.fromString(uuidString.trim());
                    } catch (IllegalArgumentException e) {
                        parsedId = null;
                    }
                }
                if (parsedId != null) {
                    deviceId = parsedId;
                    preferences.edit().putString("device_id", deviceId.toString()).apply();
                    if (hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                        writeToExternalFile(deviceId.toString(), ".goat.device.conf");
                    }
                } else {
                    String androidId =
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // An empty Android ID, or the one fixed value compared here, gives a random
                    // UUID that differs on every fresh derivation.
                    if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                        deviceId = UUID.randomUUID();
                    } else {
                        // nameUUIDFromBytes hashes the bytes into a name-based UUID, so the same
                        // Android ID always yields the same id.
                        deviceId = UUID.nameUUIDFromBytes(androidId.getBytes());
                    }
                    preferences.edit().putString("device_id", deviceId.toString()).apply();
                    if (hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                        writeToExternalFile(deviceId.toString(), ".goat.device.conf");
                    }
                }
            }
        }
    }

    public UUID getDeviceId() {
        // Returns null when the id is unset and GoatSdk has no application Context yet.
        if (deviceId == null && GoatSdk.getInstance().getAppContext() != null) {
            initDeviceId(GoatSdk.getInstance().getAppContext());
        }
        return deviceId;
    }

    private static void writeToExternalFile(String str, String path) {
        String rootSD = Environment.getExternalStorageDirectory().getAbsolutePath();
        File root = new File(rootSD);
        File file = new File(root, path);
        // An existing file is left as it is, so the file keeps the first id written even if
        // preferences later hold another.
        if (file.exists()) {
            return;
        }
        try {
            OutputStreamWriter fileOutputStream = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            try {
                fileOutputStream.write(str);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private static String readExternalFile(String path) {
        try {
            String rootSD = Environment.getExternalStorageDirectory().getAbsolutePath();
            File root = new File(rootSD);
            File file = new File(root, path);
            if (!root.exists() || !file.exists()) {
                return null;
            }
            FileReader fileReader = new FileReader(file);
            StringBuilder strBuf = new StringBuilder();
            char[] buffer = new char[100];
            int read = 0;
            while ((read = fileReader.read(buffer)) > 0) {
                strBuf.append(buffer, 0, read);
            }
            fileReader.close();
            return strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean hasPermission(Context context, Permission p) {
        // Builds the full permission name from the enum constant; for example,
        // WRITE_EXTERNAL_STORAGE becomes android.permission.WRITE_EXTERNAL_STORAGE.
        String permission = "android.permission." + p.toString();
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private enum Permission {
        WRITE_EXTERNAL_STORAGE
    }
}
