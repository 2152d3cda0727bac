/*
 * Shows server-side search results for the keyword passed in SEARCH_KEY, reusing the
 * SearchActivity list and title bar. It turns off input mode, so searches start from setSearchText
 * in onCreate or from the right button. searchWithKeyword is replaced with a throttled call to
 * InviteApi.searchMore, whose groups and users go to showSearchResults without recent chats.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.SearchMore;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;

import java.util.List;

/**
 * 更多结果
 */

public class SearchMoreActivity extends SearchActivity {
    private long lastSearchTime = 0L;
    private Handler handler = new Handler();
    /**
     * Posted through handler for delayed searches, so pending runs can be removed by reference.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            requestSearchMore();
        }
    };

    private List<UserInDeptPojo> prepareShowNames(List<UserInDeptPojo> userInDeptPojoList) {
        if (!ListUtils.isNotEmpty(userInDeptPojoList)) {
            return userInDeptPojoList;
        }
        //设置每个联系人的显示名
        for (UserInDeptPojo user : userInDeptPojoList) {
            user.setContactShowNameFromMemo();
        }

        return userInDeptPojoList;
    }

    public static void start(Context context, String searchKey) {
        Bundle args = new Bundle();
        args.putString("SEARCH_KEY", searchKey);
        ActivityUtils.startActivity(context, SearchMoreActivity.class, args);
    }

    private void requestSearchMore() {
        // The request reads the edit text through getSearchKey, not the keyword passed to
        // searchWithKeyword.
        lastSearchTime = System.currentTimeMillis();
        InviteApi.searchMore(getSearchKey(),new ApiCallback<BaseEntity<SearchMore>>(this, false,false) {
            @Override
            public void onSuccess(BaseEntity<SearchMore> response) {
                super.onSuccess(response);
                SearchMore searchMore = response.getPayload();
                // Recent chats are passed as null, and users get their display names set before
                // display.
                showSearchResults(null, searchMore.getGroup(), prepareShowNames(searchMore.getUser()));
            }
        });
    }


    @Override
    protected void searchWithKeyword(String keyword) {
        if (keyword == null || "".equals(keyword)) {
            handler.removeCallbacks(searchRunnable);
            showSearchResults(null, null, null);
        } else {
            // A search at least 1000 ms after the previous request runs at once; others are
            // delayed. For example, a request at 0 ms followed by a search at 400 ms is posted to
            // run at 1400 ms.
            if (System.currentTimeMillis() - lastSearchTime > 1000) {
                handler.removeCallbacks(searchRunnable);
                searchRunnable.run();
            } else {
                handler.postDelayed(searchRunnable, 1000);
            }
        }
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected boolean isSearchInputMode() {
        return false;
    }

    @Override
    protected boolean shouldShowMoreEntry() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsCanSwipeBack = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed search so it does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
