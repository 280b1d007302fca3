/*
 * A work shared into a new blog post, with the id to open, cover image, title, owner and a
 * purchase flag. The clone factories build one from a club serial, a club comic or a VIP
 * production entry, setting sy_type to say which kind of work it is. ClubBlog.setShareObj turns it
 * into the JSON text of the post's share_obj.
 */
package com.evneren.gugu.modules.conference.model;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.vip.VipProductionData;

import java.io.Serializable;

public class AddBlogProduction extends BaseAttachmentData implements Serializable {

    /**
     * Values used for sy_type: the serial and comic factories set 3 and 4 directly, matching these
     * constants and ClubBlog's TYPE_ values.
     */
    public static final int INT_TYPE_IMAGE_PHOTO = 1;//图片
    public static final int INT_TYPE_PRODUCTION_MAGAZINE = 2;//杂志
    public static final int INT_TYPE_PRODUCTION_SERIAL = 3;//连环画
    public static final int INT_TYPE_PRODUCTION_COMIC = 4;//同人漫画
    public static final int INT_TYPE_PRODUCTION_PLAN = 10;//动态脚本

    /**
     * Fixed so instances serialized under this class stay readable after compatible changes to it.
     */
    private static final long serialVersionUID = -566387580558322517L;
    private String obj_id;//点击后跳转的对象ID
    private String obj_img;//走eimg获取的图片
    private String obj_title;//标题
    private String obj_owner;//作者姓名

    /**
     * Gson reads and writes this field under the key obj_purchase rather than its Java name.
     */
    @SerializedName("obj_purchase")
    private int objPurchase;//作品是否为付费作品

    public AddBlogProduction() {
        super();
        // type 1 is the attachment kind for a shared work, set apart from sy_type, which names the
        // work's own kind.
        type = 1;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public String getObj_img() {
        return obj_img;
    }

    public void setObj_img(String obj_img) {
        this.obj_img = obj_img;
    }

    public String getObj_title() {
        return obj_title;
    }

    public void setObj_title(String obj_title) {
        this.obj_title = obj_title;
    }

    public String getObj_owner() {
        return obj_owner;
    }

    public void setObj_owner(String obj_owner) {
        this.obj_owner = obj_owner;
    }

    public int getObjPurchase() {
        return objPurchase;
    }

    public void setObjPurchase(int objPurchase) {
        this.objPurchase = objPurchase;
    }

    /**
     * objPurchase stays 0 and obj_created is not carried over.
     */
    public static AddBlogProduction clone(ClubSerials clubSerials) {
        AddBlogProduction blogObj = new AddBlogProduction();
        blogObj.setSy_type(3);
        blogObj.setObj_id(clubSerials.getObj_id());
        blogObj.setObj_img(clubSerials.getObj_img());
        blogObj.setObj_title(clubSerials.getObj_title());
        blogObj.setObj_owner(clubSerials.getObj_owner());
        return blogObj;
    }

    public static AddBlogProduction clone(ClubComic clubComic) {
        AddBlogProduction blogObj = new AddBlogProduction();
        // 4 is INT_TYPE_PRODUCTION_COMIC; as with serials, obj_created is dropped.
        blogObj.setSy_type(4);
        blogObj.setObj_id(clubComic.getObj_id());
        blogObj.setObj_img(clubComic.getObj_img());
        blogObj.setObj_title(clubComic.getObj_title());
        blogObj.setObj_owner(clubComic.getObj_owner());
        return blogObj;
    }

    public static AddBlogProduction clone(VipProductionData vipProductionData) {
        AddBlogProduction blogObj = new AddBlogProduction();
        // The VIP entry's type is copied as is, so it can hold values such as 13 or 21 that have
        // no constant here.
        blogObj.setSy_type(vipProductionData.getType());
        blogObj.setObj_title(vipProductionData.getObj_title());
        blogObj.setObj_img(vipProductionData.getObj_img());
        blogObj.setObj_id(vipProductionData.getObj_id());
        blogObj.setObjPurchase(vipProductionData.getIsPurchase());

        // Owner comes from obj_owner for types 2, 3, 13 and 21 and from obj_created for type 10. For
        // any other type it stays unset.
        if (vipProductionData.getType() == 2 || vipProductionData.getType() == 3 || vipProductionData.getType() == 13 || vipProductionData.getType() == 21) {
            blogObj.setObj_owner(vipProductionData.getObj_owner());
        } else if(vipProductionData.getType() == 10) {
            blogObj.setObj_owner(vipProductionData.getObj_created());
        }
        return blogObj;
    }
}
