/*
 * Lets the user pick the widget text color with a hue and saturation palette and a value slider,
 * which share one listener and show their result in a hex preview. The starting color comes from a
 * ColorSlot kept across a configuration change, or else from the stored settings, falling back to
 * the white color resource. Reset returns both widgets to the starting color, Default applies the
 * white resource color, Cancel just finishes, and the OK button is given its own
 * ColorApplyListener.
 */
package com.ixrazo.fancywidget.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.common.StackTraceReporter;

public class ColorPickerActivity extends Activity {
    WeatherSettings prefs = null;

	ColorPickerPalette hsPalette;
    ColorValueSlider valueSlider;

	/**
	 * currentColor is the color being edited, initialColor is where Reset returns to, and
	 * defaultColor is what the Default button applies.
	 */
	int currentColor;
	int initialColor;
    int defaultColor;
	
	private TextView previewView;
	private String hexText;
    private ItemClickListener colorListener = new ColorSelectListener(this);

    private final View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View view) {
            final Intent intent = new Intent();

            if (prefs != null) {
            	prefs.setTextColor(currentColor);
            } else {
	            intent.putExtra(WeatherSettings.WIDGET_TEXT_COLOR, currentColor);
	            ColorPickerActivity.this.setResult(RESULT_OK, intent);
            }
            
            ColorPickerActivity.this.finish();
        }
    };
    
    private final View.OnClickListener resetListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// Both widgets need setColorAndRedraw here, because plain setColor only stores the HSV
        	// values and leaves the indicator and the slider gradient as they were drawn.
        	currentColor = initialColor;
        	hsPalette.setColorAndRedraw(currentColor);
        	valueSlider.setColorAndRedraw(currentColor);
        	updatePreview();
        }
    };
    
    private final View.OnClickListener defaultListener = new View.OnClickListener() {
        public void onClick(View view) {
        	currentColor = defaultColor;
        	hsPalette.setColorAndRedraw(currentColor);
        	valueSlider.setColorAndRedraw(currentColor);
        	updatePreview();
        }
    };
    
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            ColorPickerActivity.this.finish();
        }
    };
    
    /**
     * Expects all eight hex digits, as for an opaque color: 0xFF112233 becomes "FF112233", and
     * dropping the first two alpha digits leaves "#112233".
     */
    void updatePreview() {
    	hexText = Integer.toHexString(currentColor).toUpperCase();
    	hexText = hexText.substring(2, hexText.length());
    	previewView.setText("#" + hexText);
    	previewView.setTextColor(currentColor);
    }
    
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
        StackTraceReporter.register(this);
        
        prefs = new WeatherSettings(this);
		defaultColor = getResources().getColor(R.color.white);

		// After a configuration change such as rotation, the color being edited comes back from
		// onRetainNonConfigurationInstance instead of the stored setting.
		ColorSlot savedState = (ColorSlot) getLastNonConfigurationInstance();

		if (savedState != null) {
			initialColor = savedState.value;
		} else {
            initialColor = prefs.getTextColor(defaultColor);
        }
		currentColor = initialColor;
		
	    setContentView(R.layout.color_picker);
			    
	    previewView = (TextView)findViewById(R.id.preview);

		valueSlider = (ColorValueSlider)findViewById(R.id.vslider);
		// Only the color is stored here; the palette places its indicator and the slider paints
		// its gradient when they are first measured.
		valueSlider.setColor(currentColor);
		valueSlider.setListener(colorListener);
		
		hsPalette = (ColorPickerPalette)findViewById(R.id.hspalette);
		hsPalette.setColor(currentColor);
		hsPalette.setListener(colorListener);
		// The palette takes focus so trackball movement steers hue and saturation first.
		hsPalette.requestFocus();
		
	    updatePreview();

	    findViewById(R.id.btn_ok).setOnClickListener(new ColorApplyListener(this));
    	findViewById(R.id.btn_reset).setOnClickListener(resetListener);
	    findViewById(R.id.btn_default).setOnClickListener(defaultListener);
	    findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);	    
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
	    final ColorSlot value = new ColorSlot(this);
	    value.value = currentColor;
	    return value;
	}

	@Override
	public void onStart() {
	    super.onStart();

	    com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
	@Override
    public void onStop() {
        super.onStop();

        com.flurry.android.FlurryAgent.onEndSession(this);
    }
}
