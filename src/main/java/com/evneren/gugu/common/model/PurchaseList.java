/*
 * Describes one purchase record with an id, type, category, item id, price type, price, creation
 * time, name and item thumbnail. All of them are strings, and no accessors are declared.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class PurchaseList implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String category;
    private String item_id;
    private String price_type;
    private String price;
    private String created;
    private String name;
    private String item_thumb;

}
