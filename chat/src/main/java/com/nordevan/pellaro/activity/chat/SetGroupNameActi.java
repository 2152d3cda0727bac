/*
 * Lets the user name a new group or conference before going on, showing the selected members in a
 * grid. onCreate finds the views and locks the next button, then reads "group_type" to choose the
 * title, the hint text and, for type "2", a ten-character limit, and finally loads content. Two
 * background tasks read GroupMemberManager. One builds a default name from the first selected
 * users, which becomes the field's hint and unlocks the button, and the other builds the grid
 * list. Text typed here is saved to the manager in onPause and restored on the next load.
 */
package com.nordevan.pellaro.activity.chat;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.adapter.ConferenceMemberAdapter;
import com.nordevan.pellaro.cache.GroupMemberManager;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.LockableButton;

import java.util.List;
import java.util.concurrent.Callable;

public class SetGroupNameActi extends KeyBoardControlActi implements ClearEditText.OnTextEmptyListener {
  private GridView memberGrid;
  private ConferenceMemberAdapter memberAdapter;

  private String groupType;//区分群和会议

  private LockableButton nextButton;

  /**
   * Stays unbounded unless type "2" sets it to 10 and installs a matching LengthFilter on
   * nameEdit.
   */
  private int maxNameLength = Integer.MAX_VALUE;

  private ClearEditText nameEdit;

  /**
   * Default name built from member names; while it is non-empty, an empty field neither locks the
   * button nor blocks the next step.
   */
  private String groupNameText;

  private TextView hintText;

  private void initType() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      groupType = bundle.getString("group_type");
    }
    //群名称和会议名称
    if (groupType.equals("1")) {
      setMidText(R.string.set_group_name);
      hintText.setText(getString(R.string.hint_group_name));
    } else if (groupType.equals("2")) {
      setMidText(R.string.set_conference_name);
      hintText.setText(getString(R.string.conference_name));
      maxNameLength = 10;
      nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength)});
    }
  }

  private void initViews() {
    setLeftTvText(R.string.back);
    setContentView(R.layout.page_set_group_name);
    setRightTvText(R.string.cancel);
    hintText = findViewById(R.id.tv_group_name);
    nameEdit = findViewById(R.id.edit_group_name);
    nextButton = findViewById(R.id.text_next_step);
    memberGrid = findViewById(R.id.gridview);

    nameEdit.setTextEmptyListener(this);
    // The button stays locked until loadMemberNames reaches its UI-thread continuation and unlocks
    // it.
    nextButton.setOnClickListener(this);
    //先锁住按钮
    nextButton.lock();
  }

  //在GridView加载群成员
  private void loadContent() {
    loadMemberNames();
    loadMemberGrid();
  }

  //显示群成员的名称
  private void loadMemberNames() {
    Task.call(new Callable<String>() {
      @Override
      public String call() {
        List<Object> contacts = GroupMemberManager.getInstance().getSelectedContacts();
        if (contacts != null && contacts.size() > 0) {
          StringBuffer sb = new StringBuffer();
          // The condition i <= 2 reads at most the first three contacts; non-User entries are
          // skipped but still count toward those three.
          for (int i = 0; i < contacts.size() && i <= 2; i++) {
            Object tmp = contacts.get(i);
            if (tmp != null && tmp instanceof User) {
              User userTmp = (User) tmp;
              sb.append(userTmp.getUsername());
              sb.append(",");
            }
          }
          groupNameText = sb.toString();
          if (groupNameText.length() > 1) {
            // Removes the trailing comma. For users A, B, C, D the buffer "A,B,C," becomes
            // "A,B,C", and because there are more than three contacts the etc string is appended.
            groupNameText = groupNameText.substring(0, groupNameText.length() - 1);
          }
          if (groupNameText.length() > 0 && contacts.size() > 3) {
            groupNameText = groupNameText + getString(R.string.etc);
          }
        }
        // With no contacts, groupNameText keeps whatever value it already had.
        return groupNameText;
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
      @Override
      public Void then(Task<String> task) {
        nameEdit.setHint(groupNameText);
        // A name saved by onPause becomes the field text, with the cursor placed after it; the
        // generated name stays only as the hint.
        String lastSetGroupName = GroupMemberManager.getInstance().getLastGroupName();
        if (!TextUtils.isEmpty(lastSetGroupName)) {
          nameEdit.setText(lastSetGroupName);
          nameEdit.setSelection(nameEdit.getText().length());
        }
        nextButton.unlock();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  //加载GridView
  public void loadMemberGrid() {
    Task.call(new Callable<List<Object>>() {
      @Override
      public List<Object> call() {
        return GroupMemberManager.getInstance().buildMemberList(groupType, null);
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
      @Override
      public Void then(Task<List<Object>> pTask) {
        List<Object> members = pTask.getResult();
        // The adapter keeps the list it was built with, so each new list gets a new adapter.
        memberAdapter = new ConferenceMemberAdapter(SetGroupNameActi.this, members, groupType);
        memberGrid.setAdapter(memberAdapter);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void onTextEmptyChanged(View view, boolean isEmpty) {
    // Locks only when the field is empty and no generated name exists, so a default name lets the
    // user continue with an empty field.
    if (isEmpty && TextUtils.isEmpty(groupNameText)) {
      nextButton.lock();
    } else {
      nextButton.unlock();
    }
  }

  @Override
  public void onClick(View pView) {
    super.onClick(pView);
    int viewId = pView.getId();
    if (viewId == R.id.text_next_step) {
      //校验群名
      String groupTmpName = nameEdit.getText().toString().trim();
      // An empty field falls back to the generated name; only when both are empty does the press
      // stop with a toast.
      if (TextUtils.isEmpty(groupTmpName) && TextUtils.isEmpty(groupNameText)) {
        toast(R.string.toast_group_name_not_empty);
        return;
      }
      if (TextUtils.isEmpty(groupTmpName)) {
        groupTmpName = groupNameText;
      }
    } else if (viewId == R.id.rightLayout) {
      //右侧按钮关闭，返回主界面
      ActivityUtils.returnTo(this, MainActivity.class);
      // Clears the generated name before closing this screen.
      groupNameText = new String();
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    // initType needs hintText and nameEdit from initViews, and loadContent needs groupType from
    // initType, so this order is required.
    initType();
    loadContent();
  }

  /**
   * Rebuilds both the grid and the default name when a RefreshAddGroupMemEvent arrives on the main
   * thread.
   */
  public void onEventMainThread(RefreshAddGroupMemEvent event) {
    LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
    loadMemberGrid();
    loadMemberNames();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the raw, untrimmed field text so loadMemberNames can restore it when the screen loads
    // again.
    GroupMemberManager.getInstance().setLastGroupName(nameEdit.getText().toString());
  }

}
