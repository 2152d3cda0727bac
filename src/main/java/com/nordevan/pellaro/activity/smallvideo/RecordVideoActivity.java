package com.nordevan.pellaro.activity.smallvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照/录制小视频：交给系统相机，结果保存到缓存目录后返回给调用页面。
 * 结果码 1001 为照片，1002 为视频，路径用 {@link #getResultPath(Intent)} 读取；取消时为 RESULT_CANCELED.
 */
public class RecordVideoActivity extends Activity {

    private static final String TAG = "RecordVideoActivity";
    public static final int RESULT_PHOTO = 1001;
    public static final int RESULT_VIDEO = 1002;
    private static final String EXTRA_RESULT_PATH = "result_path";
    private static final String EXTRA_MODE = "record_mode";
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    /**
     * 打开拍摄页面（先拍照；调用方可在结果中收到照片或视频）.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getResultPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        boolean video = getIntent().getBooleanExtra(EXTRA_MODE, false);
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(capture, video ? REQUEST_VIDEO : REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "no camera app:" + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String path = null;
        try {
            if (requestCode == REQUEST_PHOTO) {
                path = savePhoto(data);
            } else if (requestCode == REQUEST_VIDEO) {
                path = saveVideo(data.getData());
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "save capture failed:" + e);
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_PATH, path);
            setResult(requestCode == REQUEST_PHOTO ? RESULT_PHOTO : RESULT_VIDEO, result);
        }
        finish();
    }

    private File newCaptureFile(String suffix) {
        File dir = new File(getCacheDir(), "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "capture_" + System.currentTimeMillis() + suffix);
    }

    private String savePhoto(Intent data) throws Exception {
        if (data.getData() != null) {
            return copyUri(data.getData(), ".jpg");
        }
        Object extra = data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(extra instanceof Bitmap)) {
            return null;
        }
        File file = newCaptureFile(".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            ((Bitmap) extra).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private String saveVideo(Uri uri) throws Exception {
        return uri == null ? null : copyUri(uri, ".mp4");
    }

    private String copyUri(Uri uri, String suffix) throws Exception {
        File file = newCaptureFile(suffix);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
        return file.getAbsolutePath();
    }
}
