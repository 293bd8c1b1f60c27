/*
 * Stores values in the private preferences file "share_data". Generic saves and reads pick the
 * typed method from the runtime type of the value. The login user is written and removed as a
 * fixed set of eight keys. Contact lists are turned into a string through Java serialization and
 * Base64. Every write ends with a synchronous commit.
 */
package com.welnelia.tfanaizhong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.bean.UserItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * SharedPreferences 工具：按默认值的类型存取数据，保存/清除登录用户，联系人列表与字符串互转
 */
public class SharePreferencesUtils {
	/**
	 * Every method here uses this one file, so all keys share one namespace; for example, the user
	 * keys "id" and "type" must not be reused for other data.
	 */
	private static final String FILE_NAME = "share_data";

	/**
	 * 保存数据，按 object 的类型（String、Integer、Boolean、Float、Long）写入
	 */
	public static void saveData(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A value of any other type, including null, matches no branch and nothing is written, but
		// commit still runs.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * 读取数据，返回与默认值相同的类型；默认值是其他类型时返回 null
	 */
	public static Object getData(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter. A key stored with a different type makes the getter
		// throw ClassCastException; for example, saving Integer 1 and then reading with default ""
		// fails.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	/**
	 * 清除数据：把 key 重置为传入的空值
	 */
	public static void clearData(Context context, String key, Object object) {
		// Clearing only overwrites the key and never removes it, so pass the empty value of the
		// key's type, such as "" or 0.
		saveData(context, key, object);
	}

	/**
	 * 保存登录用户信息
	 */
	public static void saveUser(Context context, UserItem userItem) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// These key names must match the list in clearUser, or a key added only here survives
		// logout.
		editor.putString("token", userItem.token);
		editor.putInt("id", userItem.id);
		editor.putInt("role", userItem.role);
		editor.putInt("type", userItem.type);
		editor.putInt("schoolId", userItem.schoolId);
		editor.putString("phone", userItem.phone);
		editor.putString("name", userItem.name);
		editor.putString("school", userItem.school);
		editor.commit();
	}

	/**
	 * 清除 saveUser 保存的用户信息
	 */
	public static void clearUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only these eight keys are dropped; any other data in share_data stays.
		editor.remove("token");
		editor.remove("id");
		editor.remove("role");
		editor.remove("type");
		editor.remove("schoolId");
		editor.remove("phone");
		editor.remove("name");
		editor.remove("school");
		editor.commit();
	}

	/**
	 * 联系人列表序列化后转成 Base64 字符串
	 */
	public static String ListToString(List<ContactsItem> list) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Every element must be Serializable, or writeObject throws NotSerializableException.
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(list);
		// Closing flushes buffered data into the byte array before toByteArray reads it.
		objectOutputStream.close();
		// Base64.DEFAULT inserts line breaks in the output; StringToList decodes with the same
		// flag.
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * ListToString 的逆操作；空字符串或损坏的数据会抛出 IOException
	 */
	@SuppressWarnings("unchecked")
	public static List<ContactsItem> StringToList(String string) throws IOException, ClassNotFoundException {
		// The cast is unchecked, so a stored list holding other object types only fails later,
		// when an element is used as a ContactsItem.
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		List<ContactsItem> list = (List<ContactsItem>) objectInputStream.readObject();
		objectInputStream.close();
		return list;
	}

}
