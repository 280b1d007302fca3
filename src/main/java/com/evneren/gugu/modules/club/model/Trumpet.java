/*
 * Describes one trumpet offer in the club shop: its time texts, unit, purchase flag, total, stock,
 * price and description, plus a local selection flag. canBuy combines the purchase flag and the
 * stock into one answer.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

/**
 *   喇叭
 */
public class Trumpet implements Serializable {


    /**
     *更新时间
     */
    private String time_interval_format;
    /**
     *结束时间格式化
     */
    private String end_time_format;
    /**
     *单位
     */
    private String index;
    /**
     * 1 可以购买 2 不能购买
     */
    private int able;

    /**
     * 喇叭总量
     */
    private int total;
    /**
     * 喇叭库存
     */
    private int stock;
    /**
     * 喇叭价格
     */
    private int price;

    private String desc;


    /**
     * Starts false and changes only through setSelect.
     */
    private boolean isSelect;

    public String getIndex()
    {
        return index;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }

    public String getEnd_time_format()
    {
        return end_time_format;
    }

    public void setEnd_time_format(String end_time_format)
    {
        this.end_time_format = end_time_format;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public int getStock()
    {
        return stock;
    }

    public void setStock(int stock)
    {
        this.stock = stock;
    }

    public int getPrice()
    {
        return price;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public String getTime_interval_format()
    {
        return time_interval_format;
    }

    public void setTime_interval_format(String time_interval_format)
    {
        this.time_interval_format = time_interval_format;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public int getAble()
    {
        return able;
    }

    public void setAble(int able)
    {
        this.able = able;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * True only when able is 1 and stock is not 0. Examples: able 1 and stock 5 gives true; able 1
     * and stock 0 gives false; able 2 and stock 5 gives false. Total and price play no part.
     */
    public boolean canBuy(){
        if(able == 1 && stock != 0)
            return true;
        else
            return false;
    }
}
