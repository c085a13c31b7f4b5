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

	public SkinItem(String name, int position)
	{
		this(name, position, SkinListActivity.defaultThumbnail);
	}

	private SkinItem(String name, int position, Drawable thumbnail)
	{
		this.position = position;
		this.name = name;
		title = name;
		this.thumbnail = thumbnail;
	}

	/**
	 * Null, or "default" in any case, gets built-in info. Any other name is read from <external
	 * storage>/Android/data/fancywidget/<skinFolder>/<name>/<name>.txt.
	 */
	public static SkinUpdateInfo loadSkin(String name)
	{
		String defaultTitle;
		BufferedReader reader;
		SkinUpdateInfo info;
		defaultTitle = "Default Skin";
		info = new SkinUpdateInfo();
		info.title = null;
		info.author = null;
		info.url = null;
		reader = null;
		if("skin_clock".equals(SkinListActivity.skinType))
			defaultTitle = "Default Clock Skin";
		else
		if("skin_weather".equals(SkinListActivity.skinType))
			defaultTitle = "Default Weather Skin";
		if(name != null && !name.equalsIgnoreCase("default"))
		{
			File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/" + SkinListActivity.skinFolder + "/" + name + "/" + name + ".txt");
			// If the file is missing, title, author and url all stay null.
			if(file.exists())
				try
				{
					// The skin's info file holds title, author and URL on its first three lines
					reader = new BufferedReader(new FileReader(file.getAbsoluteFile()), 1024);
					do
					{
						String line = reader.readLine();
						if(line == null)
							break;
						if(info.title == null)
						{
							// Blank lines still count, so an empty first line gives an empty
							// title.
							info.title = line.trim();
							continue;
						}
						if(info.author == null)
						{
							info.author = line.trim();
							continue;
						}
						// Stops after the third line; later lines are ignored.
						if(info.url != null)
							break;
						info.url = line.trim();
					} while(true);
				}
				catch(Exception e) { }
				finally
				{
					// If the file could not be opened, reader is null and the resulting
					// exception here is swallowed.
					try
					{
						reader.close();
					}
					catch(Exception e) { }
				}
		} else
		{
			info.title = defaultTitle;
			info.author = "Sample Widgets";
			info.url = "http://www.sample-widgets.example/";
		}
		return info;
	}

}
