/*
 * Draws totalPage dots on a centred row and colours the dot at currentPage white, the rest grey.
 * Both setters redraw at once, and dot size follows the view's height.
 */
package com.vallanor.impay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page in a centred row, the current page's dot highlighted.
 */
public class PageIndicatorView extends View {

	private int totalPage = 0;
	private int currentPage = 0;
	private Paint paint;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 4f;
		float space = radius * 3;
		// The dots are centred as a whole. With height 20 the radius is 5 and the spacing 15;
		// three pages in width 100 start at (100 − 30) / 2 = 35, giving centres 35, 50 and 65.
		float x = (getWidth() - space * (totalPage - 1)) / 2;
		for (int i = 0; i < totalPage; i++) {
			// A currentPage outside 0..totalPage−1 leaves every dot grey. A totalPage of zero
			// draws nothing.
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * space, getHeight() / 2f, radius, paint);
		}
	}
}
