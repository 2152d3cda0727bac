/*
 * Estimates the current process's CPU usage as a percentage. On Android O and newer it runs "top
 * -n 1" once and reads this process's row. On older versions it compares tick counters from
 * /proc/stat and /proc/<pid>/stat between two calls, keeping the previous totals and the open
 * files in fields. The /proc path therefore needs repeated calls on the same instance, and its
 * first call only records a baseline and returns 0.
 */
package com.telnevio.weldefen.main.handler;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CpuMonitor {

    /**
     * Counters from the previous /proc sample; null until the first sample is taken.
     */
    private Long lastTotalTime;
    private Long lastProcessTime;

    private RandomAccessFile statFile;
    private RandomAccessFile processStatFile;

    /**
     * 找到CPU字段所在的列索引，未找到返回-1
     */
    private int findCpuIndex(String line) {

        int slotCpuIndex = -1;

        // Header lines are recognised by the text "CPU". Example: "PID USER %CPU ARGS" splits on
        // whitespace and returns index 2.
        if (line.contains("CPU")) {
            String[] slots = line.split("\\s+");

            // CPU字段索引
            for (int j = 0; j < slots.length; j++) {
                if (slots[j].contains("CPU")) {
                    slotCpuIndex = j;
                    break;
                }
            }

        }

        return slotCpuIndex;
    }

    /**
     * 自己解析/proc文件方式获取当前进程cpu使用率
     */
    private float getCpuUsageFromProc() {

        float targetValue = 0.0f;

        try {

            // The files are opened once and rewound on later calls, so the same handles are read
            // again.
            if (statFile == null || processStatFile == null) {
                statFile = new RandomAccessFile("/proc/stat", "r");
                processStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            } else {
                statFile.seek(0L);
                processStatFile.seek(0L);
            }

            String stat = statFile.readLine();
            String process = processStatFile.readLine();

            // The first /proc/stat line starts with "cpu" followed by two spaces. Splitting on a
            // single space therefore leaves slot 1 empty, and slots 2 to 8 hold the first seven
            // counters.
            String[] statSlots = stat.split(" ");
            String[] processSlots = process.split(" ");

            long totalTime = Long.parseLong(statSlots[2]) + Long.parseLong(statSlots[3]) + Long.parseLong(statSlots[4])
                    + Long.parseLong(statSlots[5]) + Long.parseLong(statSlots[6]) + Long.parseLong(statSlots[7])
                    + Long.parseLong(statSlots[8]);

            // Slots 13 and 14 of the process stat line are this process's user and system time, in
            // clock ticks.
            long processTime = Long.parseLong(processSlots[13]) + Long.parseLong(processSlots[14]);

            // 首次只记录CPU时间，后续计算cpu使用率
            if (lastTotalTime == null && lastProcessTime == null) {
                lastTotalTime = totalTime;
                lastProcessTime = processTime;
                return 0;
            }

            // differentT holds the process delta and differentP the system-wide delta.
            long differentT = processTime - lastProcessTime;
            long differentP = totalTime - lastTotalTime;

            // 缓存CPU时间
            lastTotalTime = totalTime;
            lastProcessTime = processTime;

            // Example: total ticks going from 1000 to 1400 and process ticks from 50 to 70 give
            // 100 × 20 / 400 = 5.0.
            targetValue = 100f * differentT / differentP;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetValue;

    }

    /**
     * 基于top命令行方式获取当前进程cpu使用率
     */
    private float getCpuUsageFromTop() {
        // 读取top命令输出中当前进程的cpu使用率
        BufferedReader reader = null;
        Process process = null;

        try {

            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // 找到CPU占比所在栏位
            int slotCpuIndex = -1;

            // Each line containing "CPU" replaces the column index and is skipped, so the latest
            // header decides which column is read.
            for (String line = null; (line = reader.readLine()) != null; ) {

                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // 先处理CPU字段索引
                int index = findCpuIndex(line);
                if (index != -1) {
                    slotCpuIndex = index;
                    continue;
                }

                if (slotCpuIndex != -1) {
                    // 处理当前进程字段
                    if (line.split("\\s+")[0].equals(String.valueOf(android.os.Process.myPid()))) {
                        String[] slots = line.split("\\s+");

                        // Rows shorter than the header index are skipped rather than indexed out
                        // of range.
                        if (slots.length <= slotCpuIndex) {
                            continue;
                        }

                        String cpu = slots[slotCpuIndex];

                        if (cpu.endsWith("%")) {
                            cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                        }

                        // The value is divided by the number of available processors. Example:
                        // "25%" on 4 cores returns 6.25.
                        return Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();
                    }
                }
            }

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {

            if (process != null) {
                // The top process is destroyed whether or not a row was found; when no row
                // matches, the method returns 0.
                process.destroy();
            }
        }

        return 0;

    }

    public float getCpuUsage() {
        float value = 0.0f;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            value = getCpuUsageFromTop();
        } else {
            value = getCpuUsageFromProc();
        }
        return value;
    }

}
