/*
 * Lists the gallery filters. Each one pairs a folder-query type, taken from the ordinal of
 * Enumeration.FolderQueryType or a literal 0, with a uriPath string such as Gallery_Listing; TAGS
 * and SUB_TAGS have an empty one.
 */
package com.obrono.gallery.Entity;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.glock.R;

public enum GalleryFilter {
    PHOTOS_VIDEOS(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing"),
    ALBUMS(0, "Gallery_GetFolders"),
    PHOTOS(Enumeration.FolderQueryType.Photos.ordinal(), "Gallery_Listing"),
    VIDEOS(Enumeration.FolderQueryType.Video.ordinal(), "Gallery_Listing"),
    HIGHLIGHT(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing"),
    PLACES(Enumeration.FolderQueryType.NotSet.ordinal(), "Location_Listing"),
    TAGS(0, ""),
    SUB_TAGS(0, ""),
    FOLDER_PREFIX(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing"),
    SUB_PLACES(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing");

    private int fileType;
    private String uriPath;

    GalleryFilter(int fileType, String uriPath) {
        this.fileType = fileType;
        this.uriPath = uriPath;
    }

    /**
     * Maps a position to the constant with that ordinal, so declaration order is position order.
     * Position 1 gives ALBUMS, and any position that matches nothing, such as -1 or 42, falls back
     * to PHOTOS_VIDEOS.
     */
    public static GalleryFilter getValue(int pos) {

        GalleryFilter galleryFilter = GalleryFilter.PHOTOS_VIDEOS;
        for (GalleryFilter type : values()) {
            if (pos == type.ordinal()) {
                galleryFilter = type;
                break;
            }
        }
        return galleryFilter;
    }

    public int getFileType() {
        return fileType;
    }

    public String getUriPath() {
        return uriPath;
    }

    public int getName() {
        // Only the first four filters have a string resource; every other constant returns 0.
        int name = 0;
        switch (this) {
            case PHOTOS_VIDEOS:
                name = R.string.gallery_filter_videos_photos;
                break;
            case ALBUMS:
                name = R.string.gallery_filter_albums;
                break;
            case PHOTOS:
                name = R.string.gallery_filter_photos;
                break;
            case VIDEOS:
                name = R.string.gallery_filter_videos;
                break;
        }
        return name;
    }
}
