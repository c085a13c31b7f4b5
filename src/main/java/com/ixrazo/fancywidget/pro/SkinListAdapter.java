/*
 * Adapter over a list of skin names whose row data lives in SkinItem objects in
 * activity.skinCache.cache, keyed by name. addSkins replaces the list and creates SkinItems for
 * names not yet cached. sortSkins orders the names with SkinNameComparator, and updatePositions
 * writes each name's index into its SkinItem.position, which getItemId returns. removeSkins drops
 * names from the list and the cache. getView reuses rows through SkinViewHolder tags and marks the
 * row named by activity.currentSkin.
 */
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

final class SkinListAdapter extends BaseAdapter
{
	final SkinListActivity activity;
	private List skins;

	public SkinListAdapter(SkinListActivity activity, List skins)
	{
		this.activity = activity;
		sorter = new SkinNameComparator(activity);
		this.skins = skins;
	}

	/**
	 * Every name in skins needs a cached SkinItem here; call this after any reorder or removal so
	 * that position matches the list index.
	 */
	private void updatePositions()
	{
		for(int position = 0; position < skins.size(); position++)
		{
			String name = (String)skins.get(position);
			((SkinItem)activity.skinCache.cache.get(name)).position = position;
		}

	}

	public final String getItem(int position)
	{
		String name;
		// Out-of-range positions such as -1 give null rather than throwing.
		if(position >= 0 && position < skins.size())
			name = (String)skins.get(position);
		else
			name = null;
		return name;
	}

	public final long getItemId(int position)
	{
		long id;
		if(position >= 0 && position < skins.size())
		{
			SkinItem skin = (SkinItem)activity.skinCache.cache.get(skins.get(position));
			// -1 stands for a name with no cached SkinItem; otherwise the id is the stored
			// position, which equals the index after sortSkins.
			id = -1L;
			if(skin != null)
				id = skin.position;
		} else
		{
			Log.w(SkinListActivity.TAG, "Position out of bounds in List Adapter");
			id = -1L;
		}
		return id;
	}

	public final List getSkins()
	{
		return skins;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		boolean inflated;
		// A position past the end returns a null view and only logs a warning.
		if(position >= skins.size())
		{
			Log.w(SkinListActivity.TAG, "Invalid view position: " + position + ", actual size is: " + skins.size());
			view = null;
		} else
		{
			if(view == null)
			{
				view = activity.inflater.inflate(R.layout.skin_item, null);
				inflated = true;
			} else
			{
				inflated = false;
			}
			SkinViewHolder holder;
			// Only a freshly inflated row gets a new holder; a recycled row reuses the holder
			// stored in its tag by an earlier call.
			if(inflated)
			{
				holder = new SkinViewHolder();
				holder.title = (TextView)view.findViewById(R.id.title);
				holder.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				holder.author = (TextView)view.findViewById(R.id.author);
				holder.url = (TextView)view.findViewById(R.id.url);
				holder.count = (TextView)view.findViewById(R.id.count);
				holder.state = (TextView)view.findViewById(R.id.state);
				view.setTag(holder);
			} else
			{
				holder = (SkinViewHolder)view.getTag();
			}
			SkinItem skin = (SkinItem)activity.skinCache.cache.get(skins.get(position));
			if(skin != null)
			{
				if(skin.title != null)
					holder.title.setText(skin.title);
				if(skin.thumbnail != null)
					holder.thumbnail.setImageDrawable(skin.thumbnail);
				if(skin.author != null)
					holder.author.setText(skin.author);
				// The url is cleared explicitly so a recycled row never shows another skin's
				// address.
				if(skin.url != null)
					holder.url.setText(skin.url);
				else
					holder.url.setText("");
				// INVISIBLE, not GONE, so the count keeps its space in the layout.
				holder.count.setVisibility(View.INVISIBLE);
				holder.state.setTextColor(activity.getResources().getColor(R.color.green));
				// A null or blank currentSkin is stored back as "default", so the built-in skin is
				// marked current.
				if(activity.currentSkin == null || activity.currentSkin.trim().length() == 0)
					activity.currentSkin = "default";
				if(activity.currentSkin.equals(skin.name))
					holder.state.setText(R.string.state_current);
				else
					holder.state.setText("");
			}
		}
		return view;
	}

	public final void addSkins(List list)
	{
		List names;
		boolean changed;
		// A null list re-scans the current names without redrawing; otherwise a copy becomes the
		// data, so later edits to the caller's list do not reach the adapter.
		if(list == null)
		{
			names = skins;
			changed = false;
		} else
		{
			skins = new ArrayList(list);
			changed = true;
			names = list;
		}
		int i = 0;
		while(i < names.size()) 
		{
			String name = (String)names.get(i);
			if(activity.skinCache.cache.get(name) == null)
			{
				// The index i here is the unsorted one; sortSkins below overwrites it with the
				// sorted index.
				activity.skinCache.addSkin(new SkinItem(name, i));
			}
			i++;
		}
		sortSkins();
		if(changed)
			notifyDataSetChanged();
	}

	public final int getCount()
	{
		return skins.size();
	}

	public final void removeSkins(List list)
	{
		if(list != null && list.size() > 0)
		{
			boolean removed = false;
			String name;
			// The loop's update step removes each name from the cache, even when no matching entry
			// was found in skins.
			for(Iterator iterator = list.iterator(); iterator.hasNext(); activity.skinCache.removeSkin(name))
			{
				name = (String)iterator.next();
				int count = skins.size();
				int index = 0;
				do
				{
					if(index >= count)
						break;
					// Matching ignores case and stops at the first hit, so of "blue" and "BLUE"
					// only the earlier one is removed per name.
					if(((String)skins.get(index)).equalsIgnoreCase(name))
					{
						skins.remove(index);
						removed = true;
						break;
					}
					index++;
				} while(true);
			}

			// Positions are rewritten and the view refreshed only when at least one name left the
			// list.
			if(removed)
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

	/**
	 * Created once in the constructor and reused by every sortSkins call.
	 */
	private SkinNameComparator sorter;
}
