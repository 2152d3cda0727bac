/*
 * Shows a QR code card and lets the user save it to the gallery or share it as an image. onCreate
 * runs readArguments, initViews and initData in that order, and subclasses override these hooks to
 * fill in the card and draw the code with createQrCode. Saving and sharing both capture rootView
 * into a cropped bitmap and write it as a JPEG in the picture directory. Files written for sharing
 * are remembered in qrFiles and deleted in onDestroy.
 */
package com.nordevan.pellaro.activity.qrcode;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.FileProviderUtil;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.ShareUtil;
import com.nordevan.pellaro.zxing.encoding.QrCodeEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 显示二维码页面
 */
public class ShowQrCodeActivity extends KeyBoardControlActi {

    /**
     * These protected views and extras are bound here for subclasses; they are null until
     * initViews and readArguments run.
     */
    protected AvatarImageView avatarImage;//头像
    protected TextView teamNameText;//团队名称
    protected ImageView qrCodeImage;//二维码
    protected TextView emailText;//邮箱
    protected TextView qrCodeTipText;//二维码提示：
    protected LinearLayout qrCodeLayout;//二维码布局
    protected Bundle extras;
    private LinearLayout rootView;
    private Button saveButton;
    private Button shareButton;
    private LinearLayout operationMenuLayout;//底部菜单
    private LinearLayout shareQrLayout;
    /**
     * Created lazily by getQrFiles; it holds only the files written for sharing, which onDestroy
     * deletes.
     */
    private List<File> qrFiles;


    /**
     * 截取分享区域的图片,去掉底部的操作菜单
     *
     * @param view
     * @return
     */
    private Bitmap captureView(View view) {
        // The drawing cache supplies the view's current pixels; it is turned off again only when a
        // bitmap was obtained.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        float minusX = 0f;
        // The crop top is shareQrLayout's y minus dimen_60_dip, clamped at 0. For example, with y
        // = 300 px and 60 dip = 180 px the crop starts at 120 px; with y = 100 px it starts at 0.
        if ((minusX = shareQrLayout.getY() - getResources().getDimension(R.dimen.dimen_60_dip)) < 0) {
            //避免截图偏移
            minusX = 0;
        }
        Bitmap cropped = null;
        if (bitmap != null) {
            // The height is the share layout's height minus the bottom menu's height plus
            // dimen_60_dip, which leaves out the save and share buttons; for example, 900 - 150 +
            // 180 = 930 px.
            cropped = Bitmap.createBitmap(bitmap,
                    0, (int) minusX, bitmap.getWidth(),
                    shareQrLayout.getHeight() - operationMenuLayout.getHeight() + (int) getResources().getDimension(R.dimen.dimen_60_dip));
            view.setDrawingCacheEnabled(false);
        }
        // Null when the drawing cache produced no bitmap.
        return cropped;
    }

    /**
     * 扫描多媒体文件.刷新到相册
     *
     * @param path
     */
    private void scanMediaFile(String path) {
        // Passing no MIME type lets the scanner infer it from the file extension; the listener
        // only logs.
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        LogUtils.log("TAG", "Finished scanning " + path);
                    }
                });
    }

    /**
     * 保存二维码到相册
     */
    private void saveQrToAlbum() {
        // The save runs 50 ms later through mHandler rather than inside the click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveQrBitmap();
            }
        }, 50);
    }

    /**
     * 保存二维码
     */
    private void saveQrBitmap() {
        //将二维码保存到文件
        File file = new File(FileUtils.getPictureDir().getAbsoluteFile(),
                System.currentTimeMillis() + ".jpg");
        // The whole root view is captured and cropped; on a write failure the method returns
        // without scanning or showing a tip.
        Bitmap bitmap = captureView(rootView);
        if (!BitmapUtils.saveBitmap(file.getAbsolutePath(), bitmap,
                Bitmap.CompressFormat.JPEG, 80)) {
            return;
        }
        // Saved files are not added to qrFiles, so they stay in the gallery after onDestroy.
        scanMediaFile(file.getAbsolutePath());
        //toast提示
        DialogUtils.showSuccessTip(ShowQrCodeActivity.this, mHandler, getString(R.string.save_group_qr_code_album));
    }

    /**
     * 生成二维码,并分享到其他平台
     */
    private void shareQrCode() {
        showProgressDialog("");
        // The capture runs here on the UI thread; the JPEG encoding runs on Task.BACKGROUND_EXECUTOR.
        final Bitmap bitmap = captureView(rootView);
        // The callable returns the file even when saveBitmap fails, so the continuation still
        // shares it; getResult is null only when the callable itself threw.
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                //将二维码保存到文件
                File file = new File(FileUtils.getPictureDir().getAbsoluteFile(),
                        System.currentTimeMillis() + ".jpg");
                BitmapUtils.saveBitmap(file.getAbsolutePath(), bitmap,
                        Bitmap.CompressFormat.JPEG, 80);
                return file;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<File, Object>() {
            @Override
            public Object then(Task<File> task) {
                // The continuation runs on the UI thread, where the dialog, the file list and the
                // share intent are touched.
                dismissProgressDialog();
                File file = task.getResult();
                if (file == null) {
                    return null;
                }
                //添加到缓存中
                getQrFiles().add(file);
                scanMediaFile(file.getAbsolutePath());
                Uri shareUri = FileProviderUtil.getUriForFile(ShowQrCodeActivity.this, file);
                ShareUtil.shareImage(ShowQrCodeActivity.this, shareUri,
                        getString(R.string.share_qr_code_string));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void deleteQrFiles() {
        List<File> files = getQrFiles();
        // Returns early when ListUtils.isNotEmpty reports false for the list.
        if (!ListUtils.isNotEmpty(files)) {
            return;
        }
        for (File file : files) {
            FileUtils.deleteFile(file);
        }
    }

    private List<File> getQrFiles() {
        // Created on first use, so deleteQrFiles works even if nothing was shared.
        if (qrFiles == null) {
            qrFiles = new ArrayList<>();
        }
        return qrFiles;
    }

    /***
     * 生成二维码返回bitmap
     * @param content
     * @param size
     * @return
     */
    protected Bitmap createQrCode(String content, int size) {
        // Returns null for empty content and for any exception or OutOfMemoryError during
        // encoding, so callers must check the result; size is in dp and is converted to pixels
        // first.
        Bitmap bm = null;
        if (TextUtils.isEmpty(content)) {
            LogUtils.log(TAG, "createQRCode content is null");
            return bm;
        }
        try {
            int logSize = ScreenUtils.dpToPx(this, size);
            bm = QrCodeEncoder.createQrCode(content, logSize);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * 获取参数
     */
    protected void readArguments() {
        // Subclasses call this first and then read their own keys from extras, which is null when
        // the intent carries no extras.
        extras = getIntent().getExtras();
    }

    /**
     * 二维码连接准备完毕
     */
    protected void onContentReady(String content) {

    }

    /***
     * 生成二维码返回bitmap
     * @param content
     * @return
     */
    protected Bitmap createLoggedQrCode(String content) {
        // Same as createQrCode at the 200 dp size, plus a log of the content.
        LogUtils.log(TAG, "createQRCode content->" + content);
        return createQrCode(content, 200);
    }

    /**
     * 初始化布局
     */
    protected void initViews() {
        // Every view that the subclasses and click handlers use comes from this layout, so
        // setContentView must run before any lookup.
        setContentView(R.layout.page_show_team_qr_code);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        operationMenuLayout = (LinearLayout) findViewById(R.id.ll_qr_operation_menu);
        shareQrLayout = (LinearLayout) findViewById(R.id.ll_share_qr_layout);
        avatarImage = (AvatarImageView) findViewById(R.id.my_img);
        teamNameText = (TextView) findViewById(R.id.team_name);
        qrCodeImage = (ImageView) findViewById(R.id.team_qr_code);
        emailText = (TextView) findViewById(R.id.email);
        qrCodeTipText = (TextView) findViewById(R.id.qr_code_tip_content);
        qrCodeLayout = (LinearLayout) findViewById(R.id.layout_qr_code);
        saveButton = (Button) findViewById(R.id.save_qr_code);
        shareButton = (Button) findViewById(R.id.share_qr_code);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the switch; subclasses call this method first and then handle
        // their own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_qr_code:
                //生成二维码并分享
                shareQrCode();
                break;
            case R.id.save_qr_code:
                //保存二维码到相册
                saveQrToAlbum();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the views are built, and the views exist before initData fills
        // them.
        readArguments();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Only files created for sharing are deleted here.
        super.onDestroy();
        //删除二维码文件缓存
        deleteQrFiles();
    }
}
