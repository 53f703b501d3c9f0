/*
 * Declares the storage contract: a getAll view of stored entries, plus a save/load overload pair
 * for each of Boolean, String, Integer, Float and Long, where each load takes a default value.
 */
package com.obrono.gallery.CustomView.MaterialSettings.storage;

import java.util.Map;

/**
 * Represents a simple interface needed for extensive storage support.
 */
public abstract class StorageInterface {
    public abstract Map<String, ?> getAll();
    public abstract void save(String key, Boolean val);
    /**
     * Returns a primitive boolean, unlike the other loads, which return boxed values.
     */
    public abstract boolean load(String key, Boolean defvalue);
    public abstract void save(String key, String val);
    public abstract String load(String key, String defvalue);
    public abstract void save(String key, Integer val);
    public abstract Integer load(String key,Integer defvalue);
    public abstract void save(String key, Float val);
    public abstract Float load(String key, Float defvalue);
    public abstract void save(String key, Long val);
    public abstract Long load(String key, Long defvalue);
}
