/*
 * Bottom recording panel for the chat screen. A looping, center-snapping horizontal list of five
 * voice types decides which of two recorder fragments is shown. Type 0 shows the original-voice
 * fragment, and types 1 to 4 share the voice-change fragment; the chosen type is kept in
 * recorderType for later conversion. Events from both fragments are relayed to one outside
 * listener. A finished recording is forwarded as it is when its session id is 0. Otherwise it is
 * voice-changed to PCM, encoded to AAC and measured, and only then forwarded.
 */
package com.nordevan.pellaro.view.chatroom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.fragment.chatroom.recorder.BaseRecorderFragment;
import com.nordevan.pellaro.fragment.chatroom.recorder.ChangeVoiceRecorderFragment;
import com.nordevan.pellaro.fragment.chatroom.recorder.OriginalRecorderFragment;
import com.nordevan.pellaro.manager.voice.VoiceChangeManager;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.looprecyclerview.widget.CircleRecyclerView;
import com.nordevan.pellaro.view.looprecyclerview.widget.CircleViewMode;
import com.nordevan.pellaro.view.recordAndPlay.AacRecorder;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecorderButton;
import com.example.soundtouchdemo.voice.VoiceChanger;
import com.videocompress.videocompressor.audio.AacEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：聊天界面底部录音面板
 */
public class ChatRoomRecorderPanel extends LinearLayout implements AudioRecorderButton.RecordEventListener {
    /**
     * 录音机类型名称
     */
    private static final int[] recorderTypeNames = {
            R.string.recorder_type_original,
            R.string.recorder_type_boy,
            R.string.recorder_type_man,
            R.string.recorder_type_woman,
            R.string.recorder_type_girl
    };

    /**
     * 切换录音机类型时的循环栈视图
     */
    private CircleRecyclerView circleRecyclerView;
    /**
     * Activity
     */
    private AppCompatActivity activity;
    /**
     * 录音机集合
     */
    private List<Fragment> fragments;
    /**
     * Fragment管理者
     */
    private FragmentManager fragmentManager;
    /**
     * 录音机切换时的事务管理
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * 循环栈adapter
     */
    private RecorderTypeAdapter adapter;
    /**
     * 当前录音机索引
     */
    private int currentFragmentIndex = 0;
    /**
     * 当前录音机的类型(用于和原声以外的录音机进行切换)
     */
    private int recorderType = 0;
    /**
     * 阅后即焚模式
     */
    private boolean burnMode = false;
    /**
     * 录音事件监听
     */
    private AudioRecorderButton.RecordEventListener recordStateListener;
    /**
     * 当前录音机实例
     */
    private BaseRecorderFragment currentFragment = null;


    public ChatRoomRecorderPanel(Context context) {
        this(context, null);
    }

    public ChatRoomRecorderPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView casts the context to AppCompatActivity, so the panel must be created with an
     * AppCompatActivity context or construction throws ClassCastException.
     */
    public ChatRoomRecorderPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Maps a list position to a voice type and a fragment: recorderType = position % 5, then type
     * 0 selects fragment 0 and any other type selects fragment 1. For example, position 7 gives
     * type 2 and so fragment 1. Moving from type 2 to type 3 changes only recorderType and commits
     * no transaction.
     */
    private void switchCurrentFragment(int indexOfFragment) {
        LogUtils.debug("ChatRoomRecorderPanel", "switchCurrentFragment position=" + indexOfFragment);
        recorderType = indexOfFragment % recorderTypeNames.length;
        //判断当前录音机索引是否需要变化
        int newCurrentFragmentIndex = recorderType == 0 ? 0 : 1;
        // Because it commits only when the fragment index changes, the click handler and the
        // center-position listener can both report the same position without a second transaction.
        if (currentFragmentIndex != newCurrentFragmentIndex) {
            currentFragmentIndex = newCurrentFragmentIndex;
            commitFragment();
        }
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initView(Context context) {
        // The order matters: inflateLayout creates circleRecyclerView, which the adapter setup in
        // initData needs, and initListeners attaches to that same view last.
        activity = (AppCompatActivity) context;
        inflateLayout(context);
        initData();
        initListeners();
    }

    /**
     * 初始化循环栈
     */
    private void initRecyclerView(final View contentView) {
        circleRecyclerView = contentView.findViewById(R.id.circle_recyclerview);
        LinearLayoutManager recyclerManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        circleRecyclerView.setLayoutManager(recyclerManager);
        // With looping and center forcing on, the item held at the middle is the selection, and
        // switchCurrentFragment folds its position by modulo.
        circleRecyclerView.setViewMode(new CircleViewMode());
        circleRecyclerView.setNeedCenterForce(true);
        circleRecyclerView.setNeedLoop(true);
    }

    /**
     * fragmentManager has to be assigned before initRecorderState, because commitFragment begins a
     * transaction on it.
     */
    private void initData() {
        //初始化录音机fragment
        initFragments();
        //初始化adapter
        initAdapter();
        //初始化fragment管理者
        fragmentManager = activity.getSupportFragmentManager();
        //切换到初始状态
        initRecorderState();
    }

    /**
     * 加载布局
     *
     * @param context
     */
    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context.getApplicationContext());
        // With attachToRoot set to true, the layout is added under this LinearLayout and the
        // returned view is the panel itself, so findViewById searches the new children.
        View contentView = layoutInflater.inflate(R.layout.view_chatroom_bottom_recorder_panel, this, true);
        initRecyclerView(contentView);
    }

    /**
     * 初始化监听listeners
     */
    private void initListeners() {
        // Center-position callbacks from the list drive the same switch as item clicks, so
        // scrolling alone also changes the recorder.
        circleRecyclerView.setCenterItemPositionSwitchListener(new CircleRecyclerView.OnCenterItemPositionSwitchListener() {
            @Override
            public void onCenterItemPosition(int position) {
                LogUtils.debug("ChatRoomRecorderPanel", "onCenterItemPosition position=" + position);
                switchCurrentFragment(position);
            }
        });

    }

    /**
     * 初始化fragments
     *
     * @return
     */
    private List<Fragment> initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        } else {
            // Rebuilding clears the old list and keeps only the two new instances. Index 0 must
            // stay the original-voice recorder and index 1 the voice-change one, as
            // switchCurrentFragment assumes.
            fragments.clear();
        }
        fragments.add(new OriginalRecorderFragment());
        fragments.add(new ChangeVoiceRecorderFragment());
        if (ListUtils.isNotEmpty(fragments)) {
            // Each fragment reports to this panel, which relays events to recordStateListener, so
            // outside code registers only once, on the panel.
            for (Fragment fragment : fragments) {
                ((BaseRecorderFragment) fragment).setRecordStateListener(this);
            }
        }
        return fragments;
    }

    /**
     * 填充循环栈adapter
     */
    private void initAdapter() {
        // The adapter and its click listener are created only once; later calls only reset the
        // names and refresh the list.
        if (adapter == null) {
            adapter = new RecorderTypeAdapter(activity);
            circleRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new RecorderTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The switch happens at once, from the clicked view's adapter position, rather
                    // than after the scroll settles.
                    circleRecyclerView.smoothScrollToView(view);
                    //滚动到当前位置后触发fragment切换
                    switchCurrentFragment(circleRecyclerView.getChildAdapterPosition(view));
                }
            });
        }
        adapter.setRecorderTypes(recorderTypeNames);
        adapter.notifyDataSetChanged();
    }

    /**
     * 将录音组件面板初始化到初始状态
     * 重置所有录音组件到起始状态
     */
    private void initRecorderState() {
        // Resets the panel to the original-voice fragment with burn mode off, then pushes that
        // burn state to both fragments.
        currentFragmentIndex = 0;
        commitFragment();
        //录音组件准备就绪后附加的逻辑
        onFragmentsReady();
        burnMode = false;
        refreshRecorders();
    }

    /**
     * 切换显示的fragment
     */
    private void commitFragment() {
        // currentFragment is replaced only for a valid index; otherwise the previous one stays
        // current.
        if (ListUtils.isValidIndex(currentFragmentIndex, fragments)) {
            currentFragment = (BaseRecorderFragment) fragments.get(currentFragmentIndex);
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // Hides every fragment that is already added, then shows or adds only the current one, so
        // one recorder is visible. The voice-change fragment is added the first time it is
        // selected.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragmentTransaction.hide(fragment);
            }
        }
        if (currentFragment.isAdded()) {
            fragmentTransaction.show(currentFragment);
        } else {
            fragmentTransaction.add(R.id.layout_recorder_panel_container, currentFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * 录音组件准备就绪后附加的逻辑
     */
    private void onFragmentsReady() {
    }

    /**
     * 刷新各个录音机实例
     */
    private void refreshRecorders() {
        // Burn mode goes to every fragment, not just the visible one, so switching recorders keeps
        // the same setting.
        applyBurnMode();
        onRecorderStateChanged();
    }


    /**
     * 变更录音机的阅后即焚模式到最新
     */
    private void applyBurnMode() {
        if (ListUtils.isNotEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                ((BaseRecorderFragment) fragment).setBurnMode(burnMode);
            }
        }
    }

    private void onRecorderStateChanged() {

    }


    /**
     * 录音完成后分发监听
     *
     * @param seconds
     * @param originalFile
     * @param callSessionId
     */
    @Override
    public void onRecordFinished(final float seconds, final String originalFile, final int callSessionId) {
        // The branch depends on callSessionId, not on recorderType. A value of 0 forwards the
        // original file and its seconds unchanged; any other value runs voice change with the
        // current recorderType.
        if (callSessionId == 0) {
            //原声处理流程
            if (recordStateListener != null) {
                recordStateListener.onRecordFinished(seconds, originalFile, callSessionId);
            }
        } else {
            //变声处理流程:
            //检查录音文件夹是否存在,生成变声后的pcm文件路径
            File mediaDir = FileUtils.getAudioDir(getContext());
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }
            // File names come from the current time in milliseconds and go in the app audio
            // directory, which is created here if absent.
            final String pcmName = System.currentTimeMillis() + ".pcm";
            final String pcmPath = new File(mediaDir, pcmName).getAbsolutePath();
            //原声PCM转为变声PCM
            VoiceChangeManager.getInstance().changeVoice(activity, originalFile, pcmPath, recorderType, new VoiceChanger.OnChangeListener() {
                @Override
                public void onChangeStart() {
                    LogUtils.debug("ChatRoomRecorderPanel", "onChangeStart");
                }

                @Override
                public void onChangeSuccess() {
                    //变声成功,检查录音文件夹是否存在,生成aac文件路径
                    File mediaDir = FileUtils.getAudioDir(getContext());
                    if (!mediaDir.exists()) {
                        mediaDir.mkdirs();
                    }
                    final String aacName = System.currentTimeMillis() + ".aac";
                    final File aacFile = new File(mediaDir, aacName);

                    // A stored value of 0 means none has been saved yet, so the recorder's value
                    // is fetched once and saved for later recordings.
                    int aacEncodeBitRate = SessionConfig.getAacEncodeBitRate();
                    if (aacEncodeBitRate == 0) {
                        aacEncodeBitRate = AacRecorder.getAacEncodeBitRate();
                        SessionConfig.setAacEncodeBitRate(aacEncodeBitRate);
                    }
                    // The bit rate is twice the stored value, capped at 22050. For example, 8000
                    // gives 16000, while 16000 gives 32000, which is clamped to 22050. The stored
                    // value itself is passed as the sample rate, and the output is mono.
                    int bitRate = 2 * aacEncodeBitRate;
                    if (bitRate > 22050) {
                        bitRate = 22050;
                    }
                    AacEncoder converter = AacEncoder.getInstance();
                    converter.setFilePath(pcmPath, aacFile.getAbsolutePath());
                    converter.setSampleRate(aacEncodeBitRate);
                    converter.setBitRate(bitRate);
                    converter.setChannelCount(1);
                    converter.setOnEncodeListener(new AacEncoder.OnEncodeListener() {
                        @Override
                        public void onEncodeFinished() {
                            if (recordStateListener != null) {
                                final String aacFilePath = aacFile.getAbsolutePath();
                                // The duration forwarded is the one measured from the encoded AAC
                                // file; the recorded seconds are only logged.
                                AudioPlayer.getInstance().getDuration(aacFilePath,new AudioPlayer.OnDurationListener() {
                                    @Override
                                    public void onDuration(int duration) {
                                        LogUtils.debug("ChatRoomRecorderPanel","aacFilePath ="+aacFilePath+",original duration="+seconds+",durationAfterChangeVoice="+duration);
                                        recordStateListener.onRecordFinished(duration, aacFilePath, callSessionId);
                                    }
                                });
                            }
                        }
                    });
                    // All paths, rates and the finish listener are set before start is called.
                    converter.start();
                }

                @Override
                public void onChangeFail() {
                    // On failure only a log line is written, and recordStateListener receives no
                    // result for this recording.
                    LogUtils.debug("ChatRoomRecorderPanel", "onChangeStart");
                }
            });
        }
    }


    @Override
    public void onRecordStateChanged(View view, int state) {
        if (recordStateListener != null) {
            recordStateListener.onRecordStateChanged(view, state);
        }
    }

    /**
     * Delegates to whichever fragment commitFragment last made current.
     */
    public boolean isRecording() {
        return currentFragment.isRecording();
    }

    /**
     * Without an outer listener, the panel reports that it is in a call.
     */
    @Override
    public boolean isInCall() {
        if (recordStateListener != null) {
            return recordStateListener.isInCall();
        }
        return true;
    }

    /**
     * 设置阅后即焚模式
     *
     * @param burnMode 阅后即焚
     */
    public void setBurnMode(boolean burnMode) {
        // Applies at once to both fragments through refreshRecorders, whether or not they have
        // been added yet.
        this.burnMode = burnMode;
        refreshRecorders();
    }

    /**
     * This is the only receiver of relayed events. When it is null, finished and state-change
     * events are dropped.
     */
    public void setmOnRecordStateListener(AudioRecorderButton.RecordEventListener listener) {
        this.recordStateListener = listener;
    }
}
