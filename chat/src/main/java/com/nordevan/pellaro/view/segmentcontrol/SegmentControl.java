package com.nordevan.pellaro.view.segmentcontrol;

import android.content.Context;
import android.util.AttributeSet;

import com.nordevan.pellaro.R;

/**
 * A row of segments, one selected (the tabs "recent chats" / "contacts" of the pickers, unless other texts are set);
 * a tap selects a segment and tells the listener its index.
 */
public class SegmentControl extends com.sevenheaven.segmentcontrol.SegmentControl {

    /** Told the index of a tapped segment, under both names. */
    public interface OnSegmentControlClickListener {
        default void onSegmentClick(int index) {
        }

        default void onSegmentSelected(int index) {
        }
    }

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(context.getString(R.string.title_recent_chat), context.getString(R.string.contact));
    }

    public void setOnSegmentControlClickListener(final OnSegmentControlClickListener listener) {
        super.setOnSegmentControlClickListener(listener == null ? null : index -> {
            listener.onSegmentClick(index);
            listener.onSegmentSelected(index);
        });
    }
}
