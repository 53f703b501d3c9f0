/* Part of the image-loader stand-in (see core/ImageLoader): image files in one folder, named by a MyFileNameGenerator, never evicted. */
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;

import java.io.File;

public class UnlimitedDiscCache {

    private final File cacheDir;
    private final MyFileNameGenerator fileNameGenerator;

    public UnlimitedDiscCache(File cacheDir, MyFileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    /** The file that holds, or would hold, the image of this URI. */
    public File get(String imageUri) {
        return new File(cacheDir, fileNameGenerator.generate(imageUri));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }
}
