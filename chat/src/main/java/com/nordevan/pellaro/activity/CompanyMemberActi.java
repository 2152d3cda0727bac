/*
 * Shows a company's members in a pull-to-refresh list that can be narrowed by search text and by
 * branch. Members come from the shared CompanyDataManager cache, keyed by company id. When the
 * cache has no entry they are fetched, and a stale cache is refreshed in the background. Every
 * change of text or branch calls loadMembersAsync, which filters on a background executor and
 * applies the result on the UI thread; filterGeneration discards any result that a newer request
 * has overtaken. onCreate must run initViews, then readIntentExtras, then initListeners, because
 * each later step uses the views and companyId set by the earlier ones.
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
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.SessionManager;
import com.nordevan.pellaro.retorfit.base.SearchableEntity;
import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.BranchPopupWindow;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.contract.adapter.CompanyMemberAdapter;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.nordevan.pellaro.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 企业成员界面
 */
public class CompanyMemberActi extends KeyBoardControlActi
        implements TextWatcher, XListView.XListViewListener, BranchPopupWindow.BranchSelectListener {

    // 搜索框
    private ClearEditText filterEditText;
    private XListView memberListView;
    private SideBar sideBar;
    private TextView pinyinTextView;
    /**
     * Created once in showBranchPopup and afterwards only refreshed; onRightLayoutClick does
     * nothing while it is still null.
     */
    private BranchPopupWindow branchPopup;

    private CompanyMemberAdapter memberAdapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place on the UI thread and never
     * replaced, so notifyDataSetChanged in refreshAdapter is enough to show new contents.
     */
    private List<CompanyMember> displayedMembers = new ArrayList<>();

    // 数据
    private List<CompanyMember> companyMembers;
    /**
     * Branch choices for the popup, with an "all" entry at index 0; loadBranches refills this same
     * instance.
     */
    private List<Branch> branches;
    private String companyId;
    private String companyName;
    /**
     * Currently selected branch. An empty string means no branch filter, because filterByBranch
     * then returns its input unchanged.
     */
    private String branchId;
    /**
     * Last search text, kept so that reloads after a data refresh reapply the current filter.
     */
    private String filterText;
    // 分页
    private int pageNo = 0;
    // 是否正在加载成员
    private boolean loadingMembers = false;
    // 最近一次过滤任务的序号
    private int filterGeneration = 0;

    /**
     * 过滤组织成员
     *
     * @param filter 过滤条件
     * @return 成员列表
     */
    private synchronized List<CompanyMember> filterMembers(String filter) {
        // With no cached members the result is null rather than an empty list; loadMembersAsync
        // treats both as an empty result.
        if (companyMembers == null || companyMembers.size() <= 0) {
            return null;
        }
        // Empty text returns the cached list object itself, not a copy.
        if (TextUtils.isEmpty(filter)) {
            // 过滤条件为空时，返回所有成员
            return companyMembers;
        }
        List<CompanyMember> ret = new ArrayList<>();
        // The filter is uppercased here and the user name below, so the direct name match ignores
        // case.
        filter = filter.toUpperCase();
        // 过滤成员
        for (CompanyMember member : companyMembers) {
            // 原始：用户名
            int indexOf = 0;
            // 权重：原始>拼音>拼音首字母
            String userName = member.getUsername();
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            } else {
                userName = userName.toUpperCase();
            }
            // The weight stored through setIndexOf is what the sort below uses. A direct name hit
            // scores 1 plus its position: filter "NN" in name "ANNA" gives 1 + 1 = 2. Pinyin hits
            // score 10 or more, as set below.
            int originIndex = userName.indexOf(filter);
            if (originIndex >= 0) {
                indexOf = 1 + originIndex;
            } else {
                // 过滤拼音,包括首字母
                PinyinTool pinyinTool = new PinyinTool();
                String pinyin = null;
                try {
                    // Pinyin is generated from the name only when the member has none. setPinyin
                    // stores it on the shared member object, so later searches reuse it.
                    if (TextUtils.isEmpty(member.getPinyin())) {
                        // 根据用户名生成拼音
                        pinyin = pinyinTool.toPinyin(userName, " ");
                    } else {
                        // 使用已有拼音
                        pinyin = member.getPinyin();
                    }
                    member.setPinyin(pinyin);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
                // Spaces are removed so a match can run across syllables, while the
                // space-separated form is kept to build the initials.
                String newPinYin = pinyin.trim().replace(" ", "");
                String newPinYinHead = "";

                if(pinyin != null){
                    // Initials are the first character of each non-empty space-separated syllable;
                    // a pinyin of "ZHANG SAN" gives "ZS".
                    String[] splitPinyin = pinyin.split(" ");
                    if(splitPinyin != null && splitPinyin.length > 0){
                        for(String temp : splitPinyin){
                            if(!TextUtils.isEmpty(temp)){
                                newPinYinHead += temp.charAt(0);
                            }
                        }
                    }
                }
                // Full pinyin counts only when the filter matches at its start, which gives a
                // fixed weight of (1 + 0) * 10 = 10. An initials hit at position p scores (1 + p)
                // * 100: 100 at the start, 300 at position 2. A member that matches none of the
                // three is skipped.
                int pinIndexOf = newPinYin.indexOf(filter);
                if (pinIndexOf == 0) {
                    indexOf = (1 + pinIndexOf) * 10;
                }else{
                    int pinIndexOfHead = newPinYinHead.indexOf(filter);
                    if(pinIndexOfHead >= 0){
                        indexOf = (1+pinIndexOfHead)*100;
                    }else {
                        continue;
                    }
                }
            }
            member.setIndexOf(indexOf);
            ret.add(member);
        }
        // 排序
        Collections.sort(ret, new SearchableEntity.IndexComparator());
        return ret;
    }

    /**
     * 过滤组织id
     *
     * @param branchId 组织id
     * @param tempList 近似范围内的成员列表
     * @return 成员列表
     */
    private List<CompanyMember> filterByBranch(String branchId, List<CompanyMember> tempList) {
        // Null or empty input returns null, which the caller treats as no results.
        if (tempList == null || tempList.size() <= 0) {
            return null;
        }
        List<CompanyMember> ret = new ArrayList<>();
        // An empty branch id means no branch filter, and the input list itself is returned. The
        // "all" popup entry carries such an id.
        if (TextUtils.isEmpty(branchId)) {
            // 部门id为空时，返回所有成员
            return tempList;
        }

        for (CompanyMember member : tempList) {
            String memBranch = member.getBranch();
            if (TextUtils.isEmpty(memBranch)) {
                continue;
            }
            // A member's branch field can list several ids separated by commas. An exact match on
            // any one of them keeps the member once. Members with no branch are left out whenever
            // a branch is selected.
            String[] branches = memBranch.split(",");
            if (branches != null && branches.length > 0) {
                for (String branch : branches) {
                    if (branch.equals(branchId)) {
                        ret.add(member);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 设置窗口透明效果
     *
     * @param alpha 透明程度
     */
    private void setWindowAlpha(float alpha) {
        // Dims the activity's own window: 0.5 is set when the branch popup opens, and 1 is
        // restored when it is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    // 加载成员数据
    private void loadMembers(boolean showLoading) {
        // The progress dialog is shown only when the argument is false, which is the first-load
        // case coming from loadCachedMembers. The same flag is passed on to loadCompanyMembers.
        if (!showLoading) {
            // 显示加载框
            showProgressDialog(R.string.get_company_member);
        }
        CompanyDataManager.getInstance().loadCompanyMembers(this, companyId, new CompanyDataManager.CompanyDataCallback() {
            @Override
            public void onLoaded(String id, boolean success) {
                // The dialog is dismissed on every callback, whether it succeeded or not.
                dismissProgressDialog();
                if (success) {
                    Map<String, List<CompanyMember>> memberMap = CompanyDataManager.getInstance().getMemberMap();
                    if (memberMap == null) {
                        return;
                    }
                    // The list is looked up by the id the callback reports, then filtered with the
                    // current branch and text.
                    List<CompanyMember> members = memberMap.get(id);
                    if (members != null) {
                        // 显示成员数据
                        companyMembers = members;
                        loadMembersAsync(true, pageNo, branchId, filterText);
                    }
                }
            }
        }, showLoading);
    }

    /**
     * 异步加载成员
     *
     * @param reset    是否需要重置
     * @param pageNo   分页参数
     * @param branchId 部门id
     * @param filter   过滤参数
     */
    private void loadMembersAsync(final boolean reset, final int pageNo, final String branchId, final String filter) {
        // Each call takes a new number. The continuation applies its result only if no later call
        // has taken another number since, so during fast typing only the last filter reaches the
        // list.
        final int generation = ++filterGeneration;
        // Filtering runs in the Callable on Task.BACKGROUND_EXECUTOR. The continuation, which changes
        // displayedMembers and the list view, runs on Task.UI_THREAD_EXECUTOR. The arguments are captured as
        // finals, so later field changes do not affect a run already started.
        Task task = Task.call(new Callable<List<CompanyMember>>() {
            @Override
            public List<CompanyMember> call() {
                return queryMembers();
            }

            List<CompanyMember> queryMembers() {
                // The text filter runs first and the branch filter works on its result, so the
                // text ranking order is kept within the branch subset.
                List<CompanyMember> ret = filterMembers(filter);
                ret = filterByBranch(branchId, ret);
                return ret;
            }
        }, Task.BACKGROUND_EXECUTOR);
        task.continueWith(new Continuation<List<CompanyMember>, Void>() {
            @Override
            public Void then(Task task) {
                // A newer request has started. Dropping this result stops an older, slower filter
                // from overwriting a newer one.
                if (generation != filterGeneration) {
                    return null;
                }
                List<CompanyMember> records = (List<CompanyMember>) task.getResult();
                if (reset) {
                    displayedMembers.clear();
                }
                // A null or empty result is shown as an empty list with the no-more-data footer.
                boolean eof = records == null || records.size() == 0;
                if (!eof) {
                    displayedMembers.addAll(records);
                }
                onMembersLoaded(eof);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void refreshMembers(final boolean showLoading) {
        // Stays true until the callback runs; onRefresh ignores pulls while it is set, so
        // refreshes do not overlap.
        loadingMembers = true;
        CompanyDataManager.getInstance().refreshCompanyMembers(this, companyId, new CompanyDataManager.CompanyDataCallback() {
            @Override
            public void onLoaded(String id, boolean success) {
                loadingMembers = false;
                // If the search box holds text, the list is refiltered with that text.
                // loadCachedMembers then reloads from the updated cache using the filterText
                // field; its call takes a newer generation, so only its result is shown.
                // setupTitle rebuilds the branch list and the popup.
                if (showLoading && !TextUtils.isEmpty(filterEditText.getText().toString())) {
                    String filter = filterEditText.getText().toString();
                    loadMembersAsync(true, pageNo, branchId, filter);
                }
                loadCachedMembers();
                setupTitle();
            }
        }, true);
    }

    /**
     * 读取Intent参数
     */
    private void readIntentExtras() {
        // Without extras nothing loads here and companyId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        companyId = bundle.getString("companyId");
        companyName = bundle.getString("companyName");
        setMidText(companyName);

        // companyId must be set before this call, because both the cache lookup and any fetch are
        // keyed by it.
        loadCachedMembers();
        // 统一加载title
        setupTitle();
    }

    /**
     * 成员数据加载完成
     *
     * @param eof 是否加载结束
     */
    private void onMembersLoaded(boolean eof) {
        // The header shows the time that saveRefreshTime stored under the same key.
        memberListView.setRefreshTime(RefreshTimeStore.getRefreshTime(this, "company_member_list_refresh_time"));
        // 关闭刷新头部、尾部
        if (eof) {
            // An empty result shows the no-more-data footer; otherwise the footer is just stopped.
            memberListView.showNoMoreData();
        } else {
            memberListView.stopLoadMore();
        }
        memberListView.stopRefresh();
        // 设置成员数据
        refreshAdapter();
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedMembers() {
        Map<String, List<CompanyMember>> memberMap = CompanyDataManager.getInstance().getMemberMap();
        if (memberMap == null) {
            return;
        }
        // Cached members are shown at once. A fetch with a progress dialog happens only when the
        // cache has no entry for this company.
        List<CompanyMember> members = memberMap.get(companyId);
        if (members != null) {
            // 显示成员数据
            companyMembers = members;
            loadMembersAsync(true, pageNo, branchId, filterText);

            // 判断上次刷新时间是否超过 6 小时
            long lastRefreshTime = SessionConfig.getLastMemberRefreshTime(companyId);
            long currentTime = System.currentTimeMillis();
            // 21600000 ms is 6 * 60 * 60 * 1000, or six hours. Older data is refreshed in the
            // background while the cached list stays visible.
            if (currentTime - lastRefreshTime > 21600000L) {
                // 自动刷新成员列表
                LogUtils.log(TAG, "bg req company member");
                refreshMembers(true);
            }
        } else {
            loadMembers(false);
        }
    }

    // 更新部门文案
    private void setupTitle() {
        // Branches are loaded before the popup is built or refreshed, so the popup sees the
        // current list. The label is set to "all" only when no branch is chosen; otherwise the
        // name set by onBranchSelected stays.
        loadBranches();
        if (TextUtils.isEmpty(branchId)) {
            setRightTvText(getString(R.string.all));
        }
        showBranchPopup();
    }

    private void loadBranches() {
        Map<String, List<Branch>> branchMap = CompanyDataManager.getInstance().getBranchMap();
        if (branchMap == null) {
            return;
        }
        // If the cache has no branch list for this company, the method returns early and leaves
        // branches unchanged, possibly still null.
        List<Branch> list = branchMap.get(companyId);
        if (list == null) {
            return;
        }

        if (branches == null) {
            branches = new ArrayList<>();
        }
        // The list is refilled in place, so the instance handed to BranchPopupWindow stays the one
        // being updated.
        branches.clear();
        branches.addAll(list);
        // 添加 "全部" item
        final Branch group = new Branch();
        // This synthetic first entry has an empty id. onBranchSelected stores that id, and
        // filterByBranch reads it as no branch filter.
        group.setBranchId("");
        group.setBranchName(getString(R.string.all));
        branches.add(0, group);
    }

    private void initViews() {
        setContentView(R.layout.page_branch_member);
        filterEditText = (ClearEditText) findViewById(R.id.edit_filter);
        memberListView = (XListView) findViewById(R.id.lv_member);
        // 不显示footer分割线
        memberListView.setFooterDividersEnabled(false);
        // 启用下拉刷新
        memberListView.setPullRefreshEnable(true);
        // 禁用上拉加载
        memberListView.setPullLoadEnable(false);
        // 设置监听器
        memberListView.setXListViewListener(this);
        // a-z 右侧边栏
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // 中间显示字母
        pinyinTextView = (TextView) findViewById(R.id.tv_pinyin);

        // Registered once the views exist; from here on every keystroke goes through
        // onTextChanged.
        filterEditText.addTextChangedListener(this);
    }


    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 列表item点击事件（成员列表）
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 头部、尾部的id为-1
                if (id < 0) {
                    return;
                }
                // 获取点击位置
                int index = (int) id;
                if (displayedMembers == null || displayedMembers.size() <= 0) {
                    return;
                }

                // The adapter row id is the index into displayedMembers, the same list the adapter
                // shows. Header and footer rows report -1 and were skipped above.
                CompanyMember member = displayedMembers.get(index);
                if (member == null) {
                    return;
                }
                PersonageInfoActi.start(CompanyMemberActi.this,
                        member.getCode(),
                        member.getUsername(),
                        member.getAvatar(),
                        true);
            }
        });

        sideBar.setTextView(pinyinTextView);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (memberAdapter != null) {
                    // getPositionForSection finds the first row for the touched letter. A result
                    // of -1 means no member falls under that letter, and the list is left where it
                    // is.
                    int position = memberAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        memberListView.setSelection(position);
                    }
                }
            }
        });

        // This load starts after the one in readIntentExtras and takes a newer generation, so only
        // its result, with the branch filter cleared, reaches the list.
        pageNo = 0;
        branchId = "";
        loadMembersAsync(true, pageNo, branchId, filterText);
    }

    // 显示所属机构popupwindow
    private void showBranchPopup() {
        if (branchPopup  == null) {
            // Built on the first setupTitle call and reused after that; later calls only refresh
            // it.
            branchPopup = new BranchPopupWindow(CompanyMemberActi.this, branches, this);
            branchPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // 失去焦点时关闭PopupWindow
                    if (!hasFocus) {
                        // Losing focus dismisses the popup; setFocusable(true) lets the popup take
                        // focus in the first place.
                        branchPopup.dismiss();
                    }
                }
            });
            branchPopup.setFocusable(true);
            branchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.5 dimming applied in onRightLayoutClick.
                    setWindowAlpha(1f);
                }
            });
        } else {
            branchPopup.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                onRightLayoutClick();
                break;
        }
    }

    // 点击图标，显示部门选项
    private void onRightLayoutClick() {
        // Nothing happens before setupTitle has created the popup.
        if (null != branchPopup) {
            setWindowAlpha(0.5f);
            branchPopup.showAsDropDown(findViewById(R.id.rightLayout));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
        initListeners();
    }

    // 刷新成员列表
    private void refreshAdapter() {
        if (memberAdapter == null) {
            // The adapter holds displayedMembers itself, so later in-place changes need only a
            // notify.
            memberAdapter = new CompanyMemberAdapter(this, displayedMembers);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        // 保存刷新时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Stored as a formatted string under the key that onMembersLoaded reads back.
        RefreshTimeStore.saveRefreshTime(this, "company_member_list_refresh_time", formatter.format(curDate));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public String[] fileList() {
        return super.fileList();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.log(TAG, "onTextChanged s=" + s);
        // The text is kept in a field so reloads after a refresh reuse it, and pageNo goes back to
        // the first page.
        filterText = s.toString();
        pageNo = 0;
        loadMembersAsync(true, pageNo, branchId, filterText);
    }

    @Override
    public void onRefresh() {
        saveRefreshTime();
        // The refresh time is saved even when a refresh is already running and this pull is
        // ignored.
        if (!loadingMembers) {
            refreshMembers(true);
            if (null != branchPopup) {
                branchPopup.refresh();
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().setState(4);
    }

    @Override
    public void onBranchSelected(int position, String branchId, String branchName) {
        LogUtils.log(TAG, "position=" + position + ",branchId=" + branchId + ",branchName=" + branchName);
        pageNo = 0;
        // Stored so that later text changes and refreshes keep filtering by this branch.
        this.branchId = branchId;
        loadMembersAsync(true, pageNo, branchId, filterText);
        setRightTvText(branchName);
    }
}
