package com.obrono.intelligentgallery.entities;

/**
 * Stands in the gallery's data list for the row that shows more items loading.
 */
public class LoadingViewObject {
}
