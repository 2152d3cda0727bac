/*
 * Screen where the user edits a nickname, limited to 20 characters, and saves it from the title
 * bar's right button. initView reads the passed name, builds the views, attaches this fragment as
 * a text watcher and asks the presenter to show the name. The presenter writes the original name
 * back through NickNameViewImpl. Each text change re-checks whether saving is allowed, and a save
 * sends the trimmed text through the presenter.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.view.ClearEditText;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

public class NickNameModifyFragment extends BaseFragment implements TextWatcher {

    ClearEditText nickNameEdit;

    private String nickName;
    /**
     * Set by NickNameViewImpl.showNickName; stays null when no name was passed, so any non-blank
     * text then enables saving.
     */
    String originalNickName;
    private NickNamePresenter presenter;


    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            setRightClickable(true);
            setRightTextColor(getActivity().getResources().getColor(R.color.title_text_color));
        } else {
            setRightClickable(false);
            setRightTextColor(getActivity().getResources().getColor(R.color.gray_5));
        }
    }

    public static NickNameModifyFragment newInstance(){
        return new NickNameModifyFragment();
    }

    private void readArguments(){
        Bundle bundle = getArguments();

        if (bundle != null) {
            nickName = bundle.getString("nickName");
        }
    }

    /**
     * Built lazily on first use, which is initInput during initView, so getPresenters sees it only
     * after that.
     */
    private NickNamePresenter getPresenter(){
        if (presenter == null) {
            presenter = new NickNamePresenter(new NickNameViewImpl(this));
        }
        return presenter;
    }

    private void initInput(){
        nickNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        getPresenter().loadNickName(nickName);
    }

    private void addListeners(){
        nickNameEdit.addTextChangedListener(this);
    }

    private void initViews(){
        setMidTitleRes(R.string.nickname_modify_title);
        setRightText(getResources().getString(R.string.save));
        setSaveEnabled(false);
        addContentView(R.layout.page_nickname_motify);
        nickNameEdit = (ClearEditText) findView(R.id.cet_nickname);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        getActivity().finish();
    }

    @Override
    public void initView(View self, Bundle savedInstanceState) {
        readArguments();
        initViews();
        addListeners();
        initInput();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String newNickName = s.toString().trim();
        // Save is enabled only for non-blank trimmed text that differs from the original: with
        // original "Tom", typing "Tom " trims to "Tom" and keeps save disabled, while "Tim"
        // enables it.
        if (newNickName.length() > 0 && !newNickName.equals(originalNickName)) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }
    }

    @Override
    protected void onRightClick() {
        // Ignores the click when ClickUtils reports a repeat within its 1000 window, so one tap
        // sends only one save request.
        if(ClickUtils.isFastDoubleClick(1000)){
            return;
        }
        getPresenter().saveNickName(getActivity(), nickNameEdit.getText().toString().trim());
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        list.add(presenter);
        return list;
    }

}
