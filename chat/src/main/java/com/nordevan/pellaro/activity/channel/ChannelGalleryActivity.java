/*
 * Shows a discussion's images or videos full screen in a swipeable pager that starts at the tapped
 * item. initData reads the start index and the Discuss from the launch bundle. After
 * super.onCreate, loadMediaList builds the adapter and the page indicator from that data. A long
 * press first looks up the item's cached file on a background thread. If the file exists, it opens
 * an action sheet with forward and save items, and for images a QR code option is added later if
 * decoding finds one. Closing releases the adapter and either finishes at once or plays the exit
 * animation.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.channel.adapter.ChannelGallery;
import com.nordevan.pellaro.activity.chat.gallery.BaseGalleryActivity;
import com.nordevan.pellaro.cache.videocache.CacheStore;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.media.MediaSavePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.QrCodeScanner;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.zxing.decode.QrDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：频道图集/视频集 查看大图或视频Activity
 */
public class ChannelGalleryActivity extends BaseGalleryActivity implements ViewPager.OnPageChangeListener, ChannelGallery.ChannelGalleryListener {
    private ChannelGallery pagerAdapter;
    private int currentIndex;
    /**
     * Stays 0 when the discussion has no media, since loadMediaList returns before setting it.
     */
    private int mediaCount = 0;  //媒体数量
    /**
     * Decided by the first item alone, so a mixed list is treated as all images if it starts with
     * an image.
     */
    private boolean isImageList;  //是否为图片列表
    private Discuss discuss;  //当前讨论信息
    private TextView pageIndicator;  //显示当前页码/总页码
    private ActionSheetDialog actionSheet;
    MediaSavePresenter downloadPresenter;

    /**
     * 刷新指示器显示
     *
     * @param curIndex  当前指示器位置
     * @param imgNumber 总图片张数
     */
    private void setupDotInstruction(int curIndex, int imgNumber) {
        // The position is 0-based and shown 1-based. For example, index 2 of 5 images reads "3/5".
        // Video lists hide the indicator.
        if (isImageList) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText((curIndex + 1) + "/" + imgNumber);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     *  频道图集/视频集 查看大图或视频Activity启动
     * @param context Context
     * @param position 索引页
     * @param discuss 讨论信息
     * @param itemImage  选择图片
     */
    public static void start(Context context, int position, Discuss discuss, View itemImage) {
        Bundle bundle = new Bundle();
        bundle.putInt("cur_image_index", position);
        bundle.putSerializable("discuss_key", discuss);
        //If don't have the image view, use activity normal startup
        if (itemImage == null) {
            startWithBundle(context, bundle);
        } else {
            ActivityUtils.startWithTransition(context, ChannelGalleryActivity.class, bundle, itemImage);
        }
    }

    /**
     * Launch with bundle
     *
     * @param context Context
     * @param bundle  Bundle
     */
    public static void startWithBundle(Context context, Bundle bundle) {
        ActivityUtils.start(context, ChannelGalleryActivity.class, bundle);
    }

    /**
     * 初始化适配器
     *
     * @param imgList 图片列表
     */
    private void setupAdapter(List<Discuss.Media> imgList) {
        // The adapter is created only once, and later calls reuse it. The page listener is still
        // added on every call.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ChannelGallery(this, imgList);
            this.pagerAdapter.setListener(this);
        }
        this.pagerAdapter.setStartPosition(currentIndex);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.currentIndex);
        setupDotInstruction(currentIndex, mediaCount);
    }

    /**
     * 保存媒体文件
     *
     * @param media    Media
     * @param filePath 文件路径
     */
    private void saveMedia(Discuss.Media media, String filePath) {
        initSavePresenter();
        downloadPresenter.save(filePath, buildFileName(media));
    }

    /**
     * 得到保存标签
     *
     * @param media Media
     * @return 字符串
     */
    private String getSaveLabel(Discuss.Media media) {
        if (media instanceof Discuss.Img) {
            return getResources().getString(R.string.img_save_into_the_album);
        } else if (media instanceof Discuss.Mov) {
            return getResources().getString(R.string.video_save_into_the_album);
        } else {
            return getResources().getString(R.string.cloud_drive_save);
        }
    }

    private String buildFileName(Discuss.Media media) {
        // Builds a name from a timestamp and the media type, giving "channel_<millis>.<type>", so
        // that saved files do not overwrite each other.
        return "channel_" + System.currentTimeMillis() + "." + media.getFypeWithNoEmpty();
    }

    /**
     * 读取频道图片
     */
    private void loadMediaList() {
        // With no discussion or an empty media list the adapter is never set, and the pager stays
        // empty.
        if (discuss == null) {
            return;
        }
        List<Discuss.Media> mediaList =  discuss.getMediaList();
        if(!ListUtils.isNotEmpty(mediaList)) {
            return;
        }
        isImageList = mediaList.get(0) instanceof Discuss.Img;
        mediaCount = mediaList.size();
        setupAdapter(mediaList);
    }

    @Override
    public void onItemClick(Discuss.Media media) {
        closeGallery();
    }

    /**
     * 长按事件处理
     *
     * @param media    Media
     * @param filePath 文件路径
     */
    void showMediaActions(final Discuss.Media media, final String filePath) {
        if (media == null) {
            return;
        }
        // The sheet is kept in a field so the delayed QR step can tell whether it is still open.
        actionSheet = new ActionSheetDialog(this).build();
        addForwardAction(actionSheet, media, filePath);
        addSaveAction(actionSheet, media, filePath);
        actionSheet.setCancelTextColor(getResources().getColor(R.color.text_blue));
        // Paging is blocked while the sheet is showing and allowed again on dismiss. Clearing the
        // field on dismiss is how the pending QR step knows to skip its update.
        actionSheet.setDismissListener(new ActionSheetDialog.OnSheetDismissListener() {
            @Override
            public void onDismiss() {
                viewPager.setScrollable(true);
                actionSheet = null;
            }
        });
        actionSheet.setShowListener(new ActionSheetDialog.OnShowCallback() {
            @Override
            public void onShow() {
                viewPager.setScrollable(false);
            }
        });
        actionSheet.show();
        //只有图片支持二维码识别
        if (!(media instanceof Discuss.Img)) {
            return;
        }
        // The QR decode runs on a background thread after the sheet is already visible. The result
        // is handled on the UI thread, and an empty result adds nothing.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return QrDecoder.decode(filePath);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                final String qrContent = task.getResult();
                if (StringUtils.isEmpty(qrContent)) {
                    return null;
                }
                // The QR item is appended 500 ms later, and only if the sheet has not been
                // dismissed in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 弹框已关闭时不再追加识别二维码选项
                        if (actionSheet == null) {
                            return;
                        }
                        actionSheet.appendItem(getString(R.string.extract_qr_code), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The scan handler drives this activity's progress dialog. Its
                                // success and failure callbacks do nothing here.
                                QrCodeScanner.getInstance().handleResult(qrContent, ChannelGalleryActivity.this, new QrCodeScanner.ScanProgressCallback() {
                                    @Override
                                    public void onHideProgress() {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onShowProgress(String progressTip) {
                                        showProgressDialog(progressTip);
                                    }

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        });
                    }
                }, 500);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * 在actionSheet中增加转发动作
     *
     * @param actionSheet ActionSheet对象
     * @param media       Media
     * @param filePath    文件路径
     */
    void addForwardAction(final ActionSheetDialog actionSheet, final Discuss.Media media, final String filePath) {
        // Adds the item to the given sheet, or to a newly built one when the sheet is null.
        ActionSheetDialog sheetDialog = (actionSheet == null ? new ActionSheetDialog(this).build() : actionSheet);
        sheetDialog.addItem(getResources().getString(
                R.string.cloud_drive_forward), ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ArrayList<String> imagePaths = new ArrayList<>();
                        imagePaths.add(filePath);
                        // The file path is stored as share data in the ChatSettingsManager
                        // singleton before SelectUserActivity opens. The other share fields are
                        // empty strings.
                        ChatSettingsManager.ShareData shareData = new ChatSettingsManager.ShareData(
                                "", "", "", imagePaths
                        );
                        ChatSettingsManager.getInstance().setShareData(shareData);
                        SelectUserActivity.launch(ChannelGalleryActivity.this, null, CommitPresenter.FROM_SHARE);
                    }
                });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        // Starts at the first item when no index was passed.
        currentIndex = bundle.getInt("cur_image_index", 0);
        discuss = (Discuss) bundle.getSerializable("discuss_key");
    }

    @Override
    public void onItemLongClick(final Discuss.Media media) {
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                // Only a path that is non-empty and exists on disk counts as cached. Anything else
                // gives null, so the long press is logged and no menu is shown.
                String filePath = CacheStore.getCachedPath(media.getFileUrl());
                if (!TextUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
                    return filePath;
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                String filePath = task.getResult();
                if (TextUtils.isEmpty(filePath)) {
                    LogUtils.error(TAG, "itemOnLongClick:filePath is null>error!");
                    return null;
                }
                showMediaActions(media, filePath);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 在actionSheet中增加保存动作
     *
     * @param actionSheet ActionSheet对象
     * @param media       媒体信息
     * @param filePath    文件路径
     */
    void addSaveAction(final ActionSheetDialog actionSheet, final Discuss.Media media, final String filePath) {
        // Like addForwardAction, this falls back to a new sheet when none is given. The label
        // depends on whether the media is an image, a video or another type.
        ActionSheetDialog sheetDialog = (actionSheet == null ? new ActionSheetDialog(this).build() : actionSheet);
        sheetDialog.addItem(getSaveLabel(media), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                saveMedia(media, filePath);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        pageIndicator = (TextView) findViewById(R.id.id_tv_page_instruct);
    }

    @Override
    protected void closeGallery() {
        // The adapter is released before closing. If it reports the source view as gone, or
        // finishDirectly is set, the gallery finishes without the exit animation.
        boolean sourceOut = false;
        if (this.pagerAdapter != null) {
            sourceOut = this.pagerAdapter.isSourceOut();
            this.pagerAdapter.release();
        }
        if (sourceOut || finishDirectly) {
            finish();
        } else {
            // Otherwise the exit animation is started 10 ms later through the decor view.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startExitAnimation();
                }
            }, 10L);
        }
    }

    @Override
    public void onCloseClick(Discuss.Media media) {
        LogUtils.info(TAG, "clickCloseBtn");
        // A close click with no media is logged and ignored.
        if (media == null) {
            LogUtils.info(TAG, "clickCloseBtn media is null>error!");
            return;
        }
        closeGallery();
    }

    void initSavePresenter() {
        // The presenter is created once and reused. Its progress messages show the progress
        // dialog, and both completion and failure dismiss it.
        if (downloadPresenter == null) {
            downloadPresenter = new MediaSavePresenter(new MediaSavePresenter.MediaSaveCallback() {
                @Override
                public void onComplete() {
                    dismissProgressDialog();
                }

                @Override
                public void onFailed(String fileUrl) {
                    dismissProgressDialog();
                }

                @Override
                public void onProgress(String progressMsg) {
                    showProgressDialog(progressMsg);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, relying on discuss having been read by initData and the pager
        // already existing.
        loadMediaList();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.info(TAG, "onPageSelected: position=" + position);
        // Keeps the adapter's current position and the page indicator in step with the page the
        // user selected.
        pagerAdapter.setCurrentPosition(position);
        setupDotInstruction(position, mediaCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
