/*
 * Base class for the detail screens of self-destructing messages. onViewReady runs a fixed setup
 * order: user code, arguments, views, data, listeners. Subclasses override those steps and call
 * super. It also holds the shared actions: three countdown notices posted on EventBus with the
 * subclass's burn type, and sendBurntMsg, which reports the message as burnt through
 * BurnMsgPresenter.
 */
package com.nordevan.pellaro.fragment.burn;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.BurnCountDownEvent;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.GroupPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 描述:所有阅后即焚的详情的父类Fragment
 *
 */

public abstract class BaseBurnDetailFragment extends BaseFragment {
    //消息体
    protected ChatMsg chatMsg;
    //当前登录账号code
    protected String currentUserCode;

    protected abstract String getBurnType();

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        // The order matters: subclasses' initData reads chatMsg and the views, and initListeners
        // attaches to views created in initViews.
        currentUserCode = SessionConfig.getCurrentUserCode(VanishApplication.getAppContext());
        initIntentExtras();
        initViews();
        initData();
        initListeners();
    }

    protected void initIntentExtras() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            LogUtils.debug(tag,
                "initIntentExtras bundle is null");
            return;
        }
        // The message arrives serialized under "chat_msg". With no arguments it stays null, and
        // each subclass checks for that before use.
        chatMsg = (ChatMsg) bundle.getSerializable("chat_msg");
    }

    protected void initViews() {
        setTitleWithRegisterBarVisibility(View.GONE);
    }

    protected void initData() {

    }


    protected void initListeners() {
    }

    /**
     * 通知启动销毁倒计时
     */
    protected void startCountDown() {
        LogUtils.debug(tag, "startCountDown");
        // The three countdown methods post the same event type and differ only in the integer
        // passed. The burn type lets the receiver tell which kind of screen sent it.
        EventBus.getDefault().post(new BurnCountDownEvent(getBurnType(),
            3));
    }

    /**
     * 通知暂停销毁
     */
    protected void pauseCountDown() {
        LogUtils.debug(tag, "pauseCountDown");
        EventBus.getDefault().post(new BurnCountDownEvent(getBurnType(),
            1));
    }

    /**
     * 通知恢复倒计时
     */
    protected void resumeCountDown() {
        LogUtils.debug(tag, "resumeCountDown");

        EventBus.getDefault().post(new BurnCountDownEvent(getBurnType(),
            2));
    }

    protected void sendBurntMsg() {
        LogUtils.debug(tag, "sendBurntMsg");
        if (chatMsg == null) {
            LogUtils.debug(tag, "sendBurntMsg mChatMsg is null");
            return;
        }
        // The message's own flag decides whether a burn notice may go out. Messages that refuse
        // are logged and skipped.
        if(!chatMsg.isBurnMsgCanSendBurnMsg()){
            LogUtils.warn(tag,"sendBurntMsg:msg can not send burn msg!");
            return;
        }
        // Both callback methods are empty, so the outcome of the burn request is ignored here.
        GroupPresenter.GroupCallback mBurnCallBack = new GroupPresenter.GroupCallback() {
            @Override
            public void onSuccess(List<User> array, List<String> notExistCodes) {
            }

            @Override
            public void onFailure(int responseCode) {
            }
        };
        BurnMsgPresenter burnMsgPresenter = new BurnMsgPresenter(mBurnCallBack);
        burnMsgPresenter.sendBurnMsg(chatMsg.getScode(), chatMsg.getSname(),
            chatMsg.getGcode(), chatMsg.getId(), true);
    }
}
