/*
 * Builds the list of mail fetch intervals a screen offers and records the user's pick.
 * getFetchIntervalList makes one entry per MINUTES index, using the index as the type, the minutes
 * in milliseconds as the value, and a short label. It marks the entry whose type matches as
 * selected. selectFetchInterval copies the picked entry into a FetchTimeInterval for
 * EmailFetchManager and then moves the selection mark in the screen's list.
 */
package com.nordevan.pellaro.presenter.email;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.FetchTimeInterval;
import com.nordevan.pellaro.model.EmailFetchInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the mail fetch interval; a choice is kept through EmailFetchManager.
 */
public class FetchIntervalPresenter {

    public interface FetchIntervalView {
        void onFetchIntervalFailed(String error);

        void onGetFetchIntervalListSuccess(List<EmailFetchInterval> emailFetchIntervalList);

        void onSelectFetchIntervalSuccess(List<EmailFetchInterval> emailFetchIntervalList);
    }

    /** Type 0 is the default (15 minutes). */
    private static final long[] MINUTES = {15, 5, 30, 60};

    private final FetchIntervalView view;

    public FetchIntervalPresenter(FetchIntervalView view) {
        this.view = view;
    }

    private static String describe(long minutes) {
        if (minutes == 15) {
            return VanishApplication.getAppContext().getString(R.string.email_fetch_every_15_minutes);
        }
        // Every value except 15 gets a plain label: 5 gives "5 min", and 60 gives "1 h" by
        // whole-hour division.
        return (minutes < 60 ? minutes + " min" : (minutes / 60) + " h");
    }

    public void getFetchIntervalList(int selectedType) {
        List<EmailFetchInterval> list = new ArrayList<>();
        for (int type = 0; type < MINUTES.length; type++) {
            // The type is the array index and the value is in milliseconds; for type 2 that is 30
            // × 60000 = 1800000. A selectedType outside 0 to 3 leaves every entry unselected.
            EmailFetchInterval interval = new EmailFetchInterval(type, MINUTES[type] * 60000L, describe(MINUTES[type]));
            interval.setSelected(type == selectedType);
            list.add(interval);
        }
        if (view != null) {
            view.onGetFetchIntervalListSuccess(list);
        }
    }

    public void selectFetchInterval(EmailFetchInterval selected, List<EmailFetchInterval> list, int position) {
        if (selected == null || list == null) {
            if (view != null) {
                view.onFetchIntervalFailed("no interval");
            }
            return;
        }
        // Type, value and description are copied from the chosen entry, so EmailFetchManager gets
        // exactly what the list showed.
        FetchTimeInterval interval = new FetchTimeInterval();
        interval.setFetchTimeIntervalType(selected.getFetchTimeIntervalType());
        interval.setFetchTimeIntervalValue(selected.getFetchTimeIntervalValue());
        interval.setFetchTimeIntervalDescrption(selected.getFetchTimeIntervalDescrption());
        EmailFetchManager.getInstance().setFetchTimeInterval(interval);
        // The given list is changed in place and passed back. Only the entry at position is
        // marked, so a position outside the list leaves none selected.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(i == position);
        }
        if (view != null) {
            view.onSelectFetchIntervalSuccess(list);
        }
    }
}
