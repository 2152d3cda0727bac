/*
 * Lets the user pick images, and videos when enabled, from the device media store and returns the
 * pick as the activity result. onCreate reads the limits and any earlier pick from the intent,
 * then builds a grid with an empty adapter and a bottom bar holding an "original" check box.
 * onPostCreate then queries the media store and fills the adapter. The adapter reports taps, check
 * box changes and long presses back to this activity, which keeps the shared selected list and
 * enforces the limits in onCheckedChanged. Both the title bar's right button and an accepted cell
 * tap end in finishWithSelection.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ToastUtils;
import com.photoselector.c.ActivityStarter;
import com.photoselector.model.LocalMedia;
import com.photoselector.util.DisplayUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Picks photos (and videos when "support_video") from the phone's media store; the choice goes
 * back as "photos" (an ArrayList of LocalMedia). Extras: "key_max" (at most, default 9),
 * "is_burn_mode", "support_video", "select_local_media" (those already chosen, kept in the choice),
 * "max_mov_count" (videos at most), "isSupportSelectMultiType" (photos and videos together, default
 * true), "max_mov_duration" (a video's seconds at most). The grid is filled after onCreate, so a
 * subclass may set its own adapter there.
 */
public class PhotoSelectorActivity extends BaseActivity implements PhotoSelectorAdapter.OnItemClickListener,
        PhotoSelectorAdapter.OnCheckedListener, PhotoSelectorAdapter.OnPreviewListener {

    protected static final String TAG = "PhotoSelectorActivity";
    public static final String KEY_PHOTOS = "photos";

    protected GridView photoGridView;
    protected PhotoSelectorAdapter photoAdapter;
    protected LinearLayout bottomLayout;
    protected LinearLayout originalLayout;
    protected CheckBox originalCheck;
    /**
     * These defaults apply when the intent has no extras at all; with extras, each key falls back
     * to the same default inside onCreate.
     */
    protected int maxSelectCount = 9;
    protected int maxVideoCount = Integer.MAX_VALUE;
    /**
     * Seconds; 0, the default, turns the duration limit off.
     */
    protected int maxVideoDuration;
    protected boolean supportMultiType = true;
    protected boolean supportVideo;
    /**
     * The current pick, shared by onCheckedChanged, query (to pre-check cells) and
     * finishWithSelection; items passed in come first, then items in the order the user picked
     * them.
     */
    protected final ArrayList<LocalMedia> selected = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            maxSelectCount = extras.getInt("key_max", 9);
            supportVideo = extras.getBoolean("support_video", false);
            maxVideoCount = extras.getInt("max_mov_count", Integer.MAX_VALUE);
            supportMultiType = extras.getBoolean("isSupportSelectMultiType", true);
            maxVideoDuration = extras.getInt("max_mov_duration", 0);
            // Anything that is not an ArrayList, including a missing key, is ignored; the elements
            // are cast to LocalMedia without a check.
            Object chosen = extras.getSerializable("select_local_media");
            if (chosen instanceof ArrayList) {
                selected.addAll((ArrayList<LocalMedia>) chosen);
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        photoGridView = new GridView(this);
        photoGridView.setNumColumns(DisplayUtils.COLUMNS);
        // Height 0 with weight 1 lets the grid take all the height left above the bottom bar.
        root.addView(photoGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomLayout = new LinearLayout(this);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        originalLayout = new LinearLayout(this);
        originalCheck = new CheckBox(this);
        originalCheck.setText(R.string.original);
        originalLayout.addView(originalCheck);
        bottomLayout.addView(originalLayout);
        root.addView(bottomLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setMidText(R.string.function_album);
        setRightTvText(R.string.ok);
        // The right-hand title view is looked up by id; when it is absent there is no confirm
        // button, and only a cell tap can finish.
        View right = findViewById(R.id.rightLayout);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection();
                }
            });
        }
        // The adapter starts empty; the media store is queried in onPostCreate, once onCreate and
        // any subclass onCreate have run.
        photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<LocalMedia>(),
                DisplayUtils.getItemWidth(this), this, this, this, maxSelectCount, View.VISIBLE);
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The media store queries run on the main thread before the first frame.
        photoAdapter.setItems(loadMedia());
    }

    /** Images (and videos) of the media store, newest first. */
    protected ArrayList<LocalMedia> loadMedia() {
        ArrayList<LocalMedia> list = new ArrayList<>();
        // Keyed by identity rather than equals, so each created item keeps its own date even if
        // two items compare equal; only the sort below reads it.
        final Map<LocalMedia, Long> dateAdded = new IdentityHashMap<>();
        query(list, dateAdded, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Each query already comes back newest first, so sorting is only needed once the video
        // rows are appended. Example: images dated 300 and 100 and a video dated 200 end up as
        // 300, 200, 100.
        if (supportVideo) {
            query(list, dateAdded, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3);
            Collections.sort(list, new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia a, LocalMedia b) {
                    return Long.compare(dateAdded.get(b), dateAdded.get(a));
                }
            });
        }
        return list;
    }

    /**
     * type is 1 for the image query and 3 for the video query; it is stored on each item and
     * decides whether the duration column is read.
     */
    private void query(ArrayList<LocalMedia> list, Map<LocalMedia, Long> dateAdded, android.net.Uri uri, int type) {
        Cursor c = null;
        try {
            String[] columns = type == 3 ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.DURATION} : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
            c = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows without a path, or whose file is no longer on disk, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                LocalMedia m = new LocalMedia(path);
                dateAdded.put(m, c.getLong(1));
                m.setType(type);
                if (type == 3) {
                    // The media store gives video duration in milliseconds.
                    m.setDuration(c.getLong(2));
                }
                // Items passed in as already chosen start checked, matched by equals.
                m.setChecked(selected.contains(m));
                list.add(m);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onItemClick(int position, LocalMedia localMedia) {
        if (localMedia == null) {
            return;
        }
        // A tap on an unchosen cell first goes through the same checks as its check box, and if
        // refused the activity stays open. A tap on a chosen cell finishes at once with the whole
        // pick.
        if (!selected.contains(localMedia)) {
            if (!onCheckedChanged(localMedia, true)) {
                return;
            }
            localMedia.setChecked(true);
        }
        finishWithSelection();
    }

    @Override
    public boolean onCheckedChanged(LocalMedia media, boolean checked) {
        if (checked) {
            // Example: with key_max 9 and 9 items chosen, a tenth is refused.
            if (selected.size() >= maxSelectCount) {
                ToastUtils.show(getString(R.string.select_max_tip, maxSelectCount));
                return false;
            }
            int videos = 0;
            for (LocalMedia m : selected) {
                videos += m.ofVideo() ? 1 : 0;
            }
            // With mixing off, a video is refused while any non-video is chosen (videos < size),
            // and a photo is refused while any video is chosen. Example: two photos chosen gives
            // videos 0 and size 2, so a video is refused.
            if (!supportMultiType && (media.ofVideo() ? videos < selected.size() : videos > 0)) {
                ToastUtils.show(R.string.select_not_both_tip);
                return false;
            }
            if (media.ofVideo() && videos >= maxVideoCount) {
                ToastUtils.show(getResources().getQuantityString(R.plurals.select_max_video_tip, maxVideoCount,
                        maxVideoCount));
                return false;
            }
            // The limit in seconds is multiplied by 1000 to compare with milliseconds, and 1000L
            // keeps the product a long. Example: with a limit of 15, a 16000 ms video is refused.
            if (media.ofVideo() && maxVideoDuration > 0 && media.getDuration() > maxVideoDuration * 1000L) {
                ToastUtils.show(getString(R.string.select_max_video_duration_tip, maxVideoDuration));
                return false;
            }
            if (!selected.contains(media)) {
                selected.add(media);
            }
        } else {
            // Unchecking is never refused.
            selected.remove(media);
        }
        return true;
    }

    @Override
    public void onPreview(int position, LocalMedia media) {
        Bundle bundle = new Bundle();
        // Only the long-pressed item is previewed, under the same "photos" key the result uses.
        bundle.putSerializable("photos", new ArrayList<>(Collections.singletonList(media)));
        ActivityStarter.start(this, PhotoPreviewActivity.class, bundle);
    }

    protected void finishWithSelection() {
        // The original check box state is copied onto each chosen item just before returning.
        boolean original = originalCheck != null && originalCheck.isChecked();
        for (LocalMedia m : selected) {
            m.setOriginalChecked(original);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result gets a copy, so later changes to selected do not reach it.
        bundle.putSerializable(KEY_PHOTOS, (Serializable) new ArrayList<>(selected));
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
