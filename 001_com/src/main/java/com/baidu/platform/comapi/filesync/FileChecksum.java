/*
 * Pairs a relative file path with its MD5 string; equality and hashing use both fields, while
 * sorting compares paths only.
 */
package com.baidu.platform.comapi.filesync;

import java.io.File;

/**
 * 文件对象
 */
class FileChecksum implements Comparable{
	/**
	 * Ordering uses the path string alone, so two entries with the same path but different MD5
	 * compare as 0; an argument that is not a FileChecksum throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o){
		FileChecksum fileMD5 = (FileChecksum) o;
		return this.comparePath(fileMD5);
	}

    public FileChecksum(File file, String md5) {
        super();
        this.file = file;
        this.md5 = md5;
    }

    /**
     * 文件对象
     */
    private File file;
    private String md5;

    public File getFile() {
        return file;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FileChecksum fileMD5 = (FileChecksum) o;

        // Both fields must be non-null here and in hashCode, or a NullPointerException is thrown.
        if (!file.equals(fileMD5.file))
            return false;
        if (!md5.equals(fileMD5.md5))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = file.hashCode();
        result = 31 * result + md5.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FileMD5{" +
                "file=" + file +
                ", md5='" + md5 + '\'' +
                '}';
    }
	public int comparePath(FileChecksum fileData){
		// This is a plain string comparison, so "a/x.xml" sorts before "b.xml".
		return file.getPath().compareTo(fileData.file.getPath());
	}
}
