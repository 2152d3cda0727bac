package com.nordevan.pellaro.jsbridge.handler;

import static com.nordevan.pellaro.jsbridge.ConstantData.BIT_NUM;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * pcm转换为wav工具类
 */
public class ConvertPcmToWav {
    private static final String TAG = "ConvertPcmToWav";

    /**
     * @param inPcmFilePath  内录pcm文件
     * @param outWavFilePath 输出wav文件
     * @param sampleRate     采样率
     * @param channels       声道数
     * @param bitNum         采样位数
     */
    public static void convertPcm2Wav(String inPcmFilePath, String outWavFilePath,
                                      int sampleRate, int channels, int bitNum) throws IOException {
        LogUtils.log(TAG, "convertPcm2Wav inPcmFilePath=" + inPcmFilePath
                + "\noutWavFilePath=" + outWavFilePath
                + "\nsampleRate=" + sampleRate
                + "\nchannels=" + channels
                + "\nbitNum=" + bitNum);
        FileInputStream in = null;//输入流 读取pcm
        FileOutputStream out = null;//输出流 写至wav
        byte[] buffer = new byte[1024];//缓存的音频数据
        int len;//pcm音频数据大小
        // Bytes per second of audio, e.g. 16000 * 1 * 16 / 8 = 32000. It is computed in int before
        // widening to long.
        long byteRate = sampleRate * channels * bitNum / 8;
        try {
            in = new FileInputStream(inPcmFilePath);
            out = new FileOutputStream(outWavFilePath);
            long totalAudioLen = in.getChannel().size();//pcm文件大小
            long totalDataLen = totalAudioLen + 36;//wav文件总大小,即文件大小+44-8(pcm文件大小+文件头-riffID和riffSize共8个byte)
            // The 44-byte header is written before any PCM data, so the samples start at offset
            // 44.
            writeWaveFileHeader(out, totalAudioLen, totalDataLen, sampleRate, channels, byteRate);

            // Raw PCM is copied unchanged in 1 KB chunks until read reports end of file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // The exception is rethrown after the finally block closes both streams. Any partly
            // written WAV file stays on disk.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();//关闭输入流
                } catch (IOException e) {
                    // A close failure is only printed and does not replace an exception already
                    // being thrown.
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();//关闭输出流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加入wav文件头
     *
     * @param out           wav文件的输出流
     * @param totalAudioLen pcm数据大小
     * @param totalDataLen  wav文件大小减去8
     * @param sampleRate    采样率
     * @param channels      声道
     * @param byteRate      音频每秒字节数
     * @throws IOException 写入失败
     */
    private static void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                            int sampleRate, int channels, long byteRate) throws IOException {
        // wav文件头的大小为44个字节
        byte[] header = new byte[44];
        //第1-4字节 RIFF(开始标识，RIFF chunk的ID，ASCII码)
        header[0] = 'R';  // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        //第5-8字节 表示文件大小减去8
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        //第9-12字节 WAVE（"WAVE"的ASCII码)
        header[8] = 'W';  // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        //第13-16字节 fmt (Format chunk标识，数值为fmt的ASCII码+空格)
        header[12] = 'f';  // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        //第17-20字节 数值为：16(规定按照16来写)
        header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //第21-22字节采样格式(1=PCM 整数量化)
        header[20] = 1;  // format = 1
        header[21] = 0;
        //第23-24字节 声道数
        header[22] = (byte) channels;
        header[23] = 0;
        //第25-28字节采样频率
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        //第29-32字节 音频每秒字节数
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //第33-34字节 数据以byte为单位,表示块的字节数对齐
        header[32] = (byte) (byteRate / sampleRate); // block align = channels * bits per sample / 8
        header[33] = 0;
        //第35-36字节 采样bit数量
        header[34] = (byte) (byteRate * 8 / ((long) sampleRate * channels)); // bits per sample
        header[35] = 0;
        //第37-40字节 ‘data’
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        //第41-44字节 数据部分的长度
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }
}
