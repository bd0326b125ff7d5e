/*
 * Builds a rough hardware score from RAM size and CPU frequencies. calculatePerformanceScore
 * combines calRAMScore, which scales total memory in decimal gigabytes, with calCPUScore, which
 * weights the core count and the per-core max and min frequencies read from sysfs. All weights
 * come from one map that the static block fills once. When no frequency file can be read, the CPU
 * part falls back to a fixed value chosen by SDK level.
 */
package com.welmelin.fci.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * PerformanceUtil
 * 硬件性能评分
 */
public class PerformanceUtil {

    static double weightMaxMaxFreq = 0.33;
    static String MaxMaxFreq = "MaxMaxFreq";
    static double weightMinMaxFreq = 0.28;
    static String MinMaxFreq = "MinMaxFreq";
    static double weightMaxMinFreq = 0.16;
    static String MaxMinFreq = "MaxMinFreq";
    static double weightMinMinFreq = 0.13;
    static String MinMinFreq = "MinMinFreq";
    static double weightCoresNum = 0.02;
    static String CoreNumber = "CoreNumber";

    static double weightCpu = 0.60;
    static String CPU = "CPU";
    static double weightMem = 0.40;
    static String RAM = "RAM";
    static String RAM_SCALE = "RAM_SCALE";


    /**
     * Each lookup below uses one of the eight keys put in the static block.
     */
    static HashMap<String, Double> weight = new HashMap<String, Double>();

    static {
        weight.clear();
        weight.put(MaxMaxFreq, weightMaxMaxFreq);
        weight.put(MinMaxFreq, weightMinMaxFreq);
        weight.put(MaxMinFreq, weightMaxMinFreq);
        weight.put(MinMinFreq, weightMinMinFreq);
        weight.put(CoreNumber, weightCoresNum);
        weight.put(CPU, weightCpu);
        weight.put(RAM, weightMem);
        weight.put(RAM_SCALE, 0.3);
    }

    /**
     * The cpufreq files report kHz, so dividing by 1,000,000 gives GHz.
     */
    private static final double IN_GHZ = 1000 * 1000;

    public static double calculatePerformanceScore(Activity activity) {
        double score = 0;
        double ram_s = calRAMScore(activity);
        double cpu_s = calCPUScore();
        // RAM is weighted 0.4 and CPU 0.6. For example, 6e9 bytes of RAM gives 36, and a CPU score
        // of 1.7 gives 36×0.4 + 1.7×0.6 = 15.42, which scales to 154200.
        score = ram_s * weight.get(RAM) + cpu_s * weight.get(CPU);
        score = score * 10000;
        return score;
    }

    public static double calRAMScore(Activity activity) {
        // G数
        double totalMemory = getTotalMemory(activity);
        // The division is decimal, so 4e9 bytes becomes 4.0 rather than about 3.73.
        totalMemory /= 1000 * 1000 * 1000;
        // Scaling jumps at the threshold: 4.0 GB gives 4×0.3 = 1.2, while 6.0 GB gives 6×6 = 36.
        if (totalMemory > 4.8) {
            totalMemory *= 6;
        } else {
            totalMemory *= weight.get(RAM_SCALE);
        }
        return totalMemory;
    }

    /**
     * 根据CPU频率判定性能档次
     */
    public static double calCPUScore() {
        int coresNum = getCoreCount();
        Pair<Double, Double> maxFreq = getMaxFreq(coresNum);
        Pair<Double, Double> minFreq = getMinFreq(coresNum);
        // The fallback is used when no max-frequency file was readable, because travelFreq then
        // returns 0.0 for both values.
        if (maxFreq.first == 0 || maxFreq.second == 0) {
            double score = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                score = 1.3;
            } else
             switch (Build.VERSION.SDK_INT) {
                 case Build.VERSION_CODES.LOLLIPOP:
                 case Build.VERSION_CODES.LOLLIPOP_MR1:
                    score = 0.85;
                    break;
                 case Build.VERSION_CODES.M:
                    score = 1.05;
                    break;
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    score = 1.1;
                    break;
                default:
                    score = 0.7;
                    break;
            }
            return score;
        }
        // Example with 8 cores, max frequencies of 2.8 and 1.8 GHz and min frequencies of 0.5 and
        // 0.3 GHz: 0.16 + 0.924 + 0.504 + 0.08 + 0.039 = 1.707.
        double score = coresNum * weight.get(CoreNumber) + maxFreq.first * weight.get(MaxMaxFreq)
                + maxFreq.second * weight.get(MinMaxFreq) + minFreq.first * weight.get(MaxMinFreq)
                + minFreq.second * weight.get(MinMinFreq);
        return score;
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getTotalMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Older SDK levels get a fixed byte count, which calRAMScore turns into about 0.3.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return mi.totalMem;
        } else {
            return 1000077824L;
        }
    }

    public static Pair<Double, Double> getMinFreq(int number) {
        return travelFreq(number, "cpuinfo_min_freq");
    }

    public static Pair<Double, Double> getMaxFreq(int number) {
        return travelFreq(number, "cpuinfo_max_freq");
    }

    /**
     * @return 最大最小值
     */
    private static Pair<Double, Double> travelFreq(int number, String component) {
        RandomAccessFile reader;
        // min and max start as sentinels. A core whose file is missing or cannot be parsed is
        // skipped. If no core is read, both stay as sentinels and come out as 0.0. The pair is
        // (highest, lowest) across the cores that were read.
        long min = Long.MAX_VALUE;
        long max = 0;
        double minGHz = 0;
        double maxGHz = 0;
        for (int i=0; i<number; i++) {
            try {
                 //获取最大最小值频率
                reader = new RandomAccessFile("/sys/devices/system/cpu/"
                        + "cpu" + i + "/cpufreq/" + component, "r");

                String line = reader.readLine();
                reader.close();

                long freq = Long.parseLong(line);

                if (freq > max) {
                    max = freq;
                }

                if (freq < min) {
                    min = freq;
                }
            } catch (Exception e) {
            }
        }

        if (max > 0) {
            maxGHz = max / IN_GHZ;
        }

        if (min < Long.MAX_VALUE) {
            minGHz = min / IN_GHZ;
        }
        return new Pair<>(maxGHz, minGHz);
    }

}
