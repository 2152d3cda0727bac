/*
 * Shows the built-in chat backgrounds in a grid for one chat, identified by the code and code type
 * passed through start, and highlights the background currently applied. onCreate reads the
 * extras, inflates the view, creates the presenter and fills the adapter. It then asks the
 * presenter to load the chat's saved background, and the onLoaded callback marks the matching
 * cell. Tapping a cell opens PreviewChatBackGroundActivity with a built-in background (bg_type 0)
 * for that chat, and any ChatBackGroundChangedEvent finishes this screen.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.setting.SysBackGroundAdapter;
import com.nordevan.pellaro.config.ChatBgConfig;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.event.background.ChatBackGroundChangedEvent;
import com.nordevan.pellaro.model.setting.SysBackGround;
import com.nordevan.pellaro.presenter.setting.ChatBackGroundPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSysChatBackGroundActivity extends BaseActivity {

    GridView bgGridView;

    SysBackGroundAdapter bgAdapter;
    List<SysBackGround> sysBackGrounds;

    private ChatBackGroundPresenter presenter;

    private String chatCode;
    private int codeType;

    private void initView() {
        setMidText(R.string.select_background_pic);
        setContentView(R.layout.page_select_sys_background);
        bgGridView = (GridView) findViewById(R.id.id_gv_select_sys_bg);
    }

    /**
     * The bundle keys must match the ones readIntent uses; an intent without them yields a null
     * chatCode and a codeType of 2.
     */
    public static void start(Context context, String code, int codeType) {
        Bundle bundle = new Bundle();
        bundle.putString("key_code", code);
        bundle.putInt("key_code_type", codeType);
        ActivityUtils.startActivityWithExtras(context, SelectSysChatBackGroundActivity.class, bundle);
    }

    private void readIntent() {
        Intent intent = getIntent();
        chatCode = intent.getStringExtra("key_code");
        codeType = intent.getIntExtra("key_code_type", 2);
    }

    private void initAdapter() {
        bgAdapter = new SysBackGroundAdapter(this);
        bgGridView.setAdapter(bgAdapter);

        // The adapter receives the list before the presenter load starts, so sysBackGrounds is
        // already filled when onLoaded reads it.
        bgAdapter.setData(buildSysBackGrounds());
        bgAdapter.notifyDataSetChanged();
        // presenter must already exist here, which is why onCreate calls initPresenter before
        // initAdapter.
        presenter.loadChatBackGround(chatCode, codeType);
    }

    private void setListeners() {
        bgAdapter.setOnBackGroundClickListener(new SysBackGroundAdapter.OnBackGroundClickListener() {
            @Override
            public void onBackGroundClick(SysBackGround sysBackGround, int position) {
                ChatBackGround bg = new ChatBackGround();
                bg.setCode(chatCode);
                bg.setCode_type(codeType);
                // bg_type 0 marks a built-in background, the same type that onLoaded checks;
                // bg_index is the cell's index, which equals its position in sysBackGrounds.
                bg.setBg_type(0);
                bg.setBg_index(sysBackGround.getIndex());
                PreviewChatBackGroundActivity.start(SelectSysChatBackGroundActivity.this, bg);
            }
        });
    }

    private void initPresenter() {
        // The guard keeps a single presenter for this activity instance.
        if (presenter == null) {
            presenter = new ChatBackGroundPresenter(new ChatBackGroundPresenter.ChatBackGroundLoadListener() {
                @Override
                public void onLoaded(ChatBackGround bg) {
                    // Without the list there is nothing to mark, so the result is only logged.
                    if (!ListUtils.isNotEmpty(sysBackGrounds)) {
                        LogUtils.error(TAG, "chatBackGroundPresenter:mSysDataList is null>error!");
                        return;
                    }
                    int selectIndex = 0;
                    // Anything other than a saved built-in background falls back to cell 0, the
                    // plain page colour. A saved index is also reset to 0 when
                    // ListUtils.isValidIndex rejects it: with 5 entries in SYS_BG_RES_IDS the list
                    // holds 6 cells, so a bg_index of 7 selects cell 0.
                    if (bg == null || bg == null || bg.getBg_type() != 0) {
                        selectIndex = 0;
                    } else {
                        selectIndex = bg.getBg_index();
                        if (!ListUtils.isValidIndex(selectIndex, sysBackGrounds)) {
                            selectIndex = 0;
                        }
                    }
                    // Only setSelected(true) is called here; every other cell keeps the false
                    // value set in buildSysBackGrounds.
                    sysBackGrounds.get(selectIndex).setSelected(true);
                    bgAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onApplied(ChatBackGround bg) {
                }
            });
        }
    }

    private List<SysBackGround> buildSysBackGrounds() {
        // Cell 0 is always the page colour, and the resources in ChatBgConfig.SYS_BG_RES_IDS
        // follow at indexes 1 to len. Each index therefore equals the cell's list position, which
        // both onLoaded and the click handler rely on.
        sysBackGrounds = new ArrayList<>();
        SysBackGround sysBackGround = new SysBackGround();
        sysBackGround.setIndex(0);
        sysBackGround.setSelected(false);
        sysBackGround.setResId(R.color.bg_chat_page);
        sysBackGrounds.add(sysBackGround);
        int len = ChatBgConfig.SYS_BG_RES_IDS.length;
        for (int i = 0; i < len; i++) {
            SysBackGround bg = new SysBackGround();
            bg.setIndex(i + 1);
            bg.setSelected(false);
            bg.setResId(ChatBgConfig.SYS_BG_RES_IDS[i]);
            sysBackGrounds.add(bg);
        }
        return sysBackGrounds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initView();
        initPresenter();
        initAdapter();
        setListeners();
    }

    public void onEventMainThread(ChatBackGroundChangedEvent event) {
        LogUtils.debug(TAG, "onEventMainThread EBChatBackGroundChange");
        // Any background change closes this picker.
        finish();
    }

}
