// Stand-in for io.github.rockerhieu:emojicon's EmojiconTextView. The served 1.4.1 is built on the
// pre-androidx support library, which the androidx conference app cannot link; the platform
// TextView draws emoji itself.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
