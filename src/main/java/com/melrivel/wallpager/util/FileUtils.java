/*
 * Reads app assets as lists of file names or trimmed text lines, copies and deletes local files,
 * creates folders and builds date-plus-random file names. Every method is static and reports
 * problems through its return value instead of throwing: an empty list, false, or a status
 * message. IO errors are printed and swallowed.
 */
package com.melrivel.wallpager.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * assets 文件的读取
 * Helpers for copying, deleting and naming local files, and creating folders.
 */
public class FileUtils {

    /**
     * assets/dir 下的文件名
     */
    public static List<String> listAssetFiles(Context context, String dir) {
        try {
            String[] names = context.getAssets().list(dir);
            // list may return null; both that and an IOException give an empty, modifiable list.
            return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 按行读取 assets 中的文本文件，跳过空行
     */
    public static List<String> readLines(Context context, String assetPath) {
        List<String> lines = new ArrayList<>();
        // Try-with-resources closes the asset stream; text is decoded as UTF-8 whatever the device
        // charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line of only whitespace is dropped, and kept lines lose their leading and
                // trailing spaces, so "  a  " becomes "a".
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            // On a read error partway through, the lines read so far are still returned.
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * 拷贝文件。
     * newPath 完整路径名(含文件名)
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Returns false when the source is missing, is not a regular file or can't be read, and on
        // any exception. An existing target is overwritten, and its folder must already exist.
        boolean copyOk = false;
        try {
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists() && oldFile.isFile() && oldFile.canRead()) { //文件存在时
                // Both streams are closed also when a read or write fails part-way.
                try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];

                    // read returns -1 at end of file; writing only byteRead bytes keeps a short
                    // final chunk from adding leftover buffer bytes.
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteRead);
                    }
                    fs.flush();
                }
                // Set only after both streams have closed without error.
                copyOk = true;
            } else {
                copyOk = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            copyOk = false;
        }
        return copyOk;
    }

    /**
     * Returns one of three Chinese status texts instead of a boolean: created, failed or already
     * exists. mkdirs also creates any missing parent folders.
     */
    public static String createFolder(String folderPath) {
        File myFilePath = new File(folderPath);
        String result = "";

        if (!myFilePath.exists()) { // 如果文件夹不存在，则创建新的的文件夹
            result = myFilePath.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
        } else {
            // mkdirs returns false when the path already exists, so a regular file at this path
            // always gives the failure message.
            if (myFilePath.isFile()) {
                result = myFilePath.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
            } else {
                result = "文件夹已存在，无需创建";
            }
        }
        return result;
    }

    /**
     * 删除本地文件
     *
     * @param path 本地文件路径
     */
    public static boolean deleteFile(String path) {
        // An empty path, or a file that is already gone, counts as deleted and returns true.
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        // A directory that still has entries is not removed and returns false.
        return file.delete();
    }

    /**
     * 生成本地文件名(年月日_时分秒_随机数)
     */
    public static String generateTimestampName() {
        // Gives the timestamp down to seconds, followed by an underscore and the five-digit suffix
        // from generateName.
        return generateName("yyyyMMdd_HHmmss");
    }

    /**
     * 按指定日期格式生成本地文件名(日期_随机数)，格式为空时使用年月日
     */
    public static String generateName(String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyyMMdd";
        }

        // Locale.CHINA keeps the output independent of the device's locale setting.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String date = sdf.format(Calendar.getInstance().getTime());

        Random random = new Random();
        // nextDouble is in [0,1), so times 90000 gives 0..89999, and plus 10000 gives
        // 10000..99999. The suffix is always five digits.
        int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;
        // For the pattern yyyyMMdd, the result is eight date digits, an underscore and five random
        // digits, 14 characters in all.
        return date + "_" + rannum;
    }
}
