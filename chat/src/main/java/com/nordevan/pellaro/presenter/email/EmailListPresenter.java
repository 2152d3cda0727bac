/*
 * Fetches a box's mails from the server and reads pages of them back from the local email table,
 * each request on a new daemon thread. Results are posted to EmailListCallback on the main thread.
 * fetchEmailList returns the fetched mails directly and may advance the account's last fetch time.
 * fetchEmailListWithCustomBox pages through the table and asks the server only when the page comes
 * back empty and it is told to. release clears the callback so answers posted afterwards are
 * dropped, though the worker threads still run to their end.
 */
package com.nordevan.pellaro.presenter.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.MailReader;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mails of a box: fetched from the IMAP server into the local rows, and read back from them.
 */
public class EmailListPresenter {

    private static final String TAG = "EmailListPresenter";

    public interface EmailListCallback {
        void onFetchSuccess(List<EmailInfoPojo> emailInfoPojoList, long fetchBefore, long fetchAfter,
                            String boxType, int fetchDataType);

        void onFetchFailed(String errorMsg);

        void onGetEmailListFromDBSuccess(List<EmailInfoPojo> emailInfoPojoList, long fetchBefore,
                                         String boxType, String customType, boolean isFetchSuccess,
                                         int fetchDataType);

        void onGetEmailListFromDBFailed(String errorMsg);

        void onFetchCancel();
    }

    /**
     * Not final because release sets it to null; the posted runnables test it when they run.
     */
    private EmailListCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EmailListPresenter(EmailListCallback callback) {
        this.callback = callback;
    }

    /**
     * A null list yields an empty one, so callers always get a list.
     */
    private static List<EmailInfoPojo> toPojos(List<EmailInfo> infos) {
        List<EmailInfoPojo> list = new ArrayList<>();
        if (infos != null) {
            for (EmailInfo info : infos) {
                list.add(new EmailInfoPojo(info));
            }
        }
        return list;
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "email-list");
        t.setDaemon(true);
        t.start();
    }

    /** Fetches from the server the mails of a box sent in (fetchAfter, fetchBefore]. */
    public void fetchEmailList(Context context, final long fetchAfter, final long fetchBefore, final int count,
                               final String boxType, final int fetchDataType) {
        final MailAccount account = EmailManager.getCurrentAccount(false);
        // Without an account, onFetchCancel is posted and no thread starts.
        if (account == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFetchCancel();
                }
            });
            return;
        }
        // The user is captured before the fetch so that the check after it can tell whether the
        // same user is still logged in.
        final String user = MailManager.userCode();
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<EmailInfoPojo> list = toPojos(MailReader.fetch(account, boxType, fetchAfter, fetchBefore, count));
                    // the user who asked logged out meanwhile: nothing of his is kept or shown
                    if (!MailManager.isLoggedIn(user)) {
                        return;
                    }
                    // The stored time moves on only for a fetch with a lower bound, or for the
                    // first fetch ever. E.g. with a last time of 5000: fetchAfter 4000 and
                    // fetchBefore 9000 store 9000, while fetchAfter 0 leaves 5000. With a last
                    // time of 0, any fetch stores fetchBefore.
                    if (fetchAfter > 0 || account.getLastFetchTime() == 0) {
                        account.setLastFetchTime(fetchBefore);
                        EmailManager.saveMailAccount(account, false);
                    }
                    // the list keeps this as the next fetch's start: a pull-up (from 0) leaves it as it was
                    final long fetchedTo = account.getLastFetchTime();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFetchSuccess(list, fetchBefore, fetchedTo, boxType, fetchDataType);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including one from saving the account, ends as onFetchFailed
                    // with its message, or "null" if it has none.
                    LogUtils.e(TAG, "fetchEmailList: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFetchFailed(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the newest rows of a box sent before fetchBefore, at most count of them unless the
     * page is extended below. A null box type matches the empty value, and customType narrows the
     * query only when it is not empty.
     */
    private static List<EmailInfo> queryLocal(long fetchBefore, int count, String boxType, String customType) {
        StringBuilder where = new StringBuilder("box_type = ? AND send_time < ?");
        List<String> args = new ArrayList<>();
        args.add(boxType == null ? "" : boxType);
        args.add(String.valueOf(fetchBefore));
        if (!TextUtils.isEmpty(customType)) {
            where.append(" AND custom_box_type = ?");
            args.add(customType);
        }
        List<EmailInfo> page = DatabaseManager.query(EmailInfo.class, where.toString(), args.toArray(new String[0]),
                "send_time DESC", String.valueOf(count));
        // A full page is reloaded without a limit, down to the last row's send time, so rows
        // sharing that time are not split between pages. E.g. with count 3 and times 9, 8, 7, 7,
        // 6: the first query gives 9, 8, 7 and the second gives 9, 8, 7, 7. A page asked for
        // before 7 then starts at 6.
        if (page.size() == count) {
            // a page ends on a whole second, as the next one starts before the last mail's time
            where.append(" AND send_time >= ?");
            args.add(String.valueOf(page.get(count - 1).getSend_time()));
            page = DatabaseManager.query(EmailInfo.class, where.toString(), args.toArray(new String[0]),
                    "send_time DESC", null);
        }
        return page;
    }

    /**
     * Reads the local mails of a box (and custom box) sent before fetchBefore; when there are none
     * and fetchFromNetWhenDBEmpty, fetches them from the server first.
     */
    public void fetchEmailListWithCustomBox(Context context, final long fetchBefore, final int count,
                                            final String boxType, final String customType,
                                            final boolean fetchFromNetWhenDBEmpty, final int fetchDataType) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EmailInfo> infos = queryLocal(fetchBefore, count, boxType, customType);
                    boolean fetched = false;
                    MailAccount account = EmailManager.getCurrentAccount(false);
                    // The server is asked only when the local page is empty, the flag is set and
                    // an account exists; the fetch spans from 0 to fetchBefore.
                    if ((infos == null || infos.isEmpty()) && fetchFromNetWhenDBEmpty && account != null) {
                        try {
                            // The fetch's return value is dropped. The mails shown come from
                            // querying the table again, which runs even when the fetch failed.
                            MailReader.fetch(account, boxType, 0L, fetchBefore, count);
                            // isFetchSuccess is true only when a fetch ran without throwing. It is
                            // false as well when no fetch was tried.
                            fetched = true;
                        } catch (Exception e) {
                            LogUtils.e(TAG, "fetch on empty: " + e);
                        }
                        infos = queryLocal(fetchBefore, count, boxType, customType);
                    }
                    final List<EmailInfoPojo> list = toPojos(infos);
                    final boolean isFetchSuccess = fetched;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetEmailListFromDBSuccess(list, fetchBefore, boxType, customType,
                                        isFetchSuccess, fetchDataType);
                            }
                        }
                    });
                } catch (final RuntimeException e) {
                    // Only runtime exceptions from the table queries and the conversion reach
                    // here; a failed server fetch is logged above and does not.
                    LogUtils.e(TAG, "fetchEmailListWithCustomBox: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetEmailListFromDBFailed(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        });
    }

    /** The page is gone: answers still on their way are dropped. */
    public void release() {
        // Work already started still runs; in fetchEmailList, the account's fetch time is still
        // saved.
        callback = null;
    }
}
