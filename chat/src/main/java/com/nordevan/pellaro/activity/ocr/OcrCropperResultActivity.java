/*
 * Shows the pages of the document held by ScanDataManager in a ViewPager and lets the user edit,
 * recognise text on, delete or export the page at currentPosition. onCreate reads the start index,
 * binds views and listeners, then fills the pager. Page swipes update currentPosition, which the
 * bottom actions read, and a ProjectDocUpdateEvent replaces projectDocDetail and refreshes the
 * pager. Recognition runs OcrAnalysePresenter on a bitmap cached in ScanDataManager; exports go
 * through ProjectDocSaver, or through PdfCreator, whose callback switches on the shareType chosen
 * in the export dialog. finish() clears ScanDataManager, so the shared scan state lasts only while
 * this screen is open.
 */
package com.nordevan.pellaro.activity.ocr;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.event.ocr.BackOutOcrEvent;
import com.nordevan.pellaro.event.ocr.FilePathCallbackEvent;
import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.ocr.OcrAnalysePresenter;
import com.nordevan.pellaro.presenter.ocr.PdfCreator;
import com.nordevan.pellaro.retorfit.entity.OcrAnalyseResult;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ArrayUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.dialog.InputDialog;
import com.tordenor.activity.OcrEditPicActivity;
import com.tordenor.activity.UsePDDBaseActivity;
import com.tordenor.config.ScanConfig;
import com.tordenor.data.DocumentRepository;
import com.tordenor.data.callback.SavePagesCallback;
import com.tordenor.data.callback.SaveResultCallback;
import com.tordenor.data.callback.UpdateTitleCallback;
import com.tordenor.data.export.ProjectDocSaver;
import com.tordenor.event.BackToScanEvent;
import com.tordenor.event.ProjectDocUpdateEvent;
import com.tordenor.file.adapter.PageAdapter;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.view.ExportTypeDialog;
import com.branetix.qrcode.view.OcrDecodeViewfinderView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ocr识别结果页.
 */

public class OcrCropperResultActivity extends UsePDDBaseActivity {

    private static final String TAG = "OcrCropperResultActivity";

    private LinearLayout llEdit;
    private LinearLayout llOcr;
    private LinearLayout llDelete;
    private LinearLayout llExportFile;
    private LinearLayout takePhotoGuide;
    private OcrDecodeViewfinderView viewFinder;
    private ImageView backButton;
    private TextView finishButton;
    private TextView multiIndexText;
    /**
     * Created lazily by getPdfCreator and destroyed in onDestroy only if it was ever created.
     */
    private PdfCreator pdfCreator;
    private TextView titleText;
    private RelativeLayout midTitleLayout;
    private LinearLayout bottomOperateLayout;
    /**
     * Built on the first over-limit callback and then reused, so later calls show the message
     * given the first time; setMsg runs only inside the builder.
     */
    private CommonDialog hintDialog;
    private CommonDialog ocrGuideDialog;
    private ViewPager viewPager;
    private PageAdapter pageAdapter;
    /**
     * Holds the most recently shown rename dialog so that dismissRenameDialog can close it from
     * the confirm listener.
     */
    private InputDialog renameDialog = null;
    /**
     * Starts as the document from ScanDataManager; replaced after a successful rename and on every
     * ProjectDocUpdateEvent; stays null when the intent had no extras.
     */
    private ProjectDocDetail projectDocDetail;
    /**
     * Index of the shown pager item; it equals the page count when the trailing add item is
     * selected, which the page actions treat as no page.
     */
    private int currentPosition;
    private OcrAnalysePresenter ocrAnalyser;
    private ProjectDocSaver fileShareHelper;
    /**
     * Export subtype last picked in the export dialog, -1 until then; the PDF success callback
     * reads it to decide what to do with the created file.
     */
    private int shareType = -1;

    /**
     * 获取Intent内的参数.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras the method returns early, leaving projectDocDetail null and
        // currentPosition 0, so the rest of the screen has to cope with a missing document.
        if (bundle == null) {
            LogUtils.info(TAG, "getIntentBundle bundle -> null!");
            return;
        }
        //页面文件从ScanDataManager获取.
        this.projectDocDetail = ScanDataManager.getProjectDocDetail();
        // Only the index travels in the intent; the document itself comes from ScanDataManager, so
        // the caller fills it before start. Bundle.getInt returns 0 when the key is absent.
        currentPosition = bundle.getInt("page_position");
    }

    /**
     * 唯一启动方法.
     *
     * @param context  上下文.
     * @param position 页面文件所在文档的位置.
     */
    public static void start(Context context, int position) {
        // The "page_position" key must match the one loadIntentData reads.
        Bundle bundle = new Bundle();
        bundle.putInt("page_position", position);
        ActivityUtils.startActivity(context, OcrCropperResultActivity.class, bundle);
    }

    /**
     * 显示超限弹窗.
     *
     * @param tipMsg 提示语.
     */
    private void showOcrMaxTimesDialog(String tipMsg) {
        LogUtils.info(TAG, "showOcrAnalyseMoreThanMaxTimesDialog tipMsg=" + tipMsg);
        //显示Ocr识别已超过最大识别次数弹框.
        if (hintDialog == null) {
            hintDialog = new CommonDialog(this).builder().setTitle(getString(R.string.hint)).setMsg(tipMsg)
                    .setNegativeButton(getString(R.string.tcp_got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //do nothing.
                        }
                    });
        }
        hintDialog.show();
    }

    /**
     * 打开ocr识别结果界面.
     *
     * @param ocrContent         ocr识别结果.
     * @param pageId             页面id.
     * @param isContainOcrResult 之前做过ocr的结果传参.
     */
    private void openOcrResult(String ocrContent, String pageId, boolean isContainOcrResult) {
        // Analytics gets state "reged" when the text came from a stored result and "none" when it
        // was just recognised.
        OcrScanResultActivity.start(this, ocrContent, pageId);
        AnalyticsUtils.onEvent("aOcr", EventParams.ofState(isContainOcrResult ? "reged" : "none"));
    }

    /**
     * 保存ocr识别结果.
     *
     * @param pageId         页面id.
     * @param ocrResultList  识别结果集合.
     */
    private void saveOcrResult(String pageId, List<String> ocrResultList) {
        // Stores the recognised lines under the document identifier and pageId; both outcomes are
        // only logged, so a failed save gives the user no feedback. Needs projectDocDetail to be
        // non-null.
        DocumentRepository.saveOcrResult(this, projectDocDetail.getIdentifier(), pageId, ocrResultList, new SaveResultCallback() {

            @Override
            public void onSuccess(ProjectDocDetail projectDocDetail) {
                LogUtils.info(TAG, "saveOcrResultSuccess!");
            }

            @Override
            public void onFailed(String errMsg) {
                LogUtils.info(TAG, "saveOcrResultFailed errorMsg == " + errMsg);
            }
        });
    }

    /**
     * 修改Activity主体布局.
     */
    private void setupViews() {
        // This tip is what the finder shows while runOcrAnalyse keeps it visible.
        viewFinder.setTipContent(getString(R.string.recognizing));
        viewFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消耗点击事件，以免点击识别区域后，控件事件穿透至底层.
            }
        });
        if (this.projectDocDetail != null) {
            if (titleText != null) {
                titleText.setText(projectDocDetail.getTitle());
            }
        }
        // The photo guide appears only for a single-page document and only while the session flag
        // is unset; the flag is set at once, so the guide is shown at most once.
        if (!SessionConfig.isTakePhotoGuideShown() && projectDocDetail != null &&
                ListUtils.isNotEmpty(projectDocDetail.getPageList()) &&
                projectDocDetail.getPageList().size() == 1) {
            takePhotoGuide.setVisibility(View.VISIBLE);
            SessionConfig.setTakePhotoGuideShown(true);
        }
        // Run here so the indicator and finish button match the page count before the pager is
        // built.
        updatePageIndicator();
    }

    /**
     * 设置ViewPager.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.img_viewpager);
        pageAdapter = new PageAdapter(this);
        //文档页数达到9页时不再显示添加页.
        pageAdapter.setShowAddItem(!(projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList())
                && projectDocDetail.getPageList().size() >= 9));
        viewPager.setAdapter(pageAdapter.getPagerAdapter());
        if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList())) {
            List<Page> scanPageList = projectDocDetail.getPageList();
            // Pages are handed to the adapter only if the start index lies inside the list; e.g.
            // index 3 with 3 pages skips setPages and setCurrentItem.
            if (scanPageList.size() > currentPosition) {
                pageAdapter.setPages(scanPageList);
                viewPager.setCurrentItem(currentPosition);
                pageAdapter.notifyDataSetChanged();
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    LogUtils.info(TAG, "onPageScrolled position == " + position
                            + ";positionOffset == " + positionOffset + ";positionOffsetPixels"
                            + positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Tracks the pager so the bottom actions operate on the page the user sees.
                    currentPosition = position;
                    if (!SessionConfig.isTakePhotoGuideShown() && projectDocDetail != null &&
                            ListUtils.isNotEmpty(projectDocDetail.getPageList())) {
                        // The guide appears when the last real page is selected: with 3 pages that
                        // is position 2, since 3 - 2 == 1.
                        if (projectDocDetail.getPageList().size() - currentPosition == 1) {
                            takePhotoGuide.setVisibility(View.VISIBLE);
                            SessionConfig.setTakePhotoGuideShown(true);
                        }
                    }
                    updatePageIndicator();
                    // Position equal to the page count means the add item is selected; with no
                    // page to act on, the indicator, bottom actions and guide are hidden.
                    if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList())
                            && projectDocDetail.getPageList().size() == currentPosition) {
                        multiIndexText.setVisibility(View.GONE);
                        bottomOperateLayout.setVisibility(View.GONE);
                        if (takePhotoGuide.getVisibility() == View.VISIBLE) {
                            takePhotoGuide.setVisibility(View.GONE);
                        }
                    } else {
                        // Back on a real page: the indicator returns only for multi-page
                        // documents, and the bottom actions always return.
                        if (projectDocDetail != null
                                && ListUtils.isNotEmpty(projectDocDetail.getPageList())
                                && projectDocDetail.getPageList().size() > 1) {
                            multiIndexText.setVisibility(View.VISIBLE);
                        }
                        bottomOperateLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    LogUtils.info(TAG, "onPageScrollStateChanged state == " + state);
                }
            });
        } else {
            LogUtils.info(TAG, "initViewPager mProjectDocDetail is null or mProjectDocDetail.getPageList() is not Available");
        }
    }

    /**
     * 获取控件.
     */
    private void findViews() {
        // The base title bar is hidden because this layout carries its own back button, title and
        // finish button.
        setTitleBarVisiable(View.GONE);
        //编辑.
        llEdit = (LinearLayout) findViewById(R.id.id_ll_ocr_edit);
        //识别.
        llOcr = (LinearLayout) findViewById(R.id.id_ll_ocr_ocr);
        //删除.
        llDelete = (LinearLayout) findViewById(R.id.id_ll_ocr_delete);
        //导出.
        llExportFile = (LinearLayout) findViewById(R.id.id_ll_ocr_export_file);
        takePhotoGuide = (LinearLayout) findViewById(R.id.take_photo_guide);
        viewFinder = (OcrDecodeViewfinderView) findViewById(R.id.ocr_view_finder);
        backButton = (ImageView) findViewById(R.id.id_iv_back);
        finishButton = (TextView) findViewById(R.id.id_tv_finish);
        midTitleLayout = (RelativeLayout) findViewById(R.id.mid_title_layout);
        multiIndexText = (TextView) findViewById(R.id.multi_index_tv);
        bottomOperateLayout = (LinearLayout) findViewById(R.id.id_ll_bottom_operate);
        // Both views route to onClick(View) below, which tells them apart by id.
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Rename opens only when the title is non-empty; titleText is assigned a few lines below,
        // but it is read only on click, after findViews has returned.
        midTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleText.getText().toString().trim().length() > 0) {
                    showRenameDialog();
                }
            }
        });
        titleText = (TextView) findViewById(R.id.midTitleTxt);
        updateBottomVisibility();
    }

    /**
     * 根据配置更新底部按钮状态.
     */
    private void updateBottomVisibility() {
        // OCR and export buttons follow the ScanConfig switches; edit and delete are not affected
        // here.
        if (llOcr != null) {
            llOcr.setVisibility(ScanConfig.isOcrHidden() ? View.GONE : View.VISIBLE);
        }
        if (llExportFile != null) {
            llExportFile.setVisibility((ScanConfig.isExportHidden() ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Builds the PDF creator once; its success callback posts its work to the UI thread through
     * Task.call with UI_THREAD_EXECUTOR, so dialog, toast and activity calls run there.
     */
    private PdfCreator getPdfCreator() {
        if (pdfCreator == null) {
            pdfCreator = new PdfCreator(new PdfCreator.PdfCreatorCallback() {
                @Override
                public void onSuccess(final String filePath, final String fileName) {
                    LogUtils.info(TAG, "createPdfSuccess:filePath=" + filePath + " fileName=" + fileName);
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            int eventAttr;
                            // Subtype 0 saves locally, 1 saves to cloud disk, 2 shares, 4 uploads
                            // with type 1, and 5 sends the file through BurnMsgPresenter as "pdf".
                            // The analytics attribute matches the subtype except for 4, which
                            // reports 3.
                            if (shareType == 0) {
                                ArrayList<String> fileList = new ArrayList<String>();
                                fileList.add(filePath);
                                getFileShareHelper().saveToLocal(fileList, OcrCropperResultActivity.this);
                                eventAttr = 0;
                            } else if (shareType == 1) {
                                ArrayList<String> fileList = new ArrayList<String>();
                                fileList.add(filePath);
                                getFileShareHelper().saveToCloudDisk(OcrCropperResultActivity.this, fileList,
                                        projectDocDetail == null ?
                                                String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                                eventAttr = 1;
                            } else if (shareType == 2) {
                                getFileShareHelper().shareFile(OcrCropperResultActivity.this, filePath);
                                eventAttr = 2;
                            } else if (shareType == 4) {
                                getFileShareHelper().uploadFile(filePath, projectDocDetail == null ?
                                        String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle(), 1);
                                eventAttr = 3;
                            } else if (shareType == 5) {
                                new BurnMsgPresenter(null).sendFile(OcrCropperResultActivity.this, fileName, filePath, "pdf");
                                eventAttr = 5;
                            } else {
                                // Any other shareType, including -1 and 3, returns here without an
                                // analytics event; the progress dialog has already been dismissed.
                                return null;
                            }
                            AnalyticsUtils.onEvent("cShareScanner", EventParams.ofShare("pdf", 1, eventAttr));
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onFailed(String errMsg) {
                    LogUtils.info(TAG, "createPdfFail:errMsg=" + errMsg);
                    // On failure the user sees a save-failed toast, and the progress dialog is
                    // dismissed on the UI thread.
                    toast(R.string.cloud_drive_file_save_failed);
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }, this);
        }
        return pdfCreator;
    }

    /**
     * Builds the saver once; its listener ties the progress dialog to the work: onProgress shows
     * it with the given title, onComplete and onFailed dismiss it, and onSaved toasts the success
     * text followed by the saver's message.
     */
    private ProjectDocSaver getFileShareHelper() {
        if (fileShareHelper == null) {
            fileShareHelper = new ProjectDocSaver(new ProjectDocSaver.DocSaveListener() {
                @Override
                public void onComplete() {
                    dismissProgressDialog();
                }

                @Override
                public void onFailed(String errMsg) {
                    dismissProgressDialog();
                }

                @Override
                public void onProgress(String title) {
                    showProgressDialog(title);
                }

                @Override
                public void onSaved(String toastMsg) {
                    toast(getResources().getString(R.string.cloud_drive_file_save_success) + toastMsg);
                }
            });
        }
        return fileShareHelper;
    }

    /**
     * 执行按键回退.
     */
    @Override
    protected void clickBack() {
        // Hardware back only finishes; unlike the finish button it posts no BackOutOcrEvent and
        // sends no result path.
        exitActivity();
    }

    private void finishWithEvent() {
        // Posting before finish lets other subscribers close their own screens too.
        EventBus.getDefault().post(new BackOutOcrEvent());
        finish();
    }

    /**
     * 根据需求判断是否回调scan页面赋值路径.
     */
    private void callbackResultFilePath() {
        LogUtils.info(TAG, "checkIfCallbackResultFilePath");
        // Runs only when ScanConfig asks for it. It must come before finish(), which clears
        // ScanDataManager and with it the current page read here.
        if (ScanConfig.needCallbackResultFilePath()) {
            Page resultPage = ScanDataManager.getCurrentPage();
            String resultFilePath = resultPage.getResultFilePathFaultTolerance();
            ScanExtraData scanExtraData = ScanConfig.getScanExtraData();
            String functionName = null;
            // A missing ScanExtraData is logged, but the event is still posted with a null
            // function name.
            if (scanExtraData != null) {
                functionName = scanExtraData.getFunctionName();
            } else {
                LogUtils.error(TAG, "checkIfCallbackResultFilePath scanExtraData is null>error!");
            }
            FilePathCallbackEvent event = new FilePathCallbackEvent(false,
                    functionName, resultFilePath, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * onDestroy时执行代码.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is released only if it was ever created.
        if (ocrAnalyser != null) {
            ocrAnalyser.destroy();
        }
        if (pdfCreator != null) {
            pdfCreator.destroy();
        }
    }

    /**
     * 初始化回调.
     *
     * @return OCR回调对象.
     */
    private OcrAnalysePresenter getOcrAnalyser() {
        // Built once; every callback first hides the finder shown by runOcrAnalyse, which ends the
        // recognising overlay.
        if (ocrAnalyser == null) {
            ocrAnalyser = new OcrAnalysePresenter(new OcrAnalysePresenter.OcrAnalyseCallback() {
                @Override
                public void onSuccess(OcrAnalyseResult ocrAnalyseResult) {
                    LogUtils.info(TAG, "ocrAnalyseSuccess");
                    viewFinder.setVisibility(View.GONE);
                    // A null result ends with the overlay hidden, with no message to the user.
                    if (ocrAnalyseResult == null) {
                        LogUtils.info(TAG, "ocrAnalyseSuccess ocrAnalyseResult is null>error!");
                        return;
                    }
                    String targetContent = ocrAnalyseResult.buildOcrResultContentString();
                    // pageId stays empty when currentPosition is outside the page list or that
                    // page is null, and both the result screen and the save receive the empty id.
                    String pageId = "";
                    if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList()) &&
                            projectDocDetail.getPageList().size() > currentPosition &&
                            projectDocDetail.getPageList().get(currentPosition) != null) {
                        pageId = projectDocDetail.getPageList().get(currentPosition).getPageId();
                    }
                    // The result screen opens first; the save runs afterwards through
                    // DocumentRepository and does not hold up the screen.
                    openOcrResult(targetContent, pageId, false);
                    saveOcrResult(pageId, ocrAnalyseResult.getOcrResultList());
                }

                @Override
                public void onFailed(String errMsg) {
                    LogUtils.info(TAG, "ocrAnalyseFailed errorMsg=" + errMsg);
                    viewFinder.setVisibility(View.GONE);
                    ToastUtils.show(errMsg);
                }

                @Override
                public void onMoreThanMaxTimes(String tipMsg) {
                    LogUtils.info(TAG, "ocrAnalyseMoreThanMaxTimes tipMsg=" + tipMsg);
                    viewFinder.setVisibility(View.GONE);
                    showOcrMaxTimesDialog(tipMsg);
                }
            });
        }
        return ocrAnalyser;
    }

    /**
     * 绑定监听器到控件.
     */
    private void bindClickListeners() {
        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and OCR first copy the shown index into ScanDataManager, where
                // OcrEditPicActivity and the bitmap lookup read the current page.
                ScanDataManager.setCurrentPosition(currentPosition);
                OcrEditPicActivity.start(OcrCropperResultActivity.this);
            }
        });
        llOcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanDataManager.setCurrentPosition(currentPosition);
                startOcrAnalyse();
            }
        });
        llExportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export defers the page choice to showShareDialog, which records currentPosition
                // when a type is picked; delete reads currentPosition directly.
                showShareDialog();
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * 开始做ocr识别.
     */
    private void startOcrAnalyse() {
        // Stored OCR lines are reused without a new recognition, joined by newlines; ["a","b"]
        // becomes "a\nb". Otherwise a logged-in user sees the one-time tip first, and everyone
        // else gets recognition at once.
        List<Page> pageFileList = projectDocDetail.getPageList();
        // An index outside the list, such as the add item at position == size, stops here.
        if (!ListUtils.isValidIndex(currentPosition, pageFileList)) {
            LogUtils.error(TAG, "dealClickOcrAnalyse:mCurrentPosition error! mCurrentPosition=" + currentPosition);
            return;
        }
        List<String> ocrResultList = pageFileList.get(currentPosition).getOcrContentList();
        if (ListUtils.isNotEmpty(ocrResultList)) {
            LogUtils.info(TAG, "dealClickOcrAnalyse:ocr has data!");
            openOcrResult(ArrayUtils.join(ocrResultList, "\n"), pageFileList.get(currentPosition).getPageId(), true);
        } else {
            //如果一次性提示框未显示 && 用户已登陆.
            if (EditionConfig.isLoggedIn() && SessionConfig.isFirstOcrTipNeeded(this)) {
                //将一次性提示框显示设置为已显示.
                SessionConfig.setFirstOcrTipNeeded(this, false);
                //显示一次性提示框.
                showFirstOcrDialog();
            } else {
                //开始做ocr识别一次.
                runOcrAnalyse();
            }
        }
    }

    /**
     * 显示第一次点击Ocr识别按钮所显示的弹框.
     */
    private void showFirstOcrDialog() {
        LogUtils.info(TAG, "showFirstClickOcrAnalyseBtnDialog");
        // Built once and reused; only the positive button starts recognition, and cancel just
        // dismisses it.
        if (ocrGuideDialog == null) {
            ocrGuideDialog = new CommonDialog(this).builder().setMsg(getString(R.string.first_click_ocr_analyse_btn_tip))
                    .setPositiveButton(getString(R.string.i_know_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runOcrAnalyse();
                        }
                    }).setNegativeButton(getString(R.string.apps_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ocrGuideDialog.dismiss();
                        }
                    });
        }
        ocrGuideDialog.show();
    }

    /**
     * 真正开始做ocr识别.
     */
    private void runOcrAnalyse() {
        LogUtils.info(TAG, "ocrAnalyse");
        //显示识别框.
        viewFinder.setVisibility(View.VISIBLE);
        // The bitmap can be null when the page or its file is missing; it is passed on unchanged.
        Bitmap bitmap = getBitmapForOcr();
        getOcrAnalyser().analyse(this, bitmap);
    }

    /**
     * 点击返回执行方法(回退事件、点击返回按钮).
     */
    private void exitActivity() {
        finish();
    }

    /**
     * 获取要ocr分析的bitmap对象.
     *
     * @return ocr分析bitmap对象.
     */
    private Bitmap getBitmapForOcr() {
        // The bitmap is cached in ScanDataManager, so repeat recognition skips decoding until
        // finish() clears the shared state.
        Bitmap targetBitmap = ScanDataManager.getBitmap();
        if (targetBitmap == null) {
            Page page = ScanDataManager.getCurrentPage();
            if (page == null) {
                LogUtils.error(TAG, "executeColorFilter:page is null>error!");
                return null;
            }
            // On a cache miss the page's content file is decoded at screen width and height and
            // cached; a null page or a missing file returns null without caching.
            String originFileName = page.getContentFilePathFaultTolerance();
            if (!FileUtils.exists(originFileName)) {
                LogUtils.error(TAG, "executeColorFilter:originFilePath not exist! contentFile=" + originFileName);
                return null;
            }
            targetBitmap = BitmapUtils.decodeFile(originFileName, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            ScanDataManager.setBitmap(targetBitmap);
        }

        return targetBitmap;
    }

    /**
     * 显示修改文档标题弹框.
     */
    private void showRenameDialog() {
        // The rename dialog starts with the old title, cursor at its end, and a 40-character
        // limit; it cannot be cancelled by outside touch.
        if (projectDocDetail == null) {
            LogUtils.info(TAG, "showRenameFileDialog mProjectDocDetail is null");
            return;
        }
        final String oldTitle = projectDocDetail.getTitle();
        final InputDialog dialog = new InputDialog(this).builder().setContent(oldTitle).setSelection(oldTitle.length())
                .setPositiveText(getResources().getString(R.string.save)).setTitle(getString(R.string.rename_ocr_document_name_title))
                .setCancelable(false).setMaxLength(40, true);
        dialog.setConfirmListener(new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Focus is cleared and the keyboard hidden before the dialog is dismissed, then
                // the new title is stored.
                dialog.clearFocus();
                hideSoftInputFromWindow(dialog.getEditText());
                dismissRenameDialog();
                projectDocDetail.clone().setTitle(dialog.getInputText());
                // The field and the on-screen title change only in onSuccess, so a failed update
                // leaves both unchanged and is just logged.
                DocumentRepository.updateTitle(OcrCropperResultActivity.this, projectDocDetail.getIdentifier(),
                        dialog.getInputText(), new UpdateTitleCallback() {
                            @Override
                            public void onSuccess(ProjectDocDetail projectDocDetail) {
                                OcrCropperResultActivity.this.projectDocDetail = projectDocDetail;
                                titleText.setText(dialog.getInputText());
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                LogUtils.info(TAG, "updateProjectDocFailed " + errMsg);
                            }
                        });
            }
        });
        dialog.setOnShowListener(new InputDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface, final EditText editText) {
                //弹出输入法软键盘.
                showSoftKeyBoard(editText, 20L);
            }
        });
        dialog.setOnDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //退出输入法软键盘.
                hideSoftInputFromWindow();
            }
        });
        dialog.setCancelListener(new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // A new dialog is built on each call; keeping the latest one here is what
        // dismissRenameDialog closes.
        renameDialog = dialog;
    }

    /**
     * 隐藏当前重命名弹框.
     */
    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    /**
     * 更新页码/总页数显示.
     */
    private void updatePageIndicator() {
        // The indicator is shown only for documents with more than one page and is 1-based:
        // position 0 of 3 reads "1/3". The finish button is hidden in that case and shown for a
        // single page.
        if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList())
                && projectDocDetail.getPageList().size() > 1) {
            multiIndexText.setVisibility(View.VISIBLE);
            String info = String.valueOf(currentPosition + 1) + "/" + String.valueOf(projectDocDetail.getPageList().size());
            multiIndexText.setText(info);
            finishButton.setVisibility(View.GONE);
        } else {
            multiIndexText.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示分享文档弹框.
     */
    private void showShareDialog() {
        // Category 0 exports the current page's image result file; category 1 turns it into a PDF
        // first.
        final ExportTypeDialog dialog = new ExportTypeDialog(this).setSelectedCategory(0)
                .setSelectedType(0).setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setExportTypeListener(new ExportTypeDialog.ExportTypeListener() {
            @Override
            public void onSelected(final int category, final int subType) {
                ScanDataManager.setCurrentPosition(currentPosition);
                // Stored before the work starts because the PDF callback later branches on it.
                shareType = subType;
                dialog.dismiss();
                final ArrayList<String> filePathList = new ArrayList<String>(1);
                // Image exports use the fault-tolerant result path; the PDF branch below uses
                // getResultFilePath.
                filePathList.add(ScanDataManager.getCurrentPage().getResultFilePathFaultTolerance());
                if (category == 0) {
                    int eventAttr;
                    // Subtype 0 saves locally, 3 uploads, 1 saves to cloud disk, 5 sends the
                    // image, and 2 shares; any other subtype returns before analytics. Subtype 3
                    // reports attribute 6.
                    if (subType == 0) {
                        getFileShareHelper().saveToLocal(filePathList, OcrCropperResultActivity.this);
                        eventAttr = 0;
                    } else if (subType == 3) {
                        getFileShareHelper().uploadFiles(filePathList, projectDocDetail == null ?
                                String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        eventAttr = 6;
                    } else if (subType == 1) {
                        ProjectDocSaver shareHelper = getFileShareHelper();
                        shareHelper.saveToCloudDisk(OcrCropperResultActivity.this, filePathList, projectDocDetail == null ?
                                String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        eventAttr = 1;
                    } else if (subType == 5) {
                        // The sent file is named after the document title, or the current
                        // milliseconds, with ".jpg" appended.
                        new BurnMsgPresenter(null).sendFile(OcrCropperResultActivity.this, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) + ".jpg"
                                : projectDocDetail.getTitle() + ".jpg", ScanDataManager.getCurrentPage().getResultFilePathFaultTolerance(), "image");
                        eventAttr = 5;
                    } else if (subType == 2) {
                        ProjectDocSaver shareHelper = getFileShareHelper();
                        shareHelper.shareFiles(OcrCropperResultActivity.this, filePathList, projectDocDetail == null ?
                                String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        eventAttr = 2;
                    } else {
                        return;
                    }
                    AnalyticsUtils.onEvent("cShareScanner", EventParams.ofShare("jpg", 1, eventAttr));
                } else if (category == 1) {
                    List<String> pathlist = new ArrayList<>();
                    pathlist.add(ScanDataManager.getCurrentPage().getResultFilePath());
                    // PDF creation finishes asynchronously, and what happens next is decided in
                    // getPdfCreator's callback by shareType.
                    getPdfCreator().createPdf(pathlist, null,
                            projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示删除文档弹框.
     */
    private void showDeleteDialog() {
        LogUtils.info(TAG, "showConfirmDeleteEmailDialog");
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.document_delete_tips));
        dialog.addSheetItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                if (OcrCropperResultActivity.this.projectDocDetail == null) {
                    LogUtils.info(TAG, "mLlDelete mProjectDocDetail is null");
                    return;
                }
                // The page is removed from a clone, so the shown document is not changed here;
                // success only shows a toast, and failure is only logged.
                ProjectDocDetail newProjectDocDetail = OcrCropperResultActivity.this.projectDocDetail.clone();
                newProjectDocDetail.deletePage(currentPosition);
                DocumentRepository.savePages(OcrCropperResultActivity.this, newProjectDocDetail.getIdentifier(),
                        newProjectDocDetail.getPageList(), new SavePagesCallback() {
                            @Override
                            public void onSuccess(ProjectDocDetail projectDocDetail) {
                                //删除成功.
                                toast(getResources().getString(R.string.already_delete));
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                //删除失败.
                                LogUtils.info(TAG, "saveOpterate multiPageSaveFailed " + errMsg);
                            }
                        });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The back image finishes straight away; the finish text first sends the result path, then
        // posts BackOutOcrEvent and finishes.
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_tv_finish:
                callbackResultFilePath();
                finishWithEvent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_ocr_cropper_result);
        // Order matters: intent data before views; findViews before listeners are bound;
        // setupViews needs multiIndexText and finishButton; the pager is built last from
        // currentPosition.
        loadIntentData();
        findViews();
        bindClickListeners();
        setupViews();
        initViewPager();
    }

    @Override
    public void finish() {
        // Every way out of this screen runs through here, so the shared state in ScanDataManager
        // is cleared after each exit.
        super.finish();
        ScanDataManager.clear();
    }

    /**
     * EventBus handler run on the main thread; closes this screen when BackOutOcrEvent is posted.
     */
    public void onEventMainThread(BackOutOcrEvent event) {
        LogUtils.info(TAG, "EBBackOutOcrFunction");
        finish();
    }

    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBCloudDiskUpload:" +
                "fileId=" + event.getFileId() + " newFileId=" + event.getNewFileId() + " state=" + event.getState()
                + " finishedSize=" + event.getFinishedSize() + " totalSize=" + event.getTotalSize()
                + "gcode ==" + event.getGcode());
        // State 4 dismisses progress and toasts success, state 3 dismisses progress and toasts
        // failure, and any other state is only logged.
        if (event.getState() == 4) {
            //文件上传成功.
            dismissProgressDialog();
            toast(getResources().getString(R.string.cloud_drive_file_save_success));
        } else if (event.getState() == 3) {
            dismissProgressDialog();
            toast(getResources().getString(R.string.upload_fail));
        }
    }

    public void onEventMainThread(BackToScanEvent event) {
        LogUtils.info(TAG, "EBBackOutOcrFunction");
        finish();
    }

    public void onEventMainThread(ProjectDocUpdateEvent event) {
        // The posted document replaces the current one; a null or empty page list closes the
        // screen through finishWithEvent.
        projectDocDetail = event.getProjectDocDetail();
        if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList())) {
            pageAdapter.setPages(projectDocDetail.getPageList());
            // With fewer than 9 pages the index is clamped to the last page; e.g. deleting page 4
            // of 4 at position 3 leaves 3 pages, so it becomes 2. With 9 or more pages the pager
            // position is not set again.
            pageAdapter.setShowAddItem(false);
            pageAdapter.notifyDataSetChanged();
            if (projectDocDetail != null && ListUtils.isNotEmpty(projectDocDetail.getPageList()) && projectDocDetail.getPageList().size() < 9) {
                if (currentPosition >= projectDocDetail.getPageList().size()) {
                    currentPosition = projectDocDetail.getPageList().size() - 1;
                }
                viewPager.setCurrentItem(currentPosition);
            }
            // The add item returns only while there are fewer than 9 pages, matching the rule in
            // initViewPager.
            if (projectDocDetail == null || !ListUtils.isNotEmpty(projectDocDetail.getPageList()) || projectDocDetail.getPageList().size() < 9) {
                pageAdapter.setShowAddItem(true);
            } else {
                pageAdapter.setShowAddItem(false);
            }
            pageAdapter.notifyDataSetChanged();
            // The bottom actions are made visible again because selecting the add item may have
            // hidden them.
            if (bottomOperateLayout.getVisibility() == View.GONE) {
                bottomOperateLayout.setVisibility(View.VISIBLE);
            }
            updatePageIndicator();
        } else {
            finishWithEvent();
        }
    }
}
