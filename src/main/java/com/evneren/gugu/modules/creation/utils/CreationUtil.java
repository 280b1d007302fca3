/*
 * Static helpers for the creation editor that connect libGDX rendering with Android graphics. They
 * convert colors between libGDX's RGBA layout and Android's ARGB ints and hex strings, wrap
 * ShapeRenderer drawing in alpha blending, and move actors and points within a scene2d tree. They
 * also build block and character-part data from bean fields and direction codes, and turn Pixmaps
 * or raw RGBA bytes into Bitmaps written out as JPEG or WebP. The only mutable shared state is the
 * current font family and URL, held in static fields that any caller can read and replace.
 * getNextCharacterDirection, getCharacterDirectionFlip and both part factories all read the same
 * direction codes 1 to 5.
 */
package com.evneren.gugu.modules.creation.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.StreamUtils;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.model.creation.QCharacterPartBean;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.lib.core.common.LogUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CreationUtil {

    public static final boolean IS_DEBUG = false;

    public static final int DEFAULT_ENTITY_OFFSET = 20;

    public static final int LOADER_FONT_SIZE = 50;

    public static final Color COLOR_HIGHLIGHT = Color.valueOf("#3bffff");

    public static final Color COLOR_SCREEN_BG = Color.valueOf("#f2f2f2");

    /**
     * Color.valueOf reads hex as RRGGBB or RRGGBBAA, the same RGBA order that parseRGBAColorHex
     * uses, so in the eight-digit constants the last pair is alpha, e.g. 4C is 76/255, about 0.3,
     * and 7F is about 0.5.
     */
    public static final Color COLOR_COVER_FG = Color.valueOf("#0000004C");

    public static final Color COLOR_BLACK_HALF_ALPHA = Color.valueOf("#0000007F");

    public static final Color COLOR_LINE = Color.valueOf("#E5E5E5FF");

    public static final Color COLOR_MOVIE_BG = Color.valueOf("#eaedf7");

    /**
     * Orders blocks ascending by subtracting their getOrder values.
     */
    private static final Comparator<BlockData> BLOCK_ORDER_COMPARATOR = new Comparator<BlockData>() {
        @Override
        public int compare(BlockData blockData, BlockData t1) {
            return blockData.getOrder() - t1.getOrder();
        }
    };

    /**
     * Lower z sorts first.
     */
    private static final Comparator<MetaData> META_DATA_Z_COMPARATOR = new Comparator<MetaData>() {
        @Override
        public int compare(MetaData e1, MetaData e2) {
            return e1.getZ() - e2.getZ();
        }
    };

    /**
     * Font selection shared by every caller; "default" with an empty URL is the state that
     * setCurrentFont restores when given an empty family.
     */
    private static String CURRENT_FONT_FAMILY = "default";

    private static String CURRENT_FONT_URL = "";

    public static String getCurrentFontFamily() {
        return CURRENT_FONT_FAMILY;
    }

    public static String getCurrentFontUrl() {
        return CURRENT_FONT_URL;
    }

    /**
     * A null or empty family resets both fields and ignores url. Otherwise url is stored as given,
     * even if null or empty, so family and URL are always replaced together.
     */
    public static void setCurrentFont(String fontFamily, String url) {
        if (TextUtils.isEmpty(fontFamily)) {
            CURRENT_FONT_FAMILY = "default";
            CURRENT_FONT_URL = "";
        } else {
            CURRENT_FONT_FAMILY = fontFamily;
            CURRENT_FONT_URL = url;
        }
    }

    /**
     * Reads RRGGBB or RRGGBBAA, with or without a leading '#', into the given color and returns it
     * for chaining. Any length other than eight after the '#' is treated as opaque, e.g. "#3bffff"
     * gives r = 59/255 ≈ 0.23 and g = b = a = 1. A null, too short or non-hex string throws inside
     * the try, and the color becomes opaque black.
     */
    public static Color parseRGBAColorHex(Color color, String hex) {
        try {
            if (hex.charAt(0) == '#') hex = hex.substring(1);
            color.set(Integer.valueOf(hex.substring(0, 2), 16) / 255f,
                    Integer.valueOf(hex.substring(2, 4), 16) / 255f,
                    Integer.valueOf(hex.substring(4, 6), 16) / 255f,
                    (hex.length() != 8 ? 255 : Integer.valueOf(hex.substring(6, 8), 16)) / 255f);
            return color;
        } catch (Exception ex) {
            color.set(0, 0, 0, 1);
            return color;
        }
    }

    /**
     * Same input forms as parseRGBAColorHex, but an eight-digit string puts alpha first:
     * "#7F000000" gives a = 127/255 ≈ 0.5 on black. Six digits are opaque, and any parse failure
     * leaves opaque black. Nothing is returned; the result is written into color.
     */
    public static void parseARGBColorHex(Color color, String hex) {
        try {
            int a, r, g, b;
            if (hex.charAt(0) == '#') hex = hex.substring(1);
            if (hex.length() != 8) {
                a = 255;
                r = Integer.valueOf(hex.substring(0, 2), 16);
                g = Integer.valueOf(hex.substring(2, 4), 16);
                b = Integer.valueOf(hex.substring(4, 6), 16);
            } else {
                a = Integer.valueOf(hex.substring(0, 2), 16);
                r = Integer.valueOf(hex.substring(2, 4), 16);
                g = Integer.valueOf(hex.substring(4, 6), 16);
                b = Integer.valueOf(hex.substring(6, 8), 16);
            }

            color.set(r / 255f, g / 255f, b / 255f, a / 255f);
        } catch (Exception ex) {
            color.set(0, 0, 0, 1);
        }
    }

    /**
     * Moves the alpha byte from the top of an Android ARGB int to the bottom, giving RRGGBBAA. For
     * 0x80FF0000, alpha 0x80 shifts down to the low byte and FF0000 shifts up eight bits, giving
     * "#FF000080". The >>> keeps the sign bit from spreading, and %08X pads to eight uppercase
     * digits.
     */
    public static String formatARGBColorToRGBAColor(@ColorInt int argb) {
        int c = (argb & 0xFF000000) >>> 24 | (argb & 0x00FFFFFF) << 8;
        return String.format("#%08X", c);
    }

    /**
     * Components are expected in 0..1 and are truncated, not rounded, to a byte, so 0.5 becomes
     * 127. Integer.toHexString drops leading zeros and uses lowercase, so the loop pads back to
     * eight digits: r = g = b = 0, a = 1 gives c = 255, then "ff", then "#000000ff". A red of 0.5
     * or more makes c negative, which toHexString still prints as eight unsigned digits.
     */
    public static String formatToRGBAColor(float r, float g, float b, float a) {
        int c = (int) (r * 255f) << 24 | (int) (g * 255f) << 16 | (int) (b * 255f) << 8 | (int) (a * 255f);
        StringBuilder sb = new StringBuilder(Integer.toHexString(c));
        while (sb.length() < 8) {
            sb.insert(0, "0");
        }
        sb.insert(0, "#");
        return sb.toString();
    }

    /**
     * Parses an RGBA hex string and packs it into an Android ARGB int. Through parseRGBAColorHex's
     * fallback, bad input yields opaque black, 0xFF000000.
     */
    public static
    @ColorInt
    int convertRGBAToARGBColor(String hex) {
        Color color = new Color();
        parseRGBAColorHex(color, hex);
        return convertRGBAToARGBColor(color);
    }

    /**
     * Packs 0..1 components into ARGB. From API 26 the platform's float overload of argb does the
     * packing. Older devices round each channel by adding 0.5 before truncation, so 0.5 becomes
     * 128 rather than 127.
     */
    public static
    @ColorInt
    int convertRGBAToARGBColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return android.graphics.Color.argb(color.a, color.r, color.g, color.b);
        } else {
            return (int) (color.a * 255.0f + 0.5f) << 24 |
                    (int) (color.r * 255.0f + 0.5f) << 16 |
                    (int) (color.g * 255.0f + 0.5f) << 8 |
                    (int) (color.b * 255.0f + 0.5f);
        }
    }

    /**
     * Resolves the local file for a font URL: the Qiniu path taken from the URL, placed under the
     * server public directory.
     */
    public static File getFontFile(String url) {
        return FileUtil.getFile(FileUtil.getServerPublicDir(), QiniuUtil.getQiniuPathFromUrl(url));
    }

    /**
     * Copies the batch's projection and transform matrices so shapes land in the same space as
     * what the batch draws, including any transform pushed by a Group.
     */
    public static void syncShapeRendererWithBatch(Batch batch, ShapeRenderer shapeRenderer) {
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
    }

    /**
     * Returns false for a null renderer so callers can skip shape drawing. Auto shape type lets
     * set(type) switch between shape types inside one begin/end pair. A renderer that is already
     * drawing is therefore switched rather than begun again, since ShapeRenderer refuses a second
     * begin before end. Blending uses source-alpha factors so translucent colors show what lies
     * beneath.
     */
    public static boolean startDrawShape(ShapeRenderer shapeRenderer, ShapeRenderer.ShapeType type) {
        if (shapeRenderer != null) {
            shapeRenderer.setAutoShapeType(true);
            if (!shapeRenderer.isDrawing()) shapeRenderer.begin(type);
            else shapeRenderer.set(type);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            return true;
        }
        return false;
    }

    /**
     * Ends only a renderer that is drawing, and only then turns blending off. A repeated call, or
     * one after startDrawShape returned false, changes no GL state.
     */
    public static void endDrawShape(ShapeRenderer shapeRenderer) {
        if (shapeRenderer != null && shapeRenderer.isDrawing()) {
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    /**
     * Fills metaActorMap with every child that implements IMetaEntity, keyed by its data, then
     * removes all children, meta or not. begin() and end() bracket reading the children's snapshot
     * array. A child whose data key is already present replaces the earlier entry.
     */
    public static void removeAndPickMetaChildren(Group group, HashMap<MetaData, Actor> metaActorMap) {
        Object[] entityArray = group.getChildren().begin();
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor actor = (Actor) entityArray[i];
            if (actor instanceof IMetaEntity) {
                metaActorMap.put(((IMetaEntity) actor).getData(), actor);
            }
        }
        group.getChildren().end();
        group.clearChildren();
    }

    /**
     * Makes metaData cover parent exactly: origin, the parent's size, unit scale, no rotation and
     * flip value 1.
     */
    public static void toFillParent(MetaData parent, MetaData metaData) {
        metaData.setX(0);
        metaData.setY(0);
        metaData.setWidth(parent.getWidth());
        metaData.setHeight(parent.getHeight());
        metaData.setScaleX(1);
        metaData.setScaleY(1);
        metaData.setRotation(0);
        metaData.setFlipped(1);
    }

    /**
     * Directions 2 and 3 are mirrored (-1); every other code, unknown ones included, gives 1. In
     * newPartData, 2 and 4 read the same right-front data and 3 and 5 the same right-back data, so
     * this flip is what separates each pair.
     */
    public static int getCharacterDirectionFlip(int direction) {
        LogUtils.d("getCharacterDirectionFlip() code = " + direction);
        switch (direction) {
            case 2:
            case 3:
                return -1;
            default:
                return 1;
        }
    }

    /**
     * Only "vr_block", "block_storyboard" and "block" are recognised; any other type returns null,
     * and a null type throws as any switch on a null String does. A new block gets a random ID
     * from SecureUtil with no uniqueness check here, an opaque white ColorEntityData as its
     * default meta data, and a fixed default image path.
     */
    public static BlockData newBlockData(String blockType, int width, int height, int order) {
        BlockData blockData;
        switch (blockType) {
            case "vr_block":
                blockData = new VrBlockData();
                break;
            case "block_storyboard":
                blockData = new StoryboardBlockData();
                break;
            case "block":
                blockData = new BlockData();
                break;
            default:
                blockData = null;
                break;
        }
        if (blockData != null) {
            blockData.setWidth(width);
            blockData.setHeight(height);
            blockData.setOrder(order);
            blockData.setBlockID(SecureUtil.getRandomInt());
            blockData.addMetaDataAndSetToDefault(new ColorEntityData(1, 1, 1, 1));
            blockData.setFileUrl("app/comics/titles/default_new_normal_block.png");
            blockData.invalidateFileChangedTime();
        }
        return blockData;
    }

    /**
     * Collections.sort is stable, so blocks with equal order keep their current relative
     * positions.
     */
    public static void sortBlockByOrder(List<BlockData> blocks) {
        Collections.sort(blocks, BLOCK_ORDER_COMPARATOR);
    }

    /**
     * Sorts in place, lowest z first, and accepts a list of any MetaData subtype.
     */
    public static void sortMetaDataByZ(List<? extends MetaData> metaList) {
        Collections.sort(metaList, META_DATA_Z_COMPARATOR);
    }

    /**
     * Snaps a rotation to a multiple of 90 when its remainder by 90 is under 5 in magnitude. For
     * 92 the remainder is 2, round(1.02) = 1, so the result is 90. For -3 the remainder is -3, and
     * the result becomes 0. Other values are returned unchanged.
     */
    public static float fixRotation(float rotation) {
        if (Math.abs(rotation % 90) < 5) {
            rotation = Math.round(rotation / 90.0) * 90.0f;
        }
        return rotation;
    }

    /**
     * Converts v2 in place from ascendant's coordinates into descendant's local coordinates. If
     * ascendant is not above descendant, v2 is left untouched. The same holds when both are the
     * same actor, because the while loop then collects nothing.
     */
    public static void ascendantToLocalCoordinates(Actor ascendant, Actor descendant, Vector2 v2) {
        if (ascendant.isAscendantOf(descendant)) {
            List<Actor> actorList = new ArrayList<>();
            while (descendant != null && descendant != ascendant) {
                actorList.add(descendant);
                descendant = descendant.getParent();
            }
            // Applied from the actor just below ascendant down to descendant, because each
            // parentToLocalCoordinates expects a point already in that actor's parent space.
            for (int i = actorList.size() - 1; i >= 0; --i) {
                actorList.get(i).parentToLocalCoordinates(v2);
            }
        }
    }

    /**
     * Category codes follow newPartData's table: "1" hairs, "2" faces, "3" facial sets, "4"
     * bodies. spType 1 picks the front layer of hairs or bodies. Any other code falls back to
     * Part.getPartById(1), and a null category throws.
     */
    public static Part getPartByCategoryAndSpType(String category, int spType) {
        switch (category) {
            case "4":
                return spType == 1 ? Part.bodies_front : Part.bodies;
            case "2":
                return Part.faces;
            case "3":
                return Part.facialsets;
            case "1":
                return spType == 1 ? Part.hairs_front : Part.hairs_back;
            default:
                return Part.getPartById(1);
        }
    }

    /**
     * Builds the entity for one character part at a facing direction. Direction 1 reads the front
     * data, 2 and 4 the right-front data, 3 and 5 the right-back data. Any other direction keeps
     * zero size and position and an empty URL and turn. The chosen side is read without a null
     * check, and the resatom ID passed in is empty.
     */
    public static CharacterPartEntityData newPartData(CharacterPartBean tempData, int direction) {

        int partWidth = 0;
        int partHeight = 0;
        int partX = 0;
        int partY = 0;
        String partUrl = "";
        String partTurn = "";

        switch (direction) {
            case 1:
                partWidth = tempData.getDataFront().getWidth();
                partHeight = tempData.getDataFront().getHeight();
                partX = tempData.getDataFront().getX();
                partY = tempData.getDataFront().getY();
                partUrl = tempData.getDataFront().getData();
                partTurn = tempData.getTurnFront();
                break;
            case 2:
            case 4:
                partWidth = tempData.getDataRightFront().getWidth();
                partHeight = tempData.getDataRightFront().getHeight();
                partX = tempData.getDataRightFront().getX();
                partY = tempData.getDataRightFront().getY();
                partUrl = tempData.getDataRightFront().getData();
                partTurn = tempData.getTurnRightFront();
                break;
            case 3:
            case 5:
                partWidth = tempData.getDataRightBack().getWidth();
                partHeight = tempData.getDataRightBack().getHeight();
                partX = tempData.getDataRightBack().getX();
                partY = tempData.getDataRightBack().getY();
                partUrl = tempData.getDataRightBack().getData();
                partTurn = tempData.getTurnRightBack();
                break;
            default:
                break;
        }
        // Z uses the same codes and spType rule as getPartByCategoryAndSpType, but unknown
        // categories get 0 here rather than the order of part 1.
        int position;
        switch (tempData.getCategory()) {
            case "1":
                position = tempData.getSpType() == 1 ? Part.hairs_front.getOrder() : Part.hairs_back.getOrder();
                break;
            case "2":
                position = Part.faces.getOrder();
                break;
            case "3":
                position = Part.facialsets.getOrder();
                break;
            case "4":
                position = tempData.getSpType() == 1 ? Part.bodies_front.getOrder() : Part.bodies.getOrder();
                break;
            default:
                position = 0;
                break;
        }
        CharacterPartEntityData toData = new CharacterPartEntityData(partUrl, partWidth, partHeight,
                partTurn, tempData.getTitle(), tempData.getCategory(), tempData.getResID(),
                "", direction);
        toData.setX(partX);
        toData.setY(partY);
        toData.setZ(position);
        return toData;
    }

    /**
     * Like newPartData, but for QCharacterPartBean, whose sides are public fields that may be
     * null. A missing side, or a direction outside 1 to 5, leaves zero size and position and empty
     * strings instead of throwing. Animation fields, a name and a resatom ID also come from the
     * chosen side.
     */
    public static CharacterPartEntityData newQPartData(QCharacterPartBean tempData, int direction) {

        int partWidth = 0;
        int partHeight = 0;
        int partX = 0;
        int partY = 0;
        String partUrl = "";
        String partTurn = "";
        int isAnimated = 0;
        int frames = 0;
        int fps = 0;
        String name = "";
        String resatomID = "";
        switch (direction) {
            case 1:
                if (tempData.front != null) {
                    partWidth = tempData.front.getWidth();
                    partHeight = tempData.front.getHeight();
                    partX = tempData.front.getX();
                    partY = tempData.front.getY();
                    isAnimated = tempData.front.getIs_animated();
                    frames = tempData.front.getFrames();
                    fps = tempData.front.getFps();
                    name = tempData.front.getName();
                    partUrl = tempData.front.getData();
                    partTurn = tempData.front.getFilename();
                    resatomID = tempData.front.getResatom_id();
                }
                break;
            case 2:
            case 4:
                if (tempData.right != null) {
                    partWidth = tempData.right.getWidth();
                    partHeight = tempData.right.getHeight();
                    partX = tempData.right.getX();
                    partY = tempData.right.getY();
                    isAnimated = tempData.right.getIs_animated();
                    frames = tempData.right.getFrames();
                    fps = tempData.right.getFps();
                    name = tempData.right.getName();
                    partUrl = tempData.right.getData();
                    partTurn = tempData.right.getFilename();
                    resatomID = tempData.right.getResatom_id();
                }
                break;
            case 3:
            case 5:
                if (tempData.right_back != null) {
                    partWidth = tempData.right_back.getWidth();
                    partHeight = tempData.right_back.getHeight();
                    partX = tempData.right_back.getX();
                    partY = tempData.right_back.getY();
                    isAnimated = tempData.right_back.getIs_animated();
                    frames = tempData.right_back.getFrames();
                    fps = tempData.right_back.getFps();
                    name = tempData.right_back.getName();
                    partUrl = tempData.right_back.getData();
                    partTurn = tempData.right_back.getFilename();
                    resatomID = tempData.right_back.getResatom_id();
                }
                break;
            default:
                break;
        }
        // sp_type selects the layer: 1 is front, 2 is back, and anything else is the base layer
        // for hairs and hair sets; for bodies only 1 differs from the rest. Category IDs use a
        // different table from newPartData, so "1" means bodies here but hairs there, and unknown
        // IDs land on the stickers layer instead of 0.
        int position = tempData.sp_type;
        int order = 0;
        switch (tempData.category_id) {
            case "1":
                order = position == 1 ? Part.bodies_front.getOrder() : Part.bodies.getOrder();
                break;
            case "6":
                order = position == 1 ? Part.hairs_front.getOrder() : position == 2 ? Part.hairs_back.getOrder() : Part.hairs.getOrder();
                break;
            case "18":
                order = position == 1 ? Part.hairsets_front.getOrder() : position == 2 ? Part.hairsets_back.getOrder() : Part.hairsets.getOrder();
                break;
            case "5":
                order = Part.faces.getOrder();
                break;
            case "7":
                order = Part.facialsets.getOrder();
                break;
            case "15":
                order = Part.tops.getOrder();
                break;
            case "16":
                order = Part.pants.getOrder();
                break;
            case "19":
                order = Part.shoes.getOrder();
                break;
            case "13":
                order = Part.accessories.getOrder();
                break;
            case "12":
                order = Part.features.getOrder();
                break;
            case "9":
                order = Part.eyes.getOrder();
                break;
            case "10":
                order = Part.noses.getOrder();
                break;
            case "11":
                order = Part.mouses.getOrder();
                break;
            case "8":
                order = Part.eyesbrows.getOrder();
                break;
            case "14":
                order = Part.dresses.getOrder();
                break;
            case "17":
                order = Part.skirts.getOrder();
                break;
            case "20":
                order = Part.socks.getOrder();
                break;
            case "21":
                order = Part.hands_items.getOrder();
                break;
            default:
                order = Part.stickers.getOrder();
                break;
        }
        CharacterPartEntityData toData = new CharacterPartEntityData(partUrl, partWidth, partHeight,
                partTurn, name, tempData.category_id, tempData.res_id,
                resatomID, direction);
        toData.setIsAnimated(isAnimated);
        toData.setFrames(frames);
        toData.setFps(fps);
        // For an animated part, the size is divided by the entity's frame columns and rows to get
        // one frame. A 400 x 200 size with 4 columns and 2 rows becomes 100 x 100. Integer
        // division truncates, so 401 / 4 is also 100.
        if (isAnimated == 1) {
            toData.setWidth(toData.getWidth() / toData.getFrameCol());
            toData.setHeight(toData.getHeight() / toData.getFrameRow());
        }
        toData.setX(partX);
        toData.setY(partY);
        toData.setZ(order);
        return toData;
    }

    /**
     * libGDX's getPixel returns RGBA8888, while Android's ARGB_8888 takes ints as ARGB, so each
     * pixel's low alpha byte is rotated to the top: 0xFF000080 becomes 0x80FF0000. Pixels are
     * stored row by row at x + y * width, which matches createBitmap's stride of width. Needs
     * width * height ints on top of the Bitmap itself.
     */
    public static Bitmap convertPixmapToBitmap(Pixmap pixmap) {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();

        int[] pixels = null;
        LogUtils.d("start pixels convert");
        pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            final int h = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixmap.getPixel(x, y);
                pixels[x + h] = (pixel & 0x000000FF) << 24 | (pixel & 0xFFFFFF00) >>> 8;
            }
        }
        LogUtils.d("finish pixels convert");

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * write(false) overwrites any existing file, and JPEG keeps no alpha channel. The stream is
     * closed even when compress throws, and closeQuietly ignores any close error.
     */
    public static void writJpg(FileHandle file, Pixmap pixmap, int quality) {
        Bitmap bitmap = convertPixmapToBitmap(pixmap);
        OutputStream outputStream = file.write(false);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Expects tightly packed R, G, B, A bytes, w * h * 4 long. The & 0xFF undoes Java's signed
     * bytes, so a byte of 0xFF adds 255 instead of sign-extending to -1. Bytes FF 00 00 80 pack to
     * 0x80FF0000. If data has any other length, the pixel array stays all zero and the result is a
     * fully transparent w x h bitmap.
     */
    public static Bitmap convertRGBAByteToBitmap(byte[] data, int w, int h) {
        LogUtils.d("start pixels convert");
        Bitmap bitmap = null;
        int number = w * h;
        try {
            int[] pixels = new int[number];
            if (data.length == number * 4) {
                int i = 0;
                for (int j = 0; j < pixels.length; j++) {
                    int r = (data[i] & 0xFF) << 16;
                    int g = (data[i + 1] & 0xFF) << 8;
                    int b = data[i + 2] & 0xFF;
                    int a = (data[i + 3] & 0xFF) << 24;
                    pixels[j] = r | g | b | a;
                    i += 4;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int x = 0, y = 0;
            int i = 0;
            while (y < h) {
                x = 0;
                while (x < w) {
                    int r = (data[i] & 0xFF) << 16;
                    int g = (data[i + 1] & 0xFF) << 8;
                    int b = data[i + 2] & 0xFF;
                    int a = (data[i + 3] & 0xFF) << 24;
                    int color = a | b | g | r;
                    bitmap.setPixel(x, y, color);
                    i += 4;
                    ++x;
                }
                ++y;
            }

        }
        LogUtils.d("finish pixels convert");

        return bitmap;
    }

    /**
     * Same write rules as writJpg, but the pixels come from raw RGBA bytes through
     * convertRGBAByteToBitmap.
     */
    public static void writeJpg(byte[] data, int w, int h, FileHandle file, int quality) {
        Bitmap bitmap = convertRGBAByteToBitmap(data, w, h);
        OutputStream outputStream = file.write(false);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    /**
     * WebP counterpart of writeJpg, with the same overwrite and close behaviour. Quality is the 0
     * to 100 hint that compress takes.
     */
    public static void writeWebP(byte[] data, int w, int h, FileHandle file, int quality) {
        Bitmap bitmap = convertRGBAByteToBitmap(data, w, h);
        OutputStream outputStream = file.write(false);
        try {
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, outputStream);
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Steps through facing codes in the cycle 1, 4, 5, 3, 2 and back to 1; 2 and any unknown code
     * return to 1. By getCharacterDirectionFlip, the cycle passes the unflipped 4 and 5 before the
     * mirrored 3 and 2.
     */
    public static int getNextCharacterDirection(int direction) {
        switch (direction) {
            case 1:
                return 4;
            case 3:
                return 2;
            case 4:
                return 5;
            case 5:
                return 3;
            default:
                return 1;
        }
    }

}
