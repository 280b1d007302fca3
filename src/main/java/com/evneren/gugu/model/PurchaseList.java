/*
 * Nine string fields, price among them, with no accessors, so only reflection-based tools can fill
 * or read them. Arithmetic on price needs parsing first.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class PurchaseList implements Serializable{
    private static final long serialVersionUID = 1L;
    private String item_thumb;
    private String type;
    private String id;
    private String name;
    private String category;
    private String item_id;
    private String price;
    private String price_type;
    private String created;
}
