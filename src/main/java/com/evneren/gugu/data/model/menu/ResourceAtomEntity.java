/*
 * Describes one material element of an animation: identifiers, a file key and image path, an
 * optional color, and nested objects for base properties, frame grid, position, timeline procedure
 * and animation offsets. Every class here is Parcelable. The outer writeToParcel embeds each
 * nested object with writeParcelable, so the whole tree travels in one Parcel. The matching Parcel
 * constructors rebuild it, and each must read in exactly the order its writeToParcel writes.
 */
package com.evneren.gugu.data.model.menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 素材实体
 */
public class ResourceAtomEntity implements Parcelable {
    /**
     * id
     */
    public String       res_id;
    /**
     * 素材id
     */
    public String       res_atom_id;
    /**
     * 素材动效
     */
    public List<String> animation_id;
    /**
     * 加载素材的key
     */
    public String       file_name;
    /**
     * 包id
     */
    public String       package_id;
    /**
     * 分类id
     */
    public String       category_id;
    /**
     * posed默认参数
     */
    public Properties   properties;
    /**
     * 资源路径
     */
    public String       image_path;
    /**
     * 动画组的资源信息
     */
    public Frames       frames;
    /**
     * 坐标 z值越大，显示越靠前
     */
    public Origin       origin;
    /**
     * 动效时间轴属性(如果设置此字段，代表资源为图片或者蒙皮)
     */
    public Procedure    animation_procedure;
    /**
     * 动画配置
     */
    public Animation    animation;
    /**
     * 素材颜色（type=gradualchange 才包含）
     */
    public String color;

    /**
     * 动画属性
     */
    public static class Properties implements Parcelable {
        /**
         * 资源长度
         */
        public float width;
        /**
         * 资源高度
         */
        public float height;
        /**
         * scaleX轴方向缩放比例
         */
        public float scale_x;
        /**
         * scaleY轴方向缩放比例
         */
        public float scale_y;
        /**
         * 初始化透明度
         */
        public float alpha;
        /**
         * 旋转角度
         */
        public float rotation;
        /**
         * 用户缩放x值
         */
        public float user_scale_x;
        /**
         * 用户缩放y值
         */
        public float user_scale_y;

        /**
         * Parameters follow field order: size, base scale, alpha, rotation, then the user scale
         * pair; every value is a float.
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

        /**
         * Zero means the flattened data holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * All eight values are floats, so swapping two writes would not fail on read but would
         * silently exchange values; keep this order the same as in the Parcel constructor.
         */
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

        /**
         * Reads the eight floats back in write order.
         */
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

        /**
         * Used by readParcelable in the outer class to rebuild the properties field once its class
         * name has been read.
         */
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
     * 动画组的资源信息
     */
    public static class Frames implements Parcelable {
        /**
         * 总帧数
         */
        public int   total;
        /**
         * 行数
         */
        public int   row;
        /**
         * 列数
         */
        public int   col;
        /**
         * 动画片段播放百分比
         */
        public float display_percent;
        /**
         * 动画帧率
         */
        public int   smooth_play;

        /**
         * total, row and col are ints while display_percent is a float; the write and read sides
         * must keep this mix of types in the same positions.
         */
        public Frames(int total, int row, int col, float display_percent, int smooth_play) {
            this.total = total;
            this.row = row;
            this.col = col;
            this.display_percent = display_percent;
            this.smooth_play = smooth_play;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes int, int, int, float, int; reading an int slot with readFloat, or the reverse,
         * would reinterpret its four bytes instead of failing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.total);
            dest.writeInt(this.row);
            dest.writeInt(this.col);
            dest.writeFloat(this.display_percent);
            dest.writeInt(this.smooth_play);
        }

        /**
         * Mirrors the order and types used by writeToParcel.
         */
        protected Frames(Parcel in) {
            this.total = in.readInt();
            this.row = in.readInt();
            this.col = in.readInt();
            this.display_percent = in.readFloat();
            this.smooth_play = in.readInt();
        }

        /**
         * Looked up by readParcelable when the outer entity reads its frames field.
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
     * 坐标 z值越大，显示越靠前
     */
    public static class Origin implements Parcelable {
        /**
         * x坐标
         */
        public float x;
        /**
         * y坐标
         */
        public float y;
        /**
         * z层次
         */
        public int   z;

        /**
         * x and y are floats and z is an int, and the parcel keeps that float, float, int layout.
         */
        public Origin(float x, float y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
            dest.writeInt(this.z);
        }

        /**
         * Reads x, y and z in the order they were written.
         */
        protected Origin(Parcel in) {
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.z = in.readInt();
        }

        /**
         * Used when the outer entity reads its origin field.
         */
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
     * 动效时间轴属性(如果设置此字段，代表资源为图片或者蒙皮)
     */
    public static class Procedure implements Parcelable {
        /**
         * 动画触发点
         */
        public float trigger_position;
        /**
         * 动画类型：
         * <br/>1、move：移动
         * <br/>2、scale：缩放
         * <br/>3、rotation：旋转
         * <br/>4、alpha：渐显、渐隐
         * <br/>5、face:表情图
         * <br/>6、voice:语音
         * <br/>7、frame_by_frame：逐帧动画
         * <br/>8、gradualchange：渐变
         */
        public int   type;
        /**
         * 一次动画持续时长
         */
        public float duration;
        /**
         * 偏移距离
         */
        public float distance;
        /**
         * 动画循环次数
         */
        public int   loop_count;

        /**
         * The types alternate as float, int, float, float, int; writeToParcel and the Parcel
         * constructor follow this same sequence.
         */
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
         * The int type sits between floats, so it must be read with readInt in exactly the second
         * position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.trigger_position);
            dest.writeInt(this.type);
            dest.writeFloat(this.duration);
            dest.writeFloat(this.distance);
            dest.writeInt(this.loop_count);
        }

        /**
         * Reads trigger_position, type, duration, distance and loop_count in that order.
         */
        protected Procedure(Parcel in) {
            this.trigger_position = in.readFloat();
            this.type = in.readInt();
            this.duration = in.readFloat();
            this.distance = in.readFloat();
            this.loop_count = in.readInt();
        }

        /**
         * Resolved by readParcelable for the animation_procedure field of the outer entity.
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

    /**
     * 动画配置
     */
    public static class Animation implements Parcelable {
        /**
         * 移动动画偏移量x
         */
        public float move_offset_x;
        /**
         * 移动动画偏移量y
         */
        public float move_offset_y;
        /**
         * 缩放动画偏移量x
         */
        public float scale_offset_x;
        /**
         * 缩放动画偏移量y
         */
        public float scale_offset_y;
        /**
         * 渐隐渐显动画偏移量
         */
        public float alpha_offset;
        /**
         * 旋转动画偏移量
         */
        public float rotation_offset;

        /**
         * Six float offsets in the order move x/y, scale x/y, alpha, rotation, which is also the
         * parcel order.
         */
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

        /**
         * All values are floats, so a mismatch in order would go unnoticed and move offsets
         * between animation kinds.
         */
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
         * Restores the six offsets in write order.
         */
        protected Animation(Parcel in) {
            this.move_offset_x = in.readFloat();
            this.move_offset_y = in.readFloat();
            this.scale_offset_x = in.readFloat();
            this.scale_offset_y = in.readFloat();
            this.alpha_offset = in.readFloat();
            this.rotation_offset = in.readFloat();
        }

        /**
         * Resolved by readParcelable for the outer entity's animation field.
         */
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
     * Zero: neither this object nor its nested values hold a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The outer layout is seven strings, then five nested Parcelables, then the string list. This
     * differs from the field declaration order, and the Parcel constructor must follow the write
     * order, not the declarations.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, as res_id, res_atom_id, file_name, package_id, category_id, image_path
        // and color; writeString and readString carry a null through as null.
        dest.writeString(this.res_id);
        dest.writeString(this.res_atom_id);
        dest.writeString(this.file_name);
        dest.writeString(this.package_id);
        dest.writeString(this.category_id);
        dest.writeString(this.image_path);
        dest.writeString(this.color);
        // writeParcelable records each nested object's class name before its data and writes a
        // null marker for a missing object, so absent nested values come back as null.
        dest.writeParcelable(this.frames, flags);
        dest.writeParcelable(this.origin, flags);
        dest.writeParcelable(this.properties, flags);
        dest.writeParcelable(this.animation, flags);
        dest.writeParcelable(this.animation_procedure, flags);
        // writeStringList accepts a null list, which createStringArrayList reads back as null; an
        // empty list comes back as an empty ArrayList.
        dest.writeStringList(this.animation_id);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected ResourceAtomEntity(Parcel in) {
        this.res_id = in.readString();
        this.res_atom_id = in.readString();
        this.file_name = in.readString();
        this.package_id = in.readString();
        this.category_id = in.readString();
        this.image_path = in.readString();
        this.color = in.readString();
        // Each read passes the nested class's loader so that the class name stored by
        // writeParcelable can be resolved to its CREATOR.
        this.frames = in.readParcelable(Frames.class.getClassLoader());
        this.origin = in.readParcelable(Origin.class.getClassLoader());
        this.properties = in.readParcelable(Properties.class.getClassLoader());
        this.animation = in.readParcelable(Animation.class.getClassLoader());
        this.animation_procedure = in.readParcelable(Procedure.class.getClassLoader());
        // Builds a new ArrayList, so the restored list is a separate instance from the one that
        // was written.
        this.animation_id = in.createStringArrayList();
    }

    /**
     * Android looks this field up by name whenever an entity is unparceled, including when it is a
     * nested value.
     */
    public static final Parcelable.Creator<ResourceAtomEntity> CREATOR = new Parcelable.Creator<ResourceAtomEntity>() {
        @Override
        public ResourceAtomEntity createFromParcel(Parcel source) {
            return new ResourceAtomEntity(source);
        }

        @Override
        public ResourceAtomEntity[] newArray(int size) {
            return new ResourceAtomEntity[size];
        }
    };
}
