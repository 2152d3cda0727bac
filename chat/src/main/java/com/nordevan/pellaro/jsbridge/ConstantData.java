/*
 * Shared settings and codes for recording and speech-to-text: the audio format (16 kHz, mono,
 * 16-bit), the format codes 1 for PCM and 2 for AAC that RecordController switches on, the
 * countdown and polling timings, and the numeric result codes reported for each failure.
 */
package com.nordevan.pellaro.jsbridge;

public class ConstantData {
    public static final int SAMPLE_RATE = 16000;//16000(要求rate单位 8000,16000,32000或48000hz)
    public static final int CHANNELS = 1;//单声道(channelNum 单声道MONO为1,立体声STEREO为2)
    public static final int BIT_NUM = 16;//pcm编码16位
    public static final int ENCODE_FORMAT_PCM=1;//编码格式pcm
    public static final int ENCODE_FORMAT_AAC=2;//编码格式aac
    public static final long MAX_RECORD_TIME_MILLS = 60 * 1000;//最大录音时长60s
    public static final long RECORD_FAULT_TOLERANT_INTERVAL = 5 * 1000;//录音容错毫秒
    /**
     * This is the 60 s maximum plus the 5 s tolerance. RecordController counts down from 65 s and
     * stops recording once 5 s or less remain.
     */
    public static final long MAX_LENGTH_BETWEEN_START_STOP_RECORD = 65 * 1000;//开始到结束录音的最大间隔
    //倒计时间隔1秒
    public static final long COUNT_DOWN_INTERVAL_MILLS = 1 * 1000;

    //转写接口
    public static final int LOOP_GET_ANSWER_INTERVAL_MILLS = 1 * 1000;//轮询结果间隔时间
    public static final int MAX_LOOP_GET_ANSWER_TIMES = 10;//轮询最大次数

    //失败状态码
    public static final int RESULT_SUCCESS = 0;//正常结果
    public static final int RESULT_CAN_NOT_RECORD_WHEN_CALLING = -2;//通话中不能录音
    public static final int RESULT_NO_RECORD_PERMISSION = -1;//没有录音权限
    public static final int RESULT_RECORD_ERROR = -3;//录音失败
    public static final int RESULT_NOT_SUPPORT_FORMAT = -4;//不支持的格式
    public static final int RESULT_RECORD_TIMEOUT = -5;//录音超时
    public static final int RESULT_AUDIO_FILE_NOT_EXISTS = -10; //音频文件不存在

    public static final int RESULT_RECOGNIZE_ERROR = -21; //转写语音失败

}
