// Stand-in for com.github.ornolfr.ratingview.RatingView (not served): a star rating bar that tells
// its listener (RatingView.OnRatingChangedListener) the old and the new rating when the user changes it.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class RatingView extends RatingBar {

    /** Rating change listener: onRatingChange(oldRating, newRating). */
    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }

    private OnRatingChangedListener listener;
    private float lastRating;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
        lastRating = getRating();
        super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                float old = lastRating;
                lastRating = rating;
                if (listener != null && fromUser) {
                    listener.onRatingChange(old, rating);
                }
            }
        });
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }
}
