/*
 * Renders the settings hub and forwards every row tap, the title tap and three EventBus events to
 * one GeneralSettingPresenter. The presenter answers through an anonymous GeneralSettingView that
 * writes the avatar, name, phone text and log out row visibility into the fields found in
 * initViews, opens or dismisses the loading dialog, and finishes the host activity. Logging out
 * takes four steps: the row tap, the presenter asking for confirmation, this fragment's dialog,
 * and presenter.logout from its positive button. Login state changes posted elsewhere reach the
 * page as events and re-run the presenter's loading of the rows.
 */
package com.telnevio.weldefen.main.vp.setting.general;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.event.ModifyUserInfoEvent;
import com.telnevio.weldefen.main.event.RefreshEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings hub page. Views are found before listeners are bound and before the presenter first
 * writes to them.
 */
public class GeneralSettingFragment extends BaseFragment {

    /**
     * Package-private and set in initViews; the view callbacks inside getPresenter update
     * avatarImage, nameText, phoneText and logoutLayout through these fields.
     */
    LinearLayout loginLayout;
    AvatarImageView avatarImage;
    TextView nameText;
    TextView phoneText;
    private LinearLayout feedbackLayout;
    private LinearLayout shareLayout;
    private LinearLayout netCheckLayout;
    private LinearLayout aboutLayout;
    LinearLayout logoutLayout;

    /**
     * Built on the first getPresenter call and reused for the life of the fragment, so the title
     * tap counter kept in the presenter survives between taps.
     */
    private GeneralSettingPresenter presenter;

    public static GeneralSettingFragment newInstance() {
        return new GeneralSettingFragment();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initViews();
        bindListeners();
        // With an account login this shows the stored avatar, the display name, the phone and the
        // log out row; otherwise the default head, the not-logged-in tip, the tap-to-login text
        // and a hidden log out row.
        getPresenter().loadSettings();
    }

    private void initViews() {
        setMidTitleRes(R.string.setting);
        addContentView(R.layout.page_general_setting);
        loginLayout = (LinearLayout) findView(R.id.layout_login);
        avatarImage = (AvatarImageView) findView(R.id.iv_avatar);
        nameText = (TextView) findView(R.id.tv_name);
        phoneText = (TextView) findView(R.id.tv_phone_number);
        feedbackLayout = (LinearLayout) findView(R.id.layout_feedback);
        shareLayout = (LinearLayout) findView(R.id.layout_share_app);
        netCheckLayout = (LinearLayout) findView(R.id.layout_net_check);
        aboutLayout = (LinearLayout) findView(R.id.layout_about_us);
        logoutLayout = (LinearLayout) findView(R.id.layout_logout);
    }

    private void bindListeners() {
        // Each row passes getActivity() as the Context the presenter navigates from; the presenter
        // drops taps that ClickUtils.isFastClick flags, except on the log out row, which only asks
        // for the confirm dialog.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLoginClick(getActivity());
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onFeedbackClick(getActivity());
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onShareAppClick(getActivity());
            }
        });
        netCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onNetCheckClick(getActivity());
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onAboutUsClick(getActivity());
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLogoutClick(getActivity());
            }
        });
    }

    /**
     * The title tap (layout_mid) counts towards the hidden debug page.
     */
    @Override
    protected void onMidClick() {
        // onTitleClick returns whether the debug page opened; the result is not needed here.
        getPresenter().onTitleClick(getActivity());
    }

    final GeneralSettingPresenter getPresenter() {
        if (presenter == null) {
            // An anonymous class, so each callback reaches this fragment's fields and its loading
            // dialog helpers directly.
            presenter = new GeneralSettingPresenter(new GeneralSettingView() {
                @Override
                public void showDefaultAvatar() {
                    Logger.debug(tag, "showDefaultAvatar");
                    avatarImage.setImageResource(R.drawable.ic_account_default_head);
                }

                @Override
                public void showAvatar(String avatarUrl) {
                    Logger.debug(tag, "showAvatar head=" + avatarUrl);
                    Drawable head = getResources().getDrawable(R.drawable.ic_account_default_head);
                    ImageLoader.loadWithPlaceholder(avatarImage, avatarUrl, 0, 0, head, head);
                }

                @Override
                public void showUsername(String username) {
                    Logger.debug(tag, "showUsername username=" + username);
                    nameText.setText(username);
                }

                @Override
                public void showPhoneNumber(String phoneNumber) {
                    Logger.debug(tag, "showPhoneNumber phoneNumber=" + phoneNumber);
                    phoneText.setText(phoneNumber);
                }

                @Override
                public void setLogoutBtnVisible(int visible) {
                    // Receives VISIBLE for an account login and GONE otherwise, straight from
                    // loadSettings.
                    logoutLayout.setVisibility(visible);
                }

                @Override
                public void showConfirmLogoutDialog() {
                    showLogoutDialog();
                }

                @Override
                public void finishPage() {
                    // getActivity() is null once the fragment is detached, so the finish is
                    // skipped then; onLogoutFinished calls this after the local account is
                    // cleared.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public Activity getHostActivity() {
                    // logout uses this as the Context handed to LogoutCallback, so it can be null
                    // when the fragment is detached.
                    return getActivity();
                }

                @Override
                public void hideLoading() {
                    dismissLoading();
                }

                @Override
                public void showMessage(String message) {
                    // Opens the loading dialog with the text instead of a toast; logout passes an
                    // empty string, and hideLoading closes it again.
                    showLoadingDialog(message);
                }
            });
        }
        return presenter;
    }

    /**
     * Not cancellable: the user presses one of the two buttons, and only the positive one logs
     * out.
     */
    private void showLogoutDialog() {
        new AlertDialog(getActivity()).build().setCancelable(false)
                .setTitle(getString(R.string.setting_hint))
                .setMessage(getString(R.string.setting_logout_confirm))
                .setPositiveButton(getString(R.string.setting_logout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The only caller of logout: the server request goes first, and the local
                        // clear and page finish follow in onLogoutFinished.
                        getPresenter().logout();
                    }
                })
                .setNegativeButton(getString(R.string.setting_cancel), new View.OnClickListener() {
                    // Nothing is done on cancel, so the account stays signed in.
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * The new name comes straight from the event.
     */
    @Subscribe
    public void onEventMainThread(ModifyUserInfoEvent event) {
        Logger.debug(tag, "onEventMainThread ModifyUserInfoEvent");
        // Only the name row changes; avatar and phone keep their values until a RefreshEvent or
        // BooleanEvent arrives.
        if (event.getNickname() != null) {
            nameText.setText(event.getNickname());
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        Logger.debug(tag, "onEventMainThread RefreshEvent");
        // Re-reads the avatar from AccountMemory: the stored url for an account login, otherwise
        // the default head.
        getPresenter().refreshAvatar();
    }

    @Subscribe
    public void onEventMainThread(BooleanEvent event) {
        Logger.debug(tag, "onEventMainThread BooleanEvent");
        // Posted with true after a phone login and with false after logout; the value is not read,
        // and loadSettings re-reads the state so every row matches it.
        getPresenter().onLoginStateChanged();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        list.add(presenter);
        return list;
    }
}
