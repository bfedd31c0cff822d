/*
 * A TextView whose three constructors each end in init(). Every way of creating it, from code or
 * from layout inflation, therefore gets the shared font from Utils with the italic style.
 */
package com.dormevel.android.app.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dormevel.android.app.libs.Utils;

/**
 * TextView drawn in the Georgia asset font, styled italic.
 */
public class TextViewItalic extends android.widget.TextView {

	public TextViewItalic(Context context) {
		super(context);
		init();
	}

	public TextViewItalic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewItalic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		setTypeface(Utils.getFontRegular(getContext()), Typeface.ITALIC);
	}

}
