/*
 * Walks a directory tree and lists every regular file except config.txt, with its path relative to
 * the root and its MD5 from Md5Util. Paths are joined with "/" in the same form FileConfigParser
 * builds, so root/subway/bj.xml becomes "subway/bj.xml".
 */
package com.baidu.platform.comapi.filesync;

import com.baidu.platform.comapi.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件扫描器，用来扫描一个文件夹，并生成文件相对路径和MD5的列表
 */
class FileScanner {

    /**
     * 根据提供的Dir，扫描所有文件和子文件夹，
     * 并返回List<FileChecksum>结构。
     * 仅文件
     * @param dir 目标目录
     * @return List<FileChecksum>
     */
    public static List<FileChecksum> scanDirectory(File dir) {
        List<FileChecksum> fileMD5List = new LinkedList<FileChecksum>();
        scanInto(fileMD5List, dir, "");
        return fileMD5List;
    }

    private static void scanInto(List<FileChecksum> fileMD5List, File dir, String prev) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and then nothing is
        // added.
        if (files != null)
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        scanInto(fileMD5List, file, prev + file.getName() + "/");
                    } else if (file.isFile()) {
                        // 过滤配置文件
                        if (!"config.txt".equals(file.getName())) {
                            try {
                                fileMD5List.add(
                                        new FileChecksum(new File(prev + file.getName()), Md5Util.computeMd5(file)));
                            } catch (IOException e) {
                                // A file whose MD5 cannot be computed is left out of the list.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
    }

}
