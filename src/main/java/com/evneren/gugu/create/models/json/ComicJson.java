/*
 * Holds a whole comic: authorship, display settings and app metadata as fields with ready
 * defaults, plus the ordered list of BlockJson entries it is made of. toJsonObject builds a Gson
 * with the comic, block and special-effect adapters registered, so ComicJsonSerialiser produces
 * the tree and writes each block through BlockJsonSerialiser. Reading back goes through
 * ComicJsonDeserialiser; nothing in this class parses JSON.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;
import com.evneren.gugu.utils.Constants;

import java.io.FileWriter;
import java.util.ArrayList;

public class ComicJson {

	private String from = "";
	private String created = "";
	private String last_updated = "";
	private String author = "";
	private String title = "";
	private String title_image;
	private String font = Constants.TP_DRAW_DEFAULT_FONT_FACE;
	private String intro = "";
	private String bg_color = "#ffffff";
	private String border_color = "#dddddd";
	private String device = "android";

	private int id = 0;
	private int db_id = 0;
	private int author_id = 0;
	/**
	 * Stored and written exactly as set. Nothing shown updates it when blocks changes, so it can
	 * differ from blocks.size().
	 */
	private int block_count = 0;
	private int font_size = 16;
	private int version_code = 29;
	private int block_padding = 0;
	private int block_stroke = 0;
	private int block_spacing = 5;
	private String version_name = "3.0.1";
	/**
	 * The list order is the order in which blocks are written to and read from JSON; the per-block
	 * order field is never used to sort them.
	 */
	private ArrayList<BlockJson> blocks = new ArrayList<BlockJson>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getLastUpdated() {
		return last_updated;
	}

	public void setLastUpdated(String last_updated) {
		this.last_updated = last_updated;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public ArrayList<BlockJson> getBlocks() {
		return blocks;
	}

	/**
	 * Takes a raw ArrayList, so elements are not type-checked here. A non-BlockJson element fails
	 * only when it is read back as BlockJson, and a null list makes ComicJsonSerialiser throw.
	 */
	public void setBlocks(ArrayList blocks) {
		this.blocks = blocks;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDbId() {
		return db_id;
	}

	public void setDbId(int db_id) {
		this.db_id = db_id;
	}

	public int getAuthorId() {
		return author_id;
	}

	public void setAuthorId(int author_id) {
		this.author_id = author_id;
	}

	public int getBlockCount() {
		return block_count;
	}

	public void setBlockCount(int block_count) {
		this.block_count = block_count;
	}

	public int getFontSize() {
		return font_size;
	}

	public void setFontSize(int font_size) {
		this.font_size = font_size;
	}
	
	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
	
	public String getTitleImage() {
		return this.title_image;
	}
	public void setTitleImage(String title_image) {
		this.title_image = title_image;
	}
	
	public String getBgColor() {
		return this.bg_color;
	}
	
	public void setBgColor(String bg_color) {
		this.bg_color = bg_color;
	}
	
	public int getVersionCode() {
		return this.version_code;
	}
	
	public void setVersionCode(int version_code) {
		this.version_code = version_code;
	}
	
	public String getVersionName() {
		return this.version_name;
	}
	
	public void setVersionName(String version_name) {
		this.version_name = version_name;
	}

	public int getBlockPadding() {
		return block_padding;
	}

	public void setBlockPadding(int block_padding) {
		this.block_padding = block_padding;
	}

	public int getBlockStroke() {
		return block_stroke;
	}

	public void setBlockStroke(int block_stroke) {
		this.block_stroke = block_stroke;
	}

	public int getBlockSpacing() {
		return block_spacing;
	}

	public void setBlockSpacing(int block_spacing) {
		this.block_spacing = block_spacing;
	}

	public String getBorderColor() {
		return border_color;
	}

	public void setBorderColor(String border_color) {
		this.border_color = border_color;
	}
	
	/**
	 * Returns the zero-based index the next appended block would take; with three blocks this
	 * returns 3.
	 */
	public int nextIndex() {
		return blocks.size();
	}
	
	
	public JsonElement toJsonObject() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(ComicJson.class, new ComicJsonSerialiser());
		builder.registerTypeAdapter(BlockJson.class, new BlockJsonSerialiser());
		builder.registerTypeAdapter(SpecialEffectJson.class, new SpecialEffectJsonSerialiser());
		Gson gson = builder.create();
		JsonElement object = gson.toJsonTree(this);
		
		return object;
	}

	/**
	 * Builds the tree twice: it returns the first and writes the second as JSON through a
	 * JsonWriter wrapped around sW. Nothing here flushes or closes sW, so the caller must do that
	 * for the text to reach the file.
	 */
	public JsonElement toJsonObject(FileWriter sW) {
		JsonElement object = toJsonObject();
		Gson gson = new Gson();
		gson.toJson(toJsonObject(), new JsonWriter(sW));
		return object;

	}


}
