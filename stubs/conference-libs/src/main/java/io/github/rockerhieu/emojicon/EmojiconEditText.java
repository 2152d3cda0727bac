// Stand-in for io.github.rockerhieu:emojicon's EmojiconEditText. The served 1.4.1 is built on the
// pre-androidx support library, which the androidx conference app cannot link; the platform
// EditText draws emoji itself.
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
