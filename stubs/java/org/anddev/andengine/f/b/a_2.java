// Stand-in for AndEngine's Font (GLES1): measures text with its typeface, size and colour through Android's Paint; no glyphs are drawn.
package org.anddev.andengine.f.b;

import android.graphics.Paint;
import android.graphics.Typeface;

public class a_2 {
	private final Paint mPaint = new Paint();

	public a_2(org.anddev.andengine.f.c.b_2 pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	/** Height of one line, from the ascent to the descent. */
	public synchronized int getLineHeight() {
		Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	public synchronized float getStringWidth(String pText) {
		return mPaint.measureText(pText);
	}
}
