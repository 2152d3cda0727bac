package com.telnevio.weldefen.main.vp.meeting.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import com.telnevio.weldefen.main.vp.scheme.SchemeUriPresenter;
import com.telnevio.weldefen.main.vp.scheme.SchemeUriView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Meeting id rules: the join button needs an id and a nickname; links carry the id in conf_id. */
@RunWith(ConferenceTestRunner.class)
@Config(application = Application.class)
public class MeetingIdRulesTest {

    /** Records what the presenter tells its view. */
    static class Recorder implements JoinMeetingView, SchemeUriView {
        final List<String> calls = new ArrayList<>();
        public void setJoinButtonEnable(boolean enable) { calls.add("enable:" + enable); }
        public void showConferenceId(String meetingId) { calls.add("id:" + meetingId); }
        public void showNickname(String nickname) { calls.add("nick:" + nickname); }
        public void initSelectionAndSoftKeyboard() { calls.add("focus"); }
        public void onJoinSuccess() { calls.add("joined"); }
        public void onJoinFailed(String msg) { calls.add("failed:" + msg); }
        public void hideLoading() { calls.add("hide"); }
        public void showMessage(String message) { calls.add("msg:" + message); }
        public void onParseFailed(String errorMsg) { calls.add("parseFailed"); }
        public void onParseSucceeded(String conferenceId, String userName) { calls.add("parsed:" + conferenceId + "/" + userName); }
    }

    @Test
    public void joinButtonNeedsIdAndNickname() {
        Recorder view = new Recorder();
        JoinMeetingPresenter presenter = new JoinMeetingPresenter(view);
        presenter.updateJoinButtonEnable("123456789", "Ann");
        presenter.updateJoinButtonEnable("123456789", "");
        presenter.updateJoinButtonEnable("", "Ann");
        presenter.updateJoinButtonEnable(null, null);
        assertEquals("[enable:true, enable:false, enable:false, enable:false]", view.calls.toString());
    }

    @Test
    public void emptyIdOrNicknameFailsWithoutRequest() {
        Recorder view = new Recorder();
        JoinMeetingPresenter presenter = new JoinMeetingPresenter(view);
        presenter.joinConference(RuntimeEnvironment.getApplication(), "", "Ann");
        presenter.joinConference(RuntimeEnvironment.getApplication(), "123456789", "");
        assertEquals("[failed:doJoinConference inputMeetId is null>error!, "
                + "failed:doJoinConference nickname is null>error!]", view.calls.toString());
    }

    @Test
    public void linkCarriesIdAndName() {
        Recorder view = new Recorder();
        SchemeUriPresenter presenter = new SchemeUriPresenter(view);
        presenter.parseUri(null, Uri.parse("weldefen://meeting?conf_id=123456789&user_name=Ann%20B"));
        presenter.parseUri(null, Uri.parse("weldefen://meeting?conf_id=987654321"));
        presenter.parseUri(null, Uri.parse("weldefen://meeting?conf_id=&user_name=Ann"));
        presenter.parseUri(null, null);
        assertEquals("[parsed:123456789/Ann B, parsed:987654321/null, parseFailed, parseFailed]",
                view.calls.toString());
        assertNull(Uri.parse("weldefen://meeting").getQueryParameter("conf_id"));
    }
}
