/*
 * Opens a to-do notification list screen whose content is a single fragment chosen by an int type
 * carried in the launch Intent. createIntent packs the type, an optional group code and a
 * create-bulletin flag into extras, and start and startWithGcode launch with that Intent. onCreate
 * reads the extras into fields, sets the layout, then passes the same three values to the fragment
 * it places in layout_content. Type 0 shows system messages and type 1 group bulletins; any other
 * type leaves the container empty.
 */
package com.nordevan.pellaro.activity.noti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.fragment.noti.GroupBulletinListFragment;
import com.nordevan.pellaro.fragment.noti.SystemMessageListFragment;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * <p>Title:NotificationListActivity </p>
 * <p>Description:待办消息列表 </p>
 */
public class NotificationListActivity extends BaseActivity {

    /**
     * Assigned in setupFragmentManager just before showFragment uses it, so showFragment cannot
     * run earlier without hitting a null manager.
     */
    private FragmentManager fragmentManager;

    private int notificationType;

    private String groupBulletinGcode;

    private boolean canNewGroupBulletin;

    /**
     * 从Intent中获得Extra中的数据
     */
    private void readIntentExtras() {
        // With no bundle, or with keys missing, the fields stay at or fall back to 0, null and
        // false, so the system message list (type 0) is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.i(TAG, "getIntentBundle bundle -> null!");
            return;
        }
        notificationType = bundle.getInt("notification_type");
        groupBulletinGcode = bundle.getString("group_bulletin_gcode");
        canNewGroupBulletin = bundle.getBoolean("can_new_group_bulletin");
    }

    private void showFragment(int type) {
        Fragment fragment = null;
        switch (type) {
            case 0:
                fragment = new SystemMessageListFragment();
                break;
            case 1:
                fragment = new GroupBulletinListFragment();
                break;
            default:
                LogUtils.i(TAG, "showFragment type="
                        + type
                        + " type is not support>!");
                // Returning here skips the transaction, so an unknown type such as 2 leaves only
                // the empty layout on screen.
                return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", type);
        // The group code is forwarded only when non-empty, matching createIntent, so an empty
        // string reaches the fragment as an absent key.
        if (!TextUtils.isEmpty(groupBulletinGcode)) {
            bundle.putString("group_bulletin_gcode", groupBulletinGcode);
        }
        bundle.putBoolean("can_new_group_bulletin", canNewGroupBulletin);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_content, fragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost of the change being lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 启动通知列表
     *
     * @param context          context
     * @param notificationType Extra type
     */
    public static void start(Context context, int notificationType) {
        // Passing null and false means no group_bulletin_gcode extra is written and creating
        // bulletins is not allowed.
        context.startActivity(createIntent(context, notificationType, null, false));
    }

    /**
     * 启动通知列表
     *
     * @param context             context
     * @param notificationType    type
     * @param gcode               群组号
     * @param canNewGroupBulletin Create group bulletin permission
     */
    public static void startWithGcode(
            Context context,
            int notificationType,
            String gcode,
            boolean canNewGroupBulletin) {
        context.startActivity(createIntent(context, notificationType, gcode, canNewGroupBulletin));
    }

    /**
     * 启动Intent
     *
     * @param context             context
     * @param notificationType    Extra type
     * @param gcode               group code
     * @param canNewGroupBulletin Create group bulletin permission
     * @return Intent
     */
    public static Intent createIntent(Context context, int notificationType, String gcode, boolean canNewGroupBulletin) {
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", notificationType);
        if (!TextUtils.isEmpty(gcode)) {
            bundle.putString("group_bulletin_gcode", gcode);
        }
        bundle.putBoolean("can_new_group_bulletin", canNewGroupBulletin);
        intent = new Intent(context, NotificationListActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    private void setupView() {
        setTitleBarVisiable(View.GONE);
        // Must run before setupFragmentManager so the layout_content container exists when the
        // fragment is placed into it.
        setContentView(R.layout.page_notification);
    }

    private void setupFragmentManager() {
        fragmentManager = getSupportFragmentManager();
        showFragment(notificationType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, because showFragment copies the fields into the fragment's
        // arguments.
        readIntentExtras();
        setupView();
        setupFragmentManager();
    }
}
