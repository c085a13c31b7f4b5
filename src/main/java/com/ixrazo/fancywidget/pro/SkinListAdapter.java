package com.ixrazo.fancywidget.pro;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over a list of skin names. Each skin's details come from activity.skinCache, keyed by
 * the same name.
 */
final class SkinListAdapter extends BaseAdapter
{
	final SkinListActivity activity;
	private List skins;

	public SkinListAdapter(SkinListActivity activity1, List list)
	{
		activity = activity1;
		sorter = new SkinNameComparator(activity);
		skins = list;
	}

	/**
	 * Writes each name's list index into its cached SkinItem. Every name in skins must be cached,
	 * or the lookup returns null and this throws. Run it after any reorder or removal.
	 */
	private void updatePositions()
	{
		int i = skins.size();
		for(int j = 0; j < i; j++)
		{
			String s = (String)skins.get(j);
			((SkinItem)activity.skinCache.cache.get(s)).position = j;
		}

	}

	public final String getItem(int i)
	{
		int j = skins.size();
		String s;
		if(i >= 0 && i < j)
			s = (String)skins.get(i);
		else
			s = null;
		return s;
	}

	/**
	 * Returns the cached position, which updatePositions keeps equal to the index. Gives -1 when
	 * the index is out of range or the name is not cached.
	 */
	public final long getItemId(int i)
	{
		int j = skins.size();
		long l = 0L;
		if(i >= 0 && i < j)
		{
			SkinItem skinitem = (SkinItem)activity.skinCache.cache.get((String)skins.get(i));
			l = -1L;
			if(skinitem != null)
				l = skinitem.position;
		} else
		{
			Log.w(SkinListActivity.TAG, "Position out of bounds in List Adapter");
			l = -1L;
		}
		return l;
	}

	public final List getSkins()
	{
		return skins;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		boolean flag;
		// Only the upper bound is checked here.
		if(i >= skins.size())
		{
			Log.w(SkinListActivity.TAG, (new StringBuilder()).append("Invalid view position: ").append(i).append(", actual size is: ").append(skins.size()).toString());
			view = null;
		} else
		{
			// A row is inflated once and then recycled. The holder kept in its tag saves repeated
			// findViewById calls.
			if(view == null)
			{
				view = activity.inflater.inflate(R.layout.skin_item, null);
				flag = true;
			} else
			{
				flag = false;
			}
			com.ixrazo.fancywidget.pro.SkinViewHolder skinviewholder;
			if(flag)
			{
				skinviewholder = new SkinViewHolder();
				skinviewholder.title = (TextView)view.findViewById(R.id.title);
				skinviewholder.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				skinviewholder.author = (TextView)view.findViewById(R.id.author);
				skinviewholder.url = (TextView)view.findViewById(R.id.url);
				skinviewholder.count = (TextView)view.findViewById(R.id.count);
				skinviewholder.state = (TextView)view.findViewById(R.id.state);
				view.setTag(skinviewholder);
			} else
			{
				skinviewholder = (SkinViewHolder)view.getTag();
			}
			SkinItem skinitem = (SkinItem)activity.skinCache.cache.get((String)skins.get(i));
			if(skinitem != null)
			{
				if(skinitem.title != null)
					skinviewholder.title.setText(skinitem.title);
				if(skinitem.thumbnail != null)
					skinviewholder.thumbnail.setImageDrawable(skinitem.thumbnail);
				if(skinitem.author != null)
					skinviewholder.author.setText(skinitem.author);
				// url is cleared explicitly, so a recycled row never keeps another skin's link.
				if(skinitem.url != null)
					skinviewholder.url.setText(skinitem.url);
				else
					skinviewholder.url.setText("");
				// INVISIBLE, not GONE, so the count keeps its space in the layout.
				skinviewholder.count.setVisibility(View.INVISIBLE);
				skinviewholder.state.setTextColor(activity.getResources().getColor(R.color.green));
				// A blank current skin is written back as "default", so the built-in skin shows as
				// current.
				if(activity.currentSkin == null || activity.currentSkin.trim().length() == 0)
					activity.currentSkin = "default";
				if(activity.currentSkin.equals(skinitem.name))
					skinviewholder.state.setText(R.string.state_current);
				else
					skinviewholder.state.setText("");
			}
		}
		return view;
	}

	public final void addSkins(List list)
	{
		List list1;
		boolean flag;
		// A null list re-sorts the current names and skips the change notification.
		if(list == null)
		{
			list1 = skins;
			flag = false;
		} else
		{
			// Copied so that sorting never reorders the caller's list.
			skins = new ArrayList(list);
			flag = true;
			list1 = list;
		}
		int i = 0;
		int j = list1.size();
		while(i < j) 
		{
			String s = (String)list1.get(i);
			// Names already cached keep their item. New ones get index i, which sortSkins then
			// overwrites.
			if(activity.skinCache.cache.get(s) == null)
			{
				SkinItem skinitem = new SkinItem(s, i);
				activity.skinCache.addSkin(skinitem);
			}
			i++;
		}
		sortSkins();
		if(flag)
			notifyDataSetChanged();
	}

	public final int getCount()
	{
		return skins.size();
	}

	/**
	 * Matching ignores case and drops only the first match. The cache entry is removed by the
	 * exact given name, whether or not it was in the list.
	 */
	public final void removeSkins(List list)
	{
		if(list != null && list.size() > 0)
		{
			boolean flag = false;
			String s;
			for(Iterator iterator = list.iterator(); iterator.hasNext(); activity.skinCache.removeSkin(s))
			{
				s = (String)iterator.next();
				int i = skins.size();
				int j = 0;
				do
				{
					if(j >= i)
						break;
					if(((String)skins.get(j)).equalsIgnoreCase(s))
					{
						skins.remove(j);
						flag = true;
						break;
					}
					j++;
				} while(true);
			}

			// Positions and views refresh only when the list actually shrank.
			if(flag)
			{
				updatePositions();
				notifyDataSetChanged();
			}
		}
	}

	public final void sortSkins()
	{
		Collections.sort(skins, sorter);
		updatePositions();
	}

	private SkinNameComparator sorter;
}
