/*
 * Reads a device UUID from a text file under external storage's Android/data/efun directory and
 * caches it in a static field. getUuid returns the cache when it is longer than 30 characters and
 * otherwise rereads the file. It is synchronized, so concurrent callers cannot interleave the read
 * with the cache update. When storage is unmounted, the directory cannot be created, or the file
 * is missing, the result is an empty string.
 */
package com.velsavik.sdk.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.velsavik.sdk.util.GoatLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class UuidStorage {
	/**
	 * Public and mutable; it holds the last value read from the file, or "" before the first read.
	 */
	public static String cachedUuid = "";

	public static synchronized String getUuid(Context context){
		String uuid;
		// A cached value of 30 characters or fewer counts as absent, so short file content is read
		// again on every call.
		if (!TextUtils.isEmpty(cachedUuid) && cachedUuid.length() > 30) {
			uuid = cachedUuid;
		} else if (isStorageAvailable()) {
			String rootPath  = Environment.getExternalStorageDirectory().getAbsolutePath();
			String androidDataPath = rootPath + File.separator + "Android"+ File.separator + "data" + File.separator;
			String path = androidDataPath + "efun" + File.separator;
			File uuidDirectory = new File(path);
			// A failed mkdirs is only logged; the existence check below decides whether the file
			// is read.
			if (!(uuidDirectory.exists() || uuidDirectory.mkdirs())) {
				GoatLog.errorWithTag("efun", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限?");
			}
			if (uuidDirectory.exists() && uuidDirectory.isDirectory()){
				String uuidFilePath = path + "efundata-uuid.txt";
				try {
					// The cache is overwritten with whatever the file yields, including "" when
					// the file does not exist.
					cachedUuid = readFile(uuidFilePath);
					uuid = cachedUuid;
				} catch (IOException e) {
					e.printStackTrace();
					// On a read error the cache is unchanged, so its earlier value, possibly short
					// or empty, is returned.
					uuid = cachedUuid;
				}
			} else {
				uuid = "";
			}
		} else {
			uuid = "";
		}
		return uuid;
	}


	/**
	 * Whether the external storage is mounted by the current user.
	 *
	 * @return mounted
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Check the storage's availability.
	 * <p/>
	 * Note : The storage availability depends on whether the external storage is mounted by the
	 * current user.
	 *
	 * @return availability
	 */
	public static boolean isStorageAvailable() {
		return isExternalStorageMounted();
	}

	public static String readFile(String file) throws IOException {
		return readFile(null, file);
	}

	/**
	 * Returns "" for an empty path, or when the path is not an existing regular file.
	 */
	public static String readFile(Context context, String file) throws IOException{
		if (TextUtils.isEmpty(file)) {
			return "";
		}
		File filePath = new File(file);
		if (filePath.isFile() && filePath.exists()) {
			FileInputStream inputStream = new FileInputStream(filePath);
			return readStream(context, inputStream);
		}
		return "";
	}

	public static String readStream(Context context, FileInputStream inputStream) throws IOException {
		// Line breaks are dropped as lines are joined, so "ab\ncd" reads as "abcd"; bytes are
		// decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		StringBuffer result = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		reader.close();
		inputStream.close();
		return result.toString();
	}
}
