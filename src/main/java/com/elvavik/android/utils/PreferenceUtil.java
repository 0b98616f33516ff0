/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences", behind a
 * process-wide singleton. Each value type has a getter and a putter in two forms: one takes a key
 * string, and the other takes a string resource id that it resolves through the stored context.
 * Getters return the caller's default when the key is absent. Writes use commit, so they finish
 * synchronously and report success.
 */
package com.elvavik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil 
{
	private Context context;
	private SharedPreferences preferences;
	
	/**
	 * Created on the first getInstance call. Later calls return this same object and ignore the
	 * context they pass.
	 */
	private static PreferenceUtil instance;
	
	private PreferenceUtil(Context context)
	{
		super();
		this.context = context;
		// MODE_PRIVATE keeps the file readable only by this app's uid.
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
	
	public static PreferenceUtil getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new PreferenceUtil(context);
		}
		
		return instance;
	}
	
	public String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}
	
	/**
	 * Resource-id overloads turn the id into the key text, so the same key can be reached through
	 * either overload.
	 */
	public String getString(int keyId, String defValue)
	{
		return getString(context.getString(keyId), defValue);
	}
	
	public int getInt(String key, int defValue)
	{
		return preferences.getInt(key, defValue);
	}
	
	public int getInt(int keyId, int defValue)
	{
		return getInt(context.getString(keyId), defValue);
	}
	
	public float getFloat(String key, float defValue)
	{
		return preferences.getFloat(key, defValue);
	}
	
	public float getFloat(int keyId, float defValue)
	{
		return getFloat(context.getString(keyId), defValue);
	}
	
	public boolean getBoolean(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}
	
	public boolean getBoolean(int keyId, boolean defValue)
	{
		return getBoolean(context.getString(keyId), defValue);
	}
	
	public long getLong(String key, long defValue)
	{
		return preferences.getLong(key, defValue);
	}
	
	public long getLong(int keyId, long defValue)
	{
		return getLong(context.getString(keyId), defValue);
	}
	
	public boolean putInt(String key, int value)
	{
		// Each put opens a fresh editor and commits one key, returning false if the write to
		// storage failed.
		return preferences.edit().putInt(key, value).commit();
	}
	
	public boolean putInt(int keyId, int value)
	{
		return preferences.edit().putInt(context.getString(keyId), value).commit();
	}
		
	public boolean putFloat(String key, float value)
	{
		return preferences.edit().putFloat(key, value).commit();
	}
	
	public boolean putFloat(int keyId, float value)
	{
		return preferences.edit().putFloat(context.getString(keyId), value).commit();
	}
	
	public boolean putBoolean(String key, boolean value)
	{
		return preferences.edit().putBoolean(key, value).commit();
	}
	
	public boolean putBoolean(int keyId, boolean value)
	{
		return preferences.edit().putBoolean(context.getString(keyId), value).commit();
	}
	
	public boolean putString(String key, String value)
	{
		return preferences.edit().putString(key, value).commit();
	}
	
	public boolean putString(int keyId, String value)
	{
		return preferences.edit().putString(context.getString(keyId), value).commit();
	}
	
	public boolean putLong(String key, long value)
	{
		return preferences.edit().putLong(key, value).commit();
	}
	
	public boolean putLong(int keyId, long value)
	{
		return preferences.edit().putLong(context.getString(keyId), value).commit();
	}
	
	public boolean remove(String key)
	{
		return preferences.edit().remove(key).commit();
	}

}
