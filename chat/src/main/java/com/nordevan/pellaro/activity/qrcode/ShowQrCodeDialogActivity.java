/*
 * Shows a dialog-sized window with a QR code, a name, a contact line and an avatar, either for the
 * signed-in user or for a team, depending on the static isTeamMode flag. onCreate reads the intent
 * extras before the base setup, then builds the views, and only after that sizes the window and
 * fills in the content. resizeWindow must run before loadContent because it sets qrCodeSize, which
 * createQrBitmap reads when encoding. Team mode encodes content built from parentId, while user
 * mode encodes EditionConfig's user content and shows the account's contact field.
 */
package com.nordevan.pellaro.activity.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.zxing.encoding.QrCodeEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * 二维码弹窗，显示个人或群二维码.
 */

public class ShowQrCodeDialogActivity extends KeyBoardControlActi {

    private ImageView qrCodeImageView;
    private TextView teamNameView;
    private TextView emailView;
    private AvatarImageView avatarView;
    private TextView qrCodeTextView;
    /**
     * Pixel edge passed to the encoder. The 240 default is replaced in resizeWindow by half the
     * display width before any code is drawn.
     */
    private int qrCodeSize = 240;

    /**
     * Extra keys read in readExtras. A launcher must put values under exactly these strings, or
     * the matching fields stay null.
     */
    public static String teamNameKey = "team_name";
    public static String teamImageUrlKey = "team_iamge_url";
    public static String parentIdKey = "parent_id";
    public static String rootTeamIdKey = "root_team_id";
    String teamName;
    String teamImageUrl;
    String parentId;
    String rootTeamId;
    /**
     * Being static, it is shared by every instance and keeps whatever value was last assigned.
     * This class only reads it, in initViews, showAvatar and loadContent.
     */
    public static boolean isTeamMode;


    private void initViews() {
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.page_show_qr_code_dialog);
        avatarView = (AvatarImageView) findViewById(R.id.my_img);
        qrCodeTextView = (TextView) findViewById(R.id.show_qr_code_txt);
        if (!isTeamMode) {
            qrCodeTextView.setText(getString(R.string.scan_qrcode_add_friend));
        } else {
            qrCodeTextView.setText(getString(R.string.scan_qrcode_join_team));
        }
        teamNameView = (TextView) findViewById(R.id.team_name);
        qrCodeImageView = (ImageView) findViewById(R.id.team_qr_code);
        emailView = (TextView) findViewById(R.id.email);
    }

    private void showAvatar(String avatarUrl) {
        // Team avatars fall back to the organization icon. User avatars get a per-account default
        // drawable, derived from the session user id, plus the display name.
        if (isTeamMode) {
            AvatarLoader.loadAvatar(avatarView, avatarUrl, R.drawable.ic_organization);
        } else {
            String accountId = SessionConfig.getUserId(this);
            String displayName = SessionConfig.getDisplayName(this);
            int defaultImageRes = AvatarLoader.getDefaultAvatarRes(this, accountId);
            AvatarLoader.loadUserAvatar(this, avatarView, avatarUrl, displayName, defaultImageRes);
        }
    }

    /**
     * Each view is made visible and filled only when its text is non-empty, so empty or null
     * values leave it as the layout defined it.
     */
    private void showTeamInfo(String name, String email, String imageUrl) {
        if (!StringUtils.isEmpty(name)) {
            teamNameView.setVisibility(View.VISIBLE);
            teamNameView.setText(name);
        }
        if (!StringUtils.isEmpty(email)) {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        showAvatar(imageUrl);
    }

    /**
     * 创建二维码.
     */
    private Bitmap createQrBitmap(String content) {
        LogUtils.log("ShowQrCodeDialogActivity", "createQRCode content->" + content);
        // Empty or null content returns null without calling the encoder. Both callers then log
        // and leave the image view unchanged.
        if (TextUtils.isEmpty(content)) {
            LogUtils.log("ShowQrCodeDialogActivity", "createQRCode content is null");
            return null;
        }
        Bitmap bitmap = null;
        // Both OutOfMemoryError and any Exception from encoding are swallowed, so a failed encode
        // also ends as a null bitmap.
        try {
            bitmap = QrCodeEncoder.createQrCode(content, qrCodeSize);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initWindow() {
        resizeWindow();
        loadContent();
    }

    /**
     * 窗口宽高.
     */
    private void resizeWindow() {
        Display display = getWindowManager().getDefaultDisplay();

        Window dialogWindow = getWindow();

        // The window becomes 70% by 60% of the display and the code 50% of the width. For a
        // 1080x1920 display that gives a 756x1152 window with a 540-pixel code.
        dialogWindow.setLayout((int) (display.getWidth() * 0.7), (int) (display.getHeight() * 0.6));
        qrCodeSize = (int) (display.getWidth() * 0.5);
    }

    private void loadContent() {
        if (isTeamMode) {
            showTeamContent();
            initTeamQrCodeImg();
        } else {
            showUserContent();
            initQrCodeImg();
        }
    }

    /**
     * 显示群内容.
     */
    private void showTeamContent() {
        // Team content always hides the contact line, which is why this method does not go through
        // showTeamInfo.
        emailView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(teamName)) {
            teamNameView.setVisibility(View.VISIBLE);
            teamNameView.setText(teamName);
        }
        // With no image URL, the avatar shows the organization icon.
        if (!StringUtils.isEmpty(teamImageUrl)) {
            showAvatar(teamImageUrl);
        } else {
            avatarView.setImageResource(R.drawable.ic_organization);
        }
    }

    /**
     * 显示个人内容.
     */
    private void showUserContent() {
        String displayName = SessionConfig.getDisplayName(getApplicationContext());
        String imgUrl = null;
        // A failing cache lookup is ignored and leaves imgUrl null, so the avatar loader receives
        // a null URL instead of the screen failing.
        try {
            imgUrl = AvatarCache.getAvatarUrl(SessionConfig.getUserId(this));
        } catch (Exception e) {
        }
        int accountType = SessionConfig.getAccountType(getApplicationContext());
        String email = "";
        // The account type picks the contact line: 1 shows the email, 2 the mobile number and 3
        // the user name. Any other value keeps it empty, so showTeamInfo leaves the view
        // untouched.
        if (accountType == 1) {
            email = SessionConfig.getEmail(getApplicationContext());
        } else if (accountType == 2) {
            email = SessionConfig.getMobile(getApplicationContext());
        } else if (accountType == 3) {
            email = SessionConfig.getUserName(getApplicationContext());
        }
        showTeamInfo(displayName, email, imgUrl);

    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the team fields stay null. Team mode then shows no name, shows the
        // organization icon, and builds QR content from a null parentId.
        if (bundle != null) {
            teamName = bundle.getString(teamNameKey);
            teamImageUrl = bundle.getString(teamImageUrlKey);
            parentId = bundle.getString(parentIdKey);
            rootTeamId = bundle.getString(rootTeamIdKey);
        } else {
            LogUtils.log("ShowQrCodeDialogActivity", "getBundle->bundle = null");
        }
    }

    private void initQrCodeImg() {
        LogUtils.log("ShowQrCodeDialogActivity", "initQrCodeImg");
        Bitmap bm = createQrBitmap(EditionConfig.getUserQrContent());
        if (bm == null) {
            LogUtils.log("ShowQrCodeDialogActivity", "initQrCodeImg bm is null");
            return;
        }
        qrCodeImageView.setImageBitmap(bm);
    }

    private void initTeamQrCodeImg() {
        LogUtils.log("ShowQrCodeDialogActivity", "initTeamQrCodeImg");
        String content = com.nordevan.pellaro.activity.scan.QrCodeContentUtils.getTeamQrContent(parentId);
        Bitmap bm = createQrBitmap(content);
        if (bm == null) {
            LogUtils.log("ShowQrCodeDialogActivity", "initQrCodeImg bm is null");
            return;
        }
        qrCodeImageView.setImageBitmap(bm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so the team fields are set before any view code runs. The two
        // flags are assigned before super.onCreate so they are already in place when the base
        // onCreate runs.
        readExtras();
        mIsFixbug5497 = false;
        mIsFullScreen = true;
        super.onCreate(savedInstanceState);
        // initViews must come before initWindow because loadContent writes into the views it looks
        // up.
        initViews();
        initWindow();
    }
}
