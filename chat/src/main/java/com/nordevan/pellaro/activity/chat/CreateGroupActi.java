/*
 * Extends the add-member picker for creating a new group. For group types 1 and 2 the right button
 * opens GroupCreateActivity carrying the current settings, and onActivityResult stores the
 * returned settings so the next visit is pre-filled. Other types forward this activity's intent to
 * BroadcastChatActivity and close the picker. finish clears GroupMemberManager's group id and
 * state.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.group.GroupCreateActivity;
import com.nordevan.pellaro.data.GroupMemberManager;

import java.util.ArrayList;

public class CreateGroupActi extends AddGroupMemActi {

	/**
	 * 菜单传值
	 */
	public static String encryptTypeKey = "group_encrypt_type";
	public static String muteTypeKey = "mute_type";
	public static String messageModeKey = "message_mode";
	public static String groupNameKey = "group_name";
	public static String adminListKey = "group_adminlist";
	private String encryptType = "0";
	private String muteType = "0";
	private String messageMode = "";
	private String settingsGroupName = "";
	private ArrayList<String> adminList = new ArrayList<>();
	
	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void requestCompanyData() {
		super.requestCompanyData();
	}

	//设置默认组信息
	@Override
	public void finish() {
		super.finish();
		// Resetting the manager after finishing means the next member picker starts with no group
		// and no earlier selection.
		GroupMemberManager.getInstance().setGroupId("");
		GroupMemberManager.getInstance().reset();
	}

	/**
	 * 接收建群设置结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Any returned extras replace all five settings, whatever
		// the result code, and a key that is missing yields null.
		if (requestCode == 1) {
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				encryptType = extras.getString(encryptTypeKey);
				muteType = extras.getString(muteTypeKey);
				messageMode = extras.getString(messageModeKey);
				settingsGroupName = extras.getString(groupNameKey);
				adminList = extras.getStringArrayList(adminListKey);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.rightLayout) {// 跳转建群设置页
			if(groupType == 1 || groupType == 2){
				// Reuses and modifies this activity's own intent, so the extras it arrived with
				// travel on along with the settings.
				Intent intent = this.getIntent();
				intent.setClass(this, GroupCreateActivity.class);
				intent.putExtra(encryptTypeKey, encryptType);
				intent.putExtra(muteTypeKey, muteType);
				intent.putExtra(messageModeKey, messageMode);
				intent.putExtra(groupNameKey, settingsGroupName);
				intent.putExtra(adminListKey, adminList);
				// groupType is an int here and is sent as its decimal string.
				intent.putExtra("group_type", ""+ groupType);
				startActivityForResult(intent, 1,intent.getExtras());
			}else{
				Intent intent = this.getIntent();
				// SINGLE_TOP keeps an existing BroadcastChatActivity at the top from being created
				// again, and the picker finishes, which resets the group manager.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//确保Intent跳转的Activity 在任务栈不重新创建
				intent.setClass(this, BroadcastChatActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
