/*
 * Shows emoji-capable text with a label under it that appears only when the text needs more lines
 * than the collapsed limit. setText registers a one-shot pre-draw listener before it sets the
 * text, so the check runs after the new text has been laid out. The listener then applies either
 * no line limit or the collapsed limit, depending on the expanded flag, and picks the label text
 * from one of two resource ids. Tapping the label only calls the plus-click listener; the view
 * never changes the expanded flag itself.
 */
package com.nordevan.pellaro.view.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class ExpandTextView extends LinearLayout {
    /**
     * Number of lines shown while collapsed; read from attribute index 2 with a default of 3.
     */
    private int collapsedLines;
    //展开时的文字
    private int expandTextResId;
    //收起时的文字
    private int collapseTextResId;
    //加号（展开或收起）
    private TextView plusText;
    //展开的文字
    private EmojiconTextView contentText;
    /**
     * Read only inside the pre-draw callback, so it must be set before setText to affect the next
     * display.
     */
    private boolean expanded;
    /**
     * When false, the label is hidden while expanded, even if the text is longer than the
     * collapsed limit.
     */
    private boolean showPlusTextWhenExpand = true;
    private OnPlusClickListener plusClickListener;
    private OnExpandStatusListener expandStatusListener;

    public ExpandTextView(Context context) {
        // Attributes are not read here, so collapsedLines keeps its zero default and both
        // resource ids are set to -1 (no label text).
        super(context);
        expandTextResId = -1;
        collapseTextResId = -1;
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    private void initView(){
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_expand_textview,this);
        contentText = findViewById(R.id.tv_content);
        plusText = findViewById(R.id.tv_plus);
        plusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plusClickListener != null){
                    plusClickListener.onPlusClick();
                }
            }
        });
    }

    private void readAttributes(AttributeSet attrs){
        // The styleable entries are read by index (0 expand text, 1 collapse text, 2 line count),
        // and the TypedArray is recycled in finally even if a read throws.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs,R.styleable.ExpandTextView,0,0);
        try {
            collapsedLines = attributes.getInt(2,3);
            expandTextResId = attributes.getResourceId(0, -1);
            collapseTextResId = attributes.getResourceId(1, -1);
        }finally {
            attributes.recycle();
        }
    }

    public void setAutoLinkMask(int mask){
        if(contentText != null){
            contentText.setAutoLinkMask(mask);
        }
    }

    public void setClickTextPlusListener(OnPlusClickListener listener) {
        plusClickListener = listener;
    }


    /**
     * Only stores the flag; nothing is redrawn until setText is called again.
     */
    public void setExpand(boolean isExpand){
        expanded = isExpand;
    }

    public void setExpandStatusListener(OnExpandStatusListener expandStatusListener) {
        this.expandStatusListener = expandStatusListener;
    }

    public void setShowPlusTextWhenExpand(boolean showPlusTextWhenExpand) {
        this.showPlusTextWhenExpand = showPlusTextWhenExpand;
    }

    public void setText(CharSequence text){
        //先判断是否显示"展开"或"收起"
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver
                .OnPreDrawListener() {
            //该方法在视图绘制前执行
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the check run once per setText call instead of
                // before every frame.
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                //当显示的行数大于收起时的行数，显示加号
                if (contentText.getLineCount() > collapsedLines) {
                    if (expanded) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        if(expandTextResId != -1) {
                            plusText.setText(expandTextResId);
                        }
                    } else {
                        contentText.setMaxLines(collapsedLines);
                        if(collapseTextResId != -1) {
                            plusText.setText(collapseTextResId);
                        }
                    }
                    // The label shows whenever the view is collapsed, and while expanded only if
                    // showPlusTextWhenExpand allows it.
                    if(!expanded || showPlusTextWhenExpand) {
                        plusText.setVisibility(VISIBLE);
                    }else{
                        plusText.setVisibility(GONE);
                    }
                } else {
                    plusText.setVisibility(GONE);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
        // The text is set after the listener is registered, so the pending pre-draw pass sees the
        // layout of this text.
        contentText.setText(text);
    }

    public interface OnExpandStatusListener{

    }

    public interface OnPlusClickListener{
        void onPlusClick();
    }
}
