/*
 * Draws a horizontal bar for choosing the HSV value of the current hue and saturation, running
 * from the full-brightness color at the left to black at the right. The gradient is painted into
 * an offscreen RGB_565 bitmap that onMeasure creates and redrawGradient fills, and onDraw copies
 * it and overlays a cursor at cursorX. Touch and trackball change hsv[2], move the cursor and send
 * the new color to the listener. setColorAndRedraw brings in a new hue and saturation and repaints
 * the gradient.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

    class ColorValueSlider extends View {
        private ItemClickListener listener;
        /**
         * Both the offscreen bitmap and its canvas are null until the first measure.
         */
        private Bitmap bitmap = null;
        private Canvas canvas = null;
        private float[] hsv = new float[3];
        private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        /**
         * Cursor x in pixels: 0 means value 1 and bitmapWidth means value 0.
         */
        private int cursorX;

        private int defaultWidth;
        private int defaultHeight;
        private int bitmapWidth;
        private int bitmapHeight;

        /**
         * Needs the canvas created in onMeasure. The cursor follows the stored value: width 256
         * and value 0.75 give 256 - 192 = 64.
         */
        private void redrawGradient() {
            int[] hsColors = { 
		    		Color.HSVToColor(new float[] { hsv[0], hsv[1], 1 }),
		    		0xFF000000
    			};
            GradientDrawable gradient = 
            		new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hsColors);
            gradient.setDither(true);
            gradient.setLevel(10000);
            gradient.setBounds(0, 0, bitmapWidth, bitmapHeight);
            gradient.draw(canvas);
            cursorX = bitmapWidth - (int)(hsv[2] * bitmapWidth);
        }
        
        /**
         * Each step moves the value by 1/256, which is one pixel at the default width. A value of
         * 0.5 raised by 3 steps becomes about 0.512, and the result is clamped to 0..1 before the
         * cursor moves.
         */
        private void adjustValue(boolean up, int increment) {
        	hsv[2] += (up ? increment : -increment) / 256f;
            hsv[2] = (hsv[2] < 0) ? 0 : (hsv[2] > 1) ? 1 : hsv[2];      
            cursorX = bitmapWidth - (int)(hsv[2] * bitmapWidth);
            
            if (listener != null)
            	listener.onItemClick(this, Color.HSVToColor(hsv));
            
            invalidate();
        }
        
        /**
         * Only stores the color; the gradient is painted when onMeasure creates the bitmap, so
         * this suits setup before layout.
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
        
        public final void setColorAndRedraw(int color) {
            Color.colorToHSV(color, hsv);
            redrawGradient();
            invalidate();
        }
        
        @Override public boolean dispatchTrackballEvent(MotionEvent ev) {
            float dx = ev.getX();
            int steps = ev.getHistorySize() + 1;
            
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                     // Moving left raises the value, since the bright end is on the left.
                     if (dx < 0)
                     	adjustValue(true, steps);
                     else if (dx > 0)
                    	 adjustValue(false, steps);
                    break;
            }
            return true;
        }
        
        @Override protected void onDraw(Canvas canvas) {
            canvas.translate(0, 0);
            canvas.drawBitmap(bitmap, 0, 0, null);
            cursorPaint.setColor(Color.BLACK);
            // A black bar 12 pixels wide with an 8-pixel white bar inside it, both full height,
            // mark the cursor.
            canvas.drawRect(new Rect(cursorX-6, 0, cursorX+6, bitmapHeight), cursorPaint);
            cursorPaint.setColor(Color.WHITE);
            canvas.drawRect(new Rect(cursorX-4, 0, cursorX+4, bitmapHeight), cursorPaint);
        }

        @Override protected void onMeasure(int widthMeasureSpec,
                int heightMeasureSpec) {

        	int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            
            // Only an exact size is taken as given. AT_MOST caps the default, so a limit of 200
            // with default width 256 gives 200, and UNSPECIFIED uses the default.
            if (widthMode != MeasureSpec.EXACTLY) {
                width = defaultWidth;
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
            }
            
        	int height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            
            if (heightMode != MeasureSpec.EXACTLY) {
                height = defaultHeight;
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
            }
            
            this.bitmapWidth = width;
            this.bitmapHeight = height;
                
            // The bitmap and canvas are created at the first measure, and again when the size changes.
            if (canvas == null || bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                canvas = new Canvas(bitmap);
                redrawGradient();
            }
            
            setMeasuredDimension(width, height);
        }
        
        @Override public boolean onTouchEvent(MotionEvent event) {
            int x = (int) Math.round((double) event.getX());
            // The position is clamped to the bar so the derived value stays within 0..1.
            x = (x < 0) ? 0 : (x > bitmapWidth) ? bitmapWidth : x;
            
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Repeated positions are skipped so the listener is not called again for the same
                // value. On a 256-pixel bar, x = 64 gives 1 - 0.25 = 0.75.
                if (cursorX != x) {
                    cursorX = x;
                	hsv[2] = 1 - (x/(float)bitmapWidth);
                    
                    if (listener != null)
                    	listener.onItemClick(this, Color.HSVToColor(hsv));
                    
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                // Release repaints the gradient from hsv and puts the cursor back where the stored
                // value maps.
                redrawGradient();
                invalidate();
                break;
            }
            return true;
        }

        public ColorValueSlider(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            cursorPaint.setStyle(Paint.Style.STROKE);        
            cursorPaint.setStrokeWidth(2);
            // Without a size from the layout: one pixel per value step, and 40dp high.
            defaultWidth = 256;
            // At a density of 2.0 this gives 80 pixels.
            defaultHeight = Math.round(40 * context.getResources().getDisplayMetrics().density);
        }
    }
