/*
 * Draws a phone-style chat screen with a title bar, an optional background image under a
 * translucent mask, a scrolling column of message bubbles and a bottom input bar with four icons.
 * Callers hand over message actions through setData, plus a title, background, style and a single
 * flag. These are only stored, and drawContent applies them on the next frame: it re-lays out
 * every bar, commits pending data into bubble actors and pushes the style to them. Bubbles are
 * matched to actions by actionId, so re-committing reuses existing actors instead of rebuilding
 * the list. isPlayDone reports whether the newest message's reading time has passed.
 */
package com.evneren.gugu.module.movie.actor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 聊天
public class MovieChatBlock extends AbsGroup {
    /**
     * Set by both setData overloads and cleared in drawContent, so any number of data changes
     * between two frames collapse into one commitData call on the render pass.
     */
    private boolean dataInvalid = false;
    private List<BaseAction> mData;
    private ScrollPane mScrollPane;
    private VerticalGroup mVerticalGroup;
    private MovieBgGroup mChatBg;
    private ChatStyle mStyle;
    private ColorActor mColorActor;
    /**
     * Actors attached by the previous commit, keyed by actionId; commitData refills it from
     * mAttachListActor before rebuilding, and onAddChat looks here for an actor to reuse.
     */
    private HashMap<String, Actor> mCacheListActor = new HashMap<>();
    /**
     * Actors attached during the current commit, keyed by actionId; after the rebuild, cached
     * actors absent from here are removed from the list.
     */
    private HashMap<String, Actor> mAttachListActor = new HashMap<>();
    /**
     * Same previous/current pairing as the actor maps, but holding the actions themselves.
     */
    private HashMap<String, BaseAction> mCacheListAction = new HashMap<>();
    private HashMap<String, BaseAction> mAttachListAction = new HashMap<>();
    private boolean isSingle;
    private String titleString;
    private String bgString;
    /**
     * playTime is the reading time of the last added message and sysTime the seconds elapsed since
     * it was added; drawContent compares them to set playDone.
     */
    private float playTime = 0f;
    private float sysTime = 0f;
    /**
     * Height of the last list child at the previous relayout; a change forces the list and scroll
     * pane to lay out again.
     */
    private float cacheSubTextHeight;
    private boolean verticalLayout;
    private boolean playDone = false;

    private final ColorActor bg;
    private final MovieText titleText;
    private final HorizontalGroup mHorizontalGroup;

    /**
     * The border strips start 1 unit thick here; drawContent widens them to 2 and moves the right
     * and bottom strips inside the edges every frame.
     */
    private final ColorActor left, top, right, bottom;
    private final ColorActor topColor, bottomColor, topActor, bottomActor;

    /**
     * Children are added in draw order, so later ones paint over earlier ones: background, chat
     * image, mask, the bars, title, icons, message list and last the borders. Layout treats Y as
     * growing toward the input bar, with the title near 0 and the icon row at getHeight(). Sizes
     * taken from getWidth()/getHeight() here are provisional, because drawContent recomputes them
     * each frame.
     */
    public MovieChatBlock(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        mData = new ArrayList<BaseAction>();
        // 背景
        bg = new ColorActor(assetManager, shapeRenderer);
        bg.setColor(Color.valueOf("#EEEEF1"));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        // 聊天背景
        mChatBg = new MovieBgGroup(assetManager, batch, shapeRenderer);
        mChatBg.setSize(getWidth(), getHeight());
        mChatBg.setVisible(false);
        addActor(mChatBg);
        // 聊天背景蒙板
        mColorActor = new ColorActor(assetManager, shapeRenderer);
        mColorActor.setSize(getWidth(), getHeight());
        // The DB alpha keeps the chat background image faintly visible beneath this mask when a
        // background is set.
        mColorActor.setColor(Color.valueOf("#EEEEF1DB"));
        mColorActor.setVisible(false);
        addActor(mColorActor);
        // 上方颜色块
        topColor = new ColorActor(assetManager, shapeRenderer);
        topColor.setSize(getWidth(), 88);
        topColor.setColor(Color.valueOf("#EEEEF1"));
        addActor(topColor);
        // 下方颜色块
        bottomColor = new ColorActor(assetManager, shapeRenderer);
        bottomColor.setSize(getWidth(), 150);
        bottomColor.setColor(Color.valueOf("#EEEEF1"));
        addActor(bottomColor);
        // 标题分隔线
        topActor = new ColorActor(assetManager, shapeRenderer);
        topActor.setSize(getWidth() - 48, 1);
        topActor.setY(88);
        topActor.setColor(Color.valueOf("#bdbdbd"));
        addActor(topActor);
        // 输入框
        bottomActor = new ColorActor(assetManager, shapeRenderer);
        bottomActor.setSize(getWidth() - 48, 60);
        bottomActor.setColor(Color.valueOf("#ffffff"));
        bottomActor.setX((getWidth() - bottomActor.getWidth()) / 2);
        // Leaves 90 units below the input box for the icon row placed at getHeight() - 90.
        bottomActor.setY(getHeight() - 90 - bottomActor.getHeight());
        addActor(bottomActor);
        // 标题文字
        titleText = new MovieText(assetManager, shapeRenderer, "default", 16);
        titleText.setWidth(getWidth());
        titleText.setAlign(Align.center);
        titleText.setHeight(88);
        titleText.setColor(Color.valueOf("#222222"));
        titleText.setText("触漫娘");
        addActor(titleText);
        // 功能Group
        mHorizontalGroup = new HorizontalGroup();
        mHorizontalGroup.setColor(Color.valueOf("#EEEEF1"));
        mHorizontalGroup.space(120);
        mHorizontalGroup.pad(23);
        mHorizontalGroup.align(Align.center);
        mHorizontalGroup.setSize(getWidth(), 90);
        addActor(mHorizontalGroup);
        // Y is set after setSize so the row sits flush with the bottom edge using its 90-unit
        // height.
        mHorizontalGroup.setY(getHeight() - mHorizontalGroup.getHeight());
        // 功能Group Actor
        mHorizontalGroup.addActor(new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_voice.png", 44));
        mHorizontalGroup.addActor(new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_pic.png", 44));
        mHorizontalGroup.addActor(new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_camera.png", 44));
        mHorizontalGroup.addActor(new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_emoji.png", 44));
        // 分组
        mVerticalGroup = new VerticalGroup();
        mVerticalGroup.space(40);
        // Bottom alignment keeps a short conversation against the input bar rather than the title.
        mVerticalGroup.bottom();
        mVerticalGroup.setRound(true);
        // 生产ScrollPane
        mScrollPane = new ScrollPane(mVerticalGroup);
        addActor(mScrollPane);
        // 四边框
        left = new ColorActor(assetManager, shapeRenderer);
        left.setColor(Color.valueOf("#bdbdbd"));
        left.setSize(1, getHeight());
        addActor(left);

        top = new ColorActor(assetManager, shapeRenderer);
        top.setColor(Color.valueOf("#bdbdbd"));
        top.setSize(getWidth(), 1);
        addActor(top);

        right = new ColorActor(assetManager, shapeRenderer);
        right.setColor(Color.valueOf("#bdbdbd"));
        right.setSize(1, getHeight());
        right.setX(getWidth());
        addActor(right);

        bottom = new ColorActor(assetManager, shapeRenderer);
        bottom.setColor(Color.valueOf("#bdbdbd"));
        bottom.setSize(getWidth(), 1);
        bottom.setY(getHeight());
        addActor(bottom);
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean manualCull) {
        super.drawContent(batch, shapeRenderer, parentAlpha, manualCull);
        // Example: after a 3 s message, once the accumulated frame deltas exceed 3, isPlayDone
        // turns true until onAddChat resets sysTime.
        sysTime += Gdx.graphics.getDeltaTime();
        playDone = sysTime > playTime;
        // 保留自己的color
        Color color = batch.getColor();

        if (top != null) {
            top.setSize(getWidth(), 2);
        }
        if (left != null) {
            left.setSize(2, getHeight());
        }
        if (right != null) {
            right.setSize(2, getHeight());
            right.setX(getWidth() - right.getWidth());
        }
        if (bottom != null) {
            bottom.setSize(getWidth(), 2);
            bottom.setY(getHeight() - bottom.getHeight());
        }
        if (topColor != null) {
            // On Lollipop and later the bar is extended by the status-bar height, converted from
            // pixels to world units by the stage; with any other stage a fixed 20 units is
            // assumed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                topColor.setSize(getWidth(), 88);
            } else {
                if (getStage() != null && getStage() instanceof GuguStage) {
                    int statusHeightPx = DisplayUtils.getStatusHeightPx();
                    float statusHeight = ((GuguStage) getStage()).pxH2WorldSize(statusHeightPx);
                    topColor.setSize(getWidth(), statusHeight + 88);
                } else {
                    topColor.setSize(getWidth(), 88 + 20);
                }
            }
        }
        if (bottomColor != null) {
            // 175 units covers the 90-unit icon row plus the 60-unit input box and its margin, and
            // replaces the 150 used in the constructor.
            bottomColor.setSize(getWidth(), 175);
            bottomColor.setY(getHeight() - bottomColor.getHeight());
        }
        if (bg != null) {
            bg.setSize(getWidth(), getHeight());
        }
        if (mColorActor != null) {
            mColorActor.setSize(getWidth(), getHeight());
        }
        if (mHorizontalGroup != null) {
            mHorizontalGroup.setSize(getWidth(), 90);
            mHorizontalGroup.setY(getHeight() - mHorizontalGroup.getHeight());
        }
        if (mScrollPane != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 128 is the 88-unit title bar plus a 40-unit gap, with no status-bar offset
                // before Lollipop.
                mScrollPane.setY(128);
                mScrollPane.setSize(getWidth(), getHeight() * 3 / 4f);
            } else {
                if (getStage() != null && getStage() instanceof GuguStage) {
                    int statusHeightPx = DisplayUtils.getStatusHeightPx();
                    float statusHeight = ((GuguStage) getStage()).pxH2WorldSize(statusHeightPx);
                    mScrollPane.setY(88 + statusHeight + 40);
                    // Example: with height 1334 and a 40-unit status bar, the pane starts at 168
                    // and is 1000.5 - 40 = 960.5 units tall.
                    mScrollPane.setSize(getWidth(), getHeight() * 3 / 4f - statusHeight);
                } else {
                    // Fallback when the stage cannot convert the status height: 108 for the bar
                    // with an assumed 20-unit status area, plus a 20-unit gap and another 20
                    // units.
                    mScrollPane.setY(108 + 20 + 20);
                    mScrollPane.setSize(getWidth(), getHeight() * 3 / 4f - 20);
                }
            }
        }
        if (topActor != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                topActor.setY(88);
            } else {
                if (getStage() != null && getStage() instanceof GuguStage) {
                    int statusHeightPx = DisplayUtils.getStatusHeightPx();
                    float statusHeight = ((GuguStage) getStage()).pxH2WorldSize(statusHeightPx);
                    topActor.setY(88 + statusHeight);
                } else {
                    topActor.setY(88 + 20);
                }
            }
            topActor.setSize(getWidth(), 1);
            if (titleText != null) {
                titleText.setSize(getWidth(), 88);
                if (!TextUtils.isEmpty(titleString)) {
                    titleText.setText(titleString);
                }
                // The title box ends exactly at the separator line, so it moves with the
                // status-bar offset.
                titleText.setY(topActor.getY() - titleText.getHeight());
            }
        }
        if (bottomActor != null) {
            bottomActor.setSize(getWidth() - 48, 60);
            bottomActor.setY(getHeight() - 90 - bottomActor.getHeight());
        }
        if (mVerticalGroup != null) {
            // ScrollPane 滚动
            if (mVerticalGroup.getChildren().size > 1 && mVerticalGroup.getChildren().get(mVerticalGroup.getChildren().size - 1).getHeight() > 0) {
                float subTextHeight = mVerticalGroup.getChildren().get(mVerticalGroup.getChildren().size - 1).getHeight();
                if (cacheSubTextHeight != subTextHeight) {
                    verticalLayout = true;
                }
                if (verticalLayout) {
                    mVerticalGroup.invalidate();
                    mScrollPane.invalidate();
                    verticalLayout = false;
                    cacheSubTextHeight = subTextHeight;
                }
            }
        }
        if (mChatBg != null) {
            mChatBg.setSize(getWidth(), getHeight());
            if (!TextUtils.isEmpty(bgString)) {
                mColorActor.setVisible(true);
                mChatBg.setVisible(true);
                // Both a local path in the public server directory and a fixed remote URL are
                // passed, leaving setBgImage to choose between them; this is redone every frame
                // while a background string is set.
                String localBg = FileUtil.getFilePath(FileUtil.getServerPublicDir(), bgString);
                String url = QiniuUtil.fixQiniuServerUrl(bgString);
                mChatBg.setBgImage(localBg, url);
            } else {
                mColorActor.setVisible(false);
                mChatBg.setVisible(false);
            }
        }
        if (dataInvalid) {
            dataInvalid = false;
            commitData();
            // Forces the next frame to relayout even if the last child's height matches the cached
            // value.
            verticalLayout = true;
        }
        if (mStyle != null) {
            // Re-applied every frame so bubbles created by a commit pick up the style without a
            // separate call.
            onSetChatStyle();
        }
        batch.setColor(color);
    }

    // 聊天背景样式
    private void onSetChatStyle() {
        // A bubble with no style always receives mStyle; one that already has a style is only
        // replaced when mStyle has a non-null id that differs, so a style with a null id never
        // overrides an existing one.
        if (mVerticalGroup != null && mVerticalGroup.getChildren() != null) {
            for (Actor child : mVerticalGroup.getChildren()) {
                if (child instanceof MovieChatLeftActor) {
                    MovieChatLeftActor left = (MovieChatLeftActor) child;
                    if (left.getStyle() != null) {
                        if (mStyle.id != null && !mStyle.id.equals(left.getStyle().id)) {
                            left.setStyle(mStyle);
                        }
                    } else {
                        left.setStyle(mStyle);
                    }
                }

                if (child instanceof MovieChatRightActor) {
                    MovieChatRightActor right = (MovieChatRightActor) child;
                    if (right.getStyle() != null) {
                        if (mStyle.id != null && !mStyle.id.equals(right.getStyle().id)) {
                            right.setStyle(mStyle);
                        }
                    } else {
                        right.setStyle(mStyle);
                    }
                }
            }
        }
    }

    // 添加聊天
    private void onAddChat(BaseAction action) {
        // Restarts the reading timer, so during commitData the timer and playTime end up
        // reflecting the last action in mData.
        sysTime = 0f;
        if (action instanceof ChatUserAction) {
            /* 用户 */
            ChatUserAction chatUserAction = (ChatUserAction) action;
            // Reading time is 0.1 s per character, capped at 5 s: 30 characters give 3 s, 80
            // characters give 8 s, cut to 5.
            float talkTime = 0.1f * chatUserAction.text.length();
            playTime = talkTime > 5 ? 5 : talkTime;
            if ("left".equals(chatUserAction.side)) {
                // 左侧用户
                MovieChatLeftActor leftActor = null;
                // First looks for a left bubble already in the list whose user action has the same
                // actionId; such a bubble keeps its place and gets no new fade.
                for (Actor child : mVerticalGroup.getChildren()) {
                    if (child instanceof MovieChatLeftActor) {
                        MovieChatLeftActor childActor = (MovieChatLeftActor) child;
                        if (childActor.getData() != null && childActor.getData() instanceof ChatUserAction && childActor.getData().actionId.equals(action.actionId)) {
                            leftActor = childActor;
                            break;
                        }
                    }
                }
                if (leftActor == null) {
                    // Otherwise reuses an actor from the previous commit only if it is of the left
                    // type, or else builds a new one; a cached actor of another type stays
                    // unattached and is removed later by commitData.
                    Actor cached = mCacheListActor.get(action.actionId);
                    leftActor = cached instanceof MovieChatLeftActor ? (MovieChatLeftActor) cached : null;
                    if (leftActor == null) {
                        leftActor = new MovieChatLeftActor(assetManager, batch, shapeRenderer);
                    }
                    // 消息淡入效果
                    leftActor.setColor(leftActor.getColor().r, leftActor.getColor().g, leftActor.getColor().b, 0);
                    leftActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f))));
                    mVerticalGroup.addActor(leftActor);
                    // reverse() only sets the group's reversed flag, so calling it after every add
                    // keeps the same reversed ordering of children.
                    mVerticalGroup.reverse();
                }
                // Only left bubbles take the single flag; right and system bubbles have no such
                // setting here.
                leftActor.setSingle(isSingle);
                leftActor.setData(chatUserAction);
                // Recording the actor as attached keeps commitData from removing it in its cleanup
                // pass.
                mAttachListActor.put(action.actionId, leftActor);
            } else {
                // 右侧用户
                MovieChatRightActor rightActor = null;
                for (Actor child : mVerticalGroup.getChildren()) {
                    if (child instanceof MovieChatRightActor) {
                        MovieChatRightActor childActor = (MovieChatRightActor) child;
                        if (childActor.getData() != null && childActor.getData() instanceof ChatUserAction && childActor.getData().actionId.equals(action.actionId)) {
                            rightActor = childActor;
                            break;
                        }
                    }
                }
                if (rightActor == null) {
                    Actor cached = mCacheListActor.get(action.actionId);
                    rightActor = cached instanceof MovieChatRightActor ? (MovieChatRightActor) cached : null;
                    if (rightActor == null) {
                        rightActor = new MovieChatRightActor(assetManager, batch, shapeRenderer);
                    }
                    // 消息淡入效果
                    rightActor.setColor(rightActor.getColor().r, rightActor.getColor().g, rightActor.getColor().b, 0);
                    rightActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f))));
                    mVerticalGroup.addActor(rightActor);
                    mVerticalGroup.reverse();
                }
                rightActor.setData(chatUserAction);
                mAttachListActor.put(action.actionId, rightActor);
            }
        } else if (action instanceof ChatSysAction) {
            // 系统消息
            ChatSysAction chatSysAction = (ChatSysAction) action;
            // System messages use the same 0.1 s-per-character timing, capped at 5 s, and the same
            // find, reuse or create steps as user bubbles.
            float talkTime = 0.1f * chatSysAction.text.length();
            playTime = talkTime > 5 ? 5 : talkTime;
            MovieChatSysActor sysActor = null;
            for (Actor child : mVerticalGroup.getChildren()) {
                if (child instanceof MovieChatSysActor) {
                    MovieChatSysActor childActor = (MovieChatSysActor) child;
                    if (childActor.getData() != null && childActor.getData() instanceof ChatSysAction && childActor.getData().actionId.equals(action.actionId)) {
                        sysActor = childActor;
                        break;
                    }
                }
            }
            if (sysActor == null) {
                Actor cached = mCacheListActor.get(action.actionId);
                sysActor = cached instanceof MovieChatSysActor ? (MovieChatSysActor) cached : null;
                if (sysActor == null) {
                    sysActor = new MovieChatSysActor(assetManager, batch, shapeRenderer);
                }
                sysActor.setColor(sysActor.getColor().r, sysActor.getColor().g, sysActor.getColor().b, 0);
                sysActor.addAction(Actions.repeat(1, Actions.sequence(Actions.alpha(1, 0.5f))));
                mVerticalGroup.addActor(sysActor);
                mVerticalGroup.reverse();
            }
            sysActor.setData(chatSysAction);
            mAttachListActor.put(action.actionId, sysActor);
        }
    }

    // 设置聊天
    private void onSetChat(BaseAction action) {
        /* 判断是否需要生成Actor */
        onAddChat(action);
    }

    // 提交数据
    public void setData(List<BaseAction> data) {
        // The given list is kept as is, not copied, and later setData(BaseAction) and clean()
        // calls modify it in place; it must therefore be mutable.
        mData = data;
        dataInvalid = true;
    }

    // 添加一条消息
    public void setData(BaseAction data) {
        // 先做更新操作，再做添加操作
        if (mData.size() > 0) {
            // An action with an existing actionId replaces the old entry at the same position, so
            // the bubble order stays put; an unknown id is appended.
            boolean isAtt = false;
            for (BaseAction action : mData) {
                if (action.actionId.equals(data.actionId)) {
                    // indexOf finds the first element equal to the matched action, which is the
                    // one found in this loop when the list holds no equal duplicates earlier.
                    int index = mData.indexOf(action);
                    mData.set(index, data);
                    isAtt = true;
                    break;
                }
            }
            if (!isAtt) {
                mData.add(data);
            }
        } else {
            mData.add(data);
        }
        dataInvalid = true;
    }

    // 设置标题
    public void setTitleText(String titleText) {
        // Applied by drawContent only when non-empty, so an empty title leaves the text already
        // shown.
        titleString = titleText;
    }

    // 设置聊天背景
    public void setBg(String bg) {
        // A non-empty value shows the chat background and its mask from the next frame; empty
        // hides both.
        bgString = bg;
    }

    // 内部使用
    private void commitData() {
        // The previous attached maps become the cache before the attached maps are emptied. Each
        // current action is then matched to a bubble in mData order, and any previously attached
        // actor that was not reused is removed from the list.
        mCacheListActor.clear();
        mCacheListActor = (HashMap<String, Actor>) mAttachListActor.clone();

        mCacheListAction.clear();
        mCacheListAction = (HashMap<String, BaseAction>) mAttachListAction.clone();

        mAttachListAction.clear();
        mAttachListActor.clear();
        // The order of mData sets the order in which bubbles are added, and its last entry sets
        // playTime.
        for (BaseAction action : mData) {
            onSetChat(action);
            mAttachListAction.put(action.actionId, action);
        }
        // containsValue compares actor references, so an actor reused under a different actionId
        // still counts as attached.
        for (Actor cached : mCacheListActor.values()) {
            if (!mAttachListActor.containsValue(cached)) {
                mVerticalGroup.removeActor(cached);
            }
        }
        // Re-applies the single flag to every left bubble, covering those found in the list, which
        // skip the setSingle call in onAddChat.
        if (mVerticalGroup != null && mVerticalGroup.getChildren() != null) {
            for (Actor child : mVerticalGroup.getChildren()) {
                if (child instanceof MovieChatLeftActor) {
                    ((MovieChatLeftActor) child).setSingle(isSingle);
                }
            }
        }
    }

    /**
     * Clears the data list, title, background and every list child; the cleared title and
     * background are hidden on the next frame.
     */
    public void clean() {
        mData.clear();
        if (mVerticalGroup != null) {
            titleString = "";
            bgString = "";
            mVerticalGroup.clear();
        }
    }

    /**
     * Stored only; drawContent pushes it to bubbles each frame through onSetChatStyle.
     */
    public void setStyle(ChatStyle style) {
        mStyle = style;
    }

    /**
     * Takes effect for left bubbles at the next commit, so it should be set before data is
     * committed.
     */
    public void setSingle(boolean single) {
        isSingle = single;
    }

    @Override
    public void onDispose() {
        // Stops any scroll the pane is tracking from a touch before the group releases its
        // resources.
        mScrollPane.cancel();
        super.onDispose();
    }

    /**
     * True once the elapsed time since the last added message exceeds its reading time, as updated
     * in drawContent.
     */
    public boolean isPlayDone() {
        return playDone;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
