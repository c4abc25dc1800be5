/*
 * Reads a device identifier kept in a text file under the external storage's Android/data/efun
 * directory, and caches it in the static cachedUuid. getDeviceUuid is synchronized, so concurrent
 * callers do not run the lookup twice. It returns the cache when the cache holds more than 30
 * characters. Otherwise it creates the directory if needed and reads the file through readFile and
 * readStream. Nothing in this class writes the file, so a missing file gives "".
 */
package com.velsavik.sdk.auth;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.velsavik.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExternalUuidStore {
  public static String cachedUuid = "";

  public static synchronized String getDeviceUuid(Context ctx) {
    // 如果已经取到过cachedUuid 就直接使用
    if (!TextUtils.isEmpty(cachedUuid) && cachedUuid.length() > 30)
      return cachedUuid;
    // 判断是否有可用的sd卡
    if (canUseExternalStorage()) {
        // 拼写出sd卡可访问的正常路径
      String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
              File.separator + "Android" + File.separator + "data" +
              File.separator;
      String fileName = path +"efun" + File.separator;
      File file = new File(fileName);

      if (!file.exists()) {
        // If creation fails, the directory check below is false and the method returns "" without
        // touching the cache.
        if (!file.mkdirs()) {
          Logger.error("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限?");
        }
      }
      if (file.exists() && file.isDirectory()) {
        fileName = fileName + "efundata-uuid.txt";
        try {
          // The file content replaces cachedUuid even when it is empty or short. On IOException
          // the previous cache value is returned instead.
          cachedUuid = readFile(fileName);
          if (!TextUtils.isEmpty(cachedUuid))
            return cachedUuid;
        } catch (IOException e) {
          e.printStackTrace();
        }
        return cachedUuid;
      }
      return "";
    }
    return "";
  }
  //判断SD卡是否准备好
  public static boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static boolean canUseExternalStorage() {
    //系统判断SD卡是否准备好
    return isExternalStorageMounted();
  }

  public static String readFile(String filePath) throws IOException {
    return readFile(null, filePath);
  }

  /**
   * @param context
   *            上下文对象
   * @param filePath
   *            读取文件路径
   * @func 读取手机终端存储文件
   * @return String 文件内容
   */
  public static String readFile(Context context, String filePath)
          throws IOException {
    if (TextUtils.isEmpty(filePath)) {
      return "";
    }

    File file = new File(filePath);
    // A missing path or a directory gives "" instead of an exception.
    if (file.isFile() && file.exists()) {
      FileInputStream inputStream = new FileInputStream(file);
      return readStream(context, inputStream);
    }

    return "";
  }

  public static String readStream(Context context, FileInputStream fin)
          throws IOException {
    BufferedReader bufferedReader = new BufferedReader(
            new InputStreamReader(fin));
    String line = "";
    StringBuffer result = new StringBuffer();
    // readLine strips line terminators and the lines are joined, so a file holding the id plus a
    // trailing newline reads back as the bare id.
    while ((line = bufferedReader.readLine()) != null) {
      result.append(line);
    }

    bufferedReader.close();
    fin.close();
    return result.toString();
  }
}
