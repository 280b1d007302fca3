/*
 * Holds one serializable feed post: the author's identity and badges, publish time, content and
 * type, share info, counters, images, topics and club fields. Most fields have only getters.
 * Setters exist for a few fields: follow, like and popular flags, like and comment counts, the
 * detail and headline flags, type and the share object. The position field is public and is read
 * and written directly. Nested ImgObjList and TopicList hold the image and topic entries.
 */
package com.evneren.gugu.modules.weibo.val;

import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.works.ShareObj;

import java.io.Serializable;
import java.util.List;

public class WeiboInfoItemVal implements Serializable {
	/**
	 * Keep this constant unchanged so instances serialized before a field change can still be read
	 * back.
	 */
	private static final long serialVersionUID = 7364373562674989015L;
	private String user_id;//微博中的用户id
	private String nickname;//用户昵称
	private String avatar;//头像
	/**
	 * Flags in this class are ints rather than booleans; the inline notes give 1 for yes and 0 for
	 * no.
	 */
	private int is_vip;//是否是vip 1是0不是
	private int is_super_admin;//是否是超级管理员
	
	private int user_level;//等级
	/**
	 * Separate from user_level: the int is the bare level number, and this holds a full UserLevel
	 * object.
	 */
	private UserLevel userLevel;//用户等级实体
	private String weibo_id;//微博id
	private String publish_time;//发布时间如某天某时分
	/**
	 * Public and without accessors, unlike every other field here.
	 */
	public int position;
	private String publish_day;//发布时间如某天
	private int type;//1话题 2作品
	private String content;//内容
	private ShareObj share_obj;//分享信息
	private int comment_num;//评论数量
	private int like_num;//赞数量
	private int has_trumpet;//是否是小号喇叭
	private int is_popular;//是否是大V
	private int is_follow;//是否被关注了
	private int is_like;//是否被赞了
    private int share_num;	//转发数量
	private String[] img_list;//图片链接
	private List<ImgObjList> img_obj_list;//图片信息
	private List<TopicList> topic_list;// 微博话题
	private int is_top;//是否置顶
	private int is_allow_del;//是否允许删除
	/**
	 * Starts at 0 unless setIs_detail changes it.
	 */
	private int is_detail = 0;//是否是详情
	private int club_logo_frame;//社团头像框样式
	private String club_id;
    private String club_img;
    private String club_name;
    private int is_headline;//是否头条

    public String getClub_id() {
        return club_id;
    }

    public String getClub_img() {
        return club_img;
    }

    public String getClub_name() {
        return club_name;
    }

    public String getUser_id() {
		return user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public int getIs_super_admin() {
		return is_super_admin;
	}
	public String getWeibo_id() {
		return weibo_id;
	}
	public String getPublish_time() {
		return publish_time;
	}

	public String getPublish_day() {
		return publish_day;
	}

	public int getType() {
		return type;
	}
	public String getContent() {
		return content;
	}

    public ShareObj getShare_obj() {
        return share_obj;
    }

    public int getShare_num() {
        return share_num;
    }

    /**
     * The count is stored as an int but returned as text, so 12 comes back as "12". Like count
     * below works the same way, while the setters still take ints.
     */
    public String getComment_num() {
		return String.valueOf(comment_num);
	}
	public String getLike_num() {
		return String.valueOf(like_num);
	}
	public int getHas_trumpet() {
		return has_trumpet;
	}
	public int getIs_popular() {
		return is_popular;
	}
	public void setIs_popular(int is_popular) {
		this.is_popular = is_popular;
	}
	public int getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
	public int getIs_like() {
		return is_like;
	}
	public String[] getImg_list() {
		return img_list;
	}
	public int getUser_level() {
		return user_level;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}
	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}
	public int getIs_top() {
		return is_top;
	}

	public int getIs_allow_del() {
		return is_allow_del;
	}
	public int getIs_detail() {
		return is_detail;
	}
	public void setIs_detail(int is_detail) {
		this.is_detail = is_detail;
	}

	public int getClub_logo_frame() {
		return club_logo_frame;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getIs_headline() {
		return is_headline;
	}

	public void setIs_headline(int is_headline) {
		this.is_headline = is_headline;
	}

	/**
	 * Topic entry with public fields and no accessors. It is an inner, non-static class, so each
	 * instance is bound to an enclosing WeiboInfoItemVal.
	 */
	public class TopicList implements Serializable {
		public String name;
		public int topic_id;
		public int status;
	}
	/**
	 * Image entry carrying its URL and maximum width and height. It is a static nested class with
	 * its own serialVersionUID.
	 */
	public static class ImgObjList implements Serializable {

		private static final long serialVersionUID = 7688747379086672173L;
		
		public int max_width;
		public int max_height;
		public String url;
		
	}

	public List<TopicList> getTopic_list() {
		return topic_list;
	}

	public List<ImgObjList> getImg_obj_list() {
		return img_obj_list;
	}

	public UserLevel getUserLevel() {
		return userLevel;
	}
	public int getIs_vip() {
		return is_vip;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setShare_obj(ShareObj share_obj) {
		this.share_obj = share_obj;
	}
}
