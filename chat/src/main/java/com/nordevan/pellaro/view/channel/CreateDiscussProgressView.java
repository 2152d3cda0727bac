/*
 * Shows a posting progress label and a cancel icon, both inflated from a layout. Progress is shown
 * by putting a percent string into a localized format text. Cancel taps go to an optional
 * listener. The constructor inflates the views before loading the format text, so setProgress
 * works any time after construction.
 */
package com.nordevan.pellaro.view.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

public class CreateDiscussProgressView extends LinearLayout {
    private String postingText;
    private TextView progressText;
    private ImageView cancelButton;
    private OnCancelClickListener cancelListener;

    public CreateDiscussProgressView(Context context) {
        this(context, null);
    }

    public CreateDiscussProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateDiscussProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initPostingText(context);
    }

    private void initViews(Context context){
        LayoutInflater inflater=LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so no extra wrapper view is added.
        View root = inflater.inflate(R.layout.view_create_discuss_progress,this);
        progressText = root.findViewById(R.id.tv_progress);
        cancelButton = root.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set after construction; taps made
                // before one is set are ignored.
                if(cancelListener != null){
                    cancelListener.onCancelClick();
                }
            }
        });
    }

    private void initPostingText(Context context){
        postingText = context.getString(R.string.posting);
    }

    /**
     * 设置点击取消的回调
     * @param onCancelClickListener 回调函数
     * */
    public void setOnClickCancelListener(OnCancelClickListener onCancelClickListener){
        cancelListener = onCancelClickListener;
    }

    /**
     * 设置进度
     * @param progress 进度
     * */
    public void setProgress(int progress){
        String progressStr = progress + "%";
        // The percent string is passed as the format argument, not as part of the format, so its %
        // sign is not parsed; for example, progress 42 puts "42%" into the posting text.
        progressText.setText(String.format(postingText, progressStr));
    }

    public interface OnCancelClickListener{
        void onCancelClick();
    }
}
