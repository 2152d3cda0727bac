/*
 * Hosts the contact picker, which starts a group chat from people chosen on a "recent" tab and an
 * "all contacts" tab. Launch helpers write the preselection and mode into the static
 * GroupSelectState, which the fragments, search screen and group-list screen all share. The right
 * title button commits the selection through a CommitPresenter. In multi-select mode it clears the
 * selection instead. Event handlers keep that button in step with the selection and close the
 * screen on CommitFinishedEvent. finish() resets the shared state.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.search.SearchSelectActivity;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.ContactClickEvent;
import com.nordevan.pellaro.event.EBHideSoftkeyboard;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.event.EBUserPermissionUpdate;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.fragment.SelectUserAllContactsFragment;
import com.nordevan.pellaro.fragment.SelectUserRencentMsgFragment;
import com.nordevan.pellaro.manager.GroupSelectState;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:发起群聊
 */
public class SelectUserActivity extends BaseActivity implements SegmentControl.OnSegmentControlClickListener{

    /**
     * Bottom tab switcher whose clicks arrive in onSegmentSelected with index 0 for recent and 1
     * for all contacts.
     */
    private SegmentControl segmentControl;
    private RelativeLayout searchLayout;


    private CommitPresenter commitPresenter;
    private LinearLayout segmentLayout;



    private FragmentManager fragmentManager;
    /**
     * Reassigned for every batch of fragment changes, because a FragmentTransaction can be
     * committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Fragments the tab switcher hides before showing the chosen one. The all-contacts fragment
     * joins this list only after the delayed add in initFragments.
     */
    private List<Fragment> fragments;
    private SelectUserAllContactsFragment allContactsFragment;
    private SelectUserRencentMsgFragment recentMsgFragment;


    private int currentTabIndex = Integer.MAX_VALUE;

    /**
     * Tags let initFragments reuse fragments the FragmentManager already holds, for example after
     * recreation, rather than adding duplicates.
     */
    private static final String TAG_RECENT_FRAGMENT = "select_user_recent";
    private static final String TAG_ALL_CONTACTS_FRAGMENT = "select_user_all_contacts";

    public static void launch(Context context, Bundle bundle, int fromType) {
        // Plain launch with no preselected IDs and no preselected users.
        launchWithIds(context,bundle,fromType,null);
    }

    /**
     * @param selectedIds 预选userId列表
     */
    public static void launchWithIds(Context context, Bundle bundle, int fromType,
                                     List<String> selectedIds) {
        launchWithUsers(context, bundle, fromType, selectedIds, null);
    }

    public static void launchWithUsers(Context context, Bundle bundle, int fromType,
                                     List<String> selectedIds, List<User> users) {
        // Resets the shared state to single-select mode with the given preselection before
        // starting. As in the group picker, the Bundle object stored in GroupSelectState is the
        // same one the from-type key is written to.
        if (null==bundle) {
            bundle=new Bundle();
        }
        GroupSelectState.setMultiSelect(false);
        GroupSelectState.fromType=fromType;
        GroupSelectState.bundle=bundle;
        GroupSelectState.setFromType(fromType);
        GroupSelectState.setSelectedIds(selectedIds);
        GroupSelectState.setSelectedUsers(users);
        bundle.putInt("frome_type", fromType);
        ActivityUtils.startActivity(context, SelectUserActivity.class, bundle);
    }

    private void onDataInit() {
    }

    /**
     * Drops rapid repeat taps and refuses an empty selection with a toast. It creates the
     * presenter lazily and then commits. Only the failure callback also shows the server message.
     * A successful run is finished by CommitFinishedEvent.
     */
    private void commitUserList() {
        if (ClickUtils.isFastClick()) {
            LogUtils.log(TAG, "commitUserList:click too false!");
            return;
        }
        int selectCount = GroupSelectState.getSelectedCount();
        if (selectCount < 1) {
            toast(R.string.commit_atleast_one_user);
            return;
        }
        if (null == commitPresenter) {
            CommitPresenter.CommitCallback commitCallback = new CommitPresenter.CommitCallback() {
                @Override public void onCommitSuccess() {
                    dismissProgressDialog();
                }

                @Override public void onCommitError(int type) {
                    dismissProgressDialog();
                }

                @Override public void onCommitFailed(String errorMsg) {
                    dismissProgressDialog();
                    toast(errorMsg);
                }

                @Override public void onCommitStart() {
                    showProgressDialog(R.string.committing);
                }
            };
            commitPresenter = new CommitPresenter(commitCallback);
        }
        showProgressDialog(R.string.committing);
        commitPresenter.commit(this);
    }

    private void refreshRightText() {
        // Greys the button at 0 selected and uses the confirm colour otherwise, for example 3
        // selected gives the confirm colour. The label comes from GroupSelectState.getRightText().
        int selectedCount = GroupSelectState.getSelectedCount();
        //如果已选数量是0，颜色显示灰色，其他情况显示确定颜色
        int colorId = selectedCount > 0 ?
            R.color.confirm_text_color :
            R.color.title_text_color;

        setRightTvColor(getResources().getColor(colorId));

        setRightTvText(GroupSelectState.getRightText());
    }

    protected void initView() {
        setMidText(R.string.select_contact);
        setLeftTvText(R.string.cancel);
        //修改右上角样式
        if(GroupSelectState.isMultiSelect()){
            setRightTvText(R.string.multiselect);
        }else{
            setRightTvText(R.string.ok);

            refreshRightText();
        }

        setContentView(R.layout.page_select_user);

        // These views exist only after setContentView, so the lookups must follow it.
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        segmentControl = (SegmentControl) findViewById(R.id.segment_control_bottom);
        segmentLayout = (LinearLayout) findViewById(R.id.id_ll_segment_control);

        segmentControl.setOnSegmentControlClickListener(this);
        searchLayout.setOnClickListener(this);
        initFragments();
    }

    /**
     * With recent chats enabled, the recent tab is shown at once and the all-contacts tab is added
     * hidden 50 ms later in its own transaction, which makes it index 1 in fragments. With recent
     * disabled, only all contacts is shown and the tab bar is hidden.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if(GroupSelectState.isRecentEnabled()){
            recentMsgFragment = (SelectUserRencentMsgFragment) fragmentManager.findFragmentByTag(TAG_RECENT_FRAGMENT);
            if (recentMsgFragment == null) {
                recentMsgFragment = new SelectUserRencentMsgFragment();
            }
            fragments.add(recentMsgFragment);
            if (!recentMsgFragment.isAdded()) {
                fragmentTransaction.add(R.id.framelayout_tab,recentMsgFragment,TAG_RECENT_FRAGMENT);
            }
            fragmentTransaction.show(recentMsgFragment);
            // 延迟添加全部联系人页
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    allContactsFragment = (SelectUserAllContactsFragment) getSupportFragmentManager()
                            .findFragmentByTag(TAG_ALL_CONTACTS_FRAGMENT);
                    if (allContactsFragment == null) {
                        allContactsFragment = new SelectUserAllContactsFragment();
                    }
                    fragments.add(allContactsFragment);
                    // The outer transaction was already committed when this runs, so a new one is
                    // started here.
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    if (!allContactsFragment.isAdded()) {
                        fragmentTransaction.add(R.id.framelayout_tab,allContactsFragment,TAG_ALL_CONTACTS_FRAGMENT);
                    }
                    fragmentTransaction.hide(allContactsFragment);
                    fragmentTransaction.commit();

                }
            }, 50);
        } else {
            allContactsFragment = (SelectUserAllContactsFragment) fragmentManager.findFragmentByTag(TAG_ALL_CONTACTS_FRAGMENT);
            if (allContactsFragment == null) {
                allContactsFragment = new SelectUserAllContactsFragment();
            }
            if (!allContactsFragment.isAdded()) {
                fragmentTransaction.add(R.id.framelayout_tab,allContactsFragment,TAG_ALL_CONTACTS_FRAGMENT);
            }
            fragmentTransaction.show(allContactsFragment);
            // Only one tab exists in this case, so the switcher is hidden.
            segmentLayout.setVisibility(View.GONE);
        }

        // Commits whichever branch's changes were queued. In the recent-enabled branch this
        // happens before the delayed all-contacts add runs.
        fragmentTransaction.commit();
    }

    protected void onDataInitPlaceholder() {
    }

    /**
     * Clearing the shared state on every finish, whether by back press or after a commit, keeps
     * the next launch from inheriting this selection.
     */
    @Override public void finish() {
        super.finish();
        GroupSelectState.reset();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_search:
                LogUtils.log(TAG, "click search layout");
                // Search is told whether recent chats are enabled.
                SearchSelectActivity.start(this, null, GroupSelectState.isRecentEnabled());
                break;
            case R.id.rightLayout:
                if(GroupSelectState.isMultiSelect()){
                    GroupSelectState.clearSelection();
                    setRightTvText(R.string.ok);
                    refreshRightText();
                    GroupSelectState.notifyChanged();
                }else{
                    commitUserList();
                }
                break;

            case R.id.layout_group:
                LogUtils.log(TAG, "onClick:layout_group");
                // Opens the group picker without resetting GroupSelectState, so both screens work
                // on the same selection.
                SelectGroupListActivity.launch(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFlag = 1;
        initView();
        onDataInit();
        onDataInitPlaceholder();
    }

    @Override
    public void onSegmentSelected(int index) {
        LogUtils.log(TAG, "onSegmentControlClick index=" + index);
        // Hides every fragment in the list, then shows the one for the tapped index. For example,
        // index 1 hides both tabs and then reveals all contacts.
        fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment frag :
                fragments) {
            fragmentTransaction.hide(frag);
        }
        BaseFragment showFragment =null;
        switch (index) {
            case 0:
                showFragment = recentMsgFragment;
                break;
            case 1:
                showFragment = allContactsFragment;
                break;
            default:
                break;
        }
        showFragment(showFragment);
        fragmentTransaction.commit();
    }

    private void showFragment(Fragment fragment) {
            // A fragment not yet attached is added untagged rather than shown.
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(R.id.framelayout_tab,fragment);
            }

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The presenter exists only if a commit was attempted.
        if (commitPresenter != null) {
            commitPresenter.destroy();
        }
    }

    public void onEventMainThread(EBHideSoftkeyboard event) {
        LogUtils.log(TAG, "EBHideSoftkeyboard");
        // The keyboard is hidden only when the event carries a view to take the window token from.
        if(event.getView() != null) hideSoftInputFromWindow(event.getView());
    }

    public void onEventMainThread(EBRefreshSelectList event) {
        // While in multi-select mode the multiselect label stays, so no refresh is done.
        if (GroupSelectState.isMultiSelect()) {return;}
        refreshRightText();
    }

    public void onEventMainThread(CommitFinishedEvent event) {
        dismissProgressDialog();
        finish();
    }

    public void onEventMainThread(AdapterRefreshEvent event) {
        setRightTvText(R.string.ok);
        refreshRightText();
    }

    public void onEventMainThread(ContactClickEvent event) {
        // A contact tap commits straight away using the current selection.
        commitUserList();
    }

    public void onEventMainThread(EBUserPermissionUpdate event) {
        LogUtils.log(TAG, "EBUserPermissionUpdate");
        // Permissions are refreshed in the shared state before the button is re-rendered from it.
        GroupSelectState.refreshPermissions();
        refreshRightText();

    }

}
