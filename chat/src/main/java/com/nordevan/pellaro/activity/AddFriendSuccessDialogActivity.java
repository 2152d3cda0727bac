/*
 * Dialog-styled screen shown after a contact is added. It reads the other user's id and name from
 * the launch extras, shows their avatar and a connection message, and offers either closing or
 * opening a one-to-one chat. onCreate runs its steps in a fixed order: register with
 * ActivityStack, read extras, build views, bind content, attach listeners. Binding needs both the
 * extras and the views, so it comes after them. onDestroy removes the screen from ActivityStack
 * again.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;

/**
 * 加好友成功的提示页面
 **/
public class AddFriendSuccessDialogActivity extends AppCompatActivity {
    /** 对方用户uid */
    private String remoteId;
    /** 对方名称 */
    private String remoteName;
    /** 对方头像imageView */
    private AvatarImageView avatarView;
    /** 与对方建立联系的提示文字 */
    private TextView tipView;
    /** “开始聊天” ui按钮 */
    private TextView sendMessageView;
    /** “好” ui按钮 */
    private TextView okView;

    private void readIntentExtras() {
        Bundle intentExtras = getIntent().getExtras();
        // With no extras both fields stay null; bindContent then shows an empty name in the
        // message.
        if (intentExtras == null) {
            return;
        }
        remoteId = intentExtras.getString("remote_id");
        remoteName = intentExtras.getString("remote_name");
    }

    /**
     * 打开该页面
     * @param context 上下文
     * @param remoteId 对方用户id
     * @param remoteName 对方名称
     */
    public static void start(Context context, String remoteId, String remoteName) {
        // These keys must match the ones read back in readIntentExtras.
        Bundle extra = new Bundle();
        extra.putString("remote_id", remoteId);
        extra.putString("remote_name", remoteName);
        ActivityUtils.openActivityWithBundle(context, AddFriendSuccessDialogActivity.class, extra);
    }

    private void initViews() {
        setContentView(R.layout.add_friend_success_dialog);

        // The decor view gets 5 pixels of padding on every side, and the window is made
        // full-width, as tall as its content, and pinned to the top of the screen.
        Window dialogWindow = this.getWindow();
        //设置dialog的边距
        dialogWindow.getDecorView().setPadding(5, 5, 5, 5);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); //获取当前活动窗口的属性
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度占满
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;//对话框内容置顶
        dialogWindow.setAttributes(layoutParams);//设置生效

        avatarView = findViewById(R.id.iv_head);
        tipView = findViewById(R.id.tv_add_friend_success_tip);
        okView = findViewById(R.id.tv_ok);
        sendMessageView = findViewById(R.id.tv_send_message);
    }

    private void bindContent() {
        //生成头像颜色索引
        int avaIndex = AvatarLoader.getAvatarColor(this, remoteId);
        //根据用户uid生成头像的url
        String imageUrl = null;
        // If the avatar file lookup or URL conversion throws, imageUrl stays null and is still
        // passed to loadAvatar.
        try {
            imageUrl = AvatarUrlUtil.toUrl(AvatarCache.getAvatarFile(remoteId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadAvatar receives remoteName as read from the extras, before the null-to-empty
        // replacement below.
        AvatarLoader.loadAvatar(this, avatarView, imageUrl, remoteName, avaIndex);
        String message = getString(R.string.you_and_wright_has_been_connected);
        if (remoteName == null) {
            remoteName = "";
        }
        // The string resource is used as a format pattern with remoteName as its argument;
        // replacing null with "" first keeps the text "null" out of the message.
        message = String.format(message, remoteName);
        tipView.setText(message);
    }

    private void setListeners() {
        //“好”ui按钮点击监听
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 suppresses the close animation, so the dialog disappears at once.
                overridePendingTransition(0, 0);
            }
        });

        //“开始聊天”ui按钮点击监听
        sendMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is launched before this screen finishes, with the same id and name it
                // was opened with.
                SingleChatActivity.launch(AddFriendSuccessDialogActivity.this,
                        remoteId, remoteName);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加ActivityStack管理
        ActivityStack.getInstance().addActivity(this);
        //从intent中读取对方用户uid和名称参数
        readIntentExtras();
        //初始化ui组件
        initViews();
        //绑定内容
        bindContent();
        //添加响应监听
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除ActivityStack管理
        ActivityStack.getInstance().removeActivity(this);
    }

}
