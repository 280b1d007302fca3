/*
 * Abstract base for a character on layer 100. It holds identity fields, a facing direction and the
 * character's parts, and leaves gender mapping and direction turns to subclasses. Access to the
 * part list locks on lock; readers get a z-sorted copy and writers request child layout. An
 * incoming part displaces existing parts whose category isRelateCategory links to its own.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.Lock;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CharacterEntityData extends MetaData {

    private static final long serialVersionUID = 3422732930119546517L;

    /**
     * Monitor for characterParts; replaceParts re-entering it through clearPartsByCategory works
     * because Java monitors are reentrant.
     */
    protected final Lock lock = new Lock();
    public static final int CHARACTER_VERSION = 1;

    private int version = CHARACTER_VERSION;
    private String device = "android";
    private String characterID;
    private String name;
    private String gender;
    private int direction;

    private final List<CharacterPartEntityData> characterParts = new ArrayList<>();

    protected CharacterEntityData(String type) {
        super(type);
        setLayer(100);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Returns a sorted snapshot; changing it leaves the stored list as it was.
     */
    public List<CharacterPartEntityData> getCharacterParts() {
        synchronized (lock) {
            List<CharacterPartEntityData> items = new ArrayList<>(characterParts);
            CreationUtil.sortMetaDataByZ(items);
            return items;
        }
    }

    public void replaceAllParts(List<CharacterPartEntityData> characterParts) {
        synchronized (lock) {
            this.characterParts.clear();
            this.characterParts.addAll(characterParts);
            requestChildrenLayout();
        }
    }

    /**
     * Does nothing, and requests no layout, when every incoming part is already present by
     * CharacterPartEntityData.equals, which compares file URLs. Otherwise each incoming part first
     * evicts the parts of related categories, and then all incoming parts are appended. Example:
     * holding hair at url a and eyes at url b, passing hair at url c drops a, keeps b and adds c.
     */
    public void replaceParts(List<CharacterPartEntityData> characterParts) {
        synchronized (lock) {
            if (!this.characterParts.containsAll(characterParts)) {
                for (CharacterPartEntityData characterPart : characterParts) {
                    clearPartsByCategory(characterPart.getCategoryID());
                }
                this.characterParts.addAll(characterParts);
                requestChildrenLayout();
            }
        }
    }

    private void clearPartsByCategory(String mCategoryID) {
        synchronized (lock) {
            final Iterator<CharacterPartEntityData> iterator = characterParts.iterator();
            while (iterator.hasNext()) {
                final CharacterPartEntityData characterPart = iterator.next();
                if (isRelateCategory(mCategoryID, characterPart.getCategoryID())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Finds the first match in stored order rather than z order, by exact category equality that
     * ignores isRelateCategory; returns an empty string when none matches.
     */
    public String getResId(String categoryID) {
        synchronized (lock) {
            String str = "";
            for (int i = 0; i < characterParts.size(); i++) {
                if (characterParts.get(i).getCategoryID().equals(categoryID)) {
                    str = characterParts.get(i).getResID();
                    break;
                }
            }
            return str;
        }
    }

    /**
     * Null-aware equality; a subclass can widen it so that one incoming part clears several
     * categories in replaceParts.
     */
    protected boolean isRelateCategory(String categoryId1, String categoryId2) {
        return TextUtils.equals(categoryId1, categoryId2);
    }

    public abstract int getIntGender();

    /**
     * 切换到下一个方向
     */
    public abstract Observable<Integer> turnToNextDirection();

    public abstract Observable<Boolean> turnToDirection(int direction);

    /**
     * Swaps 2 with 4 and 3 with 5 and keeps other values, then refreshes the flip flag from the
     * resulting direction, even when the direction was left unchanged.
     */
    public void turnToMirrorDirection() {
        int direction = getDirection();
        switch (direction) {
            case 2:
                setDirection(4);
                break;
            case 3:
                setDirection(5);
                break;
            case 4:
                setDirection(2);
                break;
            case 5:
                setDirection(3);
                break;
            default:
                break;
        }
        setFlipped(CreationUtil.getCharacterDirectionFlip(getDirection()));
    }

}
