/*
 * Carries a retouch request's original image, its explanation text and its reference image files
 * across a Parcel. The original image is flattened to its absolute path and rebuilt as a File on
 * read, while the reference files go through Parcel list serialization. Both sides keep the order
 * path, explain, list.
 */
package com.evneren.gugu.modules.reward.publish.choose.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RetouchData implements Parcelable {

    private File originalImage;
    private String explain;
    private List<File> referenceImageFiles;

    public RetouchData(File originalImage, String explain, List<File> referenceImageFiles) {
        this.originalImage = originalImage;
        this.explain = explain;
        this.referenceImageFiles = referenceImageFiles;
    }

    public File getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(File originalImage) {
        this.originalImage = originalImage;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public List<File> getReferenceImageFiles() {
        return referenceImageFiles;
    }

    public void setReferenceImageFiles(List<File> referenceImageFiles) {
        this.referenceImageFiles = referenceImageFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing image is written as a null string so the read side can restore null; only the
        // path is kept, so a relative File comes back as an absolute one.
        dest.writeString(this.originalImage == null ? null : this.originalImage.getAbsolutePath());
        dest.writeString(this.explain);
        dest.writeList(this.referenceImageFiles);
    }

    protected RetouchData(Parcel in) {
        String originalImageAbsolutePath = in.readString();
        // TextUtils.isEmpty treats both null and "" as no image, so an empty path also restores as
        // null rather than as new File("").
        this.originalImage = TextUtils.isEmpty(originalImageAbsolutePath) ? null : new File(originalImageAbsolutePath);
        this.explain = in.readString();
        // readList fills a list the caller supplies, so a fresh ArrayList is made first; a list
        // written as null restores as empty.
        this.referenceImageFiles = new ArrayList<File>();
        in.readList(this.referenceImageFiles, File.class.getClassLoader());
    }

    public static final Parcelable.Creator<RetouchData> CREATOR = new Parcelable.Creator<RetouchData>() {
        @Override
        public RetouchData createFromParcel(Parcel source) {
            return new RetouchData(source);
        }

        @Override
        public RetouchData[] newArray(int size) {
            return new RetouchData[size];
        }
    };

    @Override
    public String toString() {
        return "CoverData{" +
                "originalImage=" + originalImage +
                ", explain='" + explain + '\'' +
                ", referenceImageFiles=" + referenceImageFiles +
                '}';
    }
}
