/*
 * Shows one square-feed post as a single child view and controls media playback for that child.
 * setData picks a builder from the post's numeric type, and the public setters can also be called
 * directly. Each builder keeps the first child when a marker view id is found in it; otherwise it
 * removes all children and inflates the right layout, so rebinding a recycled item of the same
 * kind reuses its views. The builders record the post kind in currentType and a media URL in path.
 * Video binds only configure the player; playback starts later through onSetVideoPlay, which feeds
 * path to the player, and stops through onSetVideoPause or when the view is detached.
 */
package com.evneren.gugu.module.square.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.List;

/**
 * The builders keep at most one child, because each one either adds to an empty layout, keeps
 * child 0, or clears everything before adding. The play, pause and detach loops still walk every
 * child.
 */
public class SquarePostInfoItem extends FrameLayout {
    /**
     * Kind of the last bind. The play, pause and detach logic reads it: 7 and 8 mean video and 2
     * means images. setWebPost does not change it, and setData stores any number, even ones that
     * fall through to the update placeholder.
     */
    private int currentType;
    /**
     * Set to the first image URL by setImagePost, or to the video URL by setVideoPost when
     * autoplay conditions hold. onSetVideoPath reads it when playback starts.
     */
    private String path;

    /**
     * The callback is only invoked from the video cover tap in setVideoPost, after the fast-click
     * guard, and only if one has been set.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private Callback mCallback;

    public SquarePostInfoItem(Context context) {
        super(context);
    }

    public SquarePostInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarePostInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * currentType is stored before dispatch, and the item is made visible first so reuse never
     * keeps an earlier hide. A builder can hide it again: setImagePost does so for an empty list,
     * and setVideoPost when isShow is not 1. Types 7 and 8 both go to the video builder. Any type
     * outside 2, 3, 4, 5, 7, 8 and 9, for example 1 or 6, shows the update placeholder.
     */
    public void setData(SquarePostInfo squarePostInfo) {
        currentType = squarePostInfo.type;
        setVisibility(VISIBLE);
        if (squarePostInfo.type == 2) {
            onCreatePostImage(squarePostInfo);
        } else if (squarePostInfo.type == 3) {
            onCreatePostLetter(squarePostInfo);
        } else if (squarePostInfo.type == 4) {
            onCreatePostFm(squarePostInfo);
        } else if (squarePostInfo.type == 5) {
            onCreatePostWork(squarePostInfo);
        } else if (squarePostInfo.type == 7) {
            onCreatePostVideo(squarePostInfo);
        } else if (squarePostInfo.type == 8) {
            onCreatePostVideo(squarePostInfo);
        } else if (squarePostInfo.type == 9) {
            onCreatePostWeb(squarePostInfo);
        } else {
            onCreatePostUpdate();
        }
    }

    /**
     * A null or empty list only hides the item; the existing child and path stay as they were.
     * Otherwise the image view is reused or created, it receives the whole list, and path becomes
     * the URL of the first entry.
     */
    public void setImagePost(List<ImgObj> imageList) {
        currentType = 2;
        View childAt;
        if (imageList == null || imageList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            SquarePostImage squarePostImage;
            if (getChildCount() == 0) {
                squarePostImage = new SquarePostImage(getContext());
                addView(squarePostImage);
            } else {
                childAt = getChildAt(0);
                // tv_gif marks the child as a SquarePostImage, which is what allows the cast
                // below. Any other layout, such as a video or work item, is discarded and
                // replaced.
                if (childAt.findViewById(R.id.tv_gif) == null) {
                    removeAllViews();
                    squarePostImage = new SquarePostImage(getContext());
                    addView(squarePostImage);
                } else {
                    squarePostImage = (SquarePostImage) childAt;
                }
            }
            squarePostImage.setData(imageList);
            path = imageList.get(0).getUrl();

        }
    }

    /**
     * Reuses a child containing sdv, otherwise inflates the work layout. With a null shareObj the
     * title text is left as it was and the cover is hidden.
     */
    public void setWorkPost(ShareObj shareObj) {
        currentType = 5;
        View view;
        if (getChildCount() == 0) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_work, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.sdv) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_work, this, false);
                addView(view);
            }
        }
        // A layout without sdv or tv_name skips that part, because each use below is null-checked.
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        if (textView != null && shareObj != null) {
            textView.setText(shareObj.getObjTitle());
        }
        if (sdv != null) {
            // The listener is replaced on every bind, so it always uses the current shareObj. A
            // fast repeat tap, a null object or an invalid object does nothing. Object types
            // without a route show the update message.
            sdv.setOnClickListener((v) -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                if (shareObj != null && shareObj.isValid()) {
                    switch (shareObj.getObjType()) {
                        case 3:
                            //连环画
                            ComicSerialsActivity.read(getContext(), shareObj.getObjId());
                            break;
                        case 4:
                            //单页漫画
                            ReadComicUtil.open(new ContextProxy(getContext()), shareObj.getObjId());
                            break;
                        case 13:
                            //剧本
                            DramaSerialsActivity.openDetail(new ContextProxy(getContext()), String.valueOf(shareObj.getObjId()));
                            break;
                        case 14:
                            //单页剧本
                            H5PlaysActivity.readDramaByID(new ContextProxy(getContext()), String.valueOf(shareObj.getObjId()));
                            break;
                        case 21:
                            //电影连载
                            MoviePresenter.readMovieSerials(new ContextProxy(getContext()), String.valueOf(shareObj.getObjId()));
                            break;
                        case 22:
                            //电影单话
                            MoviePresenter.readMovieSingle(new ContextProxy(getContext()), String.valueOf(shareObj.getObjId()));
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                }
            });
            // Every bind starts from the 200x126 dp landscape size. A reused view may still carry
            // the 127x183 portrait size from an earlier script or movie post, and layout params
            // are only reassigned when they differ.
            ViewGroup.LayoutParams layoutParams = sdv.getLayoutParams();
            if (layoutParams.width != DisplayUtils.dp2px(200) || layoutParams.height != DisplayUtils.dp2px(126)) {
                layoutParams.width = DisplayUtils.dp2px(200);
                layoutParams.height = DisplayUtils.dp2px(126);
                sdv.setLayoutParams(layoutParams);
            }
            if (shareObj != null && shareObj.isValid()) {
                sdv.setVisibility(VISIBLE);
                // Picture types 3 and 4 keep 200x126 and request the image at that size. Script
                // and movie types 13, 14, 21 and 22 switch to portrait 127x183 and request a
                // 127x183 image, so the requested size matches the view.
                switch (shareObj.getObjType()) {
                    case 3:
                        //连环画
                    case 4:
                        sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(shareObj.getObjImg(), 200, 126));
                        break;
                    case 13:
                        //剧本
                    case 14:
                    case 21:
                    case 22:
                        if (layoutParams.width != DisplayUtils.dp2px(127) || layoutParams.height != DisplayUtils.dp2px(183)) {
                            layoutParams.width = DisplayUtils.dp2px(127);
                            layoutParams.height = DisplayUtils.dp2px(183);
                            sdv.setLayoutParams(layoutParams);
                        }
                        sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(shareObj.getObjImg(), 127, 183));
                        break;
                }
            } else {
                sdv.setVisibility(GONE);
            }
        }
    }

    /**
     * Always records type 8, even when it is reached from a type 7 post through setData. The
     * sdv_bg marker decides reuse. With a null videoInfo only the layout is ensured; visibility,
     * listener and path are left as they were.
     */
    public void setVideoPost(SquarePostVideoInfo videoInfo, boolean isPlay) {
        currentType = 8;
        View view;
        if (getChildCount() == 0) {
            //video
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_video, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.sdv_bg) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_video, this, false);
                addView(view);
            }
        }
        if (videoInfo != null) {
            SimpleDraweeView sdv = view.findViewById(R.id.sdv_bg);
            sdv.setOnClickListener((v) -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.onClick();
                }
            });
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdv.getLayoutParams();
            // Width equal to height counts as landscape. For example, a 1280x720 video takes the
            // full width with height 0, and the "h,702:350" ratio lets ConstraintLayout derive the
            // height: 702 px wide gives 350 px high. A 720x1280 video gets a fixed 169x244 dp box,
            // and the ratio is cleared so a reused view drops the landscape rule.
            if (videoInfo.width >= videoInfo.height) {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = 0;
                layoutParams.dimensionRatio = "h,702:350";
            } else {
                layoutParams.width = DisplayUtils.dp2px(169);
                layoutParams.height = DisplayUtils.dp2px(244);
                layoutParams.dimensionRatio = "";
            }
            sdv.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(videoInfo.imageUrl)) {
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(videoInfo.imageUrl));
            }
            // The video container gets the same size rules as the cover, so the two occupy the
            // same box.
            View videoView = view.findViewById(R.id.video);
            ConstraintLayout.LayoutParams videoLayoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            if (videoInfo.width >= videoInfo.height) {
                videoLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = 0;
                videoLayoutParams.dimensionRatio = "h,702:350";
            } else {
                videoLayoutParams.width = DisplayUtils.dp2px(169);
                videoLayoutParams.height = DisplayUtils.dp2px(244);
                videoLayoutParams.dimensionRatio = "";
            }
            videoView.setLayoutParams(videoLayoutParams);
            // onSetVideoPlay and onSetVideoPause only act on children whose video container is
            // visible. A bind with isPlay false therefore makes later play calls return false for
            // this item.
            videoView.setVisibility(isPlay ? VISIBLE : GONE);
            setVisibility(videoInfo.isShow == 1 ? VISIBLE : GONE);
            // The player is only configured here. The path reaches it later through onSetVideoPath
            // when onSetVideoPlay runs. If any condition fails, path is cleared.
            path = null;
            // All four conditions must hold: a non-empty URL, isPlay, a Wi-Fi connection at bind
            // time, and isShow equal to 1. Otherwise the player keeps its previous settings and
            // path stays null.
            if (!TextUtils.isEmpty(videoInfo.videoUrl) && isPlay && isWifi() && videoInfo.isShow == 1) {
                PLVideoTextureView textureView = (PLVideoTextureView) view.findViewById(R.id.video_texture_view);
                path = videoInfo.videoUrl;
                textureView.setDisplayAspectRatio(1); //设置画面显示模式
                // Autoplay is muted and loops until onSetVideoPause or detach calls stopPlayback.
                textureView.setVolume(0f, 0f);
                textureView.setLooping(true);
                textureView.setFocusable(false);
                // A fresh options object is built on each qualifying bind. The keys and values are
                // handed to the player as they are.
                AVOptions options = new AVOptions();
                // 解码加速，日志级别等
                options.setInteger("log-level", 4);
                options.setInteger("mediacodec", 2);
                // 设置重试次数为 5
                options.setInteger("open-retry-times", 5);
                options.setInteger("fast-open", 1);
                options.setInteger("timeout", 10000);
                options.setInteger("prefer-format", 1);
                textureView.setAVOptions(options);
            }
        }
    }

    /**
     * Reuses a child containing sdv_cover_web, otherwise inflates the web layout. A tap opens url
     * only when it is non-empty. With a null shareObj the cover and title from a reused view stay
     * in place. Neither currentType nor path is changed.
     */
    public void setWebPost(@Nullable ShareObj shareObj, @Nullable String url) {
        View view;
        if (getChildCount() == 0) {
            //web
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_web, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.sdv_cover_web) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_web, this, false);
                addView(view);
            }
        }
        view.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(url)) {
                GuguWebActivity.open(new ContextProxy(getContext()), url);
            }
        });
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv_cover_web);
        TextView text = (TextView) view.findViewById(R.id.btn);
        if (shareObj != null) {
            sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(shareObj.getObjImg(), 355, 175));
            text.setText(shareObj.getObjTitle());
        }
    }

    /**
     * Delegates to setImagePost, so a post without images hides the item.
     */
    private void onCreatePostImage(SquarePostInfo squarePostInfo) {
        setImagePost(squarePostInfo.imageList);
    }

    /**
     * Reuse depends on tv_num being present. The cover is requested at 70x70 and the read count is
     * shown as plain text. The title is set even when shareObj is null, while the cover and count
     * are then left as they were.
     */
    private void onCreatePostFm(SquarePostInfo squarePostInfo) {
        View view;
        if (getChildCount() == 0) {
            //小岛电台
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_island_fm, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.tv_num) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_island_fm, this, false);
                addView(view);
            }
        }
        SimpleDraweeView sdvCover = (SimpleDraweeView) view.findViewById(R.id.sdv_cover);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        if (squarePostInfo.shareObj != null) {
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(squarePostInfo.shareObj.getObjImg(), 70, 70));
            tvNum.setText(String.valueOf(squarePostInfo.shareObj.getReadNum()));
        }
        tvTitle.setText(squarePostInfo.title);
    }

    /**
     * Reuse depends on tv_desc, and a child without it is replaced. Title and content are always
     * written from the post. The cover is requested at 355x175 only when shareObj exists.
     */
    private void onCreatePostLetter(SquarePostInfo squarePostInfo) {
        View view;
        if (getChildCount() == 0) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_island_letter, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.tv_desc) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_island_letter, this, false);
                addView(view);
            }
        }
        SimpleDraweeView sdvCover = (SimpleDraweeView) view.findViewById(R.id.sdv_cover);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        if (squarePostInfo.shareObj != null) {
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(squarePostInfo.shareObj.getObjImg(), 355, 175));
        }
        tvTitle.setText(squarePostInfo.title);
        tvDesc.setText(squarePostInfo.content);
    }

    /**
     * A post with videoInfo goes through setVideoPost with autoplay requested. Without it, only a
     * fixed 169x244 dp cover from shareObj is shown and the video container is hidden, so
     * onSetVideoPlay starts nothing here. If shareObj is also null, the reused layout is left as
     * it was.
     */
    private void onCreatePostVideo(SquarePostInfo squarePostInfo) {
        if (squarePostInfo.videoInfo != null) {
            setVideoPost(squarePostInfo.videoInfo, true);
        } else {
            View view;
            if (getChildCount() == 0) {
                //video
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_video, this, false);
                addView(view);
            } else {
                view = getChildAt(0);
                if (view.findViewById(R.id.sdv_bg) == null) {
                    removeAllViews();
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_video, this, false);
                    addView(view);
                }
            }
            if (squarePostInfo.shareObj != null) {
                SimpleDraweeView sdv = view.findViewById(R.id.sdv_bg);
                sdv.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdv.getLayoutParams();
                layoutParams.width = DisplayUtils.dp2px(169);
                layoutParams.height = DisplayUtils.dp2px(244);
                layoutParams.dimensionRatio = "";
                sdv.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(squarePostInfo.shareObj.getObjImg())) {
                    // The cover image is loaded from the shareObj image, resized to 169x244.
                    sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(squarePostInfo.shareObj.getObjImg(), 169, 244));
                }
                view.findViewById(R.id.video).setVisibility(GONE);
            }
        }
    }

    /**
     * The jump URL is read from squarePostInfo when the tap happens, not when the view is bound.
     * Taps do nothing without a shareObj or with an empty URL.
     */
    private void onCreatePostWeb(SquarePostInfo squarePostInfo) {
        View view;
        if (getChildCount() == 0) {
            //web
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_web, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.sdv_cover_web) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_web, this, false);
                addView(view);
            }
        }
        view.setOnClickListener((v) -> {
            if (squarePostInfo.shareObj != null && !TextUtils.isEmpty(squarePostInfo.shareObj.getJumpUrl())) {
                GuguWebActivity.open(new ContextProxy(getContext()), squarePostInfo.shareObj.getJumpUrl());
            }
        });
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv_cover_web);
        TextView text = (TextView) view.findViewById(R.id.btn);
        if (squarePostInfo.shareObj != null) {
            sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(squarePostInfo.shareObj.getObjImg(), 355, 175));
        }
        if (squarePostInfo.shareObj != null) {
            text.setText(squarePostInfo.shareObj.getObjTitle());
        }
    }

    private void onCreatePostWork(SquarePostInfo squarePostInfo) {
        setWorkPost(squarePostInfo.shareObj);
    }


    /**
     * Shows a fixed drawable and uses no post data. Reuse depends on sdv_cover_update.
     */
    private void onCreatePostUpdate() {
        View view;
        if (getChildCount() == 0) {
            //updata
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_updata, this, false);
            addView(view);
        } else {
            view = getChildAt(0);
            if (view.findViewById(R.id.sdv_cover_update) == null) {
                removeAllViews();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_square_updata, this, false);
                addView(view);
            }
        }
        SimpleDraweeView sdvCover = (SimpleDraweeView) view.findViewById(R.id.sdv_cover_update);
        sdvCover.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_post_update));

    }

    /**
     * Only for video kinds, every player found in the children is stopped once the item leaves the
     * window. Image GIFs are not paused here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (currentType == 8 || currentType == 7) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                PLVideoTextureView textureView = (PLVideoTextureView) child.findViewById(R.id.video_texture_view);
                if (textureView != null) {
                    textureView.stopPlayback();
                }
            }
        }
    }

    /**
     * Wi-Fi is checked again at start time, so a network change since the bind leaves the player
     * without a source. The stored URL is passed through fixQiniuPostVideoUrl before use.
     */
    private void onSetVideoPath(PLVideoTextureView textureView) {
        if (textureView != null && !TextUtils.isEmpty(path) && isWifi()) {
            textureView.setVideoPath(QiniuUtil.fixQiniuPostVideoUrl(path));
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi. A missing service, no active network, or
     * mobile data all return false.
     */
    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) { //检测wifi还是数据流量
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * Returns whether anything was started. A video child starts only when its texture view
     * exists, the item and its video container are visible, it is not already playing, and the
     * device is on Wi-Fi. For example, a bind with isPlay false leaves the container gone and this
     * returns false. For type 2 every SquarePostImage child starts its GIFs and true is returned.
     * Other kinds return false.
     */
    public boolean onSetVideoPlay() {
        boolean isPlay = false;
        if (currentType == 8 || currentType == 7) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                PLVideoTextureView textureView = (PLVideoTextureView) child.findViewById(R.id.video_texture_view);
                View videoView = child.findViewById(R.id.video);
                if (textureView != null && getVisibility() == VISIBLE && !textureView.isPlaying() && isWifi() && videoView.getVisibility() == VISIBLE) {
                    onSetVideoPath(textureView);
                    // The listener is attached before start so the first render event is caught.
                    // The play button and cover it hides are shown again by onSetVideoPause.
                    textureView.setOnInfoListener((what, extra) -> {
                        if (what == 10002) {//开始渲染后隐藏播放按钮和封面
                            View view = child.findViewById(R.id.btn_play);
                            if (view != null) {
                                view.setVisibility(GONE);
                            }
                            view = child.findViewById(R.id.sdv_bg);
                            if (view != null) {
                                view.setVisibility(GONE);
                            }
                        }
                    });
                    textureView.start();
                    isPlay = true;
                }
            }
        } else if (currentType == 2) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof SquarePostImage) {
                    ((SquarePostImage) child).onStartGif();
                    isPlay = true;
                }
            }
        }
        return isPlay;
    }

    /**
     * For video kinds the player is stopped only when the item and its container are visible. The
     * play button and cover are shown again in every case, restoring what the render listener hid.
     * For type 2 GIFs are paused. Other kinds do nothing.
     */
    public void onSetVideoPause() {
        if (currentType == 8 || currentType == 7) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                PLVideoTextureView textureView = (PLVideoTextureView) child.findViewById(R.id.video_texture_view);
                View videoView = child.findViewById(R.id.video);
                if (getVisibility() == VISIBLE && textureView != null && videoView.getVisibility() == VISIBLE) {
                    textureView.stopPlayback();
                }
                View view = child.findViewById(R.id.btn_play);
                if (view != null) {
                    view.setVisibility(VISIBLE);
                }
                view = child.findViewById(R.id.sdv_bg);
                if (view != null) {
                    view.setVisibility(VISIBLE);
                }
            }
        } else if (currentType == 2) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof SquarePostImage) {
                    ((SquarePostImage) child).onPauseGif();
                }
            }
        }
    }

    /**
     * Returns the first image URL or the auto-play video URL of the latest video bind. It is null
     * before either has been bound and after a video bind that does not auto-play.
     */
    public String getPath() {
        return path;
    }

    /**
     * Tells the owner that the video cover was tapped; no post data is passed.
     */
    public interface Callback {
        void onClick();
    }
}
