/*
 * An empty model: a response parsed into it keeps no data.
 */
package com.evneren.gugu.data.model.creationPay;

public class CreationBuy {
}
