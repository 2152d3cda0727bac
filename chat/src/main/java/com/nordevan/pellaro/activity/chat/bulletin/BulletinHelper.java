package com.nordevan.pellaro.activity.chat.bulletin;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.noti.NotificationListActivity;
import com.nordevan.pellaro.database.dao.domain.Group;

/**
 * 群聊页面顶部的群公告提示条：有未读的新公告时显示，点击打开群公告列表.
 */
public class BulletinHelper {

    /**
     * NotificationListActivity type of the group bulletin list.
     */
    private static final int NOTIFICATION_TYPE_GROUP_BULLETIN = 1;

    private Activity activity;
    private TextView bulletinBar;
    private Group group;
    private int iconResId;

    public BulletinHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param group   群
     * @param hasNew  是否有未读的新公告
     */
    public void showBulletin(Group group, boolean hasNew) {
        this.group = group;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (group == null || !hasNew) {
            if (bulletinBar != null) {
                bulletinBar.setVisibility(View.GONE);
            }
            return;
        }
        ensureBar();
        if (bulletinBar != null) {
            bulletinBar.setText(R.string.group_bulletin);
            bulletinBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 公告提示条的图标（有新公告时不同）.
     */
    public void setBulletinIcon(int resId) {
        iconResId = resId;
        if (bulletinBar != null) {
            bulletinBar.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    private void ensureBar() {
        if (bulletinBar != null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        bulletinBar = new TextView(activity);
        bulletinBar.setPadding(pad, pad, pad, pad);
        bulletinBar.setBackgroundColor(Color.rgb(0xff, 0xf4, 0xd6));
        bulletinBar.setTextColor(Color.rgb(0x66, 0x4d, 0x03));
        bulletinBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bulletinBar.setCompoundDrawablePadding(pad);
        if (iconResId != 0) {
            bulletinBar.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        bulletinBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bulletinBar.setVisibility(View.GONE);
                if (group != null && activity != null) {
                    NotificationListActivity.startWithGcode(activity, NOTIFICATION_TYPE_GROUP_BULLETIN, group.getGroupId(), group.getAdminLevel() > Group.MEMBER);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // Below the title bar.
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
        ((FrameLayout) content).addView(bulletinBar, lp);
    }

    public void release() {
        if (bulletinBar != null && bulletinBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bulletinBar.getParent()).removeView(bulletinBar);
        }
        bulletinBar = null;
        group = null;
        activity = null;
    }
}
