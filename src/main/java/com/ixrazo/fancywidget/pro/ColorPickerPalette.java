/*
 * Draws a circular hue and saturation picker: the angle around the center selects the hue and the
 * distance from the center selects the saturation, while the value is only held in hsv and shown
 * by darkening the whole disc. The fill paint composes a sweep of hue stops with a radial
 * white-to-black gradient in SCREEN mode, so the center is white and the rim is fully saturated.
 * The shade paint then multiplies a gray of the current value over that fill. Touch and trackball
 * moves turn a position into hsv, move the indicator and pass the new color to the listener.
 * setColor and setColorAndRedraw go the other way, and placing the indicator needs the radius set
 * in onMeasure.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

    class ColorPickerPalette extends View {
        private ItemClickListener listener;
        
        /**
         * Hue in degrees from 0 to 360, with saturation and value from 0 to 1, in the layout
         * Color.colorToHSV fills.
         */
        private float hsv[] = new float[3];
        /**
         * Indicator position as x and y pixel offsets from the circle's center, the origin onDraw
         * translates to.
         */
        private int[] center = new int[2];
        private Shader shader = null;
        private float radius;
        
        /**
         * The stops run from red back to red, so the sweep closes without a seam. Going red,
         * magenta, blue makes the hue fall as the screen angle grows clockwise, which is why
         * updateIndicator mirrors the hue.
         */
        private int[] hueColors = {
        		0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
        		0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
        };

        private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint shadePaint;
        private Paint strokePaint;
     
        /**
         * Linear blend rounded to an integer: a = 0, b = 255 and t = 0.5 give round(127.5) = 128.
         */
        private static int interpolate(int a, int b, float t) {
            return Math.round((b - a) * t) + a;
        }

        /**
         * Maps pos in 0..1 to a color along the stops, clamping outside that range. With seven
         * stops, pos = 0.25 becomes 1.5, a halfway blend of magenta and blue. Red goes from 255 to
         * 0 as 128 and blue stays 255, giving 0xFF8000FF, a hue of about 270 degrees.
         */
        private static int colorAt(int[] hColors, float pos) {
            int c;

            if (pos <= 0)
                c = hColors[0];
            else if (pos >= 1)
                c = hColors[hColors.length - 1];
            else {
                int a, a0, a1, r, g, b;
                pos *= hColors.length - 1;
                a = (int)pos;
                pos -= a;
                a0 = hColors[a];
                a1 = hColors[a+1];
                a = interpolate(Color.alpha(a0), Color.alpha(a1), pos);
                r = interpolate(Color.red(a0), Color.red(a1), pos);
                g = interpolate(Color.green(a0), Color.green(a1), pos);
                b = interpolate(Color.blue(a0), Color.blue(a1), pos);
                c = Color.argb(a, r, g, b);
            }
            return c;
        }

        /**
         * Saturation times radius gives the distance and the mirrored hue gives the angle. Hue 270
         * with saturation 1 and radius 100 gives theta = pi/2 and center (0, 100), straight below
         * the middle since screen y grows downward. Before the first measure radius is 0, so the
         * indicator sits in the middle.
         */
        private void updateIndicator() {
            float rho = hsv[1]*radius;
            // hue in degrees converted to radians, mirrored around the circle
            float theta = 2f*(float)Math.PI - hsv[0] / 57.295776f;
            // The shade is a gray at the current value, which darkens the disc through its
            // MULTIPLY mode.
            shadePaint.setColor(Color.HSVToColor(new float[] { hsv[0], 0, hsv[2]  }));
            center[0] = (int)(rho * Math.cos(theta));
            center[1] = (int)(rho * Math.sin(theta));
        }
        
        /**
         * Only stores the color and leaves the indicator to onMeasure, so this suits setup before
         * layout. Grays get saturation 0 set here explicitly, which setColorAndRedraw does not do.
         */
        public final void setColor(int color) {
            Color.colorToHSV(color, hsv);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            if (((r == g) && (r == b)))
            	hsv[1] = 0;
        }
        
        public final void setListener(ItemClickListener listener) {
        	this.listener = listener;
        }
        
        /**
         * Recomputes the indicator and shade from the new color and schedules a redraw, for
         * changes made after layout.
         */
        public final void setColorAndRedraw(int color) {
            Color.colorToHSV(color, hsv);
            updateIndicator();
            invalidate();
        }
        
        @Override public boolean dispatchTrackballEvent(MotionEvent ev) {
            float dx = ev.getX();
            float dy = ev.getY();
            // The current sample and each historical one count as one pixel: a move carrying two
            // history entries shifts the indicator 3 pixels along each axis that moved.
            int steps = ev.getHistorySize() + 1;
            
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int x = (dx < 0) ? -steps : (dx > 0) ? steps : 0;
                    int y = (dy < 0) ? -steps : (dy > 0) ? steps : 0;
                    center[0] += x;
                    center[1] += y;
                    
                    // Each axis is clamped to the square around the circle first, and the distance
                    // check below then pulls corners back onto the rim.
                    if (center[0] < -radius)
                    	center[0] = (int)Math.round((double)-radius);
                    else if (center[0] > radius)
                    	center[0] = (int)Math.round((double)radius);

                    if (center[1] < -radius)
                    	center[1] = (int)Math.round((double)-radius);
                    else if (center[1] > radius)
                    	center[1] = (int)Math.round((double)radius);
                    
                	float rho = (float)Math.sqrt(center[0]*center[0] + center[1]*center[1]);

                	if (rho > radius)
                        rho = radius;
                	
                    float theta = (float)Math.atan2(center[1], center[0]);

                    // atan2 returns -pi..pi, so the angle becomes a fraction of a turn in 0..1:
                    // theta = -pi/2 gives -0.25, which wraps to 0.75.
                    float tt = theta / (2f * (float)Math.PI);
                    if (tt < 0)
                        tt += 1;

                    // The indicator is written back from the clamped polar form so it stays inside
                    // the disc.
                    center[0] = (int)Math.round(rho * Math.cos(theta));
                    center[1] = (int)Math.round(rho * Math.sin(theta));

                    // The hue is read from the sampled stop color, so it matches what the sweep
                    // draws at that angle. The value in hsv[2] is left unchanged.
                    int c = colorAt(hueColors, tt);
                    float[] hsv2 = new float[3];
                    Color.colorToHSV(c, hsv2);
                    hsv[0] = hsv2[0];
                    hsv[1] = rho / radius;
                    
                    if (listener != null)
                    	listener.onItemClick(this, Color.HSVToColor(hsv));
                    
                    invalidate();
                    break;
            }
            return true;
        }
        
        @Override protected void onDraw(Canvas canvas) {
            // Moves the origin to the circle's center so the disc and the indicator offsets share
            // one frame.
            canvas.translate(radius, radius);
            canvas.drawOval(new RectF(-radius, -radius, radius, radius), fillPaint);
            // Multiplying by the gray scales every channel: a value of 0.5 halves each drawn
            // color.
            canvas.drawOval(new RectF(-radius, -radius, radius, radius), shadePaint);
            strokePaint.setColor(Color.BLACK);
            // A black ring of radius 8 around a white ring of radius 6 keeps the indicator visible
            // on both light and dark areas.
            canvas.drawOval(new RectF(center[0]-8, center[1]-8, center[0]+8, center[1]+8), strokePaint);
            strokePaint.setColor(Color.WHITE);
            canvas.drawOval(new RectF(center[0]-6, center[1]-6, center[0]+6, center[1]+6), strokePaint);
        }
        
        @Override protected void onMeasure(int widthMeasureSpec,
                                           int heightMeasureSpec) {
            
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // The view is always square and sized by the smaller side; radius uses integer
            // division, so 301 pixels gives 150.
            int size = Math.min(width, height);
        	radius = size / 2;
            
            // The shader field is never assigned, so each measure with a non-zero radius rebuilds
            // the shader and places the indicator again: a later size gets its own.
            if ((shader == null) && (radius > 0)) {
                Shader s1 = new SweepGradient(0, 0, hueColors, null);
                Shader s2 = new RadialGradient(0, 0, radius, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
                ComposeShader s3 = new ComposeShader(s1, s2, PorterDuff.Mode.SCREEN);              
                fillPaint.setShader(s3);
                updateIndicator();
            }
            
            setMeasuredDimension(size, size);
        }
        
        @Override public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Touch coordinates are relative to the view's top left, so subtracting radius gives
            // the offset from the center. Touches outside the circle keep their angle but are
            // pulled onto the rim.
            float cx = x - radius;
            float cy = y - radius;
            float rho = (float)Math.sqrt(cx*cx + cy*cy);
            
            if (rho > radius)
                rho = radius;
            
            // Only moves change the color, so a tap without movement picks nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float theta = (float)Math.atan2(cy, cx);

                    float tt = theta / (2f * (float)Math.PI);
                    if (tt < 0)
                        tt += 1;

                    center[0] = (int)Math.round(rho * Math.cos(theta));
                    center[1] = (int)Math.round(rho * Math.sin(theta));

                    int c = colorAt(hueColors, tt);
                    float[] hsv2 = new float[3];
                    Color.colorToHSV(c, hsv2);
                    hsv[0] = hsv2[0];
                    hsv[1] = rho / radius;
                    
                    if (listener != null)
                    	listener.onItemClick(this, Color.HSVToColor(hsv));
                    
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                	// On release the indicator is placed again from the stored hsv, which also
                	// refreshes the shade paint.
                	updateIndicator();
                    invalidate();
                    break;
            }
            return true;
        }

        public ColorPickerPalette(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setDither(true);
            
            shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadePaint.setStyle(Paint.Style.FILL);
            shadePaint.setDither(true);
            // MULTIPLY blends the shade gray into the disc drawn just before it.
            shadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);        
            strokePaint.setStrokeWidth(2);
        }
    }
