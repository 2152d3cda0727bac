package com.telnevio.weldefen.main.vp.setting.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules: the about page's answer to an update check ("up to date" only for NOT_NEED_UPDATE; failures show their text). */
@RunWith(ConferenceTestRunner.class)
public class UpdateRulesTest {

    static class Page implements AboutUsView {
        int hidden;
        public void showAppName(String appName) { }
        public void showVersionName(String versionName) { }
        public Activity getActivity() { return null; }
        public void hideLoading() { hidden++; }
        public void showMessage(String message) { }
    }

    /**
     * The answer arrives while the about page is in front, as on a phone (the app's toast
     * interceptor drops toasts while the app is in the back). The flag is static: a fresh process
     * starts with it set, but an earlier test in this JVM whose pages stopped leaves it cleared.
     */
    @Before
    public void aboutPageInFront() {
        com.telnevio.core.base.BaseApplication.isForeground = true;
    }

    @Test
    public void upToDateIsToldNewVersionIsLeftToTheDialog() {
        Page page = new Page();
        UpdateCheckCallback callback = new UpdateCheckCallback(new AboutUsPresenter(page));

        ShadowToast.reset();
        callback.onCheckResult(UpdateInfo.NOT_NEED_UPDATE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_current_is_newest_ver),
                com.telnevio.weldefen.main.vp.setting.SettingsTestSupport.toastText());
        assertEquals(1, page.hidden);

        ShadowToast.reset();
        callback.onCheckResult(UpdateInfo.NEED_UPDATE);
        assertNull(com.telnevio.weldefen.main.vp.setting.SettingsTestSupport.toastText());
        assertEquals(2, page.hidden);
    }

    @Test
    public void failureShowsItsMessage() {
        Page page = new Page();
        ShadowToast.reset();
        new UpdateCheckCallback(new AboutUsPresenter(page)).onCheckFailed("server said no");
        assertEquals("server said no", com.telnevio.weldefen.main.vp.setting.SettingsTestSupport.toastText());
        assertEquals(1, page.hidden);
    }
}
