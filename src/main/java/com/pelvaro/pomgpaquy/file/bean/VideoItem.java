package com.pelvaro.pomgpaquy.file.bean;

/**
 * @ClassName: VideoItem
 * @Description: 视频文件类
 */
public class VideoItem extends FileItem {

}
