/*
 * Turns the result of a conference-setting request into MessageSender.SendCallback calls.
 * onSuccess reports success with the status and message, or a failure when the entity is null.
 * onComplete always reports a failure and can also show a toast.
 */
package com.telnevio.weldefen.main.a.a.cmdmsg;

import android.content.Context;
import android.text.TextUtils;

import com.zendanex.sdk.f.cmd.sender.MessageSender;
import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.weldefen.main.util.ToastUtil;

class CmdMsgCallback extends BusinessCallback<BaseEntity<Object>> {
  final CmdMsgSender sender;
  final MessageSender.SendCallback callback;

  CmdMsgCallback(CmdMsgSender sender, Context context, boolean showMessage, boolean silent, MessageSender.SendCallback callback) {
    super(context, showMessage, silent);
    this.sender = sender;
    this.callback = callback;
  }

  @Override
  public void onComplete(BaseEntity<Object> baseEntity) {
    super.onComplete(baseEntity);
    // These defaults stand when baseEntity is null, so the failure text then reads errorStatus=0
    // errorMsg= with nothing after it.
    int status = 0;
    String msg = "";
    if (baseEntity != null) {
      status = baseEntity.getStatus();
      msg = baseEntity.getMsg();
    }

    // A toast appears only for status -1 with a non-empty msg. The failure below is reported
    // either way.
    if (status == -1 && !TextUtils.isEmpty(msg)) {
      ToastUtil.showToastText(msg);
    }

    if (this.callback != null) {
      this.callback.onSendFailed("delegateSendMsg onFail errorStatus=" + status + " errorMsg=" + msg);
    }

  }

  @Override
  public void onSuccess(BaseEntity<Object> baseEntity) {
    super.onSuccess(baseEntity);
    if (this.callback != null) {
      if (baseEntity == null) {
        this.callback.onSendFailed("delegateSendMsg onSuccess objectBaseEntity is null!");
      } else {
        this.callback.onSendSuccess("delegateSendMsg onSuccess status=" + baseEntity.getStatus() + ",msg=" + baseEntity.getMsg());
      }
    }

  }
}
