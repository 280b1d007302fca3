/*
 * Builds and shows a character on this drawable from special-character data, and swaps its face
 * parts for those of a resource package. setCharacter turns each SpCharacterData part into a
 * PartData and groups them into a CharacterData. Then, on the main thread, it passes that to the
 * inherited setCharacter, flips the figure with turnAround(1), sets the camera focus and emits
 * this drawable. changePhiz fetches a package's part list from the creation repository, builds
 * cloud PartData entries from it and applies them on the main thread through the inherited
 * changePart.
 */
package com.evneren.gugu.modules.creation.utils;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.MaterialBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FaceSpCharacterDrawable extends CharacterDrawable {
    public FaceSpCharacterDrawable(@NonNull GlideBitmapManager spriteManager) {
        super(spriteManager);
    }

    public Observable<FaceSpCharacterDrawable> setCharacter(SpCharacterData characterData) {
        return Observable.just(characterData)
                .map(new Function<SpCharacterData, CharacterData>() {
                    @Override
                    public CharacterData apply(SpCharacterData spCharacterData) {
                        // mainParts receives only hair, face and facial-set parts (categories "1"
                        // to "3"), while allParts receives every part, those included, in input
                        // order.
                        ArrayList<PartData> mainParts = new ArrayList<>();
                        ArrayList<PartData> allParts = new ArrayList<>();

                        for (int i = 0; i < spCharacterData.getCharacterParts().size(); i++) {
                            CharacterPartEntityData partEntityData = spCharacterData.getCharacterParts().get(i);

                            PartData partData = new PartData();
                            // The layer depends on both category and z, so two category "1"
                            // entries can land on different hair layers.
                            partData.setPart(getPart(partEntityData.getCategoryID(), partEntityData.getZ()));

                            partData.setCategoryId(TypeParseUtil.parseInt(partEntityData.getCategoryID()));
                            partData.setResId(partEntityData.getResID());

                            // Exact string match, so only the literal IDs "1", "2" and "3" count
                            // as main parts.
                            if (partEntityData.getCategoryID().equals("1")
                                    || partEntityData.getCategoryID().equals("2")
                                    || partEntityData.getCategoryID().equals("3")) {
                                mainParts.add(partData);
                            }

                            allParts.add(partData);
                        }

                        CharacterData data = new CharacterData(mainParts, allParts);
                        data.setSpdiy(true);
                        data.setCategoryId(TypeParseUtil.parseInt(spCharacterData.getCharacterID()));
                        data.setGender(spCharacterData.getGender());
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CharacterData, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(CharacterData characterData) throws Exception {
                        // The new CharacterData is set before turnAround is called; the Integer
                        // that turnAround emits serves only as a signal and is replaced with this
                        // drawable by the next map.
                        FaceSpCharacterDrawable.this.setCharacter(characterData);
                        return FaceSpCharacterDrawable.this.turnAround(1);//翻转
                    }
                })
                .map(new Function<Integer, FaceSpCharacterDrawable>() {
                    @Override
                    public FaceSpCharacterDrawable apply(Integer integer) throws Exception {
                        return FaceSpCharacterDrawable.this;
                    }
                })
                .doOnNext(new Consumer<FaceSpCharacterDrawable>() {
                    @Override
                    public void accept(FaceSpCharacterDrawable drawable) throws Exception {//设置相机的展示焦点和缩放偏移
                        // Focus (257, 104) and auto-scale offset (1, 0.17f) are applied only for a
                        // MaxScenesCamera; with any other camera the drawable passes through
                        // unchanged. This runs once per value turnAround emits.
                        if (getCamera() instanceof MaxScenesCamera) {
                            MaxScenesCamera camera = (MaxScenesCamera) getCamera();
                            camera.setContentFocus(257, 104);
                            camera.setAutoScaleOffset(1, 0.17f);
                        }
                    }
                });
    }


    //换脸
    public Observable<Boolean> changePhiz(ResourcePackageInfo info) {
        // The emitted Boolean is whatever changePart returns for the converted list; an empty
        // package list still reaches changePart as an empty list.
        return RepositoryProvider.providerCreationRepository()
                .getPackagePartInfo(info.id)
                .map(new Function<List<CharacterPartBean>, List<PartData>>() {
                    @Override
                    public List<PartData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                        List<PartData> partDataList = new ArrayList<>();
                        for (int i = 0; i < characterPartBeans.size(); i++) {
                            CharacterPartBean bean = characterPartBeans.get(i);

                            PartData partData = new PartData();
                            // Unlike setCharacter, the layer here comes from the category plus the
                            // bean's sp type, not from a z value.
                            partData.setPart(CreationUtil.getPartByCategoryAndSpType(bean.getCategory(), bean.getSpType()));
                            partData.setDbId(bean.getResID());
                            partData.setCategoryId(TypeParseUtil.parseInt(bean.getCategory()));
                            partData.setResId(bean.getResID());
                            partData.setCloudResId(bean.getResID());
                            MaterialBean materialBean = bean.getDataFront();
                            // Bounds and default position both come from the front material, so
                            // the part starts at its packaged x and y; getDataFront must not
                            // return null or this throws.
                            partData.setBoundW(materialBean.getWidth());
                            partData.setBoundH(materialBean.getHeight());
                            partData.setBoundX(materialBean.getX());
                            partData.setBoundY(materialBean.getY());
                            partData.setDefaultX(materialBean.getX());
                            partData.setDefaultY(materialBean.getY());
                            partData.setIsCloud(true);
                            partData.setCode(String.valueOf(1));
                            partData.setData(materialBean.getData());
                            partData.setName(bean.getTitle());
                            partData.setFps(0);
                            partData.setFrames(0);
                            partData.setIsAnimated(0);

                            // A resID of "42" gives key "key_42"; the file name is taken from the
                            // turnFront path by FileUtil.stripFilename, and the whole path is kept
                            // as the full path.
                            partData.setKey("key_" + partData.getResId());
                            partData.setFilename(FileUtil.stripFilename(bean.getTurnFront()));
                            partData.setFullpath(bean.getTurnFront());

                            partDataList.add(partData);
                        }

                        return partDataList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<PartData>, Boolean>() {
                    @Override
                    public Boolean apply(List<PartData> partDataList) throws Exception {

                        return changePart(partDataList);
                    }
                });
    }

    /**
     * Maps a category ID and z to a layer: category "1" with z 92 gives hairs_front and any other
     * z hairs_back; category "4" with z 99 gives bodies_front, otherwise bodies. Unknown
     * categories fall back to Part.getPartById(1), and a null categoryId throws
     * NullPointerException from the string switch.
     */
    private Part getPart(String categoryId, int z) {
        // z 用于区分前后层
        switch (categoryId) {
            case "1":
                return z == 92 ? Part.hairs_front : Part.hairs_back;
            case "2":
                return Part.faces;
            case "3":
                return Part.facialsets;
            case "4":
                return z == 99 ? Part.bodies_front : Part.bodies;
            default:
                return Part.getPartById(1);
        }
    }
}
