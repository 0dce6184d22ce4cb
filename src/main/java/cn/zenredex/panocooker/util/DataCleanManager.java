/*
 * Measures and empties cache folders. getFolderSize walks a tree recursively, summing file
 * lengths, and getFormatSize turns that byte count into a readable string. Both clean methods hand
 * a root folder to one recursive delete, which removes everything beneath the root but leaves the
 * root itself in place.
 */
package cn.zenredex.panocooker.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算与清除
 */
public class DataCleanManager {

    /**
     * 文件夹大小（字节），文件夹不存在时为 0
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList == null) {
            // listFiles returns null for a plain file or a missing path. So a file counts its own
            // length and a missing path counts 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size = size + getFolderSize(f);
            } else {
                size = size + f.length();
            }
        }
        return size;
    }

    /**
     * 格式化大小：B、KB、MB、GB
     */
    public static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        // Each step divides by 1024 and stops at the first unit whose value is at least 1. For
        // example, 1536 bytes gives kiloByte 1.5 and megaByte below 1, printed as 1.50KB after
        // HALF_UP rounding to two places.
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * 清除本应用内部缓存 (/data/data/<包名>/cache)
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除自定义路径下的文件
     */
    public static void cleanCustomCache(String filePath) {
        deleteContents(new File(filePath));
    }

    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A directory's children are deleted first because File.delete fails on a
                // directory that is not empty.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
