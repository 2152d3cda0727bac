/*
 * Shows the stickers of one custom emotion package in a 4-column grid and lets the user delete a
 * selected subset. onCreate reads the package ID from the launch extras, builds the views and
 * loads the list asynchronously through EmotionManager. The right title button toggles edit mode,
 * which the adapter uses for selection. The delete button stays disabled until the adapter reports
 * a non-empty selection. A successful delete broadcasts the remaining emotions and closes the
 * screen.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.EmotionManagerAdapter;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.event.DeleteEmotionEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.EdgingItemDecoration;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.Map;

public class SelfDefEmotionManagerActivity extends BaseActivity {

  /**
   * Stays null when the activity starts without extras. It is passed as is to both load and
   * delete.
   */
  private String packageId;
  private boolean editMode = false;
  private EmotionManagerAdapter emotionAdapter;
  /**
   * RecyclerView holding the sticker grid.
   */
  private RecyclerView packageIdField;
  private TextView deleteTextView;

  private void readPackageIdFromIntent() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      this.packageId = bundle.getString("emotion_package_id");
    }
  }

  public static void launch(Context context, String packageId) {
    Bundle bundle = new Bundle();
    bundle.putString("emotion_package_id", packageId);
    ActivityUtils.startActivity(context, SelfDefEmotionManagerActivity.class, bundle);
  }

  private void showEmotionList(List<Emotion> emotions) {
    // The adapter is created on the first successful load, so earlier edit-mode toggles are
    // applied to it here. Later loads only replace the data.
    if (this.emotionAdapter == null) {
      this.emotionAdapter = new EmotionManagerAdapter(this);
      this.packageIdField.setAdapter(this.emotionAdapter);
      this.emotionAdapter.setEditMode(this.editMode);
      this.emotionAdapter.setOnSelectionChangeListener(new EmotionManagerAdapter.SelectionChangeListener() {
        @Override
        public void onSelectionChanged(Map<String, Emotion> emotionMap) {
          // The delete button follows the selection: an empty map disables it and greys its text,
          // and 2 selected stickers enable it with the highlight colour.
          if (emotionMap.size() == 0) {
            deleteTextView.setEnabled(false);
            deleteTextView.setTextColor(getResources().getColor(R.color.text_gray));
          } else {
            deleteTextView.setEnabled(true);
            deleteTextView.setTextColor(getResources().getColor(R.color.unbind_tip_bg_normal));
          }
        }
      });
    }
    this.emotionAdapter.setData(emotions);
    this.emotionAdapter.notifyDataSetChanged();
  }

  private void updateRightText() {
    setRightTvText(this.editMode ? R.string.cancel : R.string.self_def_emotion_edit);
  }

  /**
   * Before the first load the adapter does not exist, and the mode is applied when it is created.
   */
  private void refreshAdapterEditMode() {
    if (this.emotionAdapter != null) {
      this.emotionAdapter.setEditMode(this.editMode);
    }
  }

  private void initContentView() {
    setMidText(R.string.added_stickers);
    updateRightText();
    setContentView(R.layout.page_self_def_emotion_manager);
    deleteTextView= (TextView) findViewById(R.id.tv_delete);
    // Starts disabled because nothing is selected yet.
    deleteTextView.setEnabled(false);
    initRecyclerView();
  }

  private void initRecyclerView() {
    packageIdField = (RecyclerView) findViewById(R.id.rv_self_def_panel);
    int mEdgingSize = (int) getResources().getDimension(R.dimen.edging_size);
    packageIdField.setLayoutManager(new GridLayoutManager(this, 4));
    packageIdField.addItemDecoration(new EdgingItemDecoration(this, mEdgingSize, R.color.edging_gray));
  }


    private void bindDeleteClick() {
    deleteTextView.setOnClickListener(this);
  }

  /**
   * An empty selection is only logged. On success the remaining emotions are posted as a
   * DeleteEmotionEvent and the screen closes. On failure the dialog is dismissed and the screen
   * stays.
   */
  private void deleteSelectedEmotions() {
    Map<String, Emotion> deleteEmotionMap = emotionAdapter.getSelectedEmotions();
    if (deleteEmotionMap == null || deleteEmotionMap.size() == 0) {
      LogUtils.log(TAG, "clickDelete select deleteEmotionMap is null>error!");
      return;
    }
    showProgressDialog(R.string.in_processing);
    EmotionManager.getInstance().deleteEmotions(SelfDefEmotionManagerActivity.this,packageId,deleteEmotionMap, new EmotionManager.DeleteCallback() {
      @Override public void onDeleteFailed() {
        LogUtils.log(TAG, "deleteEmotionFailed");
        dismissProgressDialog();
      }

      @Override public void onDeleteSuccess(List<Emotion> emotions) {
        LogUtils.log(TAG, "deleteEmotionSuccess");
        dismissProgressDialog();
        EventBus.getDefault().post(new DeleteEmotionEvent(emotions));
        finish();
      }
    });

  }

  private void loadEmotions() {
    loadEmotionListFromConfig();
  }

  private void loadEmotionListFromConfig() {
    EmotionManager.getInstance().loadEmotionList(this, packageId, new EmotionManager.EmotionLoadCallback() {
      @Override public void onLoading() {
        LogUtils.log(TAG, "loadingEmotionListFromConfig");
      }

      @Override public void onFailed(Exception e) {
        // A failed load is only logged, so the grid stays empty.
        LogUtils.log(TAG, "loadEmotionListFromConfigFailed\n" + ExceptionUtils.format(e));
      }

      @Override public void onSuccess(List<Emotion> emotionList) {
        LogUtils.log(TAG, "loadEmotionListFromConfigSuccess");
        showEmotionList(emotionList);
      }
    });
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.rightLayout) {
      // Each tap flips the mode, pushes it to the adapter and swaps the title text between edit
      // and cancel.
      editMode = !editMode;
      refreshAdapterEditMode();
      updateRightText();
    } else if (id == R.id.tv_delete) {
      deleteSelectedEmotions();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The package ID must be read before loadEmotions uses it, and the content view must exist
    // before bindDeleteClick uses deleteTextView.
    readPackageIdFromIntent();
    initContentView();
    bindDeleteClick();
    loadEmotions();
  }
}
