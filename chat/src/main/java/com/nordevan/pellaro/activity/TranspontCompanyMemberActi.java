/*
 * Lets the user pick a company member as a forward target, filtering the company's cached member
 * list by search text and by branch. Members come from CompanyDataManager's in-memory map keyed by
 * company id; when the company is missing there, they are loaded behind a progress dialog. Every
 * change of keyword, branch or pull-to-refresh goes through loadMembers, which filters on a
 * background thread and then, on the UI thread, refills displayMembers, the list the adapter
 * holds. A generation counter lets only the newest filter run update the list. onCreate must call
 * initViews before readIntentExtras, because the loads it starts end by touching the list view.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.CompanyDataManager;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.fragment.adapter.MemberListAdapter;
import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.BranchPopupWindow;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.ViewPagerGridView;
import com.nordevan.pellaro.view.contract.wight.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 说明：转发至企业联系人的选择列表界面
 *
 */
public class TranspontCompanyMemberActi extends KeyBoardControlActi implements TextWatcher,
        XListView.XListViewListener, BranchPopupWindow.BranchSelectListener {

    private String companyId;//企业id
    private String companyName;//企业名称
    /**
     * Passed to the member adapter, to the confirm dialog and to GroupMemberManager when the top
     * grid's users are loaded.
     */
    private String groupType;
    /**
     * Read from the "tran_type" extra: 1 or 2 shows the top grid, 0 hides it, and any other value
     * leaves it as laid out.
     */
    private int tranType;

    /**
     * Current search text; null or empty means no name filter.
     */
    private String keyword;
    /**
     * Selected branch id; null or empty means all branches.
     */
    private String branchId;
    /**
     * The same list instance is given to MemberListAdapter, so it is only cleared and refilled,
     * and notifyDataSetChanged makes the adapter show the new contents.
     */
    private List<CompanyMember> displayMembers = new ArrayList<>();
    /**
     * Holds the list taken from the cache map itself, so filterMembers stores pinyin on the cached
     * member objects.
     */
    private List<CompanyMember> allMembers;
    private MemberListAdapter memberAdapter;
    /**
     * Reset to 0 whenever a new keyword, branch or refresh starts a query.
     */
    private int pageNum = 0;
    private List<Branch> branches;
    private BranchPopupWindow branchPopup;
    private boolean gridVisible = false;//是否显示顶部的gridView

    private ViewPagerGridView viewPagerGrid;//顶部转发用户图标列表
    private ClearEditText filterEdit;//查找框
    private XListView memberList;
    private SideBar sideBar;
    private TextView pinyinText; // 侧边栏悬浮文字

    CommonDialog confirmDialog;

    /**
     * True while refreshCompanyMembers waits for its callback; onRefresh does not start another
     * refresh in that time.
     */
    private boolean loading = false;//是否下拉刷新中

    /**
     * Incremented on the UI thread by each loadMembers call and compared in its continuation to
     * drop results from older runs.
     */
    private int loadGeneration = 0;//最近一次过滤任务的序号

    /**
     * 搜索过滤
     *
     * @param keyword
     * @return
     */
    private List<CompanyMember> filterMembers(String keyword){
        // Returns null when nothing is loaded, and allMembers itself when the keyword is empty. A
        // member matches if its upper-cased name contains the upper-cased keyword, or else if its
        // joined pinyin or its initials contain it.
        if (allMembers != null && allMembers.size() > 0) {
            if (TextUtils.isEmpty(keyword)) {
                return allMembers;
            }

            List<CompanyMember> filteredSet = new ArrayList<>();
            keyword = keyword.toUpperCase();
            for (CompanyMember member:allMembers) {
                String name = member.getUsername();
                if (TextUtils.isEmpty(name)) {
                    name = "";
                } else {
                    name = name.toUpperCase();
                }
                if (name.contains(keyword)) {
                    filteredSet.add(member);
                    continue;
                }
                // The pinyin is computed only when the member has none and is then stored on the
                // member, so later searches reuse it.
                PinyinTool pt = new PinyinTool();
                String pinyin = null;
                try {
                    if (TextUtils.isEmpty(member.getPinyin())) {
                        pinyin = pt.toPinyin(name, " ");
                    } else {
                        pinyin = member.getPinyin();
                    }
                    //如果必要，将拼音保存起来
                    member.setPinyin(pinyin);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
                // Example: a stored pinyin of "ZHANG SAN" gives "ZHANGSAN" here and initials "ZS"
                // below, so typing "zs" (upper-cased to "ZS") matches through the initials.
                String allPinyin = pinyin.trim().replace(" ", "");
                String initials = "";
                if (pinyin != null) {
                    String[] pinyinArray = pinyin.split(" ");
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        for (String p:pinyinArray) {
                            // Empty pieces, as from two spaces in a row, add no initial.
                            if (!TextUtils.isEmpty(p)) {
                                initials += p.charAt(0);
                            }
                        }
                    }
                }
                if (allPinyin.contains(keyword) || initials.contains(keyword)) {
                    filteredSet.add(member);
                }
            }
            return filteredSet;

        }
        return null;
    }


    /**
     * 根据分公司查询企业联系人
     * @param branchId
     * @param members
     * @return
     */
    private List<CompanyMember> filterByBranch(String branchId, List<CompanyMember> members) {
        // Returns null for a null or empty input and the input list unchanged for an empty
        // branchId. A member's branch field is a comma-separated id list matched exactly, so
        // "b1,b2" matches branch "b2"; members with no branch never match a specific branch.
        if (members != null && members.size() > 0) {
            List<CompanyMember> filteredSet = new ArrayList<>();
            if (TextUtils.isEmpty(branchId)) { //查询全部
                return members;
            }
            for (CompanyMember member:members) {
                String branch = member.getBranch();
                if (TextUtils.isEmpty(branch)) {
                    continue;
                }
                String[] sets = branch.split(",");
                if (sets != null && sets.length > 0) {
                    for (String set:sets) {
                        if (set.equals(branchId)) {
                            filteredSet.add(member);
                            // Stops at the first match so a member is added once even if its id
                            // list repeats the branch.
                            break;
                        }
                    }
                }
            }
            return filteredSet;
        }
        return null;
    }

    /**
     * Dims the whole activity window while the branch popup is open; the popup's dismiss listener
     * sets it back to 1.
     */
    private void setWindowAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    private void loadMembers(final boolean clear, final int pageNum, final String branchId, final String keyword) {
        // Captured before the background work so the UI continuation can tell whether a newer call
        // has started in the meantime.
        final int generation = ++loadGeneration;
        Task.call(new Callable<List<CompanyMember>>() {
            @Override
            public List<CompanyMember> call() {
                // Runs on a background thread: keyword filter first, then the branch filter on its
                // result.
                List<CompanyMember> filteredSet = filterMembers(keyword);
                return filterByBranch(branchId, filteredSet);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<CompanyMember>, Void>() {
            @Override
            public Void then(Task<List<CompanyMember>> task) {
                // A stale result is dropped, so fast typing cannot leave an older keyword's list
                // on screen.
                if (generation != loadGeneration) {
                    return null;
                }
                List<CompanyMember> list = task.getResult();
                // Every caller passes true, so each accepted result replaces the shown list.
                if (clear) {
                    displayMembers.clear();
                }
                boolean isNodata = false;
                // A null or empty result shows the no-data view; addAll copies the elements, so
                // displayMembers stays a separate list even when the filter returned allMembers
                // itself.
                if (list != null && list.size() != 0) {
                    displayMembers.addAll(list);
                } else {
                    isNodata = true;
                }
                finishMemberRefresh(isNodata);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * 刷新企业信息
     * @param clearPage 是否清除页面状态
     */
    private void refreshCompanyMembers(final boolean clearPage) {
        // Set before the async call so a second pull while it runs is ignored in onRefresh.
        loading = true;

        CompanyDataManager.getInstance().refreshCompanyData(this, companyId, new CompanyDataManager.CompanyDataCallback() {
            @Override
            public void onCompanyDataLoaded(String companyId, boolean success) {
                loading = false;

                if (clearPage) {
                    pageNum = 0;
                    branchId = "";
                    keyword = "";
                    // setText makes the TextWatcher call onTextChanged, which starts its own
                    // filter run; the loadCompanyMembers call that follows gets a higher
                    // generation, so its result is the one applied.
                    filterEdit.setText("");
                }
                //加载联系人list
                loadCompanyMembers();
                //把分公司选择器刷新一下，主要是界面展示的选择变化
                refreshBranchFilter();
            }
        }, true);

    }

    /**
     * 根据转发类型，显示/隐藏顶部的gridView
     */
    private void updateGridVisibility() {
        LogUtils.debug(TAG, "performViewByTranType mTranType=" + tranType);

        // The adapter reads gridVisible in updateMemberAdapter, which passes it on again on every
        // list refresh.
        switch (tranType) {
            case 1:
            case 2:
                gridVisible = true;
                viewPagerGrid.setVisibility(View.VISIBLE);
                break;
            case 0:
                gridVisible = false;
                viewPagerGrid.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void finishMemberRefresh(boolean noData) {
        // Shows the time saveRefreshTime stored under the same key, then stops the pull-refresh
        // indicator.
        memberList.setRefreshTime(RefreshTimeStore.getRefreshTime(TranspontCompanyMemberActi.this,
                "transpont_company_member_list_refresh_time"));
        if (noData) {
            memberList.showNoData();
        } else {
            memberList.hideNoData();
        }
        memberList.stopRefresh();

        updateMemberAdapter();
    }

    /**
     * 读取传递进来的数据
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras, companyId stays null and nothing loads here; the later setupSideBar run
        // then filters a null allMembers and shows no data.
        if (extras != null) {
            companyId = extras.getString("companyId");
            companyName = extras.getString("companyName");
            tranType = extras.getInt("tran_type");
            groupType = extras.getString("group_type");
            setMidText(companyName);
            loadCompanyMembers();
            refreshBranchFilter();
        }
    }

    /**
     * 加载企业联系人信息
     */
    private void loadCompanyMembers() {
        // If the map itself is null nothing happens. A cached company is filtered at once; a
        // missing one is fetched and filtered once the callback reports success.
        Map<String, List<CompanyMember>> companyMemberMap = CompanyDataManager.getInstance().getCompanyMemberMap();
        if (companyMemberMap != null) {
            List<CompanyMember> members = companyMemberMap.get(companyId);
            if (members != null) {
                allMembers = members;
                loadMembers(true, pageNum, branchId, keyword);
            } else {
                //没有查询到数据，在当前页面需要弹窗提示进度条，并做异步查询
                showProgressDialog(R.string.get_company_member);
                CompanyDataManager.getInstance().loadCompanyData(this, companyId, new CompanyDataManager.CompanyDataCallback() {
                    @Override
                    public void onCompanyDataLoaded(String companyId, boolean success) {
                        dismissProgressDialog();
                        if (success) {
                            Map<String, List<CompanyMember>> companyMemberMap = CompanyDataManager.getInstance().getCompanyMemberMap();
                            if (companyMemberMap != null) {
                                // Reads the activity's companyId field, since the callback's own
                                // parameter of the same name hides it here.
                                List<CompanyMember> members = companyMemberMap.get(TranspontCompanyMemberActi.this.companyId);
                                if (members != null) {
                                    allMembers = members;
                                    loadMembers(true, pageNum, branchId, keyword);
                                }
                            }

                        }
                    }
                }, false);
            }
        }

    }

    /**
     * 刷新分公司选择器
     */
    private void refreshBranchFilter() {
        // Puts the right-hand title back to "all" and builds a new popup from the refreshed
        // branches.
        loadBranches();
        setRightTvColor(getResources().getColor(R.color.white));
        setRightTvText(getString(R.string.all));
        initBranchPopup();
    }

    private void loadBranches() {
        Map<String, List<Branch>> branchMap = CompanyDataManager.getInstance().getBranchMap();
        if (branchMap != null) {
            List<Branch> list = branchMap.get(companyId);
            if (list != null) {

                // The existing list is refilled in place; onRefresh calls branchPopup.refresh()
                // after refilling it.
                if (branches == null) {
                    branches = new ArrayList<>();
                }
                branches.clear();
                branches.addAll(list);

                // An entry with an empty id is put first; picking it sets branchId to "", which
                // filterByBranch treats as all branches.
                Branch branch = new Branch();
                branch.setBranchId("");
                branch.setBranchName(getString(R.string.all));
                branches.add(0, branch);
            }
        }
    }

    private void initViews() {
        setMidText(companyName);
        setContentView(R.layout.page_branch_member);
        viewPagerGrid = (ViewPagerGridView) findViewById(R.id.viewpager_gridview);
        filterEdit = (ClearEditText) findViewById(R.id.edit_filter);
        memberList = (XListView) findViewById(R.id.lv_member);
        memberList.setFooterDividersEnabled(false);
        // Pull-to-refresh is on and load-more is off, so onLoadMore has nothing to do.
        memberList.setPullRefreshEnable(true);
        memberList.setPullLoadEnable(false);
        memberList.setXListViewListener(this);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        pinyinText = (TextView) findViewById(R.id.tv_pinyin);
        filterEdit.addTextChangedListener(this);

    }

    private void setupSideBar() {
        sideBar.setTextView(pinyinText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (memberAdapter != null) {
                    // Jumps to the first member under the touched letter; -1 means no member
                    // starts with it.
                    int position = memberAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        memberList.setSelection(position);
                    }
                }
            }
        });

        // Starts the first filter run with all branches and the current keyword, and loads the top
        // grid's users.
        pageNum = 0;
        branchId = "";
        loadMembers(true, pageNum, branchId, keyword);
        loadUserList(true);
    }

    private void initBranchPopup() {
        branchPopup = new BranchPopupWindow(TranspontCompanyMemberActi.this, branches, this);
        // The popup closes when its content loses focus, as when the user touches outside it.
        branchPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    branchPopup.dismiss();
                }
            }
        });
        branchPopup.setFocusable(true);
        // Every way of closing the popup restores the window alpha set in showBranchPopup.
        branchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    private void showBranchPopup() {
        // The popup exists only after refreshBranchFilter has run, so without intent extras the
        // tap does nothing.
        if (branchPopup != null) {
            setWindowAlpha(0.5f);
            branchPopup.showAsDropDown(findViewById(R.id.rightLayout));
        }

    }

    private void updateMemberAdapter() {
        // Created once over displayMembers; later calls only pass on gridVisible and redraw.
        if (memberAdapter == null) {
            memberAdapter = new MemberListAdapter(this, displayMembers, groupType, null);
            memberAdapter.setGridVisible(gridVisible);
            memberList.setAdapter(memberAdapter);
            memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id is used as the index into displayMembers; negative ids, which
                    // ListView reports for header and footer rows, are ignored.
                    if (id <= -1) {
                        return;
                    }

                    CompanyMember member = displayMembers.get((int) id);
                    if (member != null) {
                        String code = member.getCode();
                        String name = member.getUsername();
                        // Only members with both a code and a name bring up the confirm dialog.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                            showSendConfirm(false, groupType, code, name);
                        }
                    }

                }
            });
        } else {
            memberAdapter.setGridVisible(gridVisible);
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void saveRefreshTime() {
        // Stamps the current time under the key read in finishMemberRefresh; this runs even when
        // onRefresh skips the refresh.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String refreshTime = format.format(new Date());
        RefreshTimeStore.saveRefreshTime(TranspontCompanyMemberActi.this,
                "transpont_company_member_list_refresh_time", refreshTime);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a new background filter; the generation check keeps only the last
        // result.
        keyword = s.toString();
        pageNum = 0;
        loadMembers(true, pageNum, branchId, keyword);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRefresh() {
        saveRefreshTime();
        // While a refresh is pending, pulling again only updates the stored time.
        if (!loading) {
            refreshCompanyMembers(true);
            loadBranches();
            if (branchPopup != null) {
                branchPopup.refresh();
            }
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onBranchSelected(int position, String branchId, String branchName) {
        LogUtils.debug(TAG, "position=" + position + ",branchId=" + branchId + ",branchName=" + branchName);
        // The current keyword is kept, so the branch filter combines with the search.
        pageNum = 0;
        this.branchId = branchId;
        loadMembers(true, pageNum, branchId, keyword);

        setRightTvText(branchName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                showBranchPopup();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before readIntentExtras starts loading, and setupSideBar needs the side
        // bar view.
        initViews();
        readIntentExtras();
        setupSideBar();
        updateGridVisibility();
    }

    /**
     * Called on the main thread by EventBus; reloads the grid's users with the event's forward
     * flag and redraws the list.
     */
    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        loadUserList(event.isForward());
        updateMemberAdapter();
    }

    /**
     * Fetches the user list on a background thread and gives it to the top grid on the UI thread.
     */
    public synchronized void loadUserList(final boolean forward){
        Task.call(new Callable<List<Object>>() {
            @Override
            public List<Object> call() {
                return GroupMemberManager.getInstance().getUserList(groupType, null);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
            @Override
            public Void then(Task<List<Object>> task) {
                List<Object> userList = task.getResult();
                viewPagerGrid.setUserList(userList, forward);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    public void showSendConfirm(boolean multiSend, String type, String name, String content) {
        // The dialog is built once and reused for later taps.
        if (confirmDialog == null){
            confirmDialog = new CommonDialog(this).builder()
                    .setTitle(getString(R.string.confirm_to_send_to))
                    .setCancelable(false).setNegativeButton(getString(R.string.cancel), new View.
                            OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }

        // The positive button's listener is set again on each call; the message shows the content
        // argument, which is the member's name at the list's call site, and confirming closes the
        // activity.
        confirmDialog.setMessage(content).setPositiveButton(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "confirm sendTo ");
                finish();
            }
        });


        confirmDialog.show();
    }


}
