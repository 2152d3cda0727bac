/*
 * Collects a complaint against a given id: up to nine evidence images picked through
 * PhotoSelectorActivity and up to 200 characters of text, then uploads them with
 * CrashUploadApi.submitComplain. selectedMedia holds the chosen pictures. refreshImages rebuilds
 * the grid list complainImages from it and appends an add button while fewer than nine are chosen.
 * The adapter's callbacks lead back to picking, deleting or viewing images. Callers open the
 * screen through start, which passes the complaint type and id; readIntentExtras reads them in
 * onCreate before the views, listeners and first image grid are set up.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.ComplainImgAdapter;
import com.nordevan.pellaro.model.ComplainImg;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.MaxLengthInputFilter;
import com.nordevan.pellaro.view.decoration.GridSpacingDecoration;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉界面
 */
public class ComplainActivity extends BaseActivity {

    // 选择图片的请求码
    protected final static int ACTIVITY_RESULT_POP_SELECT_PIC = 1;

    // 已选择的图片
    private ArrayList<LocalMedia> selectedMedia = new ArrayList<>();
    // 显示图片列表
    private List<ComplainImg> complainImages = new ArrayList<>();

    /**
     * Scrolled to the bottom whenever the soft keyboard shows or hides.
     */
    private ScrollView scrollView;
    // 图片数量
    private TextView picCountText;
    /**
     * Four-column grid of the evidence images plus the add button.
     */
    private RecyclerView evidenceRecycler;
    private EditText complaintsEdit;
    // 输入文字数量
    private TextView complaintsCountText;
    private TextView submitButton;
    /**
     * Opens ComplaintsProcedureActivity when tapped.
     */
    private TextView procedureText;

    // 投诉类型
    private int complainType;
    // 被投诉的id
    private String complainId;
    // 添加按钮
    private ComplainImg addImage;
    // 图片列表适配器
    private ComplainImgAdapter imageAdapter;

    /**
     * Type 0 marks an image item with a path; the add button uses type 1 with a drawable instead.
     */
    private ComplainImg buildComplainImg(String originalPath) {
        return new ComplainImg(0, originalPath);
    }

    // 读取Intent参数
    private void readIntentExtras() {
        // Without extras complainType stays 0 and complainId stays null, and these values are sent
        // as they are on submit.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 投诉类型
            complainType = bundle.getInt("complain_type");
            // 获取被投诉的id
            complainId = bundle.getString("complain_id");
        }
    }

    // 刷新图片列表
    private void refreshImages(int position) {
        // A derived list, rebuilt from selectedMedia each time rather than edited item by item.
        // With 3 images it holds 3 items plus the add button; with 9 images the button is left
        // out.
        complainImages.clear();
        if (selectedMedia.size() > 0) {
            for (LocalMedia media : selectedMedia) {
                ComplainImg complainImg = buildComplainImg(media.getOriginalPath());
                complainImages.add(complainImg);
            }
        }

        if (complainImages.size() < 9) {
            complainImages.add(buildAddButton());
        }
        // Integer.MAX_VALUE asks setupAdapter to redraw the whole grid; any other value redraws
        // only that item.
        setupAdapter(position);
    }

    // 发起投诉
    public static void start(Context context, int complainType,String complainId) {
        // These keys must match the ones read in readIntentExtras.
        Bundle bundle = new Bundle();
        bundle.putInt("complain_type", complainType);
        bundle.putString("complain_id", complainId);
        ActivityUtils.startActivity(context, ComplainActivity.class, bundle);
    }

    // 删除图片
    private void deleteImage(ComplainImg complainImg, int position) {
        LogUtils.log(TAG, "clickDeleteImageBtn");
        if (complainImg == null) {
            LogUtils.log(TAG, "clickDeleteImageBtn complainImg is null>error!");
            return;
        }
        String path = complainImg.getPath();
        if (TextUtils.isEmpty(path)) {
            LogUtils.log(TAG, "clickDeleteImageBtn path is null>error!");
            return;
        }
        // The index is found by matching the original path rather than taken from the adapter
        // position, and the first selected media with that path is the one removed.
        int index = 0;
        for (LocalMedia localMedia : selectedMedia) {
            String originPath = localMedia.getOriginalPath();
            if (path.equals(originPath)) {
                break;
            }
            index++;
        }
        // 只删除第一个匹配的图片，再刷新列表
        selectedMedia.remove(index);
        // The whole grid is refreshed, since later items shift and the list shrinks.
        refreshImages(Integer.MAX_VALUE);
    }

    // 显示图片
    private void showImage(ComplainImg complainImg, ImageView imageView) {
        LogUtils.log(TAG, "clickImageView");
        if (complainImg == null) {
            LogUtils.log(TAG, "clickImageView complainImg is null>error!");
            return;
        }
        ShowHeadImageActivity.start(this, complainImg.getPath(), imageView);
    }

    // 是否可以滚动
    private boolean canScrollText(EditText edittext) {
        // True when the text can scroll in either direction, that is, when it is longer than the
        // box.
        return edittext.canScrollVertically(-1) || edittext.canScrollVertically(1);
    }

    // 初始化View
    private void initViews() {
        setMidText(R.string.complain);
        setContentView(R.layout.page_complain);
        // Views can be looked up only after setContentView, and initRecycler also needs the layout
        // in place.
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        picCountText = (TextView) findViewById(R.id.tv_pic_count);
        //初始化recyclerView
        initRecycler();
        complaintsEdit = (EditText) findViewById(R.id.et_complaints);
        complaintsCountText = (TextView) findViewById(R.id.tv_complaints_count);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        procedureText = (TextView) findViewById(R.id.tv_complaints_procedure);
    }

    // 设置适配器
    private void setupAdapter(int position) {
        // The adapter is created once with its listener; later calls only pass in the current data
        // and refresh.
        if (imageAdapter == null) {
            imageAdapter = new ComplainImgAdapter(this);
            imageAdapter.setActionListener(new ComplainImgAdapter.ImageActionListener() {
                @Override
                public void onAddClick() {
                    clickAddImage();
                }

                @Override
                public void onDeleteClick(ComplainImg complainImg, int position) {
                    deleteImage(complainImg, position);
                }

                @Override
                public void onImageClick(ComplainImg complainImg, int position, ImageView imageView) {
                    showImage(complainImg, imageView);
                }
            });
            evidenceRecycler.setAdapter(imageAdapter);
        }
        imageAdapter.setData(complainImages);
        if (position == Integer.MAX_VALUE) {
            imageAdapter.refreshAll();
        } else {
            imageAdapter.refreshItem(position);
        }
        // The count text is updated after every grid refresh, so it tracks selectedMedia.
        updatePicCount();
    }

    private void initRecycler() {
        evidenceRecycler = (RecyclerView) findViewById(R.id.rv_evidence);
        evidenceRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        evidenceRecycler.addItemDecoration(new GridSpacingDecoration(4, 0, false));
    }

    // 初始化监听事件
    private void initListeners() {
        // 投诉内容输入框限制条件
        initInputFilter();
        // 提交按钮监听
        initSubmit();
        // 投诉流程监听
        initProcedure();
    }

    /**
     * The 200 limit here matches the "/200" counter in updateTextCount.
     */
    private void initInputFilter() {
        //限制输入框的最大字数
        complaintsEdit.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(200),
        });
        //监控输入框限制输入字数显示
        complaintsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTextCount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //限制输入框内容数量高度和ScorllView的触摸事件的冲突
        complaintsEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the text can scroll, the parent ScrollView is asked not to intercept, so a
                // drag scrolls the text; on ACTION_UP the parent gets touch events back. Returning
                // false leaves the normal EditText handling in place.
                if (canScrollText(complaintsEdit)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    // 投诉提交按钮监听
    private void initSubmit() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "setSubmitListener click submit");
                submit();
            }
        });
    }

    // 投诉流程监听
    private void initProcedure() {
        procedureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "setmComplaintsProcedureListener click");
                ComplaintsProcedureActivity.start(ComplainActivity.this);
            }
        });
    }

    // 加载图片
    private void loadImages() {
        // Draws the first grid, which holds only the add button because nothing is selected yet,
        // and the first text counter.
        refreshImages(Integer.MAX_VALUE);
        updateTextCount();
    }

    // 添加按钮
    private ComplainImg buildAddButton() {
        if (addImage == null) {
            // A single add-button instance is reused across rebuilds.
            addImage = new ComplainImg(1, R.drawable.ic_complaint_add);
        }
        return addImage;
    }

    // 刷新图片数量提示
    private void updatePicCount() {
        int count = selectedMedia.size();
        String left = "" + count;
        // For example, 3 images give "3/9" with the "3" colored; a count of 0 leaves the text
        // plain.
        String picCount = count + "/9";
        if (count == 0) {
            picCountText.setText(picCount);
        } else {
            SpannableString spanString = new SpannableString(picCount);
            ForegroundColorSpan span = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.bg_btn_login_normal));//需要设置的颜色
            // The span covers only the count digits, whose length is taken from left.
            spanString.setSpan(span, 0, left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //TextView显示
            picCountText.setText(spanString);
        }
    }

    // 刷新输入类型数量提示
    private void updateTextCount() {
        int length = complaintsEdit.getText().toString().length();
        String left = "" + length;
        // For example, 125 characters give "125/200" with the first three characters colored.
        String inputCount = left + "/200";
        if (length == 0) {
            complaintsCountText.setText(inputCount);
        } else {
            SpannableString spanString = new SpannableString(inputCount);
            ForegroundColorSpan span = new ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.bg_btn_login_normal));//需要设置的颜色
            spanString.setSpan(span, 0, left.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //TextView显示
            complaintsCountText.setText(spanString);
        }
    }

    // 点击添加图片按钮
    private void clickAddImage() {
        LogUtils.log(TAG, "clickAddImageBtn");
        //判断权限
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentPhoto = new Intent(ComplainActivity.this, PhotoSelectorActivity.class);
                        Bundle bundle = new Bundle();
                        // 是否是阅后即焚模式
                        bundle.putBoolean("is_burn_mode", false);
                        // 是否支持视频
                        bundle.putBoolean("support_video", false);
                        // 最多可选数量
                        bundle.putInt("key_max", 9);
                        // The picker gets the current selection and a maximum of 9; the list it
                        // returns in onActivityResult replaces selectedMedia.
                        bundle.putSerializable("select_local_media", selectedMedia);
                        intentPhoto.putExtras(bundle);
                        startActivityForResult(intentPhoto, ACTIVITY_RESULT_POP_SELECT_PIC);
                    }
                }, 500);
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                // 没有权限
                ComplainActivity.this.toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    // 投诉提交
    private void submit() {
        LogUtils.log(TAG, "clickSubmitBtn");
        // At least one image is required.
        if (!ListUtils.isNotEmpty(selectedMedia)) {
            ToastUtils.show(R.string.the_picture_cannot_be_empty);
            return;
        }

        if (selectedMedia != null) {
            int imgSize = selectedMedia.size();
            // More than nine images is rejected, with the limit formatted into the message.
            if (imgSize > 9) {
                String beyondMaxSizeTip = getString(R.string.The_max_number_selected_images_is_limited);
                beyondMaxSizeTip = String.format(beyondMaxSizeTip, "9");
                ToastUtils.show(beyondMaxSizeTip);
                return;
            }

        }

        hideSoftInputFromWindow();
        showProgressDialog(R.string.upload_data_ing);
        // The text is read at submit time and sent together with the selected media list.
        CrashUploadApi.submitComplain(complainType, complainId,
                complaintsEdit.getText().toString(), selectedMedia, new ApiCallback<BaseEntity<Object>>(this, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        super.onSuccess(entity);
                        ComplainActivity.this.dismissProgressDialog();
                        ComplainActivity.this.hideSoftKeyBoard();
                        // On success the dialog is dismissed, the keyboard hidden and the screen
                        // closed.
                        ComplainActivity.this.finish();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        // On failure only the dialog is dismissed, so the form stays filled in for
                        // another try.
                        ComplainActivity.this.dismissProgressDialog();
                    }
                });
    }

    // 图片返回回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 选择图片
                case ACTIVITY_RESULT_POP_SELECT_PIC:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Serializable arrData = bundle.getSerializable("photos");
                        // A missing or non-list "photos" extra leaves the current selection
                        // unchanged.
                        if (arrData == null || !(arrData instanceof List)) {
                            return;
                        }
                        List<LocalMedia> temp = (ArrayList<LocalMedia>) arrData;
                        // The returned list replaces the whole selection, and an empty list clears
                        // it; the grid is then rebuilt.
                        selectedMedia.clear();
                        if (temp.size() > 0) {
                            selectedMedia.addAll(temp);
                        }
                        refreshImages(Integer.MAX_VALUE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 注册软键盘状态监听
        isRegisterSoftKeyboardListener = true;
        super.onCreate(savedInstanceState);
        // Extras are read before the views and listeners are set up, and the image grid is drawn
        // last, once its RecyclerView exists.
        readIntentExtras();
        initViews();
        initListeners();
        loadImages();
    }

    // 键盘状态监听
    @Override
    public void onSoftKeyboardStateChange(boolean isKeyboardVisible) {
        super.onSoftKeyboardStateChange(isKeyboardVisible);
        LogUtils.log(TAG, "onSoftKeyboardStateChange visible=" + isKeyboardVisible);
        // 布局滚动到底部
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        //重新定位光标
        complaintsEdit.setSelection(complaintsEdit.getSelectionStart());
        // After the scroll to the bottom, focus returns to the text box with the cursor kept where
        // it was.
        complaintsEdit.setFocusable(true);
        complaintsEdit.setFocusableInTouchMode(true);
        complaintsEdit.requestFocus();
    }

}
