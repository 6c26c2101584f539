/*
 * Holds one image folder: its path, the path of its first image and its image count, with getName
 * deriving the folder name from the path.
 */
package com.telralor.game.ui.main.snapshot;

/**
 * 图片所在的文件夹: 路径, 第一张图片, 图片数
 */
public class DirInfo {
    private String path;
    private String firstImage;
    private int count;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 文件夹名: 路径的最后一段
     */
    public String getName() {
        // getName returns the text after the last '/'. For example, "/sdcard/DCIM/Camera" gives
        // "Camera", and a path with no '/' is returned whole.
        int pos = path.lastIndexOf('/');
        return pos < 0 ? path : path.substring(pos + 1);
    }

    public String getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
