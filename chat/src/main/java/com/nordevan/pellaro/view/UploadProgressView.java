/*
 * A View that draws upload progress as a semi-transparent dark overlay over the part not yet done,
 * shrinking from the bottom up, with the percentage printed in white near the center.
 */
package com.nordevan.pellaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class UploadProgressView extends View {

    Context context;
    private Paint paint;
    int progress = 0;

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


        paint.setColor(Color.parseColor("#70000000"));
        // Integer math multiplies before dividing: with height 200 and progress 40 the overlay
        // spans 0 to 120 and the clear part spans 120 to 200.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight() - this.getHeight() * progress / 100, paint);
        paint.setColor(Color.parseColor("#00000000"));
        canvas.drawRect(0, this.getHeight() - this.getHeight() * progress / 100, this.getWidth(), this.getHeight(), paint);

        paint.setTextSize(30);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(2);
        Rect rect = new Rect();
        // Measuring 100% instead of the current text fixes the left edge, so the label does not
        // shift as its digit count changes.
        paint.getTextBounds("100%", 0, 4, rect);
        canvas.drawText(progress + "%", this.getWidth()/2 - rect.width()/2, this.getHeight()/2, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate can be called from a non-UI thread; the new value appears on the next
        // draw.
        postInvalidate();
    }

}
