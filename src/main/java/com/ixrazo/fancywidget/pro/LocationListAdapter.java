/*
 * Shows WeatherLocation search results as single text rows, each labelled by its toDisplayString.
 * The context must be an Activity, because getView casts it to get a layout inflater.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrazo.fancywidget.pro.weather.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

final class LocationListAdapter extends BaseAdapter {
    private SetLocationActivity activity;
    private Context context;
    private List items = null;

    public LocationListAdapter(SetLocationActivity activity, Context context, ArrayList results) {
        this.activity = activity;
        this.context = context;
        items = results;
    }

    @Override
    public final int getCount() {
        // A null result list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String value = null;
        if (convertView == null) {
            // The inflated layout's root is cast to TextView below, so location_item must have a
            // TextView as its root.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.location_item, null);
        }
        if (position >= 0 && position < items.size()) {
            value = ((WeatherLocation) items.get(position)).toDisplayString();
        }
        ((TextView) convertView).setText(value == null ? "" : value);
        return convertView;
    }
}
