/*
 * Feedback screen that collects up to four images, an optional voice recording and text, then
 * compresses the images off the UI thread and uploads everything in one request. Each picked image
 * is appended to imagePaths and decoded in the background into the matching slot of
 * tucaoImageViews. imageCount tracks the filled slots, and updateImageViews turns the first empty
 * slot into the add button. Tapping a filled slot opens TucaoImageActivity, whose delete result
 * removes that path and reloads the remaining slots. The play button cycles its tag through play,
 * pause and resume while a Timer drives the playback clock, and stopPlayback resets all of that
 * when playback ends or fails.
 */
package com.nordevan.pellaro.activity.setting;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.UserPreferences;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.config.ApiUrls;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.LockableButton;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Registers itself as both finish listener and state listener of the recorder view in initViews,
 * so recordPath and the timer labels are driven by that view.
 */
public class TucaoActivity extends KeyBoardControlActi implements AudioRecorderImageView.AudioFinishListener, AudioRecorderImageView.RecordStateListener {

    /**
     * Source paths of the picked images in slot order; entry i belongs to tucaoImageViews[i]. A
     * path is appended before its bitmap loads, so the list can briefly hold one more entry than
     * imageCount, and compressImages later replaces each entry with a compressed file path.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * The four thumbnail slots in layout order, filled in initViews; slots below imageCount show
     * images, slot imageCount is the add button, and higher slots are invisible.
     */
    private ImageView[] tucaoImageViews;
    private ImageView tucaoImageView0;
    private ImageView tucaoImageView1;
    private ImageView tucaoImageView2;
    private ImageView tucaoImageView3;

    /**
     * Number of slots showing a loaded image; it rises only after a successful decode of a new
     * pick and falls when a delete result arrives.
     */
    private int imageCount;

    /**
     * Request code for opening TucaoImageActivity, matched in onActivityResult to recognise a
     * delete.
     */
    public static int imageRequestCode = 555;
    private AudioRecorderImageView audioRecorderView;
    private TextView timerText;
    /**
     * Path of the last finished recording, null until one completes; its presence counts as
     * content for sending and supplies the audio file to upload.
     */
    private String recordPath;
    private ImageView playRecordButton;
    private TextView playTimerText;
    private EditText contentEdit;
    private LockableButton sendButton;

    private Timer playTimer;
    /**
     * Tags stored on playRecordButton to hold its state: tagPlay means the next tap starts
     * playback, tagPause means it pauses, and tagResume means it resumes.
     */
    private Integer tagPlay = 1;
    private Integer tagPause = 2;
    private Integer tagResume = 3;
    /**
     * The repeating clock update; it is kept with playTimer so stopPlayTimer can cancel both and a
     * later play tap creates fresh ones.
     */
    private TimerTask playTimerTask = null;
    /**
     * Length of the recording in seconds, set when recording finishes; it caps the playback clock
     * so the label never passes the recorded length.
     */
    private int recordSeconds = 100;

    /**
     * 打开吐槽页面
     *
     * @param context Context
     */
    public static void start(Context context) {
        ActivityUtils.start(context, TucaoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels the clock timer before teardown so its task stops posting label updates to this
        // activity.
        stopPlayTimer();
        super.onDestroy();
    }

    /** Puts the play button back, then stops the timer and the player. */
    private void stopPlayback() {
        // Resetting the tag to tagPlay makes the next tap start a new playback with a new timer
        // instead of resuming.
        playRecordButton.setTag(tagPlay);
        playRecordButton.setImageResource(R.drawable.record_play);
        stopPlayTimer();
        AudioPlayer.stop();
    }

    /**
     * Cancels and drops both the task and the Timer; nulling them lets the null checks in onClick
     * build new ones on the next play. When neither exists it does nothing.
     */
    private void stopPlayTimer() {
        if (playTimerTask != null) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
        if (playTimer != null) {
            // A cancelled Timer cannot schedule again, so it is purged and discarded rather than
            // reused.
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }
    }

    /**
     * Decodes path scaled to the size of slot index on a background thread, then on the UI thread
     * puts the bitmap in that slot and refreshes the slots. increaseCount is true for a newly
     * picked image: a successful decode counts the slot as filled, and a failed one removes the
     * path appended in onActivityResult. Reloads after a delete pass false because the count is
     * already correct.
     */
    private void loadImageAsync(final String path, final int index, final boolean increaseCount) {
        Task.call(
                new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        return BitmapUtils.decodeScaled(path, tucaoImageViews[index].getWidth(), tucaoImageViews[index].getHeight());
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Void>() {
                    @Override
                    public Void then(Task<Bitmap> task) {
                        if (task.getResult() != null) {
                            tucaoImageViews[index].setImageBitmap(task.getResult());
                            if (increaseCount) {
                                imageCount++;
                            }
                            updateImageViews(false);
                        } else if (increaseCount) {
                            // lastIndexOf targets the most recent entry for this path, so if the
                            // same image was picked twice only the copy that failed is removed.
                            imagePaths.remove(imagePaths.lastIndexOf(path));
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Lays out the slots from imageCount. With imageCount 2, slots 0 and 1 keep their images and
     * open the viewer on tap, slot 2 shows the add icon and opens the picker, and slot 3 is
     * hidden; with imageCount 4 no add slot appears. reload re-decodes every filled slot, which a
     * delete needs because it shifts later paths down one slot.
     */
    private void updateImageViews(boolean reload) {
        for (int i = 0; i < tucaoImageViews.length; i++) {
            if (i == imageCount) {
                tucaoImageViews[i].setImageResource(R.drawable.feedback_add);
                tucaoImageViews[i].setVisibility(View.VISIBLE);
                tucaoImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestImagePicker();
                    }
                });
            } else if (i > imageCount) {
                tucaoImageViews[i].setVisibility(View.INVISIBLE);
            } else if (i < imageCount) {
                // Routes taps on a filled slot to onClick, whose final loop opens the viewer for
                // it.
                tucaoImageViews[i].setOnClickListener(this);
                if (reload) {
                    loadImageAsync(imagePaths.get(i), i, false);
                }
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.page_setting_tucao);
        setMidText(R.string.tucao);
        playRecordButton = ((ImageView) findViewById(R.id.iv_play_record));
        timerText = (TextView) findViewById(R.id.tv_timer);
        playTimerText = (TextView) findViewById(R.id.tv_play_timer);
        audioRecorderView = (AudioRecorderImageView) findViewById(R.id.iv_record);

        // The slot array must be filled before updateImageViews runs, since that method indexes
        // it.
        tucaoImageViews = new ImageView[4];
        tucaoImageView0 = (ImageView) findViewById(R.id.iv_tucao_0);
        tucaoImageView1 = (ImageView) findViewById(R.id.iv_tucao_1);
        tucaoImageView2 = (ImageView) findViewById(R.id.iv_tucao_2);
        tucaoImageView3 = (ImageView) findViewById(R.id.iv_tucao_3);
        contentEdit = (EditText) findViewById(R.id.edt_tucao);
        sendButton = (LockableButton) findViewById(R.id.id_btn_send_feedback);

        tucaoImageViews[0] = tucaoImageView0;
        tucaoImageViews[1] = tucaoImageView1;
        tucaoImageViews[2] = tucaoImageView2;
        tucaoImageViews[3] = tucaoImageView3;
        audioRecorderView.setOnRecordStateListener(this);
        audioRecorderView.setAudioFinishRecorderListener(this);
        updateImageViews(false);
        playRecordButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Runs on a background thread before upload. Each image is decoded scaled to the text box
     * width and saved as a JPEG at quality 60 in the user's directory as tmp0.jpg, tmp1.jpg and so
     * on. Its imagePaths entry is then replaced by that file, so submitFeedback sends the
     * compressed copies. The same names are reused on every send.
     */
    private void compressImages() {
        int compressPosition = 0;
        for (String path : imagePaths) {
            Bitmap bmp = BitmapUtils.decodeScaled(path, contentEdit.getWidth(), (tucaoImageViews[compressPosition].getHeight() / tucaoImageViews[compressPosition].getWidth() * contentEdit.getWidth()));
            String compressPath = FileUtils.getUserDir(this, UserPreferences.getUserId(this)).getAbsolutePath() + "/tmp" + compressPosition + ".jpg";
            BitmapUtils.saveBitmap(compressPath, bmp, Bitmap.CompressFormat.JPEG, 60);
            imagePaths.set(compressPosition, compressPath);
            compressPosition++;
        }
    }

    /**
     * Builds the four image arguments from the first imageCount paths, leaving the unused ones
     * null, adds the recording if there is one, and uploads them with the text under a progress
     * dialog. A response with a body shows the server's message and closes the screen. Otherwise a
     * failure toast is shown, and the size-specific message is used when the HTTP status message
     * contains Request Entity Too Large.
     */
    private void submitFeedback() {
        File[] imageFiles = new File[4];
        for (int i = 0; i < 4; i++) {
            imageFiles[i] = i < imageCount ? new File(imagePaths.get(i)) : null;
        }
        File audioFile = recordPath != null ? new File(recordPath) : null;
        showProgressDialog(getResources().getString(R.string.tucao_loading));
        AppInitApi.uploadFeedback(new Callback<BaseEntity<Object>>() {

            @Override
            public void onFailure(Call<BaseEntity<Object>> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(TucaoActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<BaseEntity<Object>> call, Response<BaseEntity<Object>> response) {
                dismissProgressDialog();
                if (response != null && response.body() != null) {
                    Toast.makeText(TucaoActivity.this, response.body().getMsg().toString(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    int resid = R.string.send_fail;
                    // Each link of response.raw().message() is checked for null before the text is
                    // searched.
                    if (response != null && null != response.raw() && null != response.raw().message() && response.raw().message().toString().contains("Request Entity Too Large")) {
                        resid = R.string.tucao_large_fail;
                    }
                    Toast.makeText(TucaoActivity.this, resid, Toast.LENGTH_SHORT).show();
                }
            }
        }, UserPreferences.getUserId(this), UserPreferences.getToken(this), contentEdit.getEditableText().toString(), imageFiles[0], imageFiles[1], imageFiles[2], imageFiles[3], audioFile);
    }

    /**
     * Asks for storage permission first. When granted, it opens the album picker with request code
     * 1, which onActivityResult matches; when denied, it shows a toast.
     */
    protected void requestImagePicker() {
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                PhotoPicker.getInstance().pickFromAlbum(TucaoActivity.this, 1, false);
            }

            @Override
            public void rejectPermissions(List<String> deniedPermissions) {
                toast(R.string.no_file_read_permission);
            }

            @Override
            public boolean showDialog(Activity context, PermissionUtils.PermissionRationale mRationale) {
                return false;
            }
        });

    }

    @Override
    public void onAudioFinished(float second, String path) {
        // Keeps only the path; the length arrives separately through onRecordStateChanged with
        // state 2.
        recordPath = path;
    }

    @Override
    public void onRecordStateChanged(View button,
                                     int state, int second) {
        // State 1 updates the recording clock, and state 2 marks the finished recording, so it
        // also sets the playback label and recordSeconds; any other state resets the clock. For
        // example, second 75 gives 75 / 60 = 1 and 75 % 60 = 15, shown as 01:15.
        if (state == 1) {
            int minutes = second / 60;
            int seconds = second % 60;
            timerText.setText(String.format("%02d:%02d", minutes, seconds));
        } else if (state == 2) {
            int minutes = second / 60;
            int seconds = second % 60;
            timerText.setText(String.format("%02d:%02d", minutes, seconds));
            playTimerText.setText(String.format("%02d:%02d", minutes, seconds));
            recordSeconds = second;
        } else {
            timerText.setText("00:00");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // Only RESULT_OK is handled, so cancelled picks and closed viewers are ignored.
        if (RESULT_OK == resultCode) {
            if (1 == requestCode) {
                // handleResult calls back with the chosen photo's path, which is appended first so
                // loadImageAsync can remove it again if decoding fails.
                PhotoPicker.getInstance().handleResult(requestCode, 160, 160, this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult photoResult) {
                        String path = photoResult.getPath();
                        imagePaths.add(path);
                        // Slot imageCount is the current add slot, so the new image lands in the
                        // first empty position.
                        loadImageAsync(path, imageCount, true);
                    }
                });
            } else if (imageRequestCode == requestCode) {
                if (null != data) {
                    // The viewer returns the slot index it was opened for; removing that path
                    // shifts later ones down, so the count drops and every filled slot is
                    // reloaded.
                    int index = data.getIntExtra("INDEX", 0);
                    imagePaths.remove(index);
                    imageCount--;
                    updateImageViews(true);
                }
            }
        }
    }

    /**
     * Handles the play button, the send button and the help link in the title bar; then, for any
     * view, it checks whether the tap was on a filled image slot.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.iv_play_record) {
            // The tag is unset before the first tap, so it starts as tagPlay.
            if (v.getTag() == null) {
                v.setTag(tagPlay);
            }
            if (v.getTag().equals(tagPlay)) {
                // Timer and task are created only when absent, so the first play after
                // stopPlayback builds them afresh and tasks are never stacked on one Timer.
                if (playTimer == null) {
                    playTimer = new Timer(false);
                    playTimerText.setText("00:00");
                }
                if (playTimerTask == null) {
                    playTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Converts milliseconds to whole seconds and caps the result
                                    // at recordSeconds; for example, 7400 ms gives 7, shown as
                                    // 00:07. The minutes field is fixed at 00.
                                    Integer nowTime = AudioPlayer.getInstance().getCurrentPosition() / 1000;
                                    nowTime = recordSeconds < nowTime ? recordSeconds : nowTime;
                                    playTimerText.setText(String.format("00:%02d", nowTime));
                                }
                            });
                        }
                    };
                    // First update after 1 second, then every 500 ms on the Timer thread; each run
                    // switches to the UI thread before touching the label.
                    playTimer.schedule(playTimerTask, 1000, 500);
                }
                ((ImageView) v).setImageResource(R.drawable.record_pause);
                v.setTag(tagPause);
                AudioPlayer.getInstance().play(recordPath, null, false, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the label to the full length, since the last timer tick may
                                // have shown an earlier second.
                                playTimerText.setText(String.format("00:%02d", recordSeconds));
                            }
                        });
                        stopPlayback();
                    }
                }, new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopPlayback();
                        // Returning false tells MediaPlayer the error was not handled.
                        return false;
                    }
                }, new AudioPlayer.ExceptionListener() {

                    @Override
                    public void onException() {
                        stopPlayback();
                    }
                }, 0);
            } else if (v.getTag().equals(tagPause)) {
                AudioPlayer.pause();
                ((ImageView) v).setImageResource(R.drawable.record_play);
                v.setTag(tagResume);
            } else if (v.getTag().equals(tagResume)) {
                AudioPlayer.getInstance().resume();
                ((ImageView) v).setImageResource(R.drawable.record_pause);
                v.setTag(tagPause);
            }
        } else if (R.id.id_btn_send_feedback == v.getId()) {
            // Sending needs at least one of an image, a recording or text; otherwise a warning
            // toast is shown and nothing is sent.
            if (imageCount == 0 && TextUtils.isEmpty(recordPath) && TextUtils.isEmpty(contentEdit.getText().toString())) {
                Toast.makeText(this, R.string.tucao_warn_nothing, Toast.LENGTH_SHORT).show();
                return;
            }
            // Compression reads and writes files, so it runs on the background executor; the
            // upload then starts on the UI thread because it shows a dialog and its callbacks
            // update views.
            Task.call(
                    new Callable() {
                        @Override
                        public Object call() {
                            compressImages();
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Void>() {
                        @Override
                        public Void then(Task task) {
                            submitFeedback();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else if (R.id.rightLayout == v.getId()) { // 点击跳转到帮助文档
            String helpUrl = ApiUrls.getHelpUrl();
            LogUtils.debug(TAG, "helpUrl=" + helpUrl);
            if (!TextUtils.isEmpty(helpUrl)) {
                startActivity(BrowserWithVideoActivity.getIntent(this, getString(R.string.help), helpUrl));
            } else {
                LogUtils.error(TAG, "helpUrl is null>error!");
            }
        }
        // Runs for every click; the i != imageCount check keeps the add slot out, so only a filled
        // slot opens the viewer with its path and index.
        for (int i = 0; i < 4; i++) {
            if (tucaoImageViews[i] == v && i != imageCount) {
                Intent intent = new Intent(this, TucaoImageActivity.class);
                intent.putExtra("IMAGE", imagePaths.get(i));
                intent.putExtra("INDEX", i);
                this.startActivityForResult(intent, imageRequestCode);
            }
        }
    }
}
