/*
 * Robolectric runs four calendar scenarios against the fake server, after a login through the app.
 * Each screen a step opens is caught with startedActivity, built with open() and tracked in
 * `opened`; closeFinished destroys those that finished, as the system would. The local store is
 * read through DatabaseManager and scheduled alarms through ShadowAlarmManager. A reminder is
 * delivered by calling CalendarReceiver.onReceive with the alarm's saved intent. Dialogs are
 * handled by tapInDialog, which searches the latest dialog's views with findText and taps through
 * tap, which climbs to the nearest view with a click listener.
 */
package com.nordevan.pellaro.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.CalendarEvent;
import com.nordevan.pellaro.receiver.CalendarReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Calendar, from the Workbench: a day picked in CalendarActivity, an event typed into
 * CreateCalendarEventActivity with a weekly repeat chosen in RepeatSelectActivity is saved on the server and kept
 * locally; opened from the calendar's list it is edited (all repeats); its reminder is an alarm for CalendarReceiver,
 * which, when it goes off, shows the reminder dialog whose "learn more" opens the event; deleted there (all repeats)
 * it leaves the store and its reminder is cancelled. An event made from a chat's "+" menu is sent into the chat, its
 * row showing the event on both sides.
 */
@RunWith(ChatTestRunner.class)
public class CalendarJobTest {

    /**
     * Started anew in setUp and stopped last in tearDown.
     */
    private ChatTestSupport support;
    /**
     * Every screen open() builds plus the hubs; the first entry is the hub in every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Screens the app already finished can throw on closing; each is closed separately so the
        // rest, and support.stop, still run.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished by the app
            }
        }
        support.stop();
    }

    @Test
    public void eventWithRepeatIsSavedAndItsReminderOpensIt() {
        support.server.createAccount(2, "13933334444", "cal12345", "Rune");
        Intent hub = ChatTestSupport.loginThroughApp("13933334444", "cal12345");
        assertNotNull(hub);
        opened.add(ChatTestSupport.openWorkbench(hub));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        // workbenchApp finds the cell named Calendar in the hub's Workbench grid.
        ChatTestSupport.workbenchApp(opened.get(0).get(), "Calendar").performClick();
        CalendarActivity calendar = open(ChatTestSupport.startedActivity(CalendarActivity.class, 3000));
        CalendarView shown = calendar.findViewById(R.id.calendarView);
        // The calendar's height while it shows a single week, read before the month is opened.
        int weekHigh = shown.getHeight();
        tap(calendar.findViewById(R.id.iv_expand_shrink));
        // After the tap the layout is expanded, and the control's background is the word_week
        // drawable, offering the way back to the week.
        assertTrue("Month opens the month; the control then offers the week", ((com.haibin.calendarview.CalendarLayout) calendar
                .findViewById(R.id.calendarLayout)).isExpand() && shadowOf(calendar.findViewById(R.id.iv_expand_shrink).getBackground())
                .getCreatedFromResId() == R.drawable.word_week);
        // Once layout settles, the month must be one week row high per row of days: with 35 items
        // there are 5 rows, so a 100 px week gives 500 px; the product comes before the division
        // by 7.
        assertTrue("the week it opened on was one row of the month high", ChatTestSupport.idleUntil(() -> !shown.isLayoutRequested(), 3000)
                && weekHigh * shown.getMonthPager().getCurrentShowMonthView().getItems().size() / 7 == shown.getHeight());

        Calendar day = Calendar.getInstance();
        // Scrolls to two days from today; CalendarView takes 1-based months, hence the +1 on
        // Calendar.MONTH.
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((CalendarView) calendar.findViewById(R.id.calendarView)).scrollToCalendar(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        android.graphics.drawable.Drawable add = ((android.widget.ImageView) calendar.findViewById(R.id.iv_add_calendar_event)).getDrawable();
        // The add control's drawable must be wider than it is tall.
        assertTrue("the calendar's Add-event is a face with its word", add != null && add.getIntrinsicWidth() > add.getIntrinsicHeight());
        calendar.findViewById(R.id.iv_add_calendar_event).performClick();
        CreateCalendarEventActivity create = open(ChatTestSupport.startedActivity(CreateCalendarEventActivity.class, 3000));
        ((EditText) create.findViewById(R.id.edit_calendar_content)).setText("Harbour inspection");

        create.findViewById(R.id.rl_repeat).performClick();
        RepeatSelectActivity repeat = open(ChatTestSupport.startedActivity(RepeatSelectActivity.class, 3000));
        String weekly = repeat.getString(R.string.repeat_every_week);
        // Picks the weekly row by its text; picking must finish the repeat page at once.
        findText(repeat.findViewById(R.id.iv_repear_list), weekly).performClick();
        assertTrue(repeat.isFinishing());
        // Destroys the finished repeat page, so the create page is the top screen again.
        closeFinished();
        // The wait's result is ignored; the assertEquals that follows gives the failure message.
        ChatTestSupport.idleUntil(() -> weekly.equals(((TextView) create.findViewById(R.id.iv_repeat_content)).getText()
                .toString()), 2000);
        assertEquals(weekly, ((TextView) create.findViewById(R.id.iv_repeat_content)).getText().toString());

        create.findViewById(R.id.rightLayout).performClick();
        assertTrue("the event is saved and the page closes", ChatTestSupport.idleUntil(() -> create.isFinishing()
                && DatabaseManager.queryAll(CalendarEvent.class).size() == 1, 8000));
        closeFinished();
        List<CalendarEvent> stored = DatabaseManager.queryAll(CalendarEvent.class);
        assertEquals(1, stored.size());
        assertEquals("Harbour inspection", stored.get(0).getTitle());
        // The stored repeat value the weekly choice produced.
        assertEquals(1, stored.get(0).getRepeats());
        // A positive id, so the save reached the server.
        assertTrue(stored.get(0).getEventId() > 0);

        // edit: the event in the calendar's list, its detail's "more" menu, edit all repeats, a new title saved
        View listed = waitForText(calendar, "Harbour inspection");
        tap(listed);
        CalendarEventDetailActivity edit = open(ChatTestSupport.startedActivity(CalendarEventDetailActivity.class, 3000));
        // On the detail page the title bar's right button opens the menu with edit and delete.
        edit.findViewById(R.id.rightLayout).performClick();
        tapInDialog(edit.getString(R.string.calendar_edit_item));
        tapInDialog(edit.getString(R.string.repeat_dialog_edit_all));
        ((EditText) edit.findViewById(R.id.edit_calendar_content)).setText("Harbour inspection with divers");
        edit.findViewById(R.id.rightLayout).performClick();
        assertTrue("the change is saved and the page closes", ChatTestSupport.idleUntil(() -> edit.isFinishing()
                && DatabaseManager.queryAll(CalendarEvent.class).size() == 1 && "Harbour inspection with divers"
                .equals(DatabaseManager.queryAll(CalendarEvent.class).get(0).getTitle()), 8000));
        closeFinished();
        stored = DatabaseManager.queryAll(CalendarEvent.class);
        assertEquals(1, stored.size());
        assertEquals("Harbour inspection with divers", stored.get(0).getTitle());
        assertEquals(1, stored.get(0).getRepeats());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // The alarm time expected 15 minutes before the start: a start of 3,600 s gives 3,600,000
        // ms − 900,000 = 2,700,000 ms.
        long remindAt = stored.get(0).getStartTimeSecond() * 1000L - 15 * 60000L;
        // The saved intent's "calendar" extra must also carry the new title, so the scheduled
        // alarm reflects the edit.
        assertTrue("the reminder is scheduled 15 minutes before the start", ChatTestSupport.idleUntil(
                () -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().getTriggerAtMs() == remindAt
                        && String.valueOf(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                        .getStringExtra("calendar")).contains("with divers"), 5000));
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CalendarReceiver.class.getName(), fired.getComponent().getClassName());

        // the alarm goes off while the calendar is on screen
        new CalendarReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        assertTrue("the reminder dialog shows", ChatTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        tapInDialog(calendar.getString(R.string.calendar_learn_more));
        Intent detail = ChatTestSupport.startedActivity(CalendarEventDetailActivity.class, 3000);
        assertNotNull("learn more opens the event", detail);
        CalendarEventDetailActivity page = open(detail);
        assertNotNull(waitForText(page, "Harbour inspection with divers"));

        // delete: all repeats, from the detail's "more" menu
        page.findViewById(R.id.rightLayout).performClick();
        tapInDialog(page.getString(R.string.calendar_delete));
        tapInDialog(page.getString(R.string.repeat_dialog_delete_all));
        // Deleting all repeats leaves the local store empty and drops the scheduled alarm.
        assertTrue("the event is deleted and the page closes", ChatTestSupport.idleUntil(page::isFinishing, 8000));
        assertEquals(0, DatabaseManager.queryAll(CalendarEvent.class).size());
        assertTrue("its reminder is cancelled", ChatTestSupport.idleUntil(() -> alarms.peekNextScheduledAlarm() == null, 3000));

        // the chats tab lists the calendar's own chat (where reminders arrive) under the user's name
        android.app.Activity main = opened.get(0).get();
        main.findViewById(R.id.radio_btn_chat).performClick();
        // shownList finds the list showing under the hub's content view.
        ListView chats = ChatTestSupport.shownList(main.findViewById(android.R.id.content));
        assertTrue("the own chat is listed as Rune",
                ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(chats, "Rune") >= 0, 8000));
        int own = ChatTestSupport.rowOf(chats, "Rune");
        // The row's position is also passed as its item id.
        chats.performItemClick(ChatTestSupport.row(chats, own), own, own);
        // Up to 60 s for the chat to open.
        android.app.Activity self = open(ChatTestSupport.startedActivity(SingleChatActivity.class, 60000));
        assertTrue("it opens as Rune(Myself) and shows the calendar's tip", ChatTestSupport.idleUntil(() -> ("Rune("
                + self.getString(R.string.myself) + ")").equals(((TextView) self.findViewById(R.id.midTxt)).getText().toString())
                && ChatTestSupport.rowOf(self.findViewById(R.id.lv_chat), self.getString(R.string.calendar_self_chat_tip)) >= 0, 60000));
    }

    @Test
    public void anEventMadeInAChatShowsInItsRowsOnBothSides() throws Exception {
        support.server.createAccount(2, "13933336666", "cal24680", "Rune");
        String olek = support.server.createAccount(2, "13933337777", "cal13579", "Olek");
        // Registers a SIP instance for Olek through the server's API; the returned `reg` is later
        // used to look up what his registration received.
        String olekReg = support.post("/api/sip/register", null, "user", olek, "password", "cal13579",
                "instance", "olek-phone").get("reg").getAsString();
        // Rune logs in through the app, and the hub is built straight from the returned intent.
        opened.add(Robolectric.buildActivity(MainActivity.class, ChatTestSupport.loginThroughApp("13933336666", "cal24680"))
                .setup().visible());
        SingleChatActivity.launch(opened.get(0).get(), olek, "Olek");
        SingleChatActivity room = open(ChatTestSupport.startedActivity(SingleChatActivity.class, 60000));
        room.findViewById(R.id.btn_add_file).performClick();
        // A condition that never holds, so this only idles the main thread for 300 ms while the
        // "+" menu opens.
        ChatTestSupport.idleUntil(() -> false, 300);
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        // menuCell finds the menu cell labelled with the calendar string.
        ChatTestSupport.menuCell(room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.calendar)).performClick();
        CreateCalendarEventActivity create = open(ChatTestSupport.startedActivity(CreateCalendarEventActivity.class, 3000));
        // Opened from a chat, the create page's button reads Send.
        assertEquals("the page's button sends the event", "Send", ((TextView) create.findViewById(R.id.rightTextView)).getText().toString());
        ((EditText) create.findViewById(R.id.edit_calendar_content)).setText("Ferry drill");
        create.findViewById(R.id.rightLayout).performClick();
        ListView rows = room.findViewById(R.id.lv_chat);
        // A one-element array lets the lambda keep the row text it found for the check on Olek's
        // side.
        String[] shown = new String[1];
        // Searches every row's texts for one that begins with the title followed by a newline, and
        // keeps the whole text.
        assertTrue("the event's row in the chat shows its title", ChatTestSupport.idleUntil(() -> (shown[0] = IntStream
                .range(0, rows.getCount()).boxed().flatMap(i -> ChatTestSupport.texts(ChatTestSupport.row(rows, i)).stream())
                .filter(t -> t.startsWith("Ferry drill\n")).findFirst().orElse(null)) != null, 60000));
        // sipMessage is non-null once Olek's registration received a message with exactly the text
        // the row shows.
        assertTrue("Olek's registration gets the event with the row's text", ChatTestSupport.idleUntil(
                () -> support.sipMessage(olekReg, shown[0]) != null, 60000));
    }

    @Test
    public void eventWithoutTitleIsNotSavedOneWithoutEndIs() {
        support.server.createAccount(2, "13933335555", "cal67890", "Sanna");
        Intent hub = ChatTestSupport.loginThroughApp("13933335555", "cal67890");
        assertNotNull(hub);
        opened.add(ChatTestSupport.openWorkbench(hub));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        ChatTestSupport.workbenchApp(opened.get(0).get(), "Calendar").performClick();
        CalendarActivity calendar = open(ChatTestSupport.startedActivity(CalendarActivity.class, 3000));
        calendar.findViewById(R.id.iv_add_calendar_event).performClick();
        CreateCalendarEventActivity create = open(ChatTestSupport.startedActivity(CreateCalendarEventActivity.class, 3000));

        // Saving without a title must show the title-required toast and keep the page open with
        // nothing stored.
        create.findViewById(R.id.rightLayout).performClick();
        // Only idles 500 ms so the toast is shown before it is read.
        ChatTestSupport.idleUntil(() -> false, 500);
        assertEquals(create.getString(R.string.calendar_title_is_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue("the page stays open", !create.isFinishing());
        assertEquals(0, DatabaseManager.queryAll(CalendarEvent.class).size());

        // with a title and its end cleared in the end's picker, the event is saved with no end
        ((EditText) create.findViewById(R.id.edit_calendar_content)).setText("Open-ended watch");
        create.findViewById(R.id.rl_end).performClick();
        // The end picker's clear button empties the end.
        tapInDialog(create.getString(R.string.picker_clear));
        create.findViewById(R.id.rightLayout).performClick();
        // An end of 0 seconds is what the store holds for an event with no end.
        assertTrue("the event with no end is saved and the page closes", ChatTestSupport.idleUntil(() -> create.isFinishing()
                && DatabaseManager.queryAll(CalendarEvent.class).size() == 1
                && DatabaseManager.queryAll(CalendarEvent.class).get(0).getEndTimeSecond() == 0, 60000));
    }

    @Test
    public void allDayStartPickedAfterItWasClearedIsShown() {
        support.server.createAccount(2, "13933336666", "cal24680", "Tove");
        Intent hub = ChatTestSupport.loginThroughApp("13933336666", "cal24680");
        assertNotNull(hub);
        opened.add(ChatTestSupport.openWorkbench(hub));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        ChatTestSupport.workbenchApp(opened.get(0).get(), "Calendar").performClick();
        CalendarActivity calendar = open(ChatTestSupport.startedActivity(CalendarActivity.class, 3000));
        calendar.findViewById(R.id.iv_add_calendar_event).performClick();
        CreateCalendarEventActivity create = open(ChatTestSupport.startedActivity(CreateCalendarEventActivity.class, 3000));

        // With all-day on, the start is cleared and then picked again; the picked day must show
        // instead of the cleared empty text.
        create.findViewById(R.id.switch_all_day).performClick();
        create.findViewById(R.id.rl_starts).performClick();
        tapInDialog(create.getString(R.string.picker_clear));
        assertEquals("", ((TextView) create.findViewById(R.id.iv_starts_content)).getText().toString());
        create.findViewById(R.id.rl_starts).performClick();
        tapInDialog(create.getString(R.string.picker_select));
        assertTrue("the picked day shows as the start", ((TextView) create.findViewById(R.id.iv_starts_content)).getText()
                .length() > 0);
    }

    /**
     * Waits up to 3 s for a showing dialog that offers the text; the wait's result is ignored
     * because assertNotNull reports the miss. After the tap it idles 200 ms so the dialog's action
     * and any next dialog can run.
     */
    private static void tapInDialog(String text) {
        ChatTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 3000);
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("the dialog offers " + text, view);
        tap(view);
        ChatTestSupport.idleUntil(() -> false, 200);
    }

    /** Taps the view, or the nearest tappable view holding it. */
    private static void tap(View view) {
        // Climbs the parents until a view has a click listener; if none does, view ends null and
        // the assertion fails.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Each poll measures and lays out the whole window at exactly 1080 × 1920, so list rows exist
     * before findText searches them; the one-element array carries the match out of the lambda.
     */
    private static View waitForText(android.app.Activity activity, String text) {
        View[] found = new View[1];
        ChatTestSupport.idleUntil(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (found[0] = findText(root, text)) != null;
        }, 5000);
        assertNotNull("shows " + text, found[0]);
        return found[0];
    }

    /** What the system does with finished screens: destroys them. */
    private void closeFinished() {
        // Only finished screens are destroyed and dropped; the rest stay for later steps and
        // teardown.
        opened.removeIf(c -> {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                return true;
            }
            return false;
        });
    }

    /**
     * The class comes from the intent's component name, so the cast is unchecked: if the caller's
     * variable type differs, the ClassCastException comes at the call site.
     */
    private <T extends android.app.Activity> T open(Intent intent) {
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /**
     * An intent naming a class that cannot be loaded fails the test with an AssertionError.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view showing exactly this text (the clickable item holding it when there is one). */
    private static View findText(View root, String text) {
        // contentEquals matches the whole text, so a view showing more than `text` is not a match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order; the first match ends the search.
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    // While the recursion unwinds, a group with a click listener replaces a match
                    // without one, so the result is the nearest clickable holder, or the text view
                    // itself when no holder has a listener.
                    return found.hasOnClickListeners() || !(group.hasOnClickListeners()) ? found : group;
                }
            }
        }
        return null;
    }
}
