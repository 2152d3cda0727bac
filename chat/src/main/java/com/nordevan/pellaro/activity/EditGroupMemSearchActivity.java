/*
 * Searches a group's candidate users, meaning local contacts plus the members of each company, as
 * the user types in the title-bar filter. onCreate reads the group id and type, builds the views,
 * then loadData starts three independent loads: local contacts and company members each add a
 * titled UserSection to sectionMap when ready, and group members fill the grid view. Each text
 * change calls searchUsers, which copies sectionMap, scores and filters every section on a
 * background executor, and flattens the matches into one list with a SectionUser header before
 * each section. Only the most recent search, tracked by searchGeneration, replaces userList on the
 * UI thread and refreshes the adapter.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.GroupMemberSearchAdapter;
import com.nordevan.pellaro.cache.CompanyDataManager;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.retorfit.entity.Company;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.SectionUser;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.retorfit.sort.UserSort;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.ViewPagerGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 搜索群成员的Activity
 *
 */
public class EditGroupMemSearchActivity extends KeyBoardControlActi {

    /**
     * A named group of searchable users; its title becomes the SectionUser header placed above
     * that group's matches in the result list.
     */
    private static class UserSection {
        String title;
        List<? extends User> users;

        public UserSection(String title, List<? extends User> users) {
            this.title = title;
            this.users = users;
        }

        public String getTitle() {
            return title;
        }

        public List<? extends User> getUsers() {
            return users;
        }
    }

    private RelativeLayout rightLayout;
    private ClearEditText editFilter;
    private ListView userListView;
    private List<User> userList = new ArrayList<>();
    private GroupMemberSearchAdapter memberAdapter;
    private String groupId;
    private String groupType;
    private ViewPagerGridView gridView;
    /**
     * Sections are keyed by company id, or by "key_local_contact" for local contacts; the load
     * callbacks fill the map and searchUsers reads it only through a copy.
     */
    private Map<String, UserSection> sectionMap = new HashMap<>();
    private boolean localContactEnabled;
    private boolean companyEnabled;
    private boolean companyLoaded;
    /**
     * Stays at Integer.MAX_VALUE unless the intent carries extras, in which case
     * GroupMemberManager supplies the limit for the group type.
     */
    private int memberLimit = Integer.MAX_VALUE;
    /**
     * Maps each company id to whether its member-load callback has fired; loadCompanyMembers
     * rebuilds it with every id set to false each time it walks a non-empty company list.
     */
    private Map<String, Boolean> companyLoadState;
    /**
     * Incremented on the UI thread for each search; only the latest search may update the list.
     */
    private int searchGeneration;

    /**
     * Returns the users matching keyword, each scored through setIndexOf (a name substring scores
     * position+1, a full-pinyin prefix 10, an initials substring (position+1)*100) and then sorted
     * by UserSort.UserComparator. It returns null, not an empty list, for an empty keyword or
     * empty input, and searchUsers treats that as no matches. The whole body holds the instance
     * lock because scores and pinyin are written onto shared user objects, so overlapping
     * background searches run one after another and don't overwrite each other's scores before
     * sorting.
     */
    private List<User> filterUsers(String keyword, List<? extends User> precondition) {
        List<User> result = null;
        synchronized (this) {
            if (TextUtils.isEmpty(keyword) || precondition == null
                    || precondition.size() == 0) {
                return null;
            }
            result = new ArrayList<User>();
            String key = keyword.toUpperCase();
            for (User user : precondition) {

                User u = user;
                // 首先确保用户名搜索是有效的。
                String userName = u.getUsername();

                if (TextUtils.isEmpty(userName)) {
                    userName = "";
                }
                // 把用户名转为大写，将消除大小写的干扰。
                userName = userName.toUpperCase();

                // Key and name are both uppercased, so matching ignores case; e.g. key "an"
                // against name "Dan" becomes "AN" in "DAN", found at index 1, giving a score of 2.
                int indexOfName = userName.indexOf(key);

                if (indexOfName >= 0) {
                    // 用户名匹配得分：位置+1
                    user.setIndexOf(indexOfName + 1);
                } else {
                    // The pinyin is computed from the uppercased name only when none is stored,
                    // then saved with setPinyin so later searches reuse it.
                    String lastPinYin = null;
                    try {
                        PinyinTool tool = new PinyinTool();
                        // 获取昵称的拼音
                        if (TextUtils.isEmpty(user.getPinyin())) {

                            // 获取全拼，以空格分隔
                            lastPinYin = tool.toPinyin(userName, " ");
                        } else {
                            lastPinYin = user.getPinyin();

                        }
                        user.setPinyin(lastPinYin);

                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                    // fullPinYin drops the spaces and the loop below joins the first letter of
                    // each syllable; for a stored pinyin "ZHANG SAN" these give "ZHANGSAN" and
                    // "ZS".
                    String fullPinYin = lastPinYin.trim().replace(" ", "");

                    String lastFirstNamePinYin = "";
                    if (lastPinYin != null) {
                        String pinyins[] = lastPinYin.split(" ");
                        if (pinyins != null && pinyins.length > 0) {
                            for (String py : pinyins) {
                                if (!TextUtils.isEmpty(py)) {
                                    lastFirstNamePinYin += py.charAt(0);
                                }
                            }
                        }
                    }

                    // 取得关键字的位置索引
                    int indexOf = fullPinYin.indexOf(key);

                    // Only a match at the very start of the full pinyin counts here, scoring 10;
                    // for "ZHANGSAN" the key "ZHANG" scores 10, while "SAN", found at index 5,
                    // falls through to the initials check.
                    if (indexOf == 0) {
                        // 全拼开头：10
                        user.setIndexOf((indexOf + 1) * 10);
                    } else {
                        // With initials "ZS", the key "S" is found at index 1 and scores (1+1)*100
                        // = 200; a key found in neither the name, the full-pinyin prefix nor the
                        // initials drops the user.
                        indexOf = lastFirstNamePinYin.indexOf(key);
                        if (indexOf >= 0) {

                            // 首字母其次：(位置+1)*100
                            user.setIndexOf((indexOf + 1) * 100);
                        } else {
                            // 过滤掉不符合条件的

                            continue;
                        }

                    }
                }

                result.add(user);
            }

            // 按照得分进行排序
            Collections.sort(result, new UserSort.UserComparator());
        }

        return result;
    }

    /**
     * Reads the group id and type passed by start; without extras both stay null and memberLimit
     * keeps its default.
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupType = bundle.getString("group_type");

            memberLimit = GroupMemberManager.getInstance().getMemberLimit(groupType);
        }
    }

    /**
     * Packs this screen's extras into a bundle and opens it through ActivityUtils.
     */
    public static void start(Context context, String groupId, String groupType, int selectMemberLimit) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putString("group_type", groupType);
        bundle.putInt("select_member_limit", selectMemberLimit);
        ActivityUtils.startActivity(context, EditGroupMemSearchActivity.class, bundle);
    }

    private void searchUsers(final String filterString) {
        // The generation is taken on the UI thread before scheduling, so the continuation can
        // compare it with the field; typing "a" then "ab" gives generations 1 and 2, and a late
        // result for "a" is dropped.
        final int generation = ++searchGeneration;
        // The copy keeps the background iteration off the live map, which the load callbacks may
        // still be adding sections to.
        final Map<String, UserSection> sections = new HashMap<>(sectionMap);
        Task.call(new Callable<List<User>>() {
            @Override
            public List<User> call() throws Exception {
                List<User> userList = new ArrayList<>();
                if (sections != null && sections.size() > 0) {
                    // Sections are visited in HashMap order, so the order of sections in the
                    // results is not fixed.
                    Iterator iterator = sections.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        UserSection userSection = (UserSection) entry.getValue();
                        String companyName = userSection.getTitle();
                        List<? extends User> companyMembers = userSection.getUsers();
                        // An empty keyword makes every section return null, so clearing the filter
                        // yields an empty result and empties the displayed list.
                        List<User> tmp = filterUsers(filterString, companyMembers);
                        if (tmp != null && tmp.size() > 0) {
                            userList.add(new SectionUser(companyName));
                            userList.addAll(tmp);
                        }
                    }
                }
                return userList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) throws Exception {
                if (generation != searchGeneration) {
                    return null;
                }
                // This clears the field, because the local userList is declared only on the next
                // line; clearing in place matters since the adapter was built on this same list
                // object.
                userList.clear();
                List<User> userList = task.getResult();
                // task.getResult() is null if the background call failed; the list then stays
                // cleared and the adapter is not refreshed.
                if (userList != null) {
                    EditGroupMemSearchActivity.this.userList.addAll(userList);
                    refreshAdapter();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Records whether company data loaded and, if so, stores that company's cached member list as
     * a section keyed by its id; it then calls showKeyboard(false), so any arriving section can
     * dismiss the loading dialog.
     */
    private void addCompanySection(String companyId, String companyName, boolean success) {
        this.companyLoaded = success;
        if (companyLoaded) {
            Map<String, List<CompanyMember>> companiesMap = CompanyDataManager.getInstance().getCompanyMembersMap();
            UserSection userSection = new UserSection(companyName, companiesMap.get(companyId));
            sectionMap.put(companyId, userSection);
        }
        showKeyboard(false);
    }

    /**
     * The search field sits in a custom title bar swapped in through replaceTitleBar; edtFilter
     * and editFilter both resolve to the same edit_filter view in that bar.
     */
    private void initView() {
        View titleLayout = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        ClearEditText edtFilter = (ClearEditText) titleLayout.findViewById(R.id.edit_filter);
        edtFilter.setHint(getString(R.string.search));
        replaceTitleBar(titleLayout);

        setContentView(R.layout.page_edit_group_mem_search);
        rightLayout = (RelativeLayout) titleLayout.findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);
        editFilter = (ClearEditText) titleLayout.findViewById(R.id.edit_filter);
        userListView = (ListView) findViewById(R.id.lv_user);

        gridView = (ViewPagerGridView) findViewById(R.id.viewpager_gridview);


        // Every keystroke starts a new search, and searchGeneration keeps only the result of the
        // last one.
        editFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence qu, int start, int before,
                    int count) {
                LogUtils.log(TAG, "onTextChanged");
                searchUsers(qu.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Receives the outcome of loading the company list: on success it loads each company's
     * members, otherwise it goes to the keyboard check with companiesCallback true.
     */
    private void loadCompanies(boolean success) {
        this.companyEnabled = success;
        if (companyEnabled) {
            loadCompanyMembers();
        } else {
            showKeyboard(true);
        }
    }

    /**
     * showKeyboard dismisses the progress dialog opened here once a section is added; the three
     * loads may finish in any order.
     */
    private void loadData() {
        showProgressDialog(R.string.loading);
        loadLocalContacts();
        loadCompanyData();
        loadGroupMembers(true);
    }

    /**
     * Local contacts are stored under the fixed key "key_local_contact" with the custom-contact
     * title.
     */
    private void addLocalContactSection(boolean success) {
        this.localContactEnabled = success;
        if (success) {
            List<LocalContact> contacts = CompanyDataManager.getInstance().getLocalContacts();
            UserSection userSection = new UserSection(getString(R.string.custom_contact), contacts);
            sectionMap.put("key_local_contact", userSection);
        }
        showKeyboard(false);
    }

    /**
     * Uses the cached company list when there is one; otherwise it loads the list asynchronously
     * and continues in loadCompanies with the reported success.
     */
    private void loadCompanyData() {
        List<Company> companies = CompanyDataManager.getInstance().getCompanies();
        if (companies == null || companies.size() == 0) {
            CompanyDataManager.getInstance().loadCompanies(this, new CompanyDataManager.LoadCompaniesCallback() {
                @Override
                public void onCompaniesLoaded(boolean success) {
                    loadCompanies(success);
                }
            }, false);
        } else {
            loadCompanies(true);
        }
    }
    /**
     * With companiesCallback false, the keyboard is raised and the progress dialog dismissed
     * unconditionally; with true, both wait until local contacts, companies and company members
     * are all flagged as loaded. Posting to editFilter defers the soft-input request to the view's
     * message queue, after the current callback returns.
     */
    private void showKeyboard(boolean companiesCallback) {
        boolean show = true;
        if (companiesCallback) {
            if (!localContactEnabled || !companyEnabled || !companyLoaded) {
                show = false;
            } else if (companyLoadState != null && companyLoadState.size() > 0) {
                Iterator iterator = companyLoadState.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                }
            }
        }

        if (show) {
            editFilter.post(new Runnable() {
                @Override
                public void run() {
                    showSoftInputFromWindow();
                }
            });
            dismissProgressDialog();
        }
    }

    /**
     * Starts one asynchronous member load for each company with a non-empty id; each callback
     * marks its id in companyLoadState and adds its section with success true. With no companies,
     * addCompanySection is called once with a null id and name.
     */
    private void loadCompanyMembers() {
        List<Company> companies = CompanyDataManager.getInstance().getCompanies();
        if (companies == null || companies.size() == 0) {
            addCompanySection(null, null, true);
        } else {
            companyLoadState = new HashMap<>();
            for (final Company company : companies) {
                final String companyId = company.getCompanyId();
                final String companyName = company.getCompanyName();
                companyLoadState.put(companyId, false);
                // Companies with an empty id stay false in companyLoadState and their members are
                // never requested.
                if (!TextUtils.isEmpty(companyId)) {
                    CompanyDataManager.getInstance().loadCompanyMembers(this, companyId, new CompanyDataManager.LoadCompanyDataCallback() {
                        @Override
                        public void onCompanyDataLoaded(String companyId, boolean success) {
                            companyLoadState.put(companyId, true);
                            addCompanySection(companyId, companyName, true);
                        }
                    }, false);
                }
            }
        }
    }

    /**
     * Uses the cached local contacts if there are any, otherwise loads them; either way the
     * section is added with success true.
     */
    private void loadLocalContacts() {
        List<LocalContact> contacts = CompanyDataManager.getInstance().getLocalContacts();
        if (contacts == null || contacts.size() == 0) {
            CompanyDataManager.getInstance().loadLocalContacts(new CompanyDataManager.LoadLocalContactCallback() {
                @Override
                public void onLocalContactsLoaded(boolean success) {
                    addLocalContactSection(true);
                }
            });
        } else {
            addLocalContactSection(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before loadData because the group id and type feed the member loads and
        // the adapter.
        readIntentExtras();
        initView();
        loadData();
    }

    /**
     * Builds the adapter on the first search result, bound to the userList field and the group's
     * member map, with checking disabled; later calls only notify it and rely on userList being
     * updated in place.
     */
    private void refreshAdapter() {
        Map<String, GroupMember> groupMemberMap = GroupMemberManager.getInstance().getGroupMembers(groupId).getMemberMap();
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberSearchAdapter(this, userList, groupType, groupMemberMap);
            memberAdapter.setCheckable(false);
            userListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Re-runs the search with the event's keyword; the immediate notify redraws the current rows,
     * and the new result arrives later through searchUsers.
     */
    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        searchUsers(event.getKeyword());
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the grid data on the background executor from the group's member list and hands it to
     * the grid view on the UI thread, passing refreshData on to setUserList. The method lock
     * covers only the scheduling, not the background work.
     */
    public synchronized void loadGroupMembers(final boolean refreshData) {
        Task.call(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                List<GroupMember> contactList = GroupMemberManager.getInstance().getGroupMembers(groupId).getMemberList();
                return GroupMemberManager.getInstance().toGridUserList(groupType, contactList);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {

            @Override
            public Void then(Task<List<Object>> task) throws Exception {
                final List<Object> contactList = task.getResult();
                gridView.setUserList(contactList, refreshData);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The title bar's right button closes the screen; tv_search_more opens SearchMoreActivity
        // with the current filter text.
        if (id == R.id.rightLayout) {
            finish();
        } else if (id == R.id.tv_search_more) {
            SearchMoreActivity.start(this, editFilter.getText().toString());
        }
    }
}
