package com.evneren.gugu.lottery.data;

/**
 * The old name of {@link com.evneren.gugu.modules.lottery.data.AssetData}.
 */
public class AssetData extends com.evneren.gugu.modules.lottery.data.AssetData {
}
