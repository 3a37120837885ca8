/*
 * Reports whether a local path exists, treating any exception, such as a null path, as absent.
 */
package com.zenrevo.welcome.util2;

import java.io.File;

public class FileUtils2 {

    /**
     * 本地文件是否存在
     *
     * @param path 本地文件路径
     * @return 是否存在
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
