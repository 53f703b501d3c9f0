/* Part of the image-loader stand-in (see core/ImageLoader): opens the stream behind an image URI. */
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public interface ImageDownloader {

    InputStream getStream(String imageUri, Object extra) throws IOException;

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), UNKNOWN("");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null)
                for (Scheme scheme : values())
                    if (scheme != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(scheme.uriPrefix))
                        return scheme;
            return UNKNOWN;
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }

        /** The URI without this scheme's prefix. */
        public String crop(String uri) {
            if (!uri.toLowerCase(Locale.US).startsWith(uriPrefix))
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, this));
            return uri.substring(uriPrefix.length());
        }
    }
}
