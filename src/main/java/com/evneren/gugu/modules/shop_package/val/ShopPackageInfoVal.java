package com.evneren.gugu.modules.shop_package.val;

import java.util.List;

/**
 * Gift pack as returned by the server. list holds its resources.
 */
public class ShopPackageInfoVal {

    public int giftpack_id; //礼包id

    public String title; //礼包标题

    public String title_image; //标题图片

    public String post_image; //大图

    public String ip_title; //礼包所属ip名

    public int res_type; //1必得 2酌选其一

    public int discount_cost; //折扣价 0为全部买之后免费

    public int has_purchased; //是否购买 0未购买 1已购买

    public int res_value; //可选择其一的个数

    public String link_url;

    public List<ShopPackageResVal> list;  //ShopPackageResVal

    /**
     * One resource in a gift pack. select is set only on the client, and it drives the menu item's
     * highlight and border.
     */
    public class ShopPackageResVal {

        public int giftpack_res_id; //礼包资源id

        public String title;  //资源名称

        public String title_image; //小图

        public String post_image; //大图

        public int type; // 1角色 2场景 3道具

        public String desc; //礼包简介

        public String link_url; //外链url

        public List<ShopPackageCount> res_count; //ShopPackageCount 资源数量

        public int sort;  //权重 ， 值越大 , 越靠上

        public int status; //0隐藏 1显示

        //自定义字段
        public boolean select = false;

        public class ShopPackageCount {

            public int count;

            public int type;}
    }
}
