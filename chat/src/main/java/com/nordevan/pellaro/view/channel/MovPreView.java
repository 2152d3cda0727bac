/*
 * A RelativeLayout with a getter for its imageView field and four setters that take float width
 * and height limits; in the code shown, construction only calls the superclass.
 */
package com.nordevan.pellaro.view.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MovPreView extends RelativeLayout {
    private ImageView imageView;

    public MovPreView(Context context) {
        // All constructors chain to the three-argument form, so any setup placed there applies
        // however the view is created.
        this(context,null);
    }

    public MovPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageViewMaxWidth(float maxWidth){

    }

    public void setImageViewMinimumWidth(float minWidth){

    }

    public void setImageViewMaxHeight(float maxHeight){

    }

    public void setImageViewMinimumHeight(float minHeight){

    }
}
