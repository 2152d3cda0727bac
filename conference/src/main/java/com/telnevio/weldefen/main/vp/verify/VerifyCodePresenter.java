package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.FastClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.event.SyncEvent;
import com.telnevio.weldefen.main.db.DbManager;
import com.telnevio.weldefen.main.module.net.api.account.AccountRequest;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.telnevio.weldefen.main.util.PhoneNumUtil;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.meeting.create.CreateMeetingActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Drives the SMS send and the phone login for the code page and reports results through
 * VerifyCodeView.
 */
public class VerifyCodePresenter extends BasePresenter<VerifyCodeView> implements VerifyCodePresenterContract {

    public VerifyCodePresenter(VerifyCodeView view) {
        super(view);
    }

    /**
     * 检测当前code与上一回的code是否一致，
     * 注意，当前code为空的情况不处理
     */
    void checkLoginCodeConsistency(String oldCode, String newCode) {
        Logger.info(tag, "checkLoginCodeConsistency");
        // Both codes must be non-empty; when either is empty, for example with no earlier login
        // stored, the database stays open.
        if (TextUtils.isEmpty(oldCode)) {
            Logger.error(tag, "checkLoginCodeConsistency oldCode is null>error!");
            return;
        }

        if (TextUtils.isEmpty(newCode)) {
            Logger.error(tag, "checkLoginCodeConsistency newCode is null>error!");
            return;
        }

        /* 新老code不一致则需要关闭数据库 */
        if (!TextUtils.isEmpty(newCode) && !oldCode.equals(newCode)) {
            Logger.warn(tag, "checkLoginCodeConsistency closeDatabase>warn!");
            /* 关闭本地数据库资源 */
            DbManager.getInstance().close();
        }
    }

    /**
     * 手机号验证码登录
     */
    public void phoneLogin(Context context, LoginParams loginParams, String code, String uuid) {
        Logger.info(this.tag, "phoneLogin ," + "uuid=" + uuid);
        // A call that FastClickUtils counts as a fast click within the 1000 window does nothing,
        // so a repeated trigger sends one request.
        if (FastClickUtils.isFastClickWithin(1000)) {
            return;
        }
        if (loginParams == null) {
            Logger.error(this.tag, "phoneLogin loginParams is null>error!");
            return;
        }
        String strPhone = loginParams.getPhoneNumber();
        // An invalid number shows a toast and sends no request.
        if (!PhoneNumUtil.isValidNumber(strPhone)) {
            ToastUtil.showToastRes(R.string.phone_number_error_tip);
            return;
        }
        if (TextUtils.isEmpty(code) || code.length() != 4) {
            ToastUtil.showToastRes(R.string.verify_code_error);
            return;
        }

        // The loading dialog opens before the request; the login callbacks dismiss it.
        view.showMessage(getString(R.string.verifying));

        /* uuid为空时随机生成一个并保存下来，后续使用 */
        if (TextUtils.isEmpty(uuid)) {
            // The generated uuid is saved so later logins reuse it.
            uuid = DeviceUtil.generateRandomId();
            AccountMemory.getInstance().updateUuid(uuid, true);
        }
        // The number is passed to the callback so LoginTask can store it after success.
        AccountRequest.loginByPhone(strPhone, code, uuid, new PhoneLoginCallback(this, context, true, false, strPhone));
    }

    /**
     * 获取验证码
     */
    public void sendSmsVerify(Context context, String strPhone, String countryCode) {
        Logger.info(this.tag, "sendSmsVerify phoneNumber=" + strPhone);
        // Same 1000 window guard as phoneLogin.
        if (FastClickUtils.isFastClickWithin(1000)) {
            return;
        }
        if (!PhoneNumUtil.isValidNumber(strPhone)) {
            ToastUtil.showToastRes(R.string.phone_number_error_tip);
            return;
        }

        view.showMessage(getString(R.string.verify_resend));

        // countryCode is not checked here and is passed on as given.
        AccountRequest.sendSmsCode(strPhone, countryCode, new SendSmsCallback(this, context, true, false));
    }

    /**
     * 根据当前页面类型，跳转到某一个固定的页面
     */
    public void goonJumpToPage(final LoginParams loginParams) {
        Logger.info(this.tag, "goonJumpToPage");

        if (loginParams == null) {
            Logger.error(this.tag, "goonJumpToPage loginParams is null>error!");
            return;
        }

        // to 1 opens the create meeting page, 0 only logs, and any other value logs a warning.
        int to = loginParams.getTo();

        if (to == LoginParams.TO_CREATE_MEETING_PAGE) {
            Logger.info(this.tag, "goonJumpToPage create meeting");
            /* 去到创建会议页面 */
            CreateMeetingActivity.start(( ActivityStack.getInstance().currentActivity()));

        } else if (to == LoginParams.NOT_TO_ANY_PAGE) {
            Logger.info(this.tag, "goonJumpToPage setting");
        } else {
            Logger.warn(this.tag, "goonJumpToPage to=" + to + " not support>warn!");
        }
    }

    /**
     * 关闭登录页面（LoginActivity）
     */
    public void postCloseLoginPageEvent() {
        // VerifyCodeFragment.onEventMainThread handles this SyncEvent by finishing its activity.
        EventBus.getDefault().post(new SyncEvent());
    }

    /**
     * 发送 EBLogin 事件
     */
    public void postLoginEvent() {
        // A BooleanEvent carrying true marks a successful login.
        EventBus.getDefault().post(new BooleanEvent(true));
    }



}
