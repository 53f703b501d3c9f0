/*
 * Immutable, parcelable settings for the directory chooser, with AutoParcel supplying the concrete
 * class behind the abstract accessors and the Builder. Callers start from builder(), which
 * pre-fills defaults, then set the remaining values and call build().
 */
package com.obrono.gallery.LockedDirs;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

/**
 * Auto-value representation of a Directory picker config.
 */
@AutoParcel
public abstract class DirectoryChooserConfig implements Parcelable {

    /**
     * Defaults are an empty initial directory, with name modification and read-only directories
     * both off. newDirectoryName has no default here, so callers set it before build().
     */
    public  static  Builder builder() {
        return new AutoParcel_DirectoryChooserConfig.Builder()
                .initialDirectory("")
                .allowNewDirectoryNameModification(false)
                .allowReadOnlyDirectory(false);
    }
    /**
     * If you want to modify the default new directory name.
     */
    abstract String newDirectoryName();

    abstract boolean allowNewDirectoryNameModification();

    abstract boolean allowReadOnlyDirectory();
    abstract String initialDirectory();

    @AutoParcel.Builder
    public abstract static class Builder {


        public abstract  Builder allowNewDirectoryNameModification(boolean allowNewDirectoryNameModification);
        public abstract  Builder allowReadOnlyDirectory(boolean allowReadOnlyDirectory);
        public abstract  Builder initialDirectory(String initialDirectory);
        public abstract Builder newDirectoryName(String newDirectoryName);

        public abstract DirectoryChooserConfig build();
    }
}
