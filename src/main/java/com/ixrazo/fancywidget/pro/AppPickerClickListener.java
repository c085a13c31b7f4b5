/*
 * Saves or clears an app shortcut chosen in AppPickerActivity, then refreshes the widgets and
 * closes the picker. It reads the selection, the PackageManager, the settings object and the three
 * preference keys straight from the activity's fields. A valid selection is resolved to the first
 * launcher activity in that package, and the label, package and class are stored together. A blank
 * selection clears all three entries instead.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Toast;

import java.util.List;

// 保存所选应用并更新小部件
final class AppPickerClickListener implements View.OnClickListener {
	private AppPickerActivity activity;

	AppPickerClickListener(AppPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Label and package must both be non-null and non-empty. A half-filled or empty selection
		// takes the clearing branch, so it removes any stored shortcut instead of saving a partial
		// one.
		if (activity.selectedLabel != null && activity.selectedPackage != null
				&& activity.selectedLabel.length() > 0
				&& activity.selectedPackage.length() > 0) {
			Intent		launcher	= new Intent(Intent.ACTION_MAIN);
			List<ResolveInfo> acts;
			boolean		found		= false;
			String		className	= null;
			
			launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists every activity that answers MAIN with CATEGORY_LAUNCHER. The loop below takes
			// the first match whose package name equals the selection, ignoring case.
			acts = activity.packageManager.queryIntentActivities(launcher, 0);
			
			for (ResolveInfo i : acts) {
				if (i.activityInfo.packageName.equalsIgnoreCase(activity.selectedPackage)) {
					found = true;
					className = i.activityInfo.name;
					break;
				}
			}
			
			// When the package has no launcher activity, a toast is shown and the method returns
			// before saving, updating or finishing, so the picker stays open.
			if (!found || className == null) {
				Toast.makeText(activity, R.string.launch_error_msg,
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Save the tuple of label, package and class names for the app.
			
			activity.settings.setStringPrefCopy(activity.appTypeKey,
					activity.selectedLabel);
			activity.settings.setStringPrefCopy(activity.packageTypeKey,
					activity.selectedPackage);
			activity.settings.setStringPrefCopy(activity.activityTypeKey,
					className);
		} else {
			// Clear all three entries.
			
			activity.settings.setStringPrefCopy(activity.appTypeKey, null);
			activity.settings.setStringPrefCopy(activity.packageTypeKey, null);
			activity.settings.setStringPrefCopy(activity.activityTypeKey, null);
		}
		
		// Update displays.
		
		final Intent intent = new Intent(activity, UpdateService.class);
		// This is reached from both the save branch and the clear branch, so the widgets always
		// reflect what was just written.
		intent.setAction("com.ixrazo.fancywidget.pro.UPDATE_ALL");
		activity.startService(intent);
		activity.finish();
	}
}
