/*
 * Shows a team's QR code on top of ShowQrCodeActivity, passing team details through four string
 * extras that start writes and readArguments reads back. initData runs the base setup first. It
 * then fills in the team name and avatar through saveQrToAlbum, and draws the code from parentId
 * through saveQrBitmap.
 */
package com.nordevan.pellaro.activity.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 展示群二维码.
 */
public class ShowTeamQrCodeActivity extends ShowQrCodeActivity {

    private String teamName;
    private String headImageUrl;
    private String parentId;
    private String rootTeamId;

    /**
     * 启动展示群二维码.
     */
    public static void start(Context context, String teamName, String headImageUrl, String parentId, String rootTeamId) {
        Bundle mBundle = new Bundle();
        // These key strings must match the ones readArguments reads. A mismatch leaves the field
        // null with no error.
        mBundle.putString("parent_id", parentId);
        mBundle.putString("title_name", teamName);
        mBundle.putString("head_iamge_url", headImageUrl);
        mBundle.putString("root_team_id", rootTeamId);
        ActivityUtils.startActivityWithBundle(context, ShowTeamQrCodeActivity.class, mBundle);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // extras is the inherited bundle, and it is read only after super.readArguments has run.
        if (extras != null) {
            teamName = extras.getString("title_name");
            headImageUrl = extras.getString("head_iamge_url");
            parentId = extras.getString("parent_id");
            rootTeamId = extras.getString("root_team_id");
        } else {
            LogUtils.log(TAG, "getBundle->mbundle = null");
        }
    }

    /**
     * 展示头像.
     */
    @Override
    protected void onContentReady(String avatarUrl) {
        super.onContentReady(avatarUrl);
        // After the base handling of the URL, loads the avatar with the organization icon as
        // fallback.
        AvatarLoader.loadAvatar(avatarImage, avatarUrl, R.drawable.ic_organization);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setMidText(R.string.team_qr_code);
    }

    @Override
    protected void initData() {
        super.initData();
        // 展示群信息.
        saveQrToAlbum();
        // 显示群二维码.
        saveQrBitmap();
        qrCodeTipText.setText(getResources().getString(R.string.scan_qrcode_join_team));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 展示群信息.
     */
    private void saveQrToAlbum() {
        // The contact line is always hidden for teams. Name and avatar are set only when
        // non-empty, so an empty URL skips onContentReady entirely.
        emailText.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(teamName)) {
            teamNameText.setVisibility(View.VISIBLE);
            teamNameText.setText(teamName);
        }
        if (!StringUtils.isEmpty(headImageUrl)) {
            onContentReady(headImageUrl);
        }
    }

    /**
     * 显示群二维码.
     */
    private void saveQrBitmap() {
        LogUtils.log(TAG, "initTeamQrCodeImg");
        String content = com.nordevan.pellaro.activity.scan.QrCodeContentUtils.getTeamQrContent(parentId);
        Bitmap bm = createLoggedQrCode(content);
        // A null bitmap is only logged, and the image view keeps whatever it showed before.
        if (bm == null) {
            LogUtils.log(TAG, "initQrCodeImg bm is null");
            return;
        }
        qrCodeImage.setImageBitmap(bm);
    }
}
