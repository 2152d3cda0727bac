/*
 * Lets the user pick forward or share receivers: a segment control switches between a recent-chats
 * fragment and an all-contacts fragment in one container, and a grid shows the chosen receivers.
 * tranType drives the right button: 0 hides the grid and makes the fragments unselectable, while 1
 * and 2 show the grid and make them selectable, and in state 2 the button sends. loadUserList
 * reads the current selection on a background thread and updates the grid, the button title and
 * tranType on the UI thread. In state 2 the send goes out as shared intent content when groupType
 * is "4" and as pending forward messages otherwise. onCreate reads the group type before
 * initViews, because initViews loads the list with it.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.core.forward.ForwardHelper;
import com.nordevan.pellaro.core.entity.BaseChatMsg;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.db.tableEnity.ChatMsg_;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.fragment.TranspontAllContactFragment;
import com.nordevan.pellaro.fragment.TranspontRecentChatFragment;
import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.utils.UriUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.view.ViewPagerGridView;
import com.nordevan.pellaro.view.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class TranspontActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener {

    private LinearLayout searchLayout;
    private SegmentControl segmentControl;
    private ViewPagerGridView gridView;
    private TranspontRecentChatFragment recentChatFragment;
    private TranspontAllContactFragment allContactFragment;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * A committed transaction cannot be committed again, so initFragments and onSegmentClick each
     * begin a new one and store it here for switchFragment.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * 0, 1 or 2 as handled in updateTranTypeView; the right-button click and loadUserList move it
     * between these states.
     */
    private int tranType;
    public String groupType;
    /**
     * Stays Integer.MAX_VALUE when the intent has no extras; otherwise readGroupType takes it from
     * ContactSelectManager for the group type.
     */
    public int memberLimit = Integer.MAX_VALUE;

    /**
     * Adds or shows the fragment on the current fragmentTransaction; the caller must hide the
     * others first and commit afterwards.
     */
    private void switchFragment(Fragment fragment) {

        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(R.id.framelayout_tab, fragment);
        }
    }

    private boolean isShareIntent(Activity activity) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Counts as a share only for ACTION_SEND or ACTION_SEND_MULTIPLE with a MIME type set.
        return (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action))
                && type != null;
    }

    private void initViews() {
        setLeftTvText(R.string.cancel);
        setContentView(R.layout.page_transpont);
        gridView = (ViewPagerGridView) findViewById(R.id.viewpager_gridview);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        segmentControl = (SegmentControl) findViewById(R.id.segment_control_bottom);
        segmentControl.setOnSegmentControlClickListener(this);
        searchLayout.setOnClickListener(this);
        initFragments();
        // The page starts in state 0; the list load that follows can move it to 1 or 2 once the
        // selection is read.
        setTranType(0);
        loadUserList(true);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        recentChatFragment = new TranspontRecentChatFragment();
        allContactFragment = new TranspontAllContactFragment();
        fragments.add(recentChatFragment);
        fragments.add(allContactFragment);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments are added and hidden in one transaction, then only the recent-chats
        // fragment is shown, so it is the one visible first.
        for (Fragment fragment : fragments) {
            fragmentTransaction.add(R.id.framelayout_tab, fragment);
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.show(recentChatFragment);
        fragmentTransaction.commit();
    }

    private void sendSharedContent() {
        if (isShareIntent(this)) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Text wins: when EXTRA_TEXT is non-empty it is sent as type 0 and any attached
            // streams are ignored.
            if (!TextUtils.isEmpty(text)) {

                ForwardHelper.ForwardContent msgConfig = new ForwardHelper.ForwardContent(text);
                msgConfig.setText(text);
                ForwardHelper.send(TranspontActivity.this,
                        0, false, msgConfig);
                return;
            }
            Uri uri = intent
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            ArrayList<Uri> uris = intent
                    .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Paths from the single-stream and list-stream extras are gathered together; URIs that
            // UriUtils.getPath turns into an empty path are dropped.
            ArrayList<String> filePaths = new ArrayList<>();
            String filePath;
            if (uri != null) {
                filePath = UriUtils.getPath(this, uri);
                if (!TextUtils.isEmpty(filePath)) {
                    filePaths.add(filePath);
                }
            }
            if ((uris != null) && (uris.size() > 0)) {
                for (Uri uriTmp : uris) {
                    filePath = UriUtils.getPath(this, uriTmp);
                    if (!TextUtils.isEmpty(filePath)) {
                        filePaths.add(filePath);
                    }
                }
            }
            if (filePaths.size() > 0) {
                for (String filePathtmp : filePaths) {
                    // Each file is forwarded in its own send call as type 6; if no path survived,
                    // nothing is sent.
                    ForwardHelper.send(TranspontActivity.this, 6, false, new ForwardHelper.ForwardContent(filePathtmp));
                }
            }
        }
    }

    //读取groupType及其人数上限
    protected void readGroupType() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupType = bundle.getString("group_type");
            // An empty or missing group_type falls back to "4", the value that later selects the
            // shared-content send path and the count-only button title.
            if (StringUtils.isEmpty(groupType)) {
                groupType = "4";
            }
            memberLimit = ContactSelectManager.getInstance().getMemberLimit(groupType);
        }
    }


    @Override
    public void onSegmentClick(int index) {
        LogUtils.debug(TAG, "onSegmentControlClick index=" + index);
        // Hides every fragment and then shows or adds the chosen one in the same transaction, so
        // exactly one tab is visible after the commit.
        fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }
        BaseFragment changeFragment = null;
        if (index == 0) {
            changeFragment = recentChatFragment;
        } else if (index == 1) {
            changeFragment = allContactFragment;
        }
        switchFragment(changeFragment);
        fragmentTransaction.commit();
    }

    /**
     * 加载联系人列表，并更新右侧发送按钮
     *
     * @param selectable 是否展示勾选框
     */
    public synchronized void loadUserList(final boolean selectable) {
        // Loading runs on Task.BACKGROUND_EXECUTOR, and the continuation touches views, so it is
        // queued on Task.UI_THREAD_EXECUTOR.
        Task.call(
                new Callable<List<Object>>() {
                    @Override
                    public List<Object> call() throws Exception {
                        return loadUserList();
                    }

                    private List<Object> loadUserList() {

                        return ContactSelectManager.getInstance().loadUsers(groupType, null);
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<List<Object>, Void>() {
                    @Override
                    public Void then(Task<List<Object>> task) throws Exception {
                        List<Object> result = task.getResult();
                        // The loaded list is handed to ForwardHelper.updateReceivers before the
                        // grid shows it.
                        ForwardHelper.updateReceivers(TranspontActivity.this, result);
                        gridView.setUserList(result, selectable);
                        String sendTitle = getString(R.string.send);
                        // A null result leaves tranType unchanged; an empty list drops to state 1,
                        // and any selection moves to state 2.
                        if (result != null) {
                            int peopleSize = result.size();
                            if (0 == peopleSize) {
                                setTranType(1);
                            } else {
                                String btnTitle;
                                // Both branches set state 2; only the title differs. With three
                                // receivers, group type "4" gives "<send>(3)" and a limit of 9
                                // gives "<send>(3/9)", overriding the plain send text that
                                // setTranType just set.
                                if ("4".equals(groupType)) {
                                    setTranType(2);
                                    btnTitle = sendTitle + "(" + peopleSize;
                                } else {
                                    setTranType(2);
                                    btnTitle = sendTitle + "(" + peopleSize + "/" + memberLimit;
                                }
                                btnTitle += ")";
                                setRightTvText(btnTitle);
                            }

                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    protected void clickBack() {
        // Both branches finish; when no MainActivity is in the ActivityStack, for example when the
        // page was opened by a share from another app, the main screen is launched so the user
        // does not leave the app.
        if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
            finish();
        } else {
            finish();
            DeviceUtils.launchMain(TranspontActivity.this);
        }
    }

    /**
     * Every state change goes through here so that the button, the grid and the fragments'
     * selectable flag are updated together.
     */
    public void setTranType(int type) {
        tranType = type;
        updateTranTypeView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.rightLayout:
                LogUtils.debug(TAG, "onclick rightbtn");
                // In states 0 and 1 the right button toggles between them; only state 2, reached
                // after a load with receivers, sends.
                if (tranType == 0) {
                    setTranType(1);
                } else if (tranType == 1) {
                    setTranType(0);
                } else if (tranType == 2) {
                    if ("4".equals(groupType)) {
                        sendSharedContent();
                    } else {
                        sendMultiTran();
                    }
                }
                break;
            case R.id.layout_search:
                LogUtils.debug(TAG, "click search layout");
                // The search page receives the current state and group type so it can continue the
                // same selection.
                Bundle b = new Bundle();
                b.putInt("tran_type", tranType);
                b.putString("group_type", groupType);
                ActivityUtils.openActivity(this, ChatSearchActi.class, b);
                break;
            default:
                break;
        }
    }

    //发送多条消息
    private void sendMultiTran() {
        LogUtils.debug(TAG, "doMultiTranSend");
        // mix消息，转发
        ChatMsg_ msgChat = UserManager.getInstance().getForwardChatMsg();
        // A forwarded chat message of body type "mix" is sent as a whole through sendChatMsg;
        // other body types are skipped here.
        if (msgChat != null && msgChat instanceof BaseChatMsg) {
            BaseChatMsg chatMsg = (BaseChatMsg) msgChat;
            BaseChatMsg.Body msgBody = chatMsg.getBody();
            if (msgBody != null && "mix".equals(msgBody.getType())) {
                ForwardHelper.sendChatMsg(TranspontActivity.this, false, chatMsg);
            }
        } else {
            LogUtils.error(TAG, "chatMsg is null>error!");
        }
        //普通消息，转发
        ForwardHelper.ForwardContent msg = ForwardHelper.getPendingContent();
        if (msg != null) {
            ForwardHelper.send(TranspontActivity.this, msg.getMsgType(), false, msg);
        } else {
            LogUtils.error(TAG, "msg = is null>error!");
        }
    }

    /**
     * 根据展示综合，更新右侧按钮，和图片样式
     */
    private void updateTranTypeView() {
        LogUtils.debug(TAG, "performViewByTranType mTranType=" + tranType);
        // True in states 1 and 2, so both fragments show check boxes; state 0 and any unknown
        // value turn them off.
        boolean tranDrop;
        switch (tranType) {
            case 1:
                tranDrop = true;
                setRightTvText(R.string.radio);
                setRightTvColor(getResources().getColor(R.color.white));
                gridView.setVisibility(View.VISIBLE);
                break;
            case 2:
                tranDrop = true;
                setRightTvText(getString(R.string.send));
                setRightTvColor(getResources().getColor(R.color.white));
                gridView.setVisibility(View.VISIBLE);
                break;
            case 0:
                tranDrop = false;
                setRightTvText(R.string.multiselect);
                setRightTvColor(getResources().getColor(R.color.white));
                gridView.setVisibility(View.GONE);
                break;
            default:
                tranDrop = false;
        }
        // The fragments may not exist yet when this runs, hence the null checks.
        if (recentChatFragment != null) {
            recentChatFragment.setSelectable(tranDrop);
        }
        if (allContactFragment != null) {
            allContactFragment.setSelectable(tranDrop);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets groupType and memberLimit, which initViews needs for the first list load and the
        // button title.
        readGroupType();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ContactSelectManager instance outlives this page, so its selection and cache are
        // cleared when the page closes, and so are the further messages of a forward given up.
        ContactSelectManager.getInstance().clearSelection();
        ContactSelectManager.getInstance().clearCache();
        ForwardHelper.setMoreMsgs(null);
    }

    /**
     * 刷新增加群成员列表
     *
     * @param event 事件
     */
    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        // Reloads the selection with the event's selectable flag; the EventBus onEventMainThread
        // naming delivers it on the main thread.
        loadUserList(event.isSelectable());
    }


}
