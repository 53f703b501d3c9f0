/*
 * View-tag keys for the gallery. Each key is a string resource id, which gives a unique value that
 * setTag(int, Object) accepts.
 */
package com.obrono.gallery.Entity;

import com.obrono.glock.R;

public interface TagId {
    int ALBUMS_ITEM = R.string.album_item;
    int DIR_PATH = R.string.gLock_dir_Path;
    int DIR_NAME = R.string.gLock_dir_Name;
    int ITEM_POSITION = R.string.position;
    int TAGS_ITEM = R.string.tag_item;
    int DEVICE_INFO = R.string.device_info;
    int FILE_INFO = R.string.fileInfo;
    int CONTAINS_SUB_DIRS = R.string.isContainDir;
    int VIDEO_PATH = R.string.videoPath;
}
