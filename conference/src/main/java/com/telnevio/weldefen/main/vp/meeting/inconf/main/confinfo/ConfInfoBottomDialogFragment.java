/*
 * Shows a bottom sheet with the current conference's name, invite code, host name and avatar,
 * invite link and a time text, and lets the user copy the invite code or the link. When the view
 * is ready it finds the widgets in the inflated layout. It then has the presenter push each value
 * through ConfInfoViewImpl, which writes into this fragment's package-visible widget fields, and
 * finally attaches the two copy listeners. A StringPairEvent reloads only the host name and
 * avatar.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.base.bottomdialog.BaseBottomSheetDialogFragment;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfInfoBottomDialogFragment extends BaseBottomSheetDialogFragment {

    TextView confNameView;
    TextView confIdView;
    private ImageView copyInviteIdButton;

    AvatarImageView sponsorAvatar;
    TextView sponsorView;

    private TextView timeView;

    TextView inviteLinkView;
    private ImageView copyInviteLinkButton;
    private ConfInfoPresenterImpl presenter;

    public static ConfInfoBottomDialogFragment newInstance() {
        return new ConfInfoBottomDialogFragment();
    }

    @Override
    protected int getThemeResId() {
        return com.telnevio.core.R.style.ConfInfoBottomSheetStyle;
    }

    @Override
    public int getPeekHeight() {
        // The peek height is the 307dip dimension in pixels, doubled; at density 2 that is 614px
        // times 2, or 1228px.
        return getResources().getDimensionPixelSize(R.dimen.dimen_307_dip) * 2;
    }

    @Override
    protected List<BasePresenter> getReleasables() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        return presenters;
    }

    /**
     * Creates the presenter on first use around a new ConfInfoViewImpl for this fragment; the
     * startup path, both click listeners and the event handler all share this one instance.
     */
    final ConfInfoPresenterImpl getPresenter() {
        if (presenter == null) {
            presenter = new ConfInfoPresenterImpl(new ConfInfoViewImpl(this));
        }

        return presenter;
    }

    private void startPresenter() {
        getPresenter().loadConfInfo();
    }

    private void bindClickListeners() {
        copyInviteIdButton.setOnClickListener(new CopyInviteIdClickListener(this));

        copyInviteLinkButton.setOnClickListener(new CopyInviteLinkClickListener(this));
    }


    /**
     * Must run before startPresenter and bindClickListeners, because the fields it fills are what
     * ConfInfoViewImpl writes into and what the listeners are set on.
     */
    private void initViews() {
        // 初始化View
        setTitleBarVisibility(View.GONE);

        addContentView(R.layout.dialog_conf_info);

        confNameView = (TextView) findView(R.id.tv_conf_name);
        confIdView = (TextView) findView(R.id.tv_conf_invite_id);
        copyInviteIdButton = (ImageView) findView(R.id.iv_invite_id_copy);

        sponsorAvatar = (AvatarImageView) findView(R.id.iv_conf_sponsor_avatar);
        sponsorView = (TextView) findView(R.id.tv_conference_sponsor);

        inviteLinkView = (TextView) findView(R.id.tv_conf_invite_link);
        copyInviteLinkButton = (ImageView) findView(R.id.iv_invite_link_copy);

        timeView = (TextView) findView(R.id.tv_time);
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        // 绑定View，初始化Presenter
        initViews();
        // The views are found first, so the presenter's show calls see non-null fields and the
        // copy buttons exist before their listeners are attached.
        startPresenter();
        bindClickListeners();
    }

    /**
     * The null check lets callers set the time before the layout is found; such an early call is
     * dropped, not kept for later.
     */
    public void setTimeText(String timeStr) {
        if (timeView != null) {
            timeView.setText(timeStr);
        }
    }

    /**
     * Runs on the main thread because it ends in view updates; the event's contents are never read
     * and only trigger a reload of the host data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        Logger.debug(tag, "onEventMainThread EBChangeHost");
        getPresenter().loadHostName();
        getPresenter().initHostAvatar();
    }

}
