/*
 * Adds a file reference to an entity. The url may be relative to a prefix the subclass supplies,
 * and the local File is cached under a directory the subclass supplies. A separate file stamp is
 * compared with the entity change time to tell whether an upload is still pending.
 */
package com.evneren.gugu.modules.creation.data;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;

import java.io.File;

public abstract class FileEntityData extends MetaData {

	private String fileUrl;

	private File localFile;

	private long lastFileChangedTime;

	public FileEntityData(@NonNull String type) {
		super(type);
	}

	public FileEntityData(@NonNull String type, String data, int width, int height, String fileUrl) {
		super(type, data, width, height);
		this.setFileUrl(fileUrl);
	}

	public final String getFileUrl() {
		return fileUrl;
	}

	public final void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	@NonNull
	public final String getAbsoluteFileUrl() {
		if (getFileUrl() == null || !getFileUrl().toLowerCase().startsWith("http")) {
			return getPrefixUrl() + getFileUrl();
		}
		return getFileUrl();
	}

    @NonNull
    public final File getLocalFile() {
        // The cache is rebuilt lazily whenever its name no longer matches the name taken from the
        // current url.
        if (localFile == null ||
                !localFile.getName().equalsIgnoreCase(FileUtil.getFileNameFromUrl(getFileUrl()))) {
            localFile = FileUtil.getFile(getLocalFileDir(), getFileUrlPath());
        }
        return localFile;
    }

	private String getFileUrlPath() {
		if (getFileUrl() == null || !getFileUrl().toLowerCase().startsWith(getPrefixUrl())) {
			return getFileUrl();
		}
		// Stripping lowercases the whole url, so the returned path is lowercase too.
		return getFileUrl().toLowerCase().replace(getPrefixUrl(), "");
	}

    @Override
    public void invalidateChangedTime() {
        super.invalidateChangedTime();
        // With both stamps at zero, isNeedUploaded returns false until the next change.
        lastFileChangedTime = 0;
    }

    public boolean isNeedUploaded() {
        return lastFileChangedTime != getLastChangedTime();
    }

    public void setLastFileChangedTime(long lastFileChangedTime) {
        this.lastFileChangedTime = lastFileChangedTime;
    }

    /**
     * Matching the stamps makes isNeedUploaded false until invalidate moves the entity time again.
     */
    public void invalidateFileChangedTime() {
        setLastFileChangedTime(getLastChangedTime());
    }

	/* abstract */

	@NonNull
	public abstract String getPrefixUrl();

	@NonNull
	public abstract File getLocalFileDir();

	public void copyFrom(FileEntityData source) {
		super.copyFrom(source);
		fileUrl = source.fileUrl;
		// The File object is shared with the source, and the upload stamp is not copied.
		localFile = source.localFile;
	}
}
