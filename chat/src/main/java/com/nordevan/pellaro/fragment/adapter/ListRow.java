/*
 * Builds one list row in code and lets adapters fill it through chained setters that each return
 * this. The constructor builds the whole view tree once and stores the ListRow as the root's tag,
 * and of() gets it back from a recycled view. A recycled row keeps whatever the previous position
 * set, so callers reset the header, the check box and the right-hand texts on each bind. dp and
 * letterOfName are static helpers that the adapters share.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;

/**
 * The row the contact, search and picker lists draw (built in code): an optional section header above a line with
 * a check box, an avatar, a title and subtitle, and a text on the right. Kept as the row view's tag for reuse.
 */
public class ListRow {

    public final LinearLayout root;
    public final TextView header;
    /**
     * The adapters attach row click listeners to this line, not to root, so a tap on a visible
     * header triggers nothing.
     */
    public final LinearLayout line;
    public final CheckBox check;
    public final ImageView avatar;
    public final TextView title;
    public final TextView subtitle;
    public final TextView action;
    public final TextView action2;

    private ListRow(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        header = new TextView(context);
        header.setPadding(dp(context, 16), dp(context, 4), dp(context, 16), dp(context, 4));
        header.setBackgroundColor(Color.parseColor("#F2F2F2"));
        header.setTextColor(Color.parseColor("#888888"));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Hidden until header(String) is given a non-null text.
        header.setVisibility(View.GONE);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
        line.setMinimumHeight(dp(context, 56));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        check = new CheckBox(context);
        // The check box takes no clicks or focus, so a tap falls through to the line's listener,
        // and the box only mirrors the state that check() sets.
        check.setClickable(false);
        check.setFocusable(false);
        check.setVisibility(View.GONE);
        line.addView(check);

        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
        avatarParams.rightMargin = dp(context, 12);
        line.addView(avatar, avatarParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.parseColor("#222222"));
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitle.setTextColor(Color.parseColor("#888888"));
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setVisibility(View.GONE);
        texts.addView(subtitle);
        // Width 0 with weight 1 gives the text column all the room left between the avatar and the
        // right-hand texts, so a long title is ellipsized instead of pushing them out.
        line.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        action = new TextView(context);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        action.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));
        action.setVisibility(View.GONE);
        line.addView(action);

        action2 = new TextView(context);
        action2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        action2.setPadding(dp(context, 8), dp(context, 4), dp(context, 8), dp(context, 4));
        action2.setVisibility(View.GONE);
        line.addView(action2);

        // This tag is what lets of() recognise the view and reuse this row when the list recycles
        // it.
        root.setTag(this);
    }

    /** The row of a recycled view, or a new one. */
    public static ListRow of(Context context, View convertView) {
        // A recycled view whose tag is null or of another type gets a new row rather than a failed
        // cast.
        if (convertView != null && convertView.getTag() instanceof ListRow) {
            return (ListRow) convertView.getTag();
        }
        return new ListRow(context);
    }

    /**
     * Scales by the screen density and truncates toward zero, e.g. 16dp at density 2.0 gives 32
     * px, and 40dp at 1.5 gives 60 px.
     */
    public static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A header above the line when text is set, none for null. */
    public ListRow header(String text) {
        header.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // With null, the header is hidden and its text is set to empty.
        header.setText(text);
        return this;
    }

    public ListRow text(CharSequence titleText, CharSequence subtitleText) {
        title.setText(titleText);
        // A null or empty subtitle is hidden, so the title sits alone in the vertically centred
        // column.
        subtitle.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
        subtitle.setText(subtitleText);
        return this;
    }

    public ListRow action(CharSequence text) {
        action.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        action.setText(text);
        // Clearing the listeners drops any click handler a previous position attached to this
        // recycled row. Because this also hides action2, action2() has to be called after
        // action().
        action.setOnClickListener(null);
        action2.setVisibility(View.GONE);
        action2.setOnClickListener(null);
        return this;
    }

    /** A second button after the first (set after action()). */
    public ListRow action2(CharSequence text) {
        action2.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        action2.setText(text);
        // The listener is cleared here as well, so a caller that wants a click handler sets it
        // after this call.
        action2.setOnClickListener(null);
        return this;
    }

    /** Shows the check box (checked or not), or hides it when visible is false. */
    public ListRow check(boolean visible, boolean checked) {
        check.setVisibility(visible ? View.VISIBLE : View.GONE);
        check.setChecked(checked);
        return this;
    }

    /** The avatar of a user or group (its picture, else the default of its code). */
    public ListRow avatar(String code, String avatarUrl, String name) {
        // Made visible again because the recycled row may have had noAvatar() applied.
        avatar.setVisibility(View.VISIBLE);
        Context context = avatar.getContext();
        // Any exception while resolving the URL or loading leaves the avatar blank instead of
        // failing the bind.
        try {
            AvatarLoader.loadAvatar(context, avatar, AvatarUrlUtil.getAvatarUrl(avatarUrl), name,
                    AvatarLoader.getAvatarType(context, code));
        } catch (Exception e) {
            avatar.setImageDrawable(null);
        }
        return this;
    }

    public ListRow noAvatar() {
        avatar.setVisibility(View.GONE);
        return this;
    }

    /** The index letter of a name: the first letter of its pinyin, '#' when not A-Z. */
    public static char letterOfName(String name) {
        if (name == null || name.isEmpty()) {
            return '#';
        }
        // Only the first character is converted. If the pinyin conversion throws, the raw
        // character is uppercased instead, so a name beginning with 'b' still yields 'B'. In
        // either case only the first char of the result, uppercased, counts, and anything outside
        // A–Z, such as a digit, gives '#'.
        String first = name.substring(0, 1);
        try {
            first = new com.nordevan.pellaro.utils.PinyinTool().toPinyin(first);
        } catch (Exception e) {
            first = first.toUpperCase();
        }
        char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    public View view() {
        return root;
    }
}
