/*
 * Stand-in for the TypefaceTextView library (not served by any registry): a TextView that draws
 * in the asset font named by its customTypeface attribute.
 */
package com.mobsandgeeks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
		String typeface = values.getString(R.styleable.TypefaceTextView_customTypeface);
		values.recycle();
		if (typeface != null && !isInEditMode()) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
		}
	}
}
