/*
 * A RelativeLayout that inflates a notice bar made of a background, an icon and a text line, and
 * switches it between a disconnected look and a VPN-connected look. mode starts as
 * SIP_NO_CONNECT_MODE, so the first setSipNoConnectMode call returns early and the bar keeps what
 * the layout XML defines until VPN mode has been shown once.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 注册界面中导航栏区域
 *
 */

public class RegisterationTitleBar extends RelativeLayout {
    //                              完全断开模式(默认)  vpn链接中模式
    public static final int        SIP_NO_CONNECT_MODE = 0;
    public static final int        VPN_CONNECT_ON_MODE = 1;

    private Context                context;
    /**
     * Tracks the look currently applied, so repeated calls with the same mode skip reloading
     * resources.
     */
    private int                    mode                = SIP_NO_CONNECT_MODE;
    private RelativeLayout         titleBarLayout;
    private ImageView              iconView;
    private TextView               noticeText;

    public RegisterationTitleBar(Context context) {
        this(context, null);
    }

    public RegisterationTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        // With attachToRoot true, inflate returns this view, so the lookups search the children
        // just inflated.
        View view = LayoutInflater.from(context).inflate(R.layout.view_registeration_title_bar, this, true);
        titleBarLayout = view.findViewById(R.id.id_rl_registeration_bar);
        iconView = view.findViewById(R.id.id_iv_registeration_icon);
        noticeText = view.findViewById(R.id.id_tv_registeration_notice);
    }

    /**
     * SIP未连接模式
     */
    public void setSipNoConnectMode() {
        if (mode == SIP_NO_CONNECT_MODE) {
            return;
        }
        mode = SIP_NO_CONNECT_MODE;
        titleBarLayout.setBackgroundResource(R.color.registeration_title_bar_bg);
        iconView.setImageResource(R.drawable.ic_request_notice);
        noticeText.setText(R.string.communication_disconnected);
        noticeText.setTextColor(getResources().getColor(R.color.text_gray));
    }

    /**
     * VPN 连接成功
     */
    public void setVpnConnectOnMode() {
        if (mode == VPN_CONNECT_ON_MODE) {
            return;
        }
        mode = VPN_CONNECT_ON_MODE;
        // Background, icon, text and text colour are all replaced together, so the two modes never
        // mix.
        titleBarLayout.setBackgroundResource(R.color.color_4688E2);
        iconView.setImageResource(R.drawable.vpn_connected_icon);
        noticeText.setText(R.string.vpn_connected);
        noticeText.setTextColor(getResources().getColor(R.color.white));
    }
}
