/*
 * An ImageView with no added behaviour; its two-argument constructor is the one layout inflation
 * calls.
 */
package com.vallanor.impay.score;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lesson picture in the class list and the class detail, inflated from their layouts.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
