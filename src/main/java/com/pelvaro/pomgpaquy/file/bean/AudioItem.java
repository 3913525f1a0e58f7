package com.pelvaro.pomgpaquy.file.bean;

/**
 * @ClassName: AudioItem
 * @Description: 音频文件
 */
public class AudioItem extends FileItem {

}
