package com.obrono.intelligentgallery.entities;

/**
 * Stands in the gallery's data list for the row that shows a loading error.
 */
public class ErrorViewObject {
}
