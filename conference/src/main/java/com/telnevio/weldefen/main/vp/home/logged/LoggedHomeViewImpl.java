/*
 * Implements LoggedHomeView by forwarding each presenter call to its LoggedHomeFragment. It ends
 * the pull-to-refresh animation, redraws the list through fragment.updateConferenceList, scrolls
 * via the adapter, and shows the avatar and name. It reads the fragment's ptrFrame, adapter,
 * recyclerView and avatarView fields directly, and skips ptrFrame and adapter work when those are
 * null.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.LinkedHashMap;
import java.util.List;

class LoggedHomeViewImpl
        implements LoggedHomeView {

    final LoggedHomeFragment fragment;

    LoggedHomeViewImpl(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void appendConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate) {
        Logger.info(this.fragment.tag, "canNotPullDown");
        if (this.fragment.ptrFrame != null) {
            this.fragment.ptrFrame.refreshComplete();
        }
        this.fragment.updateConferenceList(groupsByDate);
    }

    @Override
    public void showConferenceCount(int p) {
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("notifyItemChanged position=").append(p).toString());
        if (this.fragment.adapter != null) {
            // The non-null payload arrives in the payloads list of the adapter's onBindViewHolder,
            // so the adapter can update only part of the row.
            this.fragment.adapter.notifyItemChanged(p, new Object());
        }
    }

    @Override
    public void showConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate) {
        Logger.info(this.fragment.tag, "notifyConfState");
        // While isFirstLoad is set, the update is deferred by one second through
        // DelayedStateNotifyRunnable, which then clears the flag. After that, updates apply
        // immediately.
        if (this.fragment.isFirstLoad) {
            this.fragment.recyclerView.postDelayed(new DelayedStateNotifyRunnable(this,
                    groupsByDate), 1000L);
            return;
        } else {
            this.fragment.updateConferenceList(groupsByDate);
            return;
        }
    }

    @Override
    public void showConferencesWithMessage(String msg, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate) {
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("pullDownFailed errorMsg=").append(msg).toString());

        if (this.fragment.ptrFrame != null) {
            this.fragment.ptrFrame.refreshComplete();
        }
        this.fragment.updateConferenceList(groupsByDate);
    }

    @Override
    public void showConferencesAt(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate, int position) {
        Logger.info(this.fragment.tag, "insertConferenceSuccess");

        // Scrolls to position only when it is 0 or more, updateConferenceList returned true and an
        // adapter exists. A position of -1 therefore means redraw without moving.
        boolean flag = this.fragment.updateConferenceList(groupsByDate);
        if (position <= -1 || !flag || this.fragment.adapter == null) {
            return;
        }
        this.fragment.adapter.moveToRealPosition(this.fragment.recyclerView, position);
    }

    @Override
    public void showError(String message) {
        // Errors are only logged here; nothing is shown to the user.
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("insertConferenceFailed errorMsg=").append(message).toString());
    }

    @Override
    public void showAvatar(String url) {
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("showAvatar() url=").append(url).toString());
        // The same default head drawable is passed for both drawable arguments.
        ImageLoader.loadWithPlaceholder(this.fragment.avatarView, url, 0, 0,
                this.fragment.getResources().getDrawable(R.drawable.ic_account_default_head),
                this.fragment.getResources().getDrawable(R.drawable.ic_account_default_head));
    }

    @Override
    public void showRefreshedConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate, boolean isFirstRequest, int position) {
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("pullDownSuccess isFirstRequest=").append(isFirstRequest).toString());
        if (this.fragment.ptrFrame != null) {
            this.fragment.ptrFrame.refreshComplete();
        }
        // If updateConferenceList returns false, the method stops here and nothing scrolls.
        // Otherwise a first request jumps to today or the nearest day, and later requests return
        // to position.
        if (!this.fragment.updateConferenceList(groupsByDate)) {
            return;
        }
        if (isFirstRequest) {
            if (this.fragment.adapter != null) {
                this.fragment.adapter.moveToTodayOrClosetToToday(this.fragment.recyclerView);
            }
            return;
        } else {
            if (this.fragment.adapter != null) {
                this.fragment.adapter.moveToRealPosition(this.fragment.recyclerView, position);
            }
            return;
        }
    }

    @Override
    public void showTip(String name) {
        Logger.info(this.fragment.tag, (new StringBuilder()).
                append("showName() username=").append(name).toString());
        // The presenter's loadUsername reaches this method; the name is passed to the fragment's
        // setNickname.
        this.fragment.setNickname(name);
    }

    @Override
    public void hideLoading() {
        this.fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        this.fragment.showLoadingDialog(message);
    }
}
