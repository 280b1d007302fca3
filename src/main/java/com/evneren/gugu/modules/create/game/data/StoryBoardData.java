/*
 * Models a storyboard entry built from a StoryboardBean or from JSON, adding an optional block and
 * three optional strings (mask image, mask clip, direction id) to the superclass fields. fromJSON
 * reads each extra key only when present. toJSON writes the block when non-null and each string
 * only when non-empty. clone copies the same extras and gives the copy a fresh key based on the
 * current time in milliseconds.
 */
package com.evneren.gugu.modules.create.game.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.models.json.BlockJson;

/**
 * Storyboard bean. Data are stored in json.
 * 
 */
public class StoryBoardData extends ResData {

	private BlockJson block;
	private String mask_image;
	private String mask_clip;
	private String direction_id;

	public static StoryBoardData fromJSON(JsonElement je) {
		JsonObject json = je.getAsJsonObject();
		StoryBoardData stickerData = new StoryBoardData();
		stickerData.fromJSON(json);
		return stickerData;
	}

	/**
	 * The bean's res id fills the res, cloud and db ids. data_img1 gives both the full path and
	 * the stripped filename, and data_img2 and data_img3 give the mask image and clip. The frame
	 * is fixed at 300 by 375 and the entry is marked as cloud.
	 */
	public static StoryBoardData create(StoryboardBean hfBean){
		StoryBoardData stickerData = new StoryBoardData();
		stickerData.setResId(hfBean.getRes_id());
		stickerData.setCloudResatomId(hfBean.getRes_id());
		stickerData.setDbId(hfBean.getRes_id());
		stickerData.setFilename(FileUtil.stripFilename(hfBean.getData_img1()));
		stickerData.setFullpath(hfBean.getData_img1());
		stickerData.setName(hfBean.getTitle());
		// The key is "storyboard_" followed by the current time in milliseconds.
		stickerData.setKey("storyboard_" + System.currentTimeMillis());
		stickerData.setFrameW(300);
		stickerData.setFrameH(375);
		stickerData.setIsCloud(true);
		stickerData.setMask_image(hfBean.getData_img2());
		stickerData.setMask_clip(hfBean.getData_img3());
		stickerData.setDirection_id(hfBean.getDirection_id());
		return stickerData;
	}
	public StoryBoardData() {
		super("storyboard");
	}

	public BlockJson getBlock() {
		return block;
	}

	public void setBlock(BlockJson block) {
		this.block = block;
	}

	public String getMask_image() {
		return mask_image;
	}

	public void setMask_image(String mask_image) {
		this.mask_image = mask_image;
	}

	public String getMask_clip() {
		return mask_clip;
	}

	public void setMask_clip(String mask_clip) {
		this.mask_clip = mask_clip;
	}

	public String getDirection_id() {
		return direction_id;
	}

	public void setDirection_id(String direction_id) {
		this.direction_id = direction_id;
	}

	@Override
	public void fromJSON(JsonObject properties) {
		super.fromJSON(properties);
		// Each extra key is read only when present, so absent keys leave the fields null.
		if (properties.has("block")) {
			setBlock(JSONHelper.fromJson(properties.get("block"), BlockJson.class));
		}
		if (properties.has("mask_image")) {
			setMask_image(properties.get("mask_image").getAsString());
		}
		if (properties.has("mask_clip")) {
			setMask_clip(properties.get("mask_clip").getAsString());
		}
		if (properties.has("direction_id")) {
			setDirection_id(properties.get("direction_id").getAsString());
		}

	}

	@Override
	public JsonElement toJSON(Size drawBounds) {
		JsonElement ret = super.toJSON(drawBounds);
		JsonObject root = ret.getAsJsonObject();
		// A null block and empty or null strings are left out of the output, so fromJSON on that
		// output leaves those fields null.
		if (block != null) {
			root.add("block", JSONHelper.toJsonTree(block));
		}
		if(!TextUtils.isEmpty(mask_image)){
			root.addProperty("mask_image", mask_image);
		}
		if(!TextUtils.isEmpty(mask_clip)){
			root.addProperty("mask_clip", mask_clip);
		}
		if(!TextUtils.isEmpty(direction_id)){
			root.addProperty("direction_id", direction_id);
		}
		return root;
	}

	@Override
	public StoryBoardData clone() {
		StoryBoardData clone = new StoryBoardData();
		clone.applyFromResData(this);
		// The copy gets a new time-based key instead of the source's key.
		clone.setKey("storyboard_" + System.currentTimeMillis());
		// Empty strings are not copied, leaving the copy's fields null; toJSON would leave them
		// out either way.
		if(!TextUtils.isEmpty(mask_image)){
			clone.setMask_image(mask_image);
		}
		if(!TextUtils.isEmpty(mask_clip)){
			clone.setMask_clip(mask_clip);
		}
		if(!TextUtils.isEmpty(direction_id)){
			clone.setDirection_id(direction_id);
		}
		if (block != null) {
			BlockJson cloneBlock = block.clone();
			// The copied block is given the clone's texture key, read after applyFromResData and
			// setKey have filled the clone.
			cloneBlock.setParentKey(clone.getTextureKey());
			clone.setBlock(cloneBlock);
		}
		return clone;
	}
}
