/*
 * Collects images in two ordered lists: remote paths paired with a measured size, and local files.
 * put and remove send each path to one list by checking whether it names an existing file, and
 * slipPath normalizes remote paths so both methods compare the same form. Parcel and Java
 * serialization both carry the remote pairs as one JSON string, and each reader takes fields back
 * in its writer's order.
 */
package com.evneren.gugu.data.model.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageBean implements Parcelable, Serializable {
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";

    private static final long serialVersionUID = -2402875918902605998L;
    /**
     * Each entry is a normalized path with its size, kept in insertion order.
     */
    private final List<Pair<String, ImageSize>> remoteImages = new ArrayList<>();
    private final List<File> localImages = new ArrayList<>();

    public ImageBean() {

    }

    /**
     * Shallow copy: the lists are new, but the Pair and File elements are shared with the source.
     */
    public ImageBean(ImageBean bean) {
        this.remoteImages.addAll(bean.remoteImages);
        this.localImages.addAll(bean.localImages);
    }

    public ImageBean(File... files) {
        this.localImages.addAll(Arrays.asList(files));
    }

    protected ImageBean(Parcel in) {
        remoteImages.addAll(JsonUtils.<List<Pair<String, ImageSize>>>fromJson(in.readString(),
                new TypeToken<List<Pair<String, ImageSize>>>(){}));
        in.readList(this.localImages, File.class.getClassLoader());
    }

    /**
     * 添加远程图片没有做去重操作<p>
     * 远程图片存在几种 http 非法地址，存在 http、https 协议切换问题，同一地址可以由域名和 ip 表示
     */
    public ImageBean put(@NonNull String path, int measureW, int measureH) {
        return put(path, new ImageSize(measureW, measureH));
    }

    /**
     * An empty path is ignored. A path naming an existing file goes to the local list. Anything
     * else is normalized and added as remote, and it is dropped if normalization leaves it empty.
     */
    public ImageBean put(@NonNull String path, @NonNull ImageSize size) {
        if (TextUtils.isEmpty(path)) {
            return this;
        }

        if (isLocalFile(path)) {
            put(toFile(path));
        } else {
            path = slipPath(path);
            if (!TextUtils.isEmpty(path)) {
                remoteImages.add(new Pair<>(path, size));
            }
        }

        return this;
    }

    public ImageBean put(@NonNull File... files) {
        if (ArrayUtils.isEmpty(files)) {
            return this;
        }

        for (File file : files) {
            put(file);
        }
        return this;
    }

    public ImageBean put(@NonNull File file) {
        if (file != null) {
            localImages.add(file);
        }
        return this;
    }

    /**
     * Local paths are resolved to a File and removed by equality. Remote paths are normalized as
     * in put and only the first match is removed, so a path added twice needs two calls.
     */
    public ImageBean remove(@NonNull String path) {
        if (isLocalFile(path)) {
            localImages.remove(toFile(path));
        } else {
            path = slipPath(path);
            for (int i = 0; i < remoteImages.size(); i++) {
                if (TextUtils.equals(path, remoteImages.get(i).first)) {
                    remoteImages.remove(i);
                    break;
                }
            }
        }

        return this;
    }

    public ImageBean remove(@NonNull File file) {
        localImages.remove(file);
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
    public List<Pair<String,ImageSize>> getRemoteImages() {
        return new ArrayList<>(remoteImages);
    }

    @NonNull
    public List<File> getLocalImages() {
        return new ArrayList<>(localImages);
    }

    @Override
    public ImageBean clone() {
        return new ImageBean(this);
    }

    public static boolean isLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (path.startsWith("file://") && new File(Uri.parse(path).getPath()).exists()) {
            return true;
        }

        return new File(path).exists();
    }

    /**
     * Returns null for an empty path or a file that does not exist, and put(File) then ignores it.
     */
    private static File toFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = path.startsWith("file://") ? new File(Uri.parse(path).getPath()) : new File(path);

        if (!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Example: for https, host h and rest a/b.jpg?w=1, indexOf finds the slash after h and the
     * result is a/b.jpg. The scheme test ignores case. With no slash after the host, startIndex
     * becomes 0 and the whole string, host included, is kept; only the query is cut.
     */
    private String slipPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (isLocalFile(path)) {
            return path;
        }

        // 去掉协议和主机部分，只保留路径
        int startIndex = 0;
        if (path.toLowerCase().startsWith(HTTPS_SCHEME)) {
            startIndex = path.indexOf("/", HTTPS_SCHEME.length());
            startIndex += 1;
        } else if (path.toLowerCase().startsWith(HTTP_SCHEME)) {
            startIndex = path.indexOf("/", HTTP_SCHEME.length());
            startIndex += 1;
        }

        if (startIndex > 0 && startIndex < path.length()) {
            path = path.substring(startIndex);
        }

        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }

        return path;
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "remoteImages=" + remoteImages +
                ", localImages=" + localImages +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    /**
     * Writes the remote pairs as one JSON string, then the file list; the Parcel constructor must
     * read these two values in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonUtils.toJson(remoteImages));
        dest.writeList(localImages);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Pair is not Serializable, so a non-empty remote list is stored as one JSON string.
        List<String> remote = new ArrayList<>();
        if (!remoteImages.isEmpty()) {
            remote.add(JsonUtils.toJson(remoteImages));
        }
        // putFields lets the stored remoteImages field hold a List<String> instead of the pairs.
        // An empty list is written when there are no remote images.
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("remoteImages", remote);
        fields.put("localImages", localImages);
        out.writeFields();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject sets remoteImages to the stored List<String>, so its first element is
        // the JSON. The list is then cleared and refilled with the parsed pairs, replacing the
        // string inside the same list object.
        in.defaultReadObject();
        List<?> remote = remoteImages;
        if (!remote.isEmpty()) {
            String json = (String) remote.get(0);
            remoteImages.clear();
            remoteImages.addAll(JsonUtils.<List<Pair<String, ImageSize>>>fromJson(json,
                    new TypeToken<List<Pair<String, ImageSize>>>(){}));
        }
    }
}
