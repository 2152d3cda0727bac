/*
 * Shows a country picker. On creation it reads the country string array into CountryModel objects,
 * sorts them by the pinyin of each name and hands them to a CountryAdapter. Tapping a row posts a
 * CountryChangeEvent carrying that model over EventBus and closes the screen, so the caller learns
 * the choice through the event. The side letter bar jumps the list to the first row for the
 * touched letter. mCountries and mAdapter stay null until loading finishes, and both listeners
 * check for that.
 */
package com.nordevan.pellaro.activity.country;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinUtils;
import com.nordevan.pellaro.view.contract.wight.SideBar;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描述：国家选择
 */

public class CountrySelectActivity extends BaseActivity {

    private ListView mCountryListView;
    private SideBar mSideBar;
    private TextView mPinyinTextView;
    private CountryAdapter mAdapter;
    private String mCountryFile = "country.xls";
    private List<CountryModel> mCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setMidText(R.string.country_region);
        setContentView(R.layout.page_country_select);
        mCountryListView = (ListView) findViewById(R.id.iv_country_list);
        // 字母条
        mSideBar = (SideBar) findViewById(R.id.sidrbar);

        // 中间的字母提示
        mPinyinTextView = (TextView) findViewById(R.id.tv_pinyin);
        mSideBar.setTextView(mPinyinTextView);
        mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCountries != null) {
                    // Position indexes mCountries directly because the adapter was built on this
                    // same sorted list, so the chosen row and the posted model match.
                    EventBus.getDefault().post(new CountryChangeEvent(mCountries.get(position)));
                    finish();
                }
            }
        });
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mAdapter != null) {
                    // Only the first character of the touched label is used; -1 from the adapter
                    // means no row for that letter, and the list is not moved.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mCountryListView.setSelection(position);
                    }
                }
            }
        });
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, CountrySelectActivity.class);
    }

    private boolean sortCountries(List<CountryModel> userlist) {
        // If ListUtils does not report the list as non-empty, it is logged and left unsorted;
        // readCountries does not check the return value.
        if (!ListUtils.isNotEmpty(userlist)) {
            LogUtils.e(TAG, "sortUserList:userlist is null>error!");
            return false;
        }
        int len = userlist.size();
        for (int i = 0; i < len; i++) {
            // Each model gets pinyin data from its country name first, so the comparator applied
            // next has pinyin to compare.
            PinyinUtils.setPinyin(userlist.get(i), userlist.get(i).getCountryName());
        }
        Collections.sort(userlist, PinyinUtils.getComparator());
        return true;
    }

    private void initData() {
        loadCountriesAsync();
    }

    private void loadCountriesAsync() {
        // Both the read and the continuation are given Task.UI_THREAD_EXECUTOR, so mCountries and
        // mAdapter are only written on the main thread and the ListView can be set directly.
        Task.call(new Callable<List<CountryModel>>() {
            @Override
            public List<CountryModel> call() {
                return readCountries();
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<List<CountryModel>, Void>() {
            @Override
            public Void then(Task<List<CountryModel>> task) {
                mCountries = task.getResult();
                if (mCountries != null) {
                    mAdapter = new CountryAdapter(CountrySelectActivity.this, mCountries);
                    mCountryListView.setAdapter(mAdapter);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 从资源数组中读取国家信息
     *
     * @return list 国家信息集合
     */
    private List<CountryModel> readCountries() {
        List<CountryModel> list = new ArrayList<CountryModel>(250);

        String country[] = getResources().getStringArray(R.array.country_list);
        for (String line : country) {
            // Each entry is split on a literal asterisk, which the regex must escape. Part 0 is
            // the name, part 1 the area number and an optional part 2 the flag, so "A*1" gives
            // name A and area 1 with no flag, while "A*1*x" also sets flag x.
            String parts[] = line.split("\\*");
            CountryModel model = new CountryModel();
            model.setCountryName(parts[0]);
            model.setAreaNumber(parts[1]);
            if (parts.length >= 3) {
                model.setFlag(parts[2]);
            }
            list.add(model);
        }
        // 按拼音排序
        sortCountries(list);
        return list;
    }

}
