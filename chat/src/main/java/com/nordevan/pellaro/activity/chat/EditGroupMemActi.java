/*
 * Lets a user change a group's members. A press on the right layout calls initHeaderView, which
 * joins the selected codes on a background thread and then, on the UI thread, sends them for
 * groupId through GroupApi. On success it posts an EBUpdateEvent for the group and closes the
 * screen. Reading intent extras and building the views is left to AddGroupMemActi.
 */
package com.nordevan.pellaro.activity.chat;

import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.event.EBUpdateEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EditGroupMemActi extends AddGroupMemActi {
	/**
	 * Joins the selected codes with commas, e.g. ["a","b"] gives "a,b", and sends them as the
	 * group's members. An empty selection only closes the dialog and sends no request.
	 */
	private void initHeaderView() {
		showProgressDialog(R.string.edit_group_member_ing);
		Task.call(new Callable<String>() {
			@Override
			public String call() throws Exception {
				List<String> codes = getSelectedCodes();
				String codeString = "";
				// A null or empty selection skips the loop and leaves codeString empty, which the
				// UI-thread step checks.
				if (codes != null && codes.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					for (String code : codes) {
						buffer.append(code);
						buffer.append(",");
					}
					// 去掉末尾的逗号
					if (buffer.length() > 0) {
						// Each code is followed by a comma, so the last character is always a
						// trailing comma; for ["a","b"] the buffer "a,b," becomes "a,b".
						buffer.deleteCharAt(buffer.length() - 1);
					}
					codeString = buffer.toString();
				}
				return codeString;
			}
		}, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
			@Override
			public Void then(Task<String> result) throws Exception {
				String codeString = result.getResult();
				if (!TextUtils.isEmpty(codeString)) {
					// This callback runs on the UI thread, so the request is started and its
					// dialog dismissed from there.
					GroupApi.updateGroupMembers(groupId, codeString, new ApiCallback<BaseEntity<Map<String, String>>>(EditGroupMemActi.this, true, false) {
						@Override
						public void onSuccess(BaseEntity<Map<String, String>> entity) {
							super.onSuccess(entity);
							EditGroupMemActi.this.dismissProgressDialog();
							//通知更新群数据
							EventBus.getDefault().post(new EBUpdateEvent(5, groupId, ""));
							EditGroupMemActi.this.dismissProgressDialog();
							// The screen closes only after the event is posted, so listeners
							// receive it for the same groupId.
							EditGroupMemActi.this.finish();
						}

						@Override
						public void onFail() {
							// On failure the screen stays open with the selection unchanged.
							super.onFail();
							EditGroupMemActi.this.dismissProgressDialog();
						}
					});
				} else {
					dismissProgressDialog();
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	/**
	 * 接收数据
	 */
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightLayout) {
			// Each press starts a new request, with no check for one already running.
			initHeaderView();
		}
	}


}
