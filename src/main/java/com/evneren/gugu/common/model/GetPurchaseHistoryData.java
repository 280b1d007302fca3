/*
 * A serializable class that declares only its serialVersionUID and no data fields.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class GetPurchaseHistoryData implements Serializable
{

    private static final long serialVersionUID = 1L;

}
