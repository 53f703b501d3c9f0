/* Part of the image-loader stand-in (see core/ImageLoader): names a cached image after the MD5 of its URI, with the given extension ("jpg" by default). */
package com.nostra13.universalimageloader.cache.disc.naming;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyFileNameGenerator {

    private final String extension;

    public MyFileNameGenerator() {
        this("jpg");
    }

    public MyFileNameGenerator(String extension) {
        this.extension = extension;
    }

    public String generate(String imageUri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5)) + "." + extension;
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
