/*
 * A fixed-height card that shows a matched user's character image, random tags, name, age and sex,
 * styled by one of three modes. The constructor inflates the layout and wires throttled clicks on
 * the character and gift images to a listener that can be set later. setData, called directly or
 * through setGreetData, then fills in the views. The character image starts as a placeholder
 * chosen by sex and is replaced by the rendered CharacterDrawable once the character JSON has
 * loaded.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.module.square.discover.expansion.view.RandomTagLayout;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CharacterTagView extends RelativeLayout {
    private RandomTagLayout mTagLayout;
    private ImageView mIvCharacter;
    private CharacterDrawable mCharacterDrawable;
    private TextView mTvName;
    private TextView mTvAge;
    private ImageView mIvSex;
    private ImageView mIvGift;
    private OnActionListener mListener;
    private View mBgName;
    private View mBgAge;
    private ImageView mAnonymousLabel;

    public static final int MODE_SAY_HELLO = 1;
    public static final int MODE_ANONYMOUS_CALL = 2;
    public static final int MODE_FRIEND_CALL = 3;
    /**
     * The mode last passed to setData; it is expected to be one of the three MODE_ constants.
     */
    private int mode;

    public CharacterTagView(Context context) {
        this(context, null);
    }

    public CharacterTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharacterTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_character_tag, this);
        init(context);
    }

    private void init(Context context) {
        mTagLayout = findViewById(R.id.tag_layout);
        mTagLayout.setFixX(0.8f);
        mIvCharacter = findViewById(R.id.iv_character);
        // throttleFirst lets through only the first click in each 500 ms window, so a double tap
        // fires one callback.
        RxView.clicks(mIvCharacter)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The listener is read when the click happens, so it can be set after
                    // construction. Clicks that arrive while it is null are ignored.
                    if (mListener != null) {
                        mListener.onClickCharacter();
                    }
                });
        mTvName = findViewById(R.id.tv_name);
        mTvAge = findViewById(R.id.tv_age);
        mAnonymousLabel = findViewById(R.id.iv_anonymous_label);
        mIvSex = findViewById(R.id.iv_sex);
        mIvGift = findViewById(R.id.iv_gift);
        RxView.clicks(mIvGift)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (mListener != null) {
                        mListener.onClickGift();
                    }
                });

        mBgName = findViewById(R.id.ll_name);
        mBgAge = findViewById(R.id.ll_age);

        GlideBitmapManager bitmapManager = new GlideBitmapManager(GlideApp.with(context))
                .scale(-2.1474836E09F);
        // The drawable and camera are created once per view and reused by every later setData
        // call; only the character data on them changes.
        mCharacterDrawable = new CharacterDrawable(bitmapManager);
        // The cast throws ClassCastException if the drawable's camera is not a MaxScenesCamera.
        MaxScenesCamera camera = (MaxScenesCamera) mCharacterDrawable.getCamera();
        camera.setContentFocus(256f, 192f);
        camera.setAutoScaleOffset(1f, 0.5f);
    }

    /**
     * Always uses MODE_SAY_HELLO. result.character is read only when hasCharacter is 1.
     */
    public void setGreetData(MatchResult result) {
        if (result.hasCharacter == 1) {
            setData(result.tags,
                    result.character.getJson_data(),
                    result.user_info.nickname,
                    result.user_info.age,
                    result.user_info.sex,
                    MODE_SAY_HELLO);
        } else {
            // For any other hasCharacter value, for example 0, an empty JSON is passed, so setData
            // skips loading and the placeholder image stays.
            setData(result.tags,
                    "",
                    result.user_info.nickname,
                    result.user_info.age,
                    result.user_info.sex,
                    MODE_SAY_HELLO);
        }
    }

    /**
     * A sex of "0" selects the girl/female assets and any other value selects the boy/male ones.
     * This test is repeated for the placeholder, the anonymous name and the sex icon.
     */
    public void setData(List<String> tags, String json, String name, String age, String sex, int mode) {
        this.mode = mode;
        // The placeholder is set first, so an image is shown both while the character loads and
        // when loading fails.
        if (StringUtil.isEqual(sex, "0")) {
            mIvCharacter.setImageResource(R.drawable.pic_renwu_gril);
        } else {
            mIvCharacter.setImageResource(R.drawable.pic_renwu_boy);
        }
        // TextUtils.isEmpty is true for both null and "", so either one skips loading. If loading
        // fails, the error is logged and shown as a toast, and the placeholder stays.
        if (!TextUtils.isEmpty(json)) {
            CharacterDrawable.loadCharacterData(json)
                    .subscribe(characterData -> {
                        mCharacterDrawable.setCharacter(characterData);
                        mIvCharacter.setImageDrawable(mCharacterDrawable);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }

        mTagLayout.setTags(tags);
        // Only anonymous calls hide the real name, showing a generic girl or boy name string
        // picked by sex instead.
        if (mode != MODE_ANONYMOUS_CALL) {
            mTvName.setText(name);
        } else {
            if (StringUtil.isEqual(sex, "0")) {
                mTvName.setText(R.string.anonymous_character_name_girl);
            } else {
                mTvName.setText(R.string.anonymous_character_name_boy);
            }

        }
        mTvAge.setText(age);
        if (StringUtil.isEqual(sex, "0")) {
            mIvSex.setImageResource(R.drawable.icon_female);
        } else {
            mIvSex.setImageResource(R.drawable.icon_male);
        }

        // Say-hello and anonymous calls share the same backgrounds and differ only in the gift and
        // anonymous label. Friend calls use other backgrounds and show the gift. Any other mode
        // value changes none of these views, so they keep their previous state.
        switch (mode) {
            case MODE_SAY_HELLO:
                mBgName.setBackgroundResource(R.drawable.bg_niming_name);
                mBgAge.setBackgroundResource(R.drawable.bg_niming_age);
                mIvGift.setVisibility(GONE);
                mAnonymousLabel.setVisibility(GONE);
                break;
            case MODE_ANONYMOUS_CALL:
                mBgName.setBackgroundResource(R.drawable.bg_niming_name);
                mBgAge.setBackgroundResource(R.drawable.bg_niming_age);
                mIvGift.setVisibility(VISIBLE);
                mAnonymousLabel.setVisibility(VISIBLE);
                break;

            case MODE_FRIEND_CALL:
                mBgName.setBackgroundResource(R.drawable.bg_haoyou_name);
                mBgAge.setBackgroundResource(R.drawable.bg_haoyou_age);
                mIvGift.setVisibility(VISIBLE);
                mAnonymousLabel.setVisibility(GONE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, while the height is forced to exactly 210 dp
        // whatever the parent asks for.
        int width = widthMeasureSpec;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(210f), MeasureSpec.EXACTLY);
        super.onMeasure(width, heightMeasureSpec);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public View getNameBar() {
        return mBgName;
    }

    /**
     * Each callback fires on the main thread, at most once per 500 ms for its image.
     */
    public interface OnActionListener {
        void onClickCharacter();

        void onClickGift();
    }
}
