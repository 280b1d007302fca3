/*
 * Describes one group of images with a name, display name, image count and cover file; two buckets
 * are equal, and hash alike, when their bucketName matches, including when both are null.
 */
package com.evneren.gugu.data.model.media;

import java.io.File;

public class ImageBucket {
    public String bucketName;
    public String displayName;
    public long   imageCount;
    /**
     * 封面图
     */
    public File coverImage;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageBucket that = (ImageBucket) o;

        return bucketName != null ? bucketName.equals(that.bucketName) : that.bucketName == null;
    }

    @Override
    public int hashCode() {
        return bucketName != null ? bucketName.hashCode() : 0;
    }
}
