/*
 * Plain enum of four buy types with no fields or behavior.
 */
package com.evneren.gugu.module.store.clothing.sp;

public enum BuyType {
    HasBuy,Ticket,Gems,Coins
}
