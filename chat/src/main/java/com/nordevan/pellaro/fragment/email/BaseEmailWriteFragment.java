package com.nordevan.pellaro.fragment.email;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ArchiveDetailActivity;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.MyArchiveActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.ShowHeadImageActivity;
import com.nordevan.pellaro.activity.cloud.SelectMyCoudDriveActivity;
import com.nordevan.pellaro.activity.cloud.ShowCloudFileActivity;
import com.nordevan.pellaro.activity.email.EmailWriteActivity;
import com.nordevan.pellaro.cloud.download.CloudDriveDownloader;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ArchiveBiz;
import com.nordevan.pellaro.database.biz.impl.CloudDriveDao;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailSendCallback;
import com.nordevan.pellaro.email.sender.MailSenderMessage;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.event.CloudDownloadEvent;
import com.nordevan.pellaro.event.EmailToAddressEvent;
import com.nordevan.pellaro.event.EventSwitchActivityTask;
import com.nordevan.pellaro.event.email.SelectEmailSendUserListEvent;
import com.nordevan.pellaro.fragment.TouchOutsideOfViewFragment;
import com.nordevan.pellaro.fragment.adapter.email.AttachmentAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailAddressFilterAdapter;
import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;
import com.nordevan.pellaro.manager.EmailWebBridge;
import com.nordevan.pellaro.model.CloudDiskDownloadParamsEntity;
import com.nordevan.pellaro.model.DownloadFileInfo;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.email.AddressPresenter;
import com.nordevan.pellaro.presenter.email.AttachmentDownloadPresenter;
import com.nordevan.pellaro.retorfit.api.FileDownloadApi;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.FileExtensionUtils;
import com.nordevan.pellaro.utils.FileOpenUtils;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.utils.PreviewModeHelper;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.UriUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.FullyLinearLayoutManager;
import com.nordevan.pellaro.view.ScrollWebView;
import com.nordevan.pellaro.view.email.EmailAddressFilterPopWin;
import com.nordevan.pellaro.view.tokenautocomplete.EmailAddressTextView;
import com.google.gson.Gson;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tokenautocomplete.TokenCompleteTextView;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:email write fragment base class
 */
public abstract class BaseEmailWriteFragment extends TouchOutsideOfViewFragment {
    protected static final String TAG = "BaseEmailWriteFragment";
    /**
     * Copied from the hosting EmailWriteActivity in loadActivityArguments before any view is
     * built; protected so subclasses can read them.
     */
    protected int writeType;
    protected EmailContent emailContent;
    protected boolean includeAttachment;
    protected User chatroomUser;
    /**
     * Created in initWebView; it gives the first text for the draft snapshot, the HTML source for
     * a built message, and the current text for the draft check.
     */
    private EmailWebBridge jsBridge;
    /**
     * These initial values are filled by collectDraftData in the web view's first text callback
     * and compared by checkIfNeedSaveDraft; they are only appended to, never cleared.
     */
    private List<User> initialToUsers = new ArrayList<>();//缓存TO输入框原始内容
    private List<User> initialCcUsers = new ArrayList<>();//缓存CC输入框原始内容
    private List<User> initialBccUsers = new ArrayList<>();//缓存BCC输入框原始内容
    private String initialSubject;//缓存主题原始内容
    private boolean initialEncrypt;//缓存是否加密原始内容
    private List<EmailContent.Attachment> initialAttachments = new ArrayList<>();//缓存附件原始内容
    private String initialHtmlText;//缓存编辑框内容原始内容
    /*Camera result request code*/
    private int cameraRequestCode = 0;

    /**
     * 继续发送下载附件文件集合
     */
    private Map<Integer, EmailContent.Attachment> cloudAttachments;
    /**
     * Keys are indexes into the combined attachment list of the message being sent. Entries are
     * removed from cloudAttachments as CloudDownloadEvent results arrive, and localAttachments is
     * downloaded once no cloud entries remain.
     */
    private Map<Integer, EmailContent.Attachment> localAttachments;
    /**
     * 邮箱发送地址选择器
     */
    private EmailAddressFilterPopWin addressFilterPopWin;

    /*联系人未绑定邮箱提示对话框*/
    private CommonDialog unbindEmailDialog;
    /*群组成员全部未绑定邮箱提示对话框*/
    private CommonDialog allGroupUnbindDialog;
    /*部分群组成员未绑定邮箱,请确认是否发送*/
    private CommonDialog partGroupUnbindDialog;
    /* recipient lists of the latest partGroupUnbindDialog request */
    private List<User> partGroupUsersAll;
    /**
     * Overwritten on every showPartGroupUnbindDialog call and read only when its Yes button is
     * clicked.
     */
    private List<User> partGroupUsersTo;
    private List<User> partGroupUsersCc;
    private List<User> partGroupUsersBcc;
    /*收件人数量超过限制弹窗*/
    private CommonDialog recipientLimitDialog;
    /*群组成员数量超过限制*/
    private CommonDialog groupLimitDialog;
    /*"邮件主题为空"提示*/
    private CommonDialog noSubjectDialog;

    /*地址错误提示对话框*/
    CommonDialog tipDialog;
    /**
     * Built on first use and then reused, so its title and single item are set only once.
     */
    ActionSheetDialog encryptSheetDialog;
    /**
     * Created lazily by addAttachments the first time anything is added, so it stays null until
     * then and every read here checks for null.
     */
    protected AttachmentAdapter attachmentAdapter;
    protected RecyclerView attachmentsRecyclerView;
    /**
     * Holds attachments shown in the second list; every use in this class checks it for null, and
     * its items follow the user's own in any message built here.
     */
    protected AttachmentAdapter forwardAttachmentAdapter;
    protected RecyclerView forwardAttachmentsRecyclerView;
    /*Email message Id*/
    protected String originalEmailId;
    protected String emailBoxType;

    /**
     * Returned by getTouchTargetView; it is assigned in initViews only after updateTouchArea has
     * already run.
     */
    protected FrameLayout expandCollapseLayout;
    protected TextView ccBccTextView;
    protected LinearLayout ccBccLayout;
    protected EmailAddressTextView toAddressView;
    protected EmailAddressTextView ccAddressView;
    protected EmailAddressTextView bccAddressView;
    protected RelativeLayout addToLayout;
    protected RelativeLayout addCcLayout;
    protected RelativeLayout addBccLayout;
    protected LinearLayout addAttachmentLayout;
    protected ClearEditText subjectEditText;
    /*Add Encrypt*/
    protected RelativeLayout encryptLayout;
    protected ImageView encryptImageView;
    /**
     * Set to null in onDestroy after it is destroyed.
     */
    protected ScrollWebView webView;
    private View belowToAddressLine;
    private View belowCcAddressLine;
    private View belowBccAddressLine;
    /**
     * DraftEmailId
     */
    protected String draftEmailId = "";
    /*special flag for deleting change*/
    protected boolean hasDraftChanges = false;

    /**
     * Built in initAddressPresenter during initData; it both loads the directory for the
     * suggestion popup and runs the bound-address checks of a send.
     */
    protected AddressPresenter addressPresenter;
    /**
     * Built in initAttachmentDownloader; task type 0 opens one tapped attachment, task type 1
     * finishes a pending send.
     */
    protected AttachmentDownloadPresenter attachmentDownloader;
    /*download task Id*/
    private String downloadTaskId;
    /*used for continue send when download attachment success*/
    private MailSenderMessage mailSenderMessage;

    /**
     * The cast needs the host to be an EmailWriteActivity and throws ClassCastException otherwise.
     * It runs first in onViewReady, so these fields are set before initViews and initData use
     * them.
     */
    private void loadActivityArguments() {
        EmailWriteActivity activity = (EmailWriteActivity) getActivity();
        originalEmailId = activity.originalEmailId;
        writeType = activity.writeType;
        emailBoxType = activity.emailBoxType;
        emailContent = activity.emailContent;
        includeAttachment = activity.includeAttachment;
        chatroomUser = activity.chatroomUser;
    }

    /**
     * Title bar texts come first, the layout must be added before any findView call, and
     * initWebView runs last because its callback takes the draft snapshot from the views found
     * here.
     */
    private void initViews() {
        setLeftText(R.string.cancel);
        setRightTextRes(R.string.send);
        setRightVisibility(View.VISIBLE);
        // Runs before the content layout is added, so at this point expandCollapseLayout and the
        // other views are still null.
        updateTouchArea();
        addContentView(R.layout.fragment_base_email_write);
        initAddressViews();
        expandCollapseLayout = findView(R.id.layout_expande_collapse);
        ccBccTextView = findView(R.id.tv_cc_bcc);
        ccBccLayout = findView(R.id.layout_cc_bcc);
        addToLayout = findView(R.id.layout_add_to_address);
        addCcLayout = findView(R.id.layout_add_cc_address);
        addBccLayout = findView(R.id.layout_add_bcc_address);
        addAttachmentLayout = findView(R.id.layout_add_attachment);
        initAttachmentRecyclerView();
        initForwardRecyclerView();
        subjectEditText = findView(R.id.et_subject);
        encryptLayout = findView(R.id.layout_encrypt);
        encryptImageView = findView(R.id.iv_encrypt);
        belowToAddressLine = findView(R.id.line_below_to_address);
        belowCcAddressLine = findView(R.id.line_below_cc_address);
        belowBccAddressLine = findView(R.id.line_below_bcc_address);
        initWebView();
    }

    /**
     * Nested scrolling is turned off so the list does not consume scroll gestures itself; the
     * divider uses the shared recycler divider drawable.
     */
    private void initAttachmentRecyclerView() {
        attachmentsRecyclerView = findView(R.id.attachments_recycler_view);
        attachmentsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        attachmentsRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        attachmentsRecyclerView.setHasFixedSize(true);
        DividerItemDecoration attachmentDividerItemDecoration
                = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        attachmentDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler));
        attachmentsRecyclerView.addItemDecoration(attachmentDividerItemDecoration);
        attachmentsRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Same setup as the main attachment list, applied to the separate list for carried-over
     * attachments.
     */
    private void initForwardRecyclerView() {
        forwardAttachmentsRecyclerView = findView(R.id.forward_attachments_recycler_view);
        forwardAttachmentsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        forwardAttachmentsRecyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        forwardAttachmentsRecyclerView.setHasFixedSize(true);
        DividerItemDecoration attachmentDividerItemDecoration
                = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        attachmentDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler));
        forwardAttachmentsRecyclerView.addItemDecoration(attachmentDividerItemDecoration);
        forwardAttachmentsRecyclerView.setNestedScrollingEnabled(false);
    }

    /* address types: 1 to, 2 cc, 3 bcc */
    private void initAddressViews() {
        // Each of the three fields gets the same setup; the type number only appears in the log
        // line.
        toAddressView = findView(R.id.et_to_address);
        initAddressTextView(1, toAddressView);
        ccAddressView = findView(R.id.et_cc);
        initAddressTextView(2, ccAddressView);
        bccAddressView = findView(R.id.et_bcc);
        initAddressTextView(3, bccAddressView);
    }

    private void initAddressTextView(int emailAddressType, EmailAddressTextView emailAddressTextView) {
        LogUtils.debug(TAG, "initAddressTextView type=" + emailAddressType);
        // Disallowing duplicates keeps the same user from becoming two tokens in one field.
        emailAddressTextView.setAllowDuplicates(false);
        emailAddressTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
    }

    /**
     * The first text reported by the bridge marks the starting point for draft detection:
     * collectDraftData records the field values at that moment and initialHtmlText stores the
     * body, so anything prefilled before the callback counts as unchanged.
     */
    private void initWebView() {
        webView = findView(R.id.webview);
        jsBridge = new EmailWebBridge(getActivity(), webView);

        jsBridge.getHtmlText(new EmailJavaScriptBridge.GetHtmlTextListener() {
            @Override
            public void getText(String htmlText) {
                LogUtils.debug(TAG, "initWebView htmlText=" + htmlText);
                collectDraftData();
                initialHtmlText = htmlText;
            }
        });
    }

    @Override
    public View getTouchTargetView() {
        return expandCollapseLayout;
    }

    protected abstract void updateTouchArea();

    /**
     * Turns each newline into a break tag; for example "a\nb" becomes "a<br/>b", and null or ""
     * returns "". A carriage return before the newline is left in place.
     */
    protected String toHtmlBreaks(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.replaceAll("\n", "<br/>");
    }

    @Override
    public void onTouchOutside(boolean isExceedRigth) {
        // Collapses the cc/bcc section only when neither field holds a token and isExceedRigth is
        // false; with one cc token, for example, the section stays open.
        List<User> ccUserList = ccAddressView.getObjects();
        List<User> bccUserList = bccAddressView.getObjects();
        boolean hasAddCc = false, hasAddBcc = false;
        if (ccUserList != null && ccUserList.size() > 0) {
            hasAddCc = true;
        }
        if (bccUserList != null && bccUserList.size() > 0) {
            hasAddBcc = true;
        }
        if (!isExceedRigth && !hasAddCc && !hasAddBcc) {
            showCcBcc(false);
        }
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // The registration check keeps a second onViewReady for the same instance from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: arguments must be loaded before initViews reads nothing from them yet,
        // listeners need the views from initViews, and initData needs both.
        loadActivityArguments();
        initViews();
        setListeners();
        initData();
    }

    protected void initData() {
        // The address presenter is created before requestDeptUserList, which calls it, and before
        // the subclass hooks, which may use it.
        initAddressPresenter();
        initAttachmentDownloader();
        initPresenters();
        initEvents();
        requestDeptUserList();
    }

    private void requestDeptUserList() {
        LogUtils.debug(TAG, "getUserInDeptList");
        // The result arrives in onGetAllUserInDeptListSuccess, which builds the suggestion popup;
        // until then typing in an address field shows no suggestions.
        addressPresenter.requestAllUserInDeptList();
    }

    /**
     * 根据情况初始化加密图标显示
     *
     * @param isEncrypt 是否加密
     */
    protected void setEncryptState(boolean isEncrypt) {
        // The image tag stores the Boolean that isEncryptEnabled reads. With no current account
        // nothing changes; with an account that is not P2P encrypted the image is hidden, which
        // makes isEncryptEnabled return false.
        MailAccount mailAccount = EmailManager.getCurrentAccount(false);
        if (mailAccount == null) {
            LogUtils.debug(TAG, "setEncryptImageView mailAccount is null>error!");
            return;
        }
        if (mailAccount.isP2PEncrypt()) {
            encryptImageView.setTag(isEncrypt);
            if (isEncrypt) {
                encryptImageView.setImageResource(R.drawable.encrypt);
            } else {
                encryptImageView.setImageResource(R.drawable.noencrypt);
            }
        } else {
            encryptImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏抄送和密送
     *
     * @param isShow true:show cc and bcc address
     *               false:hide
     */
    protected void showCcBcc(boolean isShow) {
        // Showing moves focus into cc; hiding leaves the field contents as they are, and
        // onTouchOutside hides only when both fields are empty.
        if (isShow) {
            ccBccTextView.setVisibility(View.GONE);
            ccBccLayout.setVisibility(View.VISIBLE);
            ccAddressView.setFocusable(true);
            ccAddressView.setFocusableInTouchMode(true);
            ccAddressView.requestFocus();
        } else {
            ccBccTextView.setVisibility(View.VISIBLE);
            ccBccLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 检查发送地址是否合法
     *
     * @param emailAddressTextView 地址编辑框
     * @return true if legal, false if not.
     */
    private boolean isAddressLegal(EmailAddressTextView emailAddressTextView) {
        // A null view is illegal, an empty field is legal because emptiness is checked on its own,
        // and a user with a code passes without any email check. Only a user without a code must
        // carry a valid email, so a typed "abc" token fails while a directory user passes.
        LogUtils.debug(TAG, "isAddressObjLegal");
        if (emailAddressTextView == null) {
            LogUtils.debug(TAG, "isAddressObjLegal emailAddressTextView is null");
            return false;
        }
        List<User> userList = emailAddressTextView.getObjects();
        if (userList == null || userList.size() == 0) {
            return true;
        }
        for (User user : userList) {
            if (TextUtils.isEmpty(user.getCode()) && !EmailUtils.isValidEmail(user.getEmail())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1、to、cc、bcc 都为空，提示收件人为空
     * 2、to、cc、bcc 中有一个地址不合法，提示地址格式不合法
     *
     * @return 是否合法，false if not.
     */
    private boolean checkAddressLegal() {
        // Emptiness is tested first, so with all three fields empty the recipient-empty message is
        // shown rather than the format message. The error dialog is shown here, so callers only
        // need to stop.
        LogUtils.debug(TAG, "checkAddressLegal");
        boolean isLegal;
        String tipMsg;
        if (isAllAddressEmpty()) {
            isLegal = false;
            tipMsg = getString(R.string.recipient_is_empty);
        } else if (!isAddressLegal(toAddressView) || !isAddressLegal(ccAddressView)
                || !isAddressLegal(bccAddressView)) {
            isLegal = false;
            tipMsg = getString(R.string.address_format_not_legal);
        } else {
            isLegal = true;
            tipMsg = "";
        }
        if (!isLegal) {
            showAddressErrorDialog(tipMsg);
        }
        return isLegal;
    }

    /**
     * 判断to、cc、bcc地址是否都为空
     *
     * @return true 都没地址，false 其它情况
     */
    private boolean isAllAddressEmpty() {
        LogUtils.debug(TAG, "checkAllAddressEmpty");
        // True only when to, cc and bcc all hold no token.
        return isAddressEmpty(toAddressView) && isAddressEmpty(ccAddressView)
                && isAddressEmpty(bccAddressView);
    }

    private boolean isAddressEmpty(EmailAddressTextView emailAddressTextView) {
        LogUtils.debug(TAG, "isAddressEmpty");
        List<User> userList = emailAddressTextView.getObjects();
        return userList == null || userList.size() == 0;
    }

    /**
     * Built once; each call replaces the message before showing it. The OK listener does nothing
     * itself.
     */
    private void showAddressErrorDialog(String tipMsg) {
        if (tipDialog == null) {
            tipDialog = new CommonDialog(getActivity()).build().setTitle(getString(R.string.hint))
                    .setCancelable(false)
                    .setRightButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        tipDialog.setMessage(tipMsg);
        tipDialog.show();
    }

    /**
     * 对话框：设置加密弹窗
     */
    private void showEncryptDialog() {
        // The title carries the app name from EditionConfig. The sheet has one item, which turns
        // encryption on; closing it any other way leaves the state unchanged.
        LogUtils.debug(TAG, "showForwardDialog");
        if (encryptSheetDialog == null) {
            encryptSheetDialog = new ActionSheetDialog(getActivity()).build()
                    .setCancelable(true).setCanceledOnTouchOutside(true);
            String encryptTip = String.format(
                    getString(R.string.email_encrypt_tip), EditionConfig.getAppName()
            );
            encryptSheetDialog.setTitle(encryptTip);
            encryptSheetDialog.addItem(getString(R.string.email_encrypt),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            setEncryptState(true);
                        }
                    });
        }
        encryptSheetDialog.show();
    }

    /* Build MailSenderMessage with the addresses of the input views */
    private MailSenderMessage buildMailSenderMessageWithAddresses() {
        // Used only for drafts: it stores the tokens exactly as they sit in the fields, not the
        // expanded lists a send uses. Empty fields leave the matching list unset.
        MailSenderMessage mailSenderMessage = buildBaseMailSenderMessage();
        List<User> usersTo = toAddressView.getObjects();
        if (ListUtils.isNotEmpty(usersTo)) {
            mailSenderMessage.setToUsers(usersTo);
        }

        List<User> usersCc = ccAddressView.getObjects();
        if (usersCc != null && usersCc.size() > 0) {
            mailSenderMessage.setCcUsers(usersCc);
        }

        List<User> usersBcc = bccAddressView.getObjects();
        if (usersBcc != null && usersBcc.size() > 0) {
            mailSenderMessage.setBccUsers(usersBcc);
        }

        return mailSenderMessage;
    }

    /*Build Base MailSenderMessage exclude MailContent*/
    private MailSenderMessage buildBaseMailSenderMessage() {
        // Shared by the send and draft builders; it fills sender, account, subject, encryption and
        // attachments, and leaves the HTML body to buildMailSenderMessageAsync.
        MailSenderMessage mailSenderMessage = new MailSenderMessage();
        /*to cache the draftEmailId*/
        mailSenderMessage.setDraftEmailId(draftEmailId);
        // The current draft id goes in so a later save or delete can refer to the same stored
        // draft.
        mailSenderMessage.setSenderName(SessionConfig.getUserName(getActivity()));
        mailSenderMessage.setSenderId(SessionConfig.getUserId(getActivity()));
        /*set from account*/
        MailAccount mailAccount = EmailManager.getCurrentAccount(false);
        // With no current mail account the whole build returns null, and both async callers then
        // stop at their null checks.
        if (mailAccount == null) {
            LogUtils.debug(TAG, "buildBaseMailSenderMessageWithoutMailContent " +
                    "current login account is null>error!");
            return null;
        }
        mailSenderMessage.setFromAccount(mailAccount.getUserName());
        String emailSubject = subjectEditText.getText().toString();
        mailSenderMessage.setSubject(emailSubject);

        /*add encrypt info*/
        boolean isEncrypt = isEncryptEnabled();
        mailSenderMessage.setEncrypt(isEncrypt);

        // User attachments come before the carried-over ones; the indexes of this combined list
        // become the keys of the undownloaded map in sendEmail, so the order must match the
        // rebuilds done after downloads.
        List<EmailContent.Attachment> from = getAdapterAttachments(attachmentAdapter);
        List<EmailContent.Attachment> forward = getAdapterAttachments(forwardAttachmentAdapter);
        List<EmailContent.Attachment> attachments = new ArrayList<>();
        if (from != null && from.size() > 0) {
            attachments.addAll(from);
        }
        if (forward != null && forward.size() > 0) {
            attachments.addAll(forward);
        }
        if (attachments.size() > 0) {
            mailSenderMessage.setAttachments(attachments);
        }
        return mailSenderMessage;
    }

    /**
     * 邮件加密是否开启
     *
     * @return true 开启加密
     */
    private boolean isEncryptEnabled() {
        // A visible icon without a Boolean tag counts as encrypted; a visible icon tagged false
        // counts as off; a hidden icon is always off whatever its tag.
        boolean isEncrypt = false;
        if (encryptImageView.getVisibility() == View.VISIBLE) {
            Object tagObj = encryptImageView.getTag();
            isEncrypt = true;
            if (tagObj != null && tagObj instanceof Boolean) {
                isEncrypt = (boolean) tagObj;
            }
        }
        return isEncrypt;
    }

    /**
     * update send button state with input text of toAddressView
     */
    private void updateSendButtonState(String toAddressText) {
        // Clickability is set before the isAdded check so the send button state stays right even
        // while detached; the color needs resources, which are read only while the fragment is
        // attached.
        if (TextUtils.isEmpty(toAddressText)) {
            rightLayout.setClickable(false);
            if (!isAdded()) {
                return;
            }
            setRightTextColor(getResources().getColor(R.color.text_gray));
        } else {
            rightLayout.setClickable(true);
            if (!isAdded()) {
                return;
            }
            setRightTextColor(getResources().getColor(R.color.confirm_text_color));
        }
    }

    private void setAddressUsers(EmailAddressTextView emailAddressTextView, List<User> userList) {
        // Empty or null lists leave the field untouched, so a presenter returning no users for a
        // field keeps its current tokens.
        if (emailAddressTextView == null) {
            return;
        }
        if (userList != null && userList.size() > 0) {
            emailAddressTextView.setObjects(userList);
            emailAddressTextView.addObjects(userList);
        }
    }

    /*打开文件*/
    private void openAttachmentFile(String fileName, String filePath, View itemShareView) {
        // Image names go straight to the image viewer before the path is checked, so an image with
        // an empty path still opens the viewer. Other files open only when the path names an
        // existing file; otherwise a not-found toast is shown.
        LogUtils.debug(TAG, "openFile fileName=" + fileName + ", filePath=" + filePath);
        String fileSuffix = FileExtensionUtils.getSuffix(fileName);
        boolean isImg = FileExtensionUtils.isImage(fileSuffix);
        if (isImg) {
            ShowHeadImageActivity.start(getActivity(),
                    filePath, itemShareView);
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.debug(TAG, "click email Attachment item filePath is null>!");
            showToastRes(R.string.the_local_file_cannot_be_found);
            return;
        }

        File file = new File(filePath);
        if (file.exists()) {
            FileOpenUtils.openFile(getActivity(), file, fileName);
        } else {
            LogUtils.debug(TAG, "click email Attachment item file not exists>!");
            showToastRes(R.string.the_local_file_cannot_be_found);
        }
    }

    /**
     * 初始化发送地址选择器
     *
     * @param userList 通信录全部人员
     */
    private void initEmailAddressFilterPopWin(List<User> userList) {
        // Builds the popup only once; later calls with a new list do not update the users it
        // already holds. An empty or null list leaves the popup null, and
        // showEmailAddressFilterPopWin then does nothing.
        LogUtils.debug(TAG, "initEmailAddressFilterPopWin");
        if (userList == null || userList.size() == 0) {
            LogUtils.debug(TAG, "setEmailAddressFilterPopWin userList is null>error!");
            return;
        }
        if (addressFilterPopWin == null) {
            addressFilterPopWin = new EmailAddressFilterPopWin(getActivity());
            addressFilterPopWin.setInputMethodMode(EmailAddressFilterPopWin.INPUT_METHOD_NEEDED);
            addressFilterPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            addressFilterPopWin.setOnItemClickListener(new EmailAddressFilterAdapter.OnAddressItemClickListener() {
                @Override
                public void onItemClick(int emailAddressType, String parseString, User user, int
                        position) {
                    LogUtils.debug(TAG, "setEmailAddressFilterPopWin onItemClick" +
                            " position=" + position);
                    if (user == null) {
                        LogUtils.debug(TAG, "setEmailAddressFilterPopWin onItemClick user is " +
                                "null>error!");
                        return;
                    }
                    // Maps the address type back to its field: 1 to, 2 cc, 3 bcc.
                    EmailAddressTextView emailAddressTextView = null;
                    if (emailAddressType == 1) {
                        emailAddressTextView = toAddressView;
                    } else if (emailAddressType == 2) {
                        emailAddressTextView = ccAddressView;
                    } else if (emailAddressType == 3) {
                        emailAddressTextView = bccAddressView;
                    }
                    // Removes the typed filter text just before the cursor; with the cursor at 12
                    // and a filter string "abc", characters 9 to 12 are deleted before the token
                    // is added.
                    int endCursor = emailAddressTextView.getSelectionStart();
                    int startCursor = endCursor - parseString.length();
                    emailAddressTextView.getText().delete(startCursor, endCursor);

                    /* replace parse String with token */
                    Gson gson = GsonHelper.getInstance().getGson();
                    // The JSON round trip yields a separate User object, so the token does not
                    // share an instance with the popup's user list.
                    User addressUser = gson.fromJson(gson.toJson(user), User.class);
                    emailAddressTextView.addObject(addressUser);
                    // The popup closes 300 ms later rather than at once, after the token has been
                    // added.
                    emailAddressTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAddressFilterPopWin();
                        }
                    }, 300);
                }
            });
            addressFilterPopWin.setUsers(userList);
        }
    }

    private void dismissAddressFilterPopWin() {
        LogUtils.debug(TAG, "dismissEmailAddressFilterPopWin");
        // Safe to call before the directory has loaded; it does nothing while the popup is null.
        if (addressFilterPopWin != null) {
            addressFilterPopWin.dismiss();
        }
    }

    /**
     * 检查网络、地址和主题后,检测联系人是否绑定邮箱
     */
    private void checkAndSend() {
        ((BaseActivity) getActivity()).hideSoftKeyBoard();
        /* 5: no network */
        if (NetworkUtils.getNetworkType(getActivity()) == 5) {
            // Returns before the progress dialog is shown, so nothing needs dismissing on this
            // path.
            ToastUtils.showToast(R.string.tip_network_no);
            return;
        }
        // onPreSend runs after the progress dialog appears and before any address check, so a
        // subclass can adjust the fields first.
        showProgressDialogRes(R.string.in_processing);
        onPreSend();
        if (!checkAddressLegal()) {
            dismissProgressDialog();
            LogUtils.debug(TAG, "email address format not legal>error!");
            return;
        }
        // Reached only after the addresses passed; the empty-subject dialog can still continue the
        // send.
        if (isSubjectEmpty()) {
            dismissProgressDialog();
            showNoSubjectDialog();
            return;
        }
        showProgressDialogRes(R.string.in_processing);
        // From here the flow continues asynchronously in the AddressPresenter callbacks, which
        // close the progress dialog or go on to sendEmail.
        checkSelectAddressBind();
    }

    protected void onPreSend() {
        /*hook for subclasses before the addresses are checked*/
    }

    private void checkSelectAddressBind() {
        LogUtils.debug(TAG, "checkSelectAddressBind");
        List<User> usersTo = toAddressView.getObjects();
        List<User> usersCc = ccAddressView.getObjects();
        List<User> usersBcc = bccAddressView.getObjects();
        // The presenter answers through onSelectAddressUnBind or onSelectAddressHasBind.
        addressPresenter.checkAddressBind(usersTo, usersCc, usersBcc);
    }

    protected abstract void initPresenters();

    protected abstract void initEvents();

    /**
     * Built anew on each call. The red item's title depends on hasDraftChanges, and tapping it
     * only finishes the activity; the blue item saves with a progress dialog and finishes after
     * the save succeeds.
     */
    private void showSaveDraftDialog() {
        LogUtils.debug(TAG, "showSaveDraftDialog");
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        /* always show delete draft first */
        String delDraftTitle = getResources().getString(R.string.delete_draft);
        String delChangeTitle = getResources().getString(R.string.delete_changes);
        dialog.addItem(hasDraftChanges ? delChangeTitle : delDraftTitle,
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        LogUtils.debug(TAG, "click saveDraftDialog item delete draft ");
                        getActivity().finish();
                    }
                });
        dialog.addItem(getResources().getString(R.string.save_draft),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        LogUtils.debug(TAG, "click saveDraftDialog item save draft ");
                        saveDraft(true, true);
                    }
                });
        dialog.show();
    }


    /**
     * send email and deal after email send
     *
     * @param mailSenderMessage -mailSenderMessage
     */
    private void sendEmailAndDealAfterSend(MailSenderMessage mailSenderMessage) {
        LogUtils.debug(TAG, "sendEmailAndDealAfterSend");
        // The stored draft is deleted right after the send is handed to the presenter, and the
        // page closes 500 ms later without waiting for the send result; a failure surfaces only as
        // the toast from onSendEmailFailed.
        addressPresenter.sendMail(getActivity(), mailSenderMessage);
        deleteDraft();
        /*delay 500ms to finish current page*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                getActivity().finish();
            }
        }, 500);
    }

    protected String getSignatureText() {
        // Returns "" when no account is logged in, so callers can insert the result without a null
        // check.
        MailAccount mEmailConfig = EmailManager.getCurrentAccount(false);
        if (mEmailConfig == null) {
            LogUtils.debug(TAG, "initSignature mailAccount is null>!");
            return "";
        }
        return mEmailConfig.getSignature();
    }

    private void initAddressPresenter() {
        // Every send and prefill step reports back through these callbacks; none of them restarts
        // the send on its own.
        addressPresenter = new AddressPresenter(new AddressPresenter.AddressCallback() {
            @Override
            public void onSelectAddressUnBind(List<User> usersTo, List<User> usersCc, List<User> usersBcc,
                          Map<String, User> notBindEamilUsersMap, Map<String,
                    List<User>> notBindEamilGroupUsersMap) {
                LogUtils.debug(TAG, "selectAddressUnBind");
                // The fields are rewritten with the lists the presenter returns before any dialog
                // appears, so the user sees the corrected recipients.
                dismissProgressDialog();

                setAddressUsers(toAddressView, usersTo);
                setAddressUsers(ccAddressView, usersCc);
                setAddressUsers(bccAddressView, usersBcc);

                // A single unbound contact takes precedence: its dialog shows and the group check
                // is skipped.
                boolean hasSingleNotBindEmailUserList = notBindEamilUsersMap != null &&notBindEamilUsersMap.size() >0;
                if (hasSingleNotBindEmailUserList) {
                    showUnbindEmailDialog();
                    return;
                }

                boolean hasGroupNotBindEmailUserList = notBindEamilGroupUsersMap != null && notBindEamilGroupUsersMap.size() > 0;
                if (hasGroupNotBindEmailUserList) {
                    showAllGroupUnbindDialog();
                }
            }

            @Override
            public void onSelectAddressHasBind(List<User> usersTo, List<User> usersCc, List<User> usersBcc,
                          Map<String, List<User>> bindEmailUserMap) {
                LogUtils.debug(TAG, "selectAddressHasBind");
                // A non-empty group map tells the presenter to expand groups; the expanded lists
                // come back through onBuildMailSendAddressResult.
                boolean hasGroup = bindEmailUserMap != null && bindEmailUserMap.size() > 0;
                addressPresenter.sendWithBoundAddresses(usersTo, usersCc, usersBcc, hasGroup);
            }

            /* 从聊天室初始化收件人:联系人已绑定邮箱 */
            @Override
            public void onSingleUserBindEmail(User user) {
                LogUtils.debug(TAG,"fromChatroomInitToAddressSingleBindEmail");
                // Removing and re-adding replaces the chatroom token with the presenter's user
                // object.
                toAddressView.removeObject(user);
                toAddressView.addObject(user);
            }

            /* 从聊天室初始化收件人:联系人未绑定邮箱 */
            @Override
            public void onSingleUserUnbindEmail(User user){
                LogUtils.debug(TAG,"fromChatroomInitToAddressSingleUnbindEmail");
                // The unbound user is dropped from the to field and the user is told why.
                toAddressView.removeObject(user);
                showUnbindEmailDialog();
            }

            /* 从聊天室初始化收件人:群组人数超过限制 */
            @Override
            public void onGroupOverLimit(User user){
                LogUtils.debug(TAG,"fromChatroomInitToAddressGroupOverlimit");
                // The over-limit group is removed before its dialog shows, so the field no longer
                // holds it.
                toAddressView.removeObject(user);
                showGroupLimitDialog();
            }

            /* 从聊天室初始化收件人:群成员全部未绑定邮箱 */
            @Override
            public void onGroupAllUnbind(User user){
                LogUtils.debug(TAG,"fromChatroomInitToAddressGroupAllUnbind");
                toAddressView.removeObject(user);
                showAllGroupUnbindDialog();
            }

            /* 从聊天室初始化收件人:群成员已绑定邮箱 */
            @Override
            public void onGroupBind(User user){
                LogUtils.debug(TAG,"fromChatroomInitToAddressGroupBind");
                // Same replace step as for a single bound user.
                toAddressView.removeObject(user);
                toAddressView.addObject(user);
            }

            /* 从聊天室初始化收件人失败 */
            @Override
            public void onInitToAddressFailed(){
                LogUtils.debug(TAG,"fromChatroomInitToAddressFailed");
            }

            @Override
            public void onBuildMailSendAddressResult(List<User> mailSendAddressListTo, List<User>
                    mailSendAddressListCc,
                          List<User> mailSendAddressListBcc,
                          List<User> mailSendAddressListToAsTo,
                          List<User> mailSendAddressListCcAsTo,
                          List<User> mailSendAddressListBccAsTo, boolean useOverLimit) {
                LogUtils.debug(TAG, "buildMailSendAddressResult");
                // Only the three AsTo lists are counted. For example 600 + 300 + 100 = 1000 hits
                // the limit and shows the dialog, while 999 goes on.
                int allCount = 0;
                if (ListUtils.isNotEmpty(mailSendAddressListToAsTo)) {
                    allCount += mailSendAddressListToAsTo.size();
                }
                if (ListUtils.isNotEmpty(mailSendAddressListCcAsTo)) {
                    allCount += mailSendAddressListCcAsTo.size();
                }
                if (ListUtils.isNotEmpty(mailSendAddressListBccAsTo)) {
                    allCount += mailSendAddressListBccAsTo.size();
                }
                final int maxRecipientCount = 1000;
                if (allCount >= maxRecipientCount) {
                    dismissProgressDialog();
                    showRecipientLimitDialog();
                    return;
                }
                // With nothing to send, the progress dialog closes with no message shown.
                if (allCount == 0) {
                    LogUtils.debug(TAG, "buildMailSendAddressResult allCount=" + allCount +
                            ">error!");
                    dismissProgressDialog();
                    return;
                }
                // When useOverLimit is set, the user must confirm through the partial-group
                // dialog; otherwise sendEmail starts at once. In both cases the first list becomes
                // the message's users and the AsTo lists its to, cc and bcc.
                if (useOverLimit) {
                    dismissProgressDialog();
                    showPartGroupUnbindDialog(mailSendAddressListTo, mailSendAddressListToAsTo,
                            mailSendAddressListCcAsTo, mailSendAddressListBccAsTo);
                } else {
                    sendEmail(mailSendAddressListTo, mailSendAddressListToAsTo,
                            mailSendAddressListCcAsTo, mailSendAddressListBccAsTo);
                }
            }

            @Override
            public void onGetAllUserInDeptListSuccess(List<User> userList) {
                LogUtils.debug(TAG, "onGetAllUserInDeptListSuccess");
                // Builds the suggestion popup once; a failed load leaves it null, so no
                // suggestions are shown.
                initEmailAddressFilterPopWin(userList);
            }

            @Override
            public void onGetAllUserInDeptListFailed() {
                LogUtils.debug(TAG, "onGetAllUserInDeptListFailed");
            }

            @Override
            public void onSendEmailFailed(String msg) {
                LogUtils.debug(TAG, "onSendEmailFailed >! msg->" + msg);
                // The toast is posted to the UI thread so this callback can arrive on any thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.send_fail);
                    }
                });
            }

        });
    }

    private void deleteDraft() {
        LogUtils.debug(TAG, "delDraft");
        // Uses draftEmailId, which stays "" until a draft save succeeds.
        EmailManager.deleteDraft(getActivity(), draftEmailId);
    }

    /**
     * 显示不是全部联系人绑定邮箱的发送确认提示弹窗
     *
     * @param userAll                全部用户数据
     * @param mailSendAddressListTo  发送邮件地址to
     * @param mailSendAddressListCc  发送邮件地址cc
     * @param mailSendAddressListBcc 发送邮件地址bcc
     */
    private void showPartGroupUnbindDialog(final List<User> userAll,
                                           final List<User> mailSendAddressListTo,
                                           final List<User> mailSendAddressListCc,
                                           final List<User> mailSendAddressListBcc) {
        // The dialog is built once. Yes sends to the lists of the latest call, and No closes it
        // without sending.
        partGroupUsersAll = userAll;
        partGroupUsersTo = mailSendAddressListTo;
        partGroupUsersCc = mailSendAddressListCc;
        partGroupUsersBcc = mailSendAddressListBcc;
        if (partGroupUnbindDialog == null) {
            partGroupUnbindDialog = new CommonDialog(getActivity()).build().setMessage(getString(R.string.part_group_member_unbind_email)).setLeftButton
                    (getResources().getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the fields at click time, so the latest call's lists
                                    // are sent even though the listener was attached on the first
                                    // call.
                                    sendEmail(partGroupUsersAll, partGroupUsersTo,
                                            partGroupUsersCc,
                                            partGroupUsersBcc);
                                }
                            }).setRightButton(getString(R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        partGroupUnbindDialog.show();
    }

    /**
     * 显示收件数量超过限制的提示
     */
    private void showRecipientLimitDialog() {
        // Each of these notice dialogs is built once and reused; the OK listener does nothing
        // itself.
        if (recipientLimitDialog == null) {
            recipientLimitDialog = new CommonDialog(getActivity()).build().setMessage(getString(R.string
                    .recipient_number_over_limit)).setLeftButton(getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        recipientLimitDialog.show();
    }

    /*对话框：联系人未绑定邮箱提示*/
    private void showUnbindEmailDialog() {
        // Shared by the send check and by the chatroom prefill path for a single unbound contact.
        if (unbindEmailDialog == null) {
            unbindEmailDialog = new CommonDialog(getActivity()).build().setMessage(getString(R.string
                    .contact_unbind_email)).setLeftButton(getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        unbindEmailDialog.show();
    }

    /*对话框：群聊联系人全部没有绑定邮箱提示*/
    private void showAllGroupUnbindDialog() {
        // Shown both when a send finds a group with no bound members and when the chatroom prefill
        // does.
        if (allGroupUnbindDialog == null) {
            allGroupUnbindDialog = new CommonDialog(getActivity()).build().setMessage(getString(R.string
                    .all_group_member_unbind_email)).setLeftButton(getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        allGroupUnbindDialog.show();
    }

    /*对话框：群组人数超过限制提示*/
    private void showGroupLimitDialog() {
        // Shown only from the chatroom prefill path, after the over-limit group token has been
        // removed.
        if (groupLimitDialog == null) {
            groupLimitDialog = new CommonDialog(getActivity()).build().setMessage(getString(R.string
                    .recipient_group_member_over_limit)).setLeftButton(getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        groupLimitDialog.show();
    }

    private boolean isSubjectEmpty() {
        // The subject is trimmed first, so one made only of spaces counts as empty.
        String subject = subjectEditText.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            return true;
        }
        return false;
    }

    /*对话框："邮件主题为空"提示*/
    private void showNoSubjectDialog() {
        LogUtils.debug(TAG, "showNoSubjectDialog");
        // Cancel leaves the screen as it was; continue skips straight to the bound-address check
        // because the address check has already passed.
        if (noSubjectDialog == null) {
            noSubjectDialog = new CommonDialog(getActivity()).build().setTitle(getString(R.string.hint))
                    .setCancelable(false)
                    .setMessage(getString(R.string.mail_did_not_fill_in_the_subject))
                    .setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setRightButton(getString(R.string.continue_to_send), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialogRes(R.string.in_processing);
                            checkSelectAddressBind();
                        }
                    });
        }
        noSubjectDialog.show();
    }

    private CloudDrivePojo queryCloudDrivePojo(String fileId, String groupId) {
        LogUtils.debug(TAG, "======================queryCloudDrivePojoByFileIdFromDbmEntity" +
                ".getFileId() == " + fileId + "mEntity.getGroupId() ==" + groupId);

        // Lookup is by file id within a group id; a null result makes onAttachmentItemClick do
        // nothing.
        CloudDriveDao folderBiz = DatabaseManager.getBiz(CloudDriveDao.class);
        return folderBiz.queryByFileId(fileId, groupId);
    }

    private void handleCameraResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug(TAG, "dealActivityResultWithCamera");
        // The request code goes in twice and both size arguments are 0. One picture becomes one
        // attachment; unlike the file and archive paths, no size limit is checked here.
        PhotoPicker.getInstance().processCameraResult(requestCode, 0, 0, this, requestCode, resultCode, data,
                new PhotoPicker.ResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult result) {
                        String filePath = result.getPath();
                        String fileSizeString = FileSizeFormatter.getFileSizeString(filePath);
                        String fileName = FileUtils.getFileName(filePath);
                        EmailContent.Attachment attachment = new EmailContent.Attachment();
                        attachment.setPath(filePath);
                        attachment.setFileName(fileName);
                        attachment.setFileSizeString(fileSizeString);
                        List<EmailContent.Attachment> attachments = new ArrayList<>();
                        attachments.add(attachment);
                        addAttachments(attachments);
                    }
                });
    }

    private void handleAlbumResult(Intent data) {
        LogUtils.debug(TAG, "dealActivityResultWithAlbum");
        // Selected photos arrive as a serializable list under "photos"; a missing bundle, a
        // non-list value or an empty list ends the call with nothing added.
        Bundle extras = data.getExtras();
        if (extras == null) {
            LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: bundle is null>error!");
            return;
        }
        Serializable serializable = extras.getSerializable("photos");
        if (serializable != null && serializable instanceof List) {
            final ArrayList<LocalMedia> photos = (ArrayList<LocalMedia>) serializable;
            if (!ListUtils.isNotEmpty(photos)) {
                LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: selected size is zero!");
                return;
            }
            // Path, name and size are read on a background thread for each photo, and the
            // resulting list is added on the UI thread because addAttachments touches the adapter.
            Task.call(new Callable<List<EmailContent.Attachment>>() {
                @Override
                public List<EmailContent.Attachment> call() {
                    List<EmailContent.Attachment> attachments = new ArrayList<>();
                    for (LocalMedia media : photos) {
                        String originalPath = media.getOriginalPath();
                        String fileSizeString = FileSizeFormatter.getFileSizeString(originalPath);
                        String fileName = FileUtils.getFileName(originalPath);
                        EmailContent.Attachment attachment = new EmailContent.Attachment();
                        attachment.setPath(originalPath);
                        attachment.setFileName(fileName);
                        attachment.setFileSizeString(fileSizeString);
                        attachments.add(attachment);
                    }
                    return attachments;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailContent.Attachment>, Void>() {
                @Override
                public Void then(Task<List<EmailContent.Attachment>> task) {
                    addAttachments(task.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            return;
        }
        LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: obj is null or obj is not list!");
    }

    private void handleFileSelectResult(Intent data) {
        LogUtils.debug(TAG, "dealActivityResultWithFileSelect");
        Uri uri = data.getData();
        LogUtils.debug(TAG, "uri=" + uri.toString());
        // The content URI is turned into a file path before the size check, since the size and
        // name helpers take paths.
        String filePath = UriUtils.getRealPath(getActivity(), uri);
        LogUtils.debug(TAG, "file realPath=" + filePath);
        String MaxMoreSize = getContext().getResources().getString(R.string.max_more_size);
        long size = (long) FileSizeFormatter.getFileSize(filePath, 1);
        /* 20 MB */
        long maxSize = 20971520L;
        // Only a strictly larger file is refused; a file exactly at the limit is added.
        if (size > maxSize) {
            Toast.makeText(getContext(), MaxMoreSize, Toast.LENGTH_SHORT).show();
            return;
        }
        String fileSizeString = FileSizeFormatter.getFileSizeString(filePath);
        String fileName = FileUtils.getFileName(filePath);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.setPath(filePath);
        attachment.setFileName(fileName);
        attachment.setFileSizeString(fileSizeString);
        List<EmailContent.Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        addAttachments(attachments);
    }

    private int getAttachmentCount() {
        // Counts both lists; the total drives the nine-attachment cap in showAddAttachmentOptions
        // and the album's remaining slots.
        int attachmentCount = 0;
        if (attachmentAdapter != null) {
            attachmentCount += attachmentAdapter.getCount();
        }
        if (forwardAttachmentAdapter != null) {
            attachmentCount += forwardAttachmentAdapter.getCount();
        }
        return attachmentCount;
    }

    /* set the downloaded path on the matching attachment and refresh the attachment list */
    private void updateCloudAttachmentPath(CloudDownloadEvent event) {
        // Only the first user attachment whose file id matches gets the downloaded path. The list
        // is then copied, the adapter cleared and the copy added back so the adapter shows the new
        // path; copying first keeps the clear from emptying the list that is re-added.
        List<EmailContent.Attachment> attachments = getAdapterAttachments(attachmentAdapter);
        if (ListUtils.isNotEmpty(attachments)) {
            for (EmailContent.Attachment attachment : attachments) {
                if (attachment != null && TextUtils.equals(attachment.getFile_id(),
                        event.getFileId())) {
                    attachment.setPath(event.getPath());
                    break;
                }
            }
        }
        List<EmailContent.Attachment> refreshedAttachments = new ArrayList<>();
        refreshedAttachments.addAll(attachments);
        attachmentAdapter.clearAttachments();
        addAttachments(refreshedAttachments);
    }

    /* remove the attachment of the event from the cloud attachments still to download; true if some remain */
    private boolean removeDownloadedAttachment(CloudDownloadEvent event) {
        // Removes every pending cloud entry with the event's file id. True means other cloud
        // downloads are still pending and the caller must wait; false covers both a map that just
        // became empty and one that was already empty or null.
        if (ListUtils.isNotEmpty(cloudAttachments)) {
            Iterator<Map.Entry<Integer, EmailContent.Attachment>> iterator =
                    cloudAttachments.entrySet().iterator();
            while (iterator.hasNext()) {
                EmailContent.Attachment attachment = iterator.next().getValue();
                if (attachment != null && TextUtils.equals(attachment.getFile_id(),
                        event.getFileId())) {
                    iterator.remove();
                }
            }
            return ListUtils.isNotEmpty(cloudAttachments);
        }
        return false;
    }

    /**
     * 构建发送实体对象
     *
     * @param users    -发送对象
     * @param toUsers  -发送地址TO
     * @param ccUsers  -发送地址CC
     * @param bccUsers -发送地址BCC
     * @return MailSenderMessage
     */
    private MailSenderMessage buildMailSenderMessage(List<User> users,List<User> toUsers,
                                                     List<User> ccUsers,
                                                     List<User> bccUsers) {
        // Unlike the draft builder, this takes the expanded lists from the presenter, so a group
        // token becomes its member addresses. Empty lists leave the matching field unset.
        MailSenderMessage mailSenderMessage = buildBaseMailSenderMessage();
        /*add send address info*/
        if (ListUtils.isNotEmpty(users)) {
            mailSenderMessage.setUsers(users);
        }
        if (ListUtils.isNotEmpty(toUsers)) {
            mailSenderMessage.setToUsers(toUsers);
        }
        if (ListUtils.isNotEmpty(ccUsers)) {
            mailSenderMessage.setCcUsers(ccUsers);
        }
        if (ListUtils.isNotEmpty(bccUsers)) {
            mailSenderMessage.setBccUsers(bccUsers);
        }
        return mailSenderMessage;
    }

    /**
     * Always called on the UI thread, with null when the message could not be built.
     */
    interface EmailBuildCallback {
        void onMailSenderBuilt(MailSenderMessage mailSenderMessage);
    }

    /**
     * 构建邮件并读取编辑框的html内容
     *
     * @param buildType 0 发送,1 草稿
     */
    private void buildMailSenderMessageAsync(final int buildType, final List<User> users,
                                             final List<User> toUsers, final List<User> ccUsers,
                                             final List<User> bccUsers,
                                             final EmailBuildCallback callback) {
        // The base message is built on a background thread; back on the UI thread the bridge is
        // asked for the HTML source, which is formatted, has inline attachments swapped in from
        // emailContent, and is set on the message. The callback is then posted through the web
        // view.
        Task.call(new Callable<MailSenderMessage>() {
            @Override
            public MailSenderMessage call() {
                if (buildType == 0) {
                    return buildMailSenderMessage(users, toUsers, ccUsers, bccUsers);
                }
                // Build type 0 means a send with expanded lists and 1 a draft with the typed
                // tokens; any other value yields null.
                return buildType == 1 ? buildMailSenderMessageWithAddresses() : null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<MailSenderMessage, Void>() {
            @Override
            public Void then(Task<MailSenderMessage> task) {
                final MailSenderMessage builtMessage = task.getResult();
                if (builtMessage != null) {
                    jsBridge.getHtmlSource(new EmailJavaScriptBridge.GetHtmlSourceListener() {
                        @Override
                        public void getSource(String htmlSource) {
                            // Inline attachments come only from emailContent; with no content the
                            // map is null and the HTML is left with its references unchanged.
                            String formattedSource = EmailHtmlUtils.formatHtmlSource(htmlSource);
                            Map<String, EmailContent.Attachment> inlineAttachmentsMap;
                            if (emailContent != null) {
                                inlineAttachmentsMap = emailContent.getInlineAttachmentsMap();
                            } else {
                                LogUtils.debug(TAG, "mEmailContent is null>error! ");
                                inlineAttachmentsMap = null;
                            }
                            String htmlContent = EmailHtmlUtils.replaceInlineAttachments(formattedSource,
                                    inlineAttachmentsMap);
                            LogUtils.debug(TAG, "sendEmail htmlSource=" + htmlContent);
                            builtMessage.setHtmlContent(htmlContent);
                            if (inlineAttachmentsMap != null && inlineAttachmentsMap.size() > 0) {
                                builtMessage.setInlineAttachments(inlineAttachmentsMap);
                            }
                            // Posting through the web view returns the callback to the UI thread
                            // whatever thread the bridge listener runs on.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onMailSenderBuilt(builtMessage);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A null build skips the HTML step and reports null at once.
                    if (callback != null) {
                        callback.onMailSenderBuilt(null);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 发送邮件,有未下载的附件时先下载附件
     */
    private void sendEmail(List<User> users, List<User> toUsers, List<User> ccUsers,
                           List<User> bccUsers) {
        LogUtils.debug(TAG, "sendEmail");
        // The sending dialog stays up until the send completes in sendEmailAndDealAfterSend or a
        // download fails; the null checks below return without closing it.
        showProgressDialogRes(R.string.sending);
        buildMailSenderMessageAsync(0, users, toUsers, ccUsers, bccUsers, new EmailBuildCallback() {
            @Override
            public void onMailSenderBuilt(MailSenderMessage builtMessage) {
                if (builtMessage == null) {
                    LogUtils.debug(TAG, "sendEmail onBuildResult mailSenderMessage is null>error!");
                    return;
                }
                if (addressPresenter == null) {
                    LogUtils.debug(TAG, "sendEmail onBuildResult mEmailSendPresenter is null>error!");
                    return;
                }
                List<EmailContent.Attachment> attachments = builtMessage.getAttachments();
                // Keys are indexes in the combined list. With two user attachments present and one
                // carried-over attachment whose file is missing, the map is {2: that attachment}.
                Map<Integer, EmailContent.Attachment> undownloadedAttachments =
                        groupUndownLoadedAttachments(attachments);
                if (undownloadedAttachments == null || undownloadedAttachments.size() == 0) {
                    // With every file present the message goes out now and none of the pending
                    // fields are touched.
                    sendEmailAndDealAfterSend(builtMessage);
                    return;
                }
                // Stored so the CloudDownloadEvent handler and the downloader callback can finish
                // this send later.
                mailSenderMessage = builtMessage;
                cloudAttachments = splitAttachmentsBySource(undownloadedAttachments, 0);
                localAttachments = splitAttachmentsBySource(undownloadedAttachments, 1);
                // Cloud downloads go first; the local ones start only after the last cloud event
                // arrives. Without cloud entries the local ones start now with task type 1.
                if (ListUtils.isNotEmpty(cloudAttachments)) {
                    /*下载云盘附件*/
                    final List<CloudDiskDownloadParamsEntity> paramsEntities = new ArrayList<>();
                    // The download parameters are gathered on a background thread, and the
                    // download is started on a background thread as well.
                    Task.call(new Callable<List<CloudDiskDownloadParamsEntity>>() {
                        @Override
                        public List<CloudDiskDownloadParamsEntity> call() {
                            for (Integer key : cloudAttachments.keySet()) {
                                EmailContent.Attachment attachment = cloudAttachments.get(key);
                                if (attachment != null) {
                                    String file_id = attachment.getFile_id();
                                    String group_id = attachment.getGroup_id();
                                    CloudDiskDownloadParamsEntity paramsEntity = new
                                            CloudDiskDownloadParamsEntity();
                                    paramsEntity.setFileId(file_id);
                                    paramsEntity.setGroupId(group_id);
                                    paramsEntities.add(paramsEntity);
                                }
                            }
                            return paramsEntities;
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<CloudDiskDownloadParamsEntity>, Void>() {
                        @Override
                        public Void then(Task<List<CloudDiskDownloadParamsEntity>> task) {
                            List<CloudDiskDownloadParamsEntity> downloadParams = task.getResult();
                            if (downloadParams != null && downloadParams.size() > 0) {
                                CloudDriveDownloader.getInstance().download(downloadParams);
                            }
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR);
                } else {
                    attachmentDownloader.downloadAttachments(1, getActivity(), originalEmailId,
                            localAttachments);
                }
            }
        });
    }

    /**
     * 保存为草稿
     *
     * @param showProgressBar   -是否显示提示
     * @param isSwitchActivtity -保存成功后是否关闭页面
     */
    private void saveDraft(boolean showProgressBar, final boolean
            isSwitchActivtity) {
        LogUtils.debug(TAG, "saveDraft");
        // The save runs with the draft builder, which keeps the typed tokens rather than expanded
        // lists.
        if (showProgressBar) {
            showProgressDialogIfAlive("");
        }
        buildMailSenderMessageAsync(1, null, null, null, null,
                new EmailBuildCallback() {
                    @Override
                    public void onMailSenderBuilt(MailSenderMessage mailSenderMessage) {
                        if (mailSenderMessage == null) {
                            LogUtils.debug(TAG, "saveDraft onBuildResult " +
                                    "mailSenderMessage is null>error!");
                            return;
                        }
                        EmailManager.saveDraft(getActivity(), mailSenderMessage,
                                new EmailSendCallback() {
                                    @Override
                                    public void onFail(Exception exception) {
                                        LogUtils.debug(TAG, "saveDraft onFail");
                                        dismissProgressDialog();
                                        String exceptionInfo = ExceptionUtils.getStackTraceString(exception);
                                        LogUtils.debug(TAG, "exception=" + exceptionInfo);
                                    }

                                    @Override
                                    public void onSuccess(String mailBoxId) {
                                        LogUtils.debug(TAG, "saveDraft onSuccess" +
                                                " emailId=" + mailBoxId);
                                        // The returned id is kept so later saves and deletes
                                        // target this same stored draft. A failure only closes the
                                        // progress dialog and leaves the page open.
                                        draftEmailId = mailBoxId;
                                        dismissProgressDialog();
                                        if (isSwitchActivtity) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                    }
                });
    }

    private void addAddressTextWatcher(final EmailAddressTextView emailAddressTextView) {
        if (emailAddressTextView == null) {
            LogUtils.debug(TAG, "addAddressEidtTextChangedListener emailAddressTextView is null>error!");
            return;
        }
        // Each keystroke filters the suggestion popup for the field being typed in; the to field
        // also drives the send button.
        emailAddressTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (toAddressView == emailAddressTextView) {
                    updateSendButtonState(s.toString());
                }
                // Commas and spaces are stripped before filtering, so "a b," filters on "ab" and a
                // field holding only separators closes the popup.
                String parseString = s.toString().replace(",", "").replace(" ", "");
                if (TextUtils.isEmpty(parseString)) {
                    dismissAddressFilterPopWin();
                    return;
                }
                int emailAddressType = 1;
                if (emailAddressTextView == toAddressView) {
                    emailAddressType = 1;
                } else if (emailAddressTextView == ccAddressView) {
                    emailAddressType = 2;
                } else if (emailAddressTextView == bccAddressView) {
                    emailAddressType = 3;
                }
                showEmailAddressFilterPopWin(parseString, emailAddressType);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setFocusListeners() {
        // Each field gets its own listener, which shows that field's add button only while the
        // field has focus.
        toAddressView.setOnFocusChangeListener(new AddressFocusListener());
        ccAddressView.setOnFocusChangeListener(new AddressFocusListener());
        bccAddressView.setOnFocusChangeListener(new AddressFocusListener());
    }

    private void setListeners() {
        // The fragment is the click listener for these views; onClick dispatches on the view id.
        ccBccTextView.setOnClickListener(this);
        addToLayout.setOnClickListener(this);
        addCcLayout.setOnClickListener(this);
        addBccLayout.setOnClickListener(this);
        encryptLayout.setOnClickListener(this);
        addAttachmentLayout.setOnClickListener(this);
        addAddressTextWatcher(toAddressView);
        addAddressTextWatcher(ccAddressView);
        addAddressTextWatcher(bccAddressView);
        setFocusListeners();
    }

    private void showEmailAddressFilterPopWin(String parseString, int emailAddressType) {
        LogUtils.debug(TAG, "showEmailAddressFilterPopWin");
        // Nothing happens until the directory has loaded and the popup exists.
        if (addressFilterPopWin == null) {
            LogUtils.debug(TAG, "showEmailAddressFilterPopWin mEmailAddressFilterPopWin" +
                    " is null>error!");
            return;
        }

        // The popup hangs below the divider line under the field being typed in; a type outside 1
        // to 3 leaves the anchor null.
        View anchorView = null;
        if (emailAddressType == 1) {
            anchorView = belowToAddressLine;
        } else if (emailAddressType == 2) {
            anchorView = belowCcAddressLine;

        } else if (emailAddressType == 3) {
            anchorView = belowBccAddressLine;
        }
        // Shown only once while it stays open; each further keystroke just updates the filter.
        if (!addressFilterPopWin.isShowing()) {
            addressFilterPopWin.showAsDropDown(anchorView);
        }
        addressFilterPopWin.updateFilter(emailAddressType, parseString);
    }

    private void collectDraftData() {
        // Only user attachments are recorded, so carried-over attachments never count as a change.
        List<User> toUsers = toAddressView.getObjects();
        if (toUsers != null && toUsers.size() > 0) {
            initialToUsers.addAll(toUsers);
        }
        List<User> ccUsers = ccAddressView.getObjects();
        if (ccUsers != null && ccUsers.size() > 0) {
            initialCcUsers.addAll(ccUsers);
        }
        List<User> bccUsers = bccAddressView.getObjects();
        if (bccUsers != null && bccUsers.size() > 0) {
            initialBccUsers.addAll(bccUsers);
        }
        initialSubject = subjectEditText.getText().toString();
        initialEncrypt = isEncryptEnabled();
        List<EmailContent.Attachment> attachments = getAdapterAttachments(attachmentAdapter);
        if (attachments != null && attachments.size() > 0) {
            initialAttachments.addAll(attachments);
        }
    }

    /**
     * 检测有无邮件内容可供保存，具体如下:
     * 1、收件人是否有变化
     * 2、抄送人是否有变化
     * 3、密送人是否有变化
     * 4、主题是否有变化
     * 5、加密状态是否有变化
     * 6、附件是否有变化
     * 7、编辑框内容是否有变化(异步回调)
     * 以上至少一项变化，则回调 true
     */
    private void checkIfNeedSaveDraft(final DraftCheckCallback callback) {
        // The field checks run on a background thread and stop at the first change. Only when none
        // changed is the HTML text loaded and compared; both outcomes reach the callback on the UI
        // thread.
        LogUtils.debug(TAG, "checkIfNeedSaveDraft");
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                /*check toAddress*/
                List<User> toUsers = toAddressView.getObjects();
                if (isUserListModified(initialToUsers, toUsers)) {
                    return true;
                }
                /*check ccAddress*/
                List<User> ccUsers = ccAddressView.getObjects();
                if (isUserListModified(initialCcUsers, ccUsers)) {
                    return true;
                }
                /*check bccAddress*/
                List<User> bccUsers = bccAddressView.getObjects();
                if (isUserListModified(initialBccUsers, bccUsers)) {
                    return true;
                }
                /*check email subject*/
                String subject = subjectEditText.getText().toString();
                if (isTextChanged(initialSubject, subject)) {
                    return true;
                }
                /*check encrypt state*/
                boolean encrypt = isEncryptEnabled();
                if (initialEncrypt != encrypt) {
                    return true;
                }
                /*check email attachments*/
                List<EmailContent.Attachment> attachments = getAdapterAttachments(attachmentAdapter);
                if (isAttachmentListModified(initialAttachments, attachments)) {
                    return true;
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // A detected field change reports true at once and skips the slower HTML
                // comparison.
                if (!task.getResult()) {
                    jsBridge.loadHtmlText(new EmailJavaScriptBridge.GetHtmlTextListener() {
                        @Override
                        public void getText(final String htmlText) {
                            LogUtils.debug(TAG, "checkIfShowSaveDraftDialog htmlText=" +
                                    htmlText);
                            final boolean isChanged = isTextChanged(initialHtmlText,
                                    htmlText);
                            // Hops back to the UI thread, since the bridge listener's thread is
                            // not fixed here.
                            Task.call(new Callable<Void>() {
                                @Override
                                public Void call() {
                                    if (callback != null) {
                                        callback.onDraftCheckResult(isChanged);
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onDraftCheckResult(true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Null and "" count as equal. For example null to "" is unchanged, "" to "a" is changed, and
     * "a" to null is changed.
     */
    private boolean isTextChanged(String initialText, String updatedText) {
        if (TextUtils.isEmpty(initialText)) {
            if (!TextUtils.isEmpty(updatedText)) {
                return true;
            }
        } else {
            if (!initialText.equals(updatedText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测地址是否变化
     *
     * @param initialList 原始值
     * @param updatedList 当前值
     * @return true 如果修改过，false 其它
     */
    private boolean isUserListModified(List<User> initialList, List<User> updatedList) {
        // Lists of different size are modified; lists of equal size are compared by code
        // membership, and users without a code are skipped. For example [A, B] against [A, C] is
        // modified, while a codeless initial user against any single updated user is not.
        if (initialList == null || initialList.size() == 0) {
            if (updatedList == null || updatedList.size() == 0) {
                return false;
            }
            return true;
        } else {
            if (updatedList == null || updatedList.size() == 0) {
                return true;
            } else {
                if (initialList.size() != updatedList.size()) {
                    return true;
                }
                for (User user : initialList) {
                    String userCode = user.getCode();
                    if (TextUtils.isEmpty(userCode)) {
                        LogUtils.debug(TAG, "isModifiedAddressUserList code is null>error!");
                        continue;
                    }
                    boolean isSameCode = false;
                    for (User updatedUser : updatedList) {
                        if (userCode.equals(updatedUser.getCode())) {
                            isSameCode = true;
                            break;
                        }
                    }
                    if (!isSameCode) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测附件是否变化
     *
     * @param initialList 原始值
     * @param updatedList 当前值
     * @return true 如果修改过，false 其它
     */
    private boolean isAttachmentListModified(List<EmailContent.Attachment> initialList,
                                             List<EmailContent.Attachment> updatedList) {
        // Works like isUserListModified but matches attachments by cid, skipping any initial
        // attachment without one.
        if (initialList == null || initialList.size() == 0) {
            if (updatedList == null || updatedList.size() == 0) {
                return false;
            }
            return true;
        } else {
            if (updatedList == null || updatedList.size() == 0) {
                return true;
            } else {
                if (initialList.size() != updatedList.size()) {
                    return true;
                }
                for (EmailContent.Attachment attachment : initialList) {
                    String attachmentCid = attachment.getCid();
                    if (TextUtils.isEmpty(attachmentCid)) {
                        LogUtils.debug(TAG, "isModifiedAttachmentList cid is null>error!");
                        continue;
                    }
                    boolean isSameCid = false;
                    for (EmailContent.Attachment updatedAttachment : updatedList) {
                        if (attachmentCid.equals(
                                updatedAttachment.getCid())) {
                            isSameCid = true;
                            break;
                        }
                    }
                    if (!isSameCid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加附件到列表
     */
    protected void addAttachments(List<EmailContent.Attachment> attachments) {
        // The adapter and its click listener are created on the first call even when the list is
        // empty, so the recycler view has an adapter from then on.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getContext());
            attachmentsRecyclerView.setAdapter(attachmentAdapter);
            attachmentAdapter.setAttachmentClickListener(new AttachmentAdapter.AttachmentClickListener() {
                @Override
                public void onAttachmentClick(View v, EmailContent.Attachment attachment, int
                        position) {
                    onAttachmentItemClick(position, v, attachment);
                }
            });
        }
        if (attachments == null || attachments.size() == 0) {
            LogUtils.debug(TAG, "setAdapter attachmentList is empty>!");
            return;
        }
        attachmentAdapter.setAttachments(attachments);
        attachmentAdapter.notifyDataSetChanged();
    }

    protected void onAttachmentItemClick(int position, View v,
                                         EmailContent.Attachment attachment) {
        LogUtils.debug(TAG, "onItemClickAttachment onItemClick");
        String attachmentFileName = attachment.getFileName();
        String attachmentFilePath = attachment.getPath();
        // Source 2 marks cloud drive attachments and source 1 archive attachments, as set by the
        // cloud and archive result handlers; other attachments are opened or downloaded by path.
        int source = attachment.getSource();
        /*handle attachment from cloud*/
        if (source == 2) {
            // A cloud file missing from the local table does nothing on tap; otherwise the detail
            // page opens only when the file and upload states match the check below.
            CloudDrivePojo cloudDrivePojo = queryCloudDrivePojo(attachment.getFile_id(), attachment
                    .getGroup_id());
            if (cloudDrivePojo == null) {
                return;
            }
            /*show cloud file detail menu*/
            if (cloudDrivePojo.getFile_state() != 1 || cloudDrivePojo.getUpload_state() == 4) {
                ShowCloudFileActivity.start(getActivity(), cloudDrivePojo);
            }
            return;
        }

        /*handle attachment from archive*/
        if (source == 1) {
            ChatMsg msg = getArchiveMessage(attachment.getMsg_id());
            // The fast-click guard keeps a double tap from opening the archive detail twice.
            if (!ClickUtils.isFastClick()) {
                ArchiveDetailActivity.start(getActivity(), msg,
                        PreviewModeHelper.getPreviewMode());
            }
            return;
        }
        // A missing or nonexistent local file is downloaded first; onDownloadSuccess with task
        // type 0 opens it afterwards.
        if (TextUtils.isEmpty(attachmentFilePath)
                || !new File(attachmentFilePath).exists()) {
            downloadEmailAttachment(position, attachment);

        } else {
            openAttachmentFile(attachmentFileName, attachmentFilePath,
                    v);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void openCamera() {
        // The rationale callback returns false in all three pickers here.
        PermissionUtils.requestCameraPermission(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public boolean showDialog(final Activity activity, final PermissionUtils.PermissionRationale mRationale) {
                return false;
            }

            @Override
            public void gotPermissions() {
                // The random code is stored so onActivityResult can match the camera result; it is
                // checked before the fixed codes 1, 3, 4 and 5.
                cameraRequestCode = (int) (Math.random() * (65535 - 15)) + 5;   // random request code
                PhotoPicker.getInstance().takePhoto(BaseEmailWriteFragment.this, cameraRequestCode, false);
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                showToastRes(R.string.no_camera_permission);
            }
        });
    }

    protected void openAlbum() {
        PermissionUtils.requestStoragePermission(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public boolean showDialog(final Activity activity, final PermissionUtils.PermissionRationale mRationale) {
                return false;
            }

            @Override
            public void gotPermissions() {
                // The album opens after a 100 ms delay once permission is granted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_burn_mode", false);
                        // The album may return only the remaining slots; with three attachments
                        // already added, key_max is 6.
                        bundle.putInt("key_max", 9 - getAttachmentCount());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }, 100);
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                showToastRes(R.string.no_sdcard_read_write_permission);
            }
        });
    }

    protected void openFilePicker() {
        PermissionUtils.requestStoragePermission(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public boolean showDialog(final Activity activity, final PermissionUtils.PermissionRationale mRationale) {
                return false;
            }

            @Override
            public void gotPermissions() {
                // Any MIME type is accepted, limited to openable content, and shown through a
                // chooser; the result returns with request code 3.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.select_update_file)),
                            3);
                } catch (ActivityNotFoundException ex) {
                    // With no app able to pick files, the exception is only printed and nothing
                    // else happens.
                    ex.printStackTrace();
                }
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                showToastRes(R.string.no_sdcard_read_write_permission);
            }
        });
    }

    protected void openArchiveSelect() {
        Intent intent = new Intent(getActivity(), MyArchiveActivity
                .class);
        Bundle bundle = new Bundle();
        // select_mode 2 is passed to the archive page, and its result returns with request code 4.
        bundle.putInt("select_mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }

    private ChatMsg getArchiveMessage(String archiveId) {
        // Returns null when the archive store is unavailable; the caller passes that null on to
        // ArchiveDetailActivity.
        ArchiveBiz archiveBiz = DatabaseManager.getBiz(ArchiveBiz.class);
        if (archiveBiz == null) {
            LogUtils.debug(TAG, "getArchiveList archiveBiz->error");
            return null;
        }
        return archiveBiz.getChatMsg(archiveId);
    }

    private void handleArchiveResult(Intent data) {
        LogUtils.debug(TAG, "dealActivityResultWithArchiveSelect");
        if (data == null) {
            return;
        }
        // The chosen message arrives as a serializable extra under "archive"; a missing intent,
        // message or body adds nothing.
        ChatMsg chatMsg = (ChatMsg) data.getSerializableExtra("archive");
        if (chatMsg == null) {
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            return;
        }
        String attachmentFilePath = "";
        // For an original-image message the original path is used only when that file exists,
        // otherwise the path becomes ""; other messages use their file path as given.
        if (body.getOrg() == ChatMsg.ORG_YES) {
            /*原图 */
            attachmentFilePath = body.getReplacedOriginImagePath();
            if (!FileUtils.isFileExists(attachmentFilePath)) {
                attachmentFilePath = "";
            }
        } else {
            attachmentFilePath = body.getReplacedFilePath();
        }

        String MaxMoreSize = getContext().getResources().getString(R.string.max_more_size);
        long size = (long) FileSizeFormatter.getFileSize(attachmentFilePath, 1);
        /* 20 MB */
        long maxSize = 20971520L;
        // Same size rule as the file picker: only a strictly larger file is refused.
        if (size > maxSize) {
            Toast.makeText(getContext(), MaxMoreSize, Toast.LENGTH_SHORT).show();
            return;
        }
        String fileSizeString = FileSizeFormatter.getFileSizeString(attachmentFilePath);
        String fileName = FileUtils.getFileName(attachmentFilePath);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.setPath(attachmentFilePath);
        attachment.setFileName(fileName);
        attachment.setFileSizeString(fileSizeString);
        // The message id and source 1 let a later tap open the archive detail instead of the file.
        attachment.setMsg_id(chatMsg.getId());

        attachment.setSource(1);
        List<EmailContent.Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        addAttachments(attachments);
    }

    protected void openCloudDriveSelect() {
        Intent intent = new Intent(getActivity(), SelectMyCoudDriveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("select_mode", 2);
        // The file ids already attached and the current attachment count go to the picker under
        // their own keys.
        bundle.putSerializable("added_cloud_drive", (Serializable) getCloudDriveFileIds());
        bundle.putInt("attach_size", getAttachmentCount());
        intent.putExtras(bundle);
        startActivityForResult(intent,
                5);
    }

    private void handleCloudDriveResult(Intent data) {
        LogUtils.debug(TAG, "dealActivityResultWithArchiveSelect");
        if (data == null) {
            return;
        }
        // The picked files arrive as a map from file id to CloudDrivePojo under "coud_drive"; an
        // empty or missing map adds nothing.
        final Map<String, CloudDrivePojo> cloudDrives = (Map<String, CloudDrivePojo>) data
                .getSerializableExtra(
                        "coud_drive");
        if (!ListUtils.isNotEmpty(cloudDrives)) {
            LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: " +
                    "selected size is zero!");
            return;
        }
        // Runs on a background thread because it reads the database and calls the download info
        // API; a nested task then builds the attachments and hands them to the UI thread.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                List<String> fileIds = new ArrayList<String>();
                // groupId ends up as the group of the last entry iterated, and that single group
                // is used for the info request covering all file ids.
                String groupId = null;
                for (String fileId : cloudDrives.keySet()) {
                    fileIds.add(fileId);
                    CloudDrivePojo cloudDrivePojo = cloudDrives.get(fileId);
                    groupId = cloudDrivePojo.getGroup_id();
                    // 1. 根据file_id和group_id查询下载的本地文件地址
                    String decryptUri = cloudDrivePojo.getReplacedLocal_decrypt_uri();
                    if (StringUtils.isEmpty(decryptUri)) {
                        // Only entries without a local decrypted path look up their download
                        // record, which may fill that path in.
                        checkLocalDownloadRecord(cloudDrivePojo);
                    }
                }
                // 2. 根据file_id查询下载的URI信息
                List<DownloadFileInfo> downloadFileInfoList = FileDownloadApi
                        .getDownloadFileInfos(groupId, fileIds, 1, 1);
                // With no info returned the method ends here, so even files already stored locally
                // are not added.
                if (!ListUtils.isNotEmpty(downloadFileInfoList)) {
                    return null;
                }
                for (DownloadFileInfo downloadFileInfo : downloadFileInfoList) {
                    String fileId = downloadFileInfo.getFile_id();
                    CloudDrivePojo cloudDrivePojo = cloudDrives.get(fileId);
                    if (cloudDrivePojo == null) {
                        continue;
                    }
                    cloudDrivePojo.setMd5(downloadFileInfo.getMd5());
                    cloudDrivePojo.setFile_key(downloadFileInfo.getFileKey());
                    cloudDrivePojo.setFile_url(downloadFileInfo.getPath());
                }
                Task.call(new Callable<List<EmailContent.Attachment>>() {
                    @Override
                    public List<EmailContent.Attachment> call() {
                        List<EmailContent.Attachment> attachments = new ArrayList<>();
                        for (String fileId : cloudDrives.keySet()) {
                            CloudDrivePojo cloudDrivePojo = cloudDrives.get(fileId);
                            if (cloudDrivePojo == null) {
                                continue;
                            }
                            String local_decrypt_uri = cloudDrivePojo
                                    .getReplacedLocal_decrypt_uri();
                            // A file already decrypted locally becomes a local attachment pointing
                            // at that path; otherwise the entry needs a file URL and becomes a
                            // remote attachment whose path holds the URL, with its size formatted
                            // from the original size.
                            if (!StringUtils.isEmpty(local_decrypt_uri)) {
                                if (FileUtils.isFileExists(local_decrypt_uri)) {
                                    String fileSizeString = FileSizeFormatter.getFileSizeString
                                            (local_decrypt_uri);
                                    String fileName = FileUtils.getFileName(local_decrypt_uri);
                                    EmailContent.Attachment attachment = new EmailContent
                                            .Attachment();
                                    attachment.setFile_id(cloudDrivePojo.getFile_id());
                                    attachment.setPath(local_decrypt_uri);
                                    attachment.setSource(2);
                                    attachment.setFileName(fileName);
                                    attachment.setFileSizeString(fileSizeString);
                                    attachments.add(attachment);
                                    continue;
                                }
                            }
                            if (cloudDrivePojo == null || cloudDrivePojo.getFile_url() == null) {
                                continue;
                            }
                            EmailContent.Attachment attachment = new EmailContent.Attachment();
                            attachment.setFile_id(cloudDrivePojo.getFile_id());
                            attachment.setGroup_id(cloudDrivePojo.getGroup_id());
                            attachment.setSource(2);
                            attachment.setPath(cloudDrivePojo.getFile_url());
                            attachment.setFileName(cloudDrivePojo.getFile_name());
                            attachment.setFileSizeString(FileSizeFormatter.formatFileSize
                                    (cloudDrivePojo.getOrigin_file_size()));
                            attachments.add(attachment);
                        }
                        return attachments;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailContent.Attachment>, Void>() {
                    @Override
                    public Void then(Task<List<EmailContent.Attachment>> task) {
                        List<EmailContent.Attachment> attachments = task.getResult();
                        addAttachments(attachments);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    private List<String> getCloudDriveFileIds() {
        // Collects the non-empty file ids from both lists, skipping null entries; it returns null
        // only when neither adapter exists.
        if (attachmentAdapter == null && forwardAttachmentAdapter == null) {
            return null;
        }
        List<String> fileIds = new ArrayList<>();
        if (attachmentAdapter != null) {
            List<EmailContent.Attachment> attachments = attachmentAdapter.getAttachments();
            if (!ListUtils.isNotEmpty(attachments)) {
                attachments = new ArrayList<>();
            }
            for (EmailContent.Attachment attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                String fileId = attachment.getFile_id();
                if (!TextUtils.isEmpty(fileId)) {
                    fileIds.add(fileId);
                }
            }
        }
        if (forwardAttachmentAdapter != null) {
            List<EmailContent.Attachment> attachments = forwardAttachmentAdapter.getAttachments();
            if (!ListUtils.isNotEmpty(attachments)) {
                return null;
            }
            for (EmailContent.Attachment attachment : attachments) {
                if (attachment == null) {
                    continue;
                }
                String fileId = attachment.getFile_id();
                if (!TextUtils.isEmpty(fileId)) {
                    fileIds.add(fileId);
                }
            }
        }
        return fileIds;
    }

    /**
     * 检测云盘文件是否有本地备份
     *
     * @param pojo 附件PojO
     */
    private void checkLocalDownloadRecord(CloudDrivePojo pojo) {
        // Copies the decrypted path from the stored download record into the given pojo only when
        // the record passes all three checks below; otherwise the pojo is left unchanged.
        if (pojo == null) {
            LogUtils.warn(TAG, "checkLocalDownLoadRecord:filePojo is null>error!");
            return;
        }

        String file_id = pojo.getFile_id();
        String group_id = pojo.getGroup_id();

        CloudDriveDao cloudDriveDao = DatabaseManager.getBiz(CloudDriveDao.class);
        CloudDrivePojo cloudDrivePojo = cloudDriveDao.queryDownloadRecord(file_id, group_id);
        /*
        * 下载记录有效:
        * 1、不空
        * 2、解密文件地址不空
        * 3、下载状态为 6
        * */
        boolean recordIsEffect = cloudDrivePojo != null
                && !StringUtils.isEmpty(cloudDrivePojo.getReplacedLocal_decrypt_uri())
                && cloudDrivePojo.getDownloadState() == 6
                ;
        if (recordIsEffect) {
            pojo.setLocal_decrypt_uri(cloudDrivePojo.getReplacedLocal_decrypt_uri());
        } else {
            LogUtils.debug(TAG, "checkLocalDownLoadRecord:local downloadRecord is null");
        }
    }


    /* task types: 0 open a single attachment, 1 continue sending */
    private void initAttachmentDownloader() {
        // Only the success, failure and partial-failure callbacks act; the progress, state,
        // content and cancel callbacks are left empty.
        attachmentDownloader = new AttachmentDownloadPresenter(new AttachmentDownloadPresenter
                .DownloadCallback() {
            @Override
            public void onStateChanged(String originalEmailId, String attachmentCid, int state,
                                       String progress) {

            }

            @Override
            public void onProgressUpdated(String originalEmailId, String attachmentCid) {

            }

            @Override
            public void onContentLoaded(String originalEmailId, EmailContent emailContent) {

            }

            @Override
            public void onDownloadSuccess(int taskType, Map<Integer, EmailContent.Attachment>
                    attachmentList) {
                LogUtils.debug(TAG, "downloadEmailAttachmentSuccess");
                // Task type 0 opens a tapped attachment and uses only the first entry of the map.
                if (taskType == 0) {
                    dismissProgressDialog();
                    downloadTaskId = null;
                    if (attachmentList != null && attachmentList.size() > 0) {
                        Iterator<Map.Entry<Integer, EmailContent.Attachment>> it =
                                attachmentList.entrySet().iterator();
                        if (it.hasNext()) {
                            Map.Entry<Integer, EmailContent.Attachment> item = it.next();
                            int position = item.getKey();
                            EmailContent.Attachment attachment = item.getValue();
                            if (forwardAttachmentAdapter == null) {
                                LogUtils.debug(TAG, "downloadEmailAttachmentSuccess mEmailDetailAttachmentsAdapter" +
                                        " is null>error!");
                                return;
                            }
                            List<EmailContent.Attachment> mAttachments = forwardAttachmentAdapter
                                    .getAttachments();
                            if (attachment == null || mAttachments.size() == 0) {
                                LogUtils.debug(TAG, "downloadEmailAttachmentSuccess attachmentList is " +
                                        "null>error!");
                                return;
                            }
                            if (position < 0 || position >= mAttachments.size()) {
                                LogUtils.debug(TAG, "downloadEmailAttachmentSuccess key =" + position + " not illegal>error!");
                                return;
                            }
                            // The downloaded attachment replaces the one at the same position in
                            // the carried-over list, and the list row at that position supplies
                            // the shared view for the opener.
                            mAttachments.remove(position);
                            mAttachments.add(position, attachment);
                            View itemShareView = forwardAttachmentsRecyclerView.getChildAt(position);
                            openAttachmentFile(attachment.getFileName(), attachment.getPath(),
                                    itemShareView);
                        }
                    }
                } else if (taskType == 1) {
                    // Task type 1 finishes a pending send: the attachment list is rebuilt from
                    // both adapters in the same order as the original build, so downloaded paths
                    // are picked up.
                    if (mailSenderMessage == null) {
                        LogUtils.debug(TAG, "downloadEmailAttachmentSuccess mMailSenderMessage is" +
                                " null>error!");
                        return;
                    }
                    List<EmailContent.Attachment> forward = getAdapterAttachments
                            (attachmentAdapter);
                    List<EmailContent.Attachment> hasAttachment = getAdapterAttachments
                            (forwardAttachmentAdapter);
                    List<EmailContent.Attachment> attachments = new ArrayList<>();
                    if (forward != null && forward.size() > 0) {
                        attachments.addAll(forward);
                    }
                    if (hasAttachment != null && hasAttachment.size() > 0) {
                        attachments.addAll(hasAttachment);
                    }
                    if (attachments.size() > 0) {
                        mailSenderMessage.setAttachments(attachments);
                    }
                    sendEmailAndDealAfterSend(mailSenderMessage);
                }
            }

            @Override
            public void onDownloadFailed(int TaskType, int
                    errorCode, String errorMsg) {
                LogUtils.debug(TAG, "downloadEmailAttachmentFailed");
                // Any failed download shows the failure toast, closes the progress dialog and
                // clears the task id, so a back press no longer tries to cancel it.
                showToastRes(R.string.email_delivery_failed);
                dismissProgressDialog();
                downloadTaskId = null;
            }

            @Override
            public void onPartDownloadFailed(int taskType,
                                             Map<Integer, EmailContent.Attachment> attachmentList) {
                LogUtils.debug(TAG, "downloadPartEmailAttachment");
                // A partial failure is treated like a full one: same toast, dialog closed and task
                // id cleared.
                showToastRes(R.string.email_delivery_failed);
                dismissProgressDialog();
                downloadTaskId = null;
                List<EmailContent.Attachment> mAttachments = getAdapterAttachments
                        (forwardAttachmentAdapter);
                if (mAttachments == null || mAttachments.size() == 0) {
                    LogUtils.debug(TAG, "downloadPartEmailAttachment forwardAttachmentList is null>error!");
                    return;
                }
                for (int i = 0; i < mAttachments.size(); i++) {
                    EmailContent.Attachment defaultAttachment = mAttachments.get(i);
                    EmailContent.Attachment attachment = attachmentList.get(i);
                }
            }

            @Override
            public void onDownloadCancelled(String originalEmailId) {

            }
        });

    }

    private void downloadEmailAttachment(int position, EmailContent.Attachment attachment) {
        LogUtils.debug(TAG, "downloadEmailAttachment index=" + position);
        if (attachment == null) {
            LogUtils.debug(TAG, "downloadEmailAttachment attachment is null>error!");
            return;
        }
        showProgressDialogRes(R.string.loading);
        // The map holds one entry keyed by the tapped position, and the returned task id is kept
        // so a back press can cancel the download.
        Map<Integer, EmailContent.Attachment> attachmentList = new HashMap<>();
        attachmentList.put(position, attachment);
        downloadTaskId = attachmentDownloader.downloadAttachments(0, getActivity(), originalEmailId,
                attachmentList);
    }

    /**
     * Receive attachment from cloudDisk
     *
     * @param event {@link CloudDownloadEvent}
     */
    public void onEventMainThread(CloudDownloadEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBCloudDiskDownload:!" +
                " downLoadState=" + event.getDownloadState() +
                " finishedSize=" + event.getFinishedSize() +
                " totalSize=" + event.getTotalSize() +
                " msg=" + event.getMsg() +
                " fileId=" + event.getFileId() +
                " path=" + event.getPath());
        // EventBus delivers this on the main thread. A ready event records the path and removes
        // the file from the pending set; a failed one only removes it, so that attachment stays
        // without a local file.
        switch (event.getDownloadState()) {
            case CloudDriveDownloader.STATE_READY:
                updateCloudAttachmentPath(event);
                /*cloud attachment downloaded,remove from undownloaded list*/
                if (removeDownloadedAttachment(event)) {
                    return;
                }
                /*继续发送，云盘附件已全部处理*/
                if (!ListUtils.isNotEmpty(localAttachments)) {
                    // When no local attachments are left, the message is sent here. The main and
                    // forwarded adapter lists are copied in, because the main list now holds the
                    // downloaded paths. If both are empty, the message keeps the attachments it
                    // was built with.
                    if (mailSenderMessage == null) {
                        LogUtils.debug(TAG, "downloadEmailAttachmentSuccess mMailSenderMessage" +
                                " is null>error!");
                        return;
                    }
                    // The attachment list is rebuilt from both adapters so the paths just
                    // downloaded into the main list reach the message.
                    List<EmailContent.Attachment> forward = getAdapterAttachments
                            (attachmentAdapter);
                    List<EmailContent.Attachment> attachments = new ArrayList<>();
                    if (forward != null && forward.size() > 0) {
                        attachments.addAll(forward);
                    }
                    List<EmailContent.Attachment> hasAttachment = getAdapterAttachments
                            (forwardAttachmentAdapter);
                    if (hasAttachment != null && hasAttachment.size() > 0) {
                        attachments.addAll(hasAttachment);
                    }
                    if (attachments.size() > 0) {
                        mailSenderMessage.setAttachments(attachments);
                        sendEmailAndDealAfterSend(mailSenderMessage);
                    } else {
                        sendEmailAndDealAfterSend(mailSenderMessage);
                    }
                    return;
                } else {
                    // With local attachments still pending they are downloaded now, and the send
                    // finishes in onDownloadSuccess with task type 1.
                    attachmentDownloader.downloadAttachments(1,
                            getActivity(), originalEmailId, localAttachments);
                }
                break;
            case CloudDriveDownloader.STATE_FAILED:
            case 7:
                /*remove from undownloaded list*/
                if (removeDownloadedAttachment(event)) {
                    return;
                }
                /*继续发送，云盘附件已全部处理*/
                if (!ListUtils.isNotEmpty(localAttachments)) {
                    if (mailSenderMessage == null) {
                        LogUtils.debug(TAG, "downloadEmailAttachmentSuccess mMailSenderMessage" +
                                " is null>error!");
                        return;
                    }
                    List<EmailContent.Attachment> forward = getAdapterAttachments
                            (attachmentAdapter);
                    List<EmailContent.Attachment> attachments = new ArrayList<>();
                    if (forward != null && forward.size() > 0) {
                        attachments.addAll(forward);
                    }
                    List<EmailContent.Attachment> hasAttachment = getAdapterAttachments
                            (forwardAttachmentAdapter);
                    if (hasAttachment != null && hasAttachment.size() > 0) {
                        attachments.addAll(hasAttachment);
                    }
                    if (attachments.size() > 0) {
                        mailSenderMessage.setAttachments(attachments);
                        sendEmailAndDealAfterSend(mailSenderMessage);
                    } else {
                        sendEmailAndDealAfterSend(mailSenderMessage);
                    }
                    return;
                } else {
                    attachmentDownloader.downloadAttachments(1,
                            getActivity(), originalEmailId, localAttachments);
                }
                break;
            default:
                break;
        }
    }

    private List<EmailContent.Attachment> getAdapterAttachments(AttachmentAdapter adapter) {
        // A null adapter gives null rather than an empty list, which is why callers check both
        // cases.
        if (adapter == null) {
            return null;
        }
        return adapter.getAttachments();
    }

    /* type 0: cloud drive attachments, other: the rest */
    private Map<Integer, EmailContent.Attachment> splitAttachmentsBySource(Map<Integer,
            EmailContent.Attachment> source, int type) {
        // Keys are kept from the input and null values dropped; for example {0: source 2, 2:
        // source 0} gives {0} for type 0 and {2} for any other type.
        Map<Integer, EmailContent.Attachment> cloudResult = new HashMap<>();
        Map<Integer, EmailContent.Attachment> otherResult = new HashMap<>();

        for (Integer key : source.keySet()) {
            EmailContent.Attachment attachment = source.get(key);
            if (attachment != null) {
                if (attachment.getSource() == 2) {
                    cloudResult.put(key, attachment);
                    continue;
                }
                otherResult.put(key, attachment);
            }
        }

        if (type == 0) {
            return cloudResult;
        }
        return otherResult;
    }

    private Map<Integer, EmailContent.Attachment> groupUndownLoadedAttachments(List<EmailContent
            .Attachment> attachmentList) {
        LogUtils.debug(TAG, "checkAttachmentHasDownloaded");
        // Returns null for an empty input, otherwise a map from list index to every attachment
        // whose path is empty or names no existing file. A cloud entry whose path holds its URL is
        // counted this way; for example [existing local file, cloud entry with URL] gives {1:
        // cloud entry}.
        if (attachmentList == null || attachmentList.size() == 0) {
            return null;
        }
        Map<Integer, EmailContent.Attachment> attachments = new HashMap<>();
        if (attachmentList == null || attachmentList.size() == 0) {
            return null;
        }
        for (int i = 0; i < attachmentList.size(); i++) {
            EmailContent.Attachment attachment = attachmentList.get(i);
            String path = attachment.getPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                attachments.put(i, attachment);
            }
        }
        return attachments;
    }

    private class AddressFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Each field shows its own add button while it has focus; INVISIBLE keeps the space
            // reserved so the row does not shift.
            View addBtn = null;
            if (view == toAddressView) {
                addBtn = addToLayout;
            } else if (view == ccAddressView) {
                addBtn = addCcLayout;
            } else if (view == bccAddressView) {
                addBtn = addBccLayout;
            }
            if (addBtn == null) {
                LogUtils.debug(TAG, "onFocusChange addBtn is null>error!");
                return;
            }
            addBtn.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Receives true when any field or the body text differs from the initial snapshot.
     */
    public interface DraftCheckCallback {
        void onDraftCheckResult(boolean ifNeed);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The web view is emptied, its history cleared and it is detached before destroy; the
            // catch covers a view whose parent is missing.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // Canceled results are ignored. The camera code is checked first, then the fixed codes
        // used by the album, file picker, archive and cloud drive starters.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (cameraRequestCode == requestCode) {
            handleCameraResult(requestCode, resultCode, data);
        } else if (1 == requestCode) {
            /*相册多选*/
            handleAlbumResult(data);
        } else if (3 == requestCode) {
            handleFileSelectResult(data);
        } else if (4 == requestCode) {
            handleArchiveResult(data);
        } else if (5 == requestCode) {
            handleCloudDriveResult(data);
        }

    }

    private void openAddressSelector(int emailAddressType, List<User> selectedUsers) {
        // The type goes out in the bundle and comes back in SelectEmailSendUserListEvent, which
        // decides the target field. A selected user without a code adds a null entry to the list.
        Bundle bundle = new Bundle();
        bundle.putInt("email_address_type", emailAddressType);
        List<String> selectedCodes;
        if (selectedUsers != null && selectedUsers.size() > 0) {
            selectedCodes = new ArrayList<>();
            for (User user : selectedUsers) {
                selectedCodes.add(user.getCode());
            }
        } else {
            selectedCodes = null;
        }
        SelectUserActivity.launchWithUsers(getActivity(), bundle, CommitPresenter.FROM_EMAIL_RECIPIENTS, selectedCodes, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The title bar's right text is the send button.
        if (id == R.id.rightLayout) {
            checkAndSend();
            return;
        }
        if (id == R.id.layout_add_to_address) {
            ((BaseActivity) getActivity()).hideSoftKeyBoard();
            openAddressSelector(1, toAddressView.getObjects());
            return;
        }
        if (id == R.id.layout_add_cc_address) {
            ((BaseActivity) getActivity()).hideSoftKeyBoard();
            openAddressSelector(2, ccAddressView.getObjects());
            return;
        }
        if (id == R.id.layout_add_bcc_address) {
            ((BaseActivity) getActivity()).hideSoftKeyBoard();
            openAddressSelector(3, bccAddressView.getObjects());
            return;
        }
        if (id == R.id.layout_encrypt) {
            // When encryption is on, a tap turns it off directly. Turning it on goes through the
            // confirmation sheet.
            if (isEncryptEnabled()) {
                setEncryptState(false);
            } else {
                showEncryptDialog();
            }
            return;
        }
        if (id == R.id.tv_cc_bcc) {
            // Opening cc/bcc also moves focus into the cc field.
            showCcBcc(true);
            return;
        }

        if (id == R.id.layout_add_attachment) {
            showAddAttachmentOptions();
            return;
        }
    }

    /**
     * Each item checks the nine-attachment cap when it is tapped rather than when the sheet opens,
     * and the album is further limited to the slots left.
     */
    public void showAddAttachmentOptions() {
        LogUtils.debug(TAG, "showAddFileOrPicOption");
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.add));

        dialog.addItem(getResources().getString(R.string.add_attachment_take_photo),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // 发送附件数量限制
                        if (getAttachmentCount() >= 9) {
                            String maxNumber = getResources().getString(R.string.max_attachment_size);
                            Toast.makeText(getContext(), maxNumber, Toast.LENGTH_LONG).show();
                            return;
                        }
                        openCamera();
                    }
                });

        dialog.addItem(getResources().getString(R.string.add_attachment_album),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // 发送附件数量限制
                        if (getAttachmentCount() >= 9) {
                            String maxNumber = getResources().getString(R.string.max_attachment_size);
                            Toast.makeText(getContext(), maxNumber, Toast.LENGTH_LONG).show();
                            return;
                        }
                        openAlbum();
                    }
                });

        dialog.addItem(getResources().getString(R.string.add_attachment_file),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // 发送附件数量限制
                        if (getAttachmentCount() >= 9) {
                            String maxNumber = getResources().getString(R.string.max_attachment_size);
                            Toast.makeText(getContext(), maxNumber, Toast.LENGTH_LONG).show();
                            return;
                        }
                        /*open file picker*/
                        openFilePicker();
                    }
                });
        dialog.addItem(getResources().getString(R.string.archive),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // 发送附件数量限制
                        if (getAttachmentCount() >= 9) {
                            String maxNumber = getResources().getString(R.string.max_attachment_size);
                            Toast.makeText(getContext(), maxNumber, Toast.LENGTH_LONG).show();
                            return;
                        }
                        openArchiveSelect();
                    }
                });
        dialog.addItem(getResources().getString(R.string.cloud_drive),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // 发送附件数量限制
                        if (getAttachmentCount() >= 9) {
                            String maxNumber = getResources().getString(R.string.max_attachment_size);
                            Toast.makeText(getContext(), maxNumber, Toast.LENGTH_LONG).show();
                            return;
                        }
                        openCloudDriveSelect();
                    }
                });
        dialog.show();
    }

    /**
     * Every user in the map is added to the field for types 1 to 3; any other type adds nothing.
     */
    public void onEventMainThread(EmailToAddressEvent event) {
        LogUtils.debug(TAG, "EBEmailToAddress");
        int type = event.getType();
        Map<String, User> userMap = event.getUserMap();
        EmailAddressTextView emailAddressTextView = null;
        if (type == 1) {
            emailAddressTextView = toAddressView;
        } else if (type == 2) {
            emailAddressTextView = ccAddressView;
        } else if (type == 3) {
            emailAddressTextView = bccAddressView;
        } else {
            LogUtils.debug(TAG, "EBEmailToAddress type" + type + " is not defined>!");
        }
        if (emailAddressTextView == null) {
            LogUtils.debug(TAG, "EBEmailToAddress emailAddressTextView is null >!");
            return;
        }
        for (Map.Entry<String, User> entry : userMap.entrySet()) {
            emailAddressTextView.addObject(entry.getValue());
        }
    }

    public void onEventMainThread(EventSwitchActivityTask event) {
        // A save event stores a draft quietly, with no progress dialog and without closing the
        // page; otherwise a changed draft is deleted. With no changes neither happens.
        boolean save = event.isSave();
        DraftCheckCallback callback;
        if (save) {
            callback = new DraftCheckCallback() {
                @Override
                public void onDraftCheckResult(boolean ifNeed) {
                    LogUtils.debug(TAG, "checkIfNeedSaveDraft ifNeed=" + ifNeed);
                    if (ifNeed) {
                        saveDraft(false, false);
                    } else {
                        LogUtils.debug(TAG, "no need to save draft>warn!");
                    }
                }
            };
        } else {
            callback = new DraftCheckCallback() {
                @Override
                public void onDraftCheckResult(boolean ifNeed) {
                    LogUtils.debug(TAG, "checkIfNeedSaveDraft ifNeed=" + ifNeed);
                    if (ifNeed) {
                        deleteDraft();
                    } else {
                        LogUtils.debug(TAG, "no need to delDraft>warn!");
                    }
                }
            };
        }
        checkIfNeedSaveDraft(callback);
    }

    public void onEventMainThread(SelectEmailSendUserListEvent event) {
        LogUtils.debug(TAG, "onEventMainThread EBSelectEmailSendUserList");
        // The field comes from the type in the returned bundle, and the selected users are
        // appended to it.
        List<User> selectEmailSendUserList = event.getUserList();
        Bundle bundle = event.getBundle();
        if (bundle == null){
            LogUtils.debug(TAG, "onEventMainThread EBSelectEmailSendUserList bundle is null>error!");
            return;
        }

        EmailAddressTextView emailAddressTextView = null;
        int emailAddressType = bundle.getInt("email_address_type");
        if (emailAddressType == 1) {
            emailAddressTextView = toAddressView;
        } else if (emailAddressType == 2) {
            emailAddressTextView = ccAddressView;
        } else if (emailAddressType == 3) {
            emailAddressTextView = bccAddressView;
        } else {
            LogUtils.debug(TAG, "onEventMainThread EBSelectEmailSendUserList emailAddressType=" + emailAddressType + " not support>error!");
            return;
        }

        emailAddressTextView.addObjects(selectEmailSendUserList); // 直接添加发送列表
    }

    @Override
    public boolean handleBackPressed() {
        // Back is always consumed: an active download is cancelled first, an open suggestion popup
        // closed next, and only then is the draft checked; the page closes from the callback or
        // from the save-draft sheet.
        if (!TextUtils.isEmpty(downloadTaskId)) {
            attachmentDownloader.cancelDownload(downloadTaskId);
            dismissProgressDialog();
            downloadTaskId = null;
            return true;
        }
        if (addressFilterPopWin != null && addressFilterPopWin.isShowing()) {
            dismissAddressFilterPopWin();
            return true;
        }
        checkIfNeedSaveDraft(new DraftCheckCallback() {
            @Override
            public void onDraftCheckResult(boolean ifNeed) {
                LogUtils.debug(TAG, "checkIfNeedSaveDraft ifNeed=" + ifNeed);
                if (ifNeed) {
                    showSaveDraftDialog();
                } else {
                    LogUtils.debug(TAG, "no need to showSaveDraftDialog>warn!");
                    getActivity().finish();
                }
            }
        });
        return true;
    }
}
