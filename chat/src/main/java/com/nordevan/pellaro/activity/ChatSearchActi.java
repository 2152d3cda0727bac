/*
 * Runs an in-page search over recent chats, local contacts and company members grouped by branch,
 * and shows the matches in a list with pinned section headers. onCreate reads the intent extras,
 * builds the title-bar search box and views, and starts a background load that fills the three
 * source collections. Only after that load finishes does typing trigger filtering. Each filter
 * pass runs on a background thread and posts its result to the UI thread, where it replaces the
 * contents of the shared searchResults list that the adapter and the click handler both read. A
 * grid of group members is shown only for some transfer types.
 */
package com.nordevan.pellaro.activity;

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
import com.nordevan.pellaro.activity.adapter.SearchResultAdapter;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.db.ContactDao;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.ViewPagerGridView;
import com.nordevan.pellaro.view.pinnedsection.PinnedSectionItem;
import com.nordevan.pellaro.cache.CompanyDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatSearchActi extends KeyBoardControlActi {

    private ClearEditText searchInput;
    private RelativeLayout rightLayout;
    private ViewPagerGridView resultGrid;
    private ListView resultList;
    public String groupType;
    /**
     * Chooses grid visibility: 0 hides the grid, 1 and 2 show it.
     */
    private int tranType;
    private SearchResultAdapter resultAdapter;
    private List<RecentMsg> recentMsgs = new ArrayList<>();
    private List<LocalContact> localContacts = new ArrayList<>();
    // key为branchId.
    private Map<String, BranchGroup> branchGroups = new HashMap<>();
    /**
     * The same list instance is handed to the adapter once and then only cleared and refilled, so
     * the adapter and the click handler always see the latest results.
     */
    private List<Object> searchResults = new ArrayList<>();
    /**初始数据是否已加载完成*/
    private boolean isInitSucc = false;
    private boolean isShowGrid;

    /**根据关键字检索数据*/
    private List<Object> filterData(String filterStr,List<? extends Object> srcList){
        List<Object> ret = new ArrayList<>();
        if(!TextUtils.isEmpty(filterStr)) {
            // The key is uppercased once and each name is uppercased below, so plain text matching
            // is case-insensitive.
            filterStr = filterStr.toUpperCase();
            for(Object obj:srcList){
                if(obj == null){
                    continue;
                }
                // The name is taken from the group name for RecentMsg and the username for User; a
                // null or empty name becomes "" and fails the plain contains test.
                String tempName = "";
                if(obj instanceof RecentMsg){
                    tempName = ((RecentMsg)obj).getGroupName();
                }else if(obj instanceof User){
                    tempName = ((User)obj).getUsername();
                }
                String upperName = "";
                if(!TextUtils.isEmpty(tempName)){
                    upperName = tempName.toUpperCase();
                }
                if(upperName.contains(filterStr)){
                    ret.add(obj);
                }else{
                    // 中文汉字
                    PinyinTool pinyinTool = new PinyinTool();
                    String temPinyin = null;
                    try {
                        if(obj instanceof RecentMsg){
                            RecentMsg temp = (RecentMsg) obj;
                            String pinyinTemp = temp.getPinyin();
                            if(TextUtils.isEmpty(pinyinTemp)){
                                temPinyin = pinyinTool.toPinyin(upperName, " ");
                            }else{
                                temPinyin = pinyinTemp;
                            }
                            temp.setPinyin(temPinyin);
                        }else if(obj instanceof User){
                            User temp = (User)obj;
                            String pinyinTemp = temp.getPinyin();
                            if(TextUtils.isEmpty(pinyinTemp)){
                                temPinyin = pinyinTool.toPinyin(upperName, " ");
                            }else{
                                temPinyin = pinyinTemp;
                            }
                            temp.setPinyin(temPinyin);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                        badHanyuPinyinOutputFormatCombination.printStackTrace();
                    }

                    // Joins the syllables into one string, so a stored pinyin of "ZHANG SAN"
                    // becomes "ZHANGSAN" and the full spelling can be matched without spaces.
                    String temPinyinRemoveEmpty = temPinyin.trim().replace(" ", "");

                    // 拿首拼
                    String temPinyinHead = "";
                    if(temPinyin != null){
                        String[] temArray = temPinyin.split(" ");
                        if(temArray != null && temArray.length > 0){
                            for(String item:temArray){
                                if(!TextUtils.isEmpty(item)){
                                    temPinyinHead += item.charAt(0);
                                }
                            }
                        }
                    }

                    if ((temPinyinRemoveEmpty.contains(filterStr)) || (temPinyinHead.contains(filterStr))){
                        ret.add(obj);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads group_type and tran_type from the launching intent; without extras both keep their
     * defaults (null and 0).
     */
    private void performExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupType = bundle.getString("group_type");
            tranType = bundle.getInt("tran_type");
        }
    }

    /**
     * Filters in the background and applies the result on the UI thread; the result is dropped if
     * the input text has changed since this pass started, so a slow pass for an older key cannot
     * overwrite a newer one.
     */
    private void performFilter(final String searchKey) {
        Task.call(new Callable<List<Object>>() {

            @Override
            public List<Object> call() {
                return prepareData(searchKey);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
            @Override
            public Void then(Task<List<Object>> task) {
                List<Object> temp = task.getResult();
                if (!searchKey.equals(searchInput.getText().toString())) {
                    return null;
                }
                searchResults.clear();
                if (temp != null && temp.size() > 0) {
                    searchResults.addAll(temp);
                }
                // The adapter is created on the first result and afterwards only told that the
                // data changed; the grid flag is passed on each time in case tranType changed it.
                if (resultAdapter == null) {
                    resultAdapter = new SearchResultAdapter(ChatSearchActi.this, searchResults, groupType,null);
                    resultAdapter.setShowGrid(isShowGrid);
                    resultList.setAdapter(resultAdapter);
                } else {
                    resultAdapter.setShowGrid(isShowGrid);
                    resultAdapter.notifyDataSetChanged();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**准备数据.*/
    private List<Object> prepareData(String searchKey) {
        // A local list, so the background thread never touches the field the adapter is reading;
        // performFilter copies it in on the UI thread.
        List<Object> searchResults = new ArrayList<>();

        /**最近聊天*/
        List<Object> recentMsgTemp = filterData(searchKey, recentMsgs);
        if (recentMsgTemp != null && recentMsgTemp.size() > 0) {
            PinnedSectionItem pinnedSectionItem = new PinnedSectionItem(0, getString(R.string.title_recent_chat));
            searchResults.add(pinnedSectionItem);
            searchResults.addAll(recentMsgTemp);

        }

        /**本地通讯录*/
        List<Object> localContactsTemp = filterData(searchKey, localContacts);
        if (localContactsTemp != null && localContactsTemp.size() > 0) {
            PinnedSectionItem pinnedSectionItem = new PinnedSectionItem(0, getString(R.string.custom_contact));
            searchResults.add(pinnedSectionItem);
            searchResults.addAll(localContactsTemp);
        }

        /**企业通讯录*/
        if (branchGroups != null && branchGroups.size() > 0) {
            for (Map.Entry<String, BranchGroup> item : branchGroups.entrySet()) {
                BranchGroup branchGroup = item.getValue();
                if (branchGroup != null) {
                    List<CompanyMember> members = branchGroup.getMembers();
                    if (members != null && members.size() > 0) {
                        List<Object> membersTemp = filterData(searchKey, members);
                        if (membersTemp != null && membersTemp.size() > 0) {
                            Branch branch = branchGroup.getBranch();
                            // A branch group whose Branch is null is skipped even if members
                            // matched, since it has no name for the header.
                            if (branch != null) {
                                String branchName = branch.getBranchName();
                                PinnedSectionItem pinnedSectionItem = new PinnedSectionItem(0, branchName);
                                searchResults.add(pinnedSectionItem);
                                searchResults.addAll(membersTemp);
                            }
                        }
                    }
                }
            }
        }
        return searchResults;
    }

    /**
     * Sets isShowGrid and the grid's visibility from tranType. A value other than 0, 1 or 2 leaves
     * isShowGrid false and does not change the grid's visibility.
     */
    private void performViewByTranType() {
        LogUtils.log(TAG, "performViewByTranType mTranType=" + tranType);
        isShowGrid = false;
        if (tranType == 0) {
            isShowGrid = false;
            resultGrid.setVisibility(View.GONE);
        } else {
            if (tranType == 1) {
                isShowGrid = true;
                resultGrid.setVisibility(View.VISIBLE);
            } else if (tranType == 2) {
                isShowGrid = true;
                resultGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates the search title bar and installs it before setting the content view, then looks up
     * the views. Other setup steps use these views, so this must run first in onCreate.
     */
    private void performInit() {

        View searchTitleV = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        ClearEditText clearEditText = (ClearEditText) searchTitleV.findViewById(R.id.edit_filter);
        String hint = getString(R.string.search);
        clearEditText.setHint(hint);
        replaceTitleBar(searchTitleV);

        setContentView(R.layout.page_chat_search);
        rightLayout = (RelativeLayout) searchTitleV.findViewById(R.id.rightLayout);
        // The input is looked up again from the title view; it is the same edit_filter view whose
        // hint was set above.
        searchInput = (ClearEditText)  searchTitleV.findViewById(R.id.edit_filter);
        resultGrid = (ViewPagerGridView) findViewById(R.id.viewpager_gridview);
        resultList = (ListView) findViewById(R.id.pinnedlv_list);

        rightLayout.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.log(TAG, "onTextChanged");
                if (isInitSucc) {
                    // Each keystroke starts a new filter pass; the stale-key check in
                    // performFilter discards passes that finish after the text has moved on.
                    performFilter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Opens a single chat for the tapped result. The adapter-supplied id is used as the index into
     * searchResults, and an id of -1 is ignored.
     */
    private void performItemAction() {
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == -1) {
                    return;
                }
                Object temp = searchResults.get((int) id);
                if (temp != null) {
                    String selfIdRemoteId = null;
                    String groupName = null;
                    boolean isTroop = false;
                    if (temp instanceof RecentMsg) {
                        RecentMsg recentMsg = (RecentMsg) temp;
                        if (recentMsg == null) {
                            return;
                        }
                        isTroop = recentMsg.isTroop();
                        selfIdRemoteId = recentMsg.getSelfIdRemoteId();
                        groupName = recentMsg.getGroupName();
                    } else if (temp instanceof User) {
                        User user = (User) temp;
                        selfIdRemoteId = user.getCode();
                        groupName = user.getUsername();
                    }
                    // Only non-group entries with a name open a chat; a RecentMsg marked as a
                    // troop is ignored, and so is any item that is neither RecentMsg nor User.
                    if (!TextUtils.isEmpty(groupName) && !isTroop) {
                        SingleChatActivity.launch(ChatSearchActi.this, selfIdRemoteId, groupName);

                    }
                }
            }
        });
    }

    /**加载初始化数据*/
    private void loadInitData() {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                performRecentMsgs();
                performLocalContact();
                performBranchGroup();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                isInitSucc = true;
                LogUtils.log(TAG, "isInitSucc=" + isInitSucc);
                // Posted to the input view so the keyboard is requested after the view has been
                // laid out.
                searchInput.post(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInputFromWindow();
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // Starts loading the grid members at the same time as the search data, without waiting for
        // it.
        refreshGridList(true);
    }

    private void performRecentMsgs() {
        // Pinyin is filled before the items are stored so later filtering can reuse it instead of
        // converting again.
        List<RecentMsg> data = UserManager.getInstance().getRecentMsgs();
        fillPinyin(data);
        if (data != null && data.size() > 0) {
            recentMsgs.addAll(data);
        }
    }

    private void performLocalContact() {
        List<LocalContact> data = ContactDao.getLocalContacts(UserConfig.getUserCode(this));
        if (data != null && data.size() > 0) {
            fillPinyin(data);
            localContacts.addAll(data);
        }
    }

    /**
     * Builds branchGroups in two passes: first one entry per branch with a non-empty id, where a
     * later duplicate id replaces the earlier one; then each member is attached to every branch
     * listed in its comma-separated branch field.
     */
    private void performBranchGroup(){
        Map<String, List<Branch>> temp = CompanyDataManager.getInstance().getBranchMap();
        if (temp != null && temp.size() > 0) {
            for (Map.Entry<String, List<Branch>> item : temp.entrySet()) {
                List<Branch> tempItem = item.getValue();
                if (tempItem != null && tempItem.size() > 0) {
                    for (Branch branch:tempItem) {
                        String branchId = branch.getBranchId();
                        if (!TextUtils.isEmpty(branchId)) {
                            BranchGroup branchGroup = new BranchGroup();
                            branchGroup.setBranch(branch);
                            branchGroups.put(branchId, branchGroup);
                        }
                    }
                }
            }
        }

        Map<String, List<CompanyMember>> memberMap = CompanyDataManager.getInstance().getMemberMap();
        if (memberMap != null && memberMap.size() > 0) {
            for (Map.Entry<String, List<CompanyMember>> item : memberMap.entrySet()) {
                List<CompanyMember> tempItem = item.getValue();
                if (tempItem != null && tempItem.size() > 0) {
                    for (CompanyMember companyMember : tempItem) {
                        String branch = companyMember.getBranch();
                        if(!TextUtils.isEmpty(branch)){
                            String[] temArray = branch.split(",");
                            if(temArray != null && temArray.length > 0){
                                // A member whose field is "a,b" is added to both groups; ids with
                                // no branch from the first pass are silently skipped.
                                for(String tem:temArray){
                                    BranchGroup branchGroup = branchGroups.get(tem);
                                    if(branchGroup != null){
                                        List<CompanyMember> branchMembers = branchGroup.getMembers();
                                        // A group's member list is created lazily when its first
                                        // member is attached, so groups without members keep a
                                        // null list, which prepareData tolerates.
                                        if (branchMembers == null) {
                                            branchMembers = new ArrayList<CompanyMember>();
                                        }
                                        branchMembers.add(companyMember);
                                        branchGroup.setMembers(branchMembers);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes pinyin for each User from its username and for each RecentMsg from its group name;
     * other element types are left unchanged. Any exception ends the loop, so items after the
     * failing one keep their previous pinyin.
     */
    public void fillPinyin(List<?> pinyinInputs) {
        if (pinyinInputs == null) {
            return;
        }
        try {
            PinyinTool pinyinTool = new PinyinTool();
            for (int i = 0; i < pinyinInputs.size(); i++) {
                Object obj = pinyinInputs.get(i);
                if (obj instanceof User) {
                    User user = (User) obj;
                    user.setPinyin(pinyinTool.toPinyin(user.getUsername(), " "));
                }else if (obj instanceof RecentMsg) {
                    RecentMsg recentMsg = (RecentMsg) obj;
                    recentMsg.setPinyin(pinyinTool.toPinyin(recentMsg.getGroupName(), " "));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the members of the current groupType in the background and hands them to the grid on
     * the UI thread; isSort is passed to the grid unchanged.
     */
    public synchronized void refreshGridList(final boolean isSort) {
        Task.call(new Callable<List<Object>>() {
                   @Override
                   public List<Object> call() {
                       return GroupMemberManager.getInstance().getGroupMembers(groupType, null);
                   }
               }

                ,
                Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
            @Override
            public Void then(Task<List<Object>> task) throws Exception {
                List<Object> objectList = task.getResult();
                resultGrid.setUserList(objectList, isSort);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // The right-hand button of the search bar hides the keyboard before closing the page.
        if (viewId == R.id.rightLayout) {

            hideSoftInputFromWindow();
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performExtra();
        performInit();
        loadInitData();
        performItemAction();
        performViewByTranType();
        if (tranType != 0) {
            refreshGridList(true);
        }
    }

    /**
     * When group members change and the grid is in use, pinyin is filled on the new members and
     * the current search text is filtered again.
     */
    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        if (tranType != 0) {
            List<?> data = event.getMembers();
            fillPinyin(data);
            performFilter(searchInput.getText().toString());
        }
    }


    /**
     * Pairs a branch with the company members assigned to it; the member list is null until the
     * first member is added.
     */
    private class BranchGroup {

        private Branch branch;
        private List<CompanyMember> members;

        public Branch getBranch() {
            return branch;
        }

        public void setBranch(Branch branch) {
            this.branch = branch;
        }

        public void setMembers(List<CompanyMember> members) {
            this.members = members;
        }

        public List<CompanyMember> getMembers() {
            return members;
        }
    }
}
