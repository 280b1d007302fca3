package com.evneren.gugu.module.cooperation.list.bean;

import com.evneren.gugu.data.model.cooperation.OptionItem;
import com.evneren.gugu.data.model.tag.Tag;

/**
 * Header of the cooperation list: the banner and the author, tag and sort filters picked.
 */
public class HeadData {

    public int bannerDrawableRes;
    public OptionItem author;
    public Tag tag;
    public OptionItem sort;
}
