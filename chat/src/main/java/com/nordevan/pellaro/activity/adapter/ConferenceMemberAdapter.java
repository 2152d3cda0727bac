/*
 * Fills a grid of selected members, each cell an avatar above a one-line name, built in code and
 * reused through convertView. Members arrive as plain objects holding either of two User classes.
 * getView reads the code, display name and avatar URL from whichever class it finds and hands them
 * to AvatarLoader. The caller's list is held, not copied, so after changing it the caller must
 * call notifyDataSetChanged.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;

/**
 * 建群 / 会议时已选成员的头像格子；成员可以是 domain User 或接口的 User（含 GroupMember）.
 */
public class ConferenceMemberAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Caller-owned list of domain or retrofit User objects; a null list shows an empty grid.
     */
    private final List<Object> members;
    private final String groupType;

    public ConferenceMemberAdapter(Context context, List<Object> members, String groupType) {
        this.context = context;
        this.members = members;
        this.groupType = groupType;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        if (convertView == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, dp(6), 0, dp(6));
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Child order matters: the avatar is added first and the name second, and getView
            // finds them again at index 0 and 1 when reusing a cell.
            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(avatar, new LinearLayout.LayoutParams(dp(45), dp(45)));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#666666"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setGravity(Gravity.CENTER);
            // The name is held to 56dp, a little wider than the 45dp avatar, and cut with an
            // ellipsis at the end.
            cell.addView(name, new LinearLayout.LayoutParams(dp(56), ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = cell;
        } else {
            cell = (LinearLayout) convertView;
        }
        Object member = members.get(position);
        String code = null;
        String shown = null;
        String url = null;
        // Any other kind of object leaves code, name and URL null, and those nulls are passed on
        // to the loaders as they are.
        if (member instanceof com.nordevan.pellaro.database.dao.domain.User) {
            com.nordevan.pellaro.database.dao.domain.User user = (com.nordevan.pellaro.database.dao.domain.User) member;
            code = user.getCode();
            shown = user.getShowName();
            url = user.getAvatar();
        } else if (member instanceof com.nordevan.pellaro.retorfit.entity.User) {
            com.nordevan.pellaro.retorfit.entity.User user = (com.nordevan.pellaro.retorfit.entity.User) member;
            code = user.getCode();
            // The nickname wins when it is non-empty; otherwise the username shows, e.g. nickname
            // "" and username "user01" gives "user01".
            shown = !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : user.getUsername();
            url = user.getAvatar();
        }
        ImageView avatar = (ImageView) cell.getChildAt(0);
        TextView name = (TextView) cell.getChildAt(1);
        name.setText(shown);
        // The shown name and a default avatar resource picked from the member code go along with
        // the URL.
        AvatarLoader.loadAvatar(context, avatar, url, shown, AvatarLoader.getDefaultAvatarResId(context, code));
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
