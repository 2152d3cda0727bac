/*
 * Screen that collects settings for a new group chat and sends the create request. onCreate reads
 * the launching intent and the member map passed to launch, orders the members, and fills a list
 * whose header view holds the name, avatar, type and switch controls. Menu choices, header
 * switches, picker results and EventBus events update shared fields (members, adminCodes, the
 * flags and avatarPath). refreshMembers redraws the list from those fields, and createGroup reads
 * them when the create button is tapped. A successful create stores the group locally, then either
 * opens its chat or notifies the category screen, and closes.
 */
package com.nordevan.pellaro.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.common.widget.adapter.MemberListAdapter;
import com.nordevan.common.widget.adapter.item.MemberItem;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.chat.CreateGroupActi;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.GroupCateEvent;
import com.nordevan.pellaro.event.MembersAddedEvent;
import com.nordevan.pellaro.event.group.CategoryChangeEvent;
import com.nordevan.pellaro.event.group.GroupRefreshEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupBiz;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.BitUtil;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class GroupCreateActivity extends BaseActivity {

    /**
     * Built in initMemberList, so any code that touches header views must run after that call.
     */
    private HeaderHolder	headerHolder;

    private ListView memberListView;
    private MemberListAdapter memberAdapter;
    /**
     * Read from "create_group_from"; a value of 1 makes a successful create post refresh events
     * instead of opening the new chat.
     */
    private int createFrom;

    /**
     * Keys are expected to be user codes, because the member menu removes entries by code. The
     * map's iteration order is the order shown in the list and the order the codes are sent in.
     */
    private Map<String,User> members;
    /**
     * Taken from "group_type" (1 when absent); 1 and 2 pick different flags for the user picker.
     */
    private int				groupType;

    private String groupName 		= "";
    private String encryptFlag 		= "1";		// 1: encrypted, 0: not encrypted
    private String notifyMode 		= "";		// "dnd" or "default"
    /**
     * Both muteFlag and notifyMode stay empty until their switch is toggled, and createGroup sends
     * whatever value they hold.
     */
    private String	muteFlag 		= "";		// 1: muted, 0: not muted
    /**
     * Set to "0" by readIntent when the intent carries no category; "0" also decides which refresh
     * event a successful create posts.
     */
    private String groupCateId      = "";
    /**
     * Bit 0 follows the screenshot switch; the whole int is passed to the create request.
     */
    private int screenshotFlag = 0;

    private List<String> adminCodes = new ArrayList<String>();		// codes of members made admin
    /**
     * Created on first use in showAvatarMenu and reused afterwards.
     */
    ActionSheetDialog	actionSheet 	= null;

    private int		avatarSource	= 0;		// 2: camera, 1: album
    private String	avatarPath		= "";		// path of the chosen avatar image

    /**
     * Orders the members with the current user first, then by user name.
     */
    public static Map<String, User> sortMembers(Map<String, User> unorderedMap) {
        // Copies the entries into a list so they can be sorted, then rebuilds them into a
        // LinkedHashMap to keep that order.
        List<Map.Entry<String, User> > list = new LinkedList<Map.Entry<String, User> >(unorderedMap.entrySet());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Map.Entry<String,User> item1 = (Map.Entry<String, User>) o1;
                Map.Entry<String,User> item2 = (Map.Entry<String, User>) o2;
                User member1 = item1.getValue();
                User member2 = item2.getValue();
                String type1 = member1.getUsername();
                String type2 = member2.getUsername();
                String code1 = member1.getCode();
                String code2 = member2.getCode();
                // Whichever entry belongs to the current user sorts first. For example, names "bo"
                // and "al" plus the current user "zed" come out as zed, al, bo.
                if (!StringUtils.isEmpty(code1) && code1.equals(UserManager.getInstance().getUserCode())){
                    return -1;
                }
                if (!StringUtils.isEmpty(code2) && code2.equals(UserManager.getInstance().getUserCode())){
                    return 1;
                }
                // Null user names compare as the empty string, so they sort before any named
                // member.
                if (type1 == null) {
                    type1 = "";
                }
                if (type2 == null) {
                    type2 = "";
                }
                return type1.compareTo(type2);
            }
        });
        Map<String,User> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String,User> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    public static void launch(Context context, Bundle bundle, HashMap<String, User> userList){
        if(bundle==null){
            bundle = new Bundle();
        }
        // The map rides in the bundle under "user_list", which onCreate reads back as the initial
        // members.
        bundle.putSerializable("user_list", userList);
        ActivityUtils.start(context, GroupCreateActivity.class, bundle);
    }

    /**
     * Shows the actions available for a member: toggle admin, remove.
     * @param user
     */
    private void showMemberMenu(User user) {
        String deleteStr = getString(R.string.delete_group_mem);
        String setAdmin = getString(R.string.group_member_set_admin);
        String cancelAdmin = getString(R.string.group_member_cancel_admin);
        String userName = user.getUsername();
        // Final because the listeners below capture it; every action works on the user's code
        // rather than the User object.
        final String code = user.getCode();
        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // The first row only shows the user's name; its listener does nothing.
        dialog.addItem(userName, ActionSheetDialog.SheetItemColor.GRAY, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
            }
        });
        // Only one admin action is offered: cancel if the code is already in adminCodes, set
        // otherwise.
        if (adminCodes.contains(code)) {
            dialog.addItem(cancelAdmin, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    adminCodes.remove(code);
                    refreshMembers();
                }
            });
        } else {
            dialog.addItem(setAdmin, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    adminCodes.add(code);
                    refreshMembers();
                }
            });
        }
        dialog.addItem(deleteStr, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // Removing a member also drops their code from adminCodes.
                members.remove(code);
                adminCodes.remove(code);
                refreshMembers();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 10001 is the request code passed to GroupNameActivity in initMemberList.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK){
            groupName = intent.getStringExtra("group_name");
            headerHolder.groupNameText.setText(groupName);
        } else {
            // Every other result, including those of the camera and album requests, goes to
            // PhotoPicker. avatarSource tells it which source was started, and 160, 160 are passed
            // as the output size. The returned path is what getAvatarFile later turns into the
            // uploaded file.
            PhotoPicker.getInstance().handleResult(avatarSource, 160, 160, this, requestCode, resultCode, intent, new PhotoPicker.PhotoResultCallback() {
                @Override
                public void onResult(PhotoPicker.PhotoResult result) {
                    if(headerHolder.avatarView!=null) {
                        headerHolder.avatarView.setBitmap(result.getBitmap());
                    }
                    avatarPath = result.getPath();
                }
            });
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        groupType 		= intent.getIntExtra("group_type", 1);
        // A missing or empty category falls back to "0".
        groupCateId     = intent.getStringExtra("group_cate_id");
        if(StringUtils.isEmpty(groupCateId)){
            groupCateId = "0";
        }
        createFrom      = intent.getIntExtra("create_group_from", 0);
    }

    private void initViews() {
        // Makes the type row visible and resets its tag to 0 (private), which createGroup later
        // reads as the type.
        showGroupTypeViews();
        initGroupType();
    }

    private void showGroupTypeViews(){
        headerHolder.groupTypeRow.setVisibility(View.VISIBLE);
        headerHolder.groupTypeLine.setVisibility(View.VISIBLE);
    }

    private void initMemberList() {
        memberListView = (ListView) this.findViewById(R.id.listview_group_member);
        // The header scrolls with the list; HeaderHolder binds its views and wires their
        // listeners.
        View head = LayoutInflater.from(this).inflate(R.layout.group_create_separation_head, null);
        headerHolder = new HeaderHolder(head);
        headerHolder.groupNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen name comes back through onActivityResult with request code 10001.
                GroupNameActivity.start(GroupCreateActivity.this, groupName, 10001);
            }
        });
        headerHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarMenu();
            }
        });
        // Adding the header before setAdapter (done in onCreate) keeps it as list position 0.
        memberListView.addHeaderView(head);
        memberListView.setFocusable(false);
        memberListView.setFocusableInTouchMode(false);
        // positions include the header view, hence position - 1
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {

                // Position 0 is the header, so member rows are shifted by one: the second visible
                // row (position 1) is adapter item 0.
                final MemberItem 	itemData 	= memberAdapter.getMemberItem(position - 1);
                final User friend 	= (User) itemData.getData()
                        .getExtra();
                // The current user's own row opens no menu, so the creator can neither be removed
                // nor made admin.
                if(friend!=null && !SessionConfig.getUserCode(GroupCreateActivity.this).equals(friend.getCode())){
                    showMemberMenu(friend);
                }
            }
        });
        // The right bar button is the create action handled in onClick.
        setRightTvText(R.string.create);
        setRightLayoutEnable(true);
    }

    /**
     * Opens the user picker with the current members preselected.
     */
    private void selectMembers(){
        ArrayList<String> codes = new ArrayList<String>();
        // Walks the adapter rather than the members map; rows that fail to yield a User code are
        // skipped by the empty catch.
        for(int i=0;i<memberAdapter.getCount(); i++){
            try {
                MemberItem item = memberAdapter.getMemberItem(i);
                User friend = (User) item.getData().getExtra();
                codes.add(friend.getCode());
            } catch(Exception e){
            }
        }

        // Any group type other than 1 or 2 is logged, and the picker is opened with flag 0.
        int addFlag = 0;
        if(groupType == 1){
            addFlag = CommitPresenter.FROM_NEW_GROUP_MORE;
        } else if(groupType == 2){
            addFlag = CommitPresenter.FROM_NEW_GROUP_MORE_2;
        } else {
            LogUtils.error(TAG, "onClick->rightLayout: mGroupType error is:"+groupType);
        }
        // Picked users are expected back as a MembersAddedEvent, which merges them into members.
        SelectUserActivity.launchWithIds(this, null, addFlag, codes);

    }

    private void refreshMembers() {
        // Rebuilds every row from members and adminCodes, so callers only need to change those
        // collections and call this method.
        memberAdapter.clearItems();
        for(Map.Entry<String,User> entry : members.entrySet()){

            MemberItem.ItemData data = new MemberItem.ItemData(entry.getValue().getShowName());
            // The current user gets the owner label; anyone else whose code is in adminCodes gets
            // the admin label.
            if(SessionConfig.getUserCode(GroupCreateActivity.this).equals(entry.getValue().getCode())){
                data.setLabel(getString(R.string.group_super_name));
            } else if(adminCodes.contains(entry.getValue().getCode())){
                data.setLabel(getString(R.string.group_admin_name));
            }
            data.setExtra(entry.getValue());
            // The current user's row is renamed to the "myself" string followed by the session
            // user name in parentheses.
            if(entry.getValue().getCode().equals(SessionConfig.getUserCode(GroupCreateActivity.this))){
                data.setName(getString(R.string.myself)
                        + "("
                        + SessionConfig.getUserName(GroupCreateActivity.this)
                        + ")");
            }

            MemberItem item = new MemberItem(data);
            memberAdapter.addItem(item);
        }
        memberAdapter.notifyDataSetChanged();
        // The header count uses members.size(), which includes the current user.
        headerHolder.memberCountText.setText(getString(R.string.group_bar_member) + "(" + members.size() + " " + getString(R.string.group_member) + ")");
    }

    /**
     * Lets the user choose the group avatar from the camera or the album.
     */
    private void showAvatarMenu(){
        // Building the sheet once keeps the same listeners for every later tap.
        if(actionSheet==null){
            String takePhoto = getString(R.string.take_photo);
            String album = getString(R.string.get_pic_from_album);
            actionSheet = new ActionSheetDialog(this).build()
                    .setCancelable(true).setCanceledOnTouchOutside(true).addItem(takePhoto, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            LogUtils.debug(TAG, "onClick takePhoto");
                            PermissionUtils.requestCamera(GroupCreateActivity.this, new PermissionUtils.PermissionCallback() {

                                @Override
                                public void gotPermissions() {
                                    PhotoPicker.getInstance().takePhoto(GroupCreateActivity.this, 2, true);
                                    // Set after the picker call; it is read in onActivityResult to
                                    // tell PhotoPicker which source produced the result.
                                    avatarSource = PhotoPicker.SOURCE_CAMERA;
                                }

                                @Override
                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                                    // Both permission callbacks return false from showDialog.
                                    return false;
                                }

                                @Override
                                public void rejectPermissions(List<String> permissions) {
                                    // Without the permission nothing is started and avatarSource
                                    // keeps its previous value.
                                    toast(R.string.no_camera_permission);
                                }
                            });
                        }

                    }).addItem(album, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            LogUtils.debug(TAG, "onClick album");
                            PermissionUtils.requestStorage(GroupCreateActivity.this, new PermissionUtils.PermissionCallback() {

                                @Override
                                public void gotPermissions() {
                                    PhotoPicker.getInstance().pickFromAlbum(GroupCreateActivity.this, 1, true);
                                    avatarSource = PhotoPicker.SOURCE_ALBUM;
                                }

                                @Override
                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                                    return false;
                                }

                                @Override
                                public void rejectPermissions(List<String> permissions) {
                                    toast(R.string.no_file_read_permission);
                                }
                            });
                        }

                    });
        }

        actionSheet.show();
    }

    /**
     * New groups start as private.
     */
    private void initGroupType(){
        // The tag, not the text, is the value createGroup sends as the group type.
        headerHolder.groupTypeText.setTag(0);
        headerHolder.groupTypeText.setText(R.string.group_cate_private);
    }

    /**
     * Sends the create request with the chosen settings.
     */
    private void createGroup(){
        // An empty name stops here and re-enables the create button that onClick disabled.
        if (TextUtils.isEmpty(groupName)) {
            toast(R.string.chat_group_name_empty);
            setRightLayoutEnable(true);
            return;
        }
        hideSoftInputFromWindow();
        showProgressDialog(R.string.create_chat_group);

        // The member codes are joined on a background thread, and the rest of the work continues
        // on the UI thread because it touches views and dialogs.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                String membersStr = "";
                StringBuffer members_json = new StringBuffer();
                // Joins codes with commas and drops the trailing comma. For example, members a, b
                // and c give "a,b,c"; an empty map gives "".
                for (Map.Entry<String, User> entry : members.entrySet()) {
                    members_json.append(entry.getValue().getCode());
                    members_json.append(",");
                }
                if (members_json.length() > 0) {
                    membersStr = members_json.substring(0, members_json.length() - 1);
                }

                return membersStr;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                try{
                    final String membersStr = task.getResult();
                    // With no member codes no request is sent; the progress dialog closes and the
                    // button is re-enabled.
                    if(TextUtils.isEmpty(membersStr)){
                        dismissProgressDialog();
                        setRightLayoutEnable(true);
                    } else {
                        String admins = "";
                        for(int i=0; i < adminCodes.size(); i++){
                            admins += adminCodes.get(i) + ",";
                        }
                        // Trims the trailing comma. For example, admins x and y build "x,y," and
                        // become "x,y"; an empty list stays "".
                        if(admins.length() > 1){
                            admins = admins.substring(0, admins.length() - 1);
                        }
                        int tag = 0;
                        try{
                            // The tag is set by initGroupType or the category event; if reading it
                            // fails, the type falls back to 0.
                            tag = (Integer) headerHolder.groupTypeText.getTag();
                        } catch (Exception e) {
                            ExceptionUtils.handle(e);
                        }
                        GroupApi.createGroup(groupName,
                                groupType,
                                tag,
                                0,
                                membersStr,
                                encryptFlag,
                                muteFlag,
                                notifyMode,
                                screenshotFlag,
                                getAvatarFile(),
                                admins,
                                groupCateId,
                                new ApiCallback<BaseEntity<Group>>(GroupCreateActivity.this, true, false) {

                                    @Override
                                    public void onSuccess(BaseEntity<Group> response) {
                                        super.onSuccess(response);
                                        dismissProgressDialog();
                                        Group group = response.getPayload();
                                        String groupId = group.getGroupId();
                                        String mCallId = group.getConference();
                                        // The returned group is saved locally before the screen
                                        // navigates away.
                                        DatabaseManager.getBiz(GroupBiz.class).save(group);
                                        if (createFrom != 1){
                                            GroupChatActivity.start(GroupCreateActivity.this, groupType, groupId, groupName, mCallId);
                                        }else {
                                            // created from the category screen: tell it to refresh
                                            if("0".equals(groupCateId)){
                                                // Without a category ("0") a GroupRefreshEvent is
                                                // posted; otherwise a CategoryChangeEvent carries
                                                // the category id.
                                                EventBus.getDefault().post(new GroupRefreshEvent(1));
                                            }else {
                                                EventBus.getDefault().post(new CategoryChangeEvent(4, groupCateId));
                                            }

                                        }
                                        // The create-group activity is closed along with this one,
                                        // so back navigation skips both.
                                        ActivityStack.getInstance().finishActivity(CreateGroupActi.class);
                                        finish();
                                    }

                                    @Override
                                    public void onFail() {
                                        super.onFail();
                                        dismissProgressDialog();
                                        // On failure the screen stays open and the button is
                                        // re-enabled so the user can retry.
                                        setRightLayoutEnable(true);
                                    }
                                });
                    }
                } catch(Exception e){
                    ExceptionUtils.handle(e);
                }
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The chosen avatar image, or null if none was chosen.
     */
    public File getAvatarFile(){
        // An empty path means no avatar was picked, and null is passed to the create request.
        if(TextUtils.isEmpty(avatarPath)){
            return null;
        } else {
            return new File(avatarPath);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightLayout:
                // The button is disabled before the request starts to stop repeat taps; each early
                // exit and failure path in createGroup enables it again.
                setRightLayoutEnable(false);
                createGroup();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        HashMap<String,User>  users = (HashMap<String,User>) getIntent().getSerializableExtra("user_list");
        // sortMembers returns a LinkedHashMap in display order; putAll only rewrites values for
        // keys that are already present, so that order is kept.
        members = GroupCreateActivity.sortMembers(users);
        members.putAll(users);
        if (members == null) {
            members = new TreeMap<String, User>();
        }
        setContentView(R.layout.page_group_create_activity);
        setMidText(R.string.group_bar_setting);
        initMemberList();
        // The adapter is created after initMemberList, which only attaches the click listener, so
        // refreshMembers has both list and header ready.
        memberAdapter = new MemberListAdapter();
        memberListView.setAdapter(memberAdapter);
        refreshMembers();
        // default group name: the first three member names
        int count = 0;
        // The default name joins up to the first three user names in display order. For example,
        // ann, bob, cy and dee give "ann,bob,cy".
        for (Map.Entry<String, User> entry : members.entrySet()){
            if (count > 2){
                break;
            }
            if (count != 0){
                groupName = groupName + ",";
            }
            groupName = groupName + entry.getValue().getUsername();
            count++;
        }

        int groupNameLength = groupName.length();
        // Names over 20 characters are cut to 17 plus "...", giving exactly 20. Otherwise, with
        // more than three members, the "etc" string is appended only if the result stays within
        // 20. For example, "ann,bob,cy" (10 characters) with four members gets the suffix.
        if (groupNameLength > 20){// longer than 20 characters: cut and add "..."
            groupName = groupName.substring(0, 17) + "...";
        } else if (members.size() > 3 && groupNameLength <= 20 - getString(R.string.etc).length()){// more members than named: append "etc." if it fits
            groupName = groupName + getString(R.string.etc);
        }

        headerHolder.groupNameText.setText(groupName);
        // Runs last so the type row's tag and text are set once the header exists.
        initViews();
    }

    /**
     * Holds the header's views; its listeners write the activity's fields, which createGroup reads
     * when sending.
     */
    private class HeaderHolder {

        public View rootView;

        public AvatarImageView avatarView;
        public RelativeLayout headContainer;
        public TextView groupNameShow;
        public TextView groupNameText;
        public RelativeLayout groupNameRow;

        public View	muteLine;
        public SwitchView	muteSwitch;
        public RelativeLayout muteRow;
        public SwitchView notifySwitch;

        public View	encryptLine;
        public SwitchView encryptSwitch;
        public RelativeLayout encryptRow;
        public SwitchView screenshotSwitch;

        public TextView memberCountText;
        public LinearLayout addMemberLayout;
        public RelativeLayout groupTypeRow;
        public TextView groupTypeText;	// tag holds the group type: 0 private, 1 public
        public View groupTypeLine;

        /**
         * The view must be the inflated group_create_separation_head layout, since every lookup
         * below uses ids from that layout.
         */
        public HeaderHolder(View view) {
            rootView 			= view;

            avatarView 			= (AvatarImageView)view.findViewById(R.id.iv_head);
            headContainer 		= (RelativeLayout)view.findViewById(R.id.rl_head_container);
            groupNameShow 		= (TextView)view.findViewById(R.id.tv_group_name_show);
            groupNameText 		= (TextView)view.findViewById(R.id.tv_group_name);
            groupNameRow 		= (RelativeLayout)view.findViewById(R.id.rl_group_name);

            muteLine 			= view.findViewById(R.id.line_mute);
            muteSwitch 			= (SwitchView)view.findViewById(R.id.switchview_group_mute);
            muteRow 			= (RelativeLayout)view.findViewById(R.id.rl_mute_container);
            notifySwitch 		= (SwitchView)view.findViewById(R.id.switchview_group_notify_mode);

            encryptLine 		= view.findViewById(R.id.line_encrypt);
            encryptSwitch 		= (SwitchView)view.findViewById(R.id.switchview_group_encrypt);
            encryptRow 			= (RelativeLayout)view.findViewById(R.id.rl_group_encrypt_container);

            memberCountText 	= (TextView)view.findViewById(R.id.group_bar_member);
            addMemberLayout 	= (LinearLayout)view.findViewById(R.id.layout_add_member);

            groupTypeRow        = (RelativeLayout)view.findViewById(R.id.rl_group_type);
            groupTypeText       = (TextView)view.findViewById(R.id.tv_group_type_value);
            groupTypeLine       = view.findViewById(R.id.line_group_type);
            screenshotSwitch     = (SwitchView)view.findViewById(R.id.switch_group_screenshot_notification);

            // Adding members goes through selectMembers, whose picker results come back as a
            // MembersAddedEvent.
            addMemberLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectMembers();
                }
            });

            // The switch starts from the field's initial value "1", so encryption is on unless the
            // user turns it off.
            encryptSwitch.setOpened("1".equals(encryptFlag));
            encryptSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void toggleToOn(View view) {
                    encryptFlag = "1";
                    encryptSwitch.setOpened(true);
                }

                @Override
                public void toggleToOff(View view) {
                    encryptFlag = "0";
                    encryptSwitch.setOpened(false);
                }
            });

            screenshotSwitch.setOpened(false);
            screenshotSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View view) {
                    // Only bit 0 of screenshotFlag is changed; the other bits are left as they
                    // are.
                    screenshotFlag = BitUtil.setBit(screenshotFlag,0);
                    screenshotSwitch.setOpened(true);
                }


                @Override
                public void toggleToOff(View view) {
                    screenshotFlag = BitUtil.clearBit(screenshotFlag,0);
                    screenshotSwitch.setOpened(false);
                }
            });

            // The mute and notify switches are not given a starting state here, and their fields
            // stay empty until toggled.
            muteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void toggleToOn(View view) {
                    muteFlag = "1";
                    muteSwitch.setOpened(true);
                }

                @Override
                public void toggleToOff(View view) {
                    muteFlag = "0";
                    muteSwitch.setOpened(false);
                }
            });

            notifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void toggleToOn(View view) {
                    notifyMode = "dnd";
                    notifySwitch.setOpened(true);
                }

                @Override
                public void toggleToOff(View view) {
                    notifyMode = "default";
                    notifySwitch.setOpened(false);
                }
            });

            groupTypeRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int tag = 0;
                    // Uses the current type tag when it is an Integer, otherwise 0, so the
                    // settings screen opens on the current choice.
                    if(headerHolder.groupTypeText.getTag()!=null
                            && (headerHolder.groupTypeText.getTag() instanceof Integer)) {
                        tag = (Integer)headerHolder.groupTypeText.getTag();
                    }
                    // The chosen type returns as a GroupCateEvent handled in onEventMainThread.
                    GroupCateSettingActivity.start(GroupCreateActivity.this, null, 0, tag);
                }
            });
        }

    }

    /**
     * Only events without a category name change the type. The tag always takes cateType, but the
     * text changes only for 0 (private) and 1 (public).
     */
    public void onEventMainThread(GroupCateEvent event) {
        String cateName = event.getCateName();
        int cateType = event.getCateType();
        if (cateName == null){
            headerHolder.groupTypeText.setTag(cateType);
            if(cateType==0) {
                headerHolder.groupTypeText.setText(R.string.group_cate_private);
            }else if(1==cateType) {
                headerHolder.groupTypeText.setText(R.string.group_cate_public);
            }
        }
    }

    /**
     * New members are merged by key and the list is redrawn without sorting again. In the
     * LinkedHashMap from sortMembers, new keys go to the end, and keys already present keep their
     * place but take the new User.
     */
    public void onEventMainThread(MembersAddedEvent event){
        Map<String, User> newMem = event.getUsers();
        members.putAll(newMem);
        refreshMembers();
    }


}
