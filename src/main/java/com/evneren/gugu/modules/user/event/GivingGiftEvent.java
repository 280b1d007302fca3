/*
 * Wraps one GiftItem, set at construction, in a public mutable field.
 */
package com.evneren.gugu.modules.user.event;

import com.evneren.gugu.data.model.gift.GiftItem;

public class GivingGiftEvent {
    public GiftItem giftBean;

    public GivingGiftEvent(GiftItem giftBean) {
        this.giftBean = giftBean;
    }
}
