/*
 * Shows the signed-in user's own QR code on the ShowQrCodeActivity page. After the base setup,
 * initData first fills the name row, the email-or-mobile row and the avatar from SessionConfig and
 * AvatarCache. It then encodes EditionConfig's user QR content into qrCodeImage. showUserInfo ends
 * by calling the overridden onContentReady, which loads the avatar with a fallback built from the
 * account id and display name.
 */
package com.nordevan.pellaro.activity.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 展示用户二维码.
 */

public class ShowUserQrCodeActivity extends ShowQrCodeActivity {

    /**
     * 启动展示二维码.
     */
    public static void start(Context context) {
        // No extras are passed, because every value on the page is read from the session while the
        // page is built.
        ActivityUtils.startActivity(context, ShowUserQrCodeActivity.class);
    }

    /**
     * 显示用户信息.
     */
    private void showUserInfo(String userName, String email, String imgUrl) {
        // The name is set even when it is empty; only the email row is conditional.
        teamNameText.setText(userName);
        if (!StringUtils.isEmpty(email)) {
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(email);
        } else {
            // With no email, the signed-in user's mobile number is shown instead, formatted by
            // CountryUtils.
            String mobileEmail = SessionConfig.getMobile(getApplication());
            // When both email and mobile are empty, the row keeps the visibility the layout gave
            // it.
            if (!StringUtils.isEmpty(mobileEmail)) {
                emailText.setVisibility(View.VISIBLE);
                mobileEmail = CountryUtils.formatMobile(mobileEmail);
                emailText.setText(mobileEmail);
            }
        }
        onContentReady(imgUrl);
    }

    /**
     * 显示用户信息.
     */
    private void saveQrToAlbum() {
        // Gathers the display name, cached avatar URL and email, and hands them to showUserInfo,
        // which fills the text rows and loads the avatar.
        String displayName = SessionConfig.getDisplayName(getApplicationContext());
        String imgUrl = null;
        try {
            // Any lookup failure is swallowed and imgUrl stays null, so onContentReady uses the
            // default avatar.
            imgUrl = AvatarCache.getAvatarUrl(SessionConfig.getUserId(this));
        } catch (Exception e) {
        }
        // Only the email is read here; the mobile fallback is chosen later inside showUserInfo.
        String email = SessionConfig.getEmail(getApplicationContext());
        showUserInfo(displayName, email, imgUrl);

    }

    /**
     * 显示二维码.
     */
    private void saveQrBitmap() {
        LogUtils.log(TAG, "initQrCodeImg");
        Bitmap bm = createLoggedQrCode(EditionConfig.getUserQrContent());
        // With no bitmap returned, the image view keeps what it already showed and only a log line
        // is written.
        if (bm == null) {
            LogUtils.log(TAG, "initQrCodeImg bm is null");
            return;
        }
        qrCodeImage.setImageBitmap(bm);
    }

    /**
     * 加载用户头像.
     */
    @Override
    protected void onContentReady(String avatarUrl) {
        String accountId = SessionConfig.getUserId(this);
        String displayName = SessionConfig.getDisplayName(this);
        // The fallback drawable is chosen from the account id, and the display name is passed
        // alongside it.
        int defaultImageRes = AvatarLoader.getDefaultAvatarRes(this, accountId);
        AvatarLoader.loadUserAvatar(this, avatarImage, avatarUrl, displayName, defaultImageRes);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The title is set only after the base views exist.
        setMidText(R.string.qrcode);
    }

    @Override
    protected void  initData() {
        // User info is shown before the QR code.
        super.initData();
        // 显示用户信息.
        saveQrToAlbum();
        // 显示二维码.
        saveQrBitmap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
