/*
 * A full-screen scene2d overlay for editing one chat entry of a movie. It pops in with a scale
 * animation, takes keyboard and scroll focus, and gives the earlier focus back when hidden.
 * setData only records the entry and marks it dirty; the next drawContent call lays out a left
 * bubble, right bubble or system-notice actor inside a non-touchable layer, creating each actor on
 * first use, then places the placeholder text and the avatar and name hit areas over it. isReady
 * turns true only after such a layout and false as soon as hide starts.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.Layer;

public class MovieChatEditor extends AbsGroup {
    public final static int REQUEST_CODE_CHOOSE_IMAGE = 46331;

    private final Layer layer;
    private final MovieText mText;
    private final Layer mEditorName;
    private final Layer mEditorAvatar;
    private MovieChatEditorCallback mCallback;
    private MovieChatLeftActor movieChatLeftActor;
    private MovieChatRightActor movieChatRightActor;
    private MovieChatSysEditorActor movieChatSysActor;
    private BaseAction mData;
    private ChatStyle mStyle;
    /**
     * Set by setData and cleared in drawContent just before commitData, so the layout runs once
     * per setData call, on the render thread.
     */
    private boolean dataInvalid;
    /**
     * Read only inside commitData, so a change made after the last layout takes effect only when
     * setData marks the data dirty again.
     */
    private boolean isSingle;
    // Swallows touches while the hide animation is running
    private InputListener ignoreTouchDown = new InputListener() {
        @Override
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            // Cancelling stops the touch from reaching any child, and returning false means this
            // listener gets no further events for that pointer.
            event.cancel();
            return false;
        }
    };
    /**
     * Focus holders outside this group, saved by show so hide can hand focus back to them.
     */
    private Actor previousKeyboardFocus;
    private Actor previousScrollFocus;
    private boolean isReady;


    public MovieChatEditor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, MovieChatEditorCallback callback) {
        super(assetManager, batch, shapeRenderer);
        mCallback = callback;
        // Fixed design size; every offset used in commitData is in these units.
        setSize(750, 1334);
        ColorActor bg = new ColorActor(assetManager, shapeRenderer);
        bg.setSize(getWidth(), getHeight());
        // The int constructor reads RGBA8888, so 127 gives black with alpha 127/255, a roughly
        // half-transparent dim layer.
        bg.setColor(new Color(127));
        addActor(bg);
        // The dim background fills the whole editor, so a tap anywhere not covered by a touchable
        // child reports a cancel with the current entry.
        bg.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (mCallback != null) {
                    mCallback.onClickCancel(mData);
                }
            }
        });

        layer = new Layer(assetManager, batch, shapeRenderer, 1);
        layer.setSize(getWidth(), getHeight());
        // Bubble actors live in this layer and take no touches; the avatar and name hit areas are
        // added after it, so they sit on top and get the clicks.
        layer.setTouchable(Touchable.disabled);
        addActor(layer);

        mText = new MovieText(assetManager, shapeRenderer, "default", 14);
        mText.setTouchable(Touchable.disabled);
        mText.setAlign(Align.left | Align.top);
        mText.setWidth(750);
        mText.setHeight(110);
        mText.setColor(Color.valueOf("#999999"));
        mText.setText("输入聊天内容");
        addActor(mText);

        mEditorAvatar = new Layer(assetManager, batch, shapeRenderer, 1);
        mEditorAvatar.setVisible(false);
        mEditorAvatar.setSize(100, 100);
        mEditorAvatar.setTouchable(Touchable.enabled);
        mEditorAvatar.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (mCallback != null) {
                    mCallback.onClickAvatar();
                }
            }
        });
        addActor(mEditorAvatar);

        mEditorName = new Layer(assetManager, batch, shapeRenderer, 2);
        mEditorName.setSize(300, 50);
        mEditorName.setTouchable(Touchable.enabled);
        mEditorName.setVisible(false);
        addActor(mEditorName);
        mEditorName.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (mCallback != null) {
                    mCallback.onEditorName(mData);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    /**
     * clearActions drops a hide sequence that may still be running, and the capture listener it
     * added is removed here so touches work again.
     */
    public MovieChatEditor show (Stage stage, Action action) {
        clearActions();
        removeCaptureListener(ignoreTouchDown);
        previousKeyboardFocus = null;
        Actor actor = stage.getKeyboardFocus();
        // Only focus held outside this editor is saved, so showing it again while it is still
        // focused never saves itself.
        if (actor != null && !actor.isDescendantOf(this)) previousKeyboardFocus = actor;
        previousScrollFocus = null;
        actor = stage.getScrollFocus();
        if (actor != null && !actor.isDescendantOf(this)) previousScrollFocus = actor;
        stage.addActor(this);
        // Cancelling touch focus ends any drag that was going on under the overlay.
        stage.cancelTouchFocus();
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);
        if (action != null) addAction(action);
        return this;
    }

    /**
     * Starts at scale 0 and grows to full size over 0.3 s; with a stage 1080 wide, x = round((1080
     * − 750) / 2) = 165, and y is always 0.
     */
    public MovieChatEditor show(Stage stage) {
        setScale(0, 0);
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2), 0);
        show(stage, Actions.scaleTo(1f, 1f, 0.3f));
        return this;
    }

    public void hide (Action action) {
        isReady = false;

        Stage stage = getStage();
        if (stage != null) {
            // A saved actor that has since left the stage is dropped, so focus is never given to a
            // detached actor.
            if (previousKeyboardFocus != null && previousKeyboardFocus.getStage() == null) previousKeyboardFocus = null;
            Actor actor = stage.getKeyboardFocus();
            // Focus is handed back only when nothing holds it or this editor does, so focus moved
            // elsewhere meanwhile is left alone.
            if (actor == null || actor.isDescendantOf(this)) stage.setKeyboardFocus(previousKeyboardFocus);

            if (previousScrollFocus != null && previousScrollFocus.getStage() == null) previousScrollFocus = null;
            actor = stage.getScrollFocus();
            if (actor == null || actor.isDescendantOf(this)) stage.setScrollFocus(previousScrollFocus);
        }

        if (action != null) {
            // Touches are swallowed while the animation runs; the sequence then removes the
            // capture listener (true marks it as a capture listener) and finally removes the
            // editor from the stage.
            addCaptureListener(ignoreTouchDown);
            addAction(Actions.sequence(action, Actions.removeListener(ignoreTouchDown, true), Actions.removeActor()));
        } else
            remove();
    }

    public void hide() {
        hide(Actions.scaleTo(0, 0, 0.3f));
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean debug) {
        // Children are drawn before commitData runs, so a new layout first appears on the next
        // frame.
        super.drawContent(batch, shapeRenderer, parentAlpha, debug);
        if (dataInvalid) {
            dataInvalid = false;
            commitData();
        }

        // Runs every frame while a style is set; onSetChatStyle keeps it cheap by skipping actors
        // that already carry the same style id.
        if (mStyle != null) {
            onSetChatStyle();
        }
    }

    /**
     * An actor with no style always gets mStyle; one with a style is updated only when mStyle.id
     * is non-null and differs, so a style with a null id never replaces an existing one.
     */
    private void onSetChatStyle() {
        if (movieChatRightActor != null) {
            if (movieChatRightActor.getStyle() != null) {
                if (mStyle.id != null && !mStyle.id.equals(movieChatRightActor.getStyle().id)) {
                    movieChatRightActor.setStyle(mStyle);
                }
            } else {
                movieChatRightActor.setStyle(mStyle);
            }

        }

        if (movieChatLeftActor != null) {
            if (movieChatLeftActor.getStyle() != null) {
                if (mStyle.id != null && !mStyle.id.equals(movieChatLeftActor.getStyle().id)) {
                    movieChatLeftActor.setStyle(mStyle);
                }
            } else {
                movieChatLeftActor.setStyle(mStyle);
            }
        }
    }

    private void commitData() {
        if (mData != null) {
            if (mData instanceof ChatUserAction) {
                // Only the exact value "left" picks the left layout; any other side value falls to
                // the right layout.
                if (((ChatUserAction) mData).side.equals("left")) {
                    if (movieChatRightActor != null) movieChatRightActor.setVisible(false);
                    if (movieChatSysActor != null) movieChatSysActor.setVisible(false);

                    if (movieChatLeftActor == null) {
                        movieChatLeftActor = new MovieChatLeftActor(assetManager, batch, shapeRenderer);
                        layer.addActor(movieChatLeftActor);
                    }

                    movieChatLeftActor.setVisible(true);
                    movieChatLeftActor.setY(176);
                    mText.setAlign(Align.left | Align.top);
                    // Offsets add up to 152: with the left actor at x 0, the text starts at 152,
                    // the avatar hit area at 24 and the name hit area at 116, all with the actor
                    // at y 176.
                    mText.setX(movieChatLeftActor.getX() + 16 + 24 + 80 + 32);
                    mText.setY(movieChatLeftActor.getY() + 56);

                    movieChatLeftActor.setData((ChatUserAction) mData);
                    movieChatLeftActor.setSingle(isSingle);
                    movieChatLeftActor.setEditor(true);

                    if (mEditorAvatar != null) {
                        mEditorAvatar.setVisible(true);
                        mEditorAvatar.setX(movieChatLeftActor.getX() + 24);
                        mEditorAvatar.setY(movieChatLeftActor.getY());
                    }
                    if (mEditorName != null) {
                        // The name hit area is shown only when isSingle is false.
                        mEditorName.setVisible(!isSingle);
                        mEditorName.setX(movieChatLeftActor.getX() + 24 + 80 + 12);
                        mEditorName.setY(movieChatLeftActor.getY());
                    }
                } else {
                    if (mEditorName != null) {
                        mEditorName.setVisible(false);
                    }
                    if (movieChatLeftActor != null) movieChatLeftActor.setVisible(false);
                    if (movieChatSysActor != null) movieChatSysActor.setVisible(false);

                    if (movieChatRightActor == null) {
                        movieChatRightActor = new MovieChatRightActor(assetManager, batch, shapeRenderer);
                        layer.addActor(movieChatRightActor);
                    }

                    movieChatRightActor.setVisible(true);
                    movieChatRightActor.setY(176);

                    mText.setAlign(Align.left | Align.top);
                    // Text starts 592 (152 + 440) left of the actor's right edge; if the actor
                    // spanned 0 to 750, that would be x 158.
                    mText.setX(movieChatRightActor.getX() + movieChatRightActor.getWidth() - 152 - 440);
                    mText.setY(movieChatRightActor.getY() + 24);
                    movieChatRightActor.setData((ChatUserAction) mData);
                    movieChatRightActor.setEditor(true);

                    if (mEditorAvatar != null) {
                        mEditorAvatar.setVisible(true);
                        // Right-aligns the 100-wide avatar hit area with the actor's right edge.
                        mEditorAvatar.setX(movieChatRightActor.getX() + movieChatRightActor.getWidth() - mEditorAvatar.getWidth());
                        mEditorAvatar.setY(movieChatRightActor.getY());
                    }
                }

                // The placeholder is cleared for user entries once the bubble shows them.
                mText.setText("");
                isReady = true;
            } else if (mData instanceof ChatSysAction) {
                if (mEditorName != null) {
                    mEditorName.setVisible(false);
                }

                if (mEditorAvatar != null) {
                    mEditorAvatar.setVisible(false);
                }

                if (movieChatLeftActor != null) movieChatLeftActor.setVisible(false);
                if (movieChatRightActor != null) movieChatRightActor.setVisible(false);

                if (movieChatSysActor == null) {
                    movieChatSysActor = new MovieChatSysEditorActor(assetManager, batch, shapeRenderer);
                    layer.addActor(movieChatSysActor);
                }

                movieChatSysActor.setVisible(true);
                // Centred horizontally at y 342; the 110-high text spans the full width, centred
                // on it, so its y = 342 + (actor height − 110) / 2.
                movieChatSysActor.setX((getWidth() - movieChatSysActor.getWidth()) / 2);
                movieChatSysActor.setY(342);
                mText.setAlign(Align.center);
                mText.setX(0);
                mText.setY(movieChatSysActor.getY() + (movieChatSysActor.getHeight() - mText.getHeight()) / 2);
                movieChatSysActor.setData((ChatSysAction) mData);
                String text = "";
                // The hint appears only when the entry has no text; otherwise the text field is
                // set to an empty string.
                if (TPUtil.isStrEmpty(((ChatSysAction) mData).text)) {
                    text = "系统提示，例如拉黑，退出群聊等";
                }
                mText.setText(text);
                isReady = true;
            }
        }
    }

    /**
     * Only records the entry; nothing is laid out until the next draw calls commitData.
     */
    public void setData(BaseAction data) {
        mData = data;
        dataInvalid = true;
    }

    /**
     * Stored and applied from drawContent on each frame, not here.
     */
    public void setStyle(ChatStyle style) {
        mStyle = style;
    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    /**
     * Of these, the shown code calls onClickCancel from the background, onClickAvatar from the
     * avatar hit area and onEditorName from the name hit area, each only when a callback is set.
     */
    public interface MovieChatEditorCallback {
        void onClickAvatar();

        void onEditorName(BaseAction mData);

        void onClickOK();

        void onClickCancel(BaseAction mData);
    }
}
