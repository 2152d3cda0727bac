/*
 * Shows the about page. initViews inflates the layout, caches its rows and routes their clicks to
 * onClick, then showVersion writes the installed version name into the version text. Each row
 * click does one of four things: starts an update check, opens the agreement page in
 * BrowserWithVideoActivity, hands off to AppRateUtils, or shares a message built from the flavor's
 * app name and share link.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.FlavorConfig;
import com.nordevan.pellaro.manager.AppUpdateManager;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.url.ApiUrls;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AppRateUtils;
import com.nordevan.pellaro.utils.DeviceInfoUtil;
import com.nordevan.pellaro.utils.ShareUtil;

public class AboutActivity extends BaseActivity {

    private RelativeLayout myVersionLayout;
    private RelativeLayout userAgreementLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout tellFriendLayout;
    private TextView versionText;
    private TextView rateAppText;

    /**
     * The title is set and the layout inflated before any lookup, since findViewById only finds
     * the rows after setContentView. Each of the four rows uses this activity as its listener, so
     * their clicks reach onClick.
     */
    private void initViews() {
        setMidText(R.string.about_page_title);
        setContentView(R.layout.page_about);
        myVersionLayout = (RelativeLayout) findViewById(R.id.id_rl_my_version);
        userAgreementLayout = (RelativeLayout) findViewById(R.id.id_rl_user_agreement);
        rateLayout = (RelativeLayout) findViewById(R.id.id_rl_rate);
        tellFriendLayout = (RelativeLayout)findViewById(R.id.id_rl_tell_friend);
        versionText = (TextView) findViewById(R.id.iv_tv_version);
        rateAppText = (TextView)findViewById(R.id.id_tv_rate_app);
        myVersionLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        tellFriendLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, AboutActivity.class);
    }

    private void showVersion() {
        String version = DeviceInfoUtil.getVersionName(this);
        versionText.setText(version);
    }

    private void tellFriend(){
        // The localized template gets the app name through String.format, and the share link is
        // appended after one space, so the shared text is the filled template followed by the
        // link.
        String content = String.format(getString(R.string.about_tell_friend_content),FlavorConfig.getAppName());
        ShareUtil.share(this,getString(R.string.about_tell_friend),content + " " + ApiUrls.getShareUrl(this));
    }

    private void checkNewVersion() {
        // The toast appears at once, before the update check has any result; the false and null
        // arguments go straight to AppUpdateManager.
        toast(R.string.check_new_version_please_wait);
        AppUpdateManager.getInstance().checkUpdate(this, false, null);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the id chain then picks the action, and an id
        // matching no row is ignored.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.id_rl_my_version) {
            checkNewVersion();
        } else if (id == R.id.id_rl_user_agreement) {
             startActivity(BrowserWithVideoActivity.getIntent(this,
                     getResources().getString(R.string.agree_statement_blue), PasswordApi.getAgreementUrl(this)));
        } else if (id == R.id.id_rl_rate) {
            AppRateUtils.rateApp(this);
        } else if (id == R.id.id_rl_tell_friend) {
            tellFriend();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede showVersion, which writes into versionText found here.
        initViews();
        showVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
