/*
 * Holds the gallery's layout choices: grid or list.
 */
package com.obrono.intelligentgallery.entities;

public class Enumeration {

    public enum LayoutType {
        GRID, LIST
    }
}
