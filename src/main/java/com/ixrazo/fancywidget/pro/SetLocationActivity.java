/*
 * Lets the user type a location and start a search for it, unless GPS mode is on, in which case
 * the activity closes at once. A click on the search button checks the input, then starts
 * WeatherLookupTask or LocationSearchTask according to the provider setting. A spinner dialog with
 * id 1 is made by onCreateDialog and closed by the static helper or by onCancel. lookupCoordinates
 * stores a geocoded latitude and longitude in settings, or NaN for both when none is found.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixrazo.common.StackTraceReporter;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class SetLocationActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener {
	
	/**
	 * Package-private and assigned in onCreate, so the static helpers can reach the settings
	 * through the activity.
	 */
	WeatherSettings settings = null;
	/**
	 * 0 selects WeatherLookupTask on click; any other provider value selects LocationSearchTask.
	 */
	private int searchMode;

	/**
	 * Static and taking the activity, so code holding only an activity reference can close the
	 * progress dialog.
	 */
	static void dismissProgressDialog(SetLocationActivity activity) {
		try {
			activity.dismissDialog(1);
		}
		catch (IllegalArgumentException ex) {
			// thrown if the dialog was never shown
		}
	}

	// Stores the coordinates of the location, or NaN when it can't be resolved
	static void lookupCoordinates(SetLocationActivity activity, String location) {
		if (location == null || location.length() == 0) {
			activity.settings.setLocation(Float.NaN, Float.NaN);
			return;
		}
		boolean found = false;
		try {
			// Only the first geocoder match is requested. An empty list, a match without both
			// coordinates, or any exception leaves found false, so both are stored as NaN.
			List<Address> addresses = new Geocoder(activity).getFromLocationName(location, 1);
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				if (address != null && address.hasLatitude() && address.hasLongitude()) {
					activity.settings.setLocation((float) address.getLatitude(), (float) address.getLongitude());
					found = true;
				}
			}
		}
		catch (Exception ex) {
		}
		if (!found) {
			activity.settings.setLocation(Float.NaN, Float.NaN);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
        try {
			dismissDialog(1);
		}
		catch (IllegalArgumentException ex) {
			// thrown if the dialog was never shown
		}
		
	}

	@Override
	public void onClick(View v) {
    		EditText locationInput = (EditText) this.findViewById(R.id.txt_location);
    		String location = locationInput.getText().toString();
    		// Whitespace-only input is rejected with a toast, but the untrimmed string is what
    		// gets passed to the task.
    		if (location == null || location.trim().length() == 0) {
    			Toast toast = Toast.makeText(this, R.string.empty_location_msg, Toast.LENGTH_SHORT);
    			toast.show();
    		}
    		else {
	        	// If starting the task throws, the user sees a generic error toast instead of the
	        	// activity failing.
	        	try {
		            if (searchMode == 0) {
			            new WeatherLookupTask(this).execute(new String[]{location});
		            }
		            else {
		            	new LocationSearchTask(this).execute(new String[]{location});
		            }
	        	}
	        	catch (Exception ex) {
            		Toast toast = Toast.makeText(this, R.string.action_error_msg, Toast.LENGTH_SHORT);
            		toast.show();
	        	}
    		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StackTraceReporter.register(this);
        
        settings = new WeatherSettings(this);
        // In GPS mode the activity finishes before any layout is set, so nothing is shown.
        if (settings.isUseGps()) {
	        finish();
	        return;
        }
        searchMode = settings.getWeatherProvider();
		setContentView(R.layout.set_location);
		((ImageButton)this.findViewById(R.id.btn_search)).setOnClickListener(this);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		ProgressDialog dlg;
		switch (id) {
		// Id 1 is the only dialog: an indeterminate spinner whose cancel comes back to onCancel
		// here. Any other id yields null.
		case 1:
			dlg = new ProgressDialog(this);
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg.setTitle(R.string.please_wait);
			dlg.setMessage(getString(R.string.searching));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(this);
			break;
		default:
			dlg = null;
		}
		return dlg;
	}
    
    @Override 
    public void onStart() 
    { 
          super.onStart(); 
          // Each onStart opens an analytics session that the matching onStop closes.
          FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 
    } 
     
    @Override 
    public void onStop() 
    { 
          super.onStop(); 
          FlurryAgent.onEndSession(this); 
    } 
}
