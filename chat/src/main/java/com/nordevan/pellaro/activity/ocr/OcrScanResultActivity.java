/*
 * Shows the result of scanning one page for text and lets the user edit, copy, save, re-run,
 * delete or export it. onCreate reads the recognized text and page id from the launching Intent,
 * takes the project document and the scanned bitmap from DocManager.ScanDataManager, then wires
 * the buttons. Recognition, saving and export all report back through callbacks that hide the
 * recognizing overlay or the progress dialog. Saving the text, deleting it and storing a re-run's
 * result all go through DocumentRepository.updateOcrResult. The export callbacks read exportType,
 * so it has to be set when the user picks a target, before the TXT or PDF file is built.
 */
package com.nordevan.pellaro.activity.ocr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.event.CloudDiskUploadRefreshEvent;
import com.nordevan.pellaro.event.FilePathCallbackEvent;
import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.ocr.ExportPresenter;
import com.nordevan.pellaro.presenter.ocr.OcrAnalysePresenter;
import com.nordevan.pellaro.presenter.ocr.PdfCreator;
import com.nordevan.pellaro.presenter.ocr.TxtExporter;
import com.nordevan.pellaro.retorfit.entity.OcrAnalyseResult;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.edittext.ScrollListenChatInputEditText;
import com.tordenor.document.DocumentRepository;
import com.tordenor.document.callback.SaveResultCallback;
import com.tordenor.document.saver.ProjectDocSaver;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.view.ExportTypeDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.branetix.qrcode.view.OcrDecodeViewfinderView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Description：  ocr扫描结果页
 */

public class OcrScanResultActivity extends BaseActivity {
    // ocr识别结果内容
    String ocrContent = "";
    /**
     * Id of the page being edited, read from the Intent; saving, deleting and burn-message sending
     * use it, and the save and delete paths do nothing while it is empty.
     */
    String pageId = "";
    /**
     * True while the scanned image is shown above the text; the proofreading button flips it and
     * updateImageToggle draws the matching state.
     */
    boolean showImage = true;
    /**
     * Export target picked in the export dialog, -1 until the user picks one. The TXT and PDF
     * success callbacks read it once the file exists; values 0, 1, 2, 4 and 5 pick an export route
     * and any other value ends the callback with no export and no tracking.
     */
    private int exportType = -1;
    // [s] 视图
    private ScrollListenChatInputEditText contentInput;
    private PhotoView scanImageView;
    private LinearLayout copyLayout;
    private LinearLayout checkLayout;
    private LinearLayout fileLayout;
    private LinearLayout moreLayout;
    private TextView checkTextView;
    // 提示对话框
    private CommonDialog tipDialog;
    // pdf创建
    private PdfCreator pdfExporter;
    private ExportPresenter exportPresenter;
    private TxtExporter txtExporter;
    /**
     * Built in initDocSaver at the end of onCreate; the export callbacks check it for null before
     * using it.
     */
    private ProjectDocSaver docSaver;
    private OcrAnalysePresenter ocrAnalysePresenter;
    private OcrDecodeViewfinderView viewfinderView;
    /**
     * Taken from DocManager.ScanDataManager in initData; when null the title bar keeps its default
     * text, exports are named with the current time in milliseconds, and saving and deleting do
     * nothing.
     */
    private ProjectDocDetail projectDocDetail;

    /**
     * 加载上个页面传递的数据
     */
    private void loadIntentExtras() {
        // getStringExtra returns null for a missing key, so ocrContent or pageId can be null here;
        // TextView.setText treats a null as empty text, and TextUtils.isEmpty treats a null pageId
        // as empty.
        Intent intent = getIntent();
        ocrContent = intent.getStringExtra("ocr_result_key_content");
        pageId = intent.getStringExtra("ocr_result_page_id");
    }

    /**
     * 启动ocr扫描结果页
     *
     * @param from    启动者
     * @param content ocr扫描结果
     */
    public static void start(Context from, String content, String pageId) {
        // Uses the Intent from buildIntent, so the extra keys always match the ones
        // loadIntentExtras reads.
        from.startActivity(buildIntent(from, content, pageId));
    }

    /**
     * ocr识别超过最大次数
     */
    private void showMaxTimesDialog(String tipMsg) {
        // Called only from the recognition callback when the presenter reports the per-user limit
        // has been reached.
        LogUtils.info(TAG, "showOcrAnalyseMoreThanMaxTimesDialog tipMsg="+tipMsg);
        // The dialog is built only on the first call. Later calls show it again with the message
        // of the current call.
        if (tipDialog == null) {
            tipDialog = new CommonDialog(OcrScanResultActivity.this).build().setTitle(getString(R.string.hint)).setMessage(tipMsg)
                    .setPositiveButton(getString(R.string.tcp_got_it), new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                         }
                     });
        }
        tipDialog.setMessage(tipMsg);
        tipDialog.show();
    }

    /**
     * @param from    from
     * @param content content
     * @param pageId
     * @return Intent
     */
    public static Intent buildIntent(Context from, String content, String pageId) {
        // The two extra keys must stay the same as in loadIntentExtras, or the page opens with no
        // text and no page id.
        Intent intent = new Intent(from, OcrScanResultActivity.class);
        intent.putExtra("ocr_result_key_content", content);
        intent.putExtra("ocr_result_page_id", pageId);
        return intent;
    }

    private void bindViews() {
        // The right title-bar action shows "done"; clicks on it arrive in onClick under
        // R.id.rightLayout and save the edited text.
        setRightTvText(R.string.apps_done);
        contentInput = findViewById(R.id.id_et_ocr_scan_result);
        scanImageView = findViewById(R.id.id_iv_scan_result);
        copyLayout = findViewById(R.id.id_ll_ocr_result_copy);
        checkLayout = findViewById(R.id.id_ll_ocr_result_check);
        fileLayout = findViewById(R.id.id_ll_ocr_result_file);
        moreLayout = findViewById(R.id.id_ll_ocr_result_more);
        checkTextView = findViewById(R.id.id_tv_ocr_result_check);
        viewfinderView = findViewById(R.id.ocr_view_finder);
        // Must run before initData and setListeners, which use every view found here.
        contentInput.setRightDrawableVisible(false);
    }

    private void initData() {
        viewfinderView.setTipContent(getString(R.string.recognizing));
        // The empty listener makes the recognizing overlay clickable, so taps while it is shown
        // land on it instead of the views beneath.
        viewfinderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Shows the text passed in the Intent; a later re-run or save replaces it.
        contentInput.setText(ocrContent);
        scanImageView.setIsOriginalImage(true);
        updateImageToggle();
        showScanBitmap();
        // The project document comes from shared scan state, not from the Intent, so it has to be
        // set before this page starts.
        projectDocDetail = DocManager.ScanDataManager.getProjectDocDetail();
        if (projectDocDetail != null) {
            mMidTv.setText(projectDocDetail.getTitle());
        }
    }

    /**
     * 设置画面数据
     */
    private void showScanBitmap() {
        // Uses the cached bitmap, or decodes and caches it from the page files; with no bitmap the
        // view keeps its previous content and only an error is logged.
        Bitmap bitmap = getScanBitmap();
        if (bitmap != null) {
            scanImageView.setIsOriginalImage(true);
            scanImageView.setImageBitmap(bitmap);
        } else {
            LogUtils.error(TAG, "setPicData:bitmap is null>error!");
        }
    }

    private void updateImageToggle() {
        // Called once from initData and then on every proofreading click; both branches set
        // visibility, icon and text colour so the button always matches showImage.
        if (showImage) {
            scanImageView.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_proofreading_selected);
            // setCompoundDrawables uses the drawable's own bounds, and a drawable from getDrawable
            // has empty bounds, so without setBounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            checkTextView.setCompoundDrawables(null, drawable, null, null);
            checkTextView.setTextColor(getResources().getColor(R.color.color_4688E2));
        } else {
            scanImageView.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_proofreading_unselected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            checkTextView.setCompoundDrawables(null, drawable, null, null);
            checkTextView.setTextColor(getResources().getColor(R.color.text_light_gray));
        }
    }

    private void setListeners() {
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current text from the edit field, so whatever the user has edited is
                // what reaches the clipboard, and ocrContent is brought up to date only on copy.
                ocrContent = contentInput.getText().toString();
                ClipboardUtils.copy(OcrScanResultActivity.this, ocrContent);
                ToastUtils.show(R.string.copy_already);
            }
        });
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag before redrawing, so each click toggles between
                // shown-with-selected-icon and hidden-with-unselected-icon.
                showImage = !showImage;
                updateImageToggle();
            }
        });

        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog();
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        // Scrolling the text hides the keyboard and drops focus so the field can be read freely; a
        // click on it opens the keyboard again.
        contentInput.setmOnOperateListener(new ScrollListenChatInputEditText.OnOperateListener() {
            @Override
            public void onScroll() {
                hideSoftInputFromWindow(contentInput);
                contentInput.clearFocus();
            }

            @Override
            public void onClick() {
                showSoftKeyBoard(contentInput);
            }
        });
    }

    /**
     * 初始化文档保存器
     */
    private void initDocSaver() {
        // Only onSuccess reacts: it shows a toast with the returned file id appended; start,
        // progress and error produce no user feedback here.
        docSaver = new ProjectDocSaver(new ProjectDocSaver.DocSaveListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errMsg) {
            }

            @Override
            public void onProgress(String msg) {
            }

            @Override
            public void onSuccess(String fileId) {
                toast(getResources().getString(R.string.cloud_drive_file_save_success) + fileId);//cloud drive file save success
            }
        });
    }

    private PdfCreator getPdfExporter() {
        // Created lazily on the first PDF export and kept for later exports; onDestroy releases it
        // only if it was created.
        if (pdfExporter == null) {
            pdfExporter = new PdfCreator(new PdfCreator.PdfCreatorCallback() {
                @Override
                public void onFailure(String errMsg) {
                    // The failure toast is shown straight from the callback, while dismissing the
                    // progress dialog is posted to the UI thread through Task.UI_THREAD_EXECUTOR.
                    LogUtils.info(TAG, "createPdfFail:errMsg=" + errMsg);
                    toast(R.string.cloud_drive_file_save_failed);
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onSuccess(final String pdfPath, String fileName) {
                    LogUtils.info(TAG, "createPdfSuccess:filePath=" + pdfPath + " fileName=" + fileName);
                    // The rest runs on the UI thread via Task.call, since it touches dialogs and
                    // starts other screens.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            HashMap<String, String> params;
                            // Route by target: 0 exports to local storage, 1 uploads to the drive,
                            // 2 hands the file to another app, 4 sends it to a group, 5 sends it
                            // as a burn message for pageId. Each route also builds the tracking
                            // params; position 4 is tracked with 3.
                            if (exportType == 0) {
                                if (docSaver == null) {
                                    return null;
                                }
                                ArrayList<String> list = new ArrayList<>();
                                list.add(pdfPath);
                                docSaver.exportLocal(list, OcrScanResultActivity.this);
                                params = EventParams.build("pdf", 2, 0);
                            } else if (exportType == 1) {
                                if (docSaver == null) {
                                    return null;
                                }
                                ArrayList<String> list = new ArrayList<>();
                                list.add(pdfPath);
                                // The drive upload takes a list of paths and a name; the name is
                                // the document title, or the current time in milliseconds when
                                // there is no project document.
                                docSaver.exportToDrive(OcrScanResultActivity.this, list, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                                params = EventParams.build("pdf", 2, 1);
                            } else if (exportType == 2) {
                                if (docSaver == null) {
                                    return null;
                                }
                                docSaver.exportToApp(OcrScanResultActivity.this, pdfPath);
                                params = EventParams.build("pdf", 2, 2);
                            } else if(exportType == 4){
                                if (docSaver == null) {
                                    return null;
                                }
                                // The last argument is 1 for the PDF path and 0 in the same call
                                // in the TXT exporter.
                                docSaver.exportToGroup(pdfPath, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle(),1);
                                params = EventParams.build("pdf", 2, 3);
                            } else if (exportType == 5) {
                                // The burn-message route does not use docSaver, so it is the one
                                // route without the null check.
                                new BurnMsgPresenter(null).send(OcrScanResultActivity.this, pageId, pdfPath, "pdf");
                                params = EventParams.build("pdf", 2, 5);
                            } else {
                                // Reached for any unhandled target, including -1; the progress
                                // dialog is already dismissed, but nothing is exported or tracked.
                                return null;
                            }
                            AnalyticsUtils.track("cShareScanner", params);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }, OcrScanResultActivity.this);
        }
        return pdfExporter;
    }

    /**
     * Mirrors getPdfExporter for TXT files: created lazily, same UI-thread dispatch, the same
     * exportType routing, and "txt" as the tracked file type.
     */
    private TxtExporter getTxtExporter() {
        if (txtExporter == null) {
            txtExporter = new TxtExporter(new TxtExporter.TxtExportCallback() {
                @Override
                public void onFailure(String errMsg) {
                    LogUtils.info(TAG, "createTxtFail:errMsg=" + errMsg);
                    toast(R.string.cloud_drive_file_save_failed);
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onSuccess(final String pdfPath, String fileName) {
                    // The parameter is called pdfPath but holds the path of the created TXT file.
                    LogUtils.info(TAG, "createTxtSuccess:filePath=" + pdfPath + " fileName=" + fileName);
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            dismissProgressDialog();
                            HashMap<String, String> params;
                            if (exportType == 0) {
                                if (docSaver == null) {
                                    return null;
                                }
                                ArrayList<String> list = new ArrayList<>();
                                list.add(pdfPath);
                                docSaver.exportLocal(list, OcrScanResultActivity.this);
                                params = EventParams.build("txt", 2, 0);
                            } else if (exportType == 1) {
                                if (docSaver == null) {
                                    return null;
                                }
                                ArrayList<String> list = new ArrayList<>();
                                list.add(pdfPath);
                                docSaver.exportToDrive(OcrScanResultActivity.this, list, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                                params = EventParams.build("txt", 2, 1);
                            } else if (exportType == 2) {
                                if (docSaver == null) {
                                    return null;
                                }
                                docSaver.exportToApp(OcrScanResultActivity.this, pdfPath);
                                params = EventParams.build("txt", 2, 2);
                            } else if(exportType == 4){
                                if (docSaver == null) {
                                    return null;
                                }
                                // Passes 0 as the last argument, where the PDF route passes 1 for
                                // the same target.
                                docSaver.exportToGroup(pdfPath, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle(),0);
                                params = EventParams.build("txt", 2, 3);
                            } else if (exportType == 5) {
                                new BurnMsgPresenter(null).send(OcrScanResultActivity.this, pageId, pdfPath, "txt");
                                params = EventParams.build("txt", 2, 5);
                            } else {
                                return null;
                            }
                            AnalyticsUtils.track("cShareScanner", params);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }, OcrScanResultActivity.this);
        }
        return txtExporter;
    }

    /**
     * 显示扫描结果更多操作对话框
     */
    private void showMoreDialog() {
        // Opened from the "more" button; it offers two actions, recognizing the page again and
        // deleting its recognized text after a confirmation step.
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.addItem(getResources().getString(R.string.ocr_result_rerecognize), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                startOcrAnalyse();
            }
        });
        dialog.addItem(getResources().getString(R.string.bulletin_delete), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                confirmDelete();
            }
        });
        dialog.show();
    }

    private void showExportDialog() {
        ExportTypeDialog dialog = new ExportTypeDialog(this)
                .setType(1)
                .setSelection(0).setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setListener(new ExportTypeDialog.ExportTypeListener() {
            @Override
            public void onSelect(int subtype, int position) {
                // The chosen position is stored before the file is built, because the exporter's
                // success callback reads exportType later to pick the route.
                exportType = position;
                dialog.dismiss();
                // subtype 0 builds a TXT file and subtype 1 builds a PDF; both take the current
                // text of the edit field, not the text the page opened with.
                if (subtype == 0) {
                    showProgressDialog("");
                    getTxtExporter().createTxt(contentInput.getText().toString(),projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                } else if (subtype == 1) {
                    // Only the PDF branch drops repeat clicks within 1000 ms; the return comes
                    // before the progress dialog is shown, so no dialog is left open.
                    if (ClickUtils.isFastClick(1000)) {
                        LogUtils.info(TAG, "showExportDialog->mLlExportFile:click too fast!");
                        return;
                    }
                    showProgressDialog("");
                    // Passes 1.0f and null to createPdf together with the text and the file name;
                    // the name falls back to the current time in milliseconds when there is no
                    // project document.
                    getPdfExporter().createPdf(1.0f, contentInput.getText().toString(), null, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                }
            }
        });
        dialog.show();
    }

    private void confirmDelete() {
        LogUtils.info(TAG, "showConfirmDeleteEmailDialog");
        // A second sheet so deletion needs an explicit confirm; cancelling or touching outside
        // closes it with nothing changed.
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.document_delete_tips));
        dialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // Deleting stores a null result list for the page; the page closes only after the
                // store succeeds, a failure is just logged, and with no document or page id the
                // confirm does nothing.
                if (projectDocDetail != null && !TextUtils.isEmpty(pageId)) {
                    DocumentRepository.updateOcrResult(OcrScanResultActivity.this, projectDocDetail.getIdentifier(), pageId, null, new SaveResultCallback() {
                        @Override
                        public void onSuccess(ProjectDocDetail projectDocDetail) {
                            finish();
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            LogUtils.info(TAG, "saveOcrResultFailed errorMsg == " + errorMsg);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    private void startOcrAnalyse() {
        LogUtils.info(TAG, "ocrAnalyse");
        // The overlay stays up until one of the presenter's three callbacks hides it.
        viewfinderView.setVisibility(View.VISIBLE);
        Bitmap bitmap = getScanBitmap();
        // Recognizes the cached or page-file bitmap again; getScanBitmap may return null here when
        // neither source is available.
        getOcrPresenter().analyse(this, bitmap);
    }

    /**
     * 获取扫描结果
     *
     * @return 扫描结果bitmap
     */
    private Bitmap getScanBitmap() {
        // Shared scan state is checked first, so the files are decoded at most once while the
        // cache holds a bitmap.
        Bitmap oriBitmap = DocManager.ScanDataManager.getBitmap();
        //获取不到缓存的bitmap时从page中获取
        if (oriBitmap == null) {
            Page page = DocManager.ScanDataManager.getPage();
            if (page == null) {
                LogUtils.error(TAG,"executeColorFilter:page is null>error!");
                return null;
            }
            String pagePath = page.getContentFilePath();
            // Prefers the processed content file and falls back to the original file; both are
            // decoded against the screen width and height.
            if (FileUtils.exists(pagePath)) {
                oriBitmap = BitmapUtils.decode(pagePath, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            } else {
                String originFilePath = page.getOriginFilePath();
                if (FileUtils.exists(originFilePath)) {
                    oriBitmap = BitmapUtils.decode(originFilePath, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                } else {
                    LogUtils.error(TAG,"executeColorFilter:originFilePath not exist! originFilePath=" + originFilePath);
                    return null;
                }
            }
            // Stores the decoded bitmap back into the shared state so showScanBitmap and later
            // re-runs reuse it.
            DocManager.ScanDataManager.setBitmap(oriBitmap);
        }
        return oriBitmap;
    }

    private OcrAnalysePresenter getOcrPresenter() {
        // Created on the first re-run and reused afterwards; every callback hides the recognizing
        // overlay first, so it never stays visible after a result, failure or limit message.
        if (ocrAnalysePresenter == null) {
            ocrAnalysePresenter = new OcrAnalysePresenter(new OcrAnalysePresenter.OcrAnalyseCallback() {
                @Override
                public void onSuccess(OcrAnalyseResult ocrAnalyseResult) {
                    LogUtils.info(TAG, "ocrAnalyseSuccess");
                    viewfinderView.setVisibility(View.GONE);
                    if (ocrAnalyseResult == null) {
                        LogUtils.info(TAG, "ocrAnalyseSuccess ocrAnalyseResult is null>error!");
                        return;
                    }
                    // The whole result is flattened into one string for the edit field, while the
                    // store below receives the result's own list.
                    final String content = ocrAnalyseResult.buildOcrResultContentString();

                    // Without a project document the text is shown without being stored.
                    if (projectDocDetail == null) {
                        contentInput.setText(content);
                        return;
                    }
                    // Otherwise the edit field is refreshed only after the new result list is
                    // stored. If saving fails, the old text stays visible even though recognition
                    // succeeded.
                    DocumentRepository.updateOcrResult(OcrScanResultActivity.this, projectDocDetail.getIdentifier(), pageId, ocrAnalyseResult.getOcrResultList(), new SaveResultCallback() {
                        @Override
                        public void onSuccess(ProjectDocDetail projectDocDetail) {
                            contentInput.setText(content);
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            LogUtils.info(TAG, "saveOcrResultFailed errorMsg == " + errorMsg);
                        }
                    });
                }

                @Override
                public void onFailed(String errorMsg) {
                    // Shows the presenter's error text as a toast and leaves the current text
                    // unchanged.
                    LogUtils.info(TAG, "ocrAnalyseFailed errorMsg=" + errorMsg);
                    viewfinderView.setVisibility(View.GONE);
                    ToastUtils.showText(errorMsg);
                }

                @Override
                public void onMaxTimes(String tipMsg) {
                    LogUtils.info(TAG, "ocrAnalyseMoreThanMaxTimes tipMsg="+tipMsg);
                    // The limit message goes into a dialog instead of a toast, so the user has to
                    // dismiss it.
                    viewfinderView.setVisibility(View.GONE);
                    showMaxTimesDialog(tipMsg);
                }

            });
        }
        return ocrAnalysePresenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // Saving needs both a project document and a page id; otherwise the done button
                // does nothing and the page stays open.
                if (projectDocDetail != null && !TextUtils.isEmpty(pageId)) {

                    // The edited text is stored as a one-element list, so a page that held several
                    // recognized blocks is saved back as a single block.
                    List<String> list = new ArrayList<>();
                    list.add(contentInput.getText().toString());
                    DocumentRepository.updateOcrResult(OcrScanResultActivity.this, projectDocDetail.getIdentifier(), pageId, list, new SaveResultCallback() {
                        @Override
                        public void onSuccess(ProjectDocDetail projectDocDetail) {
                            // The event is posted before finish; any registered BackOutOcrEvent
                            // subscriber, this class's own handler included, closes as well.
                            EventBus.getDefault().post(new FilePathCallbackEvent.BackOutOcrEvent());
                            finish();
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            // On a failed save only a log line is written; the page stays open
                            // with the user's edits intact.
                            LogUtils.info(TAG, "saveOcrResultFailed errorMsg == " + errorMsg);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so any use of this flag inside the base class's onCreate
        // already sees false.
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_ocr_scan_result);
        // Order matters: the extras and views must exist before initData puts the text in the
        // field and reads the shared scan state.
        loadIntentExtras();
        bindViews();
        initData();
        setListeners();
        // The doc saver is created last; exports cannot start before the listeners are set, so it
        // exists before any export callback checks it.
        initDocSaver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is created lazily, so only those actually used are non-null and released
        // here.
        if (pdfExporter != null) {
            pdfExporter.release();
        }
        if (exportPresenter != null) {
            exportPresenter.release();
        }
        if (txtExporter != null) {
            txtExporter.release();
        }
        if (ocrAnalysePresenter != null) {
            ocrAnalysePresenter.release();
        }
    }

    @SuppressWarnings("static-access")
    public void onEventMainThread(CloudDiskUploadRefreshEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshCloudDiskUploadFileList!");
        dismissProgressDialog();
    }

    @SuppressWarnings("static-access")
    public void onEventMainThread(FilePathCallbackEvent.BackOutOcrEvent ocrEvent) {
        LogUtils.info(TAG, "EBBackOutOcrFunction");
        finish();
    }

    /**
     * 接收网盘上传状态消息
     *
     * @param event event
     */
    @SuppressWarnings("static-access")
    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBCloudDiskUpload:fileId=" + event.getFileId() + " newFileId=" + event.getNewFileId() +
                " state=" + event.getState() + " finishedSize=" + event.getFinishedSize() + " totalSize=" + event.getTotalSize()+ "gcode =="+ event.getGcode());
        // State 4 dismisses the progress dialog and shows the save-success toast, state 3
        // dismisses it and shows the upload-failure toast, and every other state only logs.
        if (event.getState() == 4) {
            dismissProgressDialog();
            toast(getResources().getString(R.string.cloud_drive_file_save_success));
        } else if (event.getState() == 3 ) {
            dismissProgressDialog();
            toast(getResources().getString(R.string.upload_fail));
        }
    }
}
