package com.ixrazo.fancywidget.pro;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The title starts as the skin's name until other info is assigned.
 */
final class SkinItem
{
	public String name;
	int position;
	public String title;
	public String author;
	public Drawable thumbnail;
	public String url;

	public SkinItem(String s, int i)
	{
		this(s, i, SkinListActivity.defaultThumbnail);
	}

	private SkinItem(String s, int i, Drawable drawable)
	{
		position = i;
		name = s;
		title = s;
		thumbnail = drawable;
	}

	/**
	 * Null, or "default" in any case, gets built-in info. Any other name is read from <external
	 * storage>/Android/data/fancywidget/<skinFolder>/<s>/<s>.txt.
	 */
	public static SkinUpdateInfo loadSkin(String s)
	{
		String s1;
		BufferedReader bufferedreader;
		SkinUpdateInfo skinupdateinfo;
		s1 = "Default Skin";
		skinupdateinfo = new SkinUpdateInfo();
		skinupdateinfo.title = null;
		skinupdateinfo.author = null;
		skinupdateinfo.url = null;
		bufferedreader = null;
		if("skin_clock".equals(SkinListActivity.skinType))
			s1 = "Default Clock Skin";
		else
		if("skin_weather".equals(SkinListActivity.skinType))
			s1 = "Default Weather Skin";
		if(s != null && !s.equalsIgnoreCase("default"))
		{
			File file = new File(Environment.getExternalStorageDirectory(), (new StringBuilder()).append("/Android/data/fancywidget/").append(SkinListActivity.skinFolder).append("/").append(s).append("/").append(s).append(".txt").toString());
			// If the file is missing, title, author and url all stay null.
			if(file.exists())
				try
				{
					// The skin's info file holds title, author and URL on its first three lines
					bufferedreader = new BufferedReader(new FileReader(file.getAbsoluteFile()), 1024);
					do
					{
						String s2 = bufferedreader.readLine();
						if(s2 == null)
							break;
						if(skinupdateinfo.title == null)
						{
							// Blank lines still count, so an empty first line gives an empty
							// title.
							skinupdateinfo.title = s2.trim();
							continue;
						}
						if(skinupdateinfo.author == null)
						{
							skinupdateinfo.author = s2.trim();
							continue;
						}
						// Stops after the third line; later lines are ignored.
						if(skinupdateinfo.url != null)
							break;
						skinupdateinfo.url = s2.trim();
					} while(true);
				}
				catch(Exception exception1) { }
				finally
				{
					// If the file could not be opened, bufferedreader is null and the resulting
					// exception here is swallowed.
					try
					{
						bufferedreader.close();
					}
					catch(Exception exception2) { }
				}
		} else
		{
			skinupdateinfo.title = s1;
			skinupdateinfo.author = "Sample Widgets";
			skinupdateinfo.url = "http://www.sample-widgets.example/";
		}
		return skinupdateinfo;
	}

}
