/*
 * Searches a remote location service for places matching the text entered on the location screen
 * and shows the matches in its city list. onPreExecute opens the activity's dialog 1,
 * doInBackground fetches the XML reply and parses it into a LocationList, and onPostExecute closes
 * the dialog and either fills the list with an adapter and click listener or clears it and shows a
 * toast naming the searched text.
 */
package com.ixrazo.fancywidget.pro;

import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrazo.fancywidget.pro.weather.LocationHandler;
import com.ixrazo.fancywidget.pro.weather.LocationList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class LocationSearchTask extends AsyncTask {
    private String location = null;
    private LocationList result = null;
    private SetLocationActivity activity;

    LocationSearchTask(SetLocationActivity act) {
        super();
        this.activity = act;        
    }

    private Boolean searchLocations(String... params) {
        // Only the first argument is used; it is trimmed and kept in location so onPostExecute can
        // name it in the error toast.
        this.location = params[0].trim();
        InputStream in = null;
        try {
            URL u = new URL("http://api.wxbug.net/getLocationsXML.aspx?ACode=YOUR_WXBUG_ACODE&SearchString="
                    + URLEncoder.encode(location));
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            // Connecting may wait 10 seconds and each read 20 seconds; a timeout throws and lands
            // in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            in = conn.getInputStream();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // External entities are never resolved.
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            LocationHandler handler = new LocationHandler();
            xr.setContentHandler(handler);
            // The reply is decoded as ISO-8859-1 whatever the server declares, because the parser
            // is handed characters rather than bytes.
            InputStreamReader r = new InputStreamReader(in, "ISO-8859-1");
            InputSource input = new InputSource(r);
            xr.parse(input);
            result = handler.getLocationList();
            conn.disconnect();
        } catch (Exception e) {
            result = null;
        } finally {
            try {
                // When no stream was opened, in is null here and the resulting exception is
                // ignored by the catch.
                in.close();
            } catch (Exception e) {
                ;
            }
        }
        
        // A reply with zero locations counts as failure and gets the same toast as a network
        // error.
        if (result == null || result.getCount() <= 0)
            return false;
        return true;
    }
    

    @Override
    protected final Object doInBackground(Object... args) {
        Object results = searchLocations((String[]) args);
        return results;
    }

    @Override
    protected final void onPostExecute(Object args) {
        Boolean success = (Boolean) args;
        SetLocationActivity.dismissProgressDialog(activity);
        
        ListView lv = (ListView) activity.findViewById(R.id.citylist);
        if (success) {
            LocationListAdapter adapter = new LocationListAdapter(activity, activity, result.getLocations());
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new LocationClickListener(activity, adapter));
        } else {
            lv.setAdapter(null);
            Toast.makeText(activity, activity.getString(R.string.invalid_location_msg, location), Toast.LENGTH_SHORT)
            .show();
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
