/*
 * Holds a status string, a Message and a GetPurchaseHistoryData, and declares no accessors for any
 * of them.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class GetPurchaseHistory implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String status;
    private Message message;
    private GetPurchaseHistoryData data;

}
