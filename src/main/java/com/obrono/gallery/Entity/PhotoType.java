package com.obrono.gallery.Entity;

/**
 * The size of a cloud thumbnail: the small one of the grid, or the large one of the pager.
 */
public enum PhotoType {
    THUMB, LARGE
}
