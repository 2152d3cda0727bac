/*
 * A RelativeLayout for a conference's main participant that inflates its own child layout and
 * offers setters for avatar, name and mute style. The two shorter constructors chain to the
 * three-argument one, which keeps the context and inflates the children. setMuteClose and
 * setMuteOpen each set the mask drawable, the mute icon's visibility and the name color together.
 * Calling one therefore fully replaces the other's look.
 */
package com.weldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;

public class InConfMainParticipantLayout extends RelativeLayout {
    private Context context;
    private ImageView headView; // 头像
    private View maskView; // 蒙版
    private TextView nameView; // 名字
    private ImageView muteView; // 闭麦图标

    public InConfMainParticipantLayout(Context context) {
        // Chains with null attributes and then a zero default style, so every construction path
        // runs initView once.
        this(context, null);
    }

    public InConfMainParticipantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InConfMainParticipantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the children here, and the lookups below search
        // them.
        View root = inflater.inflate(R.layout.view_in_conf_main_participant, this);
        headView = root.findViewById(R.id.iv_head);
        maskView = root.findViewById(R.id.view_mask);
        nameView = root.findViewById(R.id.tv_participant_name);
        muteView = root.findViewById(R.id.iv_mute);
    }

    /**
     * 设置头像
     *
     * @param headUrl 头像url
     */
    public void setHead(String headUrl) {
        LogUtils.debug("test", "setHead headUrl=" + headUrl);
        // Passes the default head drawable along with the URL, which may be null or empty.
        AvatarLoader.load(context, headView, headUrl, R.drawable.ic_account_default_head);
    }

    /**
     * 设置闭麦样式
     */
    public void setMuteClose() {
        maskView.setBackgroundResource(R.drawable.ic_mask_mute_close);
        // In the mute-close style the mute icon is removed from layout; setMuteOpen makes it
        // visible again.
        muteView.setVisibility(GONE);
        nameView.setTextColor(context.getResources().getColor(R.color.circle_progress_bar_inside_circle_color));
    }

    /**
     * 设置开麦样式
     */
    public void setMuteOpen() {
        maskView.setBackgroundResource(R.drawable.ic_mask_mute_open);
        muteView.setVisibility(VISIBLE);
        nameView.setTextColor(context.getResources().getColor(R.color.indicator_drawable_unselected));
    }

    /**
     * 设置名字
     *
     * @param name 名字
     */
    public void setName(String name) {
        nameView.setText(name);
    }

}
