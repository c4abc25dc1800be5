/*
 * Supplies an identifier string that is kept in a text file on external storage, so repeated calls
 * return the same value. getUuid first checks the static uuid cache, then reads the file through
 * readFile, and only when the file is missing or empty creates a random UUID and stores it through
 * writeFileData. When storage is not mounted or the directory cannot be made, it returns an empty
 * string and leaves the cache unchanged.
 */
package com.velsavik.sdk.common.uuid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

public class EfunUUID {

    /**
     * Cache shared by all callers of getUuid; because it is public and non-final, any code can
     * overwrite it.
     */
    public static String uuid = "";

    /**
     * Synchronized on the class so that two threads cannot both find no file and then write
     * different random values. Returns "" on any storage problem; an IOException during the read
     * or write returns whatever uuid holds at that point, which may be empty.
     */
    public static synchronized String getUuid(Context c) {
        // A cached value is trusted only when it is longer than 30 characters. A random UUID
        // string has 36, so it is reused, while shorter file contents such as "abc" are read from
        // the file again on every call.
        if (!TextUtils.isEmpty(uuid) && uuid.length() > 30) return uuid;
        if(isExternalStorageExist()) {
            String dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() +
                    File.separator + "Android" + File.separator + "data" + File.separator;
            String dataPath = dirPath + "efun" + File.separator;
            File dir = new File(dataPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限?");
                }
            }
            // Checked again after mkdirs, because creating the directory can fail without storage
            // permission.
            if (dir.exists() && dir.isDirectory()) {
                String uuidPath = dataPath + "efundata-uuid.txt";
                try {
                    // Any non-empty file contents become the cache as they are, so an existing
                    // file always wins over making a new value.
                    uuid = readFile(uuidPath);
                    if(!TextUtils.isEmpty(uuid))return uuid;
                    String newUuid = UUID.randomUUID().toString();
                    // uuid is set only after the write succeeds, so a failed write leaves the
                    // cache empty and the next call tries again.
                    if (writeFileData(c, uuidPath, newUuid)) {
                        uuid = newUuid;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return uuid;
            }
        }

        return "";
    }

    /**
     * 判断SDcard是否存在
     */
    private static boolean isExternalStorageExist() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * Joins all lines with the line breaks dropped, so "ab\ncd" gives "abcd". Returns "" for an
     * empty path or when the path is not a regular file.
     */
    public static String readFile(String destPath) throws IOException {
        if(TextUtils.isEmpty(destPath))return "";
        File file = new File(destPath);
        String ret = "";
        if (file.isFile() && file.exists()) { //判断文件是否存在
            //输入流，用来读取
            FileInputStream instream = new FileInputStream(file);

            InputStreamReader inputreader
                    = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            StringBuilder builder = new StringBuilder();

            //分行读取
            String line;
            while ((line = buffreader.readLine()) != null) {
                builder.append(line);
            }
            buffreader.close();
            instream.close();//关闭输入流
            ret = builder.toString();
        }

        return ret;
    }



    public static boolean writeFileData(final Context c, final String destPath, final String newStr) throws IOException{
        return writeFileData(c, new File(destPath), newStr);
    }
    /**
     * Creates the file when it is missing; an IOException from creation is logged and returns
     * false instead of being thrown, while errors from opening or writing the stream still
     * propagate. Existing contents are overwritten, and the bytes use the platform default
     * charset.
     */
    public static boolean writeFileData(final Context c, final File f, final String newStr) throws IOException {
        FileOutputStream outputStream;
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.d("efun", "createNewFile error:" + e.getMessage());
                if (e.getMessage().contains("Permission denied")) {
                    Log.e("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限");
                }
                e.printStackTrace();
                return false;
            }
        }

        outputStream = new FileOutputStream(f);
        outputStream.write(newStr.getBytes());
        outputStream.flush();
        outputStream.close();
        return true;


    }

}
