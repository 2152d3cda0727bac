/*
 * Static helper that moves call audio between Bluetooth SCO, wired headset or earpiece, and
 * speaker through the system AudioManager, then sends the new route to registered listeners as an
 * int state. The AudioManager is fetched lazily from the application, and all state lives in
 * static fields shared by the whole process. switchRoute picks Bluetooth when A2DP is on and the
 * headset path otherwise. dispose resets SCO, the speaker and audio focus, then reports the wired
 * or earpiece state.
 */
package com.telnevio.core.manager.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 音频控制
 * </pre>
 */

public class AudioRouteManager {

    // 音频来源切换状态 0-切换到听筒,1-切换到扬声器, 2-切换到蓝牙, 3-切换到耳机
    private static final int VOICE_SPEAKER = 1;
    /**
     * States 1 to 3 are sent from these constants; 0, the earpiece route, is written as a literal
     * in switchToHeadset and dispose.
     */
    private static final int VOICE_BLUETOOTH = 2;
    private static final int VOICE_HEADSET = 3;

    /**
     * Set by setInCallMode and read only through isInCallMode; no routing method here checks it.
     */
    private static boolean inCallMode;

    /**
     * 音频变化监听器列表
     */
    private static List<AudioStateListener> listeners = new ArrayList<>();

    /**
     * Cached on first use by getAudioManager; every method reaches it through that getter.
     */
    private static AudioManager audioManager;

    // 蓝牙音频输入
    public static void switchToBluetooth() {
        // Communication mode is set before SCO starts, and the speaker is switched off so audio
        // goes over the SCO link; listeners then receive state 2.
        getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        getAudioManager().startBluetoothSco();
        getAudioManager().setBluetoothScoOn(true);
        getAudioManager().setSpeakerphoneOn(false);
        notifyStateChanged(VOICE_BLUETOOTH);
    }

    // 耳机音频输入
    public static void switchToHeadset() {
        // 蓝牙SCO断开
        getAudioManager().stopBluetoothSco();
        getAudioManager().setBluetoothScoOn(false);
        // 扬声器关
        getAudioManager().setSpeakerphoneOn(false);
        // 耳机开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            getAudioManager().setMode(AudioManager.MODE_IN_CALL);
        }
        // Reports 3 when a wired headset is plugged in and 0 otherwise, since SCO and speaker are
        // both off at this point.
        int state = isWiredHeadsetConnected() ? VOICE_HEADSET : 0;
        Logger.debug("AudioUtils", "changeToHeadset, state -> " + state);
        notifyStateChanged(state);
    }

    // 扬声器音频输入
    public static void switchToSpeaker() {
        // With A2DP active the mode goes back to normal, otherwise to communication mode, before
        // SCO is stopped and the speaker enabled.
        if (isBluetoothConnected()) {
            getAudioManager().setMode(AudioManager.MODE_NORMAL);
        } else {
            getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        //蓝牙SCO断开
        getAudioManager().stopBluetoothSco();
        getAudioManager().setBluetoothScoOn(false);
        //扬声器开
        getAudioManager().setSpeakerphoneOn(true);
        notifyStateChanged(VOICE_SPEAKER);
    }

    // 连接了蓝牙时切换到蓝牙,否则切换到耳机
    public static void switchRoute() {
        // A2DP being on is the only Bluetooth test, so a device with A2DP off takes the headset
        // path.
        if (isBluetoothConnected()) {
            switchToBluetooth();
        } else {
            switchToHeadset();
        }
    }

    // 设置为正常模式
    public static void setNormalMode() {
        getAudioManager().setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 清空音频相关
     */
    public static void dispose(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        // Clears SCO and speaker and returns to normal mode. Audio focus is abandoned only when a
        // listener is passed, then listeners get 3 or 0, as in switchToHeadset.
        getAudioManager().setBluetoothScoOn(false);
        getAudioManager().stopBluetoothSco();
        getAudioManager().setSpeakerphoneOn(false);
        getAudioManager().unloadSoundEffects();
        setNormalMode();
        if (audioFocusChangeListener != null) {
            getAudioManager().abandonAudioFocus(audioFocusChangeListener);
        }
        int state = isWiredHeadsetConnected() ? VOICE_HEADSET : 0;
        Logger.debug("AudioUtils", "dispose, state -> " + state);
        notifyStateChanged(state);
    }

    /**
     * 是否在通话状态
     *
     * @return 是否在通话状态
     */
    public static boolean isInCallMode() {
        return inCallMode;
    }

    /**
     * 是否连接了蓝牙设备
     *
     * @return 是否连接了蓝牙设备
     */
    public static boolean isBluetoothConnected() {

        AudioManager am = getAudioManager();
        return am.isBluetoothA2dpOn();
    }

    /**
     * 是否连接了有线耳机
     *
     * @return 是否连接了有线耳机
     */
    public static boolean isWiredHeadsetConnected() {

        AudioManager am = getAudioManager();
        return am.isWiredHeadsetOn();
    }

    /**
     * 设置是否在通话中
     *
     * @param inCallMode 是否在通话中
     */
    public static void setInCallMode(boolean inCallMode) {
        AudioRouteManager.inCallMode = inCallMode;
    }

    /**
     * The relay methods only forward to the matching notify method, so callers may use either one.
     */
    public static void relaySpeakerChanged(boolean speakerOn) {
        notifySpeakerChanged(speakerOn);
    }

    public static void notifySpeakerChanged(boolean speakerOn) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (AudioStateListener listener : listeners) {
                listener.onSpeakerChanged(speakerOn);
            }
        }
    }

    public static void relayBluetoothChanged(boolean bluetoothOn) {
        notifyBluetoothChanged(bluetoothOn);
    }

    public static void notifyBluetoothChanged(boolean bluetoothOn) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (AudioStateListener listener : listeners) {
                listener.onBluetoothChanged(bluetoothOn);
            }
        }
    }

    /**
     * Listeners are called in registration order on the caller's thread. Adding or removing a
     * listener from inside a callback would throw ConcurrentModificationException.
     */
    public static void notifyStateChanged(int state) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (AudioStateListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * 添加音频变化监听器
     *
     * @param listener 音频变化监听器
     */
    public static void addListener(AudioStateListener listener) {
        // Null is ignored, but duplicates are kept, so a listener added twice is notified twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除音频变化监听器
     *
     * @param listener 音频变化监听器
     */
    public static void removeListener(AudioStateListener listener) {
        // A null listener is logged as an error and nothing is removed; otherwise only the first
        // matching entry is removed.
        if (listener == null) {
            Logger.error("AudioUtils", "removeOnVoiceStateChangedListenerListener listener is null>error!");
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * 音频变化监听器
     */
    public interface AudioStateListener {
        void onStateChanged(int state);

        void onSpeakerChanged(boolean speakerOn);

        void onBluetoothChanged(boolean bluetoothOn);
    }
}
