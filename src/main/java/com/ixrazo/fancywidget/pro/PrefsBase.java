/*
 * Wraps an optional SharedPreferences that subclasses assign to prefs. When prefs is null, every
 * getter returns its default and every setter does nothing. Each setter opens its own editor and
 * commits at once, so values are written one key at a time rather than batched.
 */
package com.ixrazo.fancywidget.pro;

import android.content.SharedPreferences;

public abstract class PrefsBase
{
	/**
	 * Stays null until a subclass assigns it; all methods below check it before use.
	 */
	protected SharedPreferences prefs = null;
	public PrefsBase()
	{
	}

	public final float getFloat(String key, float defaultValue)
	{
		float value;
		if(prefs != null)
			value = prefs.getFloat(key, defaultValue);
		else
			value = defaultValue;
		return value;
	}

	public final int getInt(String key, int defaultValue)
	{
		int value;
		if(prefs != null)
			value = prefs.getInt(key, defaultValue);
		else
			value = defaultValue;
		return value;
	}

	public final void putLong(String key, long value)
	{
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			// commit writes synchronously and returns only once the value is stored, so a
			// following get sees the new value.
			editor.commit();
		}
	}

	public final boolean getBoolean(String key, boolean defaultValue)
	{
		boolean value;
		if(prefs != null)
			value = prefs.getBoolean(key, defaultValue);
		else
			value = defaultValue;
		return value;
	}

	public final void putFloat(String key, float value)
	{
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	public final void putInt(String key, int value)
	{
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public final void putBoolean(String key, boolean value)
	{
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	/**
	 * An unset, null or non-numeric value gives the default. "12" gives 12, while "12a" or a
	 * missing key gives the default.
	 */
	public final int getIntFromString(String key, int defaultValue)
	{
		int value = defaultValue;
		try
		{
			// A null from getString makes parseInt throw, which the catch turns into the default.
			value = Integer.parseInt(getString(key));
		}
		catch(Exception e) { }
		return value;
	}

	public final void putString(String key, String value)
	{
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Unlike the other getters, this one takes no default: a missing key or null prefs gives null.
	 */
	public final String getString(String key)
	{
		String value;
		if(prefs != null)
			value = prefs.getString(key, null);
		else
			value = null;
		return value;
	}

	/**
	 * A missing key or null prefs gives 0, so a stored 0 cannot be told apart from an absent
	 * value.
	 */
	public final long getLong(String key)
	{
		long value;
		if(prefs != null)
			value = prefs.getLong(key, 0L);
		else
			value = 0L;
		return value;
	}
}
