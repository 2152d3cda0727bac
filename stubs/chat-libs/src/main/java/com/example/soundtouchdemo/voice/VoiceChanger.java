// Stand-in for com.example.soundtouchdemo.voice.VoiceChanger (a private demo module, not served):
// the listener type a voice change reports to.
package com.example.soundtouchdemo.voice;

public class VoiceChanger {

    /** Progress of one voice change. */
    public interface OnChangeListener {
        void onChangeStart();

        void onChangeSuccess();

        void onChangeFail();
    }
}
