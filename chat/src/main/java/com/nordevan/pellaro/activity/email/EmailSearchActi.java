/*
 * Searches the selected account's mail with one query, and offers a dropdown of past search
 * records while the box is empty and matching contacts while text is typed. A query comes either
 * from the keyboard search action or from choosing a dropdown item. gotoSearch saves it as a
 * record and sends it as sender, subject, body, CC and TO terms; the address terms use a chosen
 * contact's email when there is one. Results come back through EmailSearchPresenter callbacks in
 * pages of 20, with lastSendTime as the paging cursor, and pulling up loads the next page. The
 * isSearching and isLoadingMore flags decide whether the dropdown may show and whether a page
 * replaces or extends the list. An EmailSetReadEvent marks a listed email as seen.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.EmailSetReadEvent;
import com.nordevan.pellaro.fragment.adapter.email.EmailListAdapter;
import com.nordevan.pellaro.model.email.EmailSearchRecord;
import com.nordevan.pellaro.presenter.email.ContactSearchPresenter;
import com.nordevan.pellaro.presenter.email.EmailSearchPresenter;
import com.nordevan.pellaro.presenter.email.EmailSearchRecordPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.RecyclerDividerDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.email.EmailSearchHelpPopWin;
import com.nordevan.email.util.EmailFlagUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;

public class EmailSearchActi extends KeyBoardControlActi {


  private TextView noResultView;
  private RecyclerView recyclerView;
  private EmailListAdapter resultAdapter;
  private EmailSearchPresenter searchPresenter;
  private EmailSearchRecordPresenter recordPresenter;
  private ContactSearchPresenter contactPresenter;
  private EmailSearchHelpPopWin searchHelpPopWin;
  private View searchBarView;
  private ClearEditText searchEditText;
  private List<EmailSearchRecord> searchRecords;
  /**
   * Set by the keyboard search action or a dropdown click and reused by load-more; results whose
   * body term differs from its content are dropped.
   */
  private SearchQuery currentQuery;
  /**
   * Paging cursor: the send time of the last email in the latest non-empty page. A new search
   * resets it to 0, and load-more sends it unchanged.
   */
  private long lastSendTime = 0L;
  /**
   * True for pull-up page requests; the success callback then appends instead of replacing.
   */
  private boolean isLoadingMore = false;
  /**
   * Set once gotoSearch passes its checks and cleared by the success, failure and too-large
   * callbacks. A stale result that is dropped leaves it set. While it is true, both dropdown
   * helpers close the popup.
   */
  private boolean isSearching = false;
  protected PtrClassicFrameLayout refreshLayout;

  /**
   * 初始化视图.
   */
  private void initViews() {
    // Layout goes first because every later init step finds its views in it.
    setContentView(R.layout.page_email_search);
    initSearchBar();
    initRefresh();
    initRecyclerView();
    initSearchPresenter();
    initHelpPopWin();
  }

  public static void start(Context context) {
    ActivityUtils.startActivity(context, EmailSearchActi.class);
  }

  /**
   * 设置输入框搜索文案.
   *
   * @param content 文案
   */
  private void setEditTextContent(String content) {
    // setText passes through LengthInputFilter, so the box may end up empty while currentQuery
    // still holds the full text.
    LogUtils.log("EmailSearchActi", "setEditTextContent content=" + content);
    if (searchEditText != null) {
      searchEditText.setText(content);
      // The cursor is placed after the last character of the text the box accepted.
      searchEditText.setSelection(searchEditText.getText().length());
    }
  }

  /**
   * 请求邮件搜索.
   *
   * @param fromStringTerm     发件人
   * @param subjectTerm        主题
   * @param bodyTerm           内容
   * @param recipientTypeCCStr 抄送人
   * @param recipientTypeTOStr 收件人
   */
  private void searchEmail(String fromStringTerm, String subjectTerm, String bodyTerm,
      String recipientTypeCCStr, String recipientTypeTOStr, boolean isShowDialog) {
    LogUtils
        .log("EmailSearchActi", "gotoSearch fromStringTerm=" + fromStringTerm +
            ",subjectTerm=" + subjectTerm +
            ",bodyTerm=" + bodyTerm +
            ",recipientTypeCC=" + recipientTypeCCStr +
            ",recipientTypeTO=" + recipientTypeTOStr +
            ",isShowDialog=" + isShowDialog);
    // true means a new search: cursor back to 0, progress dialog shown, result area visible. false
    // means a load-more page that keeps lastSendTime.
    if (isShowDialog) {
      isLoadingMore = false;
      lastSendTime = 0;
      showProgressDialog(getResources().getString(R.string.loading));
      noResultView.setVisibility(View.GONE);
      refreshLayout.setVisibility(View.VISIBLE);
    } else {
      isLoadingMore = true;
    }
    if (searchHelpPopWin != null) {
      searchHelpPopWin.dismiss();
    }

    // Example: the first page is requested with cursor 0; if its last email has send time T, the
    // next pull-up request passes T with the same five terms.
    searchPresenter.searchEmail(this, EmailManager.getInstance().getSelectedAccount(),
        fromStringTerm,
        subjectTerm,
        bodyTerm,
        recipientTypeCCStr,
        recipientTypeTOStr,
        lastSendTime,
        20);
  }

  /**
   * 显示搜索记录.
   */
  private void showSearchRecords(List<EmailSearchRecord> emailSearchRecords) {
    // Stored before any early return because deletions address records by position in this list.
    searchRecords = emailSearchRecords;
    String tag = "showEmailSearchHelpPopWinWithSearchRecord ";
    if (searchHelpPopWin == null) {
      LogUtils.log("EmailSearchActi", tag + "mEmailSearchHelpPopWin is null>error!");
      return;
    }
    if (searchBarView == null) {
      LogUtils.log("EmailSearchActi", tag + "mSearchBarView is null>error!");
      return;
    }
    if (isSearching) {
      searchHelpPopWin.dismiss();
      return;
    }
    List<Object> objects = new ArrayList<>();
    if (ListUtils.isNotEmpty(emailSearchRecords)) {
      objects.addAll(emailSearchRecords);
    }
    searchHelpPopWin.setData(objects);
    // Unlike contacts, an empty record list closes the popup instead of showing an empty dropdown.
    if (ListUtils.isNotEmpty(objects)) {
      if (!searchHelpPopWin.isShowing()) {
        // showAsDropDown is posted to the bar's queue rather than called inline, since anchoring a
        // popup needs the bar attached to a window.
        searchBarView.post(new Runnable() {
          @Override
          public void run() {
            searchHelpPopWin.showAsDropDown(searchBarView);
          }
        });
      }
    } else {
      searchHelpPopWin.dismiss();
    }
  }

  /**
   * 开始搜索.
   */
  private void gotoSearch(boolean isShowDialog) {
    LogUtils.log("EmailSearchActi", "gotoSearch isShowDialog=" + isShowDialog);
    // The keyboard is hidden even when the checks below stop the search.
    hideSoftKeyBoard();
    if (currentQuery == null) {
      LogUtils.log("EmailSearchActi", "gotoSearch mSearchContent is null>error!");
      return;
    }
    String searchContent = currentQuery.getContent();
    String searchEmail = currentQuery.getEmail();
    // With both text and email empty, nothing is searched and isSearching stays as it was.
    if (TextUtils.isEmpty(searchContent) && TextUtils.isEmpty(searchEmail)) {
      LogUtils.log("EmailSearchActi", "gotoSearch searchContent is null and email is null>error!");
      return;
    }
    isSearching = true;
    // Typed text and records carry no email, so the text fills the address terms too. Example:
    // typing "report" searches "report" as sender, subject, body, CC and TO. Picking a contact
    // searches its email as sender, CC and TO, and its username as subject and body.
    if (TextUtils.isEmpty(searchEmail)) {
      searchEmail = searchContent;
    }

    // Runs on every call, load-more pages included, with the list last loaded into searchRecords.
    recordPresenter.addEmailSearchRecord(searchContent, searchRecords);

    String from = searchEmail;
    String title = searchContent;
    String content = searchContent;
    String ccWho = searchEmail;
    String toWho = searchEmail;
    searchEmail(from, title, content, ccWho, toWho, isShowDialog);
  }

  /**
   * 数据初始化.
   */
  private void initData() {
    initContactPresenter();
    initRecordPresenter();
    recordPresenter.getEmailSearchRecordList();
  }

  /**
   * 显示联系人搜索结果.
   */
  private void showSearchContacts(List<SearchEntityContact> searchEntities) {
    String tag = "showEmailSearchHelpPopWinWithSearchEntity ";
    if (searchHelpPopWin == null) {
      LogUtils.log("EmailSearchActi", tag + "mEmailSearchHelpPopWin is null>error!");
      return;
    }
    if (searchBarView == null) {
      LogUtils.log("EmailSearchActi", tag + "mSearchBarView is null>error!");
      return;
    }
    if (isSearching) {
      searchHelpPopWin.dismiss();
      return;
    }
    List<Object> objects = new ArrayList<>();
    if (ListUtils.isNotEmpty(searchEntities)) {
      objects.addAll(searchEntities);
    }
    searchHelpPopWin.setData(objects);
    // The popup shows even when no contact matched, with empty data.
    if (!searchHelpPopWin.isShowing()) {
      searchBarView.post(new Runnable() {
        @Override
        public void run() {
          searchHelpPopWin.showAsDropDown(searchBarView);
        }
      });
    }

  }

  /**
   * 初始化邮件搜索Preisenter.
   */
  private void initSearchPresenter() {
    searchPresenter = new EmailSearchPresenter(new EmailSearchPresenter
        .EmailSearchCallback() {
      @Override
      public void onSearchEmailListSuccess(List<EmailInfoPojo> emailList,
          String from, String title, String content, String ccWho, String toWho) {
        // 忽略与当前搜索内容不一致的旧结果
        if (!TextUtils.isEmpty(content) && currentQuery != null && !content.equals(currentQuery.getContent())){
          LogUtils.log("EmailSearchActi", "Search content and search results do not match bodyTerm=" + content + ",searchContent=" + currentQuery.getContent());
          return;
        }
        dismissProgressDialog();
        isSearching = false;
        refreshLayout.refreshComplete();
        refreshLayout.setPtrClassicFooterVisible(false);
        if (ListUtils.isNotEmpty(emailList)) {
          // The cursor for the next page comes from the last email of this page.
          lastSendTime = emailList.get(emailList.size() - 1).getSend_time();
          if (resultAdapter != null) {
            noResultView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // Append only for a load-more while rows are already shown; any other case replaces
            // the list.
            if (isLoadingMore && ListUtils.isNotEmpty(resultAdapter.getData())) {
              resultAdapter.addData(emailList);
            } else {
              resultAdapter.setData(emailList);
            }
            resultAdapter.notifyDataSetChanged();
          }
        } else {
          LogUtils.log("EmailSearchActi", "searchEmailListSuccess but result is Null");
          // An empty page during load-more leaves the existing rows visible; otherwise the
          // no-result view replaces the list.
          if (isLoadingMore && ListUtils.isNotEmpty(resultAdapter.getData())) {
            noResultView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            resultAdapter.addData(emailList);
          } else {
            noResultView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onSearchEmailFailed(String message) {
        dismissProgressDialog();
        isSearching = false;
        refreshLayout.refreshComplete();
        refreshLayout.setPtrClassicFooterVisible(false);
        LogUtils.log("EmailSearchActi", "searchEmailFailed = " + message);
        toast(message);
        noResultView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onSearchResultTooLarge() {
        toast(getResources().getString(R.string.email_search_result_too_large));
        isSearching = false;
        dismissProgressDialog();
        refreshLayout.refreshComplete();
        refreshLayout.setPtrClassicFooterVisible(false);
        LogUtils.log("EmailSearchActi", "searchResultCountTooLarge = ");
        toast("too many!");
        noResultView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void closeFolderConnects(List<Folder> folderList) {
        refreshLayout.refreshComplete();
        refreshLayout.setPtrClassicFooterVisible(false);
        if (ListUtils.isNotEmpty(folderList)) {
          for (Folder folder : folderList) {
            if (folder != null) {
              try {
                LogUtils.log("EmailSearchActi", "closeFolderConnects " + folder.getName() + "is open =="
                    + folder.isOpen());
                if (folder.isOpen()) {
                  folder.close(false);
                }
              } catch (MessagingException meE) {
                meE.printStackTrace();
              }
            }
          }
        }
      }
    }) {
    };

  }

  private void initRefresh() {
    refreshLayout = findViewById(R.id.ptr_frame);
    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {

      }

      @Override
      public void onLoadMoreBegin(PtrFrameLayout frame) {
        // The footer shows while the page loads; each search callback hides it again.
        refreshLayout.setPtrClassicFooterVisible(true);
        gotoSearch(false);
      }

      @Override
      public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
        // Returns false whenever no results are shown. Otherwise the answer comes from checkContentCanBePulledUp.
        if (resultAdapter != null && ListUtils.isNotEmpty(resultAdapter.getData())) {
          return PtrDefaultHandler.checkContentCanBePulledUp(frame, content, header);
        }
        return false;
      }
    });
  }

  /**
   * 初始化搜索框.
   */
  private void initSearchBar() {
    // The inflated bar replaces the normal title bar. The right area closes the screen, and the
    // left area goes to this activity's own click handling.
    searchBarView = LayoutInflater.from(this).inflate(
        R.layout.view_search_title_bar, null);
    ClearEditText editText = searchBarView.findViewById(R.id.edit_filter);
    editText.setHint(getString(R.string.hint_please_input_search_key));
    replaceTitleBar(searchBarView);
    searchBarView.findViewById(R.id.rightLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    searchBarView.findViewById(R.id.leftLayout).setOnClickListener(this);
    searchBarView.findViewById(R.id.view_line).setVisibility(View.GONE);
    searchBarView.findViewById(R.id.rl_search_bar).setFocusable(true);
    searchBarView.findViewById(R.id.rl_search_bar).setFocusableInTouchMode(true);
    searchEditText = searchBarView.findViewById(R.id.edit_filter);
    searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    // Input is capped at 40 characters in total by LengthInputFilter.
    searchEditText.setFilters(new InputFilter[]{new LengthInputFilter(40)});
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // A keyboard search clears the shown results, then searches the trimmed text with no
        // email. Returning false leaves the event unconsumed.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
          if (resultAdapter != null) {
            resultAdapter.clearData();
            resultAdapter.notifyDataSetChanged();
          }
          currentQuery = new SearchQuery(getSearchText(), null);
          gotoSearch(true);
        }
        return false;
      }
    });
    searchEditText.setTextEmptyListener(new ClearEditText.OnTextEmptyListener() {
      @Override
      public void onTextEmptyChanged(View view, boolean isEmptyText) {
        // Changes for which the box reports getTextChangeAllowed false are ignored.
        if (!searchEditText.getTextChangeAllowed()) {
          LogUtils.log("EmailSearchActi", "textEmpty not user input>warn!");
          return;
        }
        // Empty trimmed text brings back the record list, and any other text looks up matching
        // contacts.
        if (searchEditText.getText().toString().trim().length() == 0) {
          recordPresenter.getEmailSearchRecordList();
        } else {
          contactPresenter.searchContact(searchEditText.getText().toString().trim());
        }
      }
    });
  }

  /**
   * 初始化邮件列表数据.
   */
  private void initRecyclerView() {
    noResultView = findViewById(R.id.tv_no_result);
    recyclerView = findViewById(R.id.recyclerView);
    RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    resultAdapter = new EmailListAdapter(this, "All");
    RecyclerDividerDecoration dividerItemDecoration = new RecyclerDividerDecoration(this, 1, R.drawable.divider_recycler);
    // No divider is drawn after the last row.
    dividerItemDecoration.setShowLastDivider(false);
    recyclerView.addItemDecoration(dividerItemDecoration);
    recyclerView.setAdapter(resultAdapter);
  }

  /**
   * 初始化邮件搜索记录接口.
   */
  private void initRecordPresenter() {
    recordPresenter = new EmailSearchRecordPresenter(
        new EmailSearchRecordPresenter.EmailSearchRecordCallback() {
          @Override
          public void onGetEmailSearchRecordListFailed(String error) {
            LogUtils.log("EmailSearchActi", "getEmailSearchRecordListFailed errorMsg=" + error);
          }

          @Override
          public void onGetEmailSearchRecordListSuccess(List<EmailSearchRecord> emailSearchRecords) {
            LogUtils.log("EmailSearchActi", "getEmailSearchRecordListSuccess");
            showSearchRecords(emailSearchRecords);
          }

          @Override
          public void onAddEmailSearchRecordFailed(String error) {
            LogUtils.log("EmailSearchActi", "addEmailSearchRecordFailed errorMsg=" + error);
          }

          @Override
          public void onAddEmailSearchRecordSuccess(List<EmailSearchRecord> emailSearchRecords) {
            // searchRecords is not refreshed here; it keeps the list from the last load or delete.
            LogUtils.log("EmailSearchActi", "addEmailSearchRecordSuccess");
          }

          @Override
          public void onDeleteEmailSearchRecordFailed(String error) {
            LogUtils.log("EmailSearchActi", "deleteEmailSearchRecordFailed errorMsg=" + error);
          }

          @Override
          public void onDeleteEmailSearchRecordSuccess(List<EmailSearchRecord> emailSearchRecords) {
            LogUtils.log("EmailSearchActi", "deleteEmailSearchRecordSuccess");
            // Redrawing with the returned list also makes it the new searchRecords, keeping delete
            // positions in line with the popup rows.
            showSearchRecords(emailSearchRecords);
          }
        });
  }

  /**
   * 初始化联系人搜索接口.
   */
  private void initContactPresenter() {
    contactPresenter = new ContactSearchPresenter(
        new ContactSearchPresenter.ContactSearchCallback() {
          @Override
          public void onSearchContactSuccess(List<SearchEntityContact> searchEntities) {
            showSearchContacts(searchEntities);
          }

          @Override
          public void onSearchContactFailed(String error) {
            LogUtils.log("EmailSearchActi", "searchContactFailed errorMsg=" + error);
          }
        });
  }

  /**
   * 初始化Help弹窗.
   */
  private void initHelpPopWin() {
    // Built only once. INPUT_METHOD_NEEDED lets the popup stay usable while the soft keyboard is
    // up.
    if (searchHelpPopWin == null) {
      searchHelpPopWin = new EmailSearchHelpPopWin(this);
      searchHelpPopWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      searchHelpPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      searchHelpPopWin.setOnHelpItemClickListener(new EmailSearchHelpPopWin.OnHelpItemClickListener() {
        @Override
        public void onItemClick(Object object, int position) {
          LogUtils.log("EmailSearchActi", "onItemClickListener position=" + position);
          if (object == null) {
            LogUtils.log("EmailSearchActi", "onItemDeleteClickListener object is null>error!");
            return;
          }
          if (object instanceof EmailSearchRecord) {
            EmailSearchRecord record = (EmailSearchRecord) object;
            // A record gives a text-only query, while a contact gives its username as text and its
            // email for the address terms.
            setEditTextContent(record.getSearchRecord());
            currentQuery = new SearchQuery(record.getSearchRecord(), null);
          } else if (object instanceof SearchEntityContact) {
            SearchEntityContact contact = (SearchEntityContact) object;
            setEditTextContent(contact.getUsername());
            currentQuery = new SearchQuery(contact.getUsername(), contact.getEmail());
          } else {
            LogUtils.log("EmailSearchActi", "onItemClickListener object not instanceof EmailSearchRecord>error!");
            return;
          }
          gotoSearch(true);
        }

        @Override
        public void onItemDeleteClick(Object object, int position) {
          LogUtils.log("EmailSearchActi", "onItemDeleteClickListener position=" + position);
          if (object == null) {
            LogUtils.log("EmailSearchActi", "onItemDeleteClickListener object is null>error!");
            return;
          }
          if (object instanceof EmailSearchRecord) {
            if (recordPresenter != null) {
              // The popup position indexes searchRecords, which matches because showSearchRecords
              // fills the popup from that same list.
              recordPresenter.deleteEmailSearchRecord(searchRecords, position);
            } else {
              LogUtils.log("EmailSearchActi", "initEmailSearchHelpPopWin mEmailSearchRecordPresenter is null>error!");
            }
          } else {
            LogUtils.log("EmailSearchActi", "onItemDeleteClickListener object not instanceof EmailSearchRecord>error!");
          }
        }
      });
    }
  }

  /**
   * 获取搜索内容.
   */
  private String getSearchText() {
    // Spaces at either end are cut off and never searched.
    return searchEditText.getText().toString().trim();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The presenter is released only after the base class has finished its own teardown.
    if (searchPresenter != null) {
      searchPresenter.release();
    }
  }

  /**
   * content feeds the subject and body terms, and the address terms too when email is null.
   */
  private class SearchQuery {

    String content;
    String email;

    public SearchQuery(String content, String email) {
      this.content = content;
      this.email = email;
    }

    public String getContent() {
      return content;
    }

    public String getEmail() {
      return email;
    }

  }

  /**
   * 通过event通知数据更改.
   */
  public void onEventMainThread(EmailSetReadEvent event) {
    LogUtils.log("EmailSearchActi", "onEventMainThread >EBEmailSetRead");
    String emailId = event.getEmailId();
    String boxType = event.getBoxType();
    if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(boxType)) {
      LogUtils.log("EmailSearchActi", "onEventMainThread >EBEmailSetRead emailId=" + emailId
              + ",boxType=" + boxType);
      return;
    }
    if (resultAdapter == null) {
      return;
    }
    List<EmailInfoPojo> emailList = resultAdapter.getData();
    if (emailList == null || emailList.size() <= 0) {
      return;
    }
    int count = 0;
    for (EmailInfoPojo email : emailList) {
      if (emailId.equals(email.getMail_id())) {
        int flag = email.getFlag();
        email.setFlag(EmailFlagUtil.addSeenFlag(flag));
        break;
      }
      count++;
    }
    // count equals the list size when no email matched
    if (count < emailList.size()) {
      resultAdapter.notifyItemChanged(count);
    }
  }


  /**
   * 输入总长度超过上限时拒绝本次输入.
   */
  public static class LengthInputFilter implements InputFilter {

    private int maxLength;

    public LengthInputFilter(int maxLength) {
      this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      LogUtils.log("SearchLengthInputFilter", "source = " + source + " start = " + start + " end = " + end + " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
      // Text in the replaced range does not count toward the limit. With a maximum of 40, 38
      // characters present and 3 typed, 41 > 40, so all 3 are dropped rather than cut to 2.
      if (dest.length() - (dend - dstart) + source.length() > maxLength) {
        // Returning "" keeps dest as it was, and returning source accepts the input unchanged. A
        // setText call replaces the whole text, so only the source length counts: a 45-character
        // value leaves the box empty.
        return "";
      } else {
        return source;
      }
    }
  }

}
