/*
 * Declares status, message and data fields with no accessors, so only reflection-based tools can
 * fill or read them.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class GetPurchaseHistory implements Serializable{
    private static final long serialVersionUID = 1L;
    private String status;
    private message message;
    private GetPurchaseHistoryData data;
}
