/*
 * Carries the gift just picked on a gift page to every EventBus subscriber.
 */
package com.evneren.gugu.module.live.audience.dialog;

import com.evneren.gugu.data.model.talk.gift.GiftItem;

public class GiftSelectEvent {
    public final GiftItem item;

    public GiftSelectEvent(GiftItem item) {
        this.item = item;
    }
}
