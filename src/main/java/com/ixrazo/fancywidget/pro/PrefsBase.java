package com.ixrazo.fancywidget.pro;

import android.content.SharedPreferences;

/**
 * While prefs is null, every getter returns its default and every put does nothing.
 */
public abstract class PrefsBase
{
	protected SharedPreferences prefs = null;
	public PrefsBase()
	{
	}

	public final float getFloat(String s, float f)
	{
		float f1;
		if(prefs != null)
			f1 = prefs.getFloat(s, f);
		else
			f1 = f;
		return f1;
	}

	public final int getInt(String s, int i)
	{
		int j;
		if(prefs != null)
			j = prefs.getInt(s, i);
		else
			j = i;
		return j;
	}

	public final void putLong(String s, long l)
	{
		if(prefs != null)
		{
			// Each put commits at once, writing synchronously on the calling thread.
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(s, l);
			editor.commit();
		}
	}

	public final boolean getBoolean(String s, boolean flag)
	{
		boolean flag1;
		if(prefs != null)
			flag1 = prefs.getBoolean(s, flag);
		else
			flag1 = flag;
		return flag1;
	}

	public final void putFloat(String s, float f)
	{
		if(prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(s, f);
			editor.commit();
		}
	}

	public final void putInt(String s, int i)
	{
		if(prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(s, i);
			editor.commit();
		}
	}

	public final void putBoolean(String s, boolean flag)
	{
		if(prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(s, flag);
			editor.commit();
		}
	}

	/**
	 * An unset, null or non-numeric value gives the default. "12" gives 12, while "12a" or a
	 * missing key gives i.
	 */
	public final int getIntFromString(String s, int i)
	{
		int j = i;
		try
		{
			j = Integer.parseInt(getString(s));
		}
		catch(Exception exception) { }
		return j;
	}

	public final void putString(String s, String s1)
	{
		if(prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putString(s, s1);
			editor.commit();
		}
	}

	public final String getString(String s)
	{
		String s1;
		if(prefs != null)
			s1 = prefs.getString(s, null);
		else
			s1 = null;
		return s1;
	}

	/**
	 * Returns 0 when the key is unset or prefs is null.
	 */
	public final long getLong(String s)
	{
		long l;
		if(prefs != null)
			l = prefs.getLong(s, 0L);
		else
			l = 0L;
		return l;
	}
}
