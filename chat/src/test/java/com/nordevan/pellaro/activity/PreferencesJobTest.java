/*
 * Checks that two preferences reach a one-to-one chat room: the text-size slider is dragged to its
 * right end, and a system background is picked and confirmed. The chat is then opened from the
 * chat list, and its message and input must have the largest size and its image view the chosen
 * colour. A message is delivered to the server before login, so the list has a row to open.
 * Screens open one after another from the Intents earlier taps started, through openStarted.
 * Slider touches come from drag, and textView finds the view that holds a message's text.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.activity.setting.PreviewChatBackGroundActivity;
import com.nordevan.pellaro.activity.setting.SelectSysChatBackGroundActivity;
import com.nordevan.pellaro.activity.setting.SetChatBackGroundActivity;
import com.nordevan.pellaro.activity.setting.TextSizeSettingActivity;
import com.nordevan.pellaro.view.SetTextSizeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Preferences: Me tab → general settings → preferences; the largest text size, dragged to on the slider
 * (saved when its page stops), and a system chat background chosen for all chats are what a one-to-one chat room
 * then shows.
 */
@RunWith(ChatTestRunner.class)
public class PreferencesJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void textSizeAndBackgroundReachTheChatRoom() {
        String me = support.server.createAccount(2, "13966667777", "secret123", "Vera");
        String olek = support.server.createAccount(2, "13966668888", "secret456", "Olek");
        long now = System.currentTimeMillis();
        // Raw message JSON from the second account to the first, stamped five seconds in the past,
        // so the conversation exists when the chat list loads.
        support.server.deliver("{\"id\":\"pf-1\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + olek
                + "\",\"sname\":\"Olek\",\"rcode\":\"" + me + "\",\"rname\":\"Vera\",\"time\":" + (now - 5000)
                + ",\"timeval\":\"" + (now - 5000) + "\",\"content\":\"lunch?\",\"body\":{\"content\":\"lunch?\"}}");
        // The Intent the login starts for the hub; it is kept and used again to reopen the hub
        // after the settings screens are closed.
        Intent hubIntent = ChatTestSupport.loginThroughApp("13966667777", "secret123");
        assertNotNull(hubIntent);
        MainActivity hub = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        hub.findViewById(R.id.radio_btn_setting).performClick();
        // Waits up to 3 s for the general settings row after the tab switch; the result is not
        // asserted, the click below just needs the row.
        ChatTestSupport.idleUntil(() -> hub.findViewById(R.id.rl_mine_general_setting) != null, 3000);
        hub.findViewById(R.id.rl_mine_general_setting).performClick();
        GeneralSettingActivity settings = openStarted(GeneralSettingActivity.class).get();
        settings.findViewById(R.id.layout_preferences).performClick();
        PreferenceActivity preferences = openStarted(PreferenceActivity.class).get();

        preferences.findViewById(R.id.rl_set_text_size).performClick();
        ActivityController<TextSizeSettingActivity> textSize = Robolectric.buildActivity(TextSizeSettingActivity.class,
                ChatTestSupport.startedActivity(TextSizeSettingActivity.class, 3000)).setup().visible();
        SetTextSizeView slider = textSize.get().findViewById(R.id.id_set_size_view);
        TextView sample = textSize.get().findViewById(R.id.tv_right_text_content);
        // Text size of the preview before any drag, the baseline for the growth check.
        float standard = sample.getTextSize();
        // the thumb, from the chosen point to the track's right end (35 dp side padding, four steps)
        float side = 35 * slider.getResources().getDisplayMetrics().density;
        // Five size points split the track between the side paddings into four steps. For example,
        // a 1080 px view at density 3 gives side 105 and step (1080 - 210) / 4 = 217.5, so point k
        // sits at 105 + 217.5 k.
        float step = (slider.getWidth() - 2 * side) / 4;
        // dragged past the track's left end, the thumb settles on the smallest size
        drag(slider, side + step * slider.getCurrentProgress(), -step);
        assertEquals(0, slider.getCurrentProgress());
        // From point 0 to width - side, the track's right end, which is the fifth and largest
        // point.
        drag(slider, side + step * slider.getCurrentProgress(), slider.getWidth() - side);
        assertTrue("the preview grows", sample.getTextSize() > standard);
        textSize.pause().stop().destroy();

        preferences.findViewById(R.id.rl_set_chat_background).performClick();
        SetChatBackGroundActivity background = openStarted(SetChatBackGroundActivity.class).get();
        background.findViewById(R.id.rl_select_background).performClick();
        SelectSysChatBackGroundActivity pictures = openStarted(SelectSysChatBackGroundActivity.class).get();
        GridView grid = pictures.findViewById(R.id.id_gv_select_sys_bg);
        // getView(2, null, grid) makes a fresh view for the third picture and clicks it directly,
        // without scrolling or laying out the grid.
        grid.getAdapter().getView(2, null, grid).performClick();
        ActivityController<PreviewChatBackGroundActivity> preview = Robolectric.buildActivity(
                PreviewChatBackGroundActivity.class,
                ChatTestSupport.startedActivity(PreviewChatBackGroundActivity.class, 3000)).setup().visible();
        // The title bar's right button confirms the picture; the preview finishing is taken as the
        // choice being applied.
        preview.get().findViewById(R.id.rightLayout).performClick();
        assertTrue("the background is used", preview.get().isFinishing());
        preview.pause().stop().destroy();
        // Closes the screens opened through support.open before the hub is built again from the
        // same Intent.
        support.closeOpened();

        MainActivity chats = support.open(Robolectric.buildActivity(MainActivity.class, hubIntent)).get();
        ListView list = ChatTestSupport.shownList(chats.findViewById(android.R.id.content));
        assertTrue(ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(list, "Olek") >= 0, 8000));
        // Takes and discards any SingleChatActivity start still pending, so openStarted below gets
        // the one that comes from this row tap.
        ChatTestSupport.nextStarted(SingleChatActivity.class);
        int row = ChatTestSupport.rowOf(list, "Olek");
        list.performItemClick(ChatTestSupport.row(list, row), row, row);
        SingleChatActivity room = openStarted(SingleChatActivity.class).get();
        ListView messages = room.findViewById(R.id.lv_chat);
        assertTrue(ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(messages, "lunch?") >= 0, 5000));
        // The largest setting is expected at font_medium times 1.45; for a font_medium of 20 px
        // that is 29 px, with 0.5 px allowed either way.
        float largest = room.getResources().getDimension(R.dimen.font_medium) * 1.45f;
        TextView message = textView(ChatTestSupport.row(messages, ChatTestSupport.rowOf(messages, "lunch?")), "lunch?");
        assertEquals("the message text has the chosen size", largest, message.getTextSize(), 0.5f);
        EditText input = room.findViewById(R.id.et_input_msg);
        assertEquals("so has the input", largest, input.getTextSize(), 0.5f);
        ImageView roomBackground = room.findViewById(R.id.id_iv_background);
        // The room background must be a plain ColorDrawable of chat_sys_bg_2, the colour expected
        // for the third grid cell; checked for up to 3 s.
        assertTrue("the room shows the chosen background", ChatTestSupport.idleUntil(() -> {
            Drawable shown = roomBackground.getBackground();
            return shown instanceof ColorDrawable
                    && ((ColorDrawable) shown).getColor() == room.getResources().getColor(R.color.chat_sys_bg_2);
        }, 3000));
    }

    /**
     * Depth-first search: returns the view itself if it is a TextView with exactly this text,
     * otherwise the first match among its children in order. A null view or no match gives null.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Three events on a horizontal line through the view's middle: down at fromX, a single move to
     * toX 50 ms later, and up at toX 100 ms later, so the view sees one jump with no steps in
     * between.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Builds the given screen from the Intent that started it, waiting up to 3 s, and opens it
     * through support so it is closed with the other screens.
     */
    private <T extends android.app.Activity> ActivityController<T> openStarted(Class<T> type) {
        return support.open(Robolectric.buildActivity(type, ChatTestSupport.startedActivity(type, 3000)));
    }
}
