/*
 * Search page that opens with a keyword passed in extras, puts it in the title-bar search field
 * and runs a search at once. The title bar is replaced with a custom view holding back, search and
 * clear-text controls, and its left and right layouts route to onClick. Results live in the
 * members list, which the adapter reads directly, so changes show after refreshAdapter. Tapping a
 * row opens PersonageInfoActi for that member, using the row id as an index into members.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.SearchMemberAdapter;
import com.nordevan.pellaro.manager.SessionManager;
import com.nordevan.pellaro.retorfit.entity.FriendMember;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索更多页面
 */

public class SearchMoreActivity extends KeyBoardControlActi {

    private XListView memberListView;
    private SearchMemberAdapter adapter;
    /**
     * Shared with SearchMemberAdapter, which is built on this same list; clearing or filling it
     * must be followed by refreshAdapter.
     */
    private List<FriendMember> members = new ArrayList<FriendMember>();
    private ClearEditText searchEditText;

    private void initViews() {
        View titleBarView = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        // The inflated title bar replaces the default one, so the back and search buttons are
        // looked up in titleBarView, not the content view.
        replaceTitleBar(titleBarView);
        setContentView(R.layout.page_search_more);
        // 处理返回按钮
        titleBarView.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        TextView buttonRight = (TextView) titleBarView.findViewById(R.id.rightTextView);
        buttonRight.setText(getString(R.string.search));
        buttonRight.setTextColor(this.getResources().getColor(R.color.text_black));

        titleBarView.findViewById(R.id.rightLayout).setOnClickListener(this);
        titleBarView.findViewById(R.id.leftLayout).setOnClickListener(this);

        searchEditText = (ClearEditText) titleBarView.findViewById(R.id.edit_filter);
        searchEditText.setHint(getString(R.string.please_input_full_user_name_or_email_address));

        memberListView = ((XListView) findViewById(R.id.lv_member));
        memberListView.setFooterDividersEnabled(false);
        // Pull-to-refresh and load-more are both turned off, so the list only changes through
        // refreshAdapter.
        memberListView.setPullRefreshEnable(false);
        memberListView.setPullLoadEnable(false);

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id, not position i, is used as the members index; header and footer rows
                // report -1 and are skipped.
                if (l > -1) {
                    FriendMember friendMember = members.get((int) l);
                    if (null != friendMember) {
                        PersonageInfoActi.start(SearchMoreActivity.this, friendMember.getCode(), friendMember.getUsername(), friendMember
                                .getAvatar(), true);
                    }
                }
            }
        });
    }

    /**
     * 打开当前Activity
     *
     * @param context       Android context
     * @param searchKeyWord String 搜索关键字
     */
    public static void start(Context context, String searchKeyWord) {
        // The extra key must match the one restoreKeyword reads.
        Bundle bundle = new Bundle();
        bundle.putString("search_key_word", searchKeyWord);
        ActivityUtils.start(context, SearchMoreActivity.class, bundle);
    }

    /**
     * Returns true only for non-empty text that EmailUtils accepts as an email address.
     */
    private boolean isValidKeyword(String searchKeyWord) {
        if (TextUtils.isEmpty(searchKeyWord)) {
            return false;
        }
        if (!EmailUtils.isEmail(searchKeyWord)) {
            return false;
        }
        return true;
    }

    /**
     * 恢复搜索的关键字
     */
    private void restoreKeyword() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String keyword = bundle.getString("search_key_word");
            // The cursor is moved to the end so typing continues after the restored keyword;
            // without extras the field stays empty.
            searchEditText.setText(keyword);
            searchEditText.setSelection(searchEditText.getText().length());
        }
    }

    private void startSearch() {
        search();
    }

    private void search() {
        String keyword = searchEditText.getText().toString();
        // Non-empty text shows the loading dialog; empty text clears members and refreshes the
        // list so old results disappear.
        if (!TextUtils.isEmpty(keyword)) {
            isValidKeyword(keyword);
            showProgressDialog(R.string.loading);
        } else {
            members.clear();
            refreshAdapter();
        }
    }


    private void refreshAdapter() {
        // The first call creates the adapter bound to members and attaches it; later calls only
        // notify it of changes.
        if (null == this.adapter) {
            this.adapter = new SearchMemberAdapter(this, members);
            this.memberListView.setAdapter(adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button simply finishes, and the search button repeats the search with the
            // field's current text.
            case R.id.leftLayout: {
                finish();
            }
            break;
            case R.id.rightLayout: {
                search();
            }
            break;
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, since restoreKeyword and the search use the edit text it
        // assigns.
        initViews();
        restoreKeyword();
        startSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().clear(4);
    }
}
