/*
 * Drives document capture. Live preview frames go to DocumentSavePresenter for border detection,
 * and the detected corners are drawn on DrawBorderView. A shutter tap or an album pick hands
 * images to the same presenter to save. ScanDataManager.canTakePhoto works as a shared busy flag:
 * setScanInteractive clears it while a save runs, the presenter's result callbacks set it again,
 * and each tap handler checks it first. scanMode chooses between single and multi page. In multi
 * mode saved pages collect in MultiAddImgContainer, while single mode opens the OCR crop result
 * after a save. The fragment is registered on the EventBus from onViewReady until onDestroy.
 */
package com.nordevan.pellaro.fragment.scan;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.ocr.OcrCropperResultActivity;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.event.scan.FilePathCallbackEvent;
import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.nordevan.pellaro.presenter.DocumentSavePresenter;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.childclickable.ChildClickableLinearLayout;
import com.tordenor.config.ScanConfig;
import com.tordenor.event.ProjectDocUpdateEvent;
import com.tordenor.file.activity.MultiPageAcitivity;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.view.DrawBorderView;
import com.tordenor.view.MultiAddImgContainer;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.branetix.qrcode.a.ScanCameraManager;
import com.photoselector.model.LocalMedia;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 文档扫描界面
 */
public class DocumentScanFragment extends BaseScanFragment {

    private RelativeLayout rootLayout;
    private DrawBorderView borderView;
    private TextView takePhotoView;
    private ChildClickableLinearLayout childClickableLayout;
    private SegmentControl segmentControl2;
    private MultiAddImgContainer multiAddContainer;
    private View takePhotoMaskView;
    private CircularProgressView progressView;

    private boolean segmentVisible;

    /**
     * Holds ScanConfig.SCAN_MODE_SINGLE or SCAN_MODE_MULTI. It is set from ScanConfig at setup,
     * then by segment taps and by the dialog and presenter callbacks.
     */
    private int scanMode;
    private DocumentSavePresenter savePresenter;
    /**
     * Built lazily on the first mode-switch conflict and reused afterwards.
     */
    CommonDialog dialog;

    /**
     * Runs after initViews has bound the views and before the listeners are bound. The presenter
     * therefore exists before the user can take a photo or pick from the album.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        initSavePresenter();
        syncUiState();
    }

    private void syncUiState() {
        setSegmentVisible(ScanConfig.isSegmentVisible());
        setScanMode(ScanConfig.getScanMode());
        // The page container is shown only in multi mode. updateMultiAddContainer may still hide
        // it when no document data binds.
        boolean isShowMultiImgContainer = scanMode == ScanConfig.SCAN_MODE_MULTI;
        updateMultiAddContainer(isShowMultiImgContainer);
    }

    private void setSegmentVisible(boolean isVisible) {
        segmentVisible = isVisible;
        segmentControl2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindTitleBarListeners() {
        super.bindTitleBarListeners();
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview asks the camera to autofocus, but not while a capture or
                // save holds the busy flag.
                if (!ScanDataManager.canTakePhoto()) {
                    LogUtils.debug(tag, "requestAutoFocus is isTakePhotoing>warn!");
                    return;
                }
                ScanCameraManager.getInstance(VanishApplication.getAppContext()).autoFocus();
            }
        });

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters rapid repeated taps, so one press starts at most one
                // capture.
                if (!ClickUtils.isFastClick()) {
                    takePhoto();
                }
            }
        });

        segmentControl2.setOnSegmentControlClickListener(segmentClickListener);

        multiAddContainer.setOnContainerClickListener(new MultiAddImgContainer.ContainerClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the multi-page screen for the current document. It does nothing when there
                // is no document or a save is in progress.
                ProjectDocDetail projectDocDetail = ScanDataManager.getProjectDocDetail();
                if (projectDocDetail == null) {
                    LogUtils.debug(tag, "click mMultiAddImgContainer projectDocDetail is null>error!");
                    return;
                }
                if (!ScanDataManager.canTakePhoto()) {
                    LogUtils.debug(tag, "mMultiAddImgContainer is isTakePhotoing>warn!");
                    return;
                }
                MultiPageAcitivity.start(getActivity(), projectDocDetail.getIdentifier());
            }
        });

    }


    private SegmentControl.OnSegmentControlClickListener segmentClickListener = new SegmentControl.OnSegmentControlClickListener() {
        @Override
        public void onSegmentControlClick(int index) {
            // Ignored while busy, so the mode cannot change in the middle of a capture or save.
            if (!ScanDataManager.canTakePhoto()) {
                LogUtils.debug(tag, "onSegmentControlClick is isTakePhotoing>warn!");
                return;
            }
            onSegmentSelected(index);
        }
    };


    /**
     * 启动摄像头扫描
     */
    @Override
    public void startScan() {
        // Reapplies the torch from flashOn, because the camera torch and the recorded flag can
        // differ after the fragment was hidden or stopped.
        LogUtils.debug(tag, "startScan");
        //重新设置闪光灯
        if (flashOn) {
            turnOnFlash();
        } else {
            turnOffFlash();
        }
        if (multiAddContainer != null) {
            multiAddContainer.setClickable(true);
        }
        // Frame delivery is attached one second later, through a Runnable posted on
        // multiAddContainer. Border detection therefore starts only after that delay.
        multiAddContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanCameraManager.getInstance(VanishApplication.getAppContext()).setPreviewFrameCallback(previewCallback, 700);
            }
        }, 1000);
    }

    /**
     * 关闭摄像头扫描
     */
    @Override
    public void stopScan() {
        LogUtils.debug(tag, "stopScan");
        // Stops frame delivery, blocks the page container and wipes any drawn border, so nothing
        // stale stays on screen while scanning is off.
        ScanCameraManager.getInstance(VanishApplication.getAppContext()).clearPreviewFrameCallback();
        if (multiAddContainer != null) {
            multiAddContainer.setClickable(false);
        }
        if (borderView != null) {
            borderView.setPoints(null);
        }
    }

    private ScanCameraManager.PreviewFrameCallback previewCallback = new ScanCameraManager.PreviewFrameCallback() {
        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
            // Frames arriving during a capture or save are dropped. Without a presenter, frames
            // are ignored as well.
            if (!ScanDataManager.canTakePhoto()) {
                return;
            }
            if (savePresenter != null) {
                int boxWidth = borderView.getWidth();
                int boxHeight = borderView.getHeight();
                // 较长的一边作为宽度传入
                if (boxWidth < boxHeight) {
                    // Example: a border view 1080 wide and 1600 tall is passed as boxWidth 1600
                    // and boxHeight 1080.
                    int tempWidth = boxHeight;
                    boxHeight = boxWidth;
                    boxWidth = tempWidth;
                }
                // The result returns asynchronously through onBorderDetected in the presenter
                // callback.
                savePresenter.detectBorder(data, width, height, boxWidth, boxHeight);
            }
        }
    };

    @Override
    protected String getScanTitle() {
        return getString(R.string.scanner);
    }

    @Override
    protected boolean isMultiPageMode() {
        return scanMode == ScanConfig.SCAN_MODE_MULTI;
    }

    @Override
    protected int getMaxSelectCount() {
        // The limit is 9 minus the saved page count. Example: a document with 3 pages gives 6, and
        // no document gives 9. It reaches 0 or below once 9 or more pages exist.
        ProjectDocDetail projectDocDetail = ScanDataManager.getProjectDocDetail();
        int photoCount;
        if (projectDocDetail == null) {
            LogUtils.debug(tag, "maxSelectCountFromAlbum projectDocDetail is null>error!");
            photoCount = 0;
        } else {
            photoCount = projectDocDetail.getPageCount();
        }
        return 9 - photoCount;
    }

    /**
     * The callback event is posted before the base class finishes the activity.
     */
    @Override
    protected void onBackButtonClick() {
        //回传结果
        sendCallbackResult();
        super.onBackButtonClick();
    }

    @Override
    protected void onAlbumButtonClick() {
        // Album picking is refused while busy, and also in multi mode once no page slots remain.
        if (!ScanDataManager.canTakePhoto()) {
            LogUtils.debug(tag, "selectImgFromAlbum is isTakePhotoing>warn!");
            return;
        }
        if (!canAddMorePages()) {
            LogUtils.debug(tag, "selectImgFromAlbum canSelectAddMore is fales>warn!");
            return;
        }
        super.onAlbumButtonClick();
    }

    /**
     * 拍照或者从相册选择图片后能否继续添加
     *
     * @return
     */
    private boolean canAddMorePages() {
        // Only multi mode has a limit. Single mode always passes, and in multi mode a limit of 0
        // or less shows the 9-page toast.
        if (isMultiPageMode() && getMaxSelectCount() <= 0) {
            ToastUtils.show(String.format(getString(R.string.ocr_multi_page_max_count), "9"));
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the page container whenever the project document changes, using the current
     * scanMode.
     */
    public void onEventMainThread(ProjectDocUpdateEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBPDDetailUpdate");
        boolean isShowMultiImgContainer = scanMode == ScanConfig.SCAN_MODE_MULTI;
        updateMultiAddContainer(isShowMultiImgContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus and releases the presenter. This pairs with the
        // registration in onViewReady.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (savePresenter != null) {
            savePresenter.release();
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        // The isRegistered check lets onViewReady run again without registering this fragment a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewReady(rootView, savedInstanceState);
    }

    /**
     * Choosing single while pages exist does not change scanMode: the dialog decides instead.
     * Cancel restores multi through setScanMode, and confirm deletes the pages, after which
     * onClearMultiImgsSuccess sets single. Choosing multi calls enterMultiMode first. Any other
     * index is logged and ignored.
     */
    private void onSegmentSelected(int index) {
        LogUtils.debug(tag, "dealSegmentControlClick index=" + index);
        if (index == ScanConfig.SCAN_MODE_SINGLE) {
            if (hasTakenPhotos()) {
                LogUtils.debug(tag, "has take photos in multi mode>warn!");
                showSwitchModeDialog();
                return;
            }
        } else if (index == ScanConfig.SCAN_MODE_MULTI) {
            ScanDataManager.enterMultiMode();
        } else {
            LogUtils.error(tag, "onSegmentControlClick index=" + index + " not support>error!");
            return;
        }
        scanMode = index;
    }

    /**
     * True only when a document exists and holds at least one page.
     */
    private boolean hasTakenPhotos() {
        LogUtils.debug(tag, "checkIfHasTakePhotos");
        ProjectDocDetail projectDocDetail = ScanDataManager.getProjectDocDetail();
        if (projectDocDetail == null) {
            return false;
        }
        return projectDocDetail.getPageCount() > 0;
    }

    private void showSwitchModeDialog() {
        if (dialog == null) {
            // Both dialog buttons also move the segment control through setScanMode, so the
            // visible selection matches the final mode.
            dialog = new CommonDialog(getActivity()).builder().setTitle(getString(R.string.hint))
                    .setMsg(getString(R.string.switch_to_single_image_mode_tip)).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消则选回多图模式
                            setScanMode(ScanConfig.SCAN_MODE_MULTI);
                        }
                    }).setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //继续单图
                            clearMultiImages();
                        }
                    });
        }
        dialog.show();
    }

    /**
     * The busy flag and the child clickability of the control row are always switched together.
     */
    private void setScanInteractive(boolean canScan) {
        ScanDataManager.setCanTakePhoto(canScan);
        childClickableLayout.setChildClickable(canScan);
    }

    /**
     * Checks the busy flag and the page limit, then locks the UI and fires the camera. The shutter
     * flashes a mask. The picture callback clears the border, shows progress, hands the JPEG bytes
     * to the presenter and restarts the preview. The lock is released only by the presenter's save
     * callbacks.
     */
    private void takePhoto() {
        LogUtils.debug(tag, "dealClickTakePhoto");
        if (!ScanDataManager.canTakePhoto()) {
            LogUtils.debug(tag, "dealClickTakePhoto is isTakePhotoing>warn!");
            return;
        }
        if (!canAddMorePages()) {
            LogUtils.debug(tag, "dealClickTakePhoto canSelectAddMore is false>warn!");
            return;
        }
        setScanInteractive(false);
        ScanCameraManager.getInstance(VanishApplication.getAppContext()).takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                LogUtils.debug(tag, "dealClickTakePhoto onShutter");
                showTakePhotoMask();
            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                LogUtils.debug(tag, "dealClickTakePhoto onPictureTaken");
                if (borderView != null) {
                    borderView.setPoints(null);
                }
                if (camera != null) {
                    // The picture size is read only for the log.
                    Camera.Size size = camera.getParameters().getPictureSize();
                    LogUtils.debug(tag, "onPictureTaken width=" + size.width + ",height=" + size.height);
                }
                progressView.setVisibility(View.VISIBLE);
                savePresenter.savePicture(getActivity(), data, 90, scanMode);
                // The preview restarts right after the data is handed off, without waiting for the
                // save to finish.
                ScanCameraManager.getInstance(getActivity().getApplicationContext()).startPreview();
            }
        });
    }

    private void showTakePhotoMask() {
        LogUtils.debug(tag, "takePhotoMaskViewFlash");
        takePhotoMaskView.setVisibility(View.VISIBLE);
        // The mask stays visible for 200 ms as a capture flash.
        takePhotoMaskView.postDelayed(new Runnable() {
            @Override
            public void run() {
                takePhotoMaskView.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * When showing, the container stays visible only if bindData accepts the current document. A
     * failed bind, for example with no document, hides it again.
     */
    private void updateMultiAddContainer(boolean isShow) {
        LogUtils.debug(tag, "showOrHideMultiAddImgContainer isShow=" + isShow);
        if (multiAddContainer == null) {
            LogUtils.debug(tag, "showOrHideMultiAddImgContainer mMultiAddImgContainer is null>error!");
            return;
        }
        if (isShow) {
            multiAddContainer.setVisibility(View.VISIBLE);
            boolean isBindSuccess = multiAddContainer.bindData(ScanDataManager.getProjectDocDetail());
            if (!isBindSuccess) {
                multiAddContainer.setVisibility(View.GONE);
            }
        } else {
            multiAddContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Album images follow the same path as camera shots: lock, progress, then a presenter save in
     * the current mode, unlocked by the save callbacks.
     */
    @Override
    public void onAlbumImagesSelected(List<LocalMedia> localMedia) {
        super.onAlbumImagesSelected(localMedia);
        setScanInteractive(false);
        progressView.setVisibility(View.VISIBLE);
        savePresenter.saveAlbumImages(getActivity(), localMedia, scanMode);
    }

    private void clearMultiImages() {
        LogUtils.debug(tag, "clearMultiImgs");
        // The outcome arrives through onClearMultiImgsSuccess or onClearMultiImgsFailed.
        savePresenter.deleteMultiPages(getActivity());
    }

    /**
     * Keeps the field and the segment control's selected index in step.
     */
    private void setScanMode(int scanMode) {
        this.scanMode = scanMode;
        segmentControl2.setSelectedIndex(scanMode);
    }

    @Override
    protected View createContentView() {
        // Inflated with container only for layout parameters, not attached. The base class adds
        // the returned view to container.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_scan_document, container, false);
        rootLayout = contentView.findViewById(R.id.scan_document_root_layout);
        borderView = contentView.findViewById(R.id.draw_border_view);
        takePhotoView = contentView.findViewById(R.id.tv_take_photo);
        childClickableLayout = contentView.findViewById(R.id.child_clickable_layout);
        segmentControl2 = contentView.findViewById(R.id.segment_control);
        multiAddContainer = contentView.findViewById(R.id.multi_add_img_container);
        takePhotoMaskView = contentView.findViewById(R.id.view_take_photo_mask);
        progressView = contentView.findViewById(R.id.progress_view);
        return contentView;
    }

    private void initSavePresenter() {
        savePresenter = new DocumentSavePresenter(new DocumentSavePresenter.DocumentSaveCallback() {

            @Override
            public void onBorderDetected(final Point[] points) {
                if (borderView != null) {
                    borderView.post(new Runnable() {
                        @Override
                        public void run() {
                            borderView.setPoints(points);
                        }
                    });
                }
            }

            @Override
            public void onSavePageListSuccess(ProjectDocDetail projectDocDetail) {
                LogUtils.error(tag, "savePageListSuccess");
                progressView.setVisibility(View.GONE);
                setScanInteractive(true);
                onProjectDocCreated();
            }

            @Override
            public void onSavePageListFailed(String errorMsg) {
                LogUtils.error(tag, "savePageListFailed errorMsg=" + errorMsg);
                progressView.setVisibility(View.GONE);
                setScanInteractive(true);
            }

            @Override
            public void onMultiPageMaxCountOverLimit() {
                LogUtils.debug(tag, "multiPageMaxCountOverLimit");
                progressView.setVisibility(View.GONE);
                ToastUtils.show(String.format(getString(R.string.ocr_multi_page_max_count), "9"));
                setScanInteractive(true);
            }


            @Override
            public void onClearMultiImgsSuccess() {
                LogUtils.debug(tag, "clearMultiImgsSuccess");
                setScanMode(ScanConfig.SCAN_MODE_SINGLE);
                updateMultiAddContainer(false);
            }

            @Override
            public void onClearMultiImgsFailed(String error) {
                LogUtils.debug(tag, "clearMultiImgsFailed errorMsg=" + error);
                setScanMode(ScanConfig.SCAN_MODE_MULTI);
            }
        });
    }

    /**
     * Single mode opens the OCR crop result screen with argument 0. Multi mode stays on the
     * scanner and refreshes the page list. Any other mode is only logged.
     */
    private void onProjectDocCreated() {
        LogUtils.debug(tag, "dealCreateProjectDocSuccess");
        //单图模式直接跳转至ocr裁剪结果列表
        if (scanMode == ScanConfig.SCAN_MODE_SINGLE) {
            OcrCropperResultActivity.start(getActivity(), 0);
        } else if (scanMode == ScanConfig.SCAN_MODE_MULTI) {
            updateMultiAddContainer(true);
        } else {
            LogUtils.error(tag, "dealCreateProjectDocSuccess mCurrentScanMode=" + scanMode + " not support>error!");
        }
    }

    /**
     * 发送来自于其它功能模块的需求时，将结果数据通过回调发给指定模块
     */
    private void sendCallbackResult() {
        // Posts an event only when ScanConfig asks for a callback result. The function name comes
        // from the extra data and stays null if that is missing; both remaining event arguments
        // are null.
        LogUtils.debug(tag, "checkIfCallbackResultFilePath");
        if (ScanConfig.isCallbackResult()) {
            String functionName = null;
            ScanExtraData scanExtraData = ScanConfig.getScanExtraData();
            if (scanExtraData != null) {
                functionName = scanExtraData.getFunctionName();
            } else {
                LogUtils.error(tag, "checkIfCallbackResultFilePath scanExtraData is null>error!");
            }
            EventBus.getDefault().post(new FilePathCallbackEvent(true, functionName, null, null));
        }
    }
}
