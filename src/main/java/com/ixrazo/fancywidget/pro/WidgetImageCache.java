/*
 * Picks and prepares the images a home-screen widget shows: clock digits, skinned parts, weather
 * icons and backgrounds. It fills RemoteViews or an ImageView with a file URI when a skin file is
 * found, and with a bundled drawable otherwise. Lookups try the app's private files first when the
 * skin cache setting is on, then skin folders on external storage, then the drawable.
 * generateBackgrounds writes alpha-faded copies of the backgrounds and records their names under
 * bg_normal, bg_small, bg_land and bg_small_land, which setBackground, clearBackgrounds,
 * deleteBackgroundFiles and deleteClockSkinFiles read back later.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class WidgetImageCache {

	/**
	 * Used for resources, private file storage (getFilesDir, openFileOutput, deleteFile) and the
	 * orientation check.
	 */
	private Context context = null;
	/**
	 * Settings read on every call, so a changed skin, alpha or cache flag takes effect without
	 * rebuilding this object.
	 */
	private WeatherSettings prefs = null;
	
    /**
     * Both fields are set once here; no method reassigns them.
     */
    public WidgetImageCache(Context context) {
        this.context = context;
        this.prefs = new WeatherSettings(context);
	}
    
	// Prefers the stored background in searchPath, then the skin's own base images in defaultPath.
	private Uri resolveBackgroundUri(File searchPath, File defaultPath, boolean bShowSmall, boolean bShowLand) {
		// Stays null when no candidate file exists, which tells the caller to try the next
		// location.
		Uri uri = null;
		// Each of the four size/orientation cases first tries the file name stored under its own
		// settings key, then the skin's matching base image. All but normal portrait then fall
		// back to plain base.png.
		if (!bShowSmall) {
        	if (!bShowLand) {
        		String fileName = prefs.getString("bg_normal");
        		File file = null;
        		// A null or empty stored name skips straight to the skin's own image, so
        		// backgrounds that were never generated still resolve.
        		if ((fileName != null) && (fileName.length() > 0)) {
        			file = new File(searchPath, fileName);
            		// The URI is built from the absolute path, so it has no scheme.
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}
        		if (uri == null) {
            		file = new File(defaultPath, "base.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        	} else {
        		String fileName = prefs.getString("bg_land");
        		File file = null;
        		if ((fileName != null) && (fileName.length() > 0)) {
        			file = new File(searchPath, fileName);
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}
        		if (uri == null) {
            		file = new File(defaultPath, "base_land.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        		// Landscape with no faded copy and no base_land.png still gets the portrait
        		// base.png before null is returned.
        		if (uri == null) {
            		file = new File(defaultPath, "base.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        	}
        } else {
        	if (!bShowLand) {
        		String fileName = prefs.getString("bg_small");
        		File file = null;
        		if ((fileName != null) && (fileName.length() > 0)) {
        			file = new File(searchPath, fileName);
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}
        		if (uri == null) {
            		file = new File(defaultPath, "base_small.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        		if (uri == null) {
            		file = new File(defaultPath, "base.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        	} else {
        		String fileName = prefs.getString("bg_small_land");
        		File file = null;
        		if ((fileName != null) && (fileName.length() > 0)) {
        			file = new File(searchPath, fileName);
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}
        		if (uri == null) {
            		file = new File(defaultPath, "base_small_land.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        		// Small landscape skips base_small.png and falls back directly to base.png.
        		if (uri == null) {
            		file = new File(defaultPath, "base.png");
            		if (file.exists())
            			uri = Uri.parse(file.getAbsolutePath());
        		}        		
        	}
        }		
		return uri;
	}
	
	private void saveBackgroundWithAlpha(int resId, File source, File dest, int transparency) {		
		// A resource id or a source file is required; with neither there is nothing to decode and
		// no file is written.
		if ((resId == 0) && (source == null)) {
			return;
        }

		// Converts a 0–100 percentage to a 0–255 alpha. For example 40 gives 0.4 × 255 = 102, and
		// 50 gives 127.5, which rounds to 128. The clamps keep values outside 0–100 in range.
		int alpha = Math.round(transparency / 100f * 255);
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		
		Bitmap bm = null;
		// A non-zero resId wins over source, so source may be null whenever a drawable is given.
		if (resId != 0)
        	bm = BitmapFactory.decodeResource(context.getResources(), resId);
		else
			bm = BitmapFactory.decodeFile(source.getAbsolutePath());
		// Undecodable input (missing file, not an image) ends here without touching dest.
		if (bm == null)
			return;
		
        int width = bm.getWidth();
        int height = bm.getHeight();
        FileOutputStream fos = null;        
        try {
        	// A fresh ARGB_8888 bitmap has a transparent alpha channel. Drawing through a Paint
        	// with the computed alpha scales the opacity of every source pixel.
        	Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bmOut);
        	Paint paint = new Paint();
        	paint.setAlpha(alpha);
        	canvas.drawBitmap(bm, 0, 0, paint);

        	// In cache mode only dest's name is used, so the file lands in the app's private files
        	// whatever directory dest names.
        	if (this.prefs.isSkinCache()) {
            	fos = this.context.openFileOutput(dest.getName(), Context.MODE_WORLD_READABLE);
        	} else {
        		fos = new FileOutputStream(dest);
        	}
        	// PNG is lossless, so the quality argument of 100 has no effect on the output.
        	bmOut.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
        } finally {
        	if (fos != null) {
        		try {
        			fos.close();
        		} catch (Exception ex) {
        		}
        	}
        }
	}
	
	private void deleteCachedFile(String fileName) {
        // One stored name may exist both in the external cache and in private files; both copies
        // are removed.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");
        // A null or empty name, as when a settings key was never written, deletes nothing.
        if ((fileName == null) || (fileName.length() == 0))
        	return;
        
    	File file = new File(cacheDir,fileName);
		if (file.exists()) {
			file.delete();
		}
    	file = new File(context.getFilesDir(),fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	// A null dest copies the source into the app's private files under the same name.
    private boolean copyFile(File source, File dest) {
		// Missing sources and directories are refused before any stream is opened, so the false
		// result costs nothing.
		if ((source == null) || !source.exists() || source.isDirectory()) {
			return false;
		}
		
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			FileInputStream fin = new FileInputStream(source);
			inChannel = fin.getChannel();

			if (dest != null) {
				FileOutputStream fout = new FileOutputStream(dest);
				outChannel = fout.getChannel();
			} else {
            	// In this mode the copy keeps the source's bare name, overwriting any private file
            	// of that name.
            	FileOutputStream fos = this.context.openFileOutput(source.getName(), Context.MODE_WORLD_READABLE);
				outChannel = fos.getChannel();
			}
			
			// Copies the whole file from position 0 in one call; the channels are closed in
			// finally even after the return below.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			} catch (Exception e) {
			}
		}
		// Reached only when opening or copying threw.
		return false;
	}
    
    /**
     * Writes faded background PNGs for the current clock skin, or for the bundled drawables, and
     * stores their file names in settings for setBackground to find.
     */
    public final void generateBackgrounds() {
    	String skinName = this.prefs.getClockSkin();
    	File skinDir = null;
    	File cacheDir = null;
    	
    	// In cache mode both the skin images and the output live in private files, where
    	// deleteClockSkinFiles copies a skin's base images.
    	if (this.prefs.isSkinCache()) {
    		skinDir = this.context.getFilesDir();
    		cacheDir = this.context.getFilesDir();
    	} else {
    		skinDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/clockskins/" + skinName);
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");
            // Missing .nomedia is the trigger to create the cache folder and this empty marker,
            // which tells the Android media scanner to skip the folder.
            File noMediaFile = new File(cacheDir, ".nomedia");
            if (!noMediaFile.exists()) {
            	cacheDir.mkdirs();
            	try {
            		noMediaFile.createNewFile();
            	} catch (IOException e) {
            	}
            }
    	}
            
    	int alpha = this.prefs.getBackgroundAlpha();
    	
    	// Alpha 0 and 100, and anything outside 1–99, produce no files and leave the stored names
    	// as they were.
    	if ((alpha > 0) && (alpha < 100)) {
        	boolean bDeleteOld = false;
        	// Only a named, non-default skin has its own base images to fade.
        	if ((skinName != null) && (skinName.trim().length() > 0)
        			&& !skinName.equalsIgnoreCase("default")) {
        		File file = null;
        		File cacheFile = null;
        		String cacheFileName = null;
        		// base.png decides the path. If it exists, the skin's images are used; if not,
        		// bDeleteOld stays false and the bundled drawables are faded instead below.
        		file = new File(skinDir, "base.png");
        		if (file.exists()) {
        			bDeleteOld = true;
        			// Name carries skin and alpha, e.g. skin "x" at alpha 40 gives x_base_40.png,
        			// so different settings don't overwrite each other.
        			cacheFile = new File(cacheDir, skinName + "_base_" + 
                            String.valueOf(alpha) + ".png");
        			cacheFileName = cacheFile.getName();
        			saveBackgroundWithAlpha(0, file, cacheFile, alpha);
        		} else {
        			cacheFileName = null;
        		}
        		
            	// May store null, which clears the key when the skin has no base.png.
            	this.prefs.putString("bg_normal", cacheFileName);
        		
        		// If a variant below is missing, cacheFileName keeps its earlier value, so the key
        		// stores the last name made before it (or null).
        		file = new File(skinDir, "base_small.png");
        		if (file.exists()) {
        			cacheFile = new File(cacheDir, skinName + "_base_small_" + 
                            String.valueOf(alpha) + ".png");
        			cacheFileName = cacheFile.getName();
        			saveBackgroundWithAlpha(0, file, cacheFile, alpha);
        		}
        		this.prefs.putString("bg_small", cacheFileName);
        		
        		file = new File(skinDir, "base_land.png");
        		if (file.exists()) {
        			cacheFile = new File(cacheDir, skinName + "_base_land_" + 
                            String.valueOf(alpha) + ".png");
        			cacheFileName = cacheFile.getName();
        			saveBackgroundWithAlpha(0, file, cacheFile, alpha);
        		}
        		this.prefs.putString("bg_land", cacheFileName);

        		file = new File(skinDir, "base_small_land.png");
        		if (file.exists()) {
        			cacheFile = new File(cacheDir, skinName + "_base_small_land_" + 
                            String.valueOf(alpha) + ".png");
        			cacheFileName = cacheFile.getName();
        			saveBackgroundWithAlpha(0, file, cacheFile, alpha);
        		}
        		this.prefs.putString("bg_small_land", cacheFileName);
        	}

        	// Reached for the default skin, a blank name, or a skin without base.png. All four
        	// keys then point at faded copies of the bundled drawables.
        	if (!bDeleteOld) {
        		File bgndFile = new File(cacheDir, "default_base_" + 
                        String.valueOf(alpha) + ".png");
        		// The null source is fine because the non-zero resource id is decoded instead.
        		saveBackgroundWithAlpha(R.drawable.base, null, bgndFile, alpha);
        		this.prefs.putString("bg_normal", bgndFile.getName());

        		bgndFile = new File(cacheDir, "default_base_small_" + 
                        String.valueOf(alpha) + ".png");
        		saveBackgroundWithAlpha(R.drawable.base_small, null, bgndFile, alpha);
        		this.prefs.putString("bg_small", bgndFile.getName());

        		bgndFile = new File(cacheDir, "default_base_land_" + 
                        String.valueOf(alpha) + ".png");
        		saveBackgroundWithAlpha(R.drawable.base_land, null, bgndFile, alpha);
        		this.prefs.putString("bg_land", bgndFile.getName());

        		bgndFile = new File(cacheDir, "default_base_small_land_" + 
                        String.valueOf(alpha) + ".png");
        		saveBackgroundWithAlpha(R.drawable.base_small_land, null, bgndFile, alpha);
        		this.prefs.putString("bg_small_land", bgndFile.getName());
        	}
    	}
    }
	
    /**
     * Maps 0–9 to the drawable and skin name nN. Any other digit leaves id 0 and an empty name, so
     * the external lookup is skipped and resource 0 is set unless a matching file turns up in
     * private files.
     */
    public final void setDigitImage(RemoteViews views, int viewId, int digit) {
    	int id = 0;
    	String fileName = "";
    	switch(digit) {
    		case 0:
    			id = R.drawable.n0;
    			fileName = "n0";
    			break;
    		case 1:
    			id = R.drawable.n1;
    			fileName = "n1";
    			break;
    		case 2:
    			id = R.drawable.n2;
    			fileName = "n2";
    			break;
    		case 3:
    			id = R.drawable.n3;
    			fileName = "n3";
    			break;
    		case 4:
    			id = R.drawable.n4;
    			fileName = "n4";
    			break;
    		case 5:
    			id = R.drawable.n5;
    			fileName = "n5";
    			break;
    		case 6:
    			id = R.drawable.n6;
    			fileName = "n6";
    			break;
    		case 7:
    			id = R.drawable.n7;
    			fileName = "n7";
    			break;
    		case 8:
    			id = R.drawable.n8;
    			fileName = "n8";
    			break;
    		case 9:
    			id = R.drawable.n9;
    			fileName = "n9";
    			break;
    	}
    	
    	setSkinnedImage(views,viewId,id,fileName);
    }
    
    /**
     * fileName is a skin image name without extension. The bundled resId is used only when neither
     * private nor external storage holds the image.
     */
    public final void setSkinnedImage(RemoteViews views, int viewId, int resId, String fileName) {
    	Uri uri = null;
    	if (this.prefs.isSkinCache()) {
    		File skinDir = this.context.getFilesDir();
        	File skinFile = new File(skinDir, fileName + ".png");
            if (skinFile.exists()) {
            	uri = Uri.parse(skinFile.getAbsolutePath());
            } else {
            	// An "_alt" image falls back to its plain form, e.g. tab_alt.png to tab.png,
            	// before giving up on private files.
            	skinFile = new File(skinDir, fileName.replace("_alt", "") + ".png");
            	if (skinFile.exists()) {
            		uri = Uri.parse(skinFile.getAbsolutePath());
            	}
            }
    	}

    	// External skins are checked only when the private lookup found nothing and storage is
    	// mounted.
    	if ((uri == null) && WeatherUtils.isExternalStorageMounted()) {
    		String skinName = this.prefs.getClockSkin();
    		// The default skin and an empty name never touch external storage, so the bundled
    		// resource is used.
    		if ((skinName != null) && (skinName.trim().length() > 0)
    				&& !skinName.equalsIgnoreCase("default")
    				&& (fileName != null) && (fileName.length() > 0)) {
            	File skinFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/clockskins/" + skinName + "/" + fileName + ".png");
                if (skinFile.exists()) {
                	uri = Uri.parse(skinFile.getAbsolutePath());
                } else {
                	skinFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/clockskins/" + skinName + "/" + fileName.replace("_alt", "") + ".png");
                	if (skinFile.exists()) {
                		uri = Uri.parse(skinFile.getAbsolutePath());
                	}
                }
    		}    		
    	}
    		
    	if (uri == null) {
    		views.setImageViewResource(viewId, resId);
    	} else {
    		views.setImageViewUri(viewId, uri);
    	}
    }
    
    /**
     * Updates either the RemoteViews view or, when views is null or viewId is 0, the plain
     * ImageView. The condition text picks the icon.
     */
    public final void setWeatherIcon(RemoteViews views, int viewId, ImageView imageView, String condition, boolean isDay) {
    	String fileName = "";
    	int resId = 0;
    	// A null or blank condition leaves fileName empty and resId 0, which later clears the
    	// image.
    	if ((condition == null) || (condition.trim().length() == 0)) {
    		
    	} else if (WeatherUtils.isClearCondition(condition)) {
    		fileName = isDay ? "weather_sunny" : "weather_sunny_n";
    		resId = isDay ? R.drawable.weather_sunny : R.drawable.weather_sunny_n;
    	} else if (WeatherUtils.isMostlyClearCondition(condition)) {
    		fileName = isDay ? "weather_mostlysunny" : "weather_mostlysunny_n";
    		resId = isDay ? R.drawable.weather_mostlysunny : R.drawable.weather_mostlysunny_n;
    	} else if (WeatherUtils.isPartlyClearCondition(condition)) {
    		fileName = isDay ? "weather_mostlycloudy" : "weather_mostlycloudy_n";
    		resId = isDay ? R.drawable.weather_mostlycloudy : R.drawable.weather_mostlycloudy_n;
    	} else if (WeatherUtils.isCloudyCondition(condition)) {
    		fileName = isDay ? "weather_cloudy" : "weather_cloudy_n";
    		// Several branches pick a night file name but keep the day drawable as resId, so night
    		// differs only when a skin file is found.
    		resId = R.drawable.weather_cloudy;
    	} else if (condition != null && condition.equalsIgnoreCase("Windy")) {
    		fileName = isDay ? "weather_windy" : "weather_windy_n";
    		resId = R.drawable.weather_windy;
    	} else if (WeatherUtils.isShowerCondition(condition)) {
    		fileName = isDay ? "weather_chancerain" : "weather_chancerain_n";
    		resId = isDay ? R.drawable.weather_chancerain : R.drawable.weather_chancerain_n;
    	} else if (WeatherUtils.isDrizzleCondition(condition)) {
    		fileName = isDay ? "weather_lightrain" : "weather_lightrain_n";
    		resId = R.drawable.weather_lightrain;
    	} else if (WeatherUtils.isRainCondition(condition)) {
    		fileName = isDay ? "weather_rain" : "weather_rain_n";
    		resId = R.drawable.weather_rain;
    	} else if (WeatherUtils.isThunderstormCondition(condition)) {
    		fileName = isDay ? "weather_storm" : "weather_storm_n";
    		resId = R.drawable.weather_storm;
    	} else if (WeatherUtils.isThunderstormChance(condition)) {
    		fileName = isDay ? "weather_chancestorm" : "weather_chancestorm_n";
    		resId = isDay ? R.drawable.weather_chancestorm : R.drawable.weather_chancestorm_n;
    	} else if (WeatherUtils.isFreezingCondition(condition)) {
    		fileName = isDay ? "weather_icyrain" : "weather_icyrain_n";
    		resId = R.drawable.weather_icyrain;
    	} else if (WeatherUtils.isSnowChance(condition)) {
    		fileName = isDay ? "weather_chancesnow" : "weather_chancesnow_n";
    		resId = isDay ? R.drawable.weather_chancesnow : R.drawable.weather_chancesnow_n;
    	} else if (WeatherUtils.isSnowCondition(condition)) {
    		fileName = isDay ? "weather_snow" : "weather_snow_n";
    		resId = R.drawable.weather_snow;
    	} else if (WeatherUtils.isFogCondition(condition)) {
    		fileName = isDay ? "weather_fog" : "weather_fog_n";
    		resId = isDay ? R.drawable.weather_fog : R.drawable.weather_fog_n;
    	}
    	
    	Uri uri = null;
    	// A non-empty fileName means a condition matched; only then are skin files searched.
    	if (fileName.length() > 0) {
    		if (this.prefs.isSkinCache()) {
        		File skinDir = this.context.getFilesDir();
            	File skinFile = new File(skinDir, fileName + ".png");
                if (skinFile.exists()) {
                	uri = Uri.parse(skinFile.getAbsolutePath());
                } else {
                	// Night names fall back to the day image, e.g. weather_fog_n to weather_fog.
                	// replace removes every "_n" in the name.
                	skinFile = new File(skinDir, fileName.replace("_n", "") + ".png");
                	if (skinFile.exists()) {
                		uri = Uri.parse(skinFile.getAbsolutePath());
                	}
                }
        	}

        	if ((uri == null) && WeatherUtils.isExternalStorageMounted()) {
        		// Weather icons follow the weather skin setting, not the clock skin.
        		String skinName = this.prefs.getWeatherSkin();
        		if ((skinName != null) && (skinName.trim().length() > 0)
        				&& !skinName.equalsIgnoreCase("default")) {
                	File skinFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/weatherskins/" + skinName + "/" + fileName + ".png");
                    if (skinFile.exists()) {
                    	uri = Uri.parse(skinFile.getAbsolutePath());
                    } else {
                    	skinFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/weatherskins/" + skinName + "/" + fileName.replace("_n", "") + ".png");
                    	if (skinFile.exists()) {
                    		uri = Uri.parse(skinFile.getAbsolutePath());
                    	}
                    }
        		}    		
        	}    		
    	} else {
    		// With no matching condition, resource 0 is set, which empties the image, and nothing
    		// more is done.
    		if (resId == 0) {

    			if ((views != null) && (viewId != 0)) {
    	            views.setImageViewResource(viewId, 0);
    	        } else if (imageView != null) {
    	        	imageView.setImageResource(0);
    	        }    			
        		
    	        return;
    		}
    	}

    	// RemoteViews takes precedence; the ImageView is updated only when no usable view id is
    	// given.
    	if ((views != null) && (viewId != 0)) {
	        if (uri == null) {
	            views.setImageViewResource(viewId, resId);
	        } else {
	            views.setImageViewUri(viewId, uri);
	        }
	    } else if (imageView != null) {
	        if (uri == null) {
	        	imageView.setImageResource(resId);
	        } else {
	        	imageView.setImageURI(uri);
	        }
	    }
    }
    
    /**
     * Resolves the widget background for the current orientation and size into view R.id.base.
     */
    public final void setBackground(RemoteViews views, boolean bShowSmall) {
    	Uri uri = null;
        
    	boolean bShowLand = WeatherUtils.isLandscape(this.context);
    	if (this.prefs.isSkinCache()) {
    		File skinDir = this.context.getFilesDir();
            // In cache mode private files serve as both the faded-copy folder and the skin folder.
            uri = resolveBackgroundUri(skinDir, skinDir, bShowSmall, bShowLand);
    	}

    	if ((uri == null) && WeatherUtils.isExternalStorageMounted()) {
    		String skinName = this.prefs.getClockSkin();
	        // External lookup tries the faded copies in the cache folder first, then the skin's
	        // own images.
	        File skinDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/clockskins/" + skinName);
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");
            uri = resolveBackgroundUri(cacheDir, skinDir, bShowSmall, bShowLand);
    	}
    	
    	// Nothing found anywhere falls back to the bundled drawable for the same size and
    	// orientation.
    	if (uri == null) {
    		if (!bShowSmall) {
            	views.setImageViewResource(R.id.base, (!bShowLand) ? R.drawable.base : R.drawable.base_land);
            } else {
            	views.setImageViewResource(R.id.base, (!bShowLand) ? R.drawable.base_small : R.drawable.base_small_land);
            }    		
    	} else {
    		views.setImageViewUri(R.id.base, uri);
    	}
    }
    
    /**
     * Removes private copies of skin base images and of the stored faded backgrounds. With
     * bMoveToCache the backgrounds are first copied to the external cache.
     */
    public final void clearBackgrounds(boolean bMoveToCache) {
    	// Context.deleteFile works on private files by bare name, so names are used as they stand.
    	for (int i = 0; i < baseFileNames.length; i++) {
        	this.context.deleteFile(baseFileNames[i]);
        }

        File dataDir = this.context.getFilesDir();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache/");

        String fileName = prefs.getString("bg_normal");
        // A null name means no background was recorded for this key, so there is nothing to copy
        // or delete.
        if (fileName != null) {
        	File file = new File(dataDir, fileName);
    		if (bMoveToCache) {
            	File cacheFile = new File(cacheDir, fileName);
                // The copy must run before deleteFile or there is no source left; a failed copy
                // does not stop the delete.
                copyFile(file, cacheFile);
    		}
    		this.context.deleteFile(fileName);
        }

        fileName = prefs.getString("bg_small");
        if (fileName != null) {
        	File file = new File(dataDir, fileName);
    		if (bMoveToCache) {
            	File cacheFile = new File(cacheDir, fileName);
                copyFile(file, cacheFile);
    		}
    		this.context.deleteFile(fileName);
        }
        
        fileName = prefs.getString("bg_land");
        if (fileName != null) {
        	File file = new File(dataDir, fileName);
    		if (bMoveToCache) {
            	File cacheFile = new File(cacheDir, fileName);
                copyFile(file, cacheFile);
    		}
    		this.context.deleteFile(fileName);
        }

        fileName = prefs.getString("bg_small_land");
        if (fileName != null) {
        	File file = new File(dataDir, fileName);
    		if (bMoveToCache) {
            	File cacheFile = new File(cacheDir, fileName);
                copyFile(file, cacheFile);
    		}
    		this.context.deleteFile(fileName);
        }
    }
    
    /**
     * Deletes each recorded background from the external cache and from private files. Null or
     * empty names are skipped by deleteCachedFile.
     */
    public final void deleteBackgroundFiles() {
    	deleteCachedFile(prefs.getString("bg_normal"));
    	deleteCachedFile(prefs.getString("bg_land"));
    	deleteCachedFile(prefs.getString("bg_small"));
    	deleteCachedFile(prefs.getString("bg_small_land"));
    }

    /**
     * Copies the current clock skin's images and the recorded faded backgrounds from external
     * storage into private files, where cache-mode lookups read them.
     */
    public final void deleteClockSkinFiles() {
    	String skinName = this.prefs.getClockSkin();
        // Default or blank skins have no folder to copy from, but the faded backgrounds below are
        // still copied.
        if ((skinName == null) || (skinName.trim().length() == 0)
        		|| skinName.equalsIgnoreCase("default")) {
            
        } else {
            File skinDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/clockskins/" + skinName);
            for (int i = 0; i < baseFileNames.length; i++) {
            	File file = new File(skinDir, baseFileNames[i]);
                // The null dest makes copyFile write a private file with the same name. Names
                // absent from the skin folder are skipped.
                copyFile(file, (File)null);
            }
        }
        
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/cache");

        String fileName = prefs.getString("bg_normal");
        if (fileName != null) {
        	File cacheFile = new File(cacheDir, fileName);
            // The stored faded copy is brought into private files, where resolveBackgroundUri
            // finds it by the same name.
            copyFile(cacheFile, (File)null);
        }

        fileName = prefs.getString("bg_small");
        if (fileName != null) {
        	File cacheFile = new File(cacheDir, fileName);
            copyFile(cacheFile, (File)null);
        }
        
        fileName = prefs.getString("bg_land");
        if (fileName != null) {
        	File cacheFile = new File(cacheDir, fileName);
            copyFile(cacheFile, (File)null);
        }

        fileName = prefs.getString("bg_small_land");
        if (fileName != null) {
        	File cacheFile = new File(cacheDir, fileName);
            copyFile(cacheFile, (File)null);
        }
    }

    /**
     * Copies the weather skin's icons listed in weatherFileNames into private files; the default
     * or a blank skin copies nothing.
     */
    public final void deleteWeatherSkinFiles() {
    	String skinName = this.prefs.getWeatherSkin();
        if ((skinName == null) || (skinName.trim().length() == 0)
        		|| skinName.equalsIgnoreCase("default")) {
            return;
        }

        File skinDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/fancywidget/weatherskins/" + skinName);
        for (int i = 0; i < weatherFileNames.length; i++) {
        	File file = new File(skinDir, weatherFileNames[i]);
            copyFile(file, (File)null);
		}
    }

    /**
     * Removes only the listed icon names from private files; other files there stay.
     */
    public final void deleteInternalWeatherFiles() {
    	for (int i = 0; i < weatherFileNames.length; i++) {
        	this.context.deleteFile(weatherFileNames[i]);
        }
    }
    
	/**
	 * Names of clock-skin images copied into and cleared from private storage: four backgrounds,
	 * ten digits and the other clock parts.
	 */
	private static String[] baseFileNames = new String[] { "base.png", 
			"base_small.png", 
			"base_land.png", 
			"base_small_land.png", 
            "n0.png", 
            "n1.png", 
            "n2.png", 
            "n3.png", 
            "n4.png", 
            "n5.png", 
            "n6.png", 
            "n7.png", 
            "n8.png", 
            "n9.png", 
            "am.png", 
            "pm.png", 
            "dots.png",
            "tab.png",
            "tab_alt.png" };
	
	/**
	 * Icon names copied for a weather skin. Several night names are absent, so in cache mode those
	 * icons resolve through the "_n"-stripped day name.
	 */
	private static String[] weatherFileNames = new String[] { "weather_sunny.png", 
			"weather_sunny_n.png", 
			"weather_mostlysunny.png", 
			"weather_mostlysunny_n.png", 
			"weather_cloudy.png", 
            "weather_mostlycloudy.png", 
            "weather_mostlycloudy_n.png", 
            "weather_rain.png", 
            "weather_lightrain.png", 
            "weather_icyrain.png", 
            "weather_snow.png", 
            "weather_storm.png", 
            "weather_windy.png", 
            "weather_fog.png", 
            "weather_fog_n.png", 
            "weather_chancerain.png", 
            "weather_chancerain_n.png",
            "weather_chancesnow.png",
            "weather_chancesnow_n.png",
            "weather_chancestorm.png",
            "weather_chancestorm_n.png" };
	
}
