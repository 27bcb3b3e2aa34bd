/*
 * A Gallery with no added behaviour; its two-argument constructor is the one layout inflation
 * calls.
 */
package com.vallanor.impay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The home banner: a Gallery of the advertising pictures, inflated from main_ipos_ksb.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
