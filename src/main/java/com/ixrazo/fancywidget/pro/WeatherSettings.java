/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each naming its key
 * and default. The query and location strings are kept per weather provider (default 1): gw_ keys
 * for 0 and wb_ keys for 1. Switching provider therefore switches which cached location is read,
 * and any other provider value reads null and writes nothing. isBackgroundRefreshAllowed combines
 * the auto-refresh option with the system background-data setting and Wi-Fi state, read through
 * the stored context.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.ixrazo.fancywidget.pro.helper.ConnectivityHelper;

//应用首选项访问类
public final class WeatherSettings extends PrefsBase {
	
	// 占位符，需替换为实际的盐值。
	public static final byte[] encodedBlob = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };
	
	/** Key of the widget text colour, also the picker's result extra. */
	public static final String WIDGET_TEXT_COLOR = "prefs_text_color";

	private Context context = null;			//上下文

	public WeatherSettings(Context context) {
		super();
		
		// A null context leaves both prefs and context unset. isBackgroundRefreshAllowed then
		// treats both of its system checks as allowed.
		if (context != null) {
			
			this.context = context;
			
			// 获取首选项管理器。
			
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

		}
	}

	public final long getLastRefresh() {
		return getLong("last_refresh");
	}

	public final long getRefreshInterval() {
		
		long refreshInterval;
		// The option is stored as a string and parsed to an int, with default index 3. Example:
		// "5" gives 360 * 60 * 1000 = 21,600,000 ms (6 hours). Unknown values fall back to 2
		// hours. The largest product, 86,400,000, fits in an int before it is widened to long.
		switch (getIntFromString("prefs_refresh_interval", 3)) {	//更新频率
			
			case 0: 													// 每15分钟
				refreshInterval = 15 * 60 * 1000;
				break;
			case 1: 													// 每30分钟
				refreshInterval = 30 * 60 * 1000;
				break;
			case 2: 													// 每小时
				refreshInterval = 60 * 60 * 1000;
				break;
			case 3: 													// 每2小时（默认）
				refreshInterval = 120 * 60 * 1000;
				break;
			case 4: 													// 每3小时
				refreshInterval = 180 * 60 * 1000;
				break;
			case 5: 													// 每6小时
				refreshInterval = 360 * 60 * 1000;
				break;
			case 6: 													// 每12小时
				refreshInterval = 720 * 60 * 1000;
				break;
			case 7: 													// 每24小时
				refreshInterval = 1440 * 60 * 1000;
				break;
			default: 													// 每2小时
				refreshInterval = 120 * 60 * 1000;
			
		}
		
		return refreshInterval;
		
	}

	
	// 返回是否启用了唤醒时刷新。
	public final boolean isWakeupRefresh() {
		return getBoolean("prefs_wakeup_refresh", false);
	}
	
	//返回是否启用了基于wifi的刷新。
	
	public final boolean isRefreshWifi() {
		return getBoolean("prefs_refresh_wifi", false);
	}

	
	// 返回是否在解锁时进行刷新
	
	public final boolean isRefreshUnlock() {
		return getBoolean("prefs_refresh_unlock", false);
	}

	
	// 返回是否隐藏背景
	
	public final boolean isHideBackground() {
		return getBoolean("prefs_hide_background", false);
	}

	
	// 获取背景图像alpha覆盖
	
	public final int getBackgroundAlpha() {
		return getInt("prefs_background_alpha", 100);
	}

	
	// 恢复默认背景alpha覆盖
	
	public final void resetBackgroundAlpha() {
		
		putInt("prefs_background_alpha", 100);
		
	}

	// 清除背景图像文件名设置
	
	public final void clearBackgroundImages() {
	
		putString("bg_normal", null);
		putString("bg_land", null);
		putString("bg_small", null);
		putString("bg_small_land", null);
	}

	
	// 返回是否隐藏标签页。
	
	public final boolean isHideTabs() {
		return getBoolean("prefs_hide_tabs", false);
	}

	
	// 返回是否应隐藏AM / PM标识符。
	
	public final boolean isUse24HourDisplay() {
		
		boolean display24Hour;
		
		display24Hour = getBoolean("prefs_use_24hr", false);
		// Either the 24-hour flag or the hide-AM/PM flag returns true, whereas isUse24Hour reads
		// only the first.
		if (display24Hour) {
			return true;
		}
		
		display24Hour = getBoolean("prefs_hide_ampm", false);
		return display24Hour;
	}

	
	// 返回是否隐藏日期显示。
	
	public final boolean isHideDate() {
		return getBoolean("prefs_hide_date", false);
	}
	
	//返回是否隐藏位置显示。
	
	public final boolean isHideLocation() {
		return getBoolean("prefs_hide_location", false);
	}

	// 返回是否隐藏“条件”字段显示。
	
	public final boolean isHideCondition() {
		return getBoolean("prefs_hide_condition", false);
	
	}

	
	// 返回是否隐藏温度字段显示。
	
	public final boolean isHideTemperature() {
		return getBoolean("prefs_hide_temperature", false);
	}
	
	
	//返回是否隐藏高-低范围字段显示
	
	public final boolean isHideRange() {
		return getBoolean("prefs_hide_range", false);
	}
	
	// 返回是否隐藏湿度显示。
	
	public final boolean isHideHumidity() {
		return getBoolean("prefs_hide_humidity", false);
	}
	
	// 返回是否隐藏风速字段显示。
	
	public final boolean isHideWind() {
		return getBoolean("prefs_hide_wind", false);
	}
	
	// 返回是否隐藏图标按钮显示。
	
	public final boolean isHideIcon() {
		return getBoolean("prefs_hide_icon", false);
	}
	
	// 获取小部件样式首选项。
	
	public final int getWidgetStyle() {
		return getIntFromString("prefs_widget_style", 0);
	}
	
	// 获取时间显示皮肤Zip文件名。
	
	public final String getClockSkin() {
		return getString("prefs_clock_skin");
	}

	// 获取天气图标皮肤Zip文件名。
	
	public final String getWeatherSkin() {
		return getString("prefs_weather_skin");
	}

	// 获取天气预报表单alpha覆盖
	
	public final int getForecastAlpha() {
		return getInt("prefs_forecast_alpha", 90);
	}

	// 获取天气预报网站自定义。
	
	public final String getForecastWebsite() {
	
		String url = getString("prefs_forecast_website");
		// Returns an empty string rather than null when unset, and a whitespace-only value also
		// trims to an empty string.
		if (url == null) {
			return "";
		}
	
		// 修整任何空白。
		
		url = url.trim();
		return url;
		
	}
	
		// 返回是否启用了天气预报动画。
	
	public final boolean isForecastAnimation() {
		return getBoolean("prefs_forecast_animation", true);
	}
	
	//返回是否启用解锁动画。
	
	public final boolean isUnlockAnimation() {
		return getBoolean("prefs_unlock_animation", false);
	}
	
	// 获取文字颜色首选项。
	
	public final int getTextColor(int defValue) {
		return getInt("prefs_text_color", defValue);
	}

	//设置位置信息
	public final synchronized void setLocation(float latitude, float longitude) {
		
		// Synchronized on this object, like clearLocationSettings, so the two coordinates are
		// written as a pair relative to other synchronized calls.
		putFloat("latitude", latitude);
		putFloat("longitude", longitude);
		
	}

	
	// 记录成功更新天气的最后一次时间。
	
	public final void setLastRefresh(long timestamp) {
		putLong("last_refresh", timestamp);
	}

	
	// 设置用于获取天气的查询字符串。
	
	public final void setWeatherQuery(String query) {
		
		// The key is chosen by the current provider. Example: the default 1 writes wb_query, and a
		// provider value of 2 writes nothing.
		switch (getIntFromString("prefs_weather_provider", 1)) {

			case 0: {
				putString("gw_query", query);
				break;
			}
			case 1: {
				putString("wb_query", query);
				break;
			}
		}
	}

	
	// 将字符串首选项保存到应用程序首选项管理器
	public final void setStringPref(String key, String value) {
		
		putString(key, value);
		
	}

	
	// 设置位置是否已更新的标志。
	public final void setLocationUpdated(boolean updated) {
		putBoolean("location_updated", updated);
	}

	
	//获取“使用24小时制”的配置。
	public final boolean isUse24Hour() {
		
		return getBoolean("prefs_use_24hr", false);
		
	}

	
	// 返回是否启用了连续动画
	
	public final boolean isContinuousAnimation() {
		return getBoolean("prefs_continuous_animation", false);
	}
	
	//返回是否启用了擦拭动画
	
	public final boolean isWiperAnimation() {
		return getBoolean("prefs_wiper_animation", true);
	}
	
	// 获取“声音效果”首选项
	
	public final boolean isSoundEffects() {
		
		return getBoolean("prefs_sound_effects", false);
		
	}
	
	// 获取“日出日落”时间安排的首选项。
	
	public final boolean isAutoSuntime() {
		
		return getBoolean("prefs_auto_suntime", true);
		
	}

	
	// 获取日出时间的首选项。
	
	public final int getSunriseTime() {
		
		int hour = getIntFromString("prefs_sunrise_time", 6);
		// Hours outside 5 to 9 are replaced by 6; for example, a stored "4" returns 6.
		// getSunsetTime applies the same rule, replacing values outside 17 to 21 with 18.
		if (hour < 5 || hour > 9) {
			return 6;
		}
		
		return hour;
		
	}

	
	//获取日落时间的首选项。
	
	public final int getSunsetTime() {
		
		int hour = getIntFromString("prefs_sunset_time", 18);
		if (hour < 17 || hour > 21) {
			return 18;
		}
		
		return hour;
		
	}

	
	// 返回是否以英文查询当地位置。
	
	public final boolean isEnglishLocation() {
		return getBoolean("prefs_english_location", false);
	}

	
	//返回是否查询英文版本以获取天气。
	
	public final boolean isEnglishWeather() {
		return getBoolean("prefs_english_weather", false);
	}

	//为反向地理位置返回使用替代地理位置提供程序（GeoNames）的首选项。
	
	public final boolean isAltGeocoder() {
		return getBoolean("prefs_alt_geocoder", false);
	}

	
	// 返回是否启用了本地皮肤缓存。
	
	public final boolean isSkinCache() {
		return getBoolean("prefs_skin_cache", false);
	}

	
	// 设置文字颜色的偏好。
	public final void setTextColor(int settingVal) {
		putInt("prefs_text_color", settingVal);
	}

	
	// 设置天气位置信息
	public final void setWeatherLocation(String location) {
		
		switch (getIntFromString("prefs_weather_provider", 1)) {
	
			case 0: {
				putString("gw_location", location);
				break;
			}
			case 1: {
				putString("wb_location", location);
				break;
			}
		}
		
	}

	
	// 保存其他字符串首选项到应用程序首选项管理器
	public final void setStringPrefCopy(String key, String value) {
		
		// Behaves the same as setStringPref: it writes any key, and a null value goes to putString
		// unchanged.
		putString(key, value);
		
	}

	
	// 获取前导零配置。
	
	public final boolean isZeroPaddedHour() {
		return getBoolean("prefs_zero_padded_hour", false);
	}

	
	// 获取日期显示格式的首选项。
	
	public final int getDateFormat() {
		return getIntFromString("prefs_date_format", 0);
	}
	
	
	//通过键获取字符串值。
	public final String getString2(String key) {
		return getString(key);
	}

	
	// 获取额外信息的首选项。
	
	public final int getExtraInfo() {
		return getIntFromString("prefs_extra_info", 0);
	}

	
	// 设置时钟skin.zip文件名
	public final void setClockSkin(String skinName) {
		putString("prefs_clock_skin", skinName);
	}

	
	// 获取调整偏移量的首选项。
	
	public final int getAdjustOffset() {
		return getIntFromString("prefs_adjust_offset", 0);
	}

	
	// 设置天气图标的skin.zip文件名。
	public final void setWeatherSkin(String skinName) {
		putString("prefs_weather_skin", skinName);
	}

	
	//获取天气提供者的首选项。
	
	public final int getWeatherProvider() {
		return getIntFromString("prefs_weather_provider", 1);
	}

public final int getIntValue(String key) {
		// Unlike the other readers, this uses 1 as the default for whatever key is passed.
		return getIntFromString(key, 1);
	}

	public final String getStringValue(String key) {
		return getString(key);
	}

	
	// 返回是否使用位置信息刷新小部件。
	
	public final boolean isUseMyLocation() {
		return getBoolean("prefs_use_my_location", true);
	}

	
	// 返回是否正在使用位置信息或自定义查询字符串。 
	//该函数用于在获取GPS坐标之前控制位置跟踪。
	
	public final boolean isUsingLocation() {
		
		boolean result = getBoolean("prefs_use_my_location", true);
		// Example: use-my-location is off but the current provider's query is "  ". It trims to
		// empty, so the result becomes true and coordinates are still fetched.
		if (!result) {
	
			// 如果我的位置设置为false，但查询字符串为
			//空，然后将其视为true以获取GPS坐标。
			
			String query = getWeatherQuery();
			if (query == null || query.trim().length() == 0) {
				result = true;
			}
		}
		
		return result;
		
	}

	
	// 检查是否允许使用GPS。
	
	public final boolean isUseGps() {
		
		boolean result = getBoolean("prefs_use_my_location", true);
		if (!result) {
			return result;
		}
		
		// GPS needs both use-my-location (default true) and use-GPS (default false).
		result = getBoolean("prefs_use_gps", false);
		return result;
		
	}

	
	//获取当前提供程序的查询字符串。
	
	public final String getWeatherQuery() {
	
		String query = null;
		// A provider value other than 0 or 1 leaves the query null.
		switch (getIntFromString("prefs_weather_provider", 1)) {
		
			case 0: {
				query = getString("gw_query");
				break;
			}
			
			case 1: {
				query = getString("wb_query");
				break;
			}
		}
		
		return query;
		
	}
	
	
	//获取当前提供程序的显示位置字符串。
	
	public final String getWeatherLocation() {
		
		String location = null;
		switch (getIntFromString("prefs_weather_provider", 1)) {
		
			case 0: {
				location = getString("gw_location");
				break;
			}
			case 1: {
				location = getString("wb_location");
				break;
			}
		}
		
		return location;
		
	}

	
	//清除与位置相关的查询和缓存设置，以便重新开始。
	
	public final synchronized void clearLocationSettings() {
		
		// Clears the entries of both providers, whichever one is current.
		putString("gw_query", null);
		putString("gw_location", null);
		putString("wb_query", null);
		putString("wb_location", null);
		
	}

	
	// 获取之前存储的纬度。 如果未存储纬度，则使用NaN。
	public final float getLatitude() {
		// NaN marks a coordinate that was never stored. Callers must test it with Float.isNaN,
		// because NaN never equals itself.
		return getFloat("latitude", Float.NaN);
	}

	// 获取之前存储的经度。 如果未存储经度，则使用NaN。
	public final float getLongitude() {
		return getFloat("longitude", Float.NaN);
	}

	// 未使用位置跟踪时返回true，否则返回位置是否已更新。
	public final boolean needsLocationUpdate() {
		
		// 检查位置跟踪是否被禁用。
		
		if (!isUsingLocation()) {
			// When location tracking is off, this reports true without reading the flag. Otherwise
			// it returns the stored location_updated value, which defaults to false.
			return true;
		}
		
		// 从偏好中获取location_updated标志。
		
		boolean result = getBoolean("location_updated", false);
		return result;
		
	}

	
	// 返回温度测量单位配置。
	
	public final boolean isUseCelsius() {
		
		boolean celsius = getBoolean("prefs_use_celsius", false);
		return celsius;
	
	}

	
	// 获取温度格式化配置。
	
	public final int getTempFormat() {
		
		int tempFormat = getIntFromString("prefs_temp_format", 0);
		return tempFormat;
	
	}

	
	// 返回风速的测量单位配置。
	
	public final int getWindUnit() {
		
		int windUnit = getIntFromString("prefs_wind_unit", 0);
		return windUnit;
	
	}

	
	// 检查是否启用了天气警报。
	
	public final boolean isWeatherAlerts() {
		return getBoolean("prefs_weather_alerts", true);
	}

	
	// 返回是否聚合天气警报。
	
	public final boolean isAggregateAlerts() {
		return getBoolean("prefs_aggregate_alerts", true);
	}
	
	// 检查是否启用了天气警报声音。
	
	public final boolean isAlertSound() {
		return getBoolean("prefs_alert_sound", true);
	}
	
	//检查是否启用了天气警报振动器。
	
	public final boolean isAlertVibrate() {
		return getBoolean("prefs_alert_vibrate", false);
	}
	
	// 检查是否启用了天气预警指示灯。
	
	public final boolean isAlertLed() {
		return getBoolean("prefs_alert_led", true);
	}
	
	// 获取指示灯颜色首选项。
	
	public final int getLedColor() {
		
		int color = getIntFromString("prefs_led_color", 0);
		return color;
	
	}

	
	// 获取“自动刷新”设置。
	
	public final int getAutoRefreshOption() {
		
		int autoRefresh = getIntFromString("prefs_auto_refresh_option", 1);
		return autoRefresh;
		
	}

	
	// 根据自动刷新选项、后台数据设置和Wi-Fi状态
	// 检查是否允许后台刷新。
	
	public final boolean isBackgroundRefreshAllowed() {
		
		boolean allowed = true;
		
		// 获取自动刷新配置。
		
		int autoRefresh = getIntFromString("prefs_auto_refresh_option", 1);
		// Option 0 always allows and option 3 never does. Option 1 needs background data, and
		// option 2 also needs Wi-Fi connected where Wi-Fi exists. Any other value passes both
		// checks and stays allowed.
		if (autoRefresh == 0) { 		// 总是
			return true;
		} else if (autoRefresh == 3) { 	// 从不
			return false;
		} else {
			boolean backgroundAllowed	= true;
			boolean dataAllowed			= true;
		   
			try {
				// 检查上下文引用。
				
				if (context == null) {
					
					// 上下文引用未设置。
					
					backgroundAllowed = true;
					dataAllowed = true;
					
				} else {
				
					ConnectivityManager manager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					
					// Without a ConnectivityManager, dataAllowed keeps its default of true.
					if (manager != null) {
						
						// 获取后台数据设置。
						
						dataAllowed = manager.getBackgroundDataSetting();
					}
					
					// 检查是否支持Wi-Fi。
					
					if (ConnectivityHelper.isWifiSupported(context)) {
						
						// On devices without Wi-Fi, backgroundAllowed stays true, so option 2
						// reduces to the background-data check.
						backgroundAllowed	= ConnectivityHelper.isWifiConnected(context);
						
					}
	
				
				}
	
			} catch (Exception ex) {
				// An exception resets only the Wi-Fi result. dataAllowed keeps whatever was read
				// before the failure.
				backgroundAllowed	= true;
			}
	
			
			// 根据选项组合两项设置。
			
			if (autoRefresh == 2) {
				// Example: option 2, background data on, Wi-Fi supported but disconnected gives
				// true && false, so the refresh is refused.
				allowed = backgroundAllowed && dataAllowed;
			} else if (autoRefresh == 1) {
				allowed = dataAllowed;
			}
		}
		
		return allowed;
	
	}
}
