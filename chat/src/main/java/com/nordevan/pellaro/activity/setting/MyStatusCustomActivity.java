/*
 * Collects a custom status text and saves it through MyStatusPresenter. The save button starts
 * disabled, and a text watcher enables it only while the trimmed, filtered text is non-empty.
 * Tapping save sends the trimmed text to addStatus. On success that text is posted as
 * EBSaveMyStatusCustom, which MyStatusActivity uses to refresh its list, and the page closes.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.event.EBSaveMyStatusCustom;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.presenter.MyStatusPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义状态页面
 */
public class MyStatusCustomActivity extends KeyBoardControlActi {

    private EditText editText;

    private MyStatusPresenter presenter;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, MyStatusCustomActivity.class);
    }

    /**
     * 设置保存按钮状态
     */
    private void setSaveEnabled(boolean enable) {
        // Enables or disables the title's right button and colours its text to match: the confirm
        // colour when enabled, grey when disabled.
        Resources resources;
        int colorId;
        if (enable) {
            //enable
            setRightLayoutEnable(true);
            resources = getResources();
            colorId = R.color.confirm_text_color;
        } else {
            //disable
            setRightLayoutEnable(false);
            resources = getResources();
            colorId = R.color.text_gray;
        }
        setRightTvColor(resources.getColor(colorId));
    }

    private void initViews() {
        setContentView(R.layout.page_my_status_custom);
        setMidText(R.string.custom);
        setRightTvText(R.string.save);

        setSaveEnabled(false);
        editText = (EditText) findViewById(R.id.edit_custom);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.info(TAG, "onTextChanged s:" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.info(TAG, "afterTextChanged s:" + s);
                // Trims and then filters the text. If filtering changed it, the field is rewritten
                // and the cursor moves to the end; that setText call fires this watcher again with
                // the filtered text.
                String realEditTxt = s.toString().trim();
                String filterTxt = TextFormatUtils.filterText(realEditTxt);
                if(!realEditTxt.equals(filterTxt)){
                    editText.setText(filterTxt);
                    editText.setSelection(filterTxt.length());
                }
                //设置保存按钮状态
                setSaveEnabled(!StringUtils.isEmpty(filterTxt));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Shows a loading state and sends the trimmed text. The field is read again on success
            // to build the event.
            case R.id.rightLayout:
                showLoadingPager("");
                presenter.addStatus(editText.getText().toString().trim());
                break;
            default:
                break;
        }
    }
    private void initPresenter(){
        presenter = new MyStatusPresenter(new MyStatusPresenter.MyStatusCallback() {
            @Override
            public void onDeleteSuccess() {

            }

            @Override
            public void onDeleteFailed(String msg) {

            }

            @Override
            public void onStatusListLoaded(List<MyStatus> requestList) {

            }

            @Override
            public void onSelectResult(int status, MyStatus selectStatus) {

            }

            @Override
            public void onAddSuccess(MyStatus myStatus) {
                //保存成功
                dismissProgressDialog();
                // The event carries the field's trimmed text as it is when the save succeeds, and
                // then the page closes.
                EventBus.getDefault().post(new EBSaveMyStatusCustom(editText.getText().toString().trim()));
                finish();
            }

            @Override
            public void onAddFailed(String msg) {
                //保存失败
                dismissProgressDialog();
            }

            @Override
            public void onUpdateSuccess(MyStatus myStatus) {

            }

            @Override
            public void onSelectFailed(String msg) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initPresenter();
    }
}
