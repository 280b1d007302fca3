/*
 * Declares no fields beyond its serialization version, so an instance carries no data.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class GetPurchaseHistoryData implements Serializable{
    private static final long serialVersionUID = 1L;
}
