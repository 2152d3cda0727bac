/*
 * Shows the mail account validation screen by placing EmailBoxValidateFragment in the layout's
 * content container. start puts the account and the chatroom user into the intent under
 * "current_account" and "jumpFromChatroomUser". onCreate sets the layout, reads both extras, then
 * builds the fragment with the same two values as arguments. The order matters: the layout must
 * exist before the replace targets R.id.layout_content, and the extras must be loaded first or the
 * fragment gets null arguments.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.fragment.email.EmailBoxValidateFragment;
import com.nordevan.pellaro.utils.ActivityUtils;

/** 邮箱账户验证界面
 * @name EmailBoxValidateActivity
 */

public class EmailBoxValidateActivity extends KeyBoardControlActi {
    //当前账户信息
    private MailAccount mailAccount;


    //fragmentManager
    private FragmentManager fragmentManager;


    //用户信息
    private User user;

    //当前界面的验证界面
    private Fragment validateFragment = null;

    /**
     * 跳转当前界面
     */
    public static void start(Context context, MailAccount mailAccount, User user) {
        // These keys must match those read in loadExtras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_account", mailAccount);
        bundle.putSerializable("jumpFromChatroomUser", user);
        ActivityUtils.startActivity(context, EmailBoxValidateActivity.class, bundle);
    }

    /**
     * 加载传入
     */
    private void loadExtras() {
        mailAccount = (MailAccount) getIntent().getSerializableExtra("current_account");
        user = (User) getIntent().getSerializableExtra("jumpFromChatroomUser");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The title bar is hidden, so the white background set next only shows if it is made
        // visible again.
        setTitleBarVisible(View.GONE);
        setTitleBarBackgroundColor(getResources().getColor(R.color.white));
        setContentView(R.layout.page_email_validate);

    }

    /**
     * 初始化fragment管理
     */
    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
        showValidateFragment();
    }

    /**
     * 显示验证fragment
     */
    private void showValidateFragment() {
        // A new fragment is made on each call, and replace drops whatever the container held
        // before.
        validateFragment = new EmailBoxValidateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_account", mailAccount);
        bundle.putSerializable("jumpFromChatroomUser", user);
        validateFragment.setArguments(bundle);
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.layout_content, validateFragment);
        // This commit is still carried out after the activity's state has been saved, but the
        // change can be lost if that state is restored.
        mFragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Exposes the base class clickBack as a public method.
     */
    public void goBack() {
        super.clickBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadExtras();
        initFragmentManager();

    }
}
