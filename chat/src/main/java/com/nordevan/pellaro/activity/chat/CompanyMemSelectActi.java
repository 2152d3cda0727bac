/*
 * Lets the user pick company members to add to a group, showing the company's cached member list
 * filtered by a search keyword and a chosen branch. Member data comes from CompanyDataManager's
 * cache, which is loaded from the manager when the company is missing. loadMembers runs the search
 * and then the branch filter on a background task, and copies the result into selectedMembers on
 * the UI thread; selectedMembers backs the MemberSelectAdapter. A generation counter drops results
 * from older loads, so only the latest keyword and branch take effect. onCreate builds the views
 * before reading extras and starting loads, because the load callbacks and the header setup use
 * those views.
 */
package com.nordevan.pellaro.activity.chat;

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
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.MemberSelectAdapter;
import com.nordevan.pellaro.data.CompanyDataManager;
import com.nordevan.pellaro.data.GroupMemberManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.retorfit.entity.Branch;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.BranchPopupWindow;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.ViewPagerGridView;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 
 * 按公司选择成员：需传入companyId以区分公司
 * */

public class CompanyMemSelectActi extends BaseActivity implements TextWatcher, XListView.XListViewListener, BranchPopupWindow.BranchSelectListener {

	//控件
	private XListView memberListView;
	private SideBar sideBar;
	private TextView pinyinTextView;
	private ClearEditText filterEditText;
	private BranchPopupWindow branchPopup;
	//进入参数
	private String companyId;//公司ID：进入参数
	private String companyName;
	private String groupId;//群ID
	protected String groupType;//群类型
	/**
	 * Integer.MAX_VALUE means no limit in updateTitleCount; Bundle.getInt yields 0 when the extra
	 * is absent.
	 */
	private int selectLimit;//可选是成员数最大限制
	//部门
	private List<Branch> branches = new ArrayList<>();//过滤部门
	/**
	 * An empty or null branchId means no branch filter, and the synthetic "all" branch carries the
	 * empty id.
	 */
	private String branchId;
	//成员
	private List<CompanyMember> allMembers;//缓存的，所有的成员
	private MemberSelectAdapter memberAdapter;
	/**
	 * Serves as the adapter's backing list, so it is cleared and refilled in place and the adapter
	 * keeps the same reference.
	 */
	private List<CompanyMember> selectedMembers = new ArrayList<>();//过滤后显示的成员
	//搜索
	private String keyword;
	private int pageNo = 0;//分过页的页面数
	private ViewPagerGridView userGridView;
	private boolean loading = false;
	/**
	 * Each loadMembers call takes the next value, and a result is applied only if its value still
	 * equals this field when it arrives.
	 */
	private int loadGeneration = 0;//最近一次加载的序号

	/** 
	 * 搜索 
	 * */
	private List<CompanyMember> searchMembers(String keyword) {
		// Gives null when nothing is cached or the cache is empty; an empty keyword returns
		// allMembers itself rather than a filtered copy.
		if (allMembers != null && allMembers.size() > 0) {
			if (TextUtils.isEmpty(keyword)) {
				return allMembers;
			}
			List<CompanyMember> searchResult = new ArrayList<>();
			// Both the keyword and each username are upper-cased before the substring test, so
			// Latin letters match regardless of case.
			keyword = keyword.toUpperCase();
			compareForAdd(keyword, searchResult);
			return searchResult;
		}
		return null;
	}

	
	/**
	 * For each member, a substring hit on the username adds it at once; otherwise the member is
	 * added if the keyword occurs in its full pinyin with spaces removed or in its syllable
	 * initials, e.g. pinyin "ZHANG SAN" gives "ZHANGSAN" and "ZS", so "GSA" or "ZS" matches.
	 */
	private void compareForAdd(String keyword, List<CompanyMember> searchResult) {
		String username;
		String pinyin;
		String orgPinyinStr;
		String pinyinAlphabetStr;
		PinyinTool tool;
		String[] savePinyinTool;
		for (CompanyMember sameUser : allMembers) {//塞到searchResult
			username = sameUser.getUsername();
			if (TextUtils.isEmpty(username)) {
				username = "";
			}
			username = username.toUpperCase();
			if (!username.contains(keyword)) {//匹配拼音全、拼音首
				tool = new PinyinTool();
				pinyin = null;
				try {
					// Pinyin is computed only when the member has none yet, and setPinyin stores
					// it so later searches reuse the stored value.
					if (TextUtils.isEmpty(sameUser.getPinyin())) {
						pinyin = tool.toPinyin(username, " ");
					} else {
						pinyin = sameUser.getPinyin();
					}
					sameUser.setPinyin(pinyin);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				// Removing the spaces lets a keyword match across syllable boundaries, as with
				// "GSA" in "ZHANG SAN".
				orgPinyinStr = pinyin.trim().replace(" ", "");
				//首字母相关
				pinyinAlphabetStr = "";
				if (pinyin != null) {
					savePinyinTool = pinyin.split(" ");
					if (savePinyinTool != null && savePinyinTool.length > 0) {
						for (String py : savePinyinTool) {
							// Consecutive spaces produce empty pieces from split, and skipping
							// them keeps charAt(0) from throwing.
							if(TextUtils.isEmpty(py)) {
								continue;
							}
							pinyinAlphabetStr += py.charAt(0);
						}
					}
				}

				if(orgPinyinStr.contains(keyword) || pinyinAlphabetStr.contains(keyword)) {
					searchResult.add(sameUser);
				}
			} else {
				searchResult.add(sameUser);
			}
			
		}
	}

	/** 
	 * 按部门过滤 
	 * */
	private List<CompanyMember> filterByBranch(String branchId, List<CompanyMember> listBySearch) {
		// A member's branch field is a comma-separated list of branch ids, and any exact piece
		// match keeps it, e.g. "12,34" passes for branchId "34". Members with no branch are
		// dropped while a filter is set, and a null or empty input yields null.
		if (listBySearch != null && listBySearch.size() > 0) {
			List<CompanyMember> result = new ArrayList<>();
			String userBranch;
			if (TextUtils.isEmpty(branchId)) {//未传部门条件
				return listBySearch;
			}
			for (CompanyMember member : listBySearch) {
				userBranch = member.getBranch();
				if (TextUtils.isEmpty(userBranch)) {
					continue;
				}
				String[] branches = userBranch.split(",");
				if (branches != null && branches.length > 0) {
					for (String branch : branches) {
						if (branch.equals(branchId)) {
							result.add(member);
							break;
						}
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Dims the whole activity window: 0.5 while the branch popup is shown and 1 again when it is
	 * dismissed.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	/**
	 * With companyName "Sales" and a limit of 10, three members give "Sales(3/10)"; an unlimited
	 * selection gives "Sales(3)".
	 */
	private void updateTitleCount(int countInt) {
		String countStr = companyName;
		if (selectLimit < Integer.MAX_VALUE) {
			countStr += "(" + countInt + "/" + selectLimit + ")";
		} else {
			countStr += "(" + countInt + ")";
		}
		setMidText(countStr);
	}


	/**
	 * The search reads allMembers off the UI thread, and the list and the adapter are touched only
	 * in the UI-thread continuation. A true first argument replaces the shown list instead of
	 * appending to it.
	 */
	private void loadMembers(final boolean isBestWithMem, final int pageNo, final String branchId, final String key) {
		final int generation = ++loadGeneration;
		Task.call(new Callable<List<CompanyMember>>() {
			@Override
			public List<CompanyMember> call() throws Exception {
				List<CompanyMember> listBySearch = searchMembers(key);
				return filterByBranch(branchId, listBySearch);
			}
		}, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<CompanyMember>, Void>() {
			@Override
			public Void then(Task<List<CompanyMember>> task) throws Exception {
				// If "a" then "ab" are typed quickly, the first call gets generation 1 and the
				// second gets 2, so the first result arrives to find loadGeneration at 2 and is
				// discarded.
				if (generation != loadGeneration) {
					return null;
				}
				List<CompanyMember> members = task.getResult();
				if (isBestWithMem) {
					selectedMembers.clear();
				}
				// A null or empty result still reaches finishRefresh, so the list is redrawn empty
				// instead of keeping stale rows.
				boolean isEmptyData = true;
				if (members!=null && members.size()!=0) {
					selectedMembers.addAll(members);
					isEmptyData = false;
				}
				finishRefresh(isEmptyData);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * The group's member map, looked up by groupId, is handed to the adapter when it is created.
	 * Later calls only notify, because selectedMembers is mutated in place.
	 */
	private void setupMemberAdapter() {
		Map<String, GroupMember> memberMap = GroupMemberManager.getInstance().forGroup(groupId).getMemberMap();
		if (memberAdapter == null) {
			memberAdapter = new MemberSelectAdapter
					(CompanyMemSelectActi.this, selectedMembers, groupType, memberMap);
			memberListView.setAdapter(memberAdapter);
			//click
			memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header and footer rows of a list with header views report id -1, so those
					// rows are ignored; any other id is used as an index into selectedMembers.
					if (id <= -1) {
						return;
					}
					User user = selectedMembers.get((int)id);
					String code = user.getCode();
					String userName = user.getUsername();
				}
			});
		} else {
			memberAdapter.notifyDataSetChanged();
		}
	}

	private void saveRefreshTime() {
		// The key must match the one finishRefresh reads, or the list header shows no refresh
		// time.
		RefreshTimeStore.setRefreshTime(this, "transpont_company_member_list_select_refresh_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
	}
	
	/**
	 * Runs on the UI thread after each accepted load, ending the pull-refresh animation before the
	 * adapter is created or notified.
	 */
	private void finishRefresh(boolean isEmptyData) {
		memberListView.setRefreshTime(RefreshTimeStore.getRefreshTime(this, "transpont_company_member_list_select_refresh_time"));
		memberListView.stopRefresh();
		if (!isEmptyData) {
			memberListView.stopLoadMore();
		}
		memberListView.resetFooter();
		setupMemberAdapter();
	}
	
	/**
	 * 刷新公司成员数据
	 */
	private void refreshCompanyData(final boolean isByForce) {
		// The loading flag is cleared in the callback whether or not the refresh succeeded;
		// onRefresh checks it to avoid starting overlapping refreshes.
		loading = true;
		CompanyDataManager.getInstance().refreshMembers(this, companyId, new CompanyDataManager.CompanyDataCallback() {
			@Override
			public void onResult(String companyId, boolean result) {
				loading = false;
				if(result){
					if(isByForce){
						// Clearing the search box fires onTextChanged, which starts its own load
						// with an empty keyword. The loadCachedMembers call after it takes a newer
						// generation, so its result is the one shown.
						pageNo = 0;
						branchId = "";
						keyword = "";
						filterEditText.setText("");
					}
					loadCachedMembers();
					refreshHeader();
				}
			}
		},true);
	}

	/**
	 * 读取Intent
	 */
	private void readIntentExtras() {
		Bundle data = getIntent().getExtras();
		// Without extras nothing is loaded and companyId stays null.
		if (data != null) {
			companyId = data.getString("companyId");
			companyName = data.getString("companyName");
			groupId = data.getString("group_id");
			groupType = data.getString("group_type");
			selectLimit = data.getInt("select_member_limit");
			loadCachedMembers();
			refreshHeader();
		}
	}

	/**
	 * On a cache hit the list is filtered immediately; on a miss a progress dialog is shown while
	 * the manager loads the members, and the cache is read again in the callback. Nothing happens
	 * if the cache map itself is null or the load fails.
	 */
	private void loadCachedMembers() {
		Map<String, List<CompanyMember>> memberCache = CompanyDataManager.getInstance().getMemberCache();
		if(null != memberCache) {
			List<CompanyMember> cachedMembers = memberCache.get(companyId);
			if(null != cachedMembers) {
				allMembers = cachedMembers;
				loadMembers(true, pageNo, branchId, keyword);
			}else{
				showProgressDialog(R.string.get_company_member);
				CompanyDataManager.getInstance().loadMembers(this, companyId, new CompanyDataManager.CompanyDataCallback() {
					@Override
					public void onResult(String companyId, boolean result) {
						dismissProgressDialog();
						if (result) {
							Map<String, List<CompanyMember>> memberCache = CompanyDataManager.getInstance().getMemberCache();
							if (null != memberCache) {
								List<CompanyMember> cachedMembers = memberCache.get(companyId);
								if (null != cachedMembers) {
									allMembers = cachedMembers;
									loadMembers(true, pageNo, branchId, keyword);
								}
							}
						}
					}
				}, false);
			}
		}
	}

	private void refreshHeader() {
		// The branch list is filled before the popup is built or refreshed, so the popup sees the
		// current branches.
		loadBranches();
		setRightTvText(getString(R.string.all));
		setupBranchPopup();
	}

	private void loadBranches() {
		Map<String, List<Branch>> branchCache = CompanyDataManager.getInstance().getBranchCache();
		if(null != branchCache) {
			List<Branch> cachedBranches = branchCache.get(companyId);
			if(null != cachedBranches) {
				// The popup received this same list object when it was constructed, so the list is
				// refilled in place rather than replaced.
				branches.clear();
				branches.addAll(cachedBranches);
				// The leading entry has an empty id, which filterByBranch treats as no filter.
				Branch all = new Branch();
				all.setBranchId("");
				all.setBranchName(getString(R.string.all));
				branches.add(0, all);
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////初始化UI/////////////////////////////////////////////////////////////////////////////
	
	private void initViews() {
		setMidText(companyName);
		setContentView(R.layout.page_branch_member);

		//已选成员栏
		findViewById(R.id.line_viewpager_gridview).setVisibility(View.VISIBLE);
		findViewById(R.id.viewpager_gridview).setVisibility(View.VISIBLE);

		filterEditText = (ClearEditText) findViewById(R.id.edit_filter);
		memberListView = (XListView) findViewById(R.id.lv_member);
		memberListView.setFooterDividersEnabled(false);
		memberListView.setPullRefreshEnable(true);
		// Pull-up loading is off, so the whole filtered list is shown at once.
		memberListView.setPullLoadEnable(false);
		memberListView.setXListViewListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		pinyinTextView = (TextView) findViewById(R.id.tv_pinyin);

		//已选成员栏
		userGridView = (ViewPagerGridView)findViewById(R.id.viewpager_gridview);

		//编辑文本框监听
		filterEditText.addTextChangedListener(this);

	}
	
	private void setupListeners() {
		// 设置右侧触摸监听
		sideBar.setTextView(pinyinTextView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(null != memberAdapter) {
					int position = memberAdapter.getPositionForLetter(s.charAt(0));
					if (position != -1) {
						memberListView.setSelection(position);
					}
				}
			}
		});
		// This load supersedes any load started by readIntentExtras. If allMembers is still null
		// it shows an empty list until the cache load triggers another load; a null keyword counts
		// as empty, so all members are listed.
		pageNo = 0;
		branchId = "";
		loadMembers(true, pageNo, branchId, keyword);

		//初始化已选成员栏
		refreshUserGrid(true);

	}

	private void setupBranchPopup() {
		// The popup is created once and dismisses itself when it loses focus; the dismiss listener
		// restores the window alpha that showBranchPopup lowered.
		if(null == branchPopup){
			branchPopup = new BranchPopupWindow(this, branches, this);
			branchPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						branchPopup.dismiss();
					}
				}
			});
			branchPopup.setFocusable(true);
			branchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});
		}else{
			branchPopup.refresh();
		}
	}

	private void showBranchPopup() {
		// Taps made before any branch data has built the popup are ignored.
		if(null != branchPopup) {
			setWindowAlpha(0.5f);
			branchPopup.showAsDropDown(findViewById(R.id.rightLayout));
		}
	}

	//////////////////////////////////////////////////////////////////////////初始化UI/////////////////////////////////////////////////////////////////////////////


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsFixbug5497 = false;
		super.onCreate(savedInstanceState);
		initViews();
		readIntentExtras();
		setupListeners();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posting this event lets other listeners of RefreshAddGroupMemEvent refresh their
		// selected members once this picker closes.
		EventBus.getDefault().post(new RefreshAddGroupMemEvent(true));
	}
	
	/**
	 * 刷新已选成员
	 */
	public void onEventMainThread(RefreshAddGroupMemEvent event) {
		LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
		// The event's flag is passed through as isByForce for the selected-member grid.
		refreshUserGrid(event.isRefresh());
		if (memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.rightLayout){
			showBranchPopup();
		}
	}

	@Override
	public void onRefresh() {
		saveRefreshTime();
		memberListView.stopLoadMore();
		// A pull-refresh during an unfinished forced refresh only resets the UI and starts no new
		// request.
		if(!loading) {
			refreshCompanyData(true);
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
		LogUtils.log(TAG, "position="+position+",branchId="+branchId+",branchName="+branchName);
		// The branch is stored so that later keyword searches keep filtering by it; the reload
		// uses the current keyword.
		pageNo = 0;
		this.branchId = branchId;
		loadMembers(true, pageNo, branchId, keyword);
		setRightTvText(branchName);
	}

	/**
	 *@param isByForce 
	 * 刷新已选成员栏
	 */
	public synchronized void refreshUserGrid(final boolean isByForce) {
		Task.call(new Callable<List<Object>>() {
			@Override
			public List<Object> call() throws Exception {
				List<GroupMember> currGroupMembers = GroupMemberManager.getInstance().forGroup(groupId).getMemberList();
				return GroupMemberManager.getInstance().filterMembers(groupType, currGroupMembers);
			}
		}, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
			@Override
			public Void then(Task<List<Object>> task) throws Exception {
				List<Object> filteredMembers = task.getResult();
				userGridView.setUserList(filteredMembers, isByForce);
				if(null != filteredMembers){
					updateTitleCount(filteredMembers.size());
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Every keystroke starts a full reload, and the generation check discards results that
		// have been superseded.
		keyword = charSequence.toString();
		pageNo = 0;
		loadMembers(true, pageNo, branchId, keyword);
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

}
