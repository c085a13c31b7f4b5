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
    private SkinTitleComparator installComparator;
    private SkinBrowserNameComparator updateComparator;
    private SkinVersionComparator nameComparator;

    private List skinNames;

    SkinBrowserAdapter(SkinBrowserActivity skinbrowseractivity)
    {
        activity = skinbrowseractivity;
        defaultComparator = new SkinDateComparator(activity);
        downloadComparator = new DownloadCountComparator(activity);
        installComparator = new SkinTitleComparator(activity);
        updateComparator = new SkinBrowserNameComparator(activity);
        nameComparator = new SkinVersionComparator(activity);
    }

    @Override
    public final String getItem(int i)
    {
        int j = skinNames.size();
        String s = null;
        if (i >= 0)
        {
            s = null;
            if (i < j)
                s = (String)skinNames.get(i);
        }
        return s;
    }

    public final List getSkinNames()
    {
        return skinNames;
    }

    public final void setSkinNames(List list)
    {
        skinNames = new ArrayList(list);
        notifyDataSetChanged();
    }

    public final void sortBy(int i)
    {
        if(skinNames != null && skinNames.size() > 0) {
            Comparator comparator;
            switch(i)
            {
            case 1:
                comparator = downloadComparator;
                break;

            case 2:
                comparator = installComparator;
                break;

            case 3:
                comparator = updateComparator;
                break;

            case 4:
                comparator = nameComparator;
                break;

            case 0:
            default:
                comparator = defaultComparator;
                break;
            }
            Collections.sort(skinNames, comparator);
        }
        if(skinNames != null) {
            int j = skinNames.size();
            for(int k = 0; k < j; k++)
            {
                String s = (String)skinNames.get(k);
                SkinCache.getSkin(activity.skinCache, s).id = k;
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        int i = 0;
        if (skinNames != null)
            i = skinNames.size();
        return i;
    }

    @Override
    public final long getItemId(int i)
    {
        int j = skinNames.size();
        long l = -1L;
        if (i >= 0 && i < j)
        {
            SkinInfo skininfo = SkinCache.getSkin(activity.skinCache, (String)skinNames.get(i));
            l = -1L;
            if (skininfo != null)
                l = skininfo.id;
        } else
        {
            Log.w(SkinBrowserActivity.TAG, "Position out of bounds in List Adapter");
        }
        return l;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1;
        if (i >= skinNames.size())
        {
            Log.w(SkinBrowserActivity.TAG, (new StringBuilder("Invalid view position: ")).append(i).append(", actual size is: ").append(skinNames.size()).toString());
            view1 = null;
        } else
        {
            SkinViewHolder itemviewholder;
            if (view == null)
            {
                view1 = activity.inflater.inflate(R.layout.skin_item, null);
                itemviewholder = new SkinViewHolder();
                itemviewholder.title = (TextView)view1.findViewById(R.id.title);
                itemviewholder.thumbnail = (ImageView)view1.findViewById(R.id.thumbnail);
                itemviewholder.author = (TextView)view1.findViewById(R.id.author);
                itemviewholder.url = (TextView)view1.findViewById(R.id.url);
                itemviewholder.count = (TextView)view1.findViewById(R.id.count);
                itemviewholder.state = (TextView)view1.findViewById(R.id.state);
                view1.setTag(itemviewholder);
            } else
            {
                view1 = view;
                itemviewholder = (SkinViewHolder)view.getTag();
            }
            SkinInfo skininfo = SkinCache.getSkin(activity.skinCache, (String)skinNames.get(i));
            if (skininfo != null)
            {
                if (skininfo.name != null)
                    itemviewholder.title.setText(skininfo.name);
                if (skininfo.preview != null)
                    itemviewholder.thumbnail.setImageDrawable(skininfo.preview);
                if (skininfo.author != null)
                    itemviewholder.author.setText(skininfo.author);
                if (skininfo.url != null && skininfo.url.trim().length() > 0)
                {
                    itemviewholder.url.setText(skininfo.url);
                    itemviewholder.url.setVisibility(View.VISIBLE);
                } else
                {
                    itemviewholder.url.setVisibility(View.INVISIBLE);
                }
                itemviewholder.count.setVisibility(View.VISIBLE);
                itemviewholder.count.setText((new StringBuilder(String.valueOf(activity.getString(R.string.downloads)))).append(": ").append((new DecimalFormat() {

                    {
                        DecimalFormatSymbols aDecimalFormatSymbols = new DecimalFormatSymbols();
                        aDecimalFormatSymbols.setGroupingSeparator(',');
                        setDecimalFormatSymbols(aDecimalFormatSymbols);
                    }
                }).format(skininfo.versionCode)).toString());
                if (skininfo.status == SkinStatus.NEW)
                {
                    itemviewholder.state.setText(R.string.state_new);
                    itemviewholder.state.setTextColor(activity.getResources().getColor(R.color.red));
                } else
                if (skininfo.status == SkinStatus.UPDATE)
                {
                    itemviewholder.state.setText(R.string.state_update);
                    itemviewholder.state.setTextColor(activity.getResources().getColor(R.color.orange));
                } else
                if (skininfo.status == SkinStatus.INSTALLED)
                {
                    itemviewholder.state.setText(R.string.state_installed);
                    itemviewholder.state.setTextColor(activity.getResources().getColor(R.color.blue));
                } else
                {
                    itemviewholder.state.setText("");
                }
            }
        }
        return view1;
    }
}
