/*
 * Carries the options for an image selection and crop flow and passes them between Android
 * components as a Parcelable. It holds the selection limits, an optional filter class, the allowed
 * file types, the crop output and focus sizes, and a GIF size limit. Parcel reading and writing
 * must handle the same fields in the same order. Derived values are computed on demand: the filter
 * instance, MIME type strings and an effective GIF limit.
 */
package com.evneren.gugu.component.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.conference.imagepicker.view.CropImageView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.filetype.FileType;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectorConfig implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which is the counterpart of
     * writeToParcel.
     */
    public static final Creator<ImageSelectorConfig> CREATOR = new Creator<ImageSelectorConfig>() {
        @Override
        public ImageSelectorConfig createFromParcel(Parcel in) {
            return new ImageSelectorConfig(in);
        }

        @Override
        public ImageSelectorConfig[] newArray(int size) {
            return new ImageSelectorConfig[size];
        }
    };

    public ImageSelectorConfig() {
    }

    public ImageSelectorConfig(@IntRange(from = 1) int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so any field added or moved
     * must change in both places.
     */
    protected ImageSelectorConfig(Parcel in) {
        maxNum = in.readInt();
        //noinspection unchecked
        chooseFilter = (Class<? extends ImageChooseFilter>) in.readSerializable();
        isMultiMode = in.readByte() != 0;
        showCamera = in.readByte() != 0;
        isNeedCrop = in.readByte() != 0;
        // The list is created first because readList fills an existing list instead of returning a
        // new one.
        showFileTypes = new ArrayList<>();
        in.readList(showFileTypes, FileType.class.getClassLoader());
        outputWidth = in.readInt();
        outputHeight = in.readInt();
        isSaveRectangle = in.readByte() != 0;
        focusWidth = in.readInt();
        focusHeight = in.readInt();
        int styleTemp = in.readInt();
        // A value of -1 stands for a null style. Any other value is an ordinal index into
        // Style.values(), so reordering the enum constants changes what parcelled data decodes to.
        focusStyle = styleTemp == -1 ? null : CropImageView.Style.values()[styleTemp];
        maxGifFileSize = in.readInt();
    }

    @IntRange(from = 1)
    public int maxNum;
    public Class<? extends ImageChooseFilter> chooseFilter = null;
    /**
     * Cache for getChooseFilter. It is never parcelled, so each unparcelled copy creates its own
     * instance.
     */
    private ImageChooseFilter chooseFilterInstance = null;
    public boolean isMultiMode = true;
    public boolean showCamera = true;
    public boolean isNeedCrop = false;
    public List<FileType> showFileTypes = null;

    /**
     * Output size in pixels that the crop screen passes to saveBitmapToFile.
     */
    public int outputWidth = 800;
    public int outputHeight = 800;
    public boolean isSaveRectangle = false;
    /**
     * Size of the crop focus box, applied to CropImageView.
     */
    public int focusWidth = 280;
    public int focusHeight = 280;
    public CropImageView.Style focusStyle = CropImageView.Style.RECTANGLE;

    /** 默认最大可接受的gif文件大小 (2MB) */
    public static final int DEFAULT_MAX_GIF_FILE_SIZE = 1 << 21;
    /**
     * 1 << 21 is 2097152 bytes.
     */
    public int maxGifFileSize = DEFAULT_MAX_GIF_FILE_SIZE;

    /**
     * Creates the filter once through the class's no-argument constructor. If chooseFilter is null
     * or instantiation throws, the exception is logged and null is returned, and the next call
     * tries again.
     */
    public ImageChooseFilter getChooseFilter() {
        if(chooseFilterInstance == null) {
            try {
                chooseFilterInstance = chooseFilter.newInstance();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return chooseFilterInstance;
    }

    @Nullable
    public String[] getMineTypes() {
        if(CollectionUtils.isEmpty(showFileTypes)) {
            return null;
        }
        String[] mimeTypes = new String[showFileTypes.size()];
        for (int i = 0; i < showFileTypes.size(); i++) {
            FileType fileType = showFileTypes.get(i);
            if(fileType == FileType.JPG) {
                mimeTypes[i] = "image/jpeg";
            } else {
                mimeTypes[i] = "image/" + fileType.name().toLowerCase();
            }
        }
        return mimeTypes;
    }

    @Nullable
    public int getMaxGifFileSize() {
        // A zero or negative setting falls back to the default, so 0 yields 2097152.
        return maxGifFileSize <= 0 ? DEFAULT_MAX_GIF_FILE_SIZE : maxGifFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxNum);
        dest.writeSerializable(chooseFilter);
        dest.writeByte((byte) (isMultiMode ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeByte((byte) (isNeedCrop ? 1 : 0));
        dest.writeList(showFileTypes);
        dest.writeInt(outputWidth);
        dest.writeInt(outputHeight);
        dest.writeByte((byte) (isSaveRectangle ? 1 : 0));
        dest.writeInt(focusWidth);
        dest.writeInt(focusHeight);
        dest.writeInt(focusStyle == null ? -1 : focusStyle.ordinal());
        dest.writeInt(maxGifFileSize);
    }
}
