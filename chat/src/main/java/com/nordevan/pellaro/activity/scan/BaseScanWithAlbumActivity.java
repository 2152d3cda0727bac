/*
 * Adds picking images from the device album to the scan page. The public entry first asks for
 * storage permission, then starts a single- or multi-select picker with request code 1.
 * onActivityResult routes a successful result with that code to handleSelectedImages. That method
 * turns the returned photos extra into a list and passes it to the current scan fragment.
 */
package com.nordevan.pellaro.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.ui.ScanPhotoSelectActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：${添加相册功能的扫描页}
 */
public class BaseScanWithAlbumActivity extends BaseScanActivity {

    /**
     * 打开相册
     *
     * @param isSupportMultiSelect
     * @param maxCount
     */
    private void openAlbum(boolean isSupportMultiSelect, int maxCount) {
        LogUtils.debug(TAG, "openAlbum");
        Intent intent;
        // Multi-select opens PhotoSelectorActivity and single-select opens
        // ScanPhotoSelectActivity. Both get the same limits bundle.
        if (isSupportMultiSelect) {
            intent = new Intent(BaseScanWithAlbumActivity.this, PhotoSelectorActivity.class);
        } else {
            intent = new Intent(BaseScanWithAlbumActivity.this, ScanPhotoSelectActivity.class);
        }
        Bundle bd = new Bundle();
        bd.putBoolean("is_burn_mode", false);
        // 是否显示GIF
        bd.putBoolean("is_show_gif", false);
        // 选择图片分辨率上限
        bd.putLong("max_img_resolution", 162000000L);
        // 选择图片大小上限
        bd.putLong("max_img_file_size", 10485760L);
        // 选择个数上限
        if (maxCount < Integer.MAX_VALUE) {
            // Passing Integer.MAX_VALUE leaves the key_max extra out entirely. Any smaller count,
            // such as 9, is sent as the cap.
            bd.putInt("key_max", maxCount);
        }
        intent.putExtras(bd);
        // Request code 1 must match the case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 打开相册(先检查权限)
     *
     * @param isSupportMultiSelect
     * @param maxCount
     */
    public void openAlbumWithPermission(final boolean isSupportMultiSelect, final int maxCount) {
        LogUtils.debug(TAG, "openAlbumCheckPermission isSupportMultiSelect=" + isSupportMultiSelect);
        // Only a granted request opens the album. A denial shows a toast and opens nothing.
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                openAlbum(isSupportMultiSelect, maxCount);
            }

            @Override
            public void rejectPermissions(List<String> list) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    /**
     * 处理返回的图片
     *
     * @param data
     */
    public boolean handleSelectedImages(Intent data) {
        LogUtils.debug(TAG, "dealSelectImg");
        boolean[] isBigPicture = new boolean[]{false};
        boolean dealResult = false;
        // With no extras or no photos entry, it returns false without notifying any fragment.
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            LogUtils.debug(TAG, "dealSelectImg bundle->error");
            return dealResult;
        }
        Serializable obj = bundle.getSerializable("photos");
        if (obj == null) {
            LogUtils.debug(TAG, "dealSelectImg obj->error");
            return dealResult;
        }
        // A single LocalMedia becomes a one-item list and a non-empty list is copied. Any other
        // type, or an empty list, leaves this list empty, and it is still passed to the fragment.
        List<LocalMedia> selectedList = new ArrayList<>();
        if (obj instanceof LocalMedia) {
            selectedList.add((LocalMedia) obj);
        } else if (obj instanceof List) {
            @SuppressWarnings("unchecked")
            List<LocalMedia> localMedia = (ArrayList<LocalMedia>) obj;
            if (ListUtils.isNotEmpty(localMedia)) {
                selectedList.addAll(localMedia);
            }
        }
        if (currentFragment != null) {
            currentFragment.onAlbumImagesSelected(selectedList);
        } else {
            LogUtils.debug(TAG, "dealSelectImg mCurFragment is null>error!");
        }
        return isBigPicture[0];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleSelectedImages(data);
                    break;
            }
        }
    }
}
