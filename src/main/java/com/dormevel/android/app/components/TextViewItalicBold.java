/*
 * Text view that draws its text in the Georgia asset font with bold-italic style; each of the
 * three constructors calls init after the superclass has set up the view.
 */
package com.dormevel.android.app.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dormevel.android.app.libs.Utils;

public class TextViewItalicBold extends android.widget.TextView {

	public TextViewItalicBold(Context context) {
		super(context);
		init();
	}

	public TextViewItalicBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewItalicBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
    }

    protected void init() {
        setTypeface(Utils.getFontRegular(getContext()), Typeface.BOLD_ITALIC);
    }

}
