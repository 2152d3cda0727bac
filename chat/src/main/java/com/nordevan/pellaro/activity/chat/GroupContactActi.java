/*
 * Shows the members of one group, chosen by the remote_code extra, and returns the tapped member's
 * username to the caller. onCreate wires the click listener, reads the extras, then shows the
 * members. If the loader's cache is empty it first requests them behind a progress dialog. The
 * members come from the loader GroupMemberManager keeps for remoteCode, and the click handler
 * looks positions up in that loader's getMembers list rather than in the adapter.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.GroupContactAdapter;
import com.nordevan.pellaro.groupmember.GroupMemberLoader;
import com.nordevan.pellaro.groupmember.GroupMemberManager;
import com.nordevan.pellaro.retorfit.entity.GroupMember;

import java.util.List;

public class GroupContactActi extends BaseActivity {

    private String remoteCode;
    private ListView listView;
    private GroupContactAdapter adapter;
    private String chatDisplayName;

    private void initListView() {
        listView = findViewById(R.id.lv_group_contact);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap resolves its position against the loader's current member list, not the
                // adapter; a null list ignores the tap.
                List<GroupMember> list = GroupMemberManager.getInstance().getLoader(remoteCode).getMembers();
                if (null == list) {
                    return;
                }
                GroupMember item = list.get(position);
                String username = item.getUsername();
                // A member with an empty username is ignored, so the screen stays open.
                if (!TextUtils.isEmpty(username)) {
                    returnSelectedMember(username);
                }
            }
        });
    }

    private void returnSelectedMember(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        Intent intent = new Intent();
        // The caller reads the username from the remoteName extra, and result code 100 is set
        // before finish closes the screen.
        intent.putExtra("remoteName", username);
        //回传获取到的选择联系人session
        setResult(100, intent);
        finish();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (null == extras) {
            return;
        }
        remoteCode = extras.getString("remote_code");
        chatDisplayName = extras.getString("chat_display_name");
    }

    private void loadMembers() {
        // A null or empty cache triggers a network fetch; otherwise the cached members show at
        // once, without a dialog.
        List<GroupMember> list = GroupMemberManager.getInstance().getLoader(remoteCode).getCachedMembers();
        if (null == list || 0 == list.size()) {
            fetchMembers();
        } else {
            showMembers();
        }
    }

    private void fetchMembers() {
        showProgressDialog(R.string.get_group_mem);
        // The result flag is not checked: the dialog is always dismissed and whatever the loader
        // now holds is shown.
        GroupMemberManager.getInstance().getLoader(remoteCode).requestMembers(this, remoteCode, false, new GroupMemberLoader.GroupMemberLoadCallback() {
            @Override
            public void onLoaded(boolean result) {
                dismissProgressDialog();
                showMembers();
            }
        });
    }

    private void showMembers() {
        // The first call builds the adapter from getMembers; later calls only notify it, so new
        // data shows only if it is in the list object the adapter was built with.
        if (null == adapter) {
            List<GroupMember> list = GroupMemberManager.getInstance().getLoader(remoteCode).getMembers();
            adapter = new GroupContactAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // Reload always goes to the network, skipping the cache check in loadMembers.
        fetchMembers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMidText(R.string.group_contact);
        setLeftTvText(R.string.cancel);
        setContentView(R.layout.page_group_contact);
        // initListView needs setContentView to have run first, and readIntentExtras must come
        // before loadMembers because remoteCode selects the loader.
        initListView();
        readIntentExtras();
        loadMembers();
    }
}
