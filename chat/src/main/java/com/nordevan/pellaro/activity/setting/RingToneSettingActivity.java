/*
 * Lists the device's ringtones in a RecyclerView and marks which one is the chosen ringtone.
 * onCreate inflates the layout, then initList attaches the adapter and feeds it the list built by
 * loadRingtones. loadRingtones reads RingtoneManager's cursor and compares its entries with the
 * system default ringtone and with the URI stored in SessionConfig, storing the default there when
 * nothing is stored yet. The adapter handles playback, and both finish and an incoming
 * CallStartEvent tell it to stop.
 */
package com.nordevan.pellaro.activity.setting;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.RingtoneAdapter;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CallStartEvent;
import com.nordevan.pellaro.model.MyRingtonesItem;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RingToneSettingActivity extends BaseActivity {

    RecyclerView ringtoneList;

    private RingtoneAdapter ringtoneAdapter;

    private void initView() {
        setMidText(R.string.my_ring_voice);
        setContentView(R.layout.page_my_ringtones);
        ringtoneList = (RecyclerView) findViewById(R.id.rlv_my_ringtones_list);
    }

    private void initList() {
        ringtoneAdapter = new RingtoneAdapter(this);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        ringtoneList.setLayoutManager(linearlayoutmanager);
        ringtoneList.setHasFixedSize(true);
        ringtoneList.setAdapter(ringtoneAdapter);
        // 设置分割线
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        ringtoneList.addItemDecoration(divider);
        // The list is built synchronously here, so the ringtone cursor is read on the main thread
        // while the screen is being created.
        ringtoneAdapter.setData(loadRingtones());
    }

    private ArrayList<MyRingtonesItem> loadRingtones() {
        ArrayList<MyRingtonesItem> mRingTonesList = new ArrayList<MyRingtonesItem>();
        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor ringtoneCursor = ringtoneManager.getCursor();
        // index counts cursor rows, so getRingtoneUri(index) returns the URI for the same row
        // whose id and title were just read.
        int index = 0;
        while (ringtoneCursor.moveToNext()) {
            MyRingtonesItem myRingtonesItem = new MyRingtonesItem();
            myRingtonesItem.ringIndex = ringtoneCursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
            myRingtonesItem.ringTitle = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            ringtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            Uri uri = ringtoneManager.getRingtoneUri(index);
            myRingtonesItem.ringUrlPath = uri.toString();
            myRingtonesItem.isSelected = false;
            mRingTonesList.add(myRingtonesItem);
            index++;
        }
        // If the system has no default ringtone, or its URI string is empty, the list is returned
        // with nothing selected and SessionConfig is left untouched.
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        if (defaultUri == null) {
            LogUtils.error(TAG, "defaultUri is null>error!");
            return mRingTonesList;
        }
        String defaultUriStr = defaultUri.toString();
        if (StringUtils.isEmpty(defaultUriStr)) {
            LogUtils.error(TAG, "defaultUri string is null>error!");
            return mRingTonesList;
        }
        boolean isAdded = false;
        // defaultUriName is the last path segment with any extension cut off: for a/b/Tone.ogg the
        // dot follows the last separator, so the name is Tone; for a/b/42 lastIndexOf returns -1,
        // which is not past the separator, so nameEnd becomes the length and the name is 42.
        int nameEnd = defaultUriStr.lastIndexOf(".");
        if (nameEnd <= defaultUriStr.lastIndexOf(File.separator)) {
            nameEnd = defaultUriStr.length();
        }
        String defaultUriName = defaultUriStr.substring(defaultUriStr.lastIndexOf(File.separator) + 1, nameEnd);
        String selectedUriStr = SessionConfig.getSelectedRingtoneUri();
        //若未有本地选中记录
        if (StringUtils.isEmpty(selectedUriStr)) {
            // The default is written to SessionConfig as the selection and is also used as the
            // selection for this pass.
            SessionConfig.setSelectedRingtoneUri(defaultUri.toString());
            selectedUriStr = defaultUri.toString();
        }
        //遍历list
        for (MyRingtonesItem myRingtonesItem : mRingTonesList) {
            if (StringUtils.isEmpty(myRingtonesItem.ringUrlPath)) {
                continue;
            }
            //若uri相同，则为选中
            if (myRingtonesItem.ringUrlPath.equals(selectedUriStr)) {
                myRingtonesItem.isSelected = true;
            }
            //若标题相同
            if (myRingtonesItem.ringTitle.equals(defaultUriName)) {
                //若uri相同
                if (defaultUri.toString().equals(selectedUriStr)) {
                    // An entry whose title matches the default's file name counts as the default;
                    // it is selected when the stored selection is the default URI, even if its own
                    // URI differs from defaultUri.
                    myRingtonesItem.isSelected = true;
                }
                //标志list中是否有此默认选项
                isAdded = true;
            }
        }
        // When no title matched, a synthetic entry with the default URI and the localized
        // default-ringtone label is inserted at position 0, and it is selected if the stored
        // selection is the default.
        if (!isAdded) {
            MyRingtonesItem myRingtonesItem = new MyRingtonesItem();
            myRingtonesItem.ringUrlPath = defaultUri.toString();
            myRingtonesItem.ringTitle = getResources().getString(R.string.default_ringtone);
            if (defaultUri.toString().equals(selectedUriStr)) {
                myRingtonesItem.isSelected = true;
            }
            mRingTonesList.add(0, myRingtonesItem);
        }
        return mRingTonesList;
    }


    @Override
    public void finish() {
        super.finish();
        // Playback is stopped after super.finish so that a ringtone preview does not keep sounding
        // once the screen closes.
        if (ringtoneAdapter != null) {
            ringtoneAdapter.stopPlaying();
        }
    }

    /**
     * Called with a CallStartEvent; it silences any preview so that it does not overlap the
     * starting call.
     */
    public void onEventMainThread(CallStartEvent event) {
        if (ringtoneAdapter != null) {
            ringtoneAdapter.stopPlaying();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initList, which reads the ringtoneList view that initView looks
        // up.
        initView();
        initList();
    }

}
