/*
 * Circular user avatar made of a Fresco image view, a VIP frame image and an identity-level badge,
 * all inflated from one layout into an inner FrameLayout. Avatar and frame sizes are tied by the
 * fixed ratio SCALE: setting one derives the other, and intSetFrameSize keeps the requested frame
 * so each measure pass clamps a fresh copy against the parent's bounds. onMeasure sizes the inner
 * FrameLayout as a square of intFrameSize, and onLayout centers it in the space the view received.
 * Chained setters load the image through Fresco, toggle the frame and badge, and edit the drawee's
 * rounding border.
 */
package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.helper.UserIdentityHelper;

public class UserAvatar extends ViewGroup {

    public static final int NO_IDENTITY_LEVEL = -1;

    private FrameLayout frameLayout;
    private SimpleDraweeView sdvAvatar;
    private ImageView ivFrame;
    private ImageView ivIdentityLevel;

    /**
     * Side of the inner square FrameLayout in pixels, recomputed on every measure pass.
     */
    private int intFrameSize;
    /**
     * Avatar side in pixels, derived from the frame by truncating frame * SCALE and returned by
     * getAvatarSize.
     */
    private int intAvatarSize;
    // Frame size as configured, before onMeasure clamps it to the parent's bounds.
    private int intSetFrameSize;

    // 头像尺寸与边框尺寸之比
    private final static float SCALE = 0.65217394f;

    public UserAvatar(Context context) {
        this(context, null);
    }

    public UserAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.view_user_avater, this);

        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        sdvAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        ivFrame = (ImageView) findViewById(R.id.iv_vip);
        ivIdentityLevel = (ImageView) findViewById(R.id.iv_identity_level);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserAvatar, defStyleAttr, 0);
        // Styleable entries are read by position: 4 avatar size, 5 frame size, 3 placeholder, 2
        // failure image, 0 border color, 1 border width, each defaulting to 0.
        intAvatarSize = ta.getDimensionPixelSize(4, 0);
        intFrameSize = ta.getDimensionPixelSize(5, 0);

        int placeHolder = ta.getResourceId(3, 0);
        int failImage = ta.getResourceId(2, 0);
        int borderColor = ta.getColor(0, 0);
        float borderWidth = ta.getDimension(1, 0);

        ta.recycle();

        // When both sizes are given, the frame size wins and the avatar size is recomputed from
        // it.
        if (intFrameSize > 0) {
            intAvatarSize = (int) (intFrameSize * SCALE);
        } else if (intAvatarSize > 0) {
            intFrameSize = (int) (intAvatarSize / SCALE);
        }
        // Kept as the requested value; onMeasure starts again from it on each pass.
        intSetFrameSize = intFrameSize;

        if (placeHolder != 0) {
            setPlaceHolderImage(placeHolder);
        }
        if (failImage != 0) {
            setFailImage(failImage);
        }
        // Zero counts as unset, so a color value of 0 from XML leaves the border color untouched.
        if (borderColor != 0 ) {
            setAvatarBorderColor(borderColor);
        }
        if (borderWidth != 0) {
            setAvatarBorderWidth(borderWidth);
        }

        // In the layout editor preview a level-1 badge is shown so the badge slot is visible.
        if (isInEditMode()) {
            ivIdentityLevel.setImageResource(UserIdentityHelper.getIcon40ResId(1));
            ivIdentityLevel.setVisibility(VISIBLE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int boundWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int boundHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Restarting from the requested size stops a clamp from an earlier, smaller measure pass
        // from sticking.
        intFrameSize = intSetFrameSize;
        // With both sides exact, an unset frame fills the bound and a larger one shrinks to it:
        // exact 120 x 80 with a requested 100 keeps 100 against the width, then drops to 80.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            if (intFrameSize <= 0 || intFrameSize > boundWidth) {
                intFrameSize = boundWidth;
            }
            if (intFrameSize <= 0 || intFrameSize > boundHeight) {
                intFrameSize = boundHeight;
            }
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else if(widthMode == MeasureSpec.EXACTLY) {
            if (intFrameSize <= 0 || intFrameSize > boundWidth) {
                intFrameSize = boundWidth;
            }
            if (boundHeight > 0 && intFrameSize > boundHeight) {
                intFrameSize = boundHeight;
            }
            setMeasuredDimension(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY));
        } else if(heightMode == MeasureSpec.EXACTLY) {
            if (intFrameSize <= 0 || intFrameSize > boundHeight) {
                intFrameSize = boundHeight;
            }
            if (boundWidth > 0 && intFrameSize > boundWidth) {
                intFrameSize = boundWidth;
            }
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        } else {
            if (intFrameSize <= 0 || (boundWidth > 0 && intFrameSize > boundWidth)) {
                intFrameSize = boundWidth;
            }
            if (intFrameSize <= 0 || (boundHeight > 0 && intFrameSize > boundHeight)) {
                intFrameSize = boundHeight;
            }
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY));
        }

        // The avatar follows the clamped frame: frame 80 gives (int) 52.17 = 52.
        intAvatarSize = (int) (intFrameSize * SCALE);


        // Only the inner FrameLayout is measured here, inside this exact square; it then measures
        // its own children.
        frameLayout.measure(MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(intFrameSize, MeasureSpec.EXACTLY));

    }

    private int dp2px(float dp){
        float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Centers the square: measured 120 x 80 with frame 80 gives left 20 and top 0.
        int childMarginLeft = (width - intFrameSize) / 2;
        int childMarginTop = (height - intFrameSize) / 2;

        frameLayout.layout(childMarginLeft, childMarginTop, childMarginLeft + intFrameSize, childMarginTop + intFrameSize);
    }

    /**
     * 设置用户头像和vip状态
     */
    public UserAvatar setUserAvatar(boolean vipStatus, String avatarUrl) {
        setAvatar(avatarUrl);
        setVip(vipStatus);
        return this;
    }

    /**
     * 设置用户头像和vip状态
     */
    public UserAvatar setUserAvatar(boolean vipStatus, Uri avatarUri) {
        setAvatar(avatarUri);
        setVip(vipStatus);
        return this;
    }

    /**
     * 设置vip
     */
    public UserAvatar setVip(boolean boo) {
        // INVISIBLE rather than GONE, so hiding the frame keeps its space in the layout.
        ivFrame.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 设置身份等级
     */
    public UserAvatar setIdentity(int identityLevel) {
        ivIdentityLevel.setImageResource(UserIdentityHelper.getIcon40ResId(identityLevel));
        return this;
    }

    /**
     * 设置身份是否显示
     */
    public UserAvatar shouldShowIdentity(boolean boo) {
        ivIdentityLevel.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 设置头像
     *
     * @param avatarUrl 相对路径或绝对路径
     */
    public UserAvatar setAvatar(String avatarUrl) {
        // Null or empty strings become a null Uri, which loadAvatar handles without building a
        // request.
        Uri uri = TextUtils.isEmpty(avatarUrl) ? null : Uri.parse(avatarUrl);
        loadAvatar(uri);
        return this;
    }

    public UserAvatar setAvatar(Uri avatarUri) {
        loadAvatar(avatarUri);
        return this;
    }

    private void loadAvatar(@Nullable Uri avatarUri) {
        if (null == avatarUri){
            sdvAvatar.setImageURI(Uri.EMPTY);
        }else{
            // Forcing a static image decodes a single frame, so animated sources show as still
            // pictures.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(avatarUri)
                    .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
                            .setForceStaticImage(true)
                            .build())
                    .build();
            // Passing the old controller lets Fresco reuse it instead of allocating a new one on
            // each load.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(sdvAvatar.getController())
                    .setImageRequest(request)
                    .build();
            sdvAvatar.setController(controller);
        }
    }

    public void setPlaceHolderImage(@DrawableRes int resId) {
        GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
        hierarchy.setPlaceholderImage(resId);
        sdvAvatar.setHierarchy(hierarchy);
        // Setting a placeholder also hides the VIP frame; the constructor calls this when XML
        // gives a placeholder, so the frame then starts hidden.
        ivFrame.setVisibility(View.INVISIBLE);
    }

    public void setFailImage(@DrawableRes int resId) {
        GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
        hierarchy.setFailureImage(resId);
        sdvAvatar.setHierarchy(hierarchy);
    }

    /**
     * 设置头像边框
     * @param color 边框颜色
     * @param width 边框的宽度
     */
    public void setAvatarBorder(@ColorInt int color, float width) {
        GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
        if (hierarchy != null) {
            // Starts from the current rounding if any, otherwise a circle, so adding a border
            // keeps existing rounding; setRoundingParams applies the edited params to the
            // hierarchy.
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                roundingParams = RoundingParams.asCircle();
            }
            roundingParams.setBorder(color, width);
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    /**
     * 设置头像边框颜色
     * @param color 边框颜色
     */
    public void setAvatarBorderColor(@ColorInt int color) {
        GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
        if (hierarchy != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                roundingParams = RoundingParams.asCircle();
            }
            // Same circle fallback as setAvatarBorder, changing only the color.
            roundingParams.setBorderColor(color);
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    /**
     * 设置头像边框宽度
     * @param width 边框的宽度
     */
    public void setAvatarBorderWidth(float width) {
        GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
        if (hierarchy != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                roundingParams = RoundingParams.asCircle();
            }
            // Same circle fallback as setAvatarBorder, changing only the width.
            roundingParams.setBorderWidth(width);
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    public SimpleDraweeView getSdvAvatar() {
        return sdvAvatar;
    }

    public int getAvatarSize() {
        return intAvatarSize;
    }

    public void setAvatarSize(int avatarSize) {
        this.intAvatarSize = avatarSize;
        // A non-positive avatar size is stored but leaves the frame as it was, so the next measure
        // overwrites it from the frame.
        if (avatarSize > 0) {
            intFrameSize = (int) (intAvatarSize / SCALE);
            intSetFrameSize = intFrameSize;
        }
        requestLayout();
    }

    public int getFrameSize() {
        return intFrameSize;
    }

    public void setFrameSize(int frameSize) {
        this.intFrameSize = frameSize;
        // Unlike setAvatarSize, a non-positive value is kept as the requested frame, which makes
        // onMeasure fill the available bounds.
        intSetFrameSize = frameSize;
        if (frameSize > 0) {
            intAvatarSize = (int) (intFrameSize * SCALE);
        }
        requestLayout();
    }
}
