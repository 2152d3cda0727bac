/*
 * Screen for writing a new bulletin. It starts with no content and publishing enabled, and
 * onContentChanged does nothing, so the button stays enabled while typing. Publishing trims the
 * text and sends it through presenter.createBulletin, with the creating flag blocking repeat
 * submits and back navigation until a result arrives. Pressing back with text in the editor opens
 * a confirmation sheet, built by the method named initView, whose red item leaves the screen; with
 * an empty editor the screen leaves at once.
 */
package com.nordevan.pellaro.activity.groupbulletin;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * desc: 新建群公告
 */
public class GroupBulletinNewActivity extends BaseGroupBulletinReplaceActivity {

    private ActionSheetDialog leaveDialog;
    private String groupCode;
    private boolean creating;

    /**
     * start GroupBulletinNewActivity
     *
     * @param activity  activity
     * @param groupCode groupcode
     */
    public static void start(Context activity, String groupCode) {
        Bundle bundle = new Bundle();
        bundle.putString("group_bulletin_gcode", groupCode);
        ActivityUtils.startActivity(activity, GroupBulletinNewActivity.class, bundle);
    }

    /**
     * 显示放弃编辑的确认对话框
     */
    private void initView() {
        LogUtils.i(TAG, "showLeaveDialog");
        // The sheet is built on first use and reused on later back presses.
        if (leaveDialog == null) {
            leaveDialog = new ActionSheetDialog(this).build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle(getString(R.string.bulletin_delete_dialog_title));
            leaveDialog.addItem(getString(R.string.bulletin_dialog_item_delete),
                    ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Choosing the item discards the typed text and goes back. Cancelling
                            // or touching outside keeps the editor.
                            clickBack();
                        }
                    });
            leaveDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        }
        leaveDialog.show();
    }

    @Override
    public void onContentChanged(String bulletinContent) {

    }

    @Override
    public void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            LogUtils.i(TAG, "getbundle bundle is null>warn!");
            return;
        }
        groupCode = bundle.getString("group_bulletin_gcode");
    }

    @Override
    public int getTitleRes() {
        return R.string.new_bulletin;
    }

    @Override
    protected void clickLeftLayout() {
        // Back is ignored while a create request is pending.
        if (creating) {
            LogUtils.i(TAG, "clickLeftLayout is create bulletin ing...");
            return;
        }
        hideSoftInputFromWindow();
        // The untrimmed length is checked, so text made only of spaces still asks for
        // confirmation.
        if (bulletinEdit.getText()
                .length() > 0) {
            initView();
        } else {
            clickBack();
        }
    }

    @Override
    public void onPublishClick() {
        LogUtils.i(TAG, "clickRightLayout");
        String content = bulletinEdit.getText()
                .toString()
                .trim();
        // The trimmed text must be non-empty; otherwise a tip is shown and nothing is sent.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.bulletin_empty_tip));
            return;
        }
        if (creating) {
            LogUtils.i(TAG, "clickRightLayout is create bulletin ing...");
            return;
        }
        showProgressDialog("");
        // Set before the request, so repeated taps return at the check above until a result
        // callback clears it.
        creating = true;
        presenter.createBulletin(groupCode, content);
    }

    @Override
    public void onPublishSuccess() {
        LogUtils.i(TAG, "dealNewbulletinSuccess");
        dismissProgressDialog();
        creating = false;
        showTip(R.string.published, 200L);
        // The screen leaves 300 ms after success, once the 200 ms tip has closed.
        finishDelayed(300);
    }

    @Override
    public void onPublishFailed() {
        LogUtils.i(TAG, "dealNewbulletinFailed");
        dismissProgressDialog();
        creating = false;
        // On failure the flag is cleared and the text stays, so the user can publish again.
        showTip(R.string.published_failed, 200L);
    }

    @Override
    public void onSaveSuccess() {

    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    public String getInitContent() {
        return null;
    }

    @Override
    public boolean isInitiallyEnabled() {
        return true;
    }
}
