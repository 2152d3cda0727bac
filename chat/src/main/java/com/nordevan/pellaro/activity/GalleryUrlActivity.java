/*
 * Shows a chat message's media in a full-screen pager. start passes the message string and a start
 * index, and initExtras stores them, keeping the message in a static field. onCreate then asks
 * GalleryPresenter to load the message list; its callback builds the ViewPagerGallery adapter and
 * jumps to the start page. A long press opens an action sheet whose save item goes through
 * MediaSavePresenter behind a progress dialog. Taps, the close button, back and the finish event
 * all go through exitGallery, which releases the adapter before finishing, and finish clears the
 * static message.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.gallery.BaseGalleryActivity;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.FinishGalleryUrlEvent;
import com.nordevan.pellaro.presenter.chat.gallery.GalleryPresenter;
import com.nordevan.pellaro.presenter.media.MediaSavePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.Viewpager.AutoScrollHelper;
import com.nordevan.pellaro.view.Viewpager.ViewPagerGallery;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片（包括视频等）预览页面
 */
public class GalleryUrlActivity extends BaseGalleryActivity implements ViewPager.OnPageChangeListener,
        ViewPagerGallery.GalleryViewListener {

    GalleryPresenter presenter;
    MediaSavePresenter downloadPresenter;
    private ViewPagerGallery pagerAdapter;
    private ActionSheetDialog actionSheet;
    /**
     * Id of the message whose action sheet was built last; since showMsgSheet requires a non-empty
     * id, the first long press always builds a new sheet.
     */
    private String lastMsgId = "";
    private int curImageIndex;
    /**
     * Static so other code can read the message through getCurrentChatMsg while the gallery is
     * open; finish resets it to null.
     */
    private static String currentChatMsg;

    public static String getCurrentChatMsg() {
        return currentChatMsg;
    }

    /**
     * Every launch through this method sets is_common_animation to true.
     */
    public static void start(Context activtity, String message, int mCurImageIndex) {
        Class clazz = GalleryUrlActivity.class;
        Bundle bundle = new Bundle();
        bundle.putString("cur_chat_msg", message);
        bundle.putInt("cur_image_index", mCurImageIndex);
        bundle.putBoolean("is_common_animation", true);
        ActivityUtils.startActivity(activtity, clazz, bundle);
    }

    /**
     * A null or empty list finishes the screen. The adapter is created only on the first call;
     * later calls reuse it and only move the start index. An offscreen limit of 2 keeps two pages
     * on each side of the current one alive.
     */
    private void addData(List<ChatMsg> chatMsgList, int startIndex) {
        if (!ListUtils.isNotEmpty(chatMsgList)) {
            LogUtils.warn(TAG, "addData chatMsgList->null");
            finish();
            return;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerGallery(this, chatMsgList);
            pagerAdapter.setGalleryViewListener(this);
        }
        pagerAdapter.setStartIndex(startIndex);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * Picks the save label by body type: "img" saves to the album, "mov" saves a video to the
     * album, and any other type saves to the cloud drive.
     */
    private String getSaveText(ChatMsg chatMsg) {
        ChatMsg.Body body = chatMsg.getBody();
        String type = body.getType();
        if ("img".equals(type)) {
            return getResources().getString(R.string.img_save_into_the_album);
        } else if ("mov".equals(type)) {
            return getResources().getString(R.string.video_save_into_the_album);
        } else {
            return getResources().getString(R.string.cloud_drive_save);
        }
    }

    /**
     * The pager is set up here but filled only when the presenter's callback reaches addData.
     */
    private void initPager() {
        getPresenter().loadData(currentChatMsg, curImageIndex);
        AutoScrollHelper scrollHelper = new AutoScrollHelper(this);
        scrollHelper.setDuration(500);
        scrollHelper.attachTo(viewPager);
        //修改ViewPage触摸滑动的最小距离
        try {
            // Reflection on ViewPager's private field lowers the drag distance needed to start a
            // swipe; if the field is missing or inaccessible, the exception is only printed and
            // the default stays.
            Field mFiled = ViewPager.class.getDeclaredField("mTouchSlop");
            mFiled.setAccessible(true);
            mFiled.setInt(viewPager, 10);  // 这里设置为10 更灵敏
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves from the message's local file path under its original file name; the presenter's
     * callbacks show and dismiss the progress dialog.
     */
    private void saveMsg(ChatMsg chatMsg) {
        initDownloadPresenter();
        String localPath = ChatMsg.getMsgLocalFilePath(chatMsg);
        String originFileName = ChatMsg.getMsgFileName(chatMsg);
        downloadPresenter.saveFile(localPath, originFileName);
    }

    /**
     * Created on first use, which is the call from initPager; its callback forwards the loaded
     * list to addData.
     */
    private GalleryPresenter getPresenter() {
        if (presenter == null) {
            presenter = new GalleryPresenter(new GalleryPresenter.DataCallback() {
                @Override
                public void onDataLoaded(List<ChatMsg> datas, int startIndex) {
                    addData(datas, startIndex);
                }
            });
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager();
    }

    public void onEventMainThread(FinishGalleryUrlEvent event) {
        LogUtils.log(TAG, "EBFinishGalleryUrlActivity");
        exitGallery();
    }

    @Override
    protected void exitGallery() {
        // The adapter is released first. If it asks to finish directly, or the common-animation
        // flag is set, the activity finishes at once; otherwise exitWithAnimation runs after a 10
        // ms delay posted on the decor view.
        boolean finishDirectly = false;
        if (pagerAdapter != null) {
            finishDirectly = pagerAdapter.shouldFinishDirectly();
            pagerAdapter.release();
        }
        if (!finishDirectly && !isCommonAnimation) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitWithAnimation();
                }
            }, 10L);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish, so getCurrentChatMsg returns null once the gallery is
        // closing.
        currentChatMsg = null;
    }

    @Override
    public void onImageClick(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        String type = body.getType();
        // Only "img" and "mix" messages close the gallery on tap; taps on other types do nothing
        // here.
        if ("img".equals(type) || "mix".equals(type)) {
            exitGallery();
        }
    }

    @Override
    public void onImageLongClick(ChatMsg chatMsg) {
        showMsgSheet(chatMsg);
    }

    @Override
    public void onCloseClick(ChatMsg chatMsg) {
        LogUtils.log(TAG, "clickCloseBtn");
        // A null message is only logged and the gallery stays open.
        if (chatMsg == null) {
            LogUtils.log(TAG, "clickCloseBtn chatMsg is null>error!");
        } else {
            exitGallery();
        }
    }

    @Override
    protected void clickBack() {
        exitGallery();
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.log(TAG, "onPageSelected");
        pagerAdapter.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        LogUtils.log(TAG, "onPageScrolled");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtils.log(TAG, "onPageScrollStateChanged state == " + state);
        //1则表示现在用户正在触碰 Page
        //2 表示用户放开了 Page 然后 Page 自动滑动到最终位置
        pagerAdapter.onPageScrollStateChanged(state);
    }

    /**
     * Created once and reused; the progress dialog opens when a save starts and closes on either
     * success or failure.
     */
    void initDownloadPresenter() {
        if (downloadPresenter == null) {
            downloadPresenter = new MediaSavePresenter(new MediaSavePresenter.Callback() {
                @Override
                public void onSaveStart(String dialog) {
                    showProgressDialog(dialog);
                }

                @Override
                public void onSaveSuccess(String successfulMessage) {
                    dismissProgressDialog();
                }

                @Override
                public void onSaveFail() {
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Builds a new sheet when given null; either way it adds one save item whose click saves this
     * message.
     */
    void showActionSheet(ActionSheetDialog actionSheetDialog, final ChatMsg chatMsg) {
        ActionSheetDialog sheetDialog;
        if (actionSheetDialog == null) {
            sheetDialog = new ActionSheetDialog(this).build();
        } else {
            sheetDialog = actionSheetDialog;
        }

        sheetDialog.addItem(getSaveText(chatMsg), ActionSheetDialog.SheetItemColor.BLACK,
            new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    saveMsg(chatMsg);
                }
            });
    }

    /**
     * Returns without showing a sheet for a null message, an empty id or a missing body. A second
     * long press on the same message re-shows the existing sheet instead of adding another save
     * item, while a different message replaces the sheet. Paging is disabled while the sheet is
     * shown and re-enabled when it is dismissed.
     */
    void showMsgSheet(final ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }

        final String msgId = chatMsg.getId();
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            return;
        }
        String type = body.getType();
        String originFilePath = body.getReplacedOriginImagePath();
        String fileForwardPath = body.getReplacedFilePath();

        if (lastMsgId.equals(msgId)) {
            ActionSheetDialog actionSheetDialog = this.actionSheet;
            if (actionSheetDialog != null) {
                actionSheetDialog.show();
                return;
            }
            return;
        }
        lastMsgId = msgId;

        this.actionSheet = new ActionSheetDialog(this).build();
        showActionSheet(actionSheet, chatMsg);
        this.actionSheet.setCancelTextColor(getResources().getColor(R.color.text_blue));
        this.actionSheet.setDismissListener(new ActionSheetDialog.OnSheetDismissListener() {
            @Override
            public void onDismiss() {
                viewPager.setScrollable(true);
            }
        });
        this.actionSheet.setShowListener(new ActionSheetDialog.OnShowCallback() {
            @Override
            public void onShow() {
                viewPager.setScrollable(false);
            }
        });
        this.actionSheet.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is not paused while finishing; exitGallery has already released it on its
        // exit paths.
        if (this.isFinishing()) {
            return;
        }
        if (pagerAdapter != null) {
            pagerAdapter.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "bundle 为空");
            finish();
            return;
        }
        currentChatMsg = bundle.getString("cur_chat_msg");
        curImageIndex = bundle.getInt("cur_image_index");
    }
}
