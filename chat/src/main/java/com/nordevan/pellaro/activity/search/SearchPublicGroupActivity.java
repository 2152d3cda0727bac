/*
 * Shows a search bar in a custom title bar and lists the public groups that match the typed text.
 * When the keyboard's search action fires, the activity shows a progress dialog, hides the
 * keyboard and asks GroupListPresenter to search with the trimmed text. The presenter's callback
 * closes the dialog and, on success, passes the groups to showGroups. showGroups fills a lazily
 * created adapter and toggles an empty-state text to match the result.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.adapter.group.GroupListAdapter;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.presenter.group.GroupListPresenter;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;

import java.util.List;

/**
 * 搜索公开群的Activity
 */
public class SearchPublicGroupActivity extends KeyBoardControlActi {


    ClearEditText searchEditText;
    RecyclerView recyclerView;

    GroupListAdapter adapter;
    TextView emptyView;
    GroupListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built last. That is fine because the editor listener reads it only when
        // the search action fires, after onCreate has returned.
        initTitleBar();
        initView();
        initPresenter();
    }

    private void initPresenter() {
        // The null guard keeps a single presenter and callback for the activity's lifetime, even
        // if initPresenter is called again.
        if (presenter == null) {
            presenter = new GroupListPresenter(new GroupListPresenter.GroupListCallback() {
                @Override
                public void onSuccess(List<Group> groups) {
                    // Dismiss comes before showGroups, so the dialog is closed even if rendering
                    // the list fails.
                    dismissProgressDialog();
                    showGroups(groups);
                }

                @Override
                public void onFinish() {
                    // onFinish only closes the dialog and leaves whatever list is already shown in
                    // place.
                    dismissProgressDialog();
                }

                @Override
                public void onResult(boolean result, App app) {

                }
            });
        }
    }

    private void initTitleBar() {
        View titleBarView = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        replaceTitleBar(titleBarView);
        // Clicks on rightLayout go to the activity's own onClick. The rightTextView inside it gets
        // a separate listener that calls clickBack.
        View btnBack = titleBarView.findViewById(R.id.rightLayout);
        btnBack.setOnClickListener(this);
        View lineView = titleBarView.findViewById(R.id.view_line);
        lineView.setVisibility(View.GONE);
        TextView rightTv = (TextView) titleBarView.findViewById(R.id.rightTextView);
        rightTv.setTextColor(getResources().getColor(R.color.text_blue));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        searchEditText = (ClearEditText) titleBarView.findViewById(R.id.edit_filter);
        searchEditText.setHint(R.string.search_group_hint);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query. A blank entry is trimmed to an empty
                // string and is still sent to the presenter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showProgressDialog("");
                    hideSoftInputFromWindow();
                    presenter.searchGroups(SearchPublicGroupActivity.this, searchEditText.getText().toString().trim());
                }
                // Returning false reports the action as not consumed, even after a search has
                // started.
                return false;
            }
        });
    }




    private void showGroups(List<Group> groups) {
        // The recycler has no adapter until the first successful search. The adapter is created
        // then and reused for every later result.
        if (adapter == null) {
            adapter = new GroupListAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        // The empty-state text appears when ListUtils reports the list empty and is hidden
        // otherwise. The adapter still receives the list in both cases.
        emptyView.setVisibility(ListUtils.isEmpty(groups) ? View.VISIBLE : View.GONE);
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        // The layout is inflated with no parent, so its child views are looked up on the inflated
        // view before it becomes the content view.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_public_group_search_page, null);
        initRecyclerView(contentView);
        initEmptyView(contentView);
        setContentView(contentView);
    }

    private void initEmptyView(View contentView) {
        emptyView = (TextView) contentView.findViewById(R.id.tv_no_result);
    }

    private void initRecyclerView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        // Fixed size is declared because item changes are not expected to resize the recycler
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                SearchPublicGroupActivity.this, 1, R.drawable.divider_recycler));
    }

    public static void start(Context context) {
        // No extras are needed, so an empty Bundle is passed.
        ActivityUtils.startActivity(context, SearchPublicGroupActivity.class, new Bundle());
    }


}
