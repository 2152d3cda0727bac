/*
 * Lets the user rename a group or conference. The group's id, name, type and member count come
 * from the launching extras, and the name fills the edit box. A text watcher keeps newGroupName up
 * to date and enables OK only when the text differs from the original. Tapping OK sends the name
 * through GroupApi, and on success a GroupRefreshEvent is posted and the screen closes. initViews
 * must run before readIntentExtras, because the extras are written into nameEdit.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

/**
 * 修改群名称
 */
public class ModifyGroupNameActi extends KeyBoardControlActi {

    private EditText nameEdit;
    private String originalName;
    private String groupId;
    /**
     * Starts as the name from the extras, then is replaced, trimmed, on every text change.
     */
    private String newGroupName;
    private TextView titleView;
    /**
     * Read with getInt, so a missing extra leaves 0.
     */
    private int groupType;
    /**
     * Used only to fill the posted GroupRefreshEvent.
     */
    private int memberNumber;

    /**
     * The OK action starts grey and disabled, and it stays that way until the text differs from
     * the original name.
     */
    private void initViews() {
        setMidText(R.string.modify_group_name);
        setRightTvText(R.string.ok);
        setRightTvColor(getResources().getColor(R.color.text_light_gray));
        setRightLayoutEnable(false);
        setContentView(R.layout.page_modify_group_name);
        titleView = findViewById(R.id.tv_group_name_show);
        nameEdit = findViewById(R.id.et_group_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果群名称没变，则不允许修改群名称；否则可以修改群名称
                if (s.toString().equals(originalName)) {
                    setRightTvColor(getResources().getColor(R.color.text_light_gray));
                    setRightLayoutEnable(false);
                } else {
                    setRightTvColor(getResources().getColor(R.color.white));
                    setRightLayoutEnable(true);
                }
                // This also runs for the setText in readIntentExtras, so the initial name is
                // stored trimmed.
                newGroupName = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                groupId = bundle.getString("group_id");
                newGroupName = bundle.getString("group_name");
                groupType = bundle.getInt("group_type");
                memberNumber = bundle.getInt("group_member_number");
                // originalName must be set before setText. setText fires onTextChanged, which then
                // sees equal text and keeps OK disabled.
                originalName = newGroupName;
                nameEdit.setText(originalName);
                nameEdit.setSelection(nameEdit.getText().length());
            }
        }
        // This is posted whether or not extras were present, and it runs on the UI thread 300 ms
        // later.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInputFromWindow();
            }
        }, 300);
        // groupType 2 switches the title, label and hint to conference wording. Any other value,
        // including the default 0 when the extra is missing, keeps group wording.
        applyConferenceTitle();
    }

    private void applyConferenceTitle() {
        if (groupType == 2) {
            setMidText(R.string.modify_conference_name);
            titleView.setText(R.string.conference_name);
            nameEdit.setHint(R.string.toast_please_input_conference_name);
        }
    }

    private void submitGroupName() {
        hideSoftInputFromWindow();
        showProgressDialog(R.string.group_name_uploading);
        GroupApi.modifyGroupName(groupId, newGroupName, new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            // The response body is not inspected, so any success callback posts the event and
            // closes the screen.
            private void handleResponse(BaseEntity<Object> data) {
                ModifyGroupNameActi.this.dismissProgressDialog();
                // The GroupRefreshEvent carries groupId and the new name.
                // GroupHeadUploadActi.onEvent uses these to update its shown name.
                EventBus.getDefault().post(new GroupRefreshEvent(groupId, newGroupName, memberNumber));
                ModifyGroupNameActi.this.finish();
            }

            @Override
            public void onFail() {
                super.onFail();
                // On failure the screen stays open with the typed name, so OK can be pressed
                // again.
                ModifyGroupNameActi.this.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras touches nameEdit and titleView, which exist only after initViews sets
        // the layout.
        initViews();
        readIntentExtras();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightLayout) { //提交群组的新名称
            // The name is trimmed on every change, so whitespace-only input arrives here empty and
            // is refused.
            if (TextUtils.isEmpty(newGroupName)) {
                toast(R.string.group_name_no_set);
                // This return also skips super.onClick for the empty-name case.
                return;
            }
            submitGroupName();
        }
        super.onClick(v);
    }
}
