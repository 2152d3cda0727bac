/*
 * Shows a read-only list of email addresses passed as a serialized ArrayList under the
 * "recipients" key. onCreate reads the extra and builds the RecyclerView. It then fills a
 * RecipientsAdapter only when the list is non-empty.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.email.RecipientsAdapter;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipientsActivity extends BaseActivity {

    /**
     * Stays null until loadIntentData finds an ArrayList extra.
     */
    private List<EmailContent.Address> addresses;


    private RecyclerView recyclerView;

    private RecipientsAdapter adapter;

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            Serializable obj = bundle.getSerializable("recipients");
            if (null != obj && obj instanceof ArrayList) {
                // The cast is unchecked: only the outer ArrayList type is tested, and the elements
                // are assumed to be EmailContent.Address.
                addresses = (ArrayList<EmailContent.Address>) obj;
            }
        }

    }

    public static void start(Context context, List<EmailContent.Address> addresses) {
        Bundle bundle = new Bundle();
        // Only an ArrayList is read back on the other side (the detail page passes Arrays.asList).
        bundle.putSerializable("recipients", new ArrayList<>(addresses));
        ActivityUtils.openActivity(context, RecipientsActivity.class, bundle);
    }


    private void initView() {
        setMidText(R.string.recipients);
        setContentView(R.layout.page_recipients);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                R.drawable.divider_recycler));
    }


    private void checkAddresses() {
        // With a null or empty list no adapter is attached, so the screen stays blank.
        if (null == addresses || addresses.size() == 0) {
            LogUtils.d(TAG, "mAddressList is null>!");
            return;
        }
        showAddresses();
    }


    private void showAddresses() {
        // The adapter is created and attached once. Later calls reuse it, clearing its rows before
        // setting the new list and notifying the RecyclerView.
        if (null == adapter) {
            adapter = new RecipientsAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        adapter.clear();
        adapter.setData(addresses);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        // initView must run before checkAddresses because showAddresses sets the adapter on
        // recyclerView, which initRecyclerView looks up.
        initView();
        checkAddresses();
    }
}
