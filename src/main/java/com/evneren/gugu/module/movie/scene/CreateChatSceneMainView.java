/*
 * Shows one chat scene for editing: a background cover, a left and a right block of characters, a
 * title and a style label. mCurrentScene is the shared state; each public setter writes its value
 * into that object when one is bound, then updates the matching child view. setUiData binds a
 * scene and fills every part through those setters. Taps are not handled here but forwarded to the
 * OnActionListener, which receives the current title, style or both user blocks and is expected to
 * call the setters back with new values.
 */
package com.evneren.gugu.module.movie.scene;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.data.ChatCharacter;
import com.evneren.gugu.module.movie.data.scene.ChatScene;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreateChatSceneMainView extends FrameLayout {

    private OnActionListener mOnActionListener;
    private SimpleDraweeView sdvCover;
    private CreateChatUserBlockView leftUser;
    private CreateChatUserBlockView rightUser;
    private TextView chatTitle;
    private View chatTitleContainer;
    private View styleTitleContainer;
    private TextView styleTitle;
    /**
     * Scene being edited. When it is null the setters only change the UI, so getAllUserCount
     * returns 0 and onEditStyle receives null.
     */
    private ChatScene mCurrentScene;


    public CreateChatSceneMainView(@NonNull Context context) {
        this(context, null);
    }

    public CreateChatSceneMainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateChatSceneMainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_create_chat_scene_main, this);
        initView();
    }

    /**
     * The Rx click streams pass only the first click in each one-second window and are tied to
     * this view's lifecycle through RxUtil. The two user blocks use plain click listeners with no
     * throttling.
     */
    private void initView() {
        sdvCover = findViewById(R.id.sdv_cover);
        // 添加背景图
        RxView.clicks(findViewById(R.id.add_image_btn))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onAddBackground();
                        }
                    }
                });
        // 左边用户列表
        leftUser = findViewById(R.id.left_users);
        // 右边用户列表
        rightUser = findViewById(R.id.right_users);
        leftUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionListener != null) {
                    mOnActionListener.onLeftUserClick(leftUser, rightUser);
                }
            }
        });
        rightUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onRightUserClick(leftUser, rightUser);
                }
            }
        });
        // 标题容器
        chatTitleContainer = findViewById(R.id.title_container);
        // 风格容器
        styleTitleContainer = findViewById(R.id.style_container);

        // 点击标题容器
        RxView.clicks(chatTitleContainer)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mOnActionListener != null) {
                            // chatTitle is assigned at the end of initView, after this
                            // subscription. The handler reads it only when clicked, so it is set
                            // by then. A null title reaches the listener as the empty string it is
                            // shown as.
                            mOnActionListener.onEditTitle(chatTitle.getText().toString());
                        }
                    }
                });

        // 点击风格容器
        RxView.clicks(styleTitleContainer)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mOnActionListener != null) {
                            // Sends the bound scene's style, which may be null even while the
                            // default label is shown.
                            mOnActionListener.onEditStyle(mCurrentScene == null ? null : mCurrentScene.style);
                        }
                    }
                });

        // 标题
        chatTitle = findViewById(R.id.title_text);
        styleTitle = findViewById(R.id.style_text);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }


    public void setUiData(@Nullable ChatScene data) {
        mCurrentScene = data;
        // The block headings are reset on every call, including when data is null.
        leftUser.setTitle(R.drawable.icon_member_leff, getResources().getString(R.string.create_chat_scene_main_label_left));
        rightUser.setTitle(R.drawable.icon_member_right, getResources().getString(R.string.create_chat_scene_main_label_right));
        // mCurrentScene is already null here, so the setters below clear the views without storing
        // anything.
        if (data == null) {
            setBgCoverImage(null);
            setLeftUsers(null);
            setRightUser(null);
            setChatTitle(null);
            setChatStyle(null);
            return;
        }
        // mCurrentScene is data at this point, so each setter writes the field back onto the same
        // object before updating its view.
        setBgCoverImage(data.backgroundImage);
        setLeftUsers(data.leftCharacters);
        setRightUser(data.rightCharacters);
        setChatTitle(data.title);
        setChatStyle(data.style);
    }

    public void setBgCoverImage(String backgroundImage) {
        if (mCurrentScene != null) {
            mCurrentScene.backgroundImage = backgroundImage;
        }
        // A null or empty value removes both the overlay and the image. The overlay is only added
        // when there is an image to cover.
        if (TextUtils.isEmpty(backgroundImage)) {
            sdvCover.getHierarchy().setOverlayImage(null);
            sdvCover.setImageURI(Uri.EMPTY);
            return;
        }
        // 添加遮罩
        sdvCover.getHierarchy().setOverlayImage(new ColorDrawable(Color.parseColor("#DBEEEEF1")));
        // The URL goes through QiniuUtil twice; the outer call also takes the crop arguments.
        sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(backgroundImage), 129, 228));
    }


    /**
     * Counts from the bound scene, not from the blocks, and treats a null list as 0. For example,
     * 3 left and 5 right gives 8.
     */
    public int getAllUserCount() {
        if (mCurrentScene != null) {
            int leftUserCount = mCurrentScene.leftCharacters == null ? 0 : mCurrentScene.leftCharacters.size();
            int rightUserCount = mCurrentScene.rightCharacters == null ? 0 : mCurrentScene.rightCharacters.size();
            return leftUserCount + rightUserCount;
        } else {
            return 0;
        }
    }

    /**
     * The left block keeps its add cell. Its list also sets the height of the right block's grid.
     */
    public void setLeftUsers(@Nullable List<ChatCharacter> users) {
        // 同步数据到对象
        if (mCurrentScene != null) {
            mCurrentScene.leftCharacters = users;
        }

        // update UI
        leftUser.setUserData(users);
        // A null list leaves the right grid's height unchanged.
        if (users != null) {
            ViewGroup.LayoutParams params = rightUser.getContentView().getLayoutParams();
            // The left grid holds the add cell plus the users, three per row, so more than two
            // users need a second row. With 3 users there are 4 cells, and the right grid is fixed
            // to two 55dp rows plus 15dp. With 2 users there are 3 cells, and the right grid wraps
            // its content.
            if (users.size() > 2) {
                params.height = ScreenUtil.dpToPx(55F) * 2 + ScreenUtil.dpToPx(15F);
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            rightUser.getContentView().setLayoutParams(params);
        }
    }

    public void setRightUser(@Nullable List<ChatCharacter> users) {
        if (mCurrentScene != null) {
            mCurrentScene.rightCharacters = users;
        }
        // noAddItem is true, so the right block shows no add cell unless the list is null. In that
        // case the block still shows only an add cell.
        rightUser.setUserData(users, true);
    }

    public void setChatTitle(@Nullable String title) {
        if (mCurrentScene != null) {
            mCurrentScene.title = title;
        }
        // The scene keeps null; only the displayed text becomes empty.
        if (title == null) {
            title = "";
        }
        chatTitle.setText(title);
    }

    public void setChatStyle(@Nullable ChatStyle style){
        if (mCurrentScene != null) {
            mCurrentScene.style = style;
        }
        // A fixed default label is shown while no style is chosen.
        String defaultStyle = "默认风格";
        if(style != null){
            defaultStyle = style.name;
        }
        styleTitle.setText(defaultStyle);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Interface
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnActionListener {
        void onAddBackground();

        /**
         * Both blocks are passed on each user click, so the handler can read either side's list
         * through getUserData.
         */
        void onLeftUserClick(CreateChatUserBlockView leftUser, CreateChatUserBlockView rightUser);

        void onRightUserClick(CreateChatUserBlockView leftUser, CreateChatUserBlockView rightUser);

        void onEditTitle(@Nullable String title);

        void onEditStyle(@Nullable ChatStyle style);
    }
}
