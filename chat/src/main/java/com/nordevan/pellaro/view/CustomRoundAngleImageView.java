/*
 * An image view that clips what it draws to a rectangle with 12-pixel rounded corners. onLayout
 * records the view's width and height, and onDraw builds the clip path from them before the image
 * is drawn. Before the first layout both are zero, so no clipping happens. Below API 18 the view
 * switches to a software layer.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CustomRoundAngleImageView extends AppCompatImageView {

	public CustomRoundAngleImageView(Context context) {
		this(context, null);
		initLayerType();
	}

	public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initLayerType();
	}

	public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayerType();
	}

	private void initLayerType() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Set in onLayout and read in onDraw; they stay at zero until the first layout.
	 */
	float width, height;


	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius in pixels. Each corner is a quadratic curve whose control point is the
		// true corner, for example (width, 0) for the top right.
		int h = 12;

		// Views narrower than 12 pixels or no taller than 12 pixels skip clipping and draw as
		// plain rectangles.
		if (width >= h && height > h) {
			Path path = new Path();
			path.moveTo(h, 0);
			path.lineTo(width - h, 0);
			path.quadTo(width, 0, width, h);
			path.lineTo(width, height - h);
			path.quadTo(width, height, width - h, height);
			path.lineTo(h, height);
			path.quadTo(0, height, 0, height - h);
			path.lineTo(0, h);
			path.quadTo(0, 0, h, 0);
			// The clip is set before super.onDraw, so the image itself is cut to the rounded
			// shape.
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
	}
}
