/*
 * Lists the user's scanned documents in a paged RecyclerView and lets them open a document,
 * swipe-delete one, or multi-select and batch-delete several. onCreate builds the views, list and
 * pull frame, then the adapter, then asks DocumentRepository for the first page; the repository
 * answers through onLoadSuccess or onLoadFailed, which store the returned PageModel and switch
 * between the list and the empty-state layout. The listState field toggles between default and
 * multi-select modes, and changeListState pushes each change to the bottom bar and the adapter.
 * Delete callbacks and the onEventMainThread handlers also replace pageModel, which the load-more
 * check reads to decide whether another page may be pulled.
 */
package com.tordenor.file.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.ocr.OcrCropperResultActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.tordenor.event.DocumentListEvent;
import com.tordenor.data.DocumentRepository;
import com.tordenor.data.callback.DocumentDetailCallback;
import com.tordenor.data.callback.DocumentListCallback;
import com.tordenor.data.callback.DocumentOperationCallback;
import com.tordenor.database.biz.model.PageModel;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;
import com.tordenor.file.adapter.DocumentListAdapter;
import com.tordenor.file.event.SelectionChangedEvent;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.Map;

public class ScanFileManagerActivity extends BaseActivity implements DocumentListCallback
{
    private DocumentListAdapter adapter;
    /**
     * Latest page model handed back by DocumentRepository; null until a load, delete or list event
     * supplies one, and read by the load-more check, updateBottomBar and the empty-state
     * decisions.
     */
    private PageModel<ScannerDocumentPojo,String> pageModel;
    private static final String TAG = "ScanFileManagerActivity";
    private LinearLayoutManager layoutManager ;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrFrame;
    private LinearLayout noFileLayout;
    private ImageView addFileButton;/** 多选编辑条 */
    private LinearLayout multiSelectLayout;/** 多选界面下删除按钮 */
    private TextView deleteButton;
    /**
     * The two values listState can take; the screen starts in the default mode, and only
     * changeListState moves it between them.
     */
    private static final int LIST_STATE_DEFAULT = 0;
    private static final int LIST_STATE_MUTIL_SELECT = 1;
    private int listState = LIST_STATE_DEFAULT;

    /**
     * Registers this activity as click listener for the add and delete buttons, so both taps
     * arrive in onClick; the empty layout stays hidden until a load or delete reports no data.
     */
    private void initViews()
    {
        setRightTvText(R.string.select);
        setMidText(getResources().getString(R.string.add_attachment_file));
        setContentView(R.layout.page_ocr_file_manager);
        addFileButton = findViewById(R.id.add_scan_file);
        noFileLayout = findViewById(R.id.no_file_layout);
        noFileLayout.setVisibility(View.GONE);
        addFileButton.setOnClickListener(this);
        multiSelectLayout = findViewById(R.id.layout_select_muliple);
        deleteButton = findViewById(R.id.tv_delete_documents);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Returns early when the mode is unchanged, so a repeated request (such as a long-press while
     * already in multi-select) does not redraw the bar or list. The bottom bar is updated before
     * the adapter check, so the bar still switches even without an adapter.
     */
    private void changeListState(int listState)
    {
        LogUtils.log(TAG,"changeUIByEmailListState");
        if(this.listState == listState){
            return;
        }
        this.listState = listState;
        updateBottomBar(listState);
        if(adapter == null){
            LogUtils.log(TAG,"changeUIByDocumentListState mScanFileAdapter is null>error!");
            return;
        }
        adapter.setListState(listState);
        adapter.refresh();
    }

    /**
     * 文件管理页面
     * @param context
     */
    public static final void start(Context context)
    {
        ActivityUtils.startActivity(context,ScanFileManagerActivity.class);
    }

    /**
     * Does nothing for a null or empty map. The map keys are document identifiers, and they are
     * sent to the repository only once the user taps the confirm item, not when the sheet opens.
     */
    private void showConfirmDeleteDialog(final Map<String,ScannerDocumentPojo> documentPojoMap){
        LogUtils.log(TAG,"showConfirmDeleteEmailDialog");
        if(!ListUtils.isMapNotEmpty(documentPojoMap)){
            LogUtils.log(TAG,"showConfirmDeleteEmailDialog documentPojoMap is null>error!");
            return;
        }
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getString(R.string.document_delete_tips));
        actionSheetDialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnItemClickListener(){
            @Override
            public void onClick(int which) {
                LogUtils.log(TAG,"emailInfoPojoMap size="+documentPojoMap.size());
                ArrayList<String> identifiers = new ArrayList<>(documentPojoMap.keySet());
                DocumentRepository.batchDeleteScannerDoc(ScanFileManagerActivity.this, identifiers,new DocumentOperationCallback() {
                    @Override
                    public void onDeleteSuccess(PageModel<ScannerDocumentPojo, String> pageModel) {
                        ScanFileManagerActivity.this.pageModel = pageModel;
                        if(adapter != null){
                            adapter.removeSelected();
                        }
                        toast(getResources().getString(R.string.already_delete));
                        if(ScanFileManagerActivity.this.pageModel == null ||(!ListUtils.isNotEmpty(ScanFileManagerActivity.this.pageModel.getDataList()))){
                            noFileLayout.setVisibility(View.VISIBLE);
                            ptrFrame.setVisibility(View.GONE);
                            setRightLayoutVisible(View.GONE);
                        }
                        changeListState(LIST_STATE_DEFAULT);
                    }

                    @Override
                    public void onDeleteFailed(String msg) {
                        LogUtils.log(TAG,"batchDeleteScannerDoc onDeleteFailed "+msg);
                        toast(msg);
                    }
                });
            }
        });
        actionSheetDialog.show();
    }

    /**
     * checkCanDoRefresh always returns false, so pulling down never refreshes; the frame is used
     * only for loading more at the bottom.
     */
    private void initPtrFrame(){
        ptrFrame = findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                ptrFrame.setPtrClassicFooterVisible(true);
                int count = 50;
                DocumentRepository.loadScannerDocList(ScanFileManagerActivity.this,count,false,ScanFileManagerActivity.this);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // checkContentCanBePulledUp is consulted only while the current page model reports more pages. With no
                // model yet, or none left, this returns false.
                if(pageModel != null && pageModel.hasMore()){
                    return PtrDefaultHandler.checkContentCanBePulledUp(frame,content,header);
                }
                return false;
            }
        });
    }

    /**
     * In multi-select the right label reads unselect-all when every loaded row is selected (3
     * rows, 3 selected) and select-all otherwise (3 rows, 1 selected); with no adapter nothing
     * changes in this mode. In default mode the right button is hidden when the model reports a
     * total count of 0, otherwise its label becomes the plain select text.
     */
    private void updateBottomBar(int listState){
        if(listState == LIST_STATE_MUTIL_SELECT) {
            if (adapter != null) {
                if (adapter.getDataList().size() == adapter.getSelectedMap().size()) {
                    setRightTvText(R.string.email_muliple_unselect);
                } else {
                    setRightTvText(R.string.email_muliple_select);
                }
                setLeftTvText(R.string.cancel);
                addFileButton.setVisibility(View.GONE);
                multiSelectLayout.setVisibility(View.VISIBLE);
                updateDeleteButtonState();
            }
        }else{
            setRightTvText(R.string.email_muliple_select);
            setLeftTvBackground(R.drawable.ic_title_bar_back);
            if ((pageModel != null) && (pageModel.getTotalCount() == 0)) {
                setRightLayoutVisible(View.GONE);
            } else {
                setRightTvText(R.string.select);
            }
            addFileButton.setVisibility(View.VISIBLE);
            multiSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before initAdapter, which attaches the adapter to recyclerView, and it adds the
     * divider only after recyclerView is found.
     */
    private void initRecyclerView(){
        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        addDividerDecoration();
    }

    /**
     * A row tap is routed by page count: more than one page opens the multi-page screen, exactly
     * one fetches the document detail and, on success, opens the cropper result screen with 0; a
     * count of 0 or less does nothing.
     */
    private void initAdapter(){
        adapter = new DocumentListAdapter(this);
        adapter.setItemListener(new DocumentListAdapter.DocumentItemListener() {
            @Override
            public void onItemClick(View view, ScannerDocumentPojo document,int position) {
                if(document == null){
                    return;
                }
                if(document.getPageCount() > 1){
                    MultiPageAcitivity.start(ScanFileManagerActivity.this,document.getIdentifier());//进入多页文档，显示子文档
                }else if(document.getPageCount() == 1){
                    DocumentRepository.getScannerDocDetail(ScanFileManagerActivity.this, document.getIdentifier(), new DocumentDetailCallback() {
                        @Override
                        public void onGetDetailSuccess(ProjectDocDetail projectDocDetail) {
                            OcrCropperResultActivity.start(ScanFileManagerActivity.this,0) ;
                        }

                        @Override
                        public void onGetDetailFailed(String msg) {
                            LogUtils.log(TAG,"initData getScannerDocDetailFailed "+msg);
                        }
                    });
                }
            }

            @Override
            public void onLeftDelete(View view, final ScannerDocumentPojo document,int position) {
                if(document == null){
                    LogUtils.log(TAG,"onLeftDelete dataModel is null");
                    return;
                }

                DocumentRepository.deleteScannerDoc(ScanFileManagerActivity.this, document.getIdentifier(), new DocumentOperationCallback() {
                    @Override
                    public void onDeleteSuccess(PageModel<ScannerDocumentPojo, String> pageModel) {
                        toast(getResources().getString(R.string.already_delete));
                        ScanFileManagerActivity.this.pageModel = pageModel;
                        if(adapter != null){
                            adapter.removeItem(document.getIdentifier());
                        }
                        if(ScanFileManagerActivity.this.pageModel == null ||(!ListUtils.isNotEmpty(ScanFileManagerActivity.this.pageModel.getDataList()))){
                            noFileLayout.setVisibility(View.VISIBLE);
                            ptrFrame.setVisibility(View.GONE);
                            setRightLayoutVisible(View.GONE);
                        }
                    }

                    @Override
                    public void onDeleteFailed(String msg) {
                        LogUtils.log(TAG,"deleteScannerDoc onDeleteFailed "+msg);
                        toast(msg);
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, ScannerDocumentPojo document,int position) {
                if((adapter != null) && (listState != LIST_STATE_MUTIL_SELECT)){
                    document.setCheck(!document.isCheck());
                    adapter.updateItem(position);
                    adapter.updateSelection(document);
                }
                changeListState(LIST_STATE_MUTIL_SELECT);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The divider's thickness and color come from dimen_1_dip and gray_2, and its left offset of
     * dimen_130_dip makes it start indented from the row's left edge.
     */
    private void addDividerDecoration(){
        DividerItemDecoration decoration = new DividerItemDecoration(this,1,getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip),getResources().getColor(R.color.gray_2));
        decoration.setLeftOffset(getResources().getDimensionPixelOffset(R.dimen.dimen_130_dip));
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Resets the repository's paging first so this load starts from the first page; load-more
     * requests skip the reset and continue from there.
     */
    private void loadDocuments()
    {
        DocumentRepository.resetPage();
        int count = 50;
        DocumentRepository.loadScannerDocList(this,count,false,this);
    }

    /**
     * Handles the title-bar right button. In multi-select it toggles all rows: 5 loaded with 5
     * selected unselects all, 5 loaded with 2 selected selects all. In default mode the same tap
     * enters multi-select instead.
     */
    private void onSelectAllClick(){
        if(listState == LIST_STATE_MUTIL_SELECT){
            if(adapter != null){
                if(adapter.getSelectedMap().size() == adapter.getDataList().size()){
                    adapter.unselectAll();
                }else{
                    adapter.selectAll();
                }
                adapter.refresh();
            }
        }else{
            changeListState(LIST_STATE_MUTIL_SELECT);
        }
    }

    /**
     * Logs and returns without a dialog when there is no adapter or nothing is selected; the
     * delete button is also set unclickable while the selection is empty.
     */
    private void clickDeleteDocuments(){
        LogUtils.log(TAG,"clickDeleteDocumentTextView");
        if(adapter == null){
            LogUtils.log(TAG,"clickDeleteDocumentTextView mScanFileAdapter is null>error!");
            return;
        }
        Map<String, ScannerDocumentPojo> documentPojoMap = adapter.getSelectedMap();
        if((documentPojoMap == null) || (documentPojoMap.size() == 0)){
            LogUtils.log(TAG,"clickDeleteDocumentTextView documentPojoMap is null>error!");
            return;
        }
        showConfirmDeleteDialog(documentPojoMap);
    }

    /**
     * Does nothing while the multi-select bar is hidden. Bounds are set on each drawable because
     * setCompoundDrawables draws them with bounds that must already be set. With zero selected the
     * button is greyed and made unclickable; with at least one it is enabled.
     */
    private void updateDeleteButtonState(){
        if(multiSelectLayout.getVisibility() != View.VISIBLE){
            return;
        }
        if(adapter == null){
            return;
        }
        if(adapter.getSelectedMap().size() == 0){
            deleteButton.setTextColor(getResources().getColor(R.color.gray_2));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_scan_file_delete_unselect);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            deleteButton.setCompoundDrawables(null,drawable,null,null);
            deleteButton.setClickable(false);
        }else{
            deleteButton.setTextColor(getResources().getColor(R.color.text_light_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_scan_file_delete);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            deleteButton.setCompoundDrawables(null,drawable,null,null);
            deleteButton.setClickable(true);
        }
    }

    @Override
    public void onLoadSuccess(PageModel<ScannerDocumentPojo, String> pageModel) {
        if(pageModel == null){
            LogUtils.log(TAG,"loadScannerDocListSuccess but pageModel is null");
            ptrFrame.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
            setRightLayoutVisible(View.GONE);
            return;
        }
        ptrFrame.setVisibility(View.VISIBLE);
        noFileLayout.setVisibility(View.GONE);
        setRightLayoutVisible(View.VISIBLE);
        this.pageModel = pageModel;
        if(adapter != null){
            if((listState == LIST_STATE_MUTIL_SELECT) && (adapter.getDataList().size() == adapter.getSelectedMap().size())){
                if(!ListUtils.isNotEmpty(this.pageModel.getDataList())){
                    ptrFrame.setVisibility(View.GONE);
                    noFileLayout.setVisibility(View.VISIBLE);
                    setRightLayoutVisible(View.GONE);
                }else{
                    ptrFrame.setVisibility(View.VISIBLE);
                    noFileLayout.setVisibility(View.GONE);
                    setRightLayoutVisible(View.VISIBLE);
                }
                adapter.setData(this.pageModel.getDataList());
                adapter.selectAll();
            }else{
                if(!ListUtils.isNotEmpty(this.pageModel.getDataList())){
                    ptrFrame.setVisibility(View.GONE);
                    noFileLayout.setVisibility(View.VISIBLE);
                    setRightLayoutVisible(View.GONE);
                }else{
                    ptrFrame.setVisibility(View.VISIBLE);
                    noFileLayout.setVisibility(View.GONE);
                    setRightLayoutVisible(View.VISIBLE);
                }
                adapter.setData(this.pageModel.getDataList());
            }
            adapter.refresh();
        }
        // Ends the frame's pending load-more so it can be triggered again.
        ptrFrame.refreshComplete();
    }

    @Override
    public void onLoadFailed(String msg) {
        LogUtils.log(TAG,"loadScannerDocListFailed "+msg);
        if(pageModel == null){
            noFileLayout.setVisibility(View.VISIBLE);
            ptrFrame.setVisibility(View.GONE);
            setRightLayoutVisible(View.GONE);
        }
        ptrFrame.refreshComplete();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tv_delete_documents:
                clickDeleteDocuments();
                break;
            case R.id.add_scan_file:
                ScanActivity.start(this, 6, null);
                AnalyticsUtils.logEvent("cAddProject");
                break;
            case R.id.leftLayout:
                if (listState == LIST_STATE_DEFAULT) {
                    clickLeftLayout();
                } else {
                    if (adapter != null) {
                        adapter.unselectAll();
                        adapter.refresh();
                    }
                    changeListState(LIST_STATE_DEFAULT);
                }
                break;
            case R.id.rightLayout:
                onSelectAllClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initRecyclerView();
        initPtrFrame();
        initAdapter();
        loadDocuments();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DocumentRepository.release();
    }

    /**
     * The model kept is the repository's current page model. With both an adapter and a model
     * present, the list or empty state follows the model's data list; if either is missing, the
     * list area is shown without new data.
     */
    public void onEventMainThread(DocumentListEvent event)
    {
        pageModel = event.getPageModel();
        pageModel = DocumentRepository.getPageModel();
        if((adapter != null) && (pageModel != null)){
            if(!ListUtils.isNotEmpty(this.pageModel.getDataList())){
                ptrFrame.setVisibility(View.GONE);
                noFileLayout.setVisibility(View.VISIBLE);
                setRightLayoutVisible(View.GONE);
            }else{
                ptrFrame.setVisibility(View.VISIBLE);
                noFileLayout.setVisibility(View.GONE);
                setRightLayoutVisible(View.VISIBLE);
            }
            adapter.setData(pageModel.getDataList());
            adapter.refresh();
        }else{
            ptrFrame.setVisibility(View.VISIBLE);
            noFileLayout.setVisibility(View.GONE);
            setRightLayoutVisible(View.VISIBLE);
        }
    }

    /**
     * Keeps the right label and the delete button in step as single rows are checked or unchecked
     * inside the adapter.
     */
    public void onEventMainThread(SelectionChangedEvent event){
        if(event.isAllSelected()){//所有项已被选中
            setRightTvText(R.string.email_muliple_unselect); //全部取消
        }else {
            setRightTvText(R.string.email_muliple_select);
        }
        updateDeleteButtonState();
    }
}
