/*
 * Backs the skin browser list with a copy of skin names, looking each name up in the activity's
 * skin cache to fill the rows. setSkinNames replaces the list and redraws it. sortBy reorders the
 * list with one of five comparators built once in the constructor, then stamps each cached skin's
 * id with its new position, which getItemId returns. getView recycles rows through a
 * SkinViewHolder stored as the row tag.
 */
package com.ixrazo.fancywidget.pro;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class SkinBrowserAdapter extends BaseAdapter {
    final SkinBrowserActivity activity;
    private SkinDateComparator defaultComparator;
    private DownloadCountComparator downloadComparator;
    private SkinTitleComparator nameComparator;
    private SkinBrowserNameComparator titleComparator;
    private SkinStatusComparator statusComparator;

    private List skinNames;

    SkinBrowserAdapter(SkinBrowserActivity activity)
    {
        this.activity = activity;
        defaultComparator = new SkinDateComparator(activity);
        downloadComparator = new DownloadCountComparator(activity);
        nameComparator = new SkinTitleComparator(activity);
        titleComparator = new SkinBrowserNameComparator(activity);
        statusComparator = new SkinStatusComparator(activity);
    }

    @Override
    public final String getItem(int position)
    {
        // Out-of-range positions, negative or past the end, yield null rather than throwing. The
        // name list must already be set.
        String name = null;
        if (position >= 0)
        {
            name = null;
            if (position < skinNames.size())
                name = (String)skinNames.get(position);
        }
        return name;
    }

    public final List getSkinNames()
    {
        // Returns the live list, so callers that change it bypass notifyDataSetChanged.
        return skinNames;
    }

    public final void setSkinNames(List names)
    {
        // Copies the input so later changes to the caller's list don't reorder the adapter; the
        // copy is what sortBy sorts in place.
        skinNames = new ArrayList(names);
        notifyDataSetChanged();
    }

    public final void sortBy(int order)
    {
        if(skinNames != null && skinNames.size() > 0) {
            Comparator comparator;
            // Order codes: 1 is download count, 2 is nameComparator, 3 is titleComparator and 4 is
            // status; 0 or any other value uses the date comparator.
            switch(order)
            {
            case 1:
                comparator = downloadComparator;
                break;

            case 2:
                comparator = nameComparator;
                break;

            case 3:
                comparator = titleComparator;
                break;

            case 4:
                comparator = statusComparator;
                break;

            case 0:
            default:
                comparator = defaultComparator;
                break;
            }
            Collections.sort(skinNames, comparator);
        }
        // Ids are rewritten after every sort, so a skin's id is its current row; for example, the
        // third name after sorting gets id 2. Every listed name is expected to be present in the
        // cache here.
        if(skinNames != null) {
            for(int position = 0; position < skinNames.size(); position++)
            {
                SkinCache.getSkin(activity.skinCache, (String)skinNames.get(position)).id = position;
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        // An unset list counts as empty, so the list view can ask before any names arrive.
        int count = 0;
        if (skinNames != null)
            count = skinNames.size();
        return count;
    }

    @Override
    public final long getItemId(int position)
    {
        // Returns -1 for a bad position or for a name missing from the cache, and logs only the
        // bad-position case.
        long id = -1L;
        if (position >= 0 && position < skinNames.size())
        {
            SkinInfo skin = SkinCache.getSkin(activity.skinCache, (String)skinNames.get(position));
            id = -1L;
            if (skin != null)
                id = skin.id;
        } else
        {
            Log.w(SkinBrowserActivity.TAG, "Position out of bounds in List Adapter");
        }
        return id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        View row;
        // A position past the end is logged and gets no row.
        if (position >= skinNames.size())
        {
            Log.w(SkinBrowserActivity.TAG, "Invalid view position: " + position + ", actual size is: " + skinNames.size());
            row = null;
        } else
        {
            SkinViewHolder holder;
            // Only a fresh row pays for inflation and view lookups; a recycled row reuses the
            // holder kept in its tag.
            if (view == null)
            {
                row = activity.inflater.inflate(R.layout.skin_item, null);
                holder = new SkinViewHolder();
                holder.title = (TextView)row.findViewById(R.id.title);
                holder.thumbnail = (ImageView)row.findViewById(R.id.thumbnail);
                holder.author = (TextView)row.findViewById(R.id.author);
                holder.url = (TextView)row.findViewById(R.id.url);
                holder.count = (TextView)row.findViewById(R.id.count);
                holder.state = (TextView)row.findViewById(R.id.state);
                row.setTag(holder);
            } else
            {
                row = view;
                holder = (SkinViewHolder)view.getTag();
            }
            SkinInfo skin = SkinCache.getSkin(activity.skinCache, (String)skinNames.get(position));
            if (skin != null)
            {
                if (skin.name != null)
                    holder.title.setText(skin.name);
                if (skin.preview != null)
                    holder.thumbnail.setImageDrawable(skin.preview);
                if (skin.author != null)
                    holder.author.setText(skin.author);
                // A blank url hides the view with INVISIBLE, so the row keeps its layout height.
                if (skin.url != null && skin.url.trim().length() > 0)
                {
                    holder.url.setText(skin.url);
                    holder.url.setVisibility(View.VISIBLE);
                } else
                {
                    holder.url.setVisibility(View.INVISIBLE);
                }
                holder.count.setVisibility(View.VISIBLE);
                // The count is grouped with commas whatever the locale's own separator is; for
                // example, 1234567 shows as 1,234,567 with the usual grouping of three.
                holder.count.setText(activity.getString(R.string.downloads) + ": " + new DecimalFormat() {

                    {
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setGroupingSeparator(',');
                        setDecimalFormatSymbols(symbols);
                    }
                }.format(skin.downloadCount));
                // NEW is shown in red, UPDATE in orange and INSTALLED in blue; any other status
                // clears the label, so a recycled row shows none.
                if (skin.status == SkinStatus.NEW)
                {
                    holder.state.setText(R.string.state_new);
                    holder.state.setTextColor(activity.getResources().getColor(R.color.red));
                } else
                if (skin.status == SkinStatus.UPDATE)
                {
                    holder.state.setText(R.string.state_update);
                    holder.state.setTextColor(activity.getResources().getColor(R.color.orange));
                } else
                if (skin.status == SkinStatus.INSTALLED)
                {
                    holder.state.setText(R.string.state_installed);
                    holder.state.setTextColor(activity.getResources().getColor(R.color.blue));
                } else
                {
                    holder.state.setText("");
                }
            }
        }
        return row;
    }
}
