/* Part of the image-loader stand-in (see core/ImageLoader): the order in which queued loads run. */
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO
}
