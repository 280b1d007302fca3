/*
 * Describes one animated element as a flat set of identifiers and image data, plus five nested
 * value groups: frames, origin, properties, animation and animation procedure. An element can be
 * built from loose arguments, from a ResourceAtomEntity by copying its nested groups, or from a
 * ResourceAtom with fixed starting values. Every class here is both Parcelable, for passing
 * between Android components, and Serializable. The parent writes its strings, then each group
 * through writeParcelable, then the id list, and the Parcel constructor reads them back in that
 * same order, with each group handling its own fields the same way.
 */
package com.evneren.gugu.module.movie.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceAtomEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MovieFlashEntity implements Parcelable, Serializable {

    /**
     * Pinned so Java serialization does not derive a new id from the class shape; a stream written
     * with a different id fails to load with InvalidClassException.
     */
    private static final long serialVersionUID = -2760364809666230017L;

    public String res_id;
    public String res_atom_id;
    public String file_name;
    public String package_id;
    public String category_id;
    public String image_path;
    public String color;
    public Frames frames;
    public Origin origin;
    public Properties properties;
    public Animation animation;
    public Procedure animation_procedure;
    public List<String> animation_id;

    /**
     * Packs the flat argument list into the nested groups by position, so argument order matters:
     * for example the 8th to 12th arguments become Frames and the 13th to 15th become Origin.
     * animation_id is not set here and stays null.
     */
    public MovieFlashEntity(String res_id, String res_atom_id, String file_name, String package_id, String category_id, String image_path, String color, int total, int row, int col, float display_percent, int smooth_play, float x, float y, int z, float width, float height, float scale_x, float scale_y, float alpha, float rotation, float user_scale_x, float user_scale_y, float move_offset_x, float move_offset_y, float scale_offset_x, float scale_offset_y, float alpha_offset, float rotation_offset, float trigger_position, int type, float duration, float distance, int loop_count) {
        this.res_id = res_id;
        this.res_atom_id = res_atom_id;
        this.file_name = file_name;
        this.package_id = package_id;
        this.category_id = category_id;
        this.image_path = image_path;
        this.color = color;
        this.frames = new Frames(total, row, col, display_percent, smooth_play);
        this.origin = new Origin(x, y, z);
        this.properties = new Properties(width, height, scale_x, scale_y, alpha, rotation, user_scale_x, user_scale_y);
        this.animation = new Animation(move_offset_x, move_offset_y, scale_offset_x, scale_offset_y, alpha_offset, rotation_offset);
        this.animation_procedure = new Procedure(trigger_position, type, duration, distance, loop_count);
    }

    /**
     * Copies each nested group of the entity field by field into new objects, so later edits to
     * these groups do not reach the source. The entity and each of its groups must be non-null
     * because they are dereferenced directly.
     */
    public MovieFlashEntity(ResourceAtomEntity data) {
        this.res_id = data.res_id;
        this.res_atom_id = data.res_atom_id;
        this.file_name = data.file_name;
        this.package_id = data.package_id;
        this.category_id = data.category_id;
        this.image_path = data.image_path;
        this.color = data.color;
        this.frames = new Frames(data.frames.total, data.frames.row, data.frames.col, data.frames.display_percent, data.frames.smooth_play);
        this.origin = new Origin(data.origin.x, data.origin.y, data.origin.z);
        this.properties = new Properties(data.properties.width, data.properties.height, data.properties.scale_x, data.properties.scale_y, data.properties.alpha, data.properties.rotation, data.properties.user_scale_x, data.properties.user_scale_y);
        this.animation = new Animation(data.animation.move_offset_x, data.animation.move_offset_y, data.animation.scale_offset_x, data.animation.scale_offset_y, data.animation.alpha_offset, data.animation.rotation_offset);
        this.animation_procedure = new Procedure(data.animation_procedure.trigger_position, data.animation_procedure.type, data.animation_procedure.duration, data.animation_procedure.distance, data.animation_procedure.loop_count);
        // The id list is assigned, not copied, so this element and the source share one list and a
        // change made through either is seen by both.
        this.animation_id = data.animation_id;
    }

    /**
     * Builds an element from a bare resource with neutral starting values: one frame in a 1 by 1
     * grid at display_percent 1, origin at 0,0,0, zero size, unit scales, alpha 1, no rotation,
     * zero animation offsets and a procedure with loop_count 1. Identifiers the resource lacks
     * become empty strings instead of null.
     */
    public MovieFlashEntity(ResourceAtom data) {
        this.res_id = "";
        this.res_atom_id = data.id;
        this.file_name = data.filename;
        this.package_id = "";
        this.category_id = "";
        // image_path is derived from the filename through QiniuUtil, while file_name keeps the raw
        // value.
        this.image_path = QiniuUtil.fixQiniuPublicUrl(data.filename);
        this.color = "";
        this.frames = new Frames(1, 1, 1, 1f, 0);
        this.origin = new Origin(0f, 0f, 0);
        this.properties = new Properties(0f, 0f, 1f, 1f, 1f, 0f, 1f, 1f);
        this.animation = new Animation(0f, 0f, 0f, 0f, 0f, 0f);
        this.animation_procedure = new Procedure(0f, 0, 0f, 0f, 1);
        // Starts with an empty mutable list instead of null, unlike the argument-list constructor.
        this.animation_id = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.res_id);
        dest.writeString(this.res_atom_id);
        dest.writeString(this.file_name);
        dest.writeString(this.package_id);
        dest.writeString(this.category_id);
        dest.writeString(this.image_path);
        dest.writeString(this.color);
        // writeParcelable stores the group's class name before its data and accepts null, which
        // readParcelable turns back into null.
        dest.writeParcelable(this.frames, flags);
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.properties, flags);
        dest.writeParcelable(this.animation, flags);
        dest.writeParcelable(this.animation_procedure, flags);
        // A null list is written as a -1 length marker, which createStringArrayList reads back as
        // null.
        dest.writeStringList(this.animation_id);
    }

    protected MovieFlashEntity(Parcel in) {
        this.res_id = in.readString();
        this.res_atom_id = in.readString();
        this.file_name = in.readString();
        this.package_id = in.readString();
        this.category_id = in.readString();
        this.image_path = in.readString();
        this.color = in.readString();
        // Each group is read with its own class's loader so the class name stored by
        // writeParcelable can be resolved.
        this.frames = in.readParcelable(Frames.class.getClassLoader());
        this.origin = in.readParcelable(Origin.class.getClassLoader());
        this.properties = in.readParcelable(Properties.class.getClassLoader());
        this.animation = in.readParcelable(Animation.class.getClassLoader());
        this.animation_procedure = in.readParcelable(Procedure.class.getClassLoader());
        this.animation_id = in.createStringArrayList();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so it must
     * stay public static final and named CREATOR.
     */
    public static final Creator<MovieFlashEntity> CREATOR = new Creator<MovieFlashEntity>() {
        @Override
        public MovieFlashEntity createFromParcel(Parcel source) {
            return new MovieFlashEntity(source);
        }

        @Override
        public MovieFlashEntity[] newArray(int size) {
            return new MovieFlashEntity[size];
        }
    };

    /**
     * Frame values of an element. Like every group here it is Serializable because Java
     * serialization of MovieFlashEntity requires each non-transient field type to be serializable
     * and otherwise fails with NotSerializableException.
     */
    public static class Frames implements Parcelable, Serializable {

        private static final long serialVersionUID = -4514433463798288878L;

        public Frames(int total, int row, int col, float display_percent, int smooth_play) {
            this.total = total;
            this.row = row;
            this.col = col;
            this.display_percent = display_percent;
            this.smooth_play = smooth_play;
        }

        public int total;
        public int row;
        public int col;
        public float display_percent;
        public int smooth_play;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ints and floats are mixed, so the Parcel constructor below must match both the
            // position and the type of each read.
            dest.writeInt(this.total);
            dest.writeInt(this.row);
            dest.writeInt(this.col);
            dest.writeFloat(this.display_percent);
            dest.writeInt(this.smooth_play);
        }

        protected Frames(Parcel in) {
            this.total = in.readInt();
            this.row = in.readInt();
            this.col = in.readInt();
            this.display_percent = in.readFloat();
            this.smooth_play = in.readInt();
        }

        /**
         * Used by readParcelable in MovieFlashEntity once the stored class name has been resolved.
         */
        public static final Creator<Frames> CREATOR = new Creator<Frames>() {
            @Override
            public Frames createFromParcel(Parcel source) {
                return new Frames(source);
            }

            @Override
            public Frames[] newArray(int size) {
                return new Frames[size];
            }
        };
    }

    /**
     * Position of an element as two floats and an integer z.
     */
    public static class Origin implements Parcelable, Serializable {

        private static final long serialVersionUID = -7322038537404065798L;

        public Origin(float x, float y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float x;
        public float y;
        public int z;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as float, float, int, and mirrored exactly by the Parcel constructor.
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
            dest.writeInt(this.z);
        }

        protected Origin(Parcel in) {
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.z = in.readInt();
        }

        public static final Creator<Origin> CREATOR = new Creator<Origin>() {
            @Override
            public Origin createFromParcel(Parcel source) {
                return new Origin(source);
            }

            @Override
            public Origin[] newArray(int size) {
                return new Origin[size];
            }
        };
    }

    /**
     * Size, scale, alpha, rotation and user scale of an element, all floats. The ResourceAtom
     * constructor starts it at zero size, with every scale and alpha at 1 and rotation 0.
     */
    public static class Properties implements Parcelable, Serializable {

        private static final long serialVersionUID = 6832559700996470770L;

        public Properties(float width, float height, float scale_x, float scale_y, float alpha, float rotation, float user_scale_x, float user_scale_y) {
            this.width = width;
            this.height = height;
            this.scale_x = scale_x;
            this.scale_y = scale_y;
            this.alpha = alpha;
            this.rotation = rotation;
            this.user_scale_x = user_scale_x;
            this.user_scale_y = user_scale_y;
        }

        public float width;
        public float height;
        public float scale_x;
        public float scale_y;
        public float alpha;
        public float rotation;
        public float user_scale_x;
        public float user_scale_y;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All eight values are floats, so swapping two fields here and in the Parcel
            // constructor would still read without error but put values in the wrong fields; both
            // lists must change together.
            dest.writeFloat(this.width);
            dest.writeFloat(this.height);
            dest.writeFloat(this.scale_x);
            dest.writeFloat(this.scale_y);
            dest.writeFloat(this.alpha);
            dest.writeFloat(this.rotation);
            dest.writeFloat(this.user_scale_x);
            dest.writeFloat(this.user_scale_y);
        }

        protected Properties(Parcel in) {
            this.width = in.readFloat();
            this.height = in.readFloat();
            this.scale_x = in.readFloat();
            this.scale_y = in.readFloat();
            this.alpha = in.readFloat();
            this.rotation = in.readFloat();
            this.user_scale_x = in.readFloat();
            this.user_scale_y = in.readFloat();
        }

        public static final Creator<Properties> CREATOR = new Creator<Properties>() {
            @Override
            public Properties createFromParcel(Parcel source) {
                return new Properties(source);
            }

            @Override
            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
    }

    /**
     * Offsets for movement, scale, alpha and rotation, all zero for an element built from a
     * ResourceAtom.
     */
    public static class Animation implements Parcelable, Serializable {

        private static final long serialVersionUID = 490159173371559111L;

        public Animation(float move_offset_x, float move_offset_y, float scale_offset_x, float scale_offset_y, float alpha_offset, float rotation_offset) {
            this.move_offset_x = move_offset_x;
            this.move_offset_y = move_offset_y;
            this.scale_offset_x = scale_offset_x;
            this.scale_offset_y = scale_offset_y;
            this.alpha_offset = alpha_offset;
            this.rotation_offset = rotation_offset;
        }

        public float move_offset_x;
        public float move_offset_y;
        public float scale_offset_x;
        public float scale_offset_y;
        public float alpha_offset;
        public float rotation_offset;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.move_offset_x);
            dest.writeFloat(this.move_offset_y);
            dest.writeFloat(this.scale_offset_x);
            dest.writeFloat(this.scale_offset_y);
            dest.writeFloat(this.alpha_offset);
            dest.writeFloat(this.rotation_offset);
        }

        /**
         * Reads the six floats in the order writeToParcel wrote them.
         */
        protected Animation(Parcel in) {
            this.move_offset_x = in.readFloat();
            this.move_offset_y = in.readFloat();
            this.scale_offset_x = in.readFloat();
            this.scale_offset_y = in.readFloat();
            this.alpha_offset = in.readFloat();
            this.rotation_offset = in.readFloat();
        }

        public static final Creator<Animation> CREATOR = new Creator<Animation>() {
            @Override
            public Animation createFromParcel(Parcel source) {
                return new Animation(source);
            }

            @Override
            public Animation[] newArray(int size) {
                return new Animation[size];
            }
        };
    }

    /**
     * Trigger position, type, duration, distance and loop count of an element's animation; the
     * ResourceAtom constructor uses loop_count 1 and zeros elsewhere.
     */
    public static class Procedure implements Parcelable, Serializable {

        private static final long serialVersionUID = -2574863688060643983L;

        public Procedure(float trigger_position, int type, float duration, float distance, int loop_count) {
            this.trigger_position = trigger_position;
            this.type = type;
            this.duration = duration;
            this.distance = distance;
            this.loop_count = loop_count;
        }

        public float trigger_position;
        public int type;
        public float duration;
        public float distance;
        public int loop_count;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is float, int, float, float, int and must match the Parcel constructor below.
            dest.writeFloat(this.trigger_position);
            dest.writeInt(this.type);
            dest.writeFloat(this.duration);
            dest.writeFloat(this.distance);
            dest.writeInt(this.loop_count);
        }

        protected Procedure(Parcel in) {
            this.trigger_position = in.readFloat();
            this.type = in.readInt();
            this.duration = in.readFloat();
            this.distance = in.readFloat();
            this.loop_count = in.readInt();
        }

        /**
         * Rebuilds a Procedure when MovieFlashEntity reads its animation_procedure from a Parcel.
         */
        public static final Creator<Procedure> CREATOR = new Creator<Procedure>() {
            @Override
            public Procedure createFromParcel(Parcel source) {
                return new Procedure(source);
            }

            @Override
            public Procedure[] newArray(int size) {
                return new Procedure[size];
            }
        };
    }
}
