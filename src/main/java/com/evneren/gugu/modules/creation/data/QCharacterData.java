/*
 * Holds a character whose parts are CharacterPartEntityData, rebuilt from creation-repository
 * responses on top of CharacterEntityData. Turning and part replacement share one pattern: read
 * the current parts and direction, send their resource ids to the repository, convert the returned
 * QCharacterPartBean list with CreationUtil.newQPartData at a chosen direction, then call
 * replaceAllParts. The action-category part decides which directions are allowed, through which of
 * its front, right and right_back resources carry a resatom id. The isCloud flag is sent negated
 * with each base-list query and is set once a turn has rebuilt the parts; checkCloud forces that
 * rebuild when it is unset.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

import com.evneren.gugu.data.model.creation.QChangeFaceBean;
import com.evneren.gugu.data.model.creation.QCharacterPartBean;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QCharacterData extends CharacterEntityData {

    private static final long serialVersionUID = 3314302889608985369L;
    /**头发*/
    public static final String CATEGORY_HAIR = "6";
    /**表情*/
    public static final String CATEGORY_EXPRESSION = "7";
    /**睫毛*/
    public static final String CATEGORY_EYEBROW = "8";
    /**眼睛*/
    public static final String CATEGORY_EYE = "9";
    /**鼻子*/
    public static final String CATEGORY_NOSE = "10";
    /**嘴巴*/
    public static final String CATEGORY_MOUTH = "11";
    /**特征*/
    public static final String CATEGORY_FEATURES = "12";
    /**配饰*/
    public static final String CATEGORY_ACCESSORIES = "13";
    /***连衣裙**/
    public static final String CATEGORY_DRESSES = "14";
    /**上衣*/
    public static final String CATEGORY_TOPS = "15";
    /**裤子*/
    public static final String CATEGORY_PANTS = "16";
    /**裙子*/
    public static final String CATEGORY_SKIRTS = "17";
    /**套装 头发+头饰*/
    public static final String CATEGORY_HAIR_SET = "18";
    /**鞋子*/
    public static final String CATEGORY_SHOES = "19";
    /**袜子*/
    public static final String CATEGORY_SOCKS = "20";
    /**手持物*/
    public static final String CATEGORY_HAND_ITEMS = "21";
    /**动作*/
    public static final String CATEGORY_ACTION = "1";
    /**面部*/
    public static final String CATEGORY_FACE = "5";
    /**服装*/
    public static final String CATEGORY_CLOTHES = "3";
    /**头部*/
    public static final String CATEGORY_HEAD = "2";
    /**整装*/
    public static final String CATEGORY_SUIT = "22";
    /**手拿*/
    public static final String CATEGORY_HAND_CATCH = "4";
    /**方向*/
    public static final String CATEGORY_DIRECTION = "0";

    /**特效部位类型：正常*/
    public static final int SP_TYPE_NORMAL = 0;
    /**特效部位类型：人物正面*/
    public static final int SP_TYPE_FRONT = 1;
    /**特效部位类型：人物背面*/
    public static final int SP_TYPE_BACK = 2;

    public QCharacterData() {
        super("q_character");
    }

    /**
     * Set to true by both turn methods after they rebuild every part from a base-list response.
     * getQDIYBaseList sends its negation, and checkCloud treats false as the signal to rebuild.
     */
    private boolean isCloud;
    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    @Override
    public Observable<Integer> turnToNextDirection() {
        // Re-queries the base list for the current parts, then looks for the action part (category
        // "1") in the response. Without one it throws ToastException, which reaches the subscriber
        // as an error on the returned Observable.
        return getQDIYBaseList(getCharacterParts()).map(new Function<List<QCharacterPartBean>, Integer>() {
            @Override
            public Integer apply(List<QCharacterPartBean> beans) throws Exception {
                QCharacterPartBean characterPartBean = null;
                for (QCharacterPartBean bean : beans) {
                    if (QCharacterData.CATEGORY_ACTION.equals(bean.category_id)) {
                        characterPartBean = bean;
                        break;
                    }
                }
                if(characterPartBean == null) {
                    throw new ToastException("角色出错啦~");
                }
                // Starts from the successor of the current direction and advances with
                // CreationUtil.getNextCharacterDirection. At most four candidates are tested, and
                // the loop stops at the first one the action part supports.
                int direction = getDirection();
                int nextDirection = CreationUtil.getNextCharacterDirection(direction);
                int maxLoop = 4;
                while (maxLoop-- > 0) {
                    if (checkPartSupportDirection(characterPartBean, nextDirection)) {
                        break;
                    }
                    nextDirection = CreationUtil.getNextCharacterDirection(nextDirection);
                }
                // Landing back on the starting direction means no other direction was found, so
                // the turn is refused before any state changes.
                if(direction == nextDirection) {
                    throw new ToastException("不支持当前转向");
                }
                // Every part in the response is rebuilt for the new direction, not only the action
                // part, so all layers switch together. replaceAllParts runs before direction and
                // flip are updated, and all of this happens only when the Observable is
                // subscribed.
                List<CharacterPartEntityData> list = new ArrayList<>();
                for (int i = 0; i < beans.size(); i++) {
                    list.add(CreationUtil.newQPartData(beans.get(i), nextDirection));
                }
                replaceAllParts(list);
                setCloud(true);
                setDirection(nextDirection);
                setFlipped(CreationUtil.getCharacterDirectionFlip(nextDirection));
                return nextDirection;
            }
        });
    }
    /**
     * Direction support is read from the resources on the action part. Directions 3 and 5 need
     * right_back, 2 and 4 need right, and 1 needs front, each with a non-empty resatom id. Any
     * other direction, or a null part, gives false. For example, a part with only front filled
     * supports 1 and nothing else.
     */
    private boolean checkPartSupportDirection(QCharacterPartBean bodyPart, int direction) {
        switch (direction) {
            case 3:
            case 5:
                return  bodyPart != null && bodyPart.right_back != null && !TextUtils.isEmpty(bodyPart.right_back.getResatom_id());
            case 2:
            case 4:
                return  bodyPart != null && bodyPart.right != null && !TextUtils.isEmpty(bodyPart.right.getResatom_id());
            case 1:
                return bodyPart != null && bodyPart.front != null && !TextUtils.isEmpty(bodyPart.front.getResatom_id());
        }
        return false;
    }

    @Override
    public Observable<Boolean> turnToDirection(final int direction) {
        // Same flow as turnToNextDirection, but with a direction chosen by the caller. The
        // requested direction must pass checkPartSupportDirection on the action part; otherwise a
        // ToastException is raised and nothing is replaced. It emits true on success.
        return getQDIYBaseList(getCharacterParts()).map(new Function<List<QCharacterPartBean>, Boolean>() {
            @Override
            public Boolean apply(List<QCharacterPartBean> beans) throws Exception {
                QCharacterPartBean characterPartBean = null;
                for (QCharacterPartBean bean : beans) {
                    if (QCharacterData.CATEGORY_ACTION.equals(bean.category_id)) {
                        characterPartBean = bean;
                        break;
                    }
                }
                if(characterPartBean == null) {
                    throw new ToastException("角色出错啦~");
                }
                if(!checkPartSupportDirection(characterPartBean, direction)) {
                    throw new ToastException("不支持当前转向");
                }
                List<CharacterPartEntityData> list = new ArrayList<>();
                for (int i = 0; i < beans.size(); i++) {
                    list.add(CreationUtil.newQPartData(beans.get(i), direction));
                }
                replaceAllParts(list);
                setCloud(true);
                setDirection(direction);
                setFlipped(CreationUtil.getCharacterDirectionFlip(direction));
                return true;
            }
        });
    }
    public void checkCloud() {
        // The direction is captured now. Only when isCloud is false does the chain subscribe to
        // turnToDirection for that same direction, which rebuilds the parts from the repository
        // and sets isCloud. subscribe() is called without callbacks, so the outcome is not
        // reported back to the caller.
        final int direction = getDirection();
        Observable.just(isCloud).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    return turnToDirection(direction);
                }
                return Observable.just(true);
            }
        }).subscribe();
    }

    /**
     * Encodes the parts as resId:categoryId pairs joined by semicolons, in list order; for
     * example, parts (a, 1) and (b, 6) give "a:1;b:6", and an empty list gives an empty string.
     * Gender is sent as "1" or "0" from getIntGender, and the last argument is the negation of
     * isCloud.
     */
    private Observable<List<QCharacterPartBean>> getQDIYBaseList(List<CharacterPartEntityData> characterParts) {
        int gender = getIntGender();
        StringBuilder resId = new StringBuilder();
        boolean cloud = isCloud();
        for (int i = 0; i < characterParts.size(); i++) {
            CharacterPartEntityData data = characterParts.get(i);
            if (resId.length() > 0) {
                resId.append(";");
            }
            resId.append(data.getResID());
            resId.append(":");
            resId.append(data.getCategoryID());
        }
        return RepositoryProvider.providerCreationRepository().getQDIYBaseList(resId.toString(), String.valueOf(gender), !cloud);
    }

    public Observable<Boolean> replaceQPart(final QResourceInfo resourceInfo) {
        // The replacement runs inside flatMap on a just() source, so the parts and direction are
        // read when the result is subscribed, not when this method is called. The picked category
        // selects one of three paths, and each path produces the new part list that the final map
        // hands to replaceAllParts.
        return Observable.just(resourceInfo).flatMap(new Function<QResourceInfo, ObservableSource<List<CharacterPartEntityData>>>() {
            @Override
            public ObservableSource<List<CharacterPartEntityData>> apply(final QResourceInfo resourceInfo) throws Exception {
                // Face swap: the current head-category parts other than the face are sent as a
                // comma-joined id list, together with the new face id and the gender.
                if (CATEGORY_FACE.equals(resourceInfo.categoryId)) {// 面部替换
                    StringBuilder faces = new StringBuilder();
                    final int direction = getDirection();
                    final List<CharacterPartEntityData> parts = getCharacterParts();
                    for (CharacterPartEntityData part : parts) {
                        if (isHeadPart(part.getCategoryID()) && !CATEGORY_FACE.equals(part.getCategoryID())) {
                            if (faces.length() > 0) {
                                faces.append(",");
                            }
                            faces.append(part.getResID());
                        }
                    }
                    return RepositoryProvider.providerCreationRepository().changeQCharacterFace(resourceInfo.id, getIntGender(), faces.toString()).map(new Function<QChangeFaceBean, List<CharacterPartEntityData>>() {
                        @Override
                        public List<CharacterPartEntityData> apply(QChangeFaceBean bean) throws Exception {
                            // Keeps every body part, and keeps a head part only when its id is in
                            // the response's check list. The old face id is first removed from
                            // that list, one occurrence for the first face part found, so the old
                            // face is dropped. Parts whose categories are neither head nor body,
                            // such as "2", "3", "4", "22" or "0", are not carried over. The new
                            // face from getResInfo is appended last, at the direction read before
                            // the request.
                            List<CharacterPartEntityData> list = new ArrayList<>();
                            List<String> check = bean.getCheckResIdList();
                            for (CharacterPartEntityData part : parts) {
                                if (CATEGORY_FACE.equals(part.getCategoryID())) {
                                    check.remove(part.getResID());
                                    break;
                                }
                            }
                            for (CharacterPartEntityData part : parts) {
                                if (isBodyPart(part.getCategoryID())) {
                                    list.add(part);
                                } else if (isHeadPart(part.getCategoryID()) && check.contains(part.getResID())) {
                                    list.add(part);
                                }
                            }
                            list.add(CreationUtil.newQPartData(bean.getResInfo(), direction));
                            return list;
                        }
                    });
                } else if(CATEGORY_ACTION.equals(resourceInfo.categoryId)) {
                    // Action swap: the other body-category parts are sent as a comma-joined id
                    // list, together with the new action id and the gender.
                    StringBuilder body = new StringBuilder();
                    final int direction = getDirection();
                    final List<CharacterPartEntityData> parts = getCharacterParts();
                    for (CharacterPartEntityData part : parts) {
                        if (isBodyPart(part.getCategoryID()) && !CATEGORY_ACTION.equals(part.getCategoryID())) {
                            if (body.length() > 0) {
                                body.append(",");
                            }
                            body.append(part.getResID());
                        }
                    }
                    return RepositoryProvider.providerCreationRepository().changeQCharacterBody(resourceInfo.id, getIntGender(), body.toString()).flatMap(new Function<List<QCharacterPartBean>, ObservableSource<List<CharacterPartEntityData>>>() {
                        @Override
                        public ObservableSource<List<CharacterPartEntityData>> apply(final List<QCharacterPartBean> beans) throws Exception {
                            // Scans the whole response without breaking, so the last action bean
                            // and the last face bean found are the ones kept. A response with no
                            // action bean is rejected.
                            QCharacterPartBean faceBean = null;
                            QCharacterPartBean bodyBean = null;
                            for (QCharacterPartBean bean : beans) {
                                if (CATEGORY_ACTION.equals(bean.category_id)) {
                                    bodyBean = bean;
                                } else if (CATEGORY_FACE.equals(bean.category_id)) {
                                    faceBean = bean;
                                }
                            }
                            if(bodyBean == null) {
                                throw new ToastException("素材不支持当前角色");
                            }
                            // Head parts are removed only when the response brought a face, and
                            // all body parts are removed. Every returned bean is then appended at
                            // the current direction, while parts of other categories stay.
                            Iterator<CharacterPartEntityData> it = parts.iterator();
                            CharacterPartEntityData part;
                            while((it.hasNext()) ) {
                                part = it.next();
                                if (faceBean != null && isHeadPart(part.getCategoryID())) {
                                    it.remove();
                                } else if (isBodyPart(part.getCategoryID())) {
                                    it.remove();
                                }
                            }
                            for (int i = 0; i < beans.size(); i++) {
                                parts.add(CreationUtil.newQPartData(beans.get(i), direction));
                            }
                            // If the new action supports the current direction, the list is used
                            // as it is. Otherwise the list is sorted by z, so the base-list query
                            // string follows that order, and a supported direction is searched for
                            // as in turnToNextDirection.
                            if (checkPartSupportDirection(bodyBean, direction)) {
                                return Observable.just(parts);
                            }
                            CreationUtil.sortMetaDataByZ(parts);
                            return getQDIYBaseList(parts).map(new Function<List<QCharacterPartBean>, List<CharacterPartEntityData>>() {
                                @Override
                                public List<CharacterPartEntityData> apply(List<QCharacterPartBean> characterPartBeans) throws Exception {
                                    QCharacterPartBean characterPartBean = null;
                                    for (QCharacterPartBean bean : characterPartBeans) {
                                        if (QCharacterData.CATEGORY_ACTION.equals(bean.category_id)) {
                                            characterPartBean = bean;
                                            break;
                                        }
                                    }
                                    if(characterPartBean == null) {
                                        throw new ToastException("素材不支持当前角色");
                                    }
                                    int nextDirection = CreationUtil.getNextCharacterDirection(direction);
                                    int maxLoop = 4;
                                    while (maxLoop-- > 0) {
                                        if (checkPartSupportDirection(characterPartBean, nextDirection)) {
                                            break;
                                        }
                                        nextDirection = CreationUtil.getNextCharacterDirection(nextDirection);
                                    }
                                    if(direction == nextDirection) {
                                        throw new ToastException("素材不支持当前角色");
                                    }
                                    List<CharacterPartEntityData> list = new ArrayList<>();
                                    for (int i = 0; i < characterPartBeans.size(); i++) {
                                        list.add(CreationUtil.newQPartData(characterPartBeans.get(i), nextDirection));
                                    }
                                    // Direction and flip are set here, before the outer map calls
                                    // replaceAllParts. isCloud is left unchanged on this path.
                                    setDirection(nextDirection);
                                    setFlipped(CreationUtil.getCharacterDirectionFlip(nextDirection));
                                    return list;
                                }
                            });
                        }
                    });
                } else {
                    // Any other category: the id sent to the repository comes from the face part
                    // or the action part. For a head category both kinds of part match, and
                    // because the loop does not break, the last match in list order wins. For
                    // other categories only the action part is used. With no match the swap is
                    // refused.
                    int direction = getDirection();
                    final List<CharacterPartEntityData> parts = getCharacterParts();
                    boolean headComponent = isHeadPart(resourceInfo.categoryId);
                    String action_id = null;
                    for (CharacterPartEntityData part : parts) {
                        if (headComponent && CATEGORY_FACE.equals(part.getCategoryID())) {
                            action_id = part.getResID();
                        } else if (CATEGORY_ACTION.equals(part.getCategoryID())) {
                            action_id = part.getResID();
                        }
                    }
                    if(TextUtils.isEmpty(action_id)) {
                        throw new ToastException("角色出错啦~");
                    }
                    // Removes the part of the same category, and any conflicting ones (see
                    // isExcludePart), from the list given by getCharacterParts. This happens
                    // before the request is made.
                    Iterator<CharacterPartEntityData> it = parts.iterator();
                    while((it.hasNext()) ) {
                        CharacterPartEntityData part = it.next();
                        if(isExcludePart(resourceInfo.categoryId, part.getCategoryID())) {
                            it.remove();
                        }
                    }
                    final int curDirection = direction;
                    final List<CharacterPartEntityData> currentParts = parts;
                    return RepositoryProvider.providerCreationRepository().changeQCharacterPart(action_id, getIntGender(), resourceInfo.id).map(new Function<List<QCharacterPartBean>, List<CharacterPartEntityData>>() {
                        @Override
                        public List<CharacterPartEntityData> apply(List<QCharacterPartBean> beans) throws Exception {
                            // Appends the returned parts to the already pruned list, at the
                            // direction read earlier, and that list becomes the new part list.
                            for (int i = 0; i < beans.size(); i++) {
                                currentParts.add(CreationUtil.newQPartData(beans.get(i), curDirection));
                            }
                            return currentParts;
                        }
                    });
                }
            }
        }).map(new Function<List<CharacterPartEntityData>, Boolean>() {
            @Override
            public Boolean apply(List<CharacterPartEntityData> list) throws Exception {
                // replaceAllParts is reached only when the chosen path emits its list; a
                // ToastException or a failed request ends the chain before this step.
                replaceAllParts(list);
                return true;
            }
        });
    }

    @Override
    public int getIntGender() {
        // Maps the gender string to the repository's numeric form: exactly "male" gives 1, and
        // anything else, including null, gives 0.
        return "male".equals(getGender())? 1 : 0;
    }

    /**
     * 是否是头部组件
     */
    private boolean isHeadPart(String category_id) {
        // The face category is itself a head part, which is why callers exclude it explicitly when
        // they want only the other head parts. A null id throws NullPointerException, as any
        // switch on a String does.
        switch (category_id) {
            case CATEGORY_FACE:
            case CATEGORY_HAIR:
            case CATEGORY_EXPRESSION:
            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_NOSE:
            case CATEGORY_MOUTH:
            case CATEGORY_FEATURES:
            case CATEGORY_ACCESSORIES:
            case CATEGORY_HAIR_SET:
                return true;
        }
        return false;
    }

    private boolean isBodyPart(String category_id) {
        // The action part counts as a body part here. Categories "2", "3", "4", "22" and "0"
        // belong to neither this set nor the head set.
        switch (category_id) {
            case CATEGORY_ACTION:
            case CATEGORY_HAND_ITEMS:
            case CATEGORY_DRESSES:
            case CATEGORY_TOPS:
            case CATEGORY_PANTS:
            case CATEGORY_SKIRTS:
            case CATEGORY_SHOES:
            case CATEGORY_SOCKS:
                return true;
        }
        return false;
    }
    private boolean isExcludePart(String pickCategoryId, String otherCategoryId) {
        // Decides whether a part already on the character must go when a part of the picked
        // category is added. The same category always conflicts. Expression conflicts with
        // eyebrow, eye, nose and mouth, and each of those with expression. Tops conflict with
        // dresses, pants with dresses and skirts, skirts with dresses and pants, and dresses with
        // tops, pants and skirts. For example, picking pants ("16") over tops, skirts and pants
        // removes the skirts and the old pants and keeps the tops.
        if(TextUtils.equals(pickCategoryId, otherCategoryId)) {
            return true;
        }
        switch (pickCategoryId) {
            case CATEGORY_EXPRESSION: {
                switch (otherCategoryId) {
                    case CATEGORY_EYEBROW:
                    case CATEGORY_EYE:
                    case CATEGORY_NOSE:
                    case CATEGORY_MOUTH:
                        return true;
                }
                return false;
            }

            case CATEGORY_EYEBROW:
            case CATEGORY_EYE:
            case CATEGORY_MOUTH:
            case CATEGORY_NOSE: {
                return CATEGORY_EXPRESSION.equals(otherCategoryId);
            }

            case CATEGORY_TOPS: {
                return CATEGORY_DRESSES.equals(otherCategoryId);
            }

            case CATEGORY_PANTS: {
                switch (otherCategoryId) {
                    case CATEGORY_DRESSES:
                    case CATEGORY_SKIRTS:
                        return true;
                }
                return false;
            }

            case CATEGORY_SKIRTS: {
                switch (otherCategoryId) {
                    case CATEGORY_DRESSES:
                    case CATEGORY_PANTS:
                        return true;
                }
                return false;
            }

            case CATEGORY_DRESSES: {
                switch (otherCategoryId) {
                    case CATEGORY_TOPS:
                    case CATEGORY_PANTS:
                    case CATEGORY_SKIRTS:
                        return true;
                }
                return false;
            }
        }
        return false;
    }
}
