/*
 * Lists the members of one group, read from the local database, lets the user narrow the list by
 * typing, and creates a new group from the chosen members, then starts a conference in it.
 * onCreate reads the remote code from the extras, builds the view, loads every member into
 * allMembers and shows them unfiltered. Each text change runs filterMembers again over the full
 * list. A non-empty filter is matched on a background task, and the result is applied on the UI
 * thread only if no newer filter has started since. The selection lives in the static
 * GroupSelectState: start() prepares it before launch, commitSelection reads it, and
 * EBRefreshSelectList events redraw the confirm button from it.
 */
package com.nordevan.pellaro.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.MemberListAdapter;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.GroupUserRelateDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.group.GroupCreatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * desc: 选择多个群成员以创建群会议
 */
public class SelectGroupMemberActivity extends BaseActivity {
    private String remoteCode;
    private ListView listView;
    private CommitPresenter presenter;
    /**
     * The adapter is bound to this exact list object. showMemberList therefore clears and refills
     * it in place and calls notifyDataSetChanged, rather than swapping in a new list.
     */
    private List<User> showFilterList = new ArrayList<>();
    private ClearEditText filterEdit;
    public int mode = 0;
    /**
     * Filled once by loadGroupMembers. Every filter reads from this full list, so both narrowing
     * and widening the filter text work.
     */
    private List<User> allMembers = new ArrayList<User>();
    private MemberListAdapter adapter;
    /**
     * Bumped by every filterMembers call. A background result tagged with an older value is
     * dropped, so a slow search for "li" cannot overwrite the result of a later, longer or cleared
     * filter.
     */
    private int filterGeneration = 0;

    private void initView() {
        setContentView(R.layout.page_group_at_mem_list);
        refreshRightButton();
        listView = (ListView) findViewById(R.id.listView_group_member);
        filterEdit = findViewById(R.id.edit_filter);
        filterEdit.setVisibility(View.VISIBLE);
        // Every edit, including clearing the field, re-filters from allMembers rather than from
        // the list currently shown.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //filter group member
                filterMembers(allMembers, editable.toString());
            }
        });
    }
/**
 * start SelectGroupMemberActivity
 * @param activity
 * @param remoteCode
 * @param selectMode
 */

    public static void start(Context activity, String remoteCode, int selectMode) {
        //设置不能多选
        Bundle extras = new Bundle();
        // The same extras are stored in GroupSelectState and also passed to the activity.
        // Multi-select is switched off, the select mode is recorded, and null is passed as the
        // selected members before launch.
        extras.putString("remote_code", remoteCode);
        extras.putInt("group_type", 2);
        GroupSelectState.setMultiple(false);
        GroupSelectState.extras = extras;
        GroupSelectState.selectMode = selectMode;
        GroupSelectState.setSelectMode(selectMode);
        GroupSelectState.setSelectedMembers(null);
        ActivityUtils.startActivity(activity, SelectGroupMemberActivity.class, extras);
    }

    /**
     * A null or empty input leaves the shown list empty. The adapter is created on the first call,
     * which comes from loadData, and later calls only notify it.
     */
    private void showMemberList(List<User> users) {
        showFilterList.clear();

        if ((users != null) && (users.size() > 0)) {
            showFilterList.addAll(users);
        }

        if (adapter == null) {
            adapter =
                    new MemberListAdapter(this, showFilterList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void filterMembers(final List<User> users,
                               final String filter) {


        LogUtils.i(TAG, "filterGroupMemberList");
        // The counter is incremented before any branch. The synchronous paths (no users, empty
        // filter) therefore also invalidate pending background results. Example: "li" starts
        // generation 1 in the background, the text is then cleared (generation 2) and all members
        // show; when generation 1 finishes, 1 != 2 and its result is discarded.
        final int generation = ++filterGeneration;

        if ((users == null) || (users.size() == 0)) {
            LogUtils.i(TAG, "filterGroupMemberList groupUserRelateList为空");
            showMemberList(users);
        } else {
            if (TextUtils.isEmpty(filter)) {
                showMemberList(users);
            } else {
                Callable<List<User>> task = new Callable<List<User>>() {
                    @Override
                    public List<User> call() {
                        String key = filter.toLowerCase();

                        List<User> contactList = new ArrayList<>();

                        PinyinTool pinyinTool = new PinyinTool();
                        for (int i = 0; i < users.size(); i++) {
                            User user = users.get(i);
                            // Users without a username are left out of any filtered result, though
                            // the matching itself uses the memo name.
                            if (user.getUsername() == null) {
                                continue;
                            }
                            String memoOrNameOrCode = user.getMemoName();

                            String namePinyin = "";
                            // A failed pinyin conversion leaves an empty string. Because the key
                            // is non-empty on this path, an empty string never matches, so such a
                            // user can still match only through the memo name or the initials.
                            try {
                                namePinyin = pinyinTool.toPinyin(memoOrNameOrCode).toLowerCase();
                            } catch (Exception e) {

                            }

                            String nameInitials = "";
                            try {
                                nameInitials =
                                        pinyinTool.getPinyinInitials(memoOrNameOrCode).toLowerCase();
                            } catch (Exception e) {

                            }

                            // The match is a case-insensitive substring test against the memo
                            // name, its full pinyin or its initials. For example, the key "ab"
                            // matches a memo name of "Abby" through the first test.
                            if (memoOrNameOrCode.toLowerCase().contains(key) || namePinyin.contains(
                                    key)
                                    || nameInitials.contains(key)) {
                                contactList.add(user);
                            }
                        }
                        return contactList;
                    }

                };
                // Matching runs off the main thread. The continuation runs on the UI thread
                // because showMemberList touches the adapter and the ListView.
                Task.callInBackground(task)
                        .continueWith(new Continuation<List<User>, Void>() {
                            @Override
                            public Void then(Task<List<User>> task) {
                                if (generation != filterGeneration) {
                                    return null;
                                }
                                // If the background call threw, the task's result is null, and
                                // showMemberList turns that into an empty list.
                                List<User> contacts = task.getResult();
                                showMemberList(contacts);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * commitSelection
     */
    private void commitSelection() {
        // At least two selected members are required before a group is created.
        if (GroupSelectState.getSelectedCount() < 2) {
            toast(R.string.commit_atleast_one_user);
        } else {
                showProgressDialog("");
                // The keys of the selected map are passed as the new group's members. On success
                // the selection state is reset and the screen closes. On failure only the progress
                // dialog is dismissed, so the selection and screen stay for a retry.
                new GroupCreatePresenter(new GroupCreatePresenter.GroupCreateCallback() {
                    @Override
                    public void onGroupCreated(Group group) {
                        dismissProgressDialog();
                        ConferenceManager.getInstance().startGroupConference(SelectGroupMemberActivity.this,
                                group.getGroupId(), group.getGroupName(), group.getConference(), false);
                        GroupSelectState.reset();
                        SelectGroupMemberActivity.this.finish();
                    }

                    @Override
                    public void onGroupCreateFailed(String msg) {
                        dismissProgressDialog();
                    }
                }).createGroup(this, new ArrayList<String>(GroupSelectState.getSelectedMap().keySet()));
        }
    }

    /**
     * Loading is synchronous on the calling thread. The empty filter takes the direct path in
     * filterMembers, which also creates the adapter.
     */
    private void loadData() {
        loadGroupMembers();
        filterMembers(allMembers, "");
    }

    private void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();
        // Without extras, remoteCode stays null and the member query later runs with null.
        if (bundle == null) {
            LogUtils.i(TAG, "getbundle bundle->error");
            return;
        }
        remoteCode = bundle.getString("remote_code"); //群组编号

    }


    /**
     * load groupmember from db
     */
    private void loadGroupMembers() {
        List<GroupUserRelate> groupUserRelateList = DatabaseManager.getDao(
                GroupUserRelateDao.class).queryByRemoteCode(remoteCode);
        if ((groupUserRelateList != null) && (groupUserRelateList.size() > 0)) {
            GroupUserRelate groupUserRelate;
            User user;
            for (int i = 0; i < groupUserRelateList.size(); i++) {
                groupUserRelate = groupUserRelateList.get(i);
                // Called before getMemoName is read, so the User receives whatever memo name this
                // call leaves on the relation.
                groupUserRelate.setEnsureMemoName();
                user = new User(groupUserRelate.getCode(), groupUserRelate.getUserGroupName(),
                        groupUserRelate.getMemoName(), groupUserRelate.getAvatar());
                allMembers.add(user);
            }
        }
    }

    /**
     * refreshButton
     */
    private void refreshRightButton() {
        // Grey when nothing is selected, confirm colour otherwise. The label text also comes from
        // the shared selection state.
        if (GroupSelectState.getSelectedCount() <= 0) {
            setRightTvColor(getResources().getColor(R.color.title_text_color));
        } else {
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        }
        setRightTvText(GroupSelectState.getConfirmText());

    }

    //--------------------------------------
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightLayout:
                // A quick repeat tap is ignored, so one press cannot start two group creations.
                if (!ClickUtils.isFastClick()) {
                    commitSelection();
                }
                break;

            default:
                break;
        }
    }

    //----------Override activity methods--------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = 6;
        // The order matters: the extras supply remoteCode for the query in loadData, and initView
        // must create listView before showMemberList attaches the adapter.
        readIntentExtras();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    //------------------EventBus--------------------

    /**
     * onEventMainThread
     *
     * @param event flag
     */
    public void onEventMainThread(EBRefreshSelectList event) {
        // Selection changes made elsewhere arrive here, so the button colour and text follow the
        // current selected count.
        refreshRightButton();
    }

    /**
     * onEventMainThread
     *
     * @param event flag
     */
    public void onEventMainThread(CommitFinishedEvent event) {
        // Closes the progress dialog and the screen when a commit elsewhere reports that it has
        // finished.
        dismissProgressDialog();
        finish();
    }
}
