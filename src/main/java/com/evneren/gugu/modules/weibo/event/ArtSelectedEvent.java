/*
 * Event carrying the VipProductionData picked in the art selector, held in a public mutable field.
 */
package com.evneren.gugu.modules.weibo.event;

import com.evneren.gugu.data.model.vip.VipProductionData;

public class ArtSelectedEvent {
    public ArtSelectedEvent(VipProductionData data) {
        this.data = data;
    }

    public VipProductionData  data;


}
