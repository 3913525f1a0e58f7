package com.pelvaro.pomgpaquy.music.model;

/**
 * One audio or video file from the media store. For audio, id is the album id and uri the album
 * art uri; for video, id is the video id and thumbnail the thumbnail path.
 */
public class AudioItem {
    public String title;
    public long duration;
    public long id;
    public String path;
    public long size;
    public long mLastModified;
    public String thumbnail;
    public String artist;
    public String uri;
    public boolean checked;
}
