/*
 * Hosts a WebView screen that loads the URL from its launch Intent and can open a native video
 * player above the web content when the page asks for one. initView binds the views, and initData
 * then installs the page and chrome clients and a download listener before loading the URL.
 * onPageFinished injects a bridge script from assets so the page and Java can call each other.
 * Long-pressing an image offers to save it, either by decoding a data URI in the background or by
 * downloading an http link. File-chooser requests from the page wait in one of two pending
 * callbacks until onActivityResult, a permission refusal or a dialog cancel answers them, and the
 * onEventMainThread handlers open or close the video area and pass encoded files back to page
 * functions.
 */
package com.nordevan.pellaro.activity.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.event.CloseNativeVideoPageEvent;
import com.nordevan.pellaro.event.NativeVideoEvent;
import com.nordevan.pellaro.event.FilePathCallbackEvent;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.DownloadProgressListener;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.jsbridge.JavaScriptBridge;
import com.nordevan.pellaro.utils.ActivityStackUtils;
import com.nordevan.pellaro.utils.Base64Util;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.BrowserUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.FileExtensionUtils;
import com.nordevan.pellaro.utils.FileProviderUtil;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.ShareUtil;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.ScrollWebView;
import com.example.gsyvideoplayer.video.PreViewGSYVideoPlayer;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 【说明】
 * 支持DownLoadListener接口用于响应网页下载链接（交给浏览器打开）
 * 支持WebChromeClient接口用于处理JS的Alert窗体、网站Title、加载进度等
 * 支持WebViewClient接口用于处理如页面开始加载、加载完成、加载错误等事件
 * 支持WebViewJavascriptBridge（JavaScriptBridge.java）用于JS与Java的双向通信
 * 支持长按图片保存
 */
public class BrowserWithVideoActivity extends GSYBaseActivityDetailExp {

    /**
     * Keys for the more-options sheet. showMoreOptionAlertDialog compares each configured entry
     * with these four strings, and it logs and skips any entry that matches none of them.
     */
    private static final String kWBSendToChat = "kWBSendToChat";
    private static final String kWBShare = "kWBShare";
    private static final String kWBRefresh = "kWBRefresh";
    private static final String kWBOpenInWebBrowser = "kWBOpenInWebBrowser";

    /**
     * Default entries and order of the more-options sheet, used whenever mShowBtOptionArray is
     * null or empty.
     */
    private static final String[] SshowBtOptionArray = {
            kWBSendToChat, kWBShare, kWBRefresh, kWBOpenInWebBrowser
    };

    /**
     * Bundle keys that getIntent writes and initIntentExtras reads back, so the two must stay in
     * step.
     */
    private final static String URL = "url";
    private final static String TITLE = "title";

    /**
     * onActivityResult uses a result for this request code only when resultCode is 1. That is a
     * custom code, not RESULT_OK, which is -1.
     */
    public final static int REQUEST_GO_SCAN_QR_CODE = 1;
    /**
     * Request code for album picks. Camera captures use the changing mTakeCameraCode instead,
     * which lies between 100 and 199 and so never collides with this value.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 99;
    private static final int TAKE_CAMERA = 98;

    private ProgressBar mProgressBar;
    private ScrollWebView mWebView;
    private String mUrl;
    /**
     * The page currently being loaded, updated on page start, on page finish and on each
     * navigation checked by shouldOverrideUrlLoading. Sharing and opening in an outside browser
     * read this field, while mUrl stays the launch URL.
     */
    private String mCurrentLoadUrl;
    private String mTitle;

    private ActionSheetDialog mOptionDialog;
    private ActionSheetDialog mPhotoAlbumDialog;
    /**
     * Pending answer for onShowFileChooser. Each path that answers it sets the field back to null,
     * so the WebView gets one reply per request.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    private WebViewSettings mWebViewSettings;
    /**
     * Pending answer for the single-Uri openFileChooser overloads. When both this field and
     * mUploadMessageAboveL are set, this one is answered first.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code of the latest camera capture. Its starting value of 100 lets onActivityResult
     * compare against it before any capture has been made.
     */
    private int mTakeCameraCode = 100;
    /**
     * Counter that getTakeCameraRequestCode advances to make each capture's request code.
     */
    private int serialNumber = 0;
    /**
     * Cleared at each page start and set by onReceivedTitle. onPageFinished falls back to mTitle
     * only while this is still false.
     */
    private boolean mOnReceivedTitle = false; //是否已经接收到了onReceivedTitle

    /**
     * 是否不显示右边更多按钮
     */
    private boolean mIsHideMoreOptionBt = false;
    /**
     * Points at the static defaults until saveConfigMoreNaviBarData stores a caller's non-empty
     * array.
     */
    private String[] mShowBtOptionArray = SshowBtOptionArray;

    private boolean isSamll;//当前是否小屏幕模式
    /**
     * Set by openNativeVideoPage and read by getGSYVideoOptionBuilder, so it must be stored before
     * the player options are built.
     */
    private String mStreamUrl;
    /**
     * Public flag checked in onResume. While it is true, every resume asks the bridge for the GPS
     * state again.
     */
    public boolean isGotoLocationSettingPageJustNow;

    private GSYVideoOptionBuilder mGSYVideoOptionBuilder;
    /**
     * Placeholder view that openNativeVideoPage gives the same size as the player and
     * closeNativeVideoPage hides.
     */
    private View mView;
    private PreViewGSYVideoPlayer mWebPlayer;
    private NestedScrollView mWebTopLayout;
    private RelativeLayout mWebTopLayoutVideo;

    /**
     * Screen size, measured on the first openNativeVideoPage call. A value of zero means it has
     * not been measured yet.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * 保存在磁盘上的后缀名的统一后缀（默认）
     */
    private static final String FILE_IMAGE_SAVE_SUFFIX = "jpg";


    /**
     * 获取属性：title、url
     */
    private void initIntentExtras() {
        // With no extras, mTitle and mUrl stay null and loadUrl leaves the page blank.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTitle = bundle.getString(TITLE);
            mUrl = bundle.getString(URL);
        }
    }

    /**
     * 获取打开WebView的Intent
     *
     * @param context context
     * @param title   页面标题
     * @param url     页面url
     * @return
     */
    public static Intent getIntent(Context context, String title, String url) {
        // Static factory with a different parameter list from the inherited no-argument
        // getIntent(), so initIntentExtras still gets the launch Intent. Callers start the
        // activity with the returned Intent.
        Intent intent = new Intent(context, BrowserWithVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(URL, url);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The full-screen and bug-workaround flags are set before super.onCreate, so they already hold
     * their values while the base class's onCreate runs. Extras are read before initData because
     * loadUrl needs mUrl, and initView must run before initData because initData uses mWebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android 6 及以上全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Full screen is used from API 23 (M) upward; older versions keep the normal status
            // bar.
            mIsFullScreen = true;
        } else {
            mIsFullScreen = false;
        }
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);

        //沉浸式状态栏
        if (mIsFullScreen) {
            // Gives the status bar the title bar color with alpha 0, then picks light or dark
            // status bar content to suit that color.
            com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(mTitleBarColor), 0);
            checkSetLightOrDarkMode(this, getResources().getColor(mTitleBarColor));
        }

        initIntentExtras();
        initView();
        initData();
    }

    /**
     * Inflates the page layout and looks up the views. The long-click hook can only be attached
     * after the WebView reference exists.
     */
    private void initView() {
        setContentView(R.layout.page_browser);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView = (ScrollWebView) findViewById(R.id.scroll_webView);
        mView = findViewById(R.id.view);
        mWebPlayer = (PreViewGSYVideoPlayer) findViewById(R.id.web_player);
        mWebTopLayout = (NestedScrollView) findViewById(R.id.web_top_layout);
        mWebTopLayoutVideo = (RelativeLayout) findViewById(R.id.web_top_layout_video);
        setWebViewLongClickListener(mWebView);
    }

    /**
     * 设置长按事件
     * <p>
     * 如果webView中没有HitTestResult对象，长按是无效的。
     *
     * @param webView webView
     */
    private void setWebViewLongClickListener(WebView webView) {
        // If the layout has no scroll_webView, long-press saving is skipped and nothing else
        // fails.
        if (webView == null) {
            LogUtils.d(TAG, "setWebViewLongClickListener webView is null>error!");
            return;
        }

        //web自带方法获取被长按的网页数据
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dealWebViewLongClick((WebView) v);
                // Returning false leaves the long click unconsumed, so the WebView's own
                // long-press handling, such as text selection, still runs after the dialog logic.
                return false;
            }
        });
    }

    /**
     * 处理webView长按事件
     *
     * @param webView webView
     */
    private void dealWebViewLongClick(WebView webView) {
        LogUtils.d(TAG, "dealWebViewLongClick");
        if (webView == null) {
            LogUtils.d(TAG, "dealWebViewLongClick webView is null>error!");
            return;
        }

        //获取H5元素的类型以及内容
        WebView.HitTestResult result = webView.getHitTestResult();

        //区分网页图片类型
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            //获取图片在H5中的url或base64数据
            String extra = result.getExtra();
            // Only image hits and linked-image hits reach the dialog. Their extra is the image
            // source, which is either an http(s) URL or an inline data URI.
            showOperateDialog(extra);
        }
    }

    /**
     * 长按图片操作弹窗
     *
     * @param url 图片url
     */
    private void showOperateDialog(final String url) {
        LogUtils.d(TAG, "showOperateDialog");
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "showOperateDialog url is null>error!");
            return;
        }

        // The sheet is created once and reused. clearItems drops the previous entry, whose
        // listener still holds the earlier image's URL, so the sheet offers only the image just
        // pressed.
        if (mOptionDialog == null) {
            mOptionDialog = new ActionSheetDialog(this).build();
        }
        mOptionDialog.clearItems();
        String item = getString(R.string.img_save_into_the_album);
        mOptionDialog.addItem(item, ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        saveUrlImgToDisk(url);
                    }
                });
        mOptionDialog.show();
    }

    /**
     * 保存图片或者base64到磁盘上
     * <p>
     * 图片存放在应用下载目录下
     *
     * @param extra 图片数据
     * @return void
     */
    private void saveUrlImgToDisk(final String extra) {
        LogUtils.d(TAG, "saveUrlImgToDisk");
        if (TextUtils.isEmpty(extra)) {
            LogUtils.d(TAG, "saveUrlImgToDisk url is null>error!");
            return;
        }

        // This catch only sees failures raised while the work is being set up, such as building
        // the path or starting the download. Background failures arrive through the continuation
        // or the download listener instead.
        try {
            // The path is worked out once before the branch, so both the decode path and the
            // download path save to, and report, the same file.
            final String saveFilePath = getSaveFilePath(extra);
            LogUtils.d(TAG, "saveUrlImgToDisk saveFilePath=" + saveFilePath);
            //若是Http链接则下载保存，若为base64则直接解码保存
            if (!isHitTextResultExtraHttpUrl(extra)) {
                //保存base64图片
                Task.call(new Callable<Void>() {
                    // Runs on BACKGROUND_EXECUTOR and saves the decoded bitmap as JPEG at quality
                    // 100. An exception thrown here, for example by webData2bitmap on a string
                    // with no comma, becomes the task's error instead of reaching the catch below.
                    @Override
                    public Void call() {
                        //将base64转图片
                        Bitmap bitmap = webData2bitmap(extra);
                        //保存图片
                        BitmapUtils.save(saveFilePath, bitmap, Bitmap.CompressFormat.JPEG, 100);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // The continuation runs on UI_THREAD_EXECUTOR, so the toast and the album
                        // update happen on the main thread. A task that ended without an error
                        // counts as a successful save.
                        boolean isSuccess = task.getError() == null;
                        dealWebViewImgSaveResult(isSuccess, saveFilePath);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                //下载图片
                DownloadManager.getInstance().download(extra, "",
                        saveFilePath, 0, new DownloadProgressListener(extra) {

                            @Override
                            public void onProgress(ProgressData progress, DownLoadStatus status) {
                                // Only DECRYPT_SUCCESS and COMPLETE_ERROR end the save. Every
                                // other status is treated as progress and ignored.
                                if (DownLoadStatus.DECRYPT_SUCCESS == status) {
                                    dealWebViewImgSaveResult(true, saveFilePath);
                                } else if (DownLoadStatus.COMPLETE_ERROR == status) {
                                    dealWebViewImgSaveResult(false, saveFilePath);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.d(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 处理保存图片结果
     *
     * @param saveSuccess  是否保存成功
     * @param saveFilePath 图片保存路径
     */
    private void dealWebViewImgSaveResult(boolean saveSuccess, String saveFilePath) {
        if (saveSuccess) {
            // The saved path is appended to the success message, and a null path adds nothing
            // after it. The file is then passed to FileUtils.addToAlbum.
            ToastUtils.show(getString(R.string.cloud_drive_file_save_success) + " " + (saveFilePath == null ? "" : saveFilePath));
            //通知更新相册
            FileUtils.addToAlbum(VanishApplication.getAppContext(), saveFilePath);
        } else {
            ToastUtils.show(getString(R.string.cloud_drive_file_save_failed));
        }
    }

    /**
     * 判断是否是Http链接
     * <p>
     * -若是http开头，则返回true
     * -若是https开头，则返回true
     * -其他返回false（若是base64返回false）
     *
     * @param extra 图片base64或者图片链接
     * @return
     */
    private boolean isHitTextResultExtraHttpUrl(String extra) {
        // An empty value is not a URL, so it would take the base64 path; both callers reject empty
        // input before calling this.
        if (TextUtils.isEmpty(extra)) {
            return false;
        } else {
            String extraToLowerCase = extra.toLowerCase();
            return extraToLowerCase.startsWith("http:") || extra.startsWith("https://");
        }
    }

    /**
     * base64转bitmap
     *
     * @param extra base64图片
     * @return
     */
    public Bitmap webData2bitmap(String extra) {
        // Expects data-URI form such as "data:image/png;base64,AAAA". Splitting on commas gives
        // the header at index 0 and the payload at index 1. A string with no comma throws
        // ArrayIndexOutOfBoundsException, and BitmapFactory returns null for bytes it cannot
        // decode.
        String[] split = extra.split(",");
        String base64 = split[1];
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * 获取待保存的URL图片路径
     *
     * @param extra
     * @return
     */
    private String getSaveFilePath(String extra) {
        // The file name is the current time in milliseconds plus an extension taken from the
        // source. When FileExtensionUtils returns nothing, the jpg default is used, giving a name
        // like 123456789.jpg in the app's download directory.
        long curTime = System.currentTimeMillis();
        //根据网址提取到后缀名，若失败使用统一的默认后缀
        String suffix = FileExtensionUtils.getExtension(extra);
        String fileName = curTime + "." + (TextUtils.isEmpty(suffix) ? FILE_IMAGE_SAVE_SUFFIX : suffix);

        return new File(FileUtils.getDownloadDir(this), fileName).getAbsolutePath();
    }

    @Override
    public void clickForFullScreen() {
    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }


    /**
     * Builds a new option set on each call from the current mStreamUrl. Cache-while-playing is off
     * and touch gestures are on, while following system rotation, automatic view rotation,
     * landscape lock, full-screen animation and full-screen lock are all off.
     */
    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        mGSYVideoOptionBuilder = new GSYVideoOptionBuilder()
                .setUrl(mStreamUrl)
                .setCacheWithPlay(false)
                .setRotateWithSystem(false)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false);

        return mGSYVideoOptionBuilder;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Title-bar clicks: the left button steps back through page history, the close button
        // finishes at once, and the right button opens the more-options sheet.
        if (id == R.id.leftLayout) {//返回
            goBack();
        } else if (id == R.id.leftRightClose) {//关闭
            finish();
        } else if (id == R.id.rightLayout) {//更多选项
            showMoreOptionAlertDialog();
        }
    }

    @Override
    public GSYBaseVideoPlayer getGSYVideoPlayer() {
        // Each call also sets the player library's global show type before returning the player.
        // closeNativeVideoPage calls this method too, so closing the video sets it as well.
        GSYVideoType.setShowType(4);
        return mWebPlayer;
    }

    /**
     * 初始化WebView参数
     * 初始化WebView Client（相关监听）
     * 加载WebView链接
     */
    private void initData() {
        //WebView通用设置
        mWebViewSettings = new WebViewSettings();
        // Settings are applied first because they create mWebViewSettings.mJavaScriptBridge, which
        // later code such as finish, sendUrlToFriend and the GPS re-query reads.
        mWebViewSettings.setting(this, mWebView);

        //WebView Client
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        //WebView 下载监听
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the WebView; each download URL is passed to
                // BrowserUtils.openInBrowser.
                BrowserUtils.openInBrowser(BrowserWithVideoActivity.this, url);
            }
        });
        // Loading comes last, after both clients are set, so the first page's start, progress and
        // finish events reach them.
        loadUrl();
    }

    /**
     * 加载网页
     */
    private void loadUrl() {
        LogUtils.d(TAG, "loadUrl mUrl=" + mUrl);
        // A null or empty URL loads nothing and leaves a blank page.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 返回键动作
     */
    private void goBack() {
        // The order matters. The player is first returned to portrait, then an open window
        // full-screen video is closed, which uses up the press. Only after that does the WebView
        // step back in its history, and the activity finishes when there is no history left.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // Returns true when a full-screen player was closed. Returning here stops the same press
        // from also navigating or finishing.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 显示更多底部弹窗
     */
    private void showMoreOptionAlertDialog() {
        // A new sheet is built on each open, unlike mOptionDialog, so it always reflects the
        // current option array.
        ActionSheetDialog alertDialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true);

        // The loop count and the source array are chosen separately. A null or empty configured
        // array falls back to the defaults for both. For example, a configured {"kWBShare","x"}
        // gives two passes: Share is added, and "x" is logged and skipped.
        int showArrayLength = mShowBtOptionArray == null ? 0 : mShowBtOptionArray.length;
        if (showArrayLength == 0) {
            showArrayLength = SshowBtOptionArray.length;
        }
        for (int i = 0; i < showArrayLength; i++) {
            String key = ListUtils.isNotEmpty(mShowBtOptionArray) ? mShowBtOptionArray[i] : SshowBtOptionArray[i];
            String dialogItemContent = null;
            ActionSheetDialog.SheetItemColor itemColor;
            ActionSheetDialog.OnItemClickListener onItemClickListener = null;
            if (kWBSendToChat.equals(key)) {
                //支持发给好友
                dialogItemContent = getString(R.string.browser_send_to_chat);
                itemColor = ActionSheetDialog.SheetItemColor.BLACK;
                onItemClickListener = new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.d(TAG, "onClick:send to chat!");
                        sendUrlToFriend();
                    }
                };
            } else if (kWBShare.equals(key)) {
                //支持分享
                dialogItemContent = getString(R.string.browser_share);
                itemColor = ActionSheetDialog.SheetItemColor.BLACK;
                onItemClickListener = new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.d(TAG, "onClick:share!");
                        ShareUtil.share(BrowserWithVideoActivity.this, getString(R.string.browser_share), getShareContent());
                    }
                };
            } else if (kWBRefresh.equals(key)) {
                //支持刷新
                dialogItemContent = getString(R.string.browser_refresh);
                itemColor = ActionSheetDialog.SheetItemColor.BLACK;
                onItemClickListener = new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.d(TAG, "onClick:refresh!");
                        if (mWebView != null) {
                            mWebView.reload();
                        }
                    }
                };
            } else if (kWBOpenInWebBrowser.equals(key)) {
                //支持用默认浏览器打开
                dialogItemContent = getString(R.string.browser_open_in_explorer);
                itemColor = ActionSheetDialog.SheetItemColor.BLACK;
                onItemClickListener = new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.d(TAG, "onClick:open in default browser!");
                        BrowserUtils.openInBrowser(BrowserWithVideoActivity.this, getCurrentLoadUrl());
                    }
                };
            } else {
                LogUtils.d(TAG, "showMoreOptionAlertDialog:key = " + key + " is error!");
                continue;
            }

            alertDialog.addItem(dialogItemContent, itemColor, onItemClickListener);
        }

        // The cancel text color is made by parsing the Blue item's name as a color string.
        alertDialog.setCancelTextColor(Color.parseColor(ActionSheetDialog.SheetItemColor.Blue.getName()));
        alertDialog.show();
    }

    /**
     * 保存更多选项按钮的配置
     *
     * @param isShow     是否显示更多选项按钮，true显示
     * @param showOption 展现的选项，如果为null或者为空则不修改
     */
    public void saveConfigMoreNaviBarData(boolean isShow, String[] showOption) {
        // isShow is stored inverted. It only takes effect when showRightMoreOptionBt runs, which
        // happens at the next onPageFinished.
        mIsHideMoreOptionBt = !isShow;

        //如果内容不为空，保存选项
        if (showOption != null && showOption.length > 0) {
            // A null or empty array keeps the current options, and a non-empty one is stored by
            // reference.
            mShowBtOptionArray = showOption;
        }
    }

    /**
     * 显示顶部“更多”按钮
     */
    private void showRightMoreOptionBt() {
        if (mIsHideMoreOptionBt) {
            setRightLayoutVisible(View.GONE);
        } else {
            setRightImageView(R.drawable.icon_more);
        }
    }

    /**
     * 完成退出前动作
     */
    @Override
    public void finish() {
        //webView退栈相关处理
        if (mWebViewSettings != null) {
            mWebViewSettings.doSomethingBeforeClosePage();
        }

        if (mWebView != null) {
            // The WebView is removed from its parent and cleared of child views before destroy is
            // called on it.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        ActivityStackUtils.popActivity(BrowserWithVideoActivity.this);

        JavaScriptBridge javaScriptBridge = mWebViewSettings.mJavaScriptBridge;
        if (javaScriptBridge != null) {
            javaScriptBridge.cancelRecord();
        }
        super.finish();
    }

    /**
     * Keeps mCurrentLoadUrl and the title flag current for each page, routes mailto links through
     * filterScheme, injects the bridge script after each load, and hands certificate errors to a
     * user dialog.
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d(TAG, "onPageStarted url=" + url);
            mCurrentLoadUrl = url;
            // Reset so that a title received on the previous page cannot stop the mTitle fallback
            // for this one.
            mOnReceivedTitle = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.d(TAG, "onPageFinished url=" + url);
            mCurrentLoadUrl = url;
            //刷新左右头部部分图标的状态
            setLeftRightCloseVisible(mWebView.canGoBack() ? View.VISIBLE : View.GONE);

            // If automatic image loading is off when a page finishes, it is turned on here and
            // stays on for later pages.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }

            // Pages that sent no usable title show the title passed in the launch Intent, if there
            // is one.
            if (!mOnReceivedTitle && !StringUtils.isEmpty(mTitle)) {
                setMidText(mTitle);
            }

            // The bridge script is injected after every finished page, because a new page starts
            // with a fresh JavaScript context that lacks the earlier injection. A read failure is
            // printed and the page stays without the bridge.
            try {
                //注入WebViewJavascriptBridge.js，设置交互能力
                InputStream inputStream = getAssets().open("WebViewJavascriptBridge.js");
                byte[] buffer;
                try {
                    // The asset's available() value is taken as its full size and the content is
                    // read with a single call.
                    int size = inputStream.available();
                    buffer = new byte[size];
                    inputStream.read(buffer);
                } finally {
                    inputStream.close();
                }
                String js = new String(buffer);
                // evaluateJavascript exists from API 19 (KITKAT) on. Older versions run the script
                // as a javascript: URL instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript: " + js);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(js, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The right-hand button is refreshed after each page, which is when
            // saveConfigMoreNaviBarData's visibility flag takes effect.
            showRightMoreOptionBt();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading " + url);
            // The current URL is recorded even when the WebView goes on to load it itself. A true
            // result from filterScheme stops the WebView from loading the URL.
            mCurrentLoadUrl = url;
            return filterScheme(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e(TAG, "onReceivedError " + errorCode);
        }

        /**
         * The handler stays pending until the user picks continue or cancel in showSslErrorDialog.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            //弹窗让用户选择是否继续访问证书有误的页面
            showSslErrorDialog(handler);
        }
    }

    /**
     * Drives the progress bar and title and answers JavaScript alerts, geolocation prompts and
     * file-chooser requests with the activity's own dialogs and pickers.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * 获取H5的加载进度
         *
         * @param view
         * @param newProgress
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any lower value shows it again and updates it, so a new
            // load brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }

        /**
         * 获取Title
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.d(TAG, "onReceivedTitle=" + title);
            //对于没有标题的页面会显示URL
            if (!TextUtils.isEmpty(title) && mUrl != null && !mUrl.contains(title)) {
                mOnReceivedTitle = true;
                mTitle = title;
                setMidText(title);
            }
        }

        /**
         * 支持javascript的alert弹框
         *
         * @param view
         * @param url
         * @param message
         * @param result
         * @return
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the app is showing the alert, so result must be
            // completed or the page's script stays blocked. The OK button completes it by calling
            // cancel, and so does a failure to show the dialog.
            final CommonDialog dialog = new CommonDialog(BrowserWithVideoActivity.this).build()
                    .setTitle(getString(R.string.hint))
                    .setMessage(message)
                    .setStyle(1)
                    .setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;

        }


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The prompt shows the requesting origin. OK grants location and cancel refuses it,
            // and because the retain argument is false the WebView does not store the choice.
            CommonDialog commonDialog = new CommonDialog(BrowserWithVideoActivity.this).build();
            commonDialog.setTitle(getString(R.string.hint))
                    .setMessage(origin)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * @param uploadMsg 上传消息
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These openFileChooser overloads are not public WebChromeClient overrides; they match
            // the names and signatures that older system WebViews called for file inputs. Each
            // overload forwards to the three-argument version, which stores the callback and opens
            // the picker.
            mUploadMessage = uploadMsg;
            openFileChooser(uploadMsg, null, null);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            openFileChooser(uploadMsg, acceptType, null);
        }

        /**
         * @param uploadMsg   上传消息
         * @param acceptType  接受的类型
         * @param capture     不为空时只开启拍摄
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            mUploadMessage = uploadMsg;
            // A non-empty capture hint skips the sheet and goes straight to the camera.
            openImageChooserActivity(!TextUtils.isEmpty(capture));
        }


        // For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCb, FileChooserParams fileChooserParams) {
            // Returning true means this activity must later call onReceiveValue for this request.
            // A null params object is treated as capture not requested.
            mUploadMessageAboveL = filePathCb;
            openImageChooserActivity(fileChooserParams == null ? false : fileChooserParams.isCaptureEnabled());
            return true;
        }
    }

    /**
     * url过滤scheme
     *
     * @param view view
     * @param url  url
     */
    private boolean filterScheme(WebView view, String url) {
        // Only mailto: URLs are intercepted. They become an ACTION_SEND email intent carrying to,
        // subject, optional cc and body, and the current page is then reloaded. Every other URL
        // returns false and the WebView loads it as usual.
        LogUtils.d(TAG, "filterScheme url=" + url);
        boolean shouldOverrideUrlLoading = false;

        if (url != null && url.startsWith(MailTo.MAILTO_SCHEME)) {
            shouldOverrideUrlLoading = true;
            MailTo mailTo = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the share target to apps that accept email messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            if (mailTo.getCc() != null) {
                i.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
            }
            i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            try {
                // If no app can take the email, the error is printed and the page is still
                // reloaded.
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            view.reload();
        }

        return shouldOverrideUrlLoading;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are split into four cases: a QR scan reply, a failed or cancelled pick or
        // capture, a finished album pick, and a finished camera capture.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GO_SCAN_QR_CODE && resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String qrCodeResult = bundle.getString("qr_code_msg");
                    String funcName = bundle.getString("jsStartScanParamFunc");
                    // The scan text is escaped and quoted by JSONObject.quote, while funcName is
                    // inserted as given. For example, the text ab"c with funcName onScan runs
                    // javascript:onScan("ab\"c").
                    if (!TextUtils.isEmpty(qrCodeResult) && !TextUtils.isEmpty(funcName)) {
                        //扫码结果作为转义后的JS字符串传入
                        mWebView.loadUrl("javascript:" + funcName + "(" + JSONObject.quote(qrCodeResult) + ")");
                    }
                }
            }
        } else if (resultCode != RESULT_OK && (requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == mTakeCameraCode)) {
            // On a failed or cancelled pick or capture, the pending callback receives null, which
            // lets the page's file input be used again. The single-Uri callback is checked before
            // the array one.
            LogUtils.d(TAG, "onActivityResult requestCode = " + requestCode + " error");
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            }
        } else if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null && mUploadMessageAboveL == null) {
                LogUtils.d(TAG, "uploadMessage and uploadMessageAboveL->error");
                return;
            }
            // The single-Uri callback gets the Intent's data Uri, which is null when no Intent
            // came back. The array callback is answered through uploadImageMessageAbovel.
            Uri result = data != null ? data.getData() : null;
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (mUploadMessageAboveL != null) {
                uploadImageMessageAbovel(data);
            }
        } else if (resultCode == RESULT_OK && requestCode == mTakeCameraCode) {
            // requestCode must equal the code of the latest capture. Results from earlier captures
            // carry older codes in the 100 to 199 range and match none of the branches.
            if (mUploadMessage == null && mUploadMessageAboveL == null) {
                LogUtils.d(TAG, "uploadMessage and uploadMessageAboveL->error");
                return;
            }
            // The capture is handed to PhotoPicker, and its callback supplies the saved file path
            // that is returned to the page.
            PhotoPicker.getInstance().handleResult(requestCode, 160, 160, this, requestCode, resultCode, data,
                    new PhotoPicker.PhotoResultCallback() {
                        @Override
                        public void onResult(PhotoPicker.PhotoResult result) {
                            String filePath = result.getFilePath();
                            if (StringUtils.isEmpty(filePath)) {
                                LogUtils.d(TAG, "filePath ->error");
                                return;
                            } else if (mUploadMessage != null) {
                                mUploadMessage.onReceiveValue(FileProviderUtil.getFileUri(BrowserWithVideoActivity.this, new File(filePath)));
                                mUploadMessage = null;
                            } else if (mUploadMessageAboveL != null) {
                                // The array callback receives a one-element array holding a
                                // FileProvider Uri for the captured file, and the pending field is
                                // cleared afterwards.
                                Uri uri = FileProviderUtil.getFileUri(BrowserWithVideoActivity.this, new File(filePath));
                                if (uri != null) {
                                    Uri[] uris = {uri};
                                    mUploadMessageAboveL.onReceiveValue(uris);
                                }
                                mUploadMessageAboveL = null;
                            }
                        }
                    });
        }
    }

    /**
     * Callers only reach this after checking that mUploadMessageAboveL is set. A null Intent or a
     * missing data string answers null; otherwise the single data string becomes a one-element Uri
     * array.
     */
    private void uploadImageMessageAbovel(Intent intent) {
        if (intent == null) {
            LogUtils.d(TAG, "uploadImageMessageAbovel data->error");
            mUploadMessageAboveL.onReceiveValue(null);
            mUploadMessageAboveL = null;
            return;
        }
        String dataString = intent.getDataString();
        if (dataString != null) {
            Uri[] results = new Uri[]{Uri.parse(dataString)};
            mUploadMessageAboveL.onReceiveValue(results);
            mUploadMessageAboveL = null;
        } else {
            LogUtils.d(TAG, "uploadImageMessageAbovel dataString or clipData ->error");
            mUploadMessageAboveL.onReceiveValue(null);
            mUploadMessageAboveL = null;
        }

    }

    /**
     * Hides the player's title and back button, applies the option builder, makes orientationUtils
     * follow system rotation and starts playback, then turns off preview, full-screen swipe
     * gestures and the pause cover. orientationUtils must already exist when this runs. A type of
     * 1 hides the player's progress bar, and any other value shows it.
     */
    private void setVideo(int type) {
        resolveNormalVideoUI();

        initVideoBuilderMode();

        orientationUtils.setRotateWithSystem(true);

        mWebPlayer.startPlayLogic();

        mWebPlayer.setOpenPreView(false);//预览
        mWebPlayer.setIsTouchWigetFull(false);//滑动调节
        mWebPlayer.setShowPauseCover(false);//暂停图标

        if (type == 1) {
            mWebPlayer.setProgressBarVisible(false);
        } else {
            mWebPlayer.setProgressBarVisible(true);
        }
    }

    //普通视频UI处理：隐藏标题和返回按钮
    private void resolveNormalVideoUI() {
        mWebPlayer.getTitleTextView().setVisibility(View.GONE);
        mWebPlayer.getBackButton().setVisibility(View.GONE);
    }

    /**
     * 选择图片
     *
     * @param captureOnly 是否只开启拍摄
     */
    private void openImageChooserActivity(boolean captureOnly) {
        // With captureOnly set, the camera opens straight away. Otherwise a sheet offers the
        // camera or the album; it is built once and then reused.
        LogUtils.d(TAG, "openImageChooserActivity captureOnly=" + captureOnly);
        if (captureOnly) {
            takePhoto(this);
        } else {
            if (mPhotoAlbumDialog == null) {
                String takePhotoString = getString(R.string.take_photo);
                String fromAlbumString = getString(R.string.get_pic_from_album);
                mPhotoAlbumDialog = new ActionSheetDialog(this)
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addItem(takePhotoString, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        LogUtils.d(TAG, "onClick takePhoto");
                                        takePhoto(BrowserWithVideoActivity.this);
                                    }
                                })
                        .addItem(fromAlbumString, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        LogUtils.d(TAG, "onClick album");
                                        takefromAlbum();
                                    }
                                });
            }
            // The cancel listener answers the pending callback with null, so the page's file input
            // still gets a reply when the user dismisses the sheet.
            mPhotoAlbumDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    } else if (mUploadMessageAboveL != null) {
                        mUploadMessageAboveL.onReceiveValue(null);
                        mUploadMessageAboveL = null;
                    }
                }
            });
            mPhotoAlbumDialog.show();
        }
    }

    /**
     * Once camera permission is granted, a fresh request code is made and the capture starts. If
     * permission is refused, a toast is shown and the pending callback receives null.
     */
    private void takePhoto(final Activity activity) {
        PermissionUtils.requestCameraPermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // The code is stored before the capture starts so that onActivityResult can
                // recognize this capture's result.
                mTakeCameraCode = getTakeCameraRequestCode();
                PhotoPicker.getInstance().takePhoto(activity, mTakeCameraCode, false);
            }

            @Override
            public void rejectPermissions(List<String> listDenied) {
                BrowserWithVideoActivity.this.toast(R.string.no_camera_permission);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else if (mUploadMessageAboveL != null) {
                    mUploadMessageAboveL.onReceiveValue(null);
                    mUploadMessageAboveL = null;
                }
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * Codes move from 101 up to 199 and then wrap to 100. For example, a counter at 0 becomes 1
     * and returns 101, and a counter at 99 becomes 100, resets to 0 and returns 100.
     */
    private int getTakeCameraRequestCode() {
        this.serialNumber++;
        if (this.serialNumber > 99)
            this.serialNumber = 0;
        return this.serialNumber + 100;
    }

    /**
     * Album picks need read permission and use the fixed FILE_CHOOSER_RESULT_CODE. A refusal shows
     * a toast and answers the pending callback with null.
     */
    private void takefromAlbum() {
        PermissionUtils.requestReadPermission(BrowserWithVideoActivity.this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                PhotoPicker.getInstance().pickFromAlbum(BrowserWithVideoActivity.this, FILE_CHOOSER_RESULT_CODE, false);
            }

            @Override
            public void rejectPermissions(List<String> listDenied) {
                BrowserWithVideoActivity.this.toast(R.string.no_file_read_permission);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else if (mUploadMessageAboveL != null) {
                    mUploadMessageAboveL.onReceiveValue(null);
                    mUploadMessageAboveL = null;
                }
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * Continue calls handler.proceed and lets the page keep loading; cancel calls handler.cancel
     * and stops the load.
     */
    private void showSslErrorDialog(final SslErrorHandler handler) {
        CommonDialog commonDialog = new CommonDialog(this).build();
        commonDialog.setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.notification_error_ssl_cert_invalid))
                .setPositiveButton(getString(R.string._continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                    }
                })
                .show();
    }

    /**
     * 获取转发内容
     *
     * @return
     */
    private String getShareContent() {
        // Produces "<shared_link text> <title>  <url>", with two spaces before the URL. A null
        // title or URL shows up as the text null.
        return getString(R.string.shared_link) + " " + mTitle + "  " + getCurrentLoadUrl();
    }

    /**
     * 分享链接给好友
     */
    private void sendUrlToFriend() {
        //转接口进行处理
        JavaScriptBridge javaScriptBridge = mWebViewSettings.mJavaScriptBridge;
        // Without a bridge, the send-to-chat action does nothing except write a log line.
        if (javaScriptBridge == null) {
            LogUtils.d(TAG, "shareUrlToFriend javaScriptBridge is null>error!");
            return;
        }

        // The bridge receives a JSON string with type "rich", an empty content field, the page
        // title and the current URL as detail.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "rich");
        jsonObject.addProperty("content", "");
        jsonObject.addProperty("title", mTitle);
        jsonObject.addProperty("detail", getCurrentLoadUrl());
        String jsonStr = GsonHelper.getInstance().toJson(jsonObject);
        javaScriptBridge.sendPageToChat(jsonStr);
    }

    /**
     * Returns null until the first page has started loading.
     */
    public String getCurrentLoadUrl() {
        return mCurrentLoadUrl;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //返回重新查询GPS是否开启
        if (isGotoLocationSettingPageJustNow) {
            // Used after the user has been sent to the location settings screen, so that the page
            // learns the GPS state once they come back.
            queryGPSInfoOnceAgain();
        }
    }

    /**
     * 重新查询GPS开启状态
     */
    private void queryGPSInfoOnceAgain() {
        if (mWebViewSettings == null) {
            LogUtils.d(TAG, "onActivityResult mWebViewSettings is null>error!");
            return;
        }
        // The re-query reuses the callback the bridge already holds.
        JavaScriptBridge javaScriptBridge = mWebViewSettings.mJavaScriptBridge;
        if (javaScriptBridge == null) {
            LogUtils.d(TAG, "onActivityResult javaScriptBridge is null>error!");
        } else {
            //重新查询一次信息
            javaScriptBridge.queryGPSInfo(javaScriptBridge.mCallback, false);
        }
    }

    /**
     * 处理打开原生视频页面的事件
     *
     * @param nativeVideoEvent 事件
     */
    public void onEventMainThread(NativeVideoEvent nativeVideoEvent) {
        // Forwards the event's stream URL, aspect ratio and video type to openNativeVideoPage.
        LogUtils.d(TAG, "EBOpenNativeVideoPage");
        openNativeVideoPage(nativeVideoEvent.getStreamUrl(), nativeVideoEvent.getAspectRatio()
                , nativeVideoEvent.getVideoType());
    }

    /**
     * The player is as wide as the screen, and its height is the width divided by the aspect
     * ratio, or 200dp when the aspect is 0. The height is then clamped between 0 and the screen
     * height. For example, a width of 1080 with aspect 1.5 gives 720, and aspect 0.5 gives 2160,
     * cut down to a 1920 screen height.
     */
    public void openNativeVideoPage(String streamUrl, float aspect, int videoType) {
        LogUtils.d(TAG, "openNativeVideoPage streamUrl=" + streamUrl + ",aspectRatio=" + aspect + ",videoType=" + videoType);
        // Stored before setVideo, because the option builder that setVideo relies on reads
        // mStreamUrl.
        mStreamUrl = streamUrl;

        // The screen size is measured only once and the cached values are reused by later calls.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mScreenWidth = ScreenUtils.getScreenWidth(VanishApplication.getAppContext());
            mScreenHeight = ScreenUtils.getScreenHeight(VanishApplication.getAppContext());
        }

        int w = mScreenWidth;
        int h = ScreenUtils.dpToPx(VanishApplication.getAppContext(), 200.0F);
        if (aspect != 0) {
            h = (int) (mScreenWidth / aspect);
        }
        if (h < 0) {
            h = 0;
        } else if (h > mScreenHeight) {
            h = mScreenHeight;
        }


        //改变视频区域为所给尺寸
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebPlayer.getLayoutParams();
        // The casts above require the player's parent to be a RelativeLayout and the placeholder's
        // parent to be a LinearLayout in page_browser.
        layoutParams.width = w;
        layoutParams.height = h;
        mWebPlayer.setLayoutParams(layoutParams);
        mWebPlayer.setVisibility(View.VISIBLE);

        //占位View与视频区域同尺寸
        LinearLayout.LayoutParams vl = (LinearLayout.LayoutParams) mView.getLayoutParams();
        vl.width = w;
        vl.height = h;
        mView.setLayoutParams(vl);
        mView.setVisibility(View.VISIBLE);

        // Playback starts only after both views have been sized and made visible.
        setVideo(videoType);
    }

    public void onEventMainThread(CloseNativeVideoPageEvent closeNativeVideoPageEvent) {
        LogUtils.d(TAG, "EBCloseNativeVideoPage");
        closeNativeVideoPage();
    }

    /**
     * Pauses the current player and releases it, drops the orientation listener and clears isPlay,
     * then hides the player and its placeholder.
     */
    public void closeNativeVideoPage() {
        LogUtils.d(TAG, "closeNativeVideoPage");
        if (null != mWebPlayer) {
            //释放所有
            isPlay = false;
            mWebPlayer.getCurrentPlayer().onVideoPause();
            getGSYVideoPlayer().getCurrentPlayer().release();
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        }
        mView.setVisibility(View.GONE);
        mWebPlayer.setVisibility(View.GONE);
    }

    public int getCurrentPositionWhenPlaying() {
        if (mWebPlayer == null) {
            return 0;
        }
        // The playing position comes in milliseconds and integer division turns it into whole
        // seconds, so 12999 becomes 12. With no player the result is 0.
        return mWebPlayer.getCurrentPositionWhenPlaying() / 1000;
    }

    public void onEventMainThread(final FilePathCallbackEvent event) {
        LogUtils.d(TAG, "EBCallbackResultFilePath");
        final String function = event.getFunction();
        final String filePath = event.getPath();
        final String ocrResult = event.getOcrResult();
        // With no function name there is nothing to call back, so the event is ignored.
        if (TextUtils.isEmpty(function)) {
            LogUtils.e(TAG, "EBCallbackResultFilePath function is null>error");
            return;
        } else if (!FileUtils.fileExists(filePath)) {
            LogUtils.e(TAG, "EBCallbackResultFilePath file not exists path=" + filePath);
            // A missing file is reported to the page by calling the function with 'false' and two
            // empty strings.
            mWebView.loadUrl("javascript:" + function + "('false','','')");
            return;
        } else {
            // The file is encoded to base64 on BACKGROUND_EXECUTOR, and the page is called back on
            // UI_THREAD_EXECUTOR.
            Task.call(new Callable<String>() {
                @Override
                public String call() {
                    return Base64Util.encodeFileToBase64(filePath);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    // A cancelled or failed encode is logged and reported to the page the same way
                    // as a missing file.
                    if (task.isCancelled() || task.isFaulted()) {
                        Throwable error = task.getError();
                        LogUtils.e(TAG, ExceptionUtils.getStackTrace(error));
                        mWebView.loadUrl("javascript:" + function + "('false','','')");
                    } else {
                        // The id, the base64 text and the OCR text are each turned into strings
                        // with String.valueOf and quoted. For example, id 7 with a null OCR result
                        // calls function("7","<base64>","null").
                        mWebView.loadUrl("javascript:" + function + "("
                                + JSONObject.quote(String.valueOf(event.getId())) + ","
                                + JSONObject.quote(String.valueOf(task.getResult())) + ","
                                + JSONObject.quote(String.valueOf(ocrResult)) + ")");
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
