/*
 * Single-pick variant of the photo selector. On creation it swaps in a fresh adapter with an empty
 * list, attaches it to the grid, and hides the right, bottom and original-image areas. Tapping an
 * item sends that one LocalMedia back to the caller and closes the screen.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.utils.LogUtils;
import com.photoselector.model.LocalMedia;

import java.util.ArrayList;

/**
 * 选择单张照片后直接返回结果，不能多选
 */
public class ScanPhotoSelectActivity extends PhotoSelectorActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //rightLayout隐藏
        setRightLayoutVisible(View.GONE);
        // The new adapter starts with an empty list, and its last argument is View.GONE.
        photoAdapter = new com.photoselector.ui.PhotoSelectorAdapter(
                getApplicationContext(),
                new ArrayList<LocalMedia>(),
                com.photoselector.util.DisplayUtils.getItemWidth(this),
                this,
                this,
                this,
                maxSelectCount,
                View.GONE);
        photoGridView.setAdapter(photoAdapter);
        bottomLayout.setVisibility(View.GONE);
        originalLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position, LocalMedia localMedia) {
        LogUtils.log(TAG,"onItemClick position = "+position);
        // A null item leaves the screen open with no result set.
        if (localMedia==null){
            LogUtils.log(TAG,"onItemClick tempModlel->error");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the picked item under the "photos" key; this works because LocalMedia
        // is Serializable.
        bundle.putSerializable("photos", localMedia);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
