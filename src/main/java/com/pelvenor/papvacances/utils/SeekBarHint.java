/*
 * Seek bar that draws its current progress as gray text near the thumb, on top of the normal bar,
 * except when progress equals the maximum.
 */
package com.pelvenor.papvacances.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar with hint to show thumb value text.
 */
public class SeekBarHint extends SeekBar {

	private Rect rect;
	private Paint paint;

	public SeekBarHint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	public SeekBarHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public SeekBarHint(Context context) {
		super(context);
		setUp();
	}
	
	private void setUp() {
		rect = new Rect();
		paint = new Paint();
		float fontSizeSp = 18.0f;
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		
		// Converts 18 sp to pixels and rounds: with a scaledDensity of 2.0 this gives 36.5, which
		// truncates to 36.
		paint.setTextSize((int) ((fontSizeSp*scale) + 0.5f));
		paint.setColor(getResources().getColor(android.R.color.darker_gray));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final float multiplier= (float) this.getWidth() /this.getMax();
		final float thumbPos = multiplier*this.getProgress();
		float extraAdjustment = 0;

		// Shifts the label by thumbOffset at progress 0, by zero at the midpoint and by minus
		// thumbOffset at max. With max 100, progress 25 and an offset of 16, the shift is 16 -
		// 25/50*16 = 8.
		if(this.getMax()/2>this.getProgress()){
			extraAdjustment = getThumbOffset()- this.getProgress()/
					(float)(this.getMax()/2)*this.getThumbOffset();
		}
		else{
			extraAdjustment = getThumbOffset()+
					this.getProgress()/(float)(this.getMax()/2)*-getThumbOffset();
		}

		String txt=""+this.getProgress();

		paint.getTextBounds(txt, 0, txt.length(), rect);
		final float w=rect.right-rect.left;

		if(this.getProgress()!=this.getMax()) {
			// Centres the text on the thumb by subtracting half its measured width, with the
			// baseline a third of the way down the view.
			canvas.drawText(""+this.getProgress(), thumbPos+extraAdjustment - w/2.0f,this.getHeight()/3, paint);
		}
	}

}
