/*
 * Collects images in two lists: existing local files, and remote entries keyed by the path part of
 * their URL with a width and height. put decides the list by testing whether the input names an
 * existing file, and remove uses the same test to find the entry. Both getters return new list
 * copies, so callers cannot change the stored lists through them.
 */
package com.evneren.gugu.common.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBean implements Serializable {
	private static final String HTTPS_SCHEME = "https://";
	private static final String HTTP_SCHEME = "http://";
	// [<URL, [width, height]>]
	private final List<KeyValue<String, ImageSize>> remoteImages = new ArrayList<>();
	private final List<File> localImages = new ArrayList<>();

	public ImageBean put(@NonNull String url, int width, int height) {
		put(url, new ImageSize(width, height));
		return this;
	}

	public ImageBean put(@NonNull String url, @NonNull ImageSize size) {
		// Empty URLs are ignored; an existing file goes to localImages, otherwise slipPath's key
		// is stored. Duplicates are not checked, so the same key can be added twice.
		if (!TextUtils.isEmpty(url)) {
			if (isLocalFile(url)) {
				// toFile returns null when the file no longer exists, and put(File) skips null.
				put(toFile(url));
			} else {
				String slipPath = slipPath(url);
				if (!TextUtils.isEmpty(slipPath)) {
					remoteImages.add(new KeyValue<>(slipPath, size));
				}
			}
		}
		return this;

	}

	public ImageBean put(@NonNull File localFile) {
		if (localFile != null) {
			localImages.add(localFile);
		}
		return this;
	}

	public ImageBean remove(@NonNull String url) {
		if (isLocalFile(url)) {
			// File equality compares paths, so a file: URL and the plain path of the same file
			// match.
			localImages.remove(toFile(url));
		} else {
			String slipPath = slipPath(url);
			// Only the first remote entry with the same key is removed.
			for (int i = 0; i < remoteImages.size(); i++) {
				if (TextUtils.equals(slipPath, remoteImages.get(i).key)) {
					remoteImages.remove(i);
					break;
				}
			}
		}
		return this;
	}

	public ImageBean clear() {
		remoteImages.clear();
		localImages.clear();
		return this;
	}

	public boolean isEmpty() {
		return remoteImages.isEmpty() && localImages.isEmpty();
	}

	public int size() {
		return remoteImages.size() + localImages.size();
	}

	@NonNull
	public List<KeyValue<String, ImageSize>> getRemoteImages() {
		return new ArrayList<>(remoteImages);
	}

	@NonNull
	public List<File> getLocalImages() {
		return new ArrayList<>(localImages);
	}

	public static boolean isLocalFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		// A file: URL counts if its decoded path exists; otherwise the whole string is tested as a
		// plain path.
		if (filePath.startsWith("file://") && new File(Uri.parse(filePath).getPath()).exists()) {
			return true;
		}
		return new File(filePath).exists();
	}

	private static File toFile(String pathOrPath) {
		if (TextUtils.isEmpty(pathOrPath)) {
			return null;
		}
		File file;
		if (pathOrPath.startsWith("file://")) {
			String path = Uri.parse(pathOrPath).getPath();
			file = new File(path);
		} else {
			file = new File(pathOrPath);
		}
		return file.exists() ? file : null;
	}

	private String slipPath(String urlOrPath) {
		if (TextUtils.isEmpty(urlOrPath)) {
			return null;
		}
		if (isLocalFile(urlOrPath)) {
			return urlOrPath;
		}
		int ossKeyIndex = 0;
		if (urlOrPath.toLowerCase().startsWith(HTTPS_SCHEME)) {
			ossKeyIndex = urlOrPath.indexOf("/", HTTPS_SCHEME.length()) + 1;
		} else if (urlOrPath.toLowerCase().startsWith(HTTP_SCHEME)) {
			ossKeyIndex = urlOrPath.indexOf("/", HTTP_SCHEME.length()) + 1;
		}
		String ossKey = urlOrPath;
		if (ossKeyIndex > 0 && ossKeyIndex < urlOrPath.length()) {
			ossKey = urlOrPath.substring(ossKeyIndex, urlOrPath.length());
		}
		// The query string is dropped even when no scheme matched.
		if (ossKey.contains("?")) {
			ossKey = ossKey.substring(0, ossKey.indexOf("?"));
		}
		return ossKey;
	}

	@Override
	public String toString() {
		return "ImageBean{" +
				"remoteImages=" + remoteImages +
				", localImages=" + localImages +
				'}';
	}
}
