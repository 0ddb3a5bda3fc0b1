/*
 * TextView that, when doThedraw is set, paints a green oval behind its text before the normal text
 * drawing.
 */
package com.ZaldeNix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class minTextView extends TextView {
	public boolean doThedraw=false;
	
	public minTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	
	@Override
    protected void onDraw(Canvas canvas) {
		Paint ourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ourPaint.setColor(Color.GREEN); 
        ourPaint.setStrokeWidth(2);
        
        if (doThedraw){
        	// The paint keeps its default fill style, so the oval is filled; it is inset 2 px at
        	// left and top and 4 px at right and bottom.
        	canvas.drawOval(new RectF(2, 2, getWidth()-4, getHeight()-4), ourPaint);
        }
        
		super.onDraw(canvas);
	}
}
