/*
 * Builds a character as one drawable entity whose visible pieces are child DrawEntity parts, kept
 * in a map keyed by PART_PREFIX plus the part name and attached to the sprite holder. loadEntity
 * builds parts from data that is already stored. updateAllParts replaces every part, and
 * updateParts swaps only the slots whose data changed. Before a part is added, clearSpParts or
 * clearQPart empties the slots that conflict with it, chosen by the data's spdiy flag.
 * cleanSinglePart is the only step that drops a slot's entity and its data together, and every
 * update ends by handing the current parts to a BatchEntityStateChecker.
 */
package com.evneren.gugu.modules.create.game;

import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.utils.BatchEntityStateChecker;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CharacterEntity extends DrawEntity {

    public static final String PART_PREFIX = "Part";
    /**
     * Maps "Part" plus a part name to that slot's entity, so each slot holds at most one entity;
     * it is null after destroy, so no method that reads it may run after that.
     */
    private Map<String, DrawEntity> _partsMap;

    /**
     * Sets the character's own alpha, then gives the same value to each part so they all fade
     * together.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        for (Map.Entry<String, DrawEntity> entry : _partsMap.entrySet()) {
            entry.getValue().setAlpha(alpha);
        }
    }

    /**
     * The frame is a fixed square of 512 world units on each side, scaled by WORLD_SCALE, and
     * _bounds repeats that size; the data is stored before initialize() because initialize reads
     * its scale.
     */
    public CharacterEntity(CharacterData data, float x, float y, VertexBufferObjectManager vbo) {
        super(x, y, 512 * WORLD_SCALE, 512 * WORLD_SCALE, vbo, true);

        _entityData = data;
        _bounds = new Size(512 * WORLD_SCALE, 512 * WORLD_SCALE);

        setAtomEntity(true);
        setUserInteractionEnabled(true);

        initialize();
    }

    @Override
    public CharacterData getEntityData() {
        return (CharacterData) super.getEntityData();
    }

    public Map<String, DrawEntity> getPartsMap() {
        return _partsMap;
    }

    /**
     * The map is created before the inherited initialization runs, and the entity is then scaled
     * by the value stored in the data.
     */
    @Override
    public void initialize() {
        _partsMap = new ConcurrentHashMap<>();
        super.initialize();

        scaleEntity(getEntityData().getScale());
    }

    /**
     * Each part is queued on _removeQueue rather than detached here, and the map is then cleared
     * and dropped before the inherited teardown runs.
     */
    @Override
    public void destroy() {
        for (Map.Entry<String, DrawEntity> entry : _partsMap.entrySet()) {
            DrawEntity entityTmp = entry.getValue();
            if (entityTmp != null) {
                _removeQueue.add(entityTmp);
            }
        }
        _partsMap.clear();
        _partsMap = null;
        super.destroy();
    }

    /**
     * In spdiy mode the highlight size is halved, so 100 gives 50; otherwise the inherited size is
     * used.
     */
    @Override
    public float hackHighLightSize(float size) {
        if (getEntityData().getSpdiy()) {
            return size / 2f;
        }
        return super.hackHighLightSize(size);
    }

    /**
     * Only the parts are faded in, and the inherited fade is not called.
     */
    @Override
    public void fadeIn(boolean isUseFadeInEffect) {
        for (Map.Entry<String, DrawEntity> entry : _partsMap.entrySet()) {
            entry.getValue().fadeIn(isUseFadeInEffect);
        }
    }
    @Override
    public void fadeInOut() {
        for (Map.Entry<String, DrawEntity> entry : _partsMap.entrySet()) {
            CreateUtils.trace(this, "lumen entry = " + entry.getKey());
            entry.getValue().fadeInOut();
        }
    }

    /**
     * The part data is already in the character data, so parts are created with addToData false;
     * once all are built, the batch checker is started on them.
     */
    @Override
    protected void loadEntity() {
        ArrayList<PartData> parts = getEntityData().getPartsData();
        BatchEntityStateChecker batchEntityStateChecker = new BatchEntityStateChecker();
        for (PartData pd : parts) {
            DrawEntity entity = createPart(pd, false, false);
            batchEntityStateChecker.addDrawEntity(entity);
        }
        batchEntityStateChecker.startCheck();
    }

    /**
     * Each part is prepared like the parent but keeps its place, and its stored bounds are then
     * reset to the part's default X and Y.
     */
    @Override
    public void prepareForExport() {
        super.prepareForExport();
        for (Map.Entry<String, DrawEntity> entry : _partsMap.entrySet()) {
            DrawEntity drawEntity = entry.getValue();
            drawEntity.prepareForExportExcludePosition(); // 和父类一致，但是exclude position，即不设置Part预览图位置为默认距离

            PartData partData = (PartData) drawEntity.getEntityData();
            partData.setBoundX(partData.getDefaultX());
            partData.setBoundY(partData.getDefaultY());
        }
    }

    /**
     * 根据序号清理部件
     *
     * @param part 部件类型
     */
    private void clearSpParts(Part part, boolean asOriginal) {
        if (part == Part.hairs_front || part == Part.hairs_back) {
            CreateUtils.trace(this, "clearSpParts() hairs all " + part);
            cleanSinglePart(Part.hairs_front, asOriginal);
            cleanSinglePart(Part.hairs_back, asOriginal);
        } else if (part == Part.bodies || part == Part.bodies_front) {
            CreateUtils.trace(this, "clearSpParts() body " + part);
            cleanSinglePart(Part.bodies, asOriginal);
            cleanSinglePart(Part.bodies_front, asOriginal);
        } else if (part == Part.facialsets) {
            CreateUtils.trace(this, "clearSpParts() facialsets " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
        } else if (part == Part.faces) {
            CreateUtils.trace(this, "clearSpParts() face " + part);
            cleanSinglePart(Part.faces, asOriginal);
        }
    }

    /**
     * 穿戴部件时清理相关部件(穿戴新的时需要先清理原有部件)
     */
    private void clearQPart(Part part, boolean asOriginal) {
        if (part == Part.faces) {
            CreateUtils.trace(this, "clearQRelatedParts()faces== " + part);
            // 脸部分 先把此脸部定型中原有的幕刘头发~等清理掉
            cleanSinglePart(Part.hairs, asOriginal);
            cleanSinglePart(Part.hairs_front, asOriginal);
            cleanSinglePart(Part.hairs_back, asOriginal);
            cleanSinglePart(Part.hairsets, asOriginal);
            cleanSinglePart(Part.hairsets_front, asOriginal);
            cleanSinglePart(Part.hairsets_back, asOriginal);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.eyes, asOriginal);
            cleanSinglePart(Part.eyesbrows, asOriginal);
            cleanSinglePart(Part.noses, asOriginal);
            cleanSinglePart(Part.mouses, asOriginal);
            cleanSinglePart(Part.features, asOriginal); // 脸特效
            cleanSinglePart(Part.accessories, asOriginal); // 脸饰品
            cleanSinglePart(Part.faces, asOriginal);
        } else if (part.isHairs()) {
            CreateUtils.trace(this, "clearQRelatedParts() hairs all== " + part);
            cleanSinglePart(Part.hairs, asOriginal);
            cleanSinglePart(Part.hairs_front, asOriginal);
            cleanSinglePart(Part.hairs_back, asOriginal);
        } else if (part.isHairsets()) {
            CreateUtils.trace(this, "clearQRelatedParts() hairsets front== " + part);
            cleanSinglePart(Part.hairsets, asOriginal);
            cleanSinglePart(Part.hairsets_front, asOriginal);
            cleanSinglePart(Part.hairsets_back, asOriginal);
        } else if (part == Part.facialsets) {
            CreateUtils.trace(this, "clearQRelatedParts() facialsets== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.eyes, asOriginal);
            cleanSinglePart(Part.eyesbrows, asOriginal);
            cleanSinglePart(Part.noses, asOriginal);
            cleanSinglePart(Part.mouses, asOriginal);
        } else if (part == Part.eyes) {
            CreateUtils.trace(this, "clearQRelatedParts() eyes== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.eyes, asOriginal);
        } else if (part == Part.eyesbrows) {
            CreateUtils.trace(this, "clearQRelatedParts() eyesbrows== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.eyesbrows, asOriginal);
        } else if (part == Part.noses) {
            CreateUtils.trace(this, "clearQRelatedParts() noses== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.noses, asOriginal);
        } else if (part == Part.mouses) {
            CreateUtils.trace(this, "clearQRelatedParts() mouses== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
            cleanSinglePart(Part.mouses, asOriginal);
        } else if (part == Part.dresses) {
            CreateUtils.trace(this, "clearQRelatedParts() isBodys== " + part);
            cleanSinglePart(Part.dresses, asOriginal);
            cleanSinglePart(Part.tops, asOriginal);
            cleanSinglePart(Part.pants, asOriginal);
            cleanSinglePart(Part.skirts, asOriginal);
        } else if (part == Part.tops) {
            CreateUtils.trace(this, "clearQRelatedParts() tops== " + part);
            cleanSinglePart(Part.dresses, asOriginal);
            cleanSinglePart(Part.tops, asOriginal);
        } else if (part == Part.pants || part == Part.skirts) {
            CreateUtils.trace(this, "clearQRelatedParts() pants== " + part);
            cleanSinglePart(Part.dresses, asOriginal);
            cleanSinglePart(Part.pants, asOriginal);
            cleanSinglePart(Part.skirts, asOriginal);
        } else if (part == Part.shoes) {
            CreateUtils.trace(this, "clearQRelatedParts() shoes ==" + part);
            cleanSinglePart(Part.shoes, asOriginal);
        } else if (part == Part.features) {
            CreateUtils.trace(this, "clearQRelatedParts() features== " + part);
            cleanSinglePart(Part.features, asOriginal);
        } else if (part == Part.accessories) {
            CreateUtils.trace(this, "clearQRelatedParts() accessories== " + part);
            cleanSinglePart(Part.accessories, asOriginal);
        } else if (part == Part.socks) {
            CreateUtils.trace(this, "clearQRelatedParts() socks ==" + part);
            cleanSinglePart(Part.socks, asOriginal);
        } else if (part == Part.hands_items) {
            CreateUtils.trace(this, "clearQRelatedParts() hands_items ==" + part);
            cleanSinglePart(Part.hands_items, asOriginal);
        } else if (part == Part.bodies) {
            CreateUtils.trace(this, "clearQRelatedParts() bodies ==" + part);
            cleanSinglePart(Part.bodies, asOriginal);
            cleanSinglePart(Part.faces, asOriginal);
        } else if (part == Part.bodies_front) {
            CreateUtils.trace(this, "clearQRelatedParts() bodies_front ==" + part);
            cleanSinglePart(Part.faces, asOriginal);
            cleanSinglePart(Part.bodies_front, asOriginal);
        }
    }

    /**
     * 点击清理部件，对应部件要限制点击包含的子层时，清除操作只能满足点击对应部件时的操作
     *
     * @param part 部件类型
     */
    public void clickCleanQParts(Part part, boolean asOriginal) {
        if (part.isHairs()) {
            CreateUtils.trace(this, "clearQRelatedParts() hairs all== " + part);
            cleanSinglePart(Part.hairs, asOriginal);
            cleanSinglePart(Part.hairs_front, asOriginal);
            cleanSinglePart(Part.hairs_back, asOriginal);
        } else if (part.isHairsets()) {
            CreateUtils.trace(this, "clearQRelatedParts() hairsets front== " + part);
            cleanSinglePart(Part.hairsets, asOriginal);
            cleanSinglePart(Part.hairsets_front, asOriginal);
            cleanSinglePart(Part.hairsets_back, asOriginal);
        } else if (part == Part.facialsets) {
            CreateUtils.trace(this, "clearQRelatedParts() facialsets== " + part);
            cleanSinglePart(Part.facialsets, asOriginal);
        } else if (part == Part.eyes) {
            CreateUtils.trace(this, "clearQRelatedParts() eyes== " + part);
            cleanSinglePart(Part.eyes, asOriginal);
        } else if (part == Part.eyesbrows) {
            CreateUtils.trace(this, "clearQRelatedParts() eyesbrows== " + part);
            cleanSinglePart(Part.eyesbrows, asOriginal);
        } else if (part == Part.noses) {
            CreateUtils.trace(this, "clearQRelatSpedParts() noses== " + part);
            cleanSinglePart(Part.noses, asOriginal);
        } else if (part == Part.mouses) {
            CreateUtils.trace(this, "clearQRelatedParts() mouses== " + part);
            cleanSinglePart(Part.mouses, asOriginal);
        } else if (part == Part.dresses) {
            CreateUtils.trace(this, "clearQRelatedParts() isBodys== " + part);
            cleanSinglePart(Part.dresses, asOriginal);
        } else if (part == Part.tops) {
            CreateUtils.trace(this, "clearQRelatedParts() tops== " + part);
            cleanSinglePart(Part.tops, asOriginal);
        } else if (part == Part.pants) {
            CreateUtils.trace(this, "clearQRelatedParts() pants== " + part);
            cleanSinglePart(Part.pants, asOriginal);
        } else if (part == Part.skirts) {
            CreateUtils.trace(this, "clearQRelatedParts() skirts== " + part);
            cleanSinglePart(Part.skirts, asOriginal);
        } else if (part == Part.shoes) {
            CreateUtils.trace(this, "clearQRelatedParts() shoes ==" + part);
            cleanSinglePart(Part.shoes, asOriginal);
        } else if (part == Part.features) {
            CreateUtils.trace(this, "clearQRelatedParts() features== " + part);
            cleanSinglePart(Part.features, asOriginal);
        } else if (part == Part.accessories) {
            CreateUtils.trace(this, "clearQRelatedParts() accessories== " + part);
            cleanSinglePart(Part.accessories, asOriginal);
        } else if (part == Part.socks) {
            CreateUtils.trace(this, "clearQRelatedParts() socks ==" + part);
            cleanSinglePart(Part.socks, asOriginal);
        } else if (part == Part.hands_items) {
            CreateUtils.trace(this, "clearQRelatedParts() hands_items ==" + part);
            cleanSinglePart(Part.hands_items, asOriginal);
        }
    }

    /**
     * 根据part清理部件
     *
     * @param part part类型
     */
    private void cleanSinglePart(Part part, boolean asOriginal) {
        CreateUtils.trace(this, "cleanSinglePart()==" + part + "isFront==" + asOriginal);
        String key = PART_PREFIX + part.getName();
        DrawEntity entity = _partsMap.get(key);

        if (entity != null) {
            entity.fadeOut();
            _removeQueue.add(entity);

            _partsMap.remove(key);
            getEntityData().removePart(part);
        }

        if (asOriginal && part.isOriginal()) {
            CreateUtils.trace(this, "cleanSinglePart() update head data " + part);
            getEntityData().removeOriginalPart(part);
        }
    }

    /**
     * 更新全部部件
     */
    public void updateAllParts(ArrayList<PartData> parts, ArrayList<PartData> originalParts, boolean setOriginalParts) {
        synchronized (this) {
            // 移除之前的部件
            for (DrawEntity part : _partsMap.values()) {
                if (part != null) {
                    part.fadeOut();
                    _removeQueue.add(part);
                }
            }
            _partsMap.clear();
            getEntityData().getPartsData().clear();
            if (setOriginalParts) {
                getEntityData().getOriginalData().clear();
            }

            // The loop index selects each new part in list order.
            int size = parts.size();
            PartData PartItemModel;
            for (int i = 0; i < size; i++) {
                PartItemModel = parts.get(i);
                createPart(PartItemModel, true, !setOriginalParts);
            }

            // 修改 part 数据集合，避免重复添加
            if (originalParts != null && originalParts.size() > 0) {
                for (PartData partData : originalParts) {
                    if (getEntityData().hasOriginalPart(partData.getPart())) continue;

                    getEntityData().updateOriginalPart(partData);
                }
            }

            // All parts now in the map, new ones included, go to the checker once they exist.
            BatchEntityStateChecker batchEntityStateChecker = new BatchEntityStateChecker();
            for (DrawEntity entity : _partsMap.values()) {
                batchEntityStateChecker.addDrawEntity(entity);
            }
            batchEntityStateChecker.startCheck();
        }
    }

    /**
     * 根据对象更新部件，更换部件场景使用
     */
    public void updateParts(ArrayList<PartData> parts, ArrayList<PartData> originalParts) {
        synchronized (this) {
            // 淡出现有部件
            for (DrawEntity part : _partsMap.values()) {
                if (part != null) {
                    part.fadeOut();
                }
            }
            // 清除相关部件(换装逻辑)
            for (int i = 0; i < parts.size(); i++) {
                Part part = parts.get(i).getPart();
                String key = PART_PREFIX + part.getName();
                CreateUtils.trace(this, "key==" + key);
                DrawEntity entityTmp = _partsMap.get(key);
                boolean hasPart = false;
                if (entityTmp != null) {
                    hasPart = entityTmp.getEntityData().equals(parts.get(i));
                }
                CreateUtils.trace(this, "updateParts=hasPart=" + hasPart);
                CreateUtils.trace(this, "updateParts=!getEntityData().getSpdiy()=" + !getEntityData().getSpdiy());
                if (!hasPart) {
                    CreateUtils.trace(this, "spdiy() part.isHairsFront()==" + part.isHairsFront());
                    if (getEntityData().getSpdiy()) {
                        clearSpParts(part, true);
                    } else {
                        clearQPart(part, true);
                    }
                } else {
                    CreateUtils.trace(this, "updateParts() already wearing");
                    continue;
                }
            }
            // 添加部件
            for (int i = 0; i < parts.size(); i++) {
                PartData partData = parts.get(i);
                String key = PART_PREFIX + partData.getPart().getName();
                CreateUtils.trace(this, "key==" + key);
                DrawEntity entityTmp = _partsMap.get(key);
                boolean hasNewPart = false;
                if (entityTmp != null) {
                    hasNewPart = !entityTmp.getEntityData().equals(parts.get(i));
                } else {
                    hasNewPart = true;
                }
                if (hasNewPart) {
                    CreateUtils.trace(this, "addPart() " + partData);
                    createPart(partData, true, true);
                } else {
                    CreateUtils.trace(this, "updateParts() already wearing");
                    continue;
                }
            }

            // 修改 part 数据集合，避免重复添加
            if (originalParts != null && originalParts.size() > 0) {
                getEntityData().updateOriginalParts(originalParts);
            }

            BatchEntityStateChecker batchEntityStateChecker = new BatchEntityStateChecker();
            for (DrawEntity entity : _partsMap.values()) {
                batchEntityStateChecker.addDrawEntity(entity);
            }
            batchEntityStateChecker.startCheck();
        }
    }

    /**
     * 创建部件
     *
     * @param addToData 是否添加数据到Data
     * @param asOriginal 是否作为原始元素存储
     * @return 返回部件实体
     */
    private DrawEntity createPart(PartData partData, boolean addToData, boolean asOriginal) {
        Part part = partData.getPart();
        CreateUtils.trace(this, "createPart() " + partData);

        float x = partData.getBoundX() * WORLD_SCALE;
        float y = partData.getBoundY() * WORLD_SCALE;
        float w = partData.getFrameW() * WORLD_SCALE;
        float h = partData.getFrameH() * WORLD_SCALE;
        float centerX = -this.getCenterX() + x + w * 0.5f;
        float centerY = this.getCenterY() - y - h * 0.5f;
        DrawEntity entity = new DrawEntity(partData, centerX, centerY, w, h, getVertexBufferObjectManager());

        // 添加部件到精灵
        _spriteHolder.attachChild(entity);

        entity.fadeOut();

        entity.setZIndex(part.getOrder());

        // 添加到map
        _partsMap.put(PART_PREFIX + part.getName(), entity);

        // 添加部件数据(非新建)
        if (addToData) {
            getEntityData().addPart(partData, asOriginal);
        }

        return entity;
    }

    /**
     * Applies the flip flag stored in the character data to this entity.
     */
    public void updateFlip() {
        this.setEntityFlip(getEntityData().getFlip());
    }
}
