/*
 * Shows a group's members so the user can pick one to @-mention. The member list comes from a
 * GroupMemberPresenter through onMemberListLoaded and is kept in allMembers. Each change of the
 * search text runs filterMembers. An empty keyword shows the full list with a synthetic "all"
 * entry at the top. A non-empty keyword is matched on a background task, and the result is shown
 * on the UI thread. A tap posts a SelectMemberEvent and then a CloseActivityEvent, which finishes
 * the screen.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.AtMemberListAdapter;
import com.nordevan.pellaro.event.CloseActivityEvent;
import com.nordevan.pellaro.event.SelectMemberEvent;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.presenter.GroupMemberPresenter;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Function: 聊天室@信息的成员界面
 */

public class GroupAtMemListActi extends BaseActivity implements GroupMemberPresenter.GroupMemberView {

    /**
     * Group id read from the "remote_code" extra. It stays null when the intent has no extras, and
     * it is passed to the presenter and to the posted SelectMemberEvent.
     */
    private String remoteCode;
    private GroupMemberPresenter presenter;

    /**
     * view
     **/
    private ListView memberListView;
    private RelativeLayout rightLayout;
    private ClearEditText filterEdit;

    /**
     * adapter
     **/
    private AtMemberListAdapter memberAdapter;

    /**
     * data
     **/
    private List<GroupUserRelate> allMembers = new ArrayList<>();
    /**
     * The adapter holds this same list instance. showMembers refills it in place, so it must never
     * be reassigned.
     */
    private List<GroupUserRelate> displayMembers = new ArrayList<>();
    /**
     * Counts filter requests. An async result is shown only if no newer request started while it
     * ran.
     */
    private int filterGeneration;

    /**
     * 从 Intent 读取群 id
     */
    private void readRemoteCode() {
        // Must run before initPresenter, which onCreate calls afterwards, so the presenter gets
        // the group id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            remoteCode = extras.getString("remote_code");
        }
    }

    public static void start(Context activity, String remoteCode) {
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", remoteCode);
        ActivityUtils.startActivity(activity, GroupAtMemListActi.class, bundle);
    }

    /**
     * 过滤群成员
     * @param memberList：群成员
     * @param text:关键字
     */
    private void filterMembers(List<GroupUserRelate> memberList, String text){
        LogUtils.log(TAG, "filterGroupMemberList");
        // Every call increments the counter, including the synchronous paths. Clearing the search
        // box therefore also discards a keyword search that is still running.
        final int generation = ++filterGeneration;
        // A null or empty list is shown as an empty display. addAllOption adds the entry only to a
        // non-null list.
        if (null == memberList || memberList.size() == 0) {
            LogUtils.log(TAG, "filterGroupMemberList groupUserRelateList\u4e3a\u7a7a");
            addAllOption(memberList);
            showMembers(memberList);
            return;
        }
        if(TextUtils.isEmpty(text)){
            // memberList here is allMembers itself, so the "all" entry is inserted into it at
            // index 0. hasAllOption keeps repeated calls from adding it twice.
            addAllOption(memberList);
            showMembers(memberList);
        }else{
            // 启动异步运行
            final List<GroupUserRelate> members = new ArrayList<>(memberList);
            final String keyword = text;
            Task.call(new Callable() {
                public List<GroupUserRelate> filterMemberList() {
                    // Removes the synthetic "all" entry from a copy of the list passed in, so the
                    // entry can never match a keyword. The list passed in keeps the entry at
                    // index 0.
                    removeAllOption(members);
                    // A member matches when the lowercase keyword is a substring of the lowercase
                    // memo name, its full pinyin or its pinyin initials. For example, "zs" matches
                    // a name whose initials are "zs". If PinyinTool throws, that form stays "" and
                    // cannot match, because the keyword here is non-empty.
                    String temp = keyword.toLowerCase();
                    List<GroupUserRelate> filterDateList = new ArrayList<>();
                    int length = members.size();
                    PinyinTool pinyinTool = new PinyinTool();
                    for (int i = 0; i < length; i++) {
                        GroupUserRelate at = members.get(i);
                        // Members whose getUserGroupName is null are skipped, even though matching
                        // uses getMemoName.
                        if (at.getUserGroupName() != null) {
                            String name = at.getMemoName();
                            String fullpinyin = "";
                            try {
                                fullpinyin = pinyinTool.toPinyin(name).toLowerCase();
                            }catch (Exception e){

                            }
                            String jianpinyin = "";
                            try {
                                jianpinyin = pinyinTool.getPinyinInitials(name).toLowerCase();
                            }catch (Exception e){

                            }
                            if ((name != null && name.toLowerCase().contains(temp)) || fullpinyin.contains(temp) || jianpinyin.contains(temp)) {
                                filterDateList.add(at);
                            }
                        }
                    }
                    return filterDateList;
                }

                @Override
                public Object call() {
                    return filterMemberList();
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation() {
                public Void showFilteredMembers(Task<List<GroupUserRelate>> task) {
                    // A stale result from an older keyword is dropped.
                    if (generation != filterGeneration) {
                        return null;
                    }
                    // On failure only a log line is written, and the list shown before stays as it
                    // was.
                    if (task.isFaulted()) {
                        LogUtils.log(TAG, "filterGroupMemberList failed: " + task.getError());
                        return null;
                    }
                    List<GroupUserRelate> filterDateList = task.getResult();
                    //MainThread
                    showMembers(filterDateList);
                    return null;
                }

                @Override
                public Object then(Task task) {
                    return showFilteredMembers(task);
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void initViews() {
        setContentView(R.layout.page_group_at_mem_list);
        // The search title bar is inflated without a parent and installed in place of the default
        // one. Its rightLayout is handled in onClick.
        View titleBar = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        replaceTitleBar(titleBar);
        rightLayout = titleBar.findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);
        filterEdit = titleBar.findViewById(R.id.edit_filter);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a new filter generation.
                filterMembers(allMembers, s.toString());
            }
        });
        memberListView = findViewById(R.id.listView_group_member);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // A negative row id is ignored. The id is then used directly as an index into
                // displayMembers, so it must equal the row's position in that list.
                if (id <= -1) {
                    return;
                }

                int realPosition = (int) id;
                LogUtils.log(TAG, "group members item click realPosition=" + realPosition);
                if(null != displayMembers && displayMembers.size() > 0) {
                    GroupUserRelate groupUserRelate = displayMembers.get(realPosition);
                    if(null != groupUserRelate) {
                        // Selecting the "all" entry posts code "000000" with the name "all".
                        EventBus.getDefault().post(new SelectMemberEvent(remoteCode, groupUserRelate.getMemoName(), groupUserRelate.getCode()));
                        EventBus.getDefault().post(new CloseActivityEvent());
                    }
                }
            }
        });
    }

    private void showMembers(List<GroupUserRelate> list){
        displayMembers.clear();
        if(null != list && list.size() > 0){
            displayMembers.addAll(list);
        }
        // The adapter is created once. Later calls only notify it, since it already reads
        // displayMembers.
        if (memberAdapter == null) {
            memberAdapter = new AtMemberListAdapter(this, displayMembers);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void initPresenter(){
        presenter = new GroupMemberPresenter(this);
        // Both calls deliver their results through onMemberListLoaded.
        presenter.loadMembers(remoteCode, true);
        presenter.requestMembers(this, remoteCode, true);
    }

    private void addAllOption(List<GroupUserRelate> list){
        if(null == list){
            // Only the local reference is replaced, so a caller that passed null still holds null.
            list = new ArrayList<>();
        }
        if(hasAllOption(list)){
            return;
        }
        GroupUserRelate allUser = new GroupUserRelate();
        // The code "000000" marks the synthetic entry. hasAllOption recognises it only at index 0.
        allUser.setCode("000000");
        allUser.setMemoName("all");
        list.add(0, allUser);
    }

    private void removeAllOption(List<GroupUserRelate> list){
        if(null == list){
            list = new ArrayList<>();
        }
        if(hasAllOption(list)){
            list.remove(0);
        }
    }

    private boolean hasAllOption(List<GroupUserRelate> list){
        // An empty list has no entry at index 0, so it counts as not having the option.
        if(list.size() < 1){
            return false;
        }
        GroupUserRelate relate = list.get(0);
        return "000000".equals(relate.getCode());
    }

    @Override
    public void onMemberListLoaded(List <GroupUserRelate> allUserRelateList) {
        // allMembers is replaced, then the display is reset to the full list with the "all" entry,
        // whatever text is in the search box.
        allMembers.clear();
        if(null != allUserRelateList && allUserRelateList.size() > 0){
            allMembers.addAll(allUserRelateList);
        }
        filterMembers(allMembers, "");
    }

    @Override
    public void onError(String msg) {

    }

    public void onEventMainThread(CloseActivityEvent event) {
        // This is the same event that the item click posts, so a selection closes this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps are ordered: the group id is read first, then views are built, because the
        // presenter's results call showMembers, which needs memberListView.
        super.onCreate(savedInstanceState);
        readRemoteCode();
        initViews();
        initPresenter();
    }
}
