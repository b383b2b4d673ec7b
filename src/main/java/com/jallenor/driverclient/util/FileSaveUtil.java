/*
 * Stores small string values in private SharedPreferences files, one file per kind of data ("SP",
 * "UserInfo", "MyInfo", "GG", "Array", "Update", "Count"). It also creates photo file paths on
 * external storage. Each accessor opens its file by name on every call.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地保存: 登录信息(SP)、用户信息、我的资料、公告、更新标记、计数
 */
public class FileSaveUtil {

	private static SharedPreferences sp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String name, String key,
			String def) {
		return sp(context, name).getString(key, def);
	}

	private static void put(Context context, String name, String key,
			String value) {
		// commit blocks until the value is written, so a read right after sees it.
		sp(context, name).edit().putString(key, value).commit();
	}

	private static void clean(Context context, String name) {
		sp(context, name).edit().clear().commit();
	}

	/**
	 * 记住密码后保存了用户名和密码即为已登录
	 */
	public static boolean hasLogin(Context context) {
		// Checks the "SP" file, not "UserInfo"; both keys must be non-empty.
		return !getSPValue(context, "username").equals("")
				&& !getSPValue(context, "password").equals("");
	}

	public static String getSPValue(Context context, String key) {
		return get(context, "SP", key, "");
	}

	public static void saveSP(Context context, String key, String value) {
		put(context, "SP", key, value);
	}

	public static void cleanSP(Context context) {
		clean(context, "SP");
	}

	public static void setUserInfo(Context context, String username, String pwd) {
		put(context, "UserInfo", "username", username);
		put(context, "UserInfo", "password", pwd);
	}

	public static void cleanUserInfo(Context context) {
		clean(context, "UserInfo");
	}

	public static void cleanCount(Context context) {
		clean(context, "Count");
	}

	/**
	 * 未保存时返回 "info"
	 */
	public static String getMyInfo(Context context, String key) {
		// The non-empty default lets callers tell an unsaved key from a saved empty string.
		return get(context, "MyInfo", key, "info");
	}

	public static void saveMyInfo(Context context, String key, String value) {
		put(context, "MyInfo", key, value);
	}

	public static void cleanMyInfo(Context context) {
		clean(context, "MyInfo");
	}

	/**
	 * 未保存时返回 "gonggao"
	 */
	public static String getGG(Context context, String key) {
		return get(context, "GG", key, "gonggao");
	}

	public static void saveGG(Context context, String key, String value) {
		put(context, "GG", key, value);
	}

	/**
	 * 读出保存的公告ID
	 */
	public static void loadArray(Context context, ArrayList<String> list) {
		SharedPreferences array = sp(context, "Array");
		list.clear();
		// The list is stored as "size" plus "id_0" to "id_{size-1}"; with nothing saved, size is 0
		// and the list ends up empty.
		int size = array.getInt("size", 0);
		for (int i = 0; i < size; i++) {
			list.add(array.getString("id_" + i, ""));
		}
	}

	public static boolean saveArray(Context context, ArrayList<String> list) {
		// Clearing first drops stale entries, e.g. saving two IDs after five leaves no id_2 to
		// id_4 behind.
		SharedPreferences.Editor editor = sp(context, "Array").edit().clear();
		editor.putInt("size", list.size());
		for (int i = 0; i < list.size(); i++) {
			editor.putString("id_" + i, list.get(i));
		}
		return editor.commit();
	}

	public static String getUpdate(Context context, String key) {
		return get(context, "Update", key, "");
	}

	public static void saveUpdate(Context context, String key, String value) {
		put(context, "Update", key, value);
	}

	/**
	 * 在SD卡的 relDir 目录下新建一个临时图片文件, 没有SD卡时返回null
	 */
	public static File initDirs(String relDir) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), relDir);
		dir.mkdirs();
		// Only a path is returned and the file is not yet created; it is named img<millis>.jpg
		// from the current time.
		return new File(dir, "img" + System.currentTimeMillis() + ".jpg");
	}

}
