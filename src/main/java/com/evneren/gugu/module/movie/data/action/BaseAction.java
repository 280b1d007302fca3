/*
 * Common base for every movie action. It holds the JSON-mapped fields shared by all kinds, plus
 * the final type string that ActionType.parseType classifies. Subclasses pass their own type to
 * the package-private constructor. cloneTo makes deep copies through a Java serialization round
 * trip.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    private static final long serialVersionUID = -9095873514594341013L;
    /**
     * Several subclass constructors fill this with SecureUtil.getRandomInt().
     */
    @SerializedName("action_id")
    public String actionId;
    /**
     * Set once in the constructor; it is the key ActionType uses to categorize the action.
     */
    @SerializedName("type")
    public final String type;
    @SerializedName("name")
    public String name;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("order")
    public int order;
    @SerializedName("action_parent_id")
    @Nullable
    public String actionParentId;

    /**
     * Package-private, so only classes in this package can define action kinds.
     */
    BaseAction(String type) {
        this.type = type;
    }

    /**
     * 深拷贝
     *
     * @param src  源对象
     * @param <T>  对象泛型
     * @return 深拷贝新对象
     * @throws RuntimeException 拷贝失败
     */
    public static <T> T cloneTo(T src) throws RuntimeException {
        // Every object reachable from src must be Serializable; otherwise writeObject throws, and
        // the failure surfaces as a RuntimeException.
        ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        T dist;
        try {
            out = new ObjectOutputStream(memoryBuffer);
            out.writeObject(src);
            // The flush pushes any bytes buffered in the ObjectOutputStream into memoryBuffer
            // before toByteArray reads them.
            out.flush();
            in = new ObjectInputStream(new ByteArrayInputStream(memoryBuffer.toByteArray()));
            //noinspection unchecked
            dist = (T) in.readObject();
        } catch (Exception e) {
            // Checked IOException and ClassNotFoundException are wrapped, so callers only see
            // unchecked exceptions.
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

        }
        return dist;
    }
}
