/*
 * Pairs a face id with its list of part data records.
 */
package com.evneren.gugu.module.live.talk.models;

import com.evneren.gugu.modules.create.game.data.PartData;

import java.util.List;

public class FaceData {
    public String faceId;
    public List<PartData> partDataList;
}
