/*
 * Describes one row of the home update list: a typed target with title, cover and like state, plus
 * the serial it belongs to. The nested RelationObj holds that serial's id, name, tag and tag
 * colour. Both classes are plain accessors with no checks. Nothing ties the related fields
 * together: has_like and likes must be kept in step by whoever changes them, and relation_obj may
 * be null.
 */
package com.evneren.gugu.modules.home.model;

/**
 * One row of the home update list; relation_obj names the serial a comic belongs to.
 */
public class ComicUpdateItem {

    // 1 漫画动态 2 漫画 3 H5
    private int type;
    // 目标id
    private String target_id;
    // 标题
    private String title;
    // 封面
    private String title_image;
    // 0 未赞 1 已赞
    private int has_like;
    // 点赞数
    private int likes;
    // 所属作品
    private RelationObj relation_obj;

    /**
     * Callers branch on this code; it reads 0 if it was never set, which matches none of the
     * listed kinds.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * Stored as an int flag rather than a boolean. Liking a row needs two setter calls, for
     * example has_like from 0 to 1 and likes from 12 to 13.
     */
    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * May be null; this getter does not guard against that.
     */
    public RelationObj getRelation_obj() {
        return relation_obj;
    }

    public void setRelation_obj(RelationObj relation_obj) {
        this.relation_obj = relation_obj;
    }

    /**
     * The serial the row belongs to, with its tag and tag colour.
     */
    public static class RelationObj {

        /**
         * The serial's id and display name, held as Strings.
         */
        private String obj_id;
        private String obj_name;
        private String obj_tag;
        // #rrggbb
        private String obj_tag_color;

        public String getObj_id() {
            return obj_id;
        }

        public void setObj_id(String obj_id) {
            this.obj_id = obj_id;
        }

        public String getObj_name() {
            return obj_name;
        }

        public void setObj_name(String obj_name) {
            this.obj_name = obj_name;
        }

        public String getObj_tag() {
            return obj_tag;
        }

        public void setObj_tag(String obj_tag) {
            this.obj_tag = obj_tag;
        }

        /**
         * Parsing it with Color.parseColor throws IllegalArgumentException when the value is
         * malformed.
         */
        public String getObj_tag_color() {
            return obj_tag_color;
        }

        public void setObj_tag_color(String obj_tag_color) {
            this.obj_tag_color = obj_tag_color;
        }
    }
}
