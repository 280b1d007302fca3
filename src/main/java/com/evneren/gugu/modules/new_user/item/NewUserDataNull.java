/*
 * Empty-state view that fills itself in only when setData receives a non-null type. Type 0 shows
 * the serial image and a button that opens serial creation. Any other type shows the comic image
 * and a button that starts comic creation. Every tap first logs a tracking event. Unregistered
 * users are then sent to the welcome screen instead of creation.
 */
package com.evneren.gugu.modules.new_user.item;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.NewUserDataNullBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class NewUserDataNull extends FrameLayout {
    private NewUserDataNullBinding mBinding;

    /**
     * Boxed type value that init casts to int, so it must be an Integer or the cast throws
     * ClassCastException.
     */
    private Object mData;

    public NewUserDataNull(@NonNull Context context) {
        this(context, null);
    }

    public NewUserDataNull(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserDataNull(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with attachToRoot set to true, so the layout becomes a child of this
        // FrameLayout. The binding is kept so init can update the button and image later.
        mBinding=DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.new_user_data_null, this, true);
    }

    /**
     * Each call replaces the button text, image and click listener, so calling setData again with
     * another type switches the view between the two modes.
     */
    private void init(){
        int type = (int) mData;
        // Only 0 selects the serial mode; any other value, such as 1 or -1, falls through to the
        // comic mode.
        if (type == 0) {
            mBinding.btn.setText(R.string.gugu_serialize_create);
            mBinding.img.setImageDrawable(getResources().getDrawable(R.drawable.kzt_lz));
            mBinding.btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before the registration check, so unregistered taps are
                    // counted too.
                    UmengTrackUtils.track(UMActionId.UM_20171026_48);
                    if (Settings.isRegistered()) {
                        // This second event is logged only for registered users who go on to
                        // serial creation.
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A319);
                        IntentUtil.startActivity(getContext(), AddSerialsActivity.class);
                    } else {
                        WelcomeActivity.openWelcome(getContext(), true);
                    }
                }
            });
        } else {
            mBinding.btn.setText(R.string.gugu_comic_create);
            mBinding.img.setImageDrawable(getResources().getDrawable(R.drawable.kzt_dp));
            mBinding.btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matches the serial branch: track first, then check registration,
                    // though the condition here is negated.
                    UmengTrackUtils.track(UMActionId.UM_20171026_49);
                    if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getContext(), true);
                    } else {
                        CreationPresenter.createComic(new ContextProxy(getContext()));
                    }
                }
            });
        }
    }

    /**
     * A null argument stores null but skips init, so the view keeps whatever text, image and
     * listener it had before.
     */
    public void setData(Object object){
        mData=object;
        if(mData!=null){
            init();
        }
    }
}
