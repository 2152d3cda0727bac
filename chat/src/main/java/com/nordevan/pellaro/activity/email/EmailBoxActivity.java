/*
 * Hosts the email box screen: a left drawer lists accounts and folders, and the content area shows
 * one message-list fragment for the chosen folder. On create it reads the launch extras, then
 * either validates the current mail account behind a loading dialog or, when launched from
 * validation, loads the drawer directly. Validation callbacks and the onEventMainThread handlers
 * either reload the drawer, restart validation, open the write or validation screen, or finish.
 * When the drawer reports a folder through checkFolder, showFragment builds the matching fragment
 * and changeTitle updates the title. The title bar switches between a normal bar and a
 * multi-select bar whose counts and select-all buttons follow EmailRefreshEvent.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.event.GotoEmailBoxValidateEvent;
import com.nordevan.pellaro.event.email.AccountDeleteEvent;
import com.nordevan.pellaro.event.email.ChangeOrUnbindEmailEvent;
import com.nordevan.pellaro.event.email.EmailAccountValidateFailedEvent;
import com.nordevan.pellaro.event.email.EmailRefreshEvent;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailDrawerCallback;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.fragment.email.BaseEmailListFragment;
import com.nordevan.pellaro.fragment.email.InboxEmailListFragment;
import com.nordevan.pellaro.fragment.email.NormalFolderEmailListFragment;
import com.nordevan.pellaro.fragment.email.OutboxEmailListFragment;
import com.nordevan.pellaro.fragment.email.SentEmaiListFragment;
import com.nordevan.pellaro.fragment.email.SpamEmailListFragment;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.presenter.email.AccountValidatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.dialog.LoadingDialog;
import com.nordevan.pellaro.view.email.EmailDrawerLeftView;
import com.photoselector.util.AnimationHelper;

import java.io.Serializable;

/**
 * Implements EmailDrawerCallback so the drawer view can report folder picks through checkFolder
 * and ask for the drawer through openDrawer.
 */
public class EmailBoxActivity extends BaseActivity implements EmailDrawerCallback {
    private static final String TAG = "EmailBoxActivity";

    private DrawerLayout drawerLayout;// 抽屉
    /**
     * Fragment now in R.id.layout_content; handleBack and setSelectAll act on it only when it is a
     * BaseEmailListFragment.
     */
    private Fragment currentFragment = null;
    private FragmentManager fragmentManager;
    /**
     * Name of the folder last shown; showFragment skips a request for this same name, and
     * createValidatePresenter resets it to "" so the folder can be rebuilt after revalidation.
     */
    private String currentFolder = "";
    private ImageView leftBackView = null;
    private ImageView rightSearchView = null;
    private LinearLayout leftLayout = null;
    //title view
    private TextView folderNameText;
    private TextView unreadCountText;
    private RelativeLayout titleLayout = null;
    private LinearLayout unreadLayout = null;
    private LinearLayout folderNameLayout = null;
    //multiple select view
    private RelativeLayout multipleSelectLayout = null;
    private LinearLayout selectCountLayout = null;
    private TextView multipleCancelText = null;
    private TextView selectCountText = null;
    private TextView selectAllText = null;
    private TextView cancelSelectAllText = null;

    private AccountValidatePresenter accountValidatePresenter;//重试账号验证相关
    private LoadingDialog loadingDialog;//验证过程中的提示组建
    /**
     * Read from the "from_valivate" extra, defaulting to false when absent; the key must match
     * startForValidate exactly.
     */
    private boolean fromValidate = false;//是否来自validate

    /**
     * Set only when the "chatroom_user" extra holds a User; when non-null, a successful validation
     * or a new intent opens the write screen for this user and finishes.
     */
    private User user;

    //data info
    private EmailDrawerLeftView drawerLeftView;//侧边栏内容组建
    /**
     * Folder last passed to checkFolder; while null, showFragment does nothing and changeTitle
     * leaves the unread badge unchanged.
     */
    private EmailFolderInfo folderInfo = null;


    /**
     * Builds the intent through createIntent, so the extras match those read by getIntentData.
     */
    public static void start(Context context, String folderName) {
        Intent intent = createIntent(context, folderName);
        context.startActivity(intent);
    }

    /**
     * Uses the same extra keys as createIntent plus "chatroom_user"; the user goes in as a
     * Serializable, which getIntentData casts back.
     */
    public static void startWithUser(Context context, String folderName, User user) {
        Bundle bundle = new Bundle();
        bundle.putString("email_name", folderName);
        bundle.putSerializable("chatroom_user", user);
        ActivityUtils.startActivityWithBundle(context, EmailBoxActivity.class, bundle);
    }

    /**
     * Passing true makes initData skip account validation and load the drawer's accounts and
     * folders at once.
     */
    public static void startForValidate(Context context, boolean fromValidate) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_valivate", fromValidate);
        ActivityUtils.startActivityWithBundle(context, EmailBoxActivity.class, bundle);
    }

    /**
     * Guards against an empty name, a repeat of the folder already shown, and a missing
     * folderInfo. The name picks the fragment class: "Sent" gives SentEmaiListFragment, while any
     * other name, such as a custom folder, gives NormalFolderEmailListFragment. Needs
     * fragmentManager, which initData assigns.
     */
    private void showFragment(String folderType) {
        if (TextUtils.isEmpty(folderType) || TextUtils.equals(folderType, currentFolder)
                || folderInfo == null) {
            LogUtils.log(TAG, "showFragment currentFragmentType is equal type");
            return;
        }
        currentFolder = folderType;

        if (TextUtils.equals(folderType, "INBOX")) {
            currentFragment = new InboxEmailListFragment();
        } else if (TextUtils.equals(folderType, "Sent")) {
            currentFragment = new SentEmaiListFragment();
        } else if (TextUtils.equals(folderType, "outbox")) {
            currentFragment = new OutboxEmailListFragment();
        } else if (TextUtils.equals(folderType, "Spam")) {
            currentFragment = new SpamEmailListFragment();
        } else {
            currentFragment = new NormalFolderEmailListFragment();
        }

        // Arguments carry the current account and folder, and are set before the transaction so
        // the fragment has them when attached.
        BaseEmailListFragment.setArguments(currentFragment, EmailManager.getCurrentAccount(false), folderInfo);
        changeTitle(folderType);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.layout_content, currentFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but such
        // a replacement can be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public static Intent createIntent(Context context, String folderName) {
        Intent intent = new Intent(context, EmailBoxActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("email_name", folderName);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 绑定成功之后的处理逻辑
     */
    private void dealOnValidateSuccess(int validateType) {
        // Clears the manager's failed flag first. With a user from the intent, it opens the write
        // screen in "chatroom" mode with type 1 and closes this box; otherwise it resets the
        // drawer's selected folder and reloads accounts and folders from the network.
        LogUtils.log(TAG, "dealOnValidateSuccess" + " validateType="
                + validateType);

        MailManager.getInstance().setValidateFailed(false);
        if (hasUser()) {
            //跳转写邮件
            EmailWriteActivity.startWithUser(this, "chatroom"
                    , 1, user);
            finish();
        } else {
            //更新侧边栏的邮箱
            if (drawerLeftView != null) {
                drawerLeftView.resetSelectedFolder();
                drawerLeftView.getMultiAccount();
                drawerLeftView.getFolderListFromNet();
            }
        }
    }

    /**
     * Only "INBOX", "Sent" and "outbox" use string resources; every other name, "Spam" included,
     * shows folderInfo's own name. The badge follows the folder's unread count: 3 shows "3", while
     * 0 or a negative count hides it.
     */
    private void changeTitle(String folderType) {
        LogUtils.log(TAG, "changeTitle");
        if (folderNameLayout.getVisibility() == View.GONE) {
            folderNameLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(folderType, "INBOX")) {
            folderNameText.setText(getResources().getString(R.string.inbox));
        } else if (TextUtils.equals(folderType, "Sent")) {
            folderNameText.setText(getResources().getString(R.string.sent));
        } else if (TextUtils.equals(folderType, "outbox")) {
            folderNameText.setText(getResources().getString(R.string.outbox));
        } else {
            if (folderInfo != null) {
                folderNameText.setText(folderInfo.getFolderName());
            }
        }

        if (folderInfo != null) {
            int unReadCount = folderInfo.getUnReadCount();
            if (unReadCount > 0) {
                unreadCountText.setText(String.valueOf(unReadCount));
                unreadLayout.setVisibility(View.VISIBLE);
            } else {
                unreadLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 全选
     */
    private void setSelectAll(boolean isSelectAll) {
        // Buttons are ignored unless the list is in multi-select state 1.
        if (currentFragment == null) {
            return;
        }
        if (currentFragment instanceof BaseEmailListFragment) {
            BaseEmailListFragment emailListFragment = (BaseEmailListFragment) currentFragment;
            // 1: 列表处于编辑(多选)状态
            if (emailListFragment.listState == 1) {
                if (isSelectAll) {
                    emailListFragment.selectAll();
                } else {
                    emailListFragment.unselectAll();
                }
            }
        }
    }

    /**
     * Called from onCreate and onNewIntent. With no extras at all every field keeps its value; a
     * bundle without a user also leaves the previous user in place.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "getIntentBundle bundle -> null!");
            return;
        }
        bundle.getString("email_name");
        Serializable serializable = bundle.getSerializable("chatroom_user");
        fromValidate = bundle.getBoolean("from_valivate");
        if (serializable != null && serializable instanceof User) {
            user = (User) serializable;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFullScreen = false;
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        // Order matters: intent data sets fromValidate and user before initData reads them, and
        // initDrawer creates drawerLeftView before initData uses it.
        getIntentData();
        initContentView();
        initDrawer();
        initViews();
        initData();
    }

    private void initContentView() {
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.page_framelayout);
    }

    /**
     * fragmentManager is assigned first, so it is set before any folder pick can reach
     * showFragment.
     */
    private void initData() {
        fragmentManager = getSupportFragmentManager();
        if (!fromValidate) {
            //重新验证
            createValidatePresenter();
            validateAccount();
        } else {
            // 获取侧边栏的邮箱列表
            if (drawerLeftView != null) {
                drawerLeftView.getMultiAccount();
                drawerLeftView.getFolderListFromNet();
            }
        }

    }

    /**
     * The dialog is shown before validating so each presenter callback can dismiss it; the
     * returned dialog is kept for the next call.
     */
    private void validateAccount() {
        loadingDialog = ChannelDialogUtils.showLoadingDialog(this, loadingDialog, getString(R.string.validating_settings));
        accountValidatePresenter.validate();
    }

    /**
     * In multi-select state 1, back only leaves selection mode; otherwise it falls through to
     * clickBack. The back key, the back icon and the multi-select cancel text all come here.
     */
    private void handleBack() {
        if (currentFragment != null && currentFragment instanceof BaseEmailListFragment) {
            BaseEmailListFragment emailListFragment = (BaseEmailListFragment) currentFragment;
            if (emailListFragment.listState == 1) {
                emailListFragment.cancelSelectState();
            } else {
                clickBack();
            }
        } else {
            clickBack();
        }
    }

    /**
     * 创建邮箱验证逻辑
     */
    private void createValidatePresenter() {
        // Cleared so that after revalidation the drawer's folder pick is not skipped as a repeat
        // of the old folder.
        currentFolder = "";
        // A new presenter is built on each call. All four callbacks dismiss the loading dialog
        // first; a plain network error then only logs, while an error with an exception is handled
        // as a failed validation.
        accountValidatePresenter = new AccountValidatePresenter(new AccountValidatePresenter.ValidateCallback() {
            @Override
            public void onValidateSuccess(int validateType, MailAccount validatedMailAccount) {

                LogUtils.log(TAG, "onValidateSuccess");
                ChannelDialogUtils.dismissLoadingDialog(EmailBoxActivity.this, loadingDialog);
                dealOnValidateSuccess(validateType);
            }

            @Override
            public void onValidateFailed(MailAccount mailAccount, Exception e) {
                LogUtils
                        .log(TAG, "onValidateFailed" + " \n exception="
                                + ExceptionUtils.getStackTrace(e));
                ChannelDialogUtils.dismissLoadingDialog(EmailBoxActivity.this, loadingDialog);
                dealOnValidateFailed();
            }

            @Override
            public void onNetworkError(MailAccount mailAccount, String errorMsg) {
                LogUtils.log(TAG, "onNetworkError" + " \n errorMsg=" + errorMsg);
                ChannelDialogUtils.dismissLoadingDialog(EmailBoxActivity.this, loadingDialog);
                dealOnNetworkError();
            }

            @Override
            public void onNetworkErrorWithException(MailAccount mailAccount, Exception e) {
                LogUtils.log(TAG, "onNetworkError" + " \n exception="
                        + ExceptionUtils.getStackTrace(e));
                ChannelDialogUtils.dismissLoadingDialog(EmailBoxActivity.this, loadingDialog);
                dealOnNetworkErrorWithException();
            }

        });
    }

    /**
     * 邮箱验证失败
     */
    private void dealOnValidateFailed() {
        // Records the failure in MailManager. With no current account it opens the validation
        // screen and finishes; otherwise it asks the user through a dialog.
        LogUtils.log(TAG, "dealOnValidateFailed");
        MailManager.getInstance().onValidateFailed();
        if (EmailManager.getCurrentAccount(false) == null) {
            //没有当前账号，跳转到验证界面
            EmailBoxValidateActivity.start(this, null, null);
            finish();
        } else {
            //创建过账号，验证失败，Dialog提示
            showValidateFailDialog();
        }
    }

    /**
     * Non-cancelable, so one of the two buttons must be chosen. Both remove the selected account
     * on a background executor and handle the result on the UI thread; inside the lambdas, this is
     * the activity. Cancel opens validation on 0 and revalidates on 1, while the positive button
     * opens validation on any result but -1; -1 is only logged.
     */
    private void showValidateFailDialog() {
        (new CommonDialog(this)).builder()
                .setTitle(getString(R.string.hint))
                .setMsg(getString(R.string.email_validate_faild_tip))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) v ->
                        Task.call(() -> EmailManager.removeMailAccountFromMap(
                                EmailManager.getMailAccountInfo().getSelectedAccountKey(), true),
                                Task.BACKGROUND_EXECUTOR)
                                .continueWith((Continuation<Integer, Void>) task -> {
                                    int what = task.getResult();
                                    if (what == -1) {
                                        LogUtils.log(TAG, "removeMailAccountFromMap return is OTHER_ERROR");
                                    } else if (what == 0) {
                                        EmailBoxValidateActivity.start(this, null, null);
                                        finish();
                                    } else if (what == 1) {
                                        createValidatePresenter();
                                        validateAccount();
                                    }
                                    return null;

                                }, Task.UI_THREAD_EXECUTOR))
                .setPositiveButton(getString(R.string.goto_validate), (View.OnClickListener) v ->
                        Task.call(() -> EmailManager.removeMailAccountFromMap(
                                EmailManager.getMailAccountInfo().getSelectedAccountKey(), true),
                                Task.BACKGROUND_EXECUTOR)
                                .continueWith((Continuation<Integer, Void>) task -> {
                                    int what = task.getResult();
                                    if (what == -1) {
                                        LogUtils.log(TAG, "removeMailAccountFromMap return is OTHER_ERROR");

                                    } else {
                                        EmailBoxValidateActivity.start(this, null, null);
                                        finish();
                                    }
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR))
                .show();
    }

    /**
     * 网络错误(带异常)
     */
    private void dealOnNetworkErrorWithException() {
        // An error that comes with an exception takes the same path as a failed validation.
        LogUtils.log(TAG, "dealOnNetworkError");
        dealOnValidateFailed();
    }

    /**
     * 网络错误
     */
    private void dealOnNetworkError() {
        // Only logs; the caller has already dismissed the dialog, so the screen stays as it is.
        LogUtils.log(TAG, "dealOnNetworkError");
    }

    /**
     * 判断是否需要到写邮件的过程
     */
    private boolean hasUser() {
        return user != null;
    }

    /**
     * 初始化侧滑菜单
     */
    private void initDrawer() {
        // Returning true from the touch listener consumes every touch on the left panel, so
        // touches do not reach the content beneath it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //拦截侧边栏区域的触摸事件
        leftLayout = (LinearLayout) findViewById(R.id.linearLayout_left);
        leftLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        drawerLeftView = (EmailDrawerLeftView) findViewById(R.id.drawer_left_view);
        drawerLeftView.setDrawerLeftCallBack(this);
    }

    /**
     * Both title parts and the unread badge start hidden. The back, search, cancel, select-all and
     * cancel-select-all views all share this activity's onClick.
     */
    private void initViews() {

        folderNameLayout = (LinearLayout) findViewById(R.id.foldername_layout);
        folderNameLayout.setVisibility(View.GONE);//默认Normal状态不显示
        titleLayout = (RelativeLayout) findViewById(R.id.email_box_title_layout);
        titleLayout.setVisibility(View.GONE);
        unreadLayout = (LinearLayout) findViewById(R.id.unread_layout);
        unreadLayout.setVisibility(View.GONE);
        multipleSelectLayout = (RelativeLayout) findViewById(R.id.email_box_muliple_select_layout);
        leftBackView = (ImageView) findViewById(R.id.leftBack);
        rightSearchView = (ImageView) findViewById(R.id.rightSearch);
        leftBackView.setOnClickListener(this);
        rightSearchView.setOnClickListener(this);
        folderNameText = (TextView) findViewById(R.id.folderName_tv);
        unreadCountText = (TextView) findViewById(R.id.unReadCount_tv);
        multipleCancelText = (TextView) findViewById(R.id.muliple_cacle);
        multipleCancelText.setOnClickListener(this);
        selectCountText = (TextView) findViewById(R.id.select_count);
        selectAllText = (TextView) findViewById(R.id.right_selectall);
        selectAllText.setOnClickListener(this);
        cancelSelectAllText = (TextView) findViewById(R.id.right_cacel_selectall);
        cancelSelectAllText.setOnClickListener(this);
        selectCountLayout = (LinearLayout) findViewById(R.id.select_count_layout);

    }

    /**
     * Mirror of showMultipleSelectTitle: shows the normal bar and hides the multi-select bar, each
     * with its animation.
     */
    public void showNormalTitle() {
        titleLayout.setAnimation(AnimationHelper.getShowAnimation());
        titleLayout.setVisibility(View.VISIBLE);
        multipleSelectLayout.setAnimation(AnimationHelper.getHideAnimation());
        multipleSelectLayout.setVisibility(View.GONE);
    }

    /**
     * Same badge rule as changeTitle: any count above 0 is shown, anything else hides the badge.
     */
    public void updateUnreadCount(int unReadCount) {
        if (unReadCount > 0) {
            unreadCountText.setText(String.valueOf(unReadCount));
            unreadLayout.setVisibility(View.VISIBLE);
        } else {
            unreadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void checkFolder(EmailFolderInfo folderInfo, boolean fromListView) {
        LogUtils.log(TAG, "checkFolder");
        if (fromListView) {
            // isShown reports whether the drawer layout itself is visible on screen, not whether
            // the drawer is open.
            if (drawerLayout.isShown()) {
                toggleDrawer(true);
            }
        }
        this.folderInfo = folderInfo;
        if (folderInfo == null) {
            return;
        }
        String folderType = folderInfo.getFolderName();
        showFragment(folderType);

    }

    /**
     * true closes the drawer (a folder was picked); false opens it (the list's drawer button) with its
     * folders refreshed and scrolled back to the top.
     */
    public void toggleDrawer(boolean close) {
        if (drawerLayout != null) {
            if (close) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
                if (drawerLeftView != null) {
                    drawerLeftView.refreshFolders();
                    drawerLeftView.scrollToTop();
                }
            }
        }
    }

    /**
     * Hides the normal bar and shows the multi-select bar, each with its animation.
     */
    public void showMultipleSelectTitle() {
        titleLayout.setAnimation(AnimationHelper.getHideAnimation());
        titleLayout.setVisibility(View.GONE);
        multipleSelectLayout.setAnimation(AnimationHelper.getShowAnimation());
        multipleSelectLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openDrawer() {
        // Opening goes through toggleDrawer(false), which also refreshes the folders and scrolls
        // them to the top.
        toggleDrawer(false);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        // The back icon and the multi-select cancel text both use handleBack, so in selection mode
        // they leave selection rather than the screen.
        switch (view.getId()) {
            case R.id.leftBack: {
                handleBack();
                break;
            }
            case R.id.rightSearch: {
                EmailSearchActi.start(this);
                break;
            }
            case R.id.muliple_cacle: {
                handleBack();
                break;
            }
            case R.id.right_selectall: {
                setSelectAll(true);
                break;
            }
            case R.id.right_cacel_selectall: {
                setSelectAll(false);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The drawer view is released after the base teardown, and only if initDrawer found it.
        super.onDestroy();
        if (drawerLeftView != null) {
            drawerLeftView.release();
        }
    }

    /**
     * Replaces this box with the validation screen.
     */
    public void onEventMainThread(GotoEmailBoxValidateEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBGotoEmailBoxValidateFragment");
        //跳转界面
        EmailBoxValidateActivity.start(this, null, null);
        finish();
    }

    public void onEventMainThread(ChangeOrUnbindEmailEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBChangeOrUnbindEmailExitBox");
        finish();
    }

    /**
     * Type 0 closes the box, types 1 and 3 rebuild the presenter and validate again, and any other
     * type, such as 2, is ignored.
     */
    public void onEventMainThread(AccountDeleteEvent departureEvent) {
        LogUtils.log(TAG, "onEventMainThread EBDeleteCurrentEmailAccount");
        int deleteTpye = departureEvent.getDeleteType();
        if (deleteTpye == 0) {
            finish();
        } else if (deleteTpye == 1) {
            createValidatePresenter();
            validateAccount();
        } else if (deleteTpye == 3) {
            createValidatePresenter();
            validateAccount();
        }
    }

    /**
     * Handled exactly like a failed validation callback.
     */
    public void onEventMainThread(EmailAccountValidateFailedEvent departureEvent) {
        LogUtils.log(TAG, "onEventMainThread EBEmailAccountValidateFailed");
        dealOnValidateFailed();
    }

    /**
     * A count of 0 hides the count line, a positive count shows it through the format string, and
     * a negative count leaves it unchanged. Exactly one of the select-all and cancel-select-all
     * texts stays visible.
     */
    public void onEventMainThread(EmailRefreshEvent refreshEvent) {
        LogUtils.log(TAG, "onEventMainThread ScanDocumentMulipleCountNotify");
        int count = refreshEvent.getSelectCount();
        boolean isSelectAll = refreshEvent.isSelectAll();
        if (count == 0) {
            selectCountLayout.setVisibility(View.GONE);
        } else if (count > 0) {
            selectCountLayout.setVisibility(View.VISIBLE);
            selectCountText.setText(String.format(getResources().getString(R.string.email_muliple_select_count), String
                    .valueOf(count)));
        }
        if (isSelectAll) {
            cancelSelectAllText.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
        } else {
            cancelSelectAllText.setVisibility(View.GONE);
            selectAllText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntentData reads the new extras instead of the launch ones.
        setIntent(intent);
        getIntentData();
        //跳转到写邮件界面
        if (hasUser()) {
            LogUtils.log(TAG, "goto EmailWriteActivity");
            EmailWriteActivity.startWithUser(this, "chatroom"
                    , 1, user);
            finish();
        }
    }

}
