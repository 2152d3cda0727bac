/*
 * Shows the pages of one scanned document in a two-column grid and lets the user rename it,
 * reorder or remove pages, add more scans, export or share it, and delete it. The document id
 * arrives in the launch extras, and loadDocument fills the in-memory ProjectDocDetail and the
 * PageAdapter through DocumentRepository. Reorder mode edits only that in-memory page list until
 * Save persists it or Cancel reloads it. Export either hands page ids straight to ProjectDocSaver
 * or first builds a PDF through PdfCreator, whose callback dispatches on the stored shareType.
 * EventBus events can close the screen, end the progress dialog or replace the loaded document.
 */
package com.tordenor.file.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ocr.OcrCropperResultActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.event.CloudDiskUploadRefreshEvent;
import com.nordevan.pellaro.event.ocr.BackOutOcrEvent;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.pdf.PdfCreator;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.dialog.InputDialog;
import com.nordevan.pellaro.view.decoration.GridSpacingDecoration;
import com.nordevan.pellaro.view.touch.ItemDragCallback;
import com.tordenor.event.ProjectDocUpdateEvent;
import com.tordenor.activity.UsePDDBaseActivity;
import com.tordenor.document.callback.DocumentDetailCallback;
import com.tordenor.document.callback.DocumentOperationCallback;
import com.tordenor.document.callback.RenameDocumentCallback;
import com.tordenor.document.callback.SaveDocumentCallback;
import com.tordenor.document.DocumentRepository;
import com.tordenor.document.export.ProjectDocSaver;
import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;
import com.tordenor.file.adapter.PageAdapter;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.view.ExportTypeDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class MultiPageAcitivity extends UsePDDBaseActivity {
    /**
     * Id of the document on screen, read from the "documentid" extra; it stays null when the
     * activity starts without extras.
     */
    private String documentId;
    private RecyclerView recyclerView;
    /**
     * Holds the displayed page list; drag, removal and page-id lookups for export all go through
     * it.
     */
    private PageAdapter pageAdapter;
    /**
     * Current in-memory copy of the document; repository callbacks and ProjectDocUpdateEvent
     * replace it, while drag and removal overwrite its page list before anything is saved.
     */
    private ProjectDocDetail projectDocDetail;
    /**
     * Custom title-bar view holding the title text and dash divider; clicking it opens the rename
     * dialog while it is clickable.
     */
    private View midView;
    private TextView titleView;
    private View dashDivider;
    private RelativeLayout bottomLayout;
    private LinearLayout continueAddLayout;
    private LinearLayout exportLayout;
    private LinearLayout deleteLayout;
    private LinearLayout editLayout;

    // 0 正常态可编辑态，1 重排列态
    private int editMode = 0;
    private TextView tipsView;
    /**
     * Built once in onCreate; the export branches return early while it is null.
     */
    private ProjectDocSaver documentExporter;
    /**
     * Set after the rename dialog is shown so dismissRenameDialog can close it from the confirm
     * handler.
     */
    private InputDialog renameDialog = null;
    /**
     * Minor export type from the last export choice, kept so the PDF-creation callback can decide
     * what to do with the finished file; it is -1 until a choice is made.
     */
    private int shareType = -1;
    /**
     * Created lazily by getPdfCreator, so one instance and one callback serve every PDF export.
     */
    private PdfCreator pdfCreator;

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras documentId stays null and the later repository calls receive null.
        if (null == bundle) {
            LogUtils.log("MultiPageAcitivity",
                    "getIntentBundle bundle -> null!");
            return;
        }
        documentId = bundle.getString("documentid");
    }

    /**
     * Toggles the title bar, bottom actions, tips and grid padding between normal mode (0) and
     * reorder mode (1), then passes the mode to the adapter.
     */
    private void switchMode(int mode) {
        // Returning early when the mode is unchanged keeps repeated taps from redoing the view
        // changes, so switchMode(0) at startup does nothing.
        if (mode == editMode) {
            return;
        }
        editMode = mode;
        if (editMode == 0) {
            setRightTvText(R.string.complete);
            // The detail may still be loading, so the title is only restored once it exists.
            if (projectDocDetail != null) {
                titleView.setText(projectDocDetail.getTitle());
            }
            // Re-enables the title click that opens renaming, which reorder mode turns off.
            midView.setClickable(true);
            dashDivider.setVisibility(View.VISIBLE);
            setLeftTvBackground(R.drawable.ic_title_bar_back);
            bottomLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            // Normal mode adds top padding above the grid, while reorder mode drops it to 0
            // because the tips view is shown instead.
            recyclerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip),
                    getResources().getDimensionPixelOffset(R.dimen.dimen_40_dip), getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip), 0);
        } else {
            setLeftTvText(R.string.cancel);
            titleView.setText(getResources().getString(R.string.ocr_multi_reorder));
            midView.setClickable(false);
            dashDivider.setVisibility(View.GONE);
            setRightTvText(R.string.save);
            bottomLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip),
                    0, getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip), 0);
        }
        if (pageAdapter != null) {
            pageAdapter.setEditMode(editMode);
        }
    }

    /**
     * Launches this screen with the id stored under the same "documentid" key that
     * readIntentExtras reads, so both must change together.
     */
    public static void start(Context mContext, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("documentid", id);
        ActivityUtils.startActivity(mContext, MultiPageAcitivity.class, bundle);
    }

    /**
     * Must run before initRecyclerView, because setContentView supplies the layout that the
     * recycler view is looked up in.
     */
    private void initViews() {
        setRightTvText(R.string.apps_done);
        setContentView(R.layout.page_document_multi_img);
        bottomLayout = findViewById(R.id.bottom_layout);
        continueAddLayout = findViewById(R.id.continue_add_layout);
        exportLayout = findViewById(R.id.export_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        editLayout = findViewById(R.id.edit_layout);
        tipsView = findViewById(R.id.muliple_edit_tips);
        // All four bottom actions share the activity's onClick, which dispatches on the view id.
        continueAddLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        midView = LayoutInflater.from(this).inflate(R.layout.layout_multipages_mid_view, null);
        // Renaming is offered only when the shown title is non-blank after trimming, which also
        // skips the case where no document has loaded yet.
        midView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleView.getText().toString().trim().length() > 0) {
                    showRenameDialog();
                }
            }
        });
        // titleView is assigned after the click listener is set; that is fine because the listener
        // only reads it when a click happens later.
        titleView = midView.findViewById(R.id.midTxt);
        dashDivider = midView.findViewById(R.id.dash_divider);
        addMidContentView(midView);
    }

    /**
     * Sets up a two-column grid with spacing and drag support, and wires page clicks, removals and
     * reorders back into projectDocDetail.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        int offset = (int) getResources().getDimension(R.dimen.dimen_40_dip);
        // The same 2 as the layout's span count, so the spacing decoration matches the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, offset, false));
        pageAdapter = new PageAdapter(this);
        recyclerView.setAdapter(pageAdapter);
        // ItemTouchHelper with ItemDragCallback makes grid items draggable; the adapter reports
        // the new order through OnPageOrderChangedListener.
        ItemDragCallback touchCallback = new ItemDragCallback(pageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        pageAdapter.setOnPageClickListener(new PageAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(Page page, int position) {
                // Opens the cropper result screen at the tapped page's position in the grid.
                OcrCropperResultActivity.start(MultiPageAcitivity.this, position);
            }
        });
        pageAdapter.setOnPageRemoveListener(new PageAdapter.OnPageRemoveListener() {
            @Override
            public void onPageRemove(Page page, int position) {
                // Removal changes only the adapter and the in-memory detail; nothing is saved
                // here, so the stored document changes only through saveDocument.
                if (projectDocDetail != null) {
                    if (pageAdapter != null) {
                        pageAdapter.removePage(page.getPageId());
                    }
                    projectDocDetail.setPageList(pageAdapter.getPageList());
                }
            }
        });
        pageAdapter.setOnPageOrderChangedListener(new PageAdapter.OnPageOrderChangedListener() {
            @Override
            public void onOrderChanged(List<Page> pageList) {
                // The dragged order is copied into the in-memory detail so a later Save persists
                // it, and it is ignored while no document is loaded.
                if (projectDocDetail != null) {
                    if (pageAdapter != null) {
                        projectDocDetail.setPageList(pageAdapter.getPageList());
                    }
                }
            }
        });
    }

    /**
     * Fetches the stored document asynchronously; on success it replaces projectDocDetail, shows
     * the title and refills the adapter, and on failure it only logs, so projectDocDetail keeps
     * its previous value.
     */
    private void loadDocument() {
        DocumentRepository.loadDetail(this, documentId, new DocumentDetailCallback() {
            @Override
            public void onSuccess(ProjectDocDetail projectDocDetail) {
                MultiPageAcitivity.this.projectDocDetail = projectDocDetail;
                // A successful load can still deliver null, and then the title and grid are left
                // as they were.
                if (MultiPageAcitivity.this.projectDocDetail != null) {
                    titleView.setText(MultiPageAcitivity.this.projectDocDetail.getTitle());
                    if (pageAdapter != null) {
                        pageAdapter.setPages(
                                MultiPageAcitivity.this.projectDocDetail.getPageList()
                        );
                        pageAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.log("MultiPageAcitivity", "initData getScannerDocDetailFailed " + msg);
            }
        });
    }

    /**
     * The save listener maps exporter progress to the progress dialog: a progress message shows or
     * updates it, and completion or error dismisses it.
     */
    private void initExporter() {
        documentExporter = new ProjectDocSaver(new ProjectDocSaver.DocSaveListener() {

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            @Override
            public void onError(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onProgress(String msg) {
                showProgressDialog(msg);
            }

            @Override
            public void onSuccess(String msg) {
                // The success toast is the localized save-success text followed directly by the
                // message the exporter supplies.
                toast(getResources().getString(R.string.cloud_drive_file_save_success) + msg);
            }
        });
    }

    /**
     * Builds a one-line input dialog prefilled with the current title, with the cursor at the end
     * and input capped at 40 characters, and renames the document on confirm.
     */
    private void showRenameDialog() {
        // Nothing is loaded yet, so there is no title to edit.
        if (projectDocDetail == null) {
            LogUtils.log("MultiPageAcitivity", "showRenameFileDialog mProjectDocDetail is null");
            return;
        }
        String name = projectDocDetail.getTitle();
        // setCancelable(false) means the dialog closes only through the confirm or cancel handlers
        // below, which also hide the keyboard.
        final InputDialog dialog = new InputDialog(this).build().setDefaultText(name).setSelection(name.length()).setPositiveText(
                getResources().getString(R.string.save)).setTitle(getString(R.string.rename_ocr_document_name_title)).setCancelable(false).setMaxLength(40, true);
        // 确认
        dialog.setConfirmListener(new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The keyboard is hidden before the dialog is dismissed so it does not stay open
                // over the activity.
                dialog.hideInput();
                MultiPageAcitivity.this.hideSoftInputFromWindow(dialog.getEditText());
                dismissRenameDialog();

                ProjectDocDetail newProjectDetail = projectDocDetail.clone();
                newProjectDetail.setTitle(dialog.getText());
                // The rename goes to the repository by document id; on success the returned detail
                // replaces projectDocDetail and the title shows the typed text, and on failure it
                // is only logged.
                DocumentRepository.renameDocument(MultiPageAcitivity.this, documentId, dialog.getText(), new RenameDocumentCallback() {

                    @Override
                    public void onSuccess(ProjectDocDetail detail) {
                        projectDocDetail = detail;
                        titleView.setText(dialog.getText());
                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtils.log("MultiPageAcitivity",
                                "updateProjectDocFailed " + msg);
                    }
                });
            }
        });
        dialog.setShowListener(new InputDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog, EditText editText) {
                // Opens the keyboard on the dialog's text field after a 20 ms delay once the
                // dialog is shown.
                MultiPageAcitivity.this.showSoftKeyBoard(editText, 20L);
            }
        });
        dialog.setDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MultiPageAcitivity.this.hideSoftInputFromWindow();
            }
        });
        // 取消
        dialog.setCancelListener(new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.hideInput();
                MultiPageAcitivity.this.hideSoftInputFromWindow(dialog.getEditText());
                dialog.dismiss();
            }
        });
        dialog.show();
        // The reference is stored only after show(), so dismissRenameDialog does nothing before
        // the first dialog exists.
        renameDialog = dialog;
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    /**
     * Writes the current in-memory page list, with its drag order and removals, to storage; on
     * success it keeps the returned detail and leaves reorder mode.
     */
    private void saveDocument() {
        // Without a loaded document there is no page list to save, so the call is only logged.
        if (projectDocDetail == null) {
            LogUtils.log("MultiPageAcitivity", "saveOpterate mProjectDocDetail or mProjectDocDetail.getPageList() is null");
            return;
        }
        DocumentRepository.saveDocumentPages(MultiPageAcitivity.this, documentId, projectDocDetail.getPageList(), new SaveDocumentCallback() {
            @Override
            public void onSuccess(ProjectDocDetail projectDocDetail) {
                MultiPageAcitivity.this.projectDocDetail = projectDocDetail;
                switchMode(0);
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.log("MultiPageAcitivity", "saveOpterate multiPageSaveFailed " + msg);
                // After a failed save the stored document is reloaded into projectDocDetail, so
                // the unsaved edits are dropped from memory while the screen stays in reorder
                // mode.
                DocumentRepository.loadDetail(MultiPageAcitivity.this, documentId, new DocumentDetailCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        MultiPageAcitivity.this.projectDocDetail = projectDocDetail;
                    }

                    @Override
                    public void onFailure(String msg) {
                        LogUtils.log("MultiPageAcitivity", "initData getScannerDocDetailFailed " + msg);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation in an action sheet that can be cancelled by back or by tapping
     * outside, then deletes the whole document by id.
     */
    private void showDeleteDialog() {
        LogUtils.log("MultiPageAcitivity", "showConfirmDeleteEmailDialog");
        final ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(
                getString(R.string.document_delete_tips));
        dialog.addItem(getString(R.string.confirm_to_delete),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        DocumentRepository.deleteDocument(MultiPageAcitivity.this, documentId, new DocumentOperationCallback() {
                            @Override
                            public void onSuccess(PageModel<ScannerDocumentPojo, String> scannerDocPageModel) {
                                // On successful deletion BackOutOcrEvent is posted and this
                                // activity finishes; a failure shows the repository's message as a
                                // toast.
                                EventBus.getDefault().post(new BackOutOcrEvent());
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                LogUtils.log("MultiPageAcitivity", "deleteScannerDoc onDeleteFailed " + msg);
                                toast(msg);
                            }
                        });
                    }
                });
        dialog.show();
    }

    /**
     * Shows the export-type picker and runs the chosen export; the minor type is kept in shareType
     * because the PDF path finishes later in getPdfCreator's callback.
     */
    private void showExportDialog() {
        final ExportTypeDialog dialog = new ExportTypeDialog(this).setStyle(0)
                .setLayoutMode(0)
                .setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setListener(new ExportTypeDialog.ExportTypeListener() {
            @Override
            public void onExportTypeSelected(int groupType, int minorGroupType) {
                shareType = minorGroupType;
                dialog.dismiss();
                // groupType 0 直接处理页面图片，1 先生成 PDF
                if (groupType == 0) {
                    if (minorGroupType == 0) {
                        if (documentExporter == null) {
                            return;
                        }
                        if (pageAdapter != null) {
                            // Saves the grid's page images through the exporter, using the page
                            // ids in their current on-screen order.
                            documentExporter.saveImages(pageAdapter.getPageIds(), MultiPageAcitivity.this);
                        }
                        AnalyticsUtils.logEvent("cShareScanner", EventParams.build("jpg", 0, 0));
                    } else if (minorGroupType == 3) {
                        if (documentExporter == null || pageAdapter == null) {
                            return;
                        }
                        // When no detail is loaded the export name falls back to the current time
                        // in milliseconds as text; the branches below use the same fallback.
                        documentExporter.exportImages(pageAdapter.getPageIds(), projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        AnalyticsUtils.logEvent("cShareScanner", EventParams.build("jpg", 0, 6));
                    } else if (minorGroupType == 1) {
                        if (documentExporter == null || pageAdapter == null) {
                            return;
                        }
                        documentExporter.exportPdf(MultiPageAcitivity.this, pageAdapter.getPageIds(), projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        AnalyticsUtils.logEvent("cShareScanner", EventParams.build("jpg", 0, 1));
                    } else if (minorGroupType == 2) {
                        if (documentExporter == null || pageAdapter == null) {
                            return;
                        }
                        documentExporter.exportLongImage(MultiPageAcitivity.this, pageAdapter.getPageIds(), projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        AnalyticsUtils.logEvent("cShareScanner", EventParams.build("jpg", 0, 2));
                    } else if (minorGroupType == 5) {
                        if (documentExporter == null || pageAdapter == null) {
                            return;
                        }
                        documentExporter.shareImages(pageAdapter.getPageIds(), MultiPageAcitivity.this, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                        AnalyticsUtils.logEvent("cShareScanner", EventParams.build("jpg", 0, 5));
                    }
                } else if (groupType == 1) {
                    if (pageAdapter != null) {
                        // The progress dialog opened here is closed by either PdfCreator callback.
                        showProgressDialog("");
                        // Builds one PDF from the grid's page ids, named after the title or the
                        // time fallback; what then happens to the file depends on shareType.
                        getPdfCreator().createPdf(pageAdapter.getPageIds(), null, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                    }

                }
            }
        });
        dialog.show();
    }

    /**
     * Creates the PdfCreator and its callback on first use and reuses them afterwards, so the
     * callback always reads the current shareType and projectDocDetail.
     */
    private PdfCreator getPdfCreator() {
        if (pdfCreator == null) {
            PdfCreator.PdfCreatorCallback pdfCreatorCallback = new PdfCreator.PdfCreatorCallback() {
                @Override
                public void onCreateFailed(String errMsg) {
                    LogUtils.log("MultiPageAcitivity", "createPdfFail:errMsg=" + errMsg);
                    // 出错的话，退出loading
                    toast(R.string.cloud_drive_file_save_failed);
                    // Task.call with Task.UI_THREAD_EXECUTOR runs the dismissal on the UI thread,
                    // whichever thread reports the failure.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() {
                            dismissProgressDialog();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onCreateSuccess(final String filePath, final String fileName) {
                    LogUtils.log("MultiPageAcitivity", "createPdfSuccess:filePath=" + filePath + " fileName=" + fileName);
                    // The whole success handling runs on the UI thread through the bolts UI
                    // executor, because it dismisses the dialog and starts UI-side exports.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() {
                            dismissProgressDialog();
                            HashMap<String, String> params = null;
                            // shareType selects how the finished PDF is used: 0 saves it, 1
                            // exports it as a PDF, 2 saves the file, 4 saves it through
                            // saveFileWithType, and 5 sends it through BurnMsgPresenter; each
                            // branch passes a one-item list or the single path.
                            if (shareType == 0) {
                                if (documentExporter == null) {
                                    return null;
                                }
                                ArrayList<String> files = new ArrayList<>();
                                files.add(filePath);
                                documentExporter.saveImages(files, MultiPageAcitivity.this);
                                params = EventParams.build("pdf", 0, 0);
                            } else if (shareType == 1) {
                                if (documentExporter == null) {
                                    return null;
                                }
                                ArrayList<String> files = new ArrayList<>();
                                files.add(filePath);
                                documentExporter.exportPdf(MultiPageAcitivity.this, files, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle());
                                params = EventParams.build("pdf", 0, 1);
                            } else if (shareType == 2) {
                                if (documentExporter == null) {
                                    return null;
                                }
                                documentExporter.saveFile(MultiPageAcitivity.this, filePath);
                                params = EventParams.build("pdf", 0, 2);
                            } else if (shareType == 4) {
                                if (documentExporter == null) {
                                    return null;
                                }
                                documentExporter.saveFileWithType(filePath, projectDocDetail == null ? String.valueOf(System.currentTimeMillis()) : projectDocDetail.getTitle(), 1);
                                // The analytics code here is 3 even though shareType is 4; the
                                // other branches pass their own shareType value.
                                params = EventParams.build("pdf", 0, 3);
                            } else if (shareType == 5) {
                                BurnMsgPresenter burnMsgPresenter = new BurnMsgPresenter(null);
                                burnMsgPresenter.sendFile(MultiPageAcitivity.this, fileName, filePath, "pdf");
                                params = EventParams.build("pdf", 0, 5);
                            } else {
                                return null;
                            }
                            AnalyticsUtils.logEvent("cShareScanner", params);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            };
            pdfCreator = new PdfCreator(pdfCreatorCallback, this);
        }
        return pdfCreator;
    }

    /**
     * Handles the title-bar buttons and the four bottom actions; the left and right buttons act
     * differently in normal and reorder mode.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftLayout:
                if (editMode == 0) {
                    clickLeftLayout();
                } else {
                    // In reorder mode the left button cancels: it returns to normal mode and
                    // reloads the stored document, replacing the edited page list and the grid.
                    switchMode(0);
                    loadDocument();
                }
                break;
            case R.id.rightLayout:
                if (editMode == 0) {// 正常模式下点完成按钮，关闭 OCR 相关页面
                    EventBus.getDefault().post(new BackOutOcrEvent());
                    finish();
                } else {// 重排序模式下点保存按钮，保存后返回正常模式
                    saveDocument();
                }
                break;
            case R.id.continue_add_layout:
                // At 9 pages or more no new scan is started and the toast fills the count 9 into
                // the limit message.
                if (pageAdapter.getPageCount() >= 9) {// OCR only 9 pictures
                    toast(String.format(getResources().getString(R.string.ocr_multi_page_max_count), "9"));
                    return;
                }
                // Starts ScanActivity with mode 4 and no extra argument to capture another page.
                ScanActivity.start(this, 4, null);
                break;
            case R.id.export_layout:
                showExportDialog();
                break;
            case R.id.delete_layout:
                showDeleteDialog();
                break;
            case R.id.edit_layout:
                // Enters reorder mode, where the adapter allows reordering and Save persists the
                // order.
                switchMode(1);
                AnalyticsUtils.logEvent("cProReorder");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate so the base activity already sees it during its
        // own creation.
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        // The order matters: documentId must be read before loadDocument, and initViews must set
        // the content view before initRecyclerView finds the list and before load results touch
        // titleView and pageAdapter.
        readIntentExtras();
        initViews();
        initRecyclerView();
        loadDocument();
        initExporter();
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread for registered subscribers; a
     * refresh of the cloud upload list only closes the progress dialog.
     */
    public void onEventMainThread(CloudDiskUploadRefreshEvent event) {
        LogUtils.log("MultiPageAcitivity", "onEventMainThread-->EBRefreshCloudDiskUploadFileList!");
        dismissProgressDialog();
    }


    public void onEventMainThread(BackOutOcrEvent backOutOcrEvent) {
        LogUtils.log("MultiPageAcitivity", "EBBackOutOcrFunction");
        //关闭当前MultiPages界面
        finish();
    }

    /**
     * Reacts only to the upload states 4 and 3, which each close the progress dialog and show a
     * save-success or upload-failure toast; every other state is only logged.
     */
    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.log("MultiPageAcitivity",
                "onEventMainThread-->EBCloudDiskUpload:fileId=" + event.getFileId() + " newFileId="
                        + event.getNewFileId() + " state=" + event.getState() + " finishedSize="
                        + event.getFinishedSize() + " totalSize=" + event.getTotalSize() + "gcode ==" + event.getGcode());

        if (event.getState() == 4) {
            dismissProgressDialog();
            toast(getResources().getString(R.string.cloud_drive_file_save_success));
            return;
        }
        if (event.getState() == 3) {
            dismissProgressDialog();
            toast(getResources().getString(R.string.upload_fail));
            return;
        }
    }

    /**
     * Replaces the in-memory document with the one carried by the event and refreshes the title
     * and grid; a null detail clears projectDocDetail but leaves the screen unchanged.
     */
    public void onEventMainThread(ProjectDocUpdateEvent projectDocUpdateEvent) {
        projectDocDetail = projectDocUpdateEvent.getProjectDocDetail();
        if (projectDocDetail != null) {
            titleView.setText(projectDocDetail.getTitle());
            if (pageAdapter != null) {
                pageAdapter.setPages(projectDocDetail.getPageList());
                pageAdapter.notifyDataSetChanged();
            }
        }
    }

}
