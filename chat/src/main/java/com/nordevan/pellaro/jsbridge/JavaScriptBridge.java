/*
 * Exposes native features to pages loaded in the browser activity's WebView: each
 * @JavascriptInterface method either answers synchronously with a string or number, or later calls
 * a JS function whose name the page passed in. Most entry points first check that the current page
 * URL, without its query, was authorized through startToAuthorize, which asks the server and
 * caches a positive answer in mUrlWhiteListMap for the life of this bridge. Results go back to the
 * page by posting to the WebView's thread and injecting a javascript: call, through
 * loadWebViewCallback, callbackAuthorizeResult or callBackLocation. Recording, speech recognition,
 * location, scanning, chat messages and signing are delegated to other managers and activities,
 * with outcomes wrapped in StartRecordResult or StopRecordResult codes.
 */
package com.nordevan.pellaro.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.GroupProfileActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.NativeVideoEvent;
import com.nordevan.pellaro.event.AppsSettingsSavedEvent;
import com.nordevan.pellaro.event.CloseNativeVideoPageEvent;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.jsbridge.callback.StartRecordResult;
import com.nordevan.pellaro.jsbridge.callback.StopRecordResult;
import com.nordevan.pellaro.jsbridge.manager.PcmConvertToWavManager;
import com.nordevan.pellaro.jsbridge.manager.RecognizeManager;
import com.nordevan.pellaro.jsbridge.manager.RecordController;
import com.nordevan.pellaro.model.JsAuthResult;
import com.nordevan.pellaro.model.WebAppAuthResult;
import com.nordevan.pellaro.presenter.ResourceStrings;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeGetAnswer;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.ActivityStackUtils;
import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.DeviceUtil;
import com.nordevan.pellaro.utils.QrCodeScanner;
import com.nordevan.pellaro.utils.RsaUtil;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.DeviceInfoUtil;
import com.google.gson.reflect.TypeToken;
import com.ypy.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * WebView跟JS的桥梁，JS调用Java中方法所在的类
 */
public class JavaScriptBridge {

    private static final String TAG = "JavaScriptBridge";

    /**
     * Public Bundle key; startScan stores the page's callback function name under it.
     */
    public static final String JS_STARTSCAN_PARAM_FUNC = "jsStartScanParamFunc";

    /**
     * 在群中
     */
    private static final String IN_GROUP = "1";

    /**
     * MD5加密
     */
    private static final String MD5 = "MD5";
    /**
     * MD5加密Key
     */
    private static final String MD5_KEY = "YOUR_MD5_KEY";

    /**
     * RSA加密
     */
    private static final String RSA = "RSA";
    /**
     * RSA加密密钥
     */
    private static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    /**
     * JSON keys of the object returned by getVanishAppInfo.
     */
    private static final String APPNAME = "AppName";
    private static final String BRAND_MODEL = "BrandModel";
    private static final String USERAGENT = "UserAgent";

    /**
     * JSON keys of the object returned by getVanishUserInfo; the page must read these exact names.
     */
    private static final String CLIENT_CODE = "ClientCode";
    private static final String EMAIL = "ClientEmail";
    private static final String USER_NAME = "ClientName";
    private static final String CLIENT_TOKEN = "ClientToken";
    private static final String CLIENT_TELEPHONE = "ClientTelephone";
    private static final String CLIENT_ACCOUNT = "ClientAccount";

    /**
     * Owning activity: it supplies the current URL for the whitelist check, the context for
     * intents, toasts and permission requests, and the player state.
     */
    private BrowserWithVideoActivity mBrowserWithVideoActivity;

    /**
     * The WebView that receives every callback; loadUrl and evaluateJavascript are only invoked
     * through its post queue.
     */
    private WebView mWebView;
    /**
     * JS回调，保存其名字
     */
    public String mCallback;
    /**
     * Set once the first non-null location has been reported to the page; while true,
     * callBackLocation ignores further fixes. Only the JS queryGPSInfo entry point resets it.
     */
    private boolean hasGetLocationInfo = false;

    /**
     * 用户的设备
     */
    private static final String EMUI = "EMUI";
    /**
     * ROM prefixes used by getManufacturer; OTHER is used when neither DeviceUtil check matches.
     */
    private static final String MIUI = "MIUI";
    private static final String OTHER = "OTHER";

    /**
     * 是否刷新appsSetting列表页
     */
    private boolean ifRefreshWebappListPage = false;

    /**
     * webApp列表页刷新
     */
    private static final int CALL_BY_JS_REFRESH_WEBAPP_LIST_PAGE = 1;

    /**
     * Authorized page URLs, stored without their query string as both key and value; only
     * startToAuthorize adds entries and nothing here removes them, so a grant lasts as long as
     * this bridge instance.
     */
    private Map<String, String> mUrlWhiteListMap = new HashMap<>();

    /**
     * Both references are kept for the bridge's lifetime; the constructor does not check them for
     * null.
     */
    public JavaScriptBridge(BrowserWithVideoActivity browserWithVideoActivity, WebView webView) {
        mBrowserWithVideoActivity = browserWithVideoActivity;
        mWebView = webView;
    }

    /**
     * Reports a location to the JS function callback as two numeric arguments and stops location
     * updates once a real fix has been delivered.
     */
    private void callBackLocation(final Location location, final String callback) {
        LogUtils.d(TAG, "callBackLocation");
        // Once a real fix was delivered, later listener events fall through without touching the
        // page.
        if (!hasGetLocationInfo) {
            // -1 for both coordinates tells the page no location was available; the flag then
            // stays false, so a later non-null fix still produces a second call, e.g. first
            // cb(-1.0,-1.0) and then cb(48.1,11.5).
            double latitude = -1;
            double longitude = -1;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                hasGetLocationInfo = true;
            }
            LogUtils.d(TAG, "callBackLocation finalLatitude=" + latitude + ",finalLongitude=" + longitude + ",locality" +
                    "=" + ActivityStackUtils.getLocality(mBrowserWithVideoActivity, latitude, longitude));
            final double finalLatitude = latitude;
            final double finalLongitude = longitude;
            // loadUrl must run on the WebView's thread, while this method is reached from the
            // location listener, hence the post.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Coordinates are inserted as plain numbers, e.g. javascript:cb(48.1,11.5).
                    mWebView.loadUrl("javascript:" + callback + "(" + finalLatitude + "," + finalLongitude + ")");
                    // Updates are stopped only after a real fix; after a null location the
                    // listener stays registered so another event can still arrive.
                    if (hasGetLocationInfo) {
                        ActivityStackUtils.removeLocationUpdates(mBrowserWithVideoActivity);
                    }
                }
            });
        }
    }

    /**
     * Serializes a JsAuthResult with Gson and passes it to funcName as one quoted JS string
     * literal, so the page receives text that it has to parse itself; the error message is set
     * only on failure.
     */
    private void callbackAuthorizeResult(final String funcName, boolean isSuccess, String errMessage) {
        final JsAuthResult jsAuthResult = new JsAuthResult();
        jsAuthResult.setSuccess(isSuccess);
        if (!isSuccess) {
            jsAuthResult.setErrorMessage(errMessage);
        }
        // The try only covers scheduling the Runnable; serialization and the JS call happen later
        // on the WebView thread.
        try { // 如返回JSON数据格式异常
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String jsAuthResultStr = GsonHelper.getInstance().toJson(jsAuthResult);
                    // The result goes in as an escaped JS string
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript exists only from KITKAT (API 19), so older devices go
                        // through a javascript: URL instead.
                        mWebView.loadUrl("javascript:" + funcName + "(" + JSONObject.quote(jsAuthResultStr) + ")");
                    } else {
                        // On KITKAT and later the script is evaluated directly and its return
                        // value is ignored (null result callback).
                        mWebView.evaluateJavascript("javascript:" + funcName + "(" + JSONObject.quote(jsAuthResultStr) + ")", null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate consulted at the start of the restricted JS entry points; it is exactly the whitelist
     * lookup.
     */
    private boolean canCallJsInterface() {
        return isCurrentUrlInUrlWhiteListMap();
    }

    private String getUrlWithoutQuery() {
        String currentLoadUrl = mBrowserWithVideoActivity.getCurrentLoadUrl();
        if (TextUtils.isEmpty(currentLoadUrl)) {
            LogUtils.d(TAG, "getUrlWithoutQuery currentLoadUrl is null>error!");
            return null;
        }
        // The regex needs the escaped \\?; index 0 exists even when no '?' is present, since the
        // whole string is then the only element.
        return currentLoadUrl.split("\\?")[0];
    }

    private boolean isCurrentUrlInUrlWhiteListMap() {
        String urlWithoutQuery = getUrlWithoutQuery();
        if (mUrlWhiteListMap.containsKey(urlWithoutQuery)) {
            return true;
        }
        return false;
    }

    /**
     * Normalizes numbers to their whole-number text so they compare like strings: 1.0 becomes "1"
     * and 2.7 becomes "2" (longValue truncates); a non-number goes through String.valueOf, so a
     * String is unchanged and null becomes "null".
     */
    private static String numberOrValueToString(Object value) {
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * Builds functionName('p1','p2',...), with each param turned into text by string concatenation
     * (its toString), and runs it on the WebView's thread.
     */
    private void loadWebViewCallback(final String functionName, final Object... params) {
        LogUtils.d(TAG, "loadWebViewCallback functionName=" + functionName);
        // An empty name would produce an invalid script, so nothing is posted.
        if (TextUtils.isEmpty(functionName)) {
            LogUtils.d(TAG, "loadWebViewCallback functionName is null>error!");
            return;
        }
        // JavascriptInterface methods are called on a WebView background thread, and WebView
        // methods must be called on its own thread, so the script is posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String jsString = "javascript:" + functionName + "(";
                if (params != null && params.length > 0) {
                    for (int i = 0; i < params.length; i++) {
                        // A comma goes before every parameter except the first.
                        if (i != 0) {
                            jsString += ",";
                        }
                        // Each value is wrapped in single quotes, so the page always receives
                        // strings; e.g. params 0 and ok give javascript:fn('0','ok').
                        jsString += "'" + params[i] + "'";
                    }
                    jsString += ")";
                }
                LogUtils.d(TAG, "loadWebViewCallback jsString=" + jsString);
                mWebView.loadUrl(jsString);
            }
        });
    }

    /**
     * js方法调用，key为int类型，params为String类型
     *
     * @param key    方法编码
     * @param params 参数
     */
    @JavascriptInterface
    public void callByJsParams(int key, String params) {
        // Only key CALL_BY_JS_REFRESH_WEBAPP_LIST_PAGE changes state; params is only logged, and
        // other keys fall through the switch with no effect.
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        LogUtils.d(TAG, "callByJsParams key=" + key + ",params=" + params);
        switch (key) {
            case CALL_BY_JS_REFRESH_WEBAPP_LIST_PAGE:
                // Read later by doSomethingBeforeClosePage; nothing here sets it back to false.
                ifRefreshWebappListPage = true;
                break;
        }
    }

    /**
     * js方法调用，取消录音
     */
    @JavascriptInterface
    public void cancelRecord() {
        LogUtils.d(TAG, "cancelRecord");
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        // Stops the shared RecordController and discards the returned path, whereas stopRecord
        // reports that path to the page.
        RecordController.get().stopRecord();
    }


    /**
     * 关闭原生视频直播页
     */
    @JavascriptInterface
    public void closeNativeVideoPage() {
        LogUtils.d(TAG, "closeNativeVideoPage");
        // Not whitelist-gated; the event is delivered to subscribers of CloseNativeVideoPageEvent
        // on the default EventBus.
        EventBus.getDefault().post(new CloseNativeVideoPageEvent());
    }

    /***
     * 配置更多按钮
     *
     * @param display 是否显示
     * @param buttons 按钮
     */
    @JavascriptInterface
    public void configMoreNaviBarButton(boolean display, String[] buttons) {
        // Not whitelist-gated; the display flag and the button array are only stored on the
        // activity for its navigation bar.
        if (mBrowserWithVideoActivity != null) {
            mBrowserWithVideoActivity.saveConfigMoreNaviBarData(display, buttons);
        }
    }

    /**
     * 返回当前播放直播的播放时刻
     */
    @JavascriptInterface
    public float currentTimeForNativeVideoPage() {
        LogUtils.d(TAG, "currentTimeForNativeVideoPage");
        // Not whitelist-gated; returns the player position reported by the activity, or 0 when no
        // activity is attached.
        if (mBrowserWithVideoActivity != null && (mBrowserWithVideoActivity instanceof BrowserWithVideoActivity)) {
            return mBrowserWithVideoActivity.getCurrentPositionWhenPlaying();
        }
        return 0.F;
    }

    public void doSomethingBeforeClosePage() {
        if (ifRefreshWebappListPage) {
            EventBus.getDefault().post(new AppsSettingsSavedEvent());
        }
    }

    /**
     * js方法调用，获取App唯一标识
     */
    @JavascriptInterface
    public String getDeviceUUID() {
        // A page that is not whitelisted gets null rather than an empty string.
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "getDeviceUUID:no in url whitelist map>error! please authorize first!");
            return null;
        }
        LogUtils.d(TAG, "getDeviceUUID");
        String uniquePsuedoID = DeviceUtil.getUniquePseudoId(); // 获取App唯一标识
        LogUtils.d(TAG, "getDeviceUUID uniquePsuedoID=" + uniquePsuedoID);
        return uniquePsuedoID;
    }

    /**
     * js方法调用，获取手机的<ROM类型/厂商>
     */
    @JavascriptInterface
    public String getManufacturer() {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "getManufacturer:no in url whitelist map>error! please authorize first!");
            return null;
        }
        StringBuffer manufacturer = new StringBuffer();
        // The nested conditional checks EMUI first and then MIUI, so the prefix is exactly one of
        // EMUI, MIUI or OTHER.
        manufacturer.append((DeviceUtil.isEmui()) ? EMUI : (DeviceUtil.isMiui()) ? MIUI : OTHER);
        // Appends the upper-cased Build.MANUFACTURER after a slash, giving a value shaped like
        // OTHER/<MANUFACTURER>.
        manufacturer.append("/" + Build.MANUFACTURER.toUpperCase());
        LogUtils.d(TAG, "getManufacturer manufacturer=" + manufacturer.toString());
        return manufacturer.toString();
    }

    /**
     * 获取闪客App信息
     */
    @JavascriptInterface
    public String getVanishAppInfo() {
        // Not whitelist-gated: any loaded page can read the app name, brand plus model, and an
        // android/<versionName> string.
        String appName = EditionConfig.getAppName();
        // Brand and model are concatenated with no separator.
        String deviceinfo = DeviceInfoUtil.getBrand() + DeviceInfoUtil.getModel();
        String userAgentStr = "android/" + DeviceInfoUtil.getVersionName(VanishApplication.getAppContext());
        try {
            JSONObject json = new JSONObject();
            json.put(APPNAME, appName);
            json.put(BRAND_MODEL, deviceinfo);
            json.put(USERAGENT, userAgentStr);
            LogUtils.d(TAG, json.toString());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws; the page then gets an empty string.
        return "";
    }

    /**
     * js方法调用，获取用户信息
     */
    @JavascriptInterface
    public String getVanishUserInfo() {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "getVanishUserInfo:no in url whitelist map>error! please authorize first!");
            return null;
        }
        // All six values are read from SessionConfig for the current session.
        String userName = SessionConfig.getUserName(mBrowserWithVideoActivity);
        String clientCode = SessionConfig.getClientCode(mBrowserWithVideoActivity);
        String clientEmail = SessionConfig.getClientEmail(mBrowserWithVideoActivity);
        String clientToken = SessionConfig.getClientToken(mBrowserWithVideoActivity);
        String clientTelephone = SessionConfig.getClientTelephone(mBrowserWithVideoActivity);
        String clientAccount = SessionConfig.getClientAccount(mBrowserWithVideoActivity);
        try {
            // org.json's put removes the key for a null value, so a session field that is null is
            // simply absent from the result.
            JSONObject json = new JSONObject();
            json.put(USER_NAME, userName);
            json.put(CLIENT_CODE, clientCode);
            json.put(EMAIL, clientEmail);
            json.put(CLIENT_TOKEN, clientToken);
            json.put(CLIENT_TELEPHONE, clientTelephone);
            json.put(CLIENT_ACCOUNT, clientAccount);
            // 用户信息含token，不输出到日志
            LogUtils.d(TAG, "getVanishUserInfo");
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback text returned only if building the JSON throws; it is not JSON, so a page
        // parsing the result has to expect it.
        return "user info is null";
    }

    /***
     * 进入群聊接口
     *
     * @param jsonString String 参数必传,进群接口参数需要的对象转化的json字符串
     */
    @JavascriptInterface
    public void joinGroupChat(String jsonString) {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "joinGroupChat:no in url whitelist map>error! please authorize first!");
            return;
        }
        if (StringUtils.isEmpty(jsonString)) {
            LogUtils.e(TAG, "joinGroupChat jsonString ->error");
            return;
        }
        // Gson's default Map deserialization turns JSON numbers into Double, which is why numeric
        // fields go through numberOrValueToString before comparison or Integer parsing.
        Map<String, Object> paramMap = GsonHelper.getInstance().getGson().fromJson(jsonString,
                new TypeToken<Map<String, Object>>() {
                }.getType());
        // A user_in_group of 1 (parsed as 1.0) becomes "1" and matches IN_GROUP; a JSON string "1"
        // matches as well.
        String userInGroup = numberOrValueToString(paramMap.get("user_in_group"));//1表示在群中
        // group_id is converted with String.valueOf, so a JSON string arrives unchanged.
        String groupId = String.valueOf(paramMap.get("group_id"));

        String groupName = (String) paramMap.get("group_name");
        if (!StringUtils.isEmpty(groupName)) {
            // Uses the single-argument URLDecoder.decode, which applies the platform default
            // charset; e.g. Team%20A or Team+A becomes Team A.
            groupName = URLDecoder.decode(groupName);
        }
        // Members go straight to the chat screen; anyone else is sent to the group profile page,
        // which needs the extra fields read below.
        if (IN_GROUP.equals(userInGroup)) {
            //跳到群聊
            GroupChatActivity.start(mBrowserWithVideoActivity, 1, groupId,
                    groupName, "");
        } else {
            //跳到进群策略页
            String groupCate = numberOrValueToString(paramMap.get("group_cate"));
            String avatar = (String) paramMap.get("avatar");
            String token = (String) paramMap.get("token");
            String inviteType = numberOrValueToString(paramMap.get("invite_type"));

            try {
                // Integer.valueOf throws NumberFormatException when group_cate or invite_type is
                // missing (the text "null") or not numeric; the exception is caught and logged,
                // and no page opens.
                GroupProfileActivity.start(mBrowserWithVideoActivity, groupId, groupName, avatar,
                        1, Integer.valueOf(groupCate), Integer.valueOf(inviteType), token, "",
                        false);

            } catch (Exception e) {
                LogUtils.d(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * js方法调用，调用系统自带浏览器打开一个url，参数url为String类型
     */
    @JavascriptInterface
    public void openExternalBrowser(String url) {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "openExternalBrowser:no in url whitelist map>error! please authorize first!");
            return;
        }
        LogUtils.d(TAG, "openExternalBrowser url=" + url);
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "openExternalBrowser url is null>error!");
            return;
        }
        // An ACTION_VIEW intent is wrapped in a chooser titled select_the_browser, so the user
        // picks which app opens the URL.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        mBrowserWithVideoActivity.startActivity(Intent.createChooser(intent, ResourceStrings.getString(R.string.select_the_browser)));
    }

    /**
     * 打开原生视频直播页
     *
     * @param streamUrl 流url
     * @param scale     宽高比
     * @param format    原生支持的视频格式
     */
    @JavascriptInterface
    public void openNativeVideoPage(String streamUrl, float scale, int format) {
        // Not whitelist-gated; it only logs and posts a NativeVideoEvent carrying the stream URL,
        // aspect ratio and format to EventBus subscribers.
        LogUtils.d(TAG, "openNativeVideoPage streamUrl=" + streamUrl + ",aspectRatio=" + scale + ",videoType=" +
                format);
        EventBus.getDefault().post(new NativeVideoEvent(streamUrl, scale, format));
    }

    /**
     * js方法调用，查询GPS信息，完成后异步调用callback这个JS函数做回调，回调携参数(double)latitude,(double)longitude这两个约定名字的参数
     *
     * @param callback 回调函数名
     */
    @JavascriptInterface
    public void queryGPSInfo(final String callback) {
        // The JS entry resets hasGetLocationInfo so this request can report a fresh fix, and it
        // always allows a jump to the location settings page.
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "queryGPSInfo:no in url whitelist map>error! please authorize first!");
            return;
        }
        LogUtils.d(TAG, "queryGPSInfo callback=" + callback);
        hasGetLocationInfo = false;
        queryGPSInfo(callback, true);
    }

    /**
     * Public overload without the whitelist check and without resetting hasGetLocationInfo: if a
     * fix was already reported, callbacks stay suppressed until the JS entry point resets the
     * flag. The callback name is remembered in mCallback.
     */
    public void queryGPSInfo(final String callback, boolean isGotoLocationSettingPage) {
        LogUtils.d(TAG, "queryGPSInfo callback=" + callback + ",isGotoLocationSettingPage=" + isGotoLocationSettingPage);
        mCallback = callback;
        if (mBrowserWithVideoActivity != null && (mBrowserWithVideoActivity instanceof BrowserWithVideoActivity)) {
            // Cleared on every request and set again only when this call opens the settings page,
            // so its value afterwards tells whether this request opened it.
            mBrowserWithVideoActivity.isGotoLocationSettingPageJustNow = false;
        }
        // With location services off the page gets no JS callback at all, only a toast; when
        // isGotoLocationSettingPage is true the system location settings are opened as well.
        if (!ActivityStackUtils.isLocationEnabled(mBrowserWithVideoActivity)) {
            Toast.makeText(mBrowserWithVideoActivity, mBrowserWithVideoActivity.getString(R.string.unable_to_locate_service),
                    Toast.LENGTH_SHORT).show();
            if (isGotoLocationSettingPage) {
                ActivityStackUtils.openLocationSettings(mBrowserWithVideoActivity);
                if (mBrowserWithVideoActivity != null && mBrowserWithVideoActivity instanceof BrowserWithVideoActivity) {
                    mBrowserWithVideoActivity.isGotoLocationSettingPageJustNow = true;
                }
            }
            return;
        }
        // The last-known-location path and the update path both report to the same callback name;
        // callBackLocation's flag decides which of them reaches the page.
        ActivityStackUtils.requestLocationUpdates(mBrowserWithVideoActivity, 1000, 1, new ActivityStackUtils
                .LocationListener() {
            @Override
            public void getLastKnownLocation(Location location) {
                LogUtils.d(TAG, "getLastKnownLocation");
                callBackLocation(location, callback);
            }

            @Override
            public void onLocationChanged(Location location) {
                LogUtils.d(TAG, "onLocationChanged");
                callBackLocation(location, callback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // Status changes are only logged.
                LogUtils.d(TAG, "onStatusChanged status=" + status);
            }
        });
    }

    /**
     * js方法调用，识别wav格式音频文件
     *
     * @param wavAudioFilePath wav格式音频文件路径
     * @param callback         回调
     */
    @JavascriptInterface
    public void recognizeAudioFile(final String wavAudioFilePath, final String callback) {
        // Checks that the file exists, uploads it through RecognizeManager, then polls for the
        // answer with loopGetAnswer; outcomes reach the JS callback as StopRecordResult strings: 0
        // with the recognized text, -21 for upload or recognition failures, -10 when the file is
        // missing.
        LogUtils.d(TAG, "recognizeAudioFile wavAudioFilePath=" + wavAudioFilePath + ",callback=" + callback);
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        // Besides the whitelist, this entry requires EditionConfig.isVanish(); in other editions
        // it returns without any callback.
        if (!EditionConfig.isVanish()) {
            LogUtils.d(TAG, "stopRecordAndRecognize only vanish can call this function");
            return;
        }
        // This if has no braces: the whole uploadFile statement is its body, and the else below
        // belongs to this if.
        if (FileUtils.isFileExists(wavAudioFilePath))
            RecognizeManager.uploadFile(mBrowserWithVideoActivity, wavAudioFilePath, new RecognizeManager.UploadFileListener() {
                @Override
                public void uploadFailed(String errorMsg) {
                    LogUtils.d(TAG, "recognizeAudioFile uploadFailed errorMsg=" + errorMsg);
                    loadWebViewCallback(callback, new StopRecordResult(-21, "upload audio file failed>error!").toString());
                }

                @Override
                public void uploadSuccess(String fileId) {
                    LogUtils.d(TAG, "recognizeAudioFile uploadSuccess fileId=" + fileId);
                    // An empty file id leaves nothing to poll, so the page is told -21 right away.
                    if (TextUtils.isEmpty(fileId)) {
                        LogUtils.d(TAG, "recognizeAudioFile fileId is null>error!");
                        loadWebViewCallback(callback, new StopRecordResult(-21, "recognizeAudioFile fileId is null>error!")
                                .toString());
                        return;
                    }
                    RecognizeManager.loopGetAnswer(fileId, new RecognizeManager.GetAnswerListener() {
                        @Override
                        public void getAnswerFailed(String fileId, String errorMsg) {
                            LogUtils.d(TAG, "recognizeAudioFile getAnswerFailed fileId=" + fileId + ",errorMsg=" +
                                    errorMsg);
                            loadWebViewCallback(callback, new StopRecordResult(-21, errorMsg).toString());
                        }

                        @Override
                        public void getAnswerSuccess(String fileId, RecognizeGetAnswer recognizeGetAnswer) {
                            LogUtils.d(TAG, "recognizeAudioFile getAnswerSuccess fileId=" + fileId);
                            if (recognizeGetAnswer == null) {
                                loadWebViewCallback(callback, new StopRecordResult(-21, "recognizeAudioFile " +
                                        "recognizeGetAnswer is null>error!").toString());
                                return;
                            }
                            // A null response and a null data object are both reported as -21
                            // before the answer is read.
                            RecognizeGetAnswer.Data data = recognizeGetAnswer.getData();
                            if (data == null) {
                                loadWebViewCallback(callback, new StopRecordResult(-21, "recognizeAudioFile data is " +
                                        "null>error!").toString());
                                return;
                            }
                            // Success: code 0, no message, and the answer text as the result.
                            loadWebViewCallback(callback, new StopRecordResult(0, null, data.getAnswer()).toString());
                        }
                    });
                }
            });
        else {
            loadWebViewCallback(callback, new StopRecordResult(-10, "audioFilePath file not exists>error!").toString());
        }
    }

    /**
     * js方法调用，调用原生逻辑打开一个URL
     */
    @JavascriptInterface
    public void routerURL(String url) {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "routerURL:no in url whitelist map>error! please authorize first!");
            return;
        }
        LogUtils.d(TAG, "routerURL:js routerURL url=" + url);
        if (StringUtils.isEmpty(url)) {
            LogUtils.d(TAG, "routerURL url->error");
            return;
        }
        // Checked only for emptiness; the URL goes to QrCodeScanner.handleUrl with the activity as
        // context and null as the last argument.
        QrCodeScanner.getInstance().handleUrl(url, mBrowserWithVideoActivity, null);
    }

    /**
     * js方法调用，调用扫描文档模块
     *
     * @param callbackFunction js找原生回调该函数
     */
    @JavascriptInterface
    public void scanDocument(String callbackFunction) {
        LogUtils.d(TAG, "scanDocument callbackFunction=" + callbackFunction);
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        // The callback name travels to ScanActivity inside ScanExtraData; unlike startScan, no
        // camera permission is requested here.
        ScanExtraData data = new ScanExtraData();
        data.setFunctionName(callbackFunction);
        ScanActivity.start(mBrowserWithVideoActivity, 7, data);
    }


    /**
     * js方法调用，发送消息到聊天
     */
    @JavascriptInterface
    public void sendToChat(String jsonString) {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "sendToChat:no in url whitelist map>error! please authorize first!");
            return;
        }
        // Whitelisted pages share the message building of the browser menu path in sendPageToChat.
        sendPageToChat(jsonString);
    }

    /**
     * The browser menu's send-to-friend item: the user picks it, so it works on any page.
     */
    public void sendPageToChat(String jsonString) {
        // Parses the JSON into a map; only the type field is required, and which other fields are
        // read depends on it.
        Map<String, Object> dataMap = GsonHelper.getInstance().parseMap(jsonString);
        ChatMsg sendParams = new ChatMsg();
        ChatMsg.Body body = new ChatMsg.Body();
        sendParams.setBody(body);
        String msgType = (String) dataMap.get("type");
        // A missing or empty type stops here, so no message is sent.
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.d(TAG, "sendToChat:msgType is null>error!");
            return;
        }
        switch (msgType) {
            // txt: only content is copied.
            case "txt":
                body.setType(msgType);
                body.setContent((String) dataMap.get("content"));
                break;
            // rich: detail goes into Details, plus title, previewimageurl, msgsrc and content.
            case "rich":
                body.setType(msgType);
                body.setDetails((String) dataMap.get("detail"));
                body.setTitle((String) dataMap.get("title"));
                body.setPreviewimageurl((String) dataMap.get("previewimageurl"));
                body.setMsgsrc((String) dataMap.get("msgsrc"));
                body.setContent((String) dataMap.get("content"));
                break;
            default:
                // Any other type copies type and content only when content is non-empty; the casts
                // expect content to be text.
                if (!TextUtils.isEmpty((CharSequence) dataMap.get("content"))) {
                    body.setType(msgType);
                    body.setContent((String) dataMap.get("content"));
                }
                break;
        }
        // A new presenter is created for each send with a null argument, and the message goes out
        // through it with the activity as context.
        BurnMsgPresenter msgPresenter = new BurnMsgPresenter(null);
        msgPresenter.sendMsg(mBrowserWithVideoActivity, sendParams);
    }

    /***
     * js方法调用，签名校验
     *
     * @param content  md5为加密内容, rsa为签名内容
     * @param signType MD5(MD5),RSA(RSA),默认MD5
     * @return MD5加密密钥拼接构成
     */
    @JavascriptInterface
    public String signStringMethod(String content, String signType) {
        LogUtils.d(TAG, "signStringMethod");
        // Returns null when the page is not whitelisted or when either argument is empty.
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "signStringMethod:no in url whitelist map>error! please authorize first!");
            return null;
        }
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(signType)) {
            return null;
        }
        //默认MD5加密
        String encrpytType = MD5;
        String encryptStr = "";
        // signType is compared upper-cased, so rsa and RSA both select RSA; any other value, e.g.
        // SHA1, falls back to MD5.
        String signTypeTemp = signType.toUpperCase();

        if (signTypeTemp.equals(RSA)) {
            encrpytType = RSA;
        }
        if (encrpytType.equals(MD5)) {
            // The MD5 input is key + content + key: for content abc it is MD5_KEY, then abc, then
            // MD5_KEY again, and the hex digest is returned upper-cased.
            StringBuilder sb = new StringBuilder();
            sb.append(MD5_KEY);
            sb.append(content);
            sb.append(MD5_KEY);
            encryptStr = EncryptUtils.md5(sb.toString());
            // If md5 yields an empty string, execution falls through and that empty string is
            // returned.
            if (!TextUtils.isEmpty(encryptStr)) {
                LogUtils.d(TAG, "signStringMethod:encryptStr=" + encryptStr.toUpperCase());
                return encryptStr.toUpperCase();
            }
        } else if (encrpytType.equals(RSA)) {
            // RSA signs the raw content with PRIVATE_KEY, and the result is returned as
            // RsaUtil.sign produced it, without upper-casing.
            encryptStr = RsaUtil.sign(content, PRIVATE_KEY);
            LogUtils.d(TAG, "signStringMethod:encryptStr=" + encryptStr);
        }
        return encryptStr;
    }

    /**
     * js方法调用，开始录音
     *
     * @param encodeFormat 暂时未使用
     * @param callback     回调函数名
     */
    @JavascriptInterface
    public void startRecord(int encodeFormat, final String callback) {
        // encodeFormat is only logged; the format handed to RecordController is fixed by
        // getRecordParams(16000, 1, 16), the same values stopRecordAndRecognize later gives
        // getWavParams.
        LogUtils.d(TAG, "startRecord encodeFormat=" + encodeFormat + ",callback=" + callback);
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        // Outcomes reach the JS callback as StartRecordResult strings: -1 no permission, -2
        // refused during a call, 0 started, -3 with the controller's error message.
        RecordController.get().startRecord(mBrowserWithVideoActivity, 2, RecordController
                        .getRecordParams(16000, 1, 16),
                new RecordController.StartRecordListener() {
                    @Override
                    public void isHasRecordPermission(boolean isHasPermission) {
                        LogUtils.d(TAG, "isHasRecordPermission isHasPermission=" + isHasPermission);
                        // A granted permission produces no callback here; success is reported
                        // separately by startRecordSuccess.
                        if (!isHasPermission) {
                            loadWebViewCallback(callback, new StartRecordResult(-1, "no record permission").toString());
                        }
                    }

                    @Override
                    public void canNotRecordWhenCalling() {
                        LogUtils.d(TAG, "canNotRecordWhenCalling");
                        loadWebViewCallback(callback, new StartRecordResult(-2, "when calling can not record>error!").toString());
                    }

                    @Override
                    public void startRecordSuccess() {
                        loadWebViewCallback(callback, new StartRecordResult(0, "start record success").toString());
                    }

                    @Override
                    public void startRecordError(String errorMessage) {
                        loadWebViewCallback(callback, new StartRecordResult(-3, errorMessage).toString());
                    }
                });
    }


    /**
     * js方法调用，扫描二维码入口
     *
     * @param func 调用的JS方法名
     */
    @JavascriptInterface
    public void startScan(final String func) {
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "startScan:no in url whitelist map>error! please authorize first!");
            return;
        }
        LogUtils.d(TAG, "startScan:js startScan func=" + func);
        // An empty function name does nothing: no permission request and no scan.
        if (!TextUtils.isEmpty(func)) {
            Bundle args = new Bundle();
            args.putString(JS_STARTSCAN_PARAM_FUNC, func);
            PermissionUtils.requestCameraPermission(mBrowserWithVideoActivity, new PermissionUtils.PermissionCallback() {

                @Override
                public boolean showDialog(Activity abstractPermissionActivity, PermissionUtils.PermissionRationale permissionRationale) {
                    return false;
                }

                @Override
                public void rejectPermissions(List<String> deniedPermission) {
                    // A denial is only shown as a toast; the JS function is not called.
                    mBrowserWithVideoActivity.toast(R.string.no_camera_permission);
                }

                @Override
                public void gotPermissions() {
                    // ScanActivity is started for a result only after the camera permission is
                    // granted, and it carries the function name in ScanExtraData.
                    ScanExtraData data = new ScanExtraData();
                    data.setFunctionName(func);
                    ScanActivity.startForResult(mBrowserWithVideoActivity, 1, data,
                            1);
                }
            });
        }
    }

    /**
     * 授权，把授权结果返回给回调的js方法
     *
     * @param funcName 回调的js方法名
     */
    @JavascriptInterface
    public void startToAuthorize(final String funcName) {
        // Not gated itself, since it is how a page gets whitelisted; a URL already in the map is
        // answered with success at once, without a request.
        if (isCurrentUrlInUrlWhiteListMap()) {
            callbackAuthorizeResult(funcName, true, null);
        } else {
            // The URL is taken without its query, so one grant covers every query string of that
            // page.
            final String url = getUrlWithoutQuery();
            AppInitApi.checkWebAppAuth(url,
                    new ApiCallback<BaseEntity<WebAppAuthResult>>(mBrowserWithVideoActivity, false, true) {
                        @Override
                        public void onSuccess(BaseEntity<WebAppAuthResult> baseEntity) {
                            super.onSuccess(baseEntity);
                            WebAppAuthResult webAppAuthResult = baseEntity.getPayload();
                            // Only a payload whose auth_result is true whitelists the URL; a
                            // missing payload or a false result reports failure with the server's
                            // message.
                            if (webAppAuthResult != null && webAppAuthResult.isAuth_result()) {
                                mUrlWhiteListMap.put(url, url);
                                callbackAuthorizeResult(funcName, true, null);
                            } else {
                                callbackAuthorizeResult(funcName, false, baseEntity.getMsg());
                            }
                        }

                        @Override
                        public void onFail(BaseEntity<WebAppAuthResult> baseEntity) {
                            super.onFail(baseEntity);
                            String errorMessage;
                            // A null entity is reported with the network error string; otherwise
                            // the server's message is passed on.
                            if (baseEntity == null) {
                                errorMessage = ResourceStrings.getString(R.string.network_appear_error);
                            } else {
                                errorMessage = baseEntity.getMsg();
                            }
                            callbackAuthorizeResult(funcName, false, errorMessage);
                        }
                    });
        }
    }

    /**
     * js方法调用，停止录音
     *
     * @return StopRecordResult
     */
    @JavascriptInterface
    public String stopRecord() {
        LogUtils.d(TAG, "stopRecord");
        // Synchronous: returns a StopRecordResult string directly instead of using a callback; a
        // page that is not whitelisted gets an empty string.
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return "";
        }
        // The timeout check comes first; on timeout this method returns -5 without calling the
        // controller's stopRecord.
        if (RecordController.get().isRecordTimeout()) {
            return new StopRecordResult(-5, "record timeout").toString();
        }
        String recordPath = RecordController.get().stopRecord();
        LogUtils.d(TAG, "stopRecord recordPath=" + recordPath);
        // Code 0 carries the recorded file path as its result; a missing file gives -3.
        if (FileUtils.isFileExists(recordPath)) {
            return new StopRecordResult(0, null, recordPath).toString();
        } else {
            return new StopRecordResult(-3, "record failed").toString();
        }
    }

    /**
     * js方法调用，停止当前录音并将录音导出wav文件，再进行语音识别
     *
     * @param callback 回调函数名
     */
    @JavascriptInterface
    public void stopRecordAndRecognize(final String callback) {
        // Chains stopRecord, PCM-to-WAV conversion and recognizeAudioFile; the same callback
        // receives either an early failure or the final recognition result.
        LogUtils.d(TAG, "stopRecordAndRecognize callback=" + callback);
        if (!canCallJsInterface()) {
            LogUtils.d(TAG, "callByJsParams:no in url whitelist map>error! please authorize first!");
            return;
        }
        if (!EditionConfig.isVanish()) {
            LogUtils.d(TAG, "stopRecordAndRecognize only vanish can call this function");
            return;
        }
        // Reuses the synchronous stopRecord and parses its JSON string back into an entity.
        String stopRecordResult = stopRecord();
        try {
            StopRecordResult toEntity = StopRecordResult.toEntity(stopRecordResult);
            if (toEntity == null) {
                loadWebViewCallback(callback, new StopRecordResult(-3, "stopRecordResult is null").toString());
            } else {
                int code = toEntity.getCode();
                String result = toEntity.getResult();
                // A non-zero code, e.g. -5 for a timeout, is forwarded to the page as the original
                // string.
                if (code != 0) {
                    loadWebViewCallback(callback, stopRecordResult);
                } else {
                    // On success the result is the raw recording path, converted with the same
                    // parameters used for recording before recognition.
                    PcmConvertToWavManager.convert(mBrowserWithVideoActivity, result, PcmConvertToWavManager
                                    .getWavParams(16000, 1, 16),
                            new PcmConvertToWavManager.ConvertResultListener() {
                                @Override
                                public void onConvertSuccess(String wavFilePath) {
                                    // recognizeAudioFile repeats the whitelist and edition checks
                                    // before uploading.
                                    recognizeAudioFile(wavFilePath, callback);
                                }

                                @Override
                                public void onConvertFailed(String errorMessage) {
                                    loadWebViewCallback(callback, new StopRecordResult(-3, errorMessage).toString());
                                }
                            });
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, ExceptionUtils.getStackTrace(e));
            // The StopRecordResult object itself is passed; loadWebViewCallback turns it into text
            // by string concatenation, and its message is the full stack trace.
            loadWebViewCallback(callback, new StopRecordResult(-3, ExceptionUtils.getStackTrace(e)));
        }
    }
}
