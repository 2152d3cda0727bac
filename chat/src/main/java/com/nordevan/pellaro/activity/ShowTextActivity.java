/*
 * Shows a text message full screen, optionally with its translation below it, and closes when the
 * user taps the background or any text outside a link. Callers open it with startWithText, which
 * also passes an attachment path, or with startWithTrans, which passes translation text, a show
 * flag and a scroll factor. onCreate builds the views first, then readIntent fills the fields and
 * showContent fills the text views. showContent also turns existing URL spans into UrlClickSpan
 * links, centres single-line text and may scroll. Link taps go through a lazily created
 * ChatBizPresenter, which onDestroy destroys.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.font.size.FontSizeUtil;
import com.nordevan.pellaro.io.TextFileReader;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TextFormatUtils;
import com.nordevan.pellaro.view.FixTouchTextView;

import org.apache.commons.lang3.StringUtils;

/*
 * 功    能: 通过点击文本消息，点开可以全屏显示消息
 */
public class ShowTextActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    /**
     * Read from is_show_trans; the translation appears only when this is true and transTextData is
     * non-empty.
     */
    private boolean isShowTrans = false;
    private ChatBizPresenter presenter;
    private FixTouchTextView showText;
    private FixTouchTextView transText;
    private String transTextData;
    // 滑动屏幕高度系数
    private float slideScale;
    private ScrollView scrollView;
    private String text;
    // 附件文件路径，主要用于txt文件消息的显示
    private String filePath;

    /**
     * 初始化页面布局
     */
    private void initViews() {
        setContentView(R.layout.page_showtext);
        setTitleBarVisiable(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.show_txt_layout);
        showText = (FixTouchTextView) findViewById(R.id.show_txt);
        transText = (FixTouchTextView) findViewById(R.id.trans_txt);
        scrollView = (ScrollView) findViewById(R.id.show_txt_scrllview);
        // A tap on the background finishes the page; the two text views do the same through their
        // no-span listeners, so only taps on link spans keep the page open.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 默认都隐藏，因为数据更新可能存在延时
        showText.setVisibility(View.INVISIBLE);
        transText.setVisibility(View.INVISIBLE);
        showText.setNoSpanClickListener(new FixTouchTextView.NoSpanClickListener() {

            @Override
            public void onNoSpanClick(View textView) {
                ShowTextActivity.this.finish();
            }
        });
        transText.setNoSpanClickListener(new FixTouchTextView.NoSpanClickListener() {

            @Override
            public void onNoSpanClick(View textView) {
                ShowTextActivity.this.finish();
            }
        });
        // 根据字号设置相应字号大小
        setFontSize(showText, R.dimen.font_medium);
        setFontSize(transText, R.dimen.font_medium);
    }

    /**
     * 跳转到全屏显示text界面.
     *
     * @param context context
     * @param data 文本内容
     * @param filePath 附件文件路径
     */
    public static void startWithText(Context context, String data,
                                     String filePath) {
        // Refuses to start, with a log line, when the context is null or the text or file path is
        // empty.
        if (context == null) {
            LogUtils.log("ShowTextActivity", "gotoThisPage context->error");
            return;
        }
        if (StringUtils.isEmpty(data)) {
            LogUtils.log("ShowTextActivity", "gotoThisPage data->error");
            return;
        }
        if (StringUtils.isEmpty(filePath)) {
            LogUtils.log("ShowTextActivity", "gotoThisPage filePath->error");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("show_text", data);
        bundle.putString("show_file_path", filePath);
        // No translation extras are set here, so readIntent gets false for is_show_trans and 0 for
        // the scroll factor: no translation and no scroll.
        ActivityUtils.startFullScreenActivity(context, ShowTextActivity.class, bundle);
    }

    /**
     * startWithTrans.
     *
     * @param context context
     * @param data data
     * @param transTextData transTextData
     * @param isShowTrans isShowTrans
     * @param scale scale
     */
    public static void startWithTrans(Context context, String data,
                                      String transTextData, boolean isShowTrans, float scale) {
        // Only the context and the text are required; the translation may be null or empty, in
        // which case showContent hides that view. No file path is passed.
        if (context == null) {
            LogUtils.log("ShowTextActivity", "gotoThisPage context->error");
            return;
        }
        if (StringUtils.isEmpty(data)) {
            LogUtils.log("ShowTextActivity", "gotoThisPage data->error");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("show_text", data);
        bundle.putString("show_trans_text", transTextData);
        bundle.putBoolean("is_show_trans", isShowTrans);
        bundle.putFloat("silde_scale", scale);
        ActivityUtils.startFullScreenActivity(context, ShowTextActivity.class, bundle);
    }

    /**
     * 文本居中显示.
     *
     * @param textView textView
     */
    private void centerShortText(final TextView textView) {
        // The listener is never removed, so the line count is checked again after every layout
        // pass; text that wraps to two or more lines keeps its existing gravity.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 只有单行文本才居中显示
                        if (textView.getLineCount() <= 1) {
                            textView.setGravity(Gravity.CENTER);
                        }
                    }
                });
    }

    /**
     * 根据字号设置相应字号大小.
     *
     * @param textView textView
     * @param baseSize baseSize
     */
    private void setFontSize(TextView textView, int baseSize) {
        FontSizeUtil.applyFontSize(textView, baseSize);
    }

    /**
     * 初始化展示内容
     */
    private void initContent() {
        readIntent();
        showContent();
    }

    /**
     * 设置链接点击.
     *
     * @param textView textView
     */
    private void linkifyUrls(TextView textView) {
        // Rebuilds the text so that each URLSpan becomes a UrlClickSpan over the same range; text
        // that is not a Spannable is left as it is.
        if (textView == null) {
            return;
        }
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable))
            return;

        int end = text.length();

        Spannable spannable = (Spannable) text;
        URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
        // The copy is stripped of all spans, so other styling is dropped; for example, text with
        // two URLSpans and one bold span ends up with just the two UrlClickSpans.
        // EXCLUSIVE_INCLUSIVE makes text inserted at a link's end join that link.
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(text);
        mBuilder.clearSpans();
        for (URLSpan span : urlSpans) {
            final String url = span.getURL();
            mBuilder.setSpan(new UrlClickSpan(url),
                    spannable.getSpanStart(span), spannable.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(mBuilder);
    }

    /**
     * 获取Presenter.
     *
     * @return ChatBizPresenter
     */
    private ChatBizPresenter getPresenter() {
        // Created on first use with a null argument and reused after that.
        if (presenter == null) {
            presenter = new ChatBizPresenter(null);
        }
        return presenter;
    }

    /**
     * 点击网页点击事件.
     */
    public class UrlClickSpan extends ClickableSpan {

        private String url;

        /**
         * 构造函数.
         *
         * @param url url
         */
        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // ClickUtils.isFastDoubleClick filters rapid repeated taps, so a quick double tap
            // opens the link once.
            if (!ClickUtils.isFastDoubleClick()) {
                getPresenter().openUrl(ShowTextActivity.this, url);
            }
        }
    }

    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys match those written by startWithText and startWithTrans, including the spelling
            // silde_scale.
            text = bundle.getString("show_text");
            transTextData = bundle.getString("show_trans_text");
            filePath = bundle.getString("show_file_path");
            isShowTrans = bundle.getBoolean("is_show_trans");
            slideScale = bundle.getFloat("silde_scale");
        }
    }

    private void showContent() {
        // Without message text nothing is filled in, and both text views stay invisible.
        if (StringUtils.isEmpty(text)) {
            LogUtils.log("ShowTextActivity", "initData mData->error");
            return;
        }
        showText.setText(text);
        linkifyUrls(showText);
        // 内容显示完成后再显示
        if (isShowTrans && !StringUtils.isEmpty(transTextData)) {
            transText.setText(transTextData);
            linkifyUrls(transText);
            transText.setVisibility(View.VISIBLE);
        } else {
            transText.setText("");
            transText.setVisibility(View.GONE);
        }
        centerShortText(showText);
        showText.setVisibility(View.VISIBLE);
        if (isShowTrans && !StringUtils.isEmpty(transTextData)) {
            centerShortText(transText);
            transText.setVisibility(View.VISIBLE);
        }
        // A scroll factor of 0, the default when the extra is missing, skips scrolling.
        if (slideScale != 0) {
            // 由于需要计算TextView的高度，所以滑动的时候延迟点滑动
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 10 ms delay gives the views a height before the target is taken as a
                    // fraction of their combined height; for example, heights 800 and 200 with
                    // factor 0.5 scroll to y = 500.
                    int height = (int) ((showText.getHeight() + transText
                            .getHeight()) * slideScale);
                    LogUtils.log("ShowTextActivity", " 滑动高度：height" + height);
                    scrollView.smoothScrollTo(0, height);
                }
            }, 10);
        }
        // 读取txt文档信息
        TextFileReader.read(filePath, "UTF-8",
                new TextFileReader.ReadCallback() {

                    @Override
                    // 读取完成后再显示
                    public void onRead(String data) {
                        // When the file yields text, it replaces the message in showText after
                        // TextFormatUtils.formatText, and linkifyUrls is not run on the new text.
                        if (!StringUtils.isEmpty(data)) {
                            showText.setText(TextFormatUtils.formatText(data));
                        }
                    }
                });
    }

    /**
     * back键返回则finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mIsFullScreen is set and the status bar hidden before super.onCreate, and the views are
        // built before initContent fills them.
        mIsFullScreen = true;
        hideStatusBar();
        super.onCreate(savedInstanceState);
        initViews();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getPresenter creates a presenter if none exists yet, so the null check always passes and
        // destroy always runs on one.
        if (getPresenter() != null) {
            getPresenter().destroy();
        }
    }
}
