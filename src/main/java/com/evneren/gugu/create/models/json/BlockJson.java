/*
 * Holds one block of a comic as plain fields. BlockJsonSerialiser writes these fields out,
 * BlockJsonDeserialiser reads them back, and clone chains the two to make a copy. The type string
 * sets the block's role as text, block or link, and only the "block" type starts with an entities
 * array. When the JSON leaves a field out, the defaults stay: order 0, type "block" and the
 * Constants block height.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evneren.gugu.utils.Constants;

public class BlockJson {
	
	public static final String BLOCK_TEXT = "text";
	public static final String BLOCK_TYPE = "block";
	public static final String BLOCK_LINK = "link";
	
	private int order = 0;
	private String type = BLOCK_TYPE;
	private String content;
	private String url;
	private String block_filename;
	private SpecialEffectJson special_effect;
	private JsonArray entities;
	private float block_height = Constants.TP_DRAW_BLOCK_HEIGHT;

	/**
	 * Raw JSON kept unparsed. Both adapters store fg under the key "effect", not "fg".
	 */
	private JsonElement bg;
	private JsonElement fg;
	
	/**
	 * Only the exact string "block" gets an empty entities array. Other types keep entities null
	 * until setEntities is called, and a later setType neither adds nor removes the array.
	 */
	public BlockJson(String type) {
		this.type = type;
		if (this.type.equals(BLOCK_TYPE)) {
			this.entities = new JsonArray();
		}
	}
	
	public BlockJson() {
		this(BLOCK_TYPE);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public SpecialEffectJson getSpecialEffect() {
		return special_effect;
	}
	
	public void setSpecialEffect(SpecialEffectJson special_effect) {
		this.special_effect = special_effect;
	}

	public JsonArray getEntities() {
		return entities;
	}

	public void setEntities(JsonArray entities) {
		this.entities = entities;
	}

	public JsonElement getBg() {
		return bg;
	}

	public void setBg(JsonElement bg) {
		this.bg = bg;
	}

	public JsonElement getFg() {
		return fg;
	}

	public void setFg(JsonElement fg) {
		this.fg = fg;
	}

	public String getBlockFilename() {
		return block_filename;
	}

	public void setBlockFilename(String block_filename) {
		this.block_filename = block_filename;
	}

	public void setBlockHeight(float block_height) {
		this.block_height = block_height;
	}
	
	public float getBlockHeight(){
		return block_height;
	}
	
	
	@Override
	public String toString() {
		return "BlockJson[" + type + "," + order + "," + block_filename + "]";
	}
	
	// Deep copy via a serialise/deserialise round trip
	@Override
	public BlockJson clone() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(BlockJson.class, new BlockJsonSerialiser());
		Gson gson = builder.create();
		JsonElement clonedJson = gson.toJsonTree(this);
		
		builder = new GsonBuilder();
		builder.registerTypeAdapter(BlockJson.class, new BlockJsonDeserialiser());
		gson = builder.create();
		// The copy is rebuilt from new BlockJson(), so a "text" block whose entities were null
		// comes back with an empty entities array. The missing-order failure of the deserialiser
		// cannot happen here, because the serialiser always writes order.
		BlockJson cloned = gson.fromJson(clonedJson, BlockJson.class);
		
		return cloned;
	}
	
}
