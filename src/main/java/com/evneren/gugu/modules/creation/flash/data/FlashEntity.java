/*
 * Holds one placed resource as a flat set of id and path strings plus five nested groups: frame
 * settings, origin, size and scale properties, animation offsets and animation procedure, along
 * with a list of animation ids. Objects are built in three ways: from every value given flat, by
 * copying a ResourceAtomEntity, or with default values from a bare ResourceAtom. Each class can be
 * written to an Android Parcel and to Java serialization. In every writeToParcel and Parcel
 * constructor pair the fields must be written and read in the same order and with the same types,
 * or the values come back shifted into the wrong fields.
 */
package com.evneren.gugu.modules.creation.flash.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceAtomEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlashEntity implements Parcelable, Serializable {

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
     * Replaces the whole Frames object instead of changing the current one, so any caller still
     * holding the old Frames keeps the old values.
     */
    public void setFrames(int total, float displayPercent, int smoothPlay) {
        frames = new Frames(total, displayPercent, smoothPlay);
    }

    /**
     * Builds every nested group from the flat values, in the order of the parameters; animation_id
     * is not set here and stays null.
     */
    public FlashEntity(String res_id, String res_atom_id, String file_name, String package_id, String category_id, String image_path, String color, int total, float displayPercent, int smoothPlay, float originX, float originY, int originZ, float width, float height, float scaleX, float scaleY, float alpha, float rotation, float userScaleX, float userScaleY, float moveOffsetX, float moveOffsetY, float scaleOffsetX, float scaleOffsetY, float alphaOffset, float rotationOffset, float triggerPosition, int type, float duration, float distance, int loop_count) {
        this.res_id = res_id;
        this.res_atom_id = res_atom_id;
        this.file_name = file_name;
        this.package_id = package_id;
        this.category_id = category_id;
        this.image_path = image_path;
        this.color = color;
        this.frames = new Frames(total, displayPercent, smoothPlay);
        this.origin = new Origin(originX, originY, originZ);
        this.properties = new Properties(width, height, scaleX, scaleY, alpha, rotation,userScaleX, userScaleY);
        this.animation = new Animation(moveOffsetX, moveOffsetY, scaleOffsetX, scaleOffsetY, alphaOffset, rotationOffset);
        this.animation_procedure = new Procedure(triggerPosition, type, duration, distance, loop_count);
    }

    /**
     * Makes new nested objects instead of sharing the source's groups, so later changes to this
     * entity's groups leave the source unchanged; animation_id is assigned directly, so the list
     * itself is shared. Every nested group on the source must be non-null, because each is read
     * field by field.
     */
    public FlashEntity(ResourceAtomEntity entity) {
        this.res_id = entity.res_id;
        this.res_atom_id = entity.res_atom_id;
        this.file_name = entity.file_name;
        this.package_id = entity.package_id;
        this.category_id = entity.category_id;
        this.image_path = entity.image_path;
        this.color = entity.color;
        this.frames = new Frames(entity.frames.total, entity.frames.display_percent, entity.frames.smooth_play);
        this.origin = new Origin(entity.origin.x, entity.origin.y, entity.origin.z);
        this.properties = new Properties(entity.properties.width, entity.properties.height, entity.properties.scale_x, entity.properties.scale_y, entity.properties.alpha, entity.properties.rotation,entity.properties.user_scale_x, entity.properties.user_scale_y);
        this.animation = new Animation(entity.animation.move_offset_x, entity.animation.move_offset_y, entity.animation.scale_offset_x, entity.animation.scale_offset_y, entity.animation.alpha_offset, entity.animation.rotation_offset);
        this.animation_procedure = new Procedure(entity.animation_procedure.trigger_position, entity.animation_procedure.type, entity.animation_procedure.duration, entity.animation_procedure.distance, entity.animation_procedure.loop_count);
        this.animation_id = entity.animation_id;
    }

    /**
     * Fills the ids the atom does not carry with empty strings, and builds image_path from the
     * atom's file name. The defaults are one frame shown at display percent 1, origin (0, 0, 0),
     * size 0 with scale, alpha and user scale 1, all animation offsets 0, a procedure with loop
     * count 1, and an empty animation id list.
     */
    public FlashEntity(ResourceAtom atom) {
        this.res_id = "";
        this.res_atom_id = atom.id;
        this.file_name = atom.filename;
        this.package_id = "";
        this.category_id = "";
        this.image_path = QiniuUtil.fixQiniuPublicUrl(atom.filename);
        this.color = "";
        this.frames = new Frames(1, 1f, 0);
        this.origin = new Origin(0f, 0f, 0);
        this.properties = new Properties(0f, 0f, 1f, 1f, 1f, 0f, 1f, 1f);
        this.animation = new Animation(0f, 0f, 0f, 0f, 0f, 0f);
        this.animation_procedure = new Procedure(0f, 0, 0f, 0f, 1);
        this.animation_id = new ArrayList<>();
    }

    /**
     * Java serialization needs every field of a Serializable object to be serializable too, so
     * each nested group also implements Serializable; if one did not, serializing a FlashEntity
     * would throw NotSerializableException.
     */
    public static class Frames implements Parcelable, Serializable {

        public int total;
        public float display_percent;
        public int smooth_play;

        public Frames(int total, float display_percent, int smooth_play) {
            this.total = total;
            this.display_percent = display_percent;
            this.smooth_play = smooth_play;
        }

        /**
         * Zero because the parcel holds only plain numbers and strings, with no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.total);
            dest.writeFloat(this.display_percent);
            dest.writeInt(this.smooth_play);
        }

        protected Frames(Parcel in) {
            this.total = in.readInt();
            this.display_percent = in.readFloat();
            this.smooth_play = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild a Frames from a parcel.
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

    public static class Origin implements Parcelable, Serializable {
        public float x;
        public float y;
        /**
         * z is the only integer in the origin; it is written with writeInt and read with readInt
         * to match.
         */
        public int z;

        public Origin(float x, float y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order: x and y as floats, then z as an int.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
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

    public static class Properties implements Parcelable, Serializable {

        public float width;
        public float height;
        public float scale_x;
        public float scale_y;
        public float alpha;
        public float rotation;
        public float user_scale_x;
        public float user_scale_y;


        /**
         * Parameter order matches the order of the fields and the order used in the parcel
         * methods; the flat FlashEntity constructor passes its values in this same order.
         */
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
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

    public static class Animation implements Parcelable, Serializable {

        public float move_offset_x;
        public float move_offset_y;
        public float scale_offset_x;
        public float scale_offset_y;
        public float alpha_offset;
        public float rotation_offset;

        public Animation(float move_offset_x, float move_offset_y, float scale_offset_x, float scale_offset_y, float alpha_offset, float rotation_offset) {
            this.move_offset_x = move_offset_x;
            this.move_offset_y = move_offset_y;
            this.scale_offset_x = scale_offset_x;
            this.scale_offset_y = scale_offset_y;
            this.alpha_offset = alpha_offset;
            this.rotation_offset = rotation_offset;
        }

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

    public static class Procedure implements Parcelable, Serializable {

        public float trigger_position;
        public int type;
        public float duration;
        public float distance;
        public int loop_count;

        public Procedure(float trigger_position, int type, float duration, float distance, int loop_count) {
            this.trigger_position = trigger_position;
            this.type = type;
            this.duration = duration;
            this.distance = distance;
            this.loop_count = loop_count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Mixed types: float, int, float, float, int. A change to the type or position of any
         * field must be made in both this method and the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings, then the five nested groups, then the string list. writeParcelable
     * records the class name before each group and also writes a null group as a null marker, so a
     * missing group comes back as null when read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.res_id);
        dest.writeString(this.res_atom_id);
        dest.writeString(this.file_name);
        dest.writeString(this.package_id);
        dest.writeString(this.category_id);
        dest.writeString(this.image_path);
        dest.writeString(this.color);
        dest.writeParcelable(this.frames, flags);
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.properties, flags);
        dest.writeParcelable(this.animation, flags);
        dest.writeParcelable(this.animation_procedure, flags);
        dest.writeStringList(this.animation_id);
    }

    /**
     * Reads in exactly the order of writeToParcel. Each readParcelable call is given the nested
     * class's class loader so the recorded class name can be resolved, and createStringArrayList
     * returns null if a null list was written.
     */
    protected FlashEntity(Parcel in) {
        this.res_id = in.readString();
        this.res_atom_id = in.readString();
        this.file_name = in.readString();
        this.package_id = in.readString();
        this.category_id = in.readString();
        this.image_path = in.readString();
        this.color = in.readString();
        this.frames = in.readParcelable(Frames.class.getClassLoader());
        this.origin = in.readParcelable(Origin.class.getClassLoader());
        this.properties = in.readParcelable(Properties.class.getClassLoader());
        this.animation = in.readParcelable(Animation.class.getClassLoader());
        this.animation_procedure = in.readParcelable(Procedure.class.getClassLoader());
        this.animation_id = in.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR field by name when it unparcels a FlashEntity,
     * including one stored inside another parcel.
     */
    public static final Parcelable.Creator<FlashEntity> CREATOR = new Parcelable.Creator<FlashEntity>() {
        @Override
        public FlashEntity createFromParcel(Parcel source) {
            return new FlashEntity(source);
        }

        @Override
        public FlashEntity[] newArray(int size) {
            return new FlashEntity[size];
        }
    };
}
