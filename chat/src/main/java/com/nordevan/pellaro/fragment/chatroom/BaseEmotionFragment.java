/*
 * Base for emotion panel fragments. It holds the selection listener that subclasses notify, reads
 * the emotion package id from the fragment arguments in onCreate, and on destroy unregisters from
 * the default EventBus if the fragment is registered.
 */
package com.nordevan.pellaro.fragment.chatroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.fragment.FixOnDetachBugFragment;
import com.ypy.eventbus.EventBus;

/**
 * Class Note:
 * 公用表情界面
 */
public class BaseEmotionFragment extends FixOnDetachBugFragment {
    /**
     * 表情选择监听
     */
    protected EmotionSelectListener listener;
    /**
     * Null when the fragment was created without arguments, in which case packageId stays null.
     */
    protected Bundle arguments;

    public interface EmotionSelectListener {
        void onEmotionSelected(Emotion emotion);
    }

    public void setEmotionSelectListener(EmotionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 表情包id
     */
    protected String packageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            packageId = arguments.getString("emotion_package_id");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the fragment by reflection through its no-argument constructor and attaches ext as
     * its arguments, which onCreate later reads for the package id. clz must be a Fragment
     * subclass with an accessible no-argument constructor.
     */
    public static <T extends Fragment> T createFragment(Class clz, Bundle ext) {
        T fragment = null;
        try {
            fragment = (T) clz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(ext);
        return fragment;
    }
}
