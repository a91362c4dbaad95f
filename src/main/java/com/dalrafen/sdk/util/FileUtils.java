/*
 * Deletes or tests for a file by path; delete returns false when nothing was removed.
 */
package com.dalrafen.sdk.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
