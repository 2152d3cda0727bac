/*
 * Shows a group's invite QR code on top of the shared ShowQrCodeActivity page, whose onCreate
 * calls readArguments, initViews and initData in turn. Here initData creates a
 * GroupInviteUrlPresenter, fills in the name and avatar, inflates the refresh views from a
 * ViewStub and asks the presenter for the group's invite URL. The presenter's callbacks either
 * render the URL as a QR bitmap or, when fetching fails, show a tap-to-refresh area. The top-right
 * button, whose icon is set once a code is drawn, opens a confirm sheet that asks the presenter to
 * regenerate the URL.
 */
package com.nordevan.pellaro.activity.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.presenter.group.GroupInviteUrlPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示群二维码页面
 */
public class ShowGroupQrCodeActivity extends ShowQrCodeActivity {

    /**
     * These three views stay null until initRefreshViews inflates refreshStub.
     */
    private LinearLayout refreshLayout;
    private ImageView refreshImage;
    private TextView refreshTipText;
    private String groupId;
    private String groupName;
    private String headImageUrl;
    private int adminLevel;
    private GroupInviteUrlPresenter presenter;
    private ActionSheetDialog changeConfirmDialog;
    private RelativeLayout qrCodeParent;
    private ViewStub refreshStub;

    /**
     * 设置刷新图标和提示文字的显示状态
     *
     * @param mode
     */
    private void setRefreshViewsVisibility(int mode) {
        // refreshTipText and refreshImage are used without a null check, so this must only run
        // after initRefreshViews; initData keeps that order before loadQrCode.
        refreshTipText.setVisibility(mode);
        refreshImage.setVisibility(mode);
    }

    /**
     * 启动二维码界面
     *
     * @param context
     * @param conversationName
     */
    public static void start(Context context, String id, String conversationName, String headImgUrl, int adminLevel) {
        // The keys written here, including the spelling "head_iamge_url", must match the ones read
        // back in readArguments.
        Bundle bundle = new Bundle();
        bundle.putString("group_id", id);
        bundle.putString("title_name", conversationName);
        bundle.putString("head_iamge_url", headImgUrl);
        bundle.putInt("admin_level", adminLevel);
        ActivityUtils.startActivityWithBundle(context, ShowGroupQrCodeActivity.class, bundle);
    }

    /**
     * 设置刷新布局的显示状态
     *
     * @param mode
     */
    private void setRefreshLayoutVisibility(int mode) {
        // Unlike setRefreshViewsVisibility, a call made before inflation does nothing here.
        if (refreshLayout != null) {
            refreshLayout.setVisibility(mode);
        }
    }

    /**
     * 初始化二维码
     *
     * @param url
     */
    private void initQrCode(String url) {
        // An empty URL or a failed encode returns before the image or the top-right icon is set,
        // so whatever was shown before stays.
        if (StringUtils.isEmpty(url)) {
            LogUtils.log(TAG, "initGroupQrCode url->error");
            return;
        }
        // 200 is in dp; createQrCode converts it to pixels.
        Bitmap bm = createQrCode(url, 200);
        if (bm == null) {
            LogUtils.log(TAG, "initQrCodeImg bm is null");
            return;
        }
        qrCodeImage.setImageBitmap(bm);
        //显示右上角的更多按钮
        setRightTvBackground(R.drawable.icon_more);
    }

    /**
     * 显示群名称和头像
     */
    private void showGroupInfo() {
        // An empty name keeps the layout's text, while the avatar is loaded every time, falling
        // back to the default group logo.
        if (!StringUtils.isEmpty(groupName)) {
            teamNameText.setText(groupName);
        }
        //设置头像
        AvatarLoader.loadAvatar(avatarImage, headImageUrl,
                R.drawable.ic_default_set_group_logo);
    }

    /**
     * 初始化获取二维码链接的 presenter
     */
    private void initPresenter() {
        // Created only once; later calls keep the existing presenter and its callback.
        if (presenter == null) {
            GroupInviteUrlPresenter.InviteUrlCallback groupCallback = new GroupInviteUrlPresenter.InviteUrlCallback() {
                @Override
                public void onTokenRequestStart() {
                }

                // Both success paths hide the refresh area so a code drawn after a failed attempt
                // is not covered by it; only regeneration adds a success tip.
                @Override
                public void onGetTokenSuccess(String url) {
                    LogUtils.log(TAG, "getGroupTokenSuccess url =" + url);
                    dismissProgressDialog();
                    setRefreshLayoutVisibility(View.GONE);
                    initQrCode(url);
                }

                @Override
                public void onRegenerateStart() {
                }

                @Override
                public void onRegenerateSuccess(String url) {
                    LogUtils.log(TAG, "regenerateInviteUrlSuccess url =" + url);
                    dismissProgressDialog();
                    setRefreshLayoutVisibility(View.GONE);
                    initQrCode(url);
                    //提示刷新成功
                    DialogUtils.showSuccessTip(ShowGroupQrCodeActivity.this, mHandler,
                            getString(R.string.group_qr_code_change_success));
                }

                // A failed first fetch leaves no code to show, so the refresh area and its icon
                // are shown and the top-right button is hidden.
                @Override
                public void onGetTokenFail() {
                    LogUtils.log(TAG, "getGroupTokenFail");
                    dismissProgressDialog();
                    showRefreshState();
                }

                // A failed regeneration keeps the current code and only shows a failure tip,
                // without the refresh area.
                @Override
                public void onRegenerateFail() {
                    LogUtils.log(TAG, "regenerateInviteUrlFail");
                    dismissProgressDialog();
                    //刷新失败
                    DialogUtils.showFailTip(ShowGroupQrCodeActivity.this, mHandler,
                            getString(R.string.group_qr_code_change_fail));
                }

                @Override
                public void onTokenRequestEnd() {
                }

                @Override
                public void onRegenerateEnd() {

                }
            };
            presenter = new GroupInviteUrlPresenter(groupCallback);
        }
    }

    /**
     * 获取群二维码链接
     */
    private void loadQrCode() {
        // The icon and tip are hidden while the request is pending; refreshLayout itself stays
        // visible until a success callback hides it. presenter must already exist, which initData
        // ensures by calling initPresenter first.
        setRefreshViewsVisibility(View.GONE);
        showProgressDialog("");
        presenter.getGroupToken(groupId);
    }

    /**
     * 弹出更换二维码确认弹窗
     */
    private void showChangeQrCodeConfirmDialog() {
        LogUtils.log(TAG, "showChangeQRCodeReConfirmDialog");
        // The sheet is built on first use and reused afterwards, so its single red item is added
        // only once.
        if (changeConfirmDialog == null) {
            changeConfirmDialog = new ActionSheetDialog(this).build()
                    .setCancelable(true).setCanceledOnTouchOutside(true);
            changeConfirmDialog.setTitle(getString(R.string.change_qr_code_confirm_tip));
            changeConfirmDialog.addItem(getString(R.string.change_qr_code), ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            regenerateQrCode();
                        }
                    });
        }
        changeConfirmDialog.show();
    }

    /**
     * 重新生成群二维码
     */
    private void regenerateQrCode() {
        LogUtils.log(TAG, "regenerateGroupQrCode");
        showProgressDialog("");
        // The result arrives in onRegenerateSuccess or onRegenerateFail, and both dismiss the
        // progress dialog shown here.
        presenter.regenerateInviteUrl(groupId);
    }

    /**
     * 初始化刷新视图
     */
    private void initRefreshViews() {
        // ViewStub.inflate works only once per stub, so this is called a single time from
        // initData; a missing stub leaves the refresh views null.
        if (refreshStub != null) {
            View inflatedTree = refreshStub.inflate();
            refreshImage = (ImageView) inflatedTree.findViewById(R.id.refresh_get_qr_code);
            refreshLayout = (LinearLayout) inflatedTree.findViewById(R.id.click_refresh_layout);
            refreshTipText = (TextView) inflatedTree.findViewById(R.id.refresh_qr_code_tip);
            //点击刷新二维码
            refreshImage.setOnClickListener(this);
        }
    }

    /**
     * 显示重新获取二维码界面
     */
    private void showRefreshState() {
        //显示重新获取界面
        setRefreshLayoutVisibility(View.VISIBLE);
        //显示刷新图标和提示文字
        setRefreshViewsVisibility(View.VISIBLE);
        //隐藏右上角的更多按钮
        setRightLayoutVisible(View.GONE);
    }


    @Override
    protected void readArguments() {
        // super.readArguments fills extras first; without extras the group fields stay null, and
        // loadQrCode then requests a token for a null groupId.
        super.readArguments();
        if (extras != null) {
            groupId = extras.getString("group_id");
            groupName = extras.getString("title_name");
            headImageUrl = extras.getString("head_iamge_url");
            adminLevel = extras.getInt("admin_level");
        }
    }

    @Override
    protected void initViews() {
        // super.initViews sets the content view and binds the shared views, which the lines below
        // then change.
        super.initViews();
        //设置标题
        setMidText(R.string.group_qr_code);
        //屏蔽邮箱
        emailText.setVisibility(View.GONE);
        //团队提示文字
        qrCodeTipText.setText(getString(R.string.group_qr_code_tip));
        qrCodeParent = (RelativeLayout) findViewById(R.id.rl_qr_code_parent);
        refreshStub = (ViewStub) findViewById(R.id.layout_qr_click_viewsub);
        // The QR parent becomes a 200 dp square, the same size the code is encoded at, with a
        // dimen_20_dip top margin.
        int size = ScreenUtils.dpToPx(this, 200);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(size, size);
        linearParams.setMargins(0,(int) getResources().getDimension(R.dimen.dimen_20_dip),0,0);
        qrCodeParent.setLayoutParams(linearParams);
    }

    @Override
    protected void initData() {
        // The presenter must exist and the stub must be inflated before loadQrCode uses both.
        super.initData();
        //初始化 presenter
        initPresenter();
        //显示群名称和头像
        showGroupInfo();
        //添加重新生成的文字和图片
        initRefreshViews();
        //获取二维码链接
        loadQrCode();
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles the base save and share buttons; this switch adds the top-right
        // button and the refresh icon.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                //更换二维码
                showChangeQrCodeConfirmDialog();
                break;
            case R.id.refresh_get_qr_code:
                //重新获取二维码
                loadQrCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
