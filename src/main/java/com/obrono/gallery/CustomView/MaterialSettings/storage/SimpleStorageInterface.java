/*
 * Keeps settings values in one in-memory HashMap, implementing each typed save/load pair of
 * StorageInterface. All types share one key space, so a save replaces any value of another type
 * under that key, and loading that key as the wrong type throws ClassCastException.
 */
package com.obrono.gallery.CustomView.MaterialSettings.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a simple in memory storage interface
 */
public class SimpleStorageInterface extends StorageInterface {

    private HashMap<String,Object> mem;

    public SimpleStorageInterface(){
        super();
        mem = new HashMap<>();
    }

    @Override
    public Map<String, ?> getAll() {
        // Returns the backing map itself, not a copy.
        return mem;
    }

    @Override
    public void save(String key, Boolean val) {
        // The unboxing cast throws NullPointerException on a null val; the Integer, Float and Long
        // saves do the same.
        mem.put(key, (boolean)val);
    }

    @Override
    public boolean load(String key, Boolean defvalue) {
        // A missing key with a null defvalue also throws, when the result is unboxed to boolean.
        return mem.containsKey(key)? (Boolean)mem.get(key) : defvalue;
    }

    @Override
    public void save(String key, String val) {
        // A null string is stored as null.
        mem.put(key, val);
    }

    @Override
    public String load(String key, String defvalue) {
        return mem.containsKey(key)? (String)mem.get(key) : defvalue;
    }

    @Override
    public void save(String key, Integer val) {
        mem.put(key, (int)val);
    }

    @Override
    public Integer load(String key, Integer defvalue) {
        return mem.containsKey(key)? (Integer)mem.get(key) : defvalue;
    }

    @Override
    public void save(String key, Float val) {

        mem.put(key, (float)val);
    }

    @Override
    public Float load(String key, Float defvalue) {
        return mem.containsKey(key)? (Float)mem.get(key) : defvalue;
    }

    @Override
    public void save(String key, Long val) {
        mem.put(key,(long)val);
    }

    @Override
    public Long load(String key, Long defvalue) {
        return mem.containsKey(key)? (Long)mem.get(key) : defvalue;
    }
}
