package com.nordevan.pellaro.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 60 (calendar, from the Workbench): a day picked in CalendarActivity, an event typed into
 * CreateCalendarEventActivity with a weekly repeat chosen in RepeatSelectActivity is saved on the server and kept
 * locally; its reminder is an alarm for CalendarReceiver, which, when it goes off, shows the reminder dialog whose
 * "learn more" opens the event's detail page.
 */
@RunWith(ChatTestRunner.class)
public class CalendarJobTest {

    private ChatTestSupport support;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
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
        ChatTestSupport.workbenchApp(opened.get(0).get(), "Calendar").performClick();
        CalendarActivity calendar = open(ChatTestSupport.startedActivity(CalendarActivity.class, 3000));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((CalendarView) calendar.findViewById(R.id.calendarView)).scrollToCalendar(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        calendar.findViewById(R.id.iv_add_calendar_event).performClick();
        CreateCalendarEventActivity create = open(ChatTestSupport.startedActivity(CreateCalendarEventActivity.class, 3000));
        ((EditText) create.findViewById(R.id.edit_calendar_content)).setText("Harbour inspection");

        create.findViewById(R.id.rl_repeat).performClick();
        RepeatSelectActivity repeat = open(ChatTestSupport.startedActivity(RepeatSelectActivity.class, 3000));
        String weekly = repeat.getString(R.string.repeat_every_week);
        findText(repeat.findViewById(R.id.iv_repear_list), weekly).performClick();
        assertTrue(repeat.isFinishing());
        closeFinished();
        ChatTestSupport.idleUntil(() -> weekly.equals(((TextView) create.findViewById(R.id.iv_repeat_content)).getText()
                .toString()), 2000);
        assertEquals(weekly, ((TextView) create.findViewById(R.id.iv_repeat_content)).getText().toString());

        create.findViewById(R.id.rightLayout).performClick();
        assertTrue("the event is saved and the page closes", ChatTestSupport.idleUntil(create::isFinishing, 8000));
        closeFinished();
        List<CalendarEvent> stored = DatabaseManager.queryAll(CalendarEvent.class);
        assertEquals(1, stored.size());
        assertEquals("Harbour inspection", stored.get(0).getTitle());
        assertEquals(1, stored.get(0).getRepeats());
        assertTrue(stored.get(0).getEventId() > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        assertTrue("the reminder is scheduled", ChatTestSupport.idleUntil(() -> alarms.peekNextScheduledAlarm() != null, 5000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(stored.get(0).getStartTimeSecond() * 1000L - 15 * 60000L, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CalendarReceiver.class.getName(), fired.getComponent().getClassName());

        // the alarm goes off while the calendar is on screen
        new CalendarReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        assertTrue("the reminder dialog shows", ChatTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), calendar.getString(R.string.calendar_learn_more)).performClick();
        Intent detail = ChatTestSupport.startedActivity(CalendarEventDetailActivity.class, 3000);
        assertNotNull("learn more opens the event", detail);
        CalendarEventDetailActivity page = open(detail);
        assertTrue(ChatTestSupport.idleUntil(() -> findText(page.getWindow().getDecorView(), "Harbour inspection") != null,
                3000));
    }

    /** What the system does with finished screens: destroys them. */
    private void closeFinished() {
        opened.removeIf(c -> {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                return true;
            }
            return false;
        });
    }

    private <T extends android.app.Activity> T open(Intent intent) {
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view showing exactly this text (the clickable item holding it when there is one). */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found.hasOnClickListeners() || !(group.hasOnClickListeners()) ? found : group;
                }
            }
        }
        return null;
    }
}
