/*
 * Shows one email on its own screen and lets the user reply, forward, delete, resend or move it
 * out of spam. onCreate reads the launch extras, builds the views, then asks EmailDetailPresenter
 * to load the email. The presenter's callbacks drive the rest: on success they store emailContent,
 * fill the header, HTML body and attachment list, and mark the email read; on failure they show a
 * dialog that closes the screen. Tapping an attachment opens its local file, or starts a download
 * whose id is kept in downloadTaskId so that Back can cancel it. Deletes, read changes and moves
 * are posted on EventBus.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.email.EmailAttachmentsAdapter;
import com.nordevan.pellaro.activity.cloud.EmailAttachmentActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailDeleteCallback;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.EmailContent.Address;
import com.nordevan.pellaro.email.model.EmailContent.Attachment;
import com.nordevan.pellaro.event.EmailDeleteEvent;
import com.nordevan.pellaro.event.EmailSetReadEvent;
import com.nordevan.pellaro.event.email.EmailMoveToNormalEvent;
import com.nordevan.pellaro.manager.WebViewManager;
import com.nordevan.pellaro.presenter.email.EmailDetailPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.FullyLinearLayoutManager;
import com.nordevan.pellaro.view.ScrollWebView;
import com.nordevan.email.util.EmailFlagUtil;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 邮件详情
 */
public class EmailDetailActivity extends BaseActivity {

    private static final String TAG = "EmailDetailActivity";

    private TextView titleView;
    private ImageView encryptIcon;
    private TextView timeView;
    private LinearLayout fromLayout, toLayout;
    private TextView fromView, toView;
    private LinearLayout ccLayout;
    private TextView ccView;
    private ScrollWebView webView;
    private RecyclerView attachmentsRecyclerView;
    private TextView replyView, replyAllView, forwardView;
    private CommonDialog loadFailDialog;

    /**
     * Filled from the launch Bundle by parseIntentExtras; all of these stay null (readFlag 0) when
     * the activity is started without extras.
     */
    private String emailId;
    private String boxType;
    private String customBoxType;
    private String filePath;
    private int readFlag;
    /**
     * Null until onGetEmailDetailSuccess assigns it, so the address click handlers and
     * hasAttachment check for null before using it.
     */
    private EmailContent emailContent;
    private EmailDetailPresenter presenter;
    private EmailAttachmentsAdapter attachmentsAdapter;
    /**
     * Non-null only while an attachment download is running; every download callback resets it to
     * null, and clickBack reads it to decide between cancelling and leaving.
     */
    private String downloadTaskId;
    private WebViewManager webViewManager;
    CommonDialog deleteDialog;
    ActionSheetDialog moreDialog;
    ActionSheetDialog includeDialog;
    /**
     * Computed once in initViews from the box types; onClick reads it to decide what the rightmost
     * title button does.
     */
    private boolean showMoreMenu = false;

    /**
     * 获取传递过来的参数
     */
    private void parseIntentExtras() {
        // Both launch methods always put all five keys, so a missing Bundle only happens when
        // another caller starts the activity directly; getInt then yields 0 for the flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "getIntentBundle bundle is null");
            return;
        }

        emailId = bundle.getString("email_id");
        boxType = bundle.getString("email_box_type");
        filePath = bundle.getString("email_file_path");
        readFlag = bundle.getInt("email_read_flag");
        customBoxType = bundle.getString("email_custom_box_type");
    }

    /**
     * Wraps the single attachment in a map keyed by its adapter position, so
     * onDownloadAttachmentSuccess can find which row to replace; the returned task id is kept for
     * clickBack.
     */
    private void downloadAttachment(int index, Attachment attachment) {
        LogUtils.log(TAG, "downloadEmailAttachment index=" + index);
        if (attachment == null) {
            LogUtils.log(TAG,
                       "downloadEmailAttachment attachment is null>error!");
            return;
        }
        showProgressDialog(R.string.loading);
        Map<Integer, Attachment> map = new HashMap<>();
        map.put(index, attachment);
        downloadTaskId = presenter.downloadAttachments(0, EmailDetailActivity.this, emailId, map);
    }

    /**
     * 打开EmailDetailActivity界面
     *
     * @param activity     activity
     * @param emailId      邮件Id
     * @param emailBoxType 邮箱类型
     * @param filePath     邮件详情外部存储路径
     * @param readFlag     邮件的FLAG，用于判断此邮件是否已读
     */
    public static void launchWithBoxType(Context activity, String emailId, String emailBoxType,
                                         String filePath, int readFlag) {
        // Same extras as launchWithCustomBox, but the custom box is fixed to "normal", so only a
        // Sent or outbox email gets the more menu from this entry point.
        Bundle bundle = new Bundle();
        bundle.putString("email_id", emailId);
        bundle.putString("email_box_type", emailBoxType);
        bundle.putString("email_custom_box_type", "normal");
        bundle.putString("email_file_path", filePath);
        bundle.putInt("email_read_flag", readFlag);
        LogUtils.log(TAG, "chatRoomGoToActivity emailId=" + emailId + ",emailBoxType="
                + emailBoxType + ",emailFilePath=" + filePath + ",flag=" + readFlag);
        ActivityUtils.startActivity(activity, EmailDetailActivity.class, bundle);
    }

    /**
     * 打开EmailDetailActivity界面，并指定自定义文件夹类型
     *
     * @param context       context
     * @param emailId       邮件Id
     * @param emailBoxType  邮箱类型
     * @param customBoxType 自定义文件夹类型,如垃圾邮件等
     * @param filePath      邮件详情外部存储路径
     * @param readFlag      邮件的FLAG，用于判断此邮件是否已读
     */
    public static void launchWithCustomBox(Context context, String emailId, String emailBoxType,
                                           String customBoxType, String filePath, int readFlag) {
        // Use this entry point to open an email from a custom folder; customBoxType "spam" adds
        // the move-to-normal item to the more menu.
        Bundle bundle = new Bundle();
        bundle.putString("email_id", emailId);
        bundle.putString("email_box_type", emailBoxType);
        bundle.putString("email_custom_box_type", customBoxType);
        bundle.putString("email_file_path", filePath);
        bundle.putInt("email_read_flag", readFlag);
        LogUtils.log(TAG, "gotoActivity emailId=" + emailId + ",emailBoxType="
                + emailBoxType + ",emailFilePath=" + filePath + ",flag=" + readFlag);
        ActivityUtils.startActivity(context, EmailDetailActivity.class, bundle);
    }

    /**
     * 显示邮件详情到界面中
     */
    private void showEmailDetail(EmailContent emailContent) {
        LogUtils.log(TAG, "showEmailDetail");
        // A null result leaves the header, body and attachment list as laid out in the XML, with
        // no toast.
        if (emailContent == null) {
            LogUtils.log(TAG, "showEmailDetail emailContent ->null!");
            return;
        }

        String subject = emailContent.getSubject();
        // The returned flag is not used; the read decision in markAsRead relies on the readFlag
        // passed in the Intent instead.
        emailContent.getFlag();

        int encryptType = emailContent.getEncryptType();
        String sendTimeFormat = emailContent.getSendTimeFormat();
        Address mAddress = emailContent.getFromAddress();
        String toTextView = emailContent.getToAddressDisplayString();
        String ccDisplay = emailContent.getCcAddressDisplayString();

        List<Attachment> attachmentList = emailContent.getAttachments();//该邮件的附件
        titleView.setText(subject);
        // Any encrypt type other than 0 shows the lock icon, for example 1 or 2 both show it.
        encryptIcon.setVisibility((encryptType == 0) ? View.GONE : View.VISIBLE);
        timeView.setText(sendTimeFormat);
        fromView.setText(mAddress.getDisplay());
        toView.setText(toTextView);
        ccView.setText(ccDisplay);

        String html = getHtmlContent(emailContent);
        // The HTML string is loaded as data with no base URL; getHtmlContent has already combined
        // the body text with the inline attachments map.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        LogUtils.log(TAG, "showEmailDetail WebView.loadDataWithBaseURL");
        // With no attachments showAttachments is never called, so attachmentsAdapter stays null;
        // onDownloadAttachmentSuccess checks for that case.
        if (attachmentList != null && attachmentList.size() > 0) {
            showAttachments(attachmentList);
        }
    }

    /**
     * @param fileName 附件文件名
     * @param filePath 附件解密路径
     */
    private void openFile(String fileName, String filePath, View view) {
        LogUtils.log(TAG, "openFile fileName=" + fileName + ", filePath=" + filePath);
        // An empty path and a path whose file is missing give the same toast, so the user sees one
        // message for both cases.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.log(TAG, "click email Attachment item filePath is null>!");
            toast(R.string.the_local_file_cannot_be_found);
            return;
        }
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            LogUtils.log(TAG, "click email Attachment item file not exists>!");
            toast(R.string.the_local_file_cannot_be_found);
            return;
        }

        //属性:local_decrypt_uri 解密存储路径
        CloudDrivePojo pojo = new CloudDrivePojo();
        pojo.setFile_name(fileName);
        pojo.setLocal_decrypt_uri(filePath);
        EmailAttachmentActivity.launch(this, pojo);
    }

    /**
     * 跳转至联系人列表界面
     *
     * @param addressList addressList
     */
    private void gotoRecipients(List<Address> addressList) {
        LogUtils.log(TAG, "gotoRecipientsActivity");
        // A null or empty list returns quickly, so callers may pass whatever address array the
        // email holds.
        if (addressList == null || addressList.size() == 0) {
            LogUtils.log(TAG, "gotoRecipientsActivity is null");
            return;
        }
        RecipientsActivity.start(EmailDetailActivity.this, addressList);
    }

    private String getHtmlContent(EmailContent emailContent) {
        // Returns an empty string rather than null, so loadDataWithBaseURL always gets a value.
        if (emailContent == null) {
            return "";
        }

        String content = emailContent.getContent();
        Map<String, Attachment> inlineAttachmentsMap = emailContent.getInlineAttachmentsMap();

        return EmailHtmlUtils.buildHtml(content, inlineAttachmentsMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews calls shouldShowMoreMenu, which needs boxType and
        // customBoxType from the extras; listeners need the views found in initViews; loadEmail
        // comes last because its callbacks write into those views.
        parseIntentExtras();
        initViews();
        setClickListeners();
        loadEmail();
    }

    /** 初始化 */
    private void initViews() {
        setMidText(R.string.email_detail);
        showMoreMenu = shouldShowMoreMenu();
        // With the menu the right button opens it and the right-left button deletes; without it
        // the right button itself deletes, which onClick mirrors through its case fall-through.
        if (showMoreMenu) {
            setRightImageView(R.drawable.ic_email_more);
            setRightLeftImageView(R.drawable.ic_email_deleted);
        } else {
            setRightImageView(R.drawable.ic_email_deleted);
        }
        // The findViewById calls below only work after this layout is set.
        setContentView(R.layout.page_email_detail);

        titleView = (TextView) findViewById(R.id.tv_title);
        encryptIcon = (ImageView) findViewById(R.id.iv_encrypt);
        timeView = (TextView) findViewById(R.id.tv_time);

        fromLayout = (LinearLayout) findViewById(R.id.layout_from);
        toLayout = (LinearLayout) findViewById(R.id.layout_send_to);
        fromView = (TextView) findViewById(R.id.tv_from);
        toView = (TextView) findViewById(R.id.tv_to);

        ccLayout = (LinearLayout) findViewById(R.id.layout_cc);
        ccView = (TextView) findViewById(R.id.tv_cc);

        initWebView();

        replyView = (TextView) findViewById(R.id.iv_reply);
        replyAllView = (TextView) findViewById(R.id.iv_reply_all);
        forwardView = (TextView) findViewById(R.id.iv_forward);

        initRecyclerView();
    }

    private void showAttachments(List<Attachment> list) {
        // The adapter and its click listener are created on the first non-empty list and reused on
        // any later call.
        if (attachmentsAdapter == null) {
            attachmentsAdapter = new EmailAttachmentsAdapter(this);
            attachmentsRecyclerView.setAdapter(attachmentsAdapter);
            attachmentsAdapter
                    .setOnItemClickListener(new EmailAttachmentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view,
                                              Attachment attachment, int position) {
                            LogUtils.log(TAG, "click email Attachment item");
                            String filePath = attachment.getPath();
                            String fileName = attachment.getFileName();
                            // A missing path or a path whose file was removed both lead to a
                            // download; only an existing file is opened directly.
                            if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
                                downloadAttachment(position, attachment);
                            } else {
                                openFile(fileName, filePath, view);
                            }

                        }
                    });
        }
        // Clearing before adding replaces the rows rather than appending, so a second call with
        // the same list does not duplicate items.
        attachmentsAdapter.clear();
        attachmentsAdapter.addAll(list);
        attachmentsAdapter.notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        // Reply and reply-all differ only in the int code passed to EmailWriteActivity.start (3
        // and 4); emailContent is passed as it stands, null if the load has not finished.
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailWriteActivity.start(EmailDetailActivity.this, emailId, boxType,
                        3, emailContent);
            }
        });
        replyAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailWriteActivity.start(EmailDetailActivity.this, emailId, boxType,
                        4, emailContent);
            }
        });
        forwardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                forward();
            }
        });

        // The sender is wrapped in a one-element list so that RecipientsActivity gets the same
        // list type as for the To and Cc rows.
        fromLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "click mFromTextView");
                if (emailContent == null) {
                    LogUtils.log(TAG, "mEmailContent is null>!");
                    return;
                }
                Address address = emailContent.getFromAddress();

                List<Address> addressList = new ArrayList<>();
                addressList.add(address);
                gotoRecipients(addressList);
            }
        });

        toLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "click mToTextView");
                if (emailContent == null) {
                    LogUtils.log(TAG, "mToTextView is null>!");
                    return;
                }

                // Arrays.asList gives a fixed-size list backed by this array, which is handed to
                // RecipientsActivity without copying here.
                Address[] addressArray = emailContent.getToAddress();
                if (addressArray == null || addressArray.length == 0) {
                    LogUtils.log(TAG, "EmailContent.Address[] is null>!");
                    return;
                }

                List<Address> addressList = Arrays.asList(addressArray);
                gotoRecipients(addressList);
            }
        });

        ccLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "click mCcLayout");
                if (emailContent == null) {
                    LogUtils.log(TAG, "mCcLayout is null>!");
                    return;
                }

                Address[] addressArray = emailContent.getCcAddress();
                if (addressArray == null || addressArray.length == 0) {
                    LogUtils.log(TAG, "EmailContent.Address[] is null>!");
                    return;
                }

                List<Address> addressList = Arrays.asList(addressArray);
                gotoRecipients(addressList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // rightLayout falls through into the delete case when showMoreMenu is false; for example
        // boxType "INBOX" with customBoxType "normal" makes the right button show the delete
        // confirmation.
        switch (view.getId()) {
            case R.id.rightLayout:
                if (showMoreMenu) {
                    showMoreDialog();
                    break;
                }
                // 不显示更多菜单时，右侧按钮即为删除
            case R.id.rightLeftButton:
                showDeleteConfirmDialog();
                break;

        }
    }

    private void showDeleteConfirmDialog() {
        LogUtils.log(TAG, "showCheckIfDeleteEmailDialog");
        // Built once and reused; setCancelable(false) means the dialog closes only through Cancel
        // or Delete, and only Delete goes on to deleteEmail.
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(this).builder()
                    .setTitle(getResources().getString(R.string.hint))
                    .setMessage(getString(R.string.warn_delete_email))
                    .setCancelable(false).setNegativeButton(getString(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtils.log(TAG, "showCheckIfDeleteEmailDialog cancel");
                        }
                    }).setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteEmail();
                        }
                    });
        }
        deleteDialog.show();
    }

    private void forward() {
        // With attachments the user first chooses whether to include them; with none the writer
        // opens at once with code 2, the same call as the include choice.
        if (hasAttachment()) {
            showIncludeAttachmentsDialog();
        } else {
            EmailWriteActivity.start(EmailDetailActivity.this, emailId, boxType,
                    2, emailContent);
        }

    }

    private void showMoreDialog() {
        LogUtils.log(TAG, "showMoreDialog");
        // Built once on first use; its items depend only on boxType and customBoxType, which do
        // not change after onCreate, so the cached dialog stays correct.
        if (moreDialog == null) {
            moreDialog = new ActionSheetDialog(this).build().setCancelable(true)
                    .setCanceledOnTouchOutside(true);

            // The match is exact and case-sensitive: "Sent" and "outbox" qualify, but "sent" or
            // "Outbox" would not.
            if ("Sent".equals(boxType) || "outbox".equals(boxType)) {
                moreDialog.addItem(getString(R.string.send_again),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                EmailWriteActivity.start(EmailDetailActivity.this, emailId,
                                        boxType, 5, emailContent);
                            }
                        });
            }

            // An email can satisfy both checks, for example boxType "Sent" with customBoxType
            // "spam", and then both items appear.
            if ("spam".equals(customBoxType)) {
                moreDialog.addItem(getString(R.string.move_to_normal),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                moveToNormal();
                            }
                        });
            }

        }
        moreDialog.show();
    }

    /**
     * Uses the same conditions that add items in showMoreDialog, so whenever the menu button is
     * shown the sheet holds at least one item.
     */
    private boolean shouldShowMoreMenu() {
        return "Sent".equals(boxType) || "outbox".equals(boxType) || "spam"
                .equals(customBoxType);
    }

    private void moveToNormal() {
        LogUtils.log(TAG, "moveToNormal");
        showProgressDialog(R.string.in_processing);
        // The database update runs on Bolts' background executor and the continuation on the UI
        // thread, so the dialog, toast and finish happen on the main thread.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                DatabaseManager.getDao(EmailDao.class).updateCustomBoxType(EmailManager.getCurrentAccount(false),
                        emailId, "normal");
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            // continueWith runs whether or not the update task faulted; the task's result or error
            // is not inspected, so the event, toast and finish happen in both cases.
            @Override
            public Void then(Task<Void> task) {
                dismissProgressDialog();
                // Posts the email id so that other screens holding this email can react to the
                // move before this screen closes.
                EventBus.getDefault().post(new EmailMoveToNormalEvent(emailId));
                toast(R.string.have_move_to_normal);
                EmailDetailActivity.this.finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    private boolean hasAttachment() {
        LogUtils.log(TAG, "checkIfHasAttachment");
        if (emailContent == null) {
            return false;
        }
        List<Attachment> list = emailContent.getAttachments();
        // Only regular attachments count; inline attachments come from a different map and are not
        // checked here.
        return list != null && list.size() != 0;
    }

    private void showIncludeAttachmentsDialog() {
        LogUtils.log(TAG, "showIncludeAttachmentsDialog");

        // Unlike the delete and more dialogs, this sheet is rebuilt on every forward tap and
        // replaces the previous instance in includeDialog.
        includeDialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.include_attchments_from_orignal_email));

        // Include calls the plain start with code 2; not include calls startWithAttachment with
        // false, the only path here that passes that flag.
        includeDialog.addItem(getString(R.string.include),
                              ActionSheetDialog.SheetItemColor.Blue,
                              new ActionSheetDialog.OnItemClickListener() {
                                  @Override
                                  public void onClick(int which) {
                                      EmailWriteActivity
                                              .start(EmailDetailActivity.this, emailId, boxType,
                                                      2, emailContent);
                                  }
                              });

        includeDialog.addItem(getString(R.string.not_include), ActionSheetDialog.SheetItemColor.Blue,
                              new ActionSheetDialog.OnItemClickListener() {
                                  @Override
                                  public void onClick(int which) {
                                      EmailWriteActivity
                                              .startWithAttachment(EmailDetailActivity.this,
                                                                   emailId,
                                                                   boxType, 2, emailContent,
                                                                   false);
                                  }
                              });

        includeDialog.show();
    }

    /**
     * 删除邮件
     */
    private void deleteEmail() {
        LogUtils.log(TAG, "deleteMail");
        // The progress dialog is dismissed in both callbacks, so each path must keep that call or
        // the spinner stays on screen.
        showProgressDialog(R.string.in_processing);
        EmailManager.deleteEmail(EmailDetailActivity.this, emailId,
                new EmailDeleteCallback() {
                    @Override
                    public void onDeleteSuccess(List<String> successDeletedEmailIdList) {
                        LogUtils.log(TAG, "delEmailReadSuccess");
                        dismissProgressDialog();
                        toast(R.string.email_delete_success);
                        // The event carries the list of ids the callback reports as deleted, and
                        // the screen then closes because the email is gone.
                        EventBus.getDefault().post(new EmailDeleteEvent(true, null,
                                successDeletedEmailIdList));
                        EmailDetailActivity.this.finish();

                    }

                    @Override
                    public void onDeleteFailed(List<String> successDeletedEmailIdList, int errorCode,
                                          String errorMsg) {
                        LogUtils.log(TAG, "delEmailReadFailed errorCode=" + errorCode
                                + ",errorMsg=" + errorMsg);
                        dismissProgressDialog();
                        // On failure only the error text is shown and the screen stays open, so
                        // the user can try again.
                        toast(errorMsg);
                    }
                });
    }

    /**
     * 初始化webview控件
     */
    private void initWebView() {
        webView = (ScrollWebView) findViewById(R.id.webview);
        // Settings for the WebView come from WebViewManager; this activity keeps the reference
        // only for loading HTML and for onDestroy.
        webViewManager = new WebViewManager(this, webView);
    }

    /**
     * 初始化RecyclerView列表
     */
    private void initRecyclerView() {
        attachmentsRecyclerView = (RecyclerView) findViewById(R.id.attachments_recycler_view);
        // FullyLinearLayoutManager with nested scrolling off keeps the list from taking scroll
        // gestures of its own, and setHasFixedSize means size changes in the adapter's content do
        // not ask the RecyclerView itself to re-measure.
        attachmentsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        attachmentsRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        attachmentsRecyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default one of DividerItemDecoration, drawn between
        // rows of the vertical list.
        Drawable drawable = getResources().getDrawable(R.drawable.divider_recycler);
        itemDecoration.setDrawable(drawable);
        attachmentsRecyclerView.addItemDecoration(itemDecoration);
        attachmentsRecyclerView.setNestedScrollingEnabled(false);
    }

    private void loadEmail() {
        // The presenter must exist before fetchEmailDetail calls getEmailDetail on it.
        initPresenter();
        fetchEmailDetail();
    }

    private void initPresenter() {
        presenter = new EmailDetailPresenter(
                new EmailDetailPresenter.Callback() {
                    @Override
                    public void onGetEmailDetailSuccess(String emailId, EmailContent emailContent) {
                        LogUtils.log(TAG, "onGetEmailDetailSuccess emailId=" + emailId);
                        dismissProgressDialog();
                        // The field is assigned before rendering so that click handlers and
                        // hasAttachment see the loaded content.
                        EmailDetailActivity.this.emailContent = emailContent;
                        showEmailDetail(emailContent);
                        // Read marking runs only after a successful load, so a failed load leaves
                        // the email unread.
                        markAsRead();
                    }

                    @Override
                    public void onGetEmailDetailFailed(String msg) {
                        LogUtils.log(TAG, "onGetEmailDetailFailed msg=" + msg);
                        dismissProgressDialog();
                        // The failure dialog can only be dismissed with OK, which closes the
                        // screen, since there is no content to show.
                        showLoadFailedDialog();

                    }

                    @Override
                    public void onSetEmailReadSuccess(String email_id, String boxType) {
                        LogUtils.log(TAG,
                                "onSetEmailReadSuccess email_id=" + email_id + ",boxType=" + boxType);
                        // Passes on the email id and box type from the callback so that list
                        // screens can update their read state.
                        EventBus.getDefault().post(new EmailSetReadEvent(email_id, boxType));
                    }

                    @Override
                    public void onSetEmailReadFailed(String email_id, String mailboxType, int errorCode,
                                          String errorMsg) {
                        LogUtils.log(TAG, "onSetEmailReadFailed email_id=" + email_id + ",boxType="
                                + mailboxType + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                    }

                    @Override
                    public void onDownloadAttachmentFailed(int taskKey, int errorCode,
                                          String errorMsg) {
                        LogUtils.log(TAG, "downloadEmailAttachmentFailed");
                        dismissProgressDialog();
                        // Each of the three download callbacks clears the id, so a later Back
                        // press leaves the screen instead of cancelling a finished task.
                        downloadTaskId = null;
                        toast(errorMsg);
                    }

                    @Override
                    public void onDownloadAttachmentSuccess(int taskKey, Map<Integer, Attachment> map) {
                        LogUtils.log(TAG, "downloadEmailAttachmentSuccess");
                        dismissProgressDialog();
                        downloadTaskId = null;
                        if (map == null || map.size() <= 0) {
                            return;
                        }

                        Iterator<Map.Entry<Integer, Attachment>> entrys = map.entrySet().iterator();
                        // Only the first entry is used, since downloadAttachment always submits a
                        // map with a single entry.
                        if (entrys.hasNext()) {
                            Map.Entry<Integer, Attachment> entry = entrys.next();
                            Integer key = entry.getKey();
                            int keyNumber = key;
                            Attachment attachment = entry.getValue();

                            if (EmailDetailActivity.this.attachmentsAdapter == null) {
                                LogUtils.log(TAG,
                                        "downloadEmailAttachmentSuccess mEmailDetailAttachmentsAdapter is null>error!");
                                return;
                            }
                            List<Attachment> list = EmailDetailActivity.this.attachmentsAdapter
                                    .getDataList();
                            if (attachment == null || list.size() == 0) {
                                LogUtils.log(TAG,
                                        "downloadEmailAttachmentSuccess attachmentList is null>error!");
                                return;
                            }

                            // The key is the adapter position given in downloadAttachment; for
                            // example tapping row 1 of 3 sends {1: attachment}, passes this check,
                            // replaces list item 1 with the downloaded attachment, then opens it.
                            if (keyNumber < 0 || keyNumber >= list.size()) {
                                LogUtils.log(TAG,
                                        "downloadEmailAttachmentSuccess key =" + keyNumber
                                                + " not illegal>error!");
                                return;
                            }

                            // Remove then add at the same index swaps the entry in place, so the
                            // other rows keep their positions and the new path is used on the next
                            // tap.
                            list.remove(keyNumber);
                            list.add(keyNumber, attachment);

                            View view = attachmentsRecyclerView.getChildAt(keyNumber);
                            openFile(attachment.getFileName(), attachment.getPath(), view);

                        }
                    }

                    @Override
                    public void onDownloadPartAttachment(int taskKey, Map<Integer, Attachment> map) {
                        LogUtils.log(TAG, "downloadPartEmailAttachment");
                        // A partial download only closes the spinner and clears the task id;
                        // nothing is opened and the list is not updated.
                        dismissProgressDialog();
                        downloadTaskId = null;
                    }
                });
    }

    private void showLoadFailedDialog() {
        // Built once and reused; it cannot be cancelled, so OK is the only way out and it finishes
        // the activity.
        if (loadFailDialog == null) {
            loadFailDialog = new CommonDialog(this).builder()
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.hint))
                    .setMessage(getString(R.string.mail_failed_to_load))
                    .setPositiveButton(getString(R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EmailDetailActivity.this.finish();
                        }
                    });
        }

        loadFailDialog.show();
    }

    /**
     * 获取邮件详情
     */
    private void fetchEmailDetail() {
        showLoadingPager(R.string.loading);
        // The result arrives through the presenter Callback built in initPresenter, either
        // onGetEmailDetailSuccess or onGetEmailDetailFailed.
        presenter.getEmailDetail(EmailDetailActivity.this, emailId, boxType, filePath);
    }

    /**
     * 将此邮件设置为已读
     */
    private void markAsRead() {
        // The decision uses the flag passed at launch; the box name sent with the request is
        // always the constant "INBOX", whatever boxType holds.
        if (!EmailFlagUtil.isRead(readFlag)) {
            presenter.setEmailRead(EmailDetailActivity.this, emailId, "INBOX");
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy; a null parent or one that is not
        // a ViewGroup throws, which is caught and only printed so the destroy below still runs.
        if (webView != null) {
            webView.clearHistory();
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView.destroy();
            // Clearing the field stops later code from touching a destroyed WebView;
            // super.onDestroy runs last, after the view is released.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void clickBack() {
        // While a download runs, the first Back cancels it and stays on the screen; only a Back
        // with no running download leaves through the base class.
        if (!TextUtils.isEmpty(downloadTaskId)) {
            presenter.cancelDownload(downloadTaskId);
            dismissProgressDialog();
            downloadTaskId = null;
        } else {
            super.clickBack();
        }
    }
}
