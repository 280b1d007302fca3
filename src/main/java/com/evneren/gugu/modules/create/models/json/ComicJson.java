/*
 * Plain data holder for a whole comic: text metadata, ids, layout settings such as font, colors,
 * padding, stroke and spacing, version fields, the last edited position, and the ordered list of
 * BlockJson blocks. Every field starts with a default, so a comic read from JSON that lacks an
 * optional key keeps that default. ComicJsonSerializer and ComicJsonDeserializer convert it to and
 * from JSON, and each block goes through BlockJson's own mapping.
 */
package com.evneren.gugu.modules.create.models.json;

import java.util.ArrayList;

public class ComicJson {
    // ------------------------------------- json对象 -------------------------------------
    private String from = "";

    private String created = "";

    private String last_updated = "";

    private String author = "";

    private String title = "";

    private String font = "standard";

    private String intro = "";

    private String bg_color = "#ffffff";

    private String title_image;

    private String device = "android";

    /**
     * Starts as an empty list; the serializer iterates it without a null check, so it must not be
     * set to null.
     */
    private ArrayList<BlockJson> blocks = new ArrayList<BlockJson>();

    private int id = 0;

    private int db_id = 0;

    private int author_id = 0;

    /**
     * Set independently of blocks; nothing in this class keeps it equal to blocks.size().
     */
    private int block_count = 0;

    private int font_size = 16;

    private int block_padding = 0;

    private int block_stroke = 0;

    private int block_spacing = 5;

    /**
     * The deserializer reads border_color, block_padding, block_stroke and block_spacing as a
     * group, only when border_color is present, so these four keep their defaults together.
     */
    private String border_color = "#dddddd";

    /**
     * These defaults stay when the JSON has no version keys, and the serializer writes them out
     * either way.
     */
    private int version_code = 71;

    private String version_name = "4.6.3";

    /**
     * -1 means no block is recorded as last edited.
     */
    private int last_edit_block = -1;

    /**
     * A null here is written to JSON as an explicit null, which the deserializer skips.
     */
    private String last_edit_sub_block_key = null;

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
     * Takes a raw ArrayList and stores it as it is, so the caller's list becomes this comic's
     * block list and later changes to it show here.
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

    public void setDbId(int d) {
        this.db_id = d;
    }

    public int getAuthorId() {
        return author_id;
    }

    public void setAuthorId(int a) {
        this.author_id = a;
    }

    public int getBlockCount() {
        return block_count;
    }

    public void setBlockCount(int b) {
        this.block_count = b;
    }

    public int getFontSize() {
        return font_size;
    }

    public void setFontSize(int f) {
        this.font_size = f;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String d) {
        device = d;
    }

    public String getTitleImage() {
        return title_image;
    }

    public void setTitleImage(String t) {
        title_image = t;
    }

    public String getBgColor() {
        return bg_color;
    }

    public void setBgColor(String c) {
        this.bg_color = c;
    }

    public int getVersionCode(){
        return this.version_code;
    }

    public void setVersionCode(int c) {
        this.version_code = c;
    }

    public String getVersionName() {
        return this.version_name;
    }

    public void setVersionName(String n) {
        this.version_name = n;
    }

    public int getBlockPadding() {
        return block_padding;
    }

    public void setBlockPadding(int p){
        this.block_padding = p;
    }

    public int getBlockStroke() {
        return block_stroke;
    }

    public void setBlockStroke(int s) {
        this.block_stroke = s;
    }

    public int getBlockSpacing() {
        return block_spacing;
    }

    public void setBlockSpacing(int s) {
        this.block_spacing = s;
    }

    public String getBorderColor() {
        return border_color;
    }

    public void setBorderColor(String c) {
        this.border_color = c;
    }

    public int getLastEditBlock(){
        return this.last_edit_block;
    }

    public void setLastEditBlock(int index) {
        this.last_edit_block = index;
    }

    public String getLastEditSubBlockKey() {
        return this.last_edit_sub_block_key;
    }

    public void setLastEditSubBlockKey(String subBlockKey) {
        this.last_edit_sub_block_key = subBlockKey;
    }

    /**
     * The index the next appended block would get, e.g. 3 when three blocks are present; it reads
     * blocks.size() and ignores block_count.
     */
    public int nextIndex() {
        return blocks.size();
    }

    @Override
    public String toString() {
        // Lists every field except last_edit_block and last_edit_sub_block_key; the blocks print
        // through BlockJson.toString.
        return "ComicJson{" +
                "from='" + from + '\'' +
                ", created='" + created + '\'' +
                ", last_updated='" + last_updated + '\'' +
                ", author='" + author + '\'' +
                ", title='" + title + '\'' +
                ", font='" + font + '\'' +
                ", intro='" + intro + '\'' +
                ", bg_color='" + bg_color + '\'' +
                ", title_image='" + title_image + '\'' +
                ", device='" + device + '\'' +
                ", blocks=" + blocks +
                ", id=" + id +
                ", db_id=" + db_id +
                ", author_id=" + author_id +
                ", block_count=" + block_count +
                ", font_size=" + font_size +
                ", block_padding=" + block_padding +
                ", block_stroke=" + block_stroke +
                ", block_spacing=" + block_spacing +
                ", border_color='" + border_color + '\'' +
                ", version_code=" + version_code +
                ", version_name='" + version_name + '\'' +
                '}';
    }
}
