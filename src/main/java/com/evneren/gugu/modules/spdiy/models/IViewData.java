package com.evneren.gugu.modules.spdiy.models;

/**
 * What the sp-DIY menu grid shows for each position.
 */
public interface IViewData {

    boolean isItemNewTag(int position);

    String getItemName(int position);

    int getItemPlaceImg(int position);

    String getItemImgUrl(int position);

    int getItemCount();

    boolean isItemBuyTag(int position);

    int getItemNum(int position);
}
