/*
 * Shows a guide page with the coupon-get layout, and its "know" button hands control to a
 * caller-supplied Runnable. The page may appear only while both the coupon-get setting and the
 * guide flag for its event id allow it. show checks that gate first through a throwaway page built
 * with no view, then builds the real page and returns what showInner reports. A false result
 * therefore means either the gate was closed or showInner declined.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class CoutureCouponGetPage extends GuidePage {

    /**
     * Any Runnable is accepted as the next-step callback; this is its named form.
     */
    public interface Listener extends Runnable {
        void onClickNext();

        @Override
        default void run() {
            onClickNext();
        }
    }

    public static boolean show(View toView, Runnable listener) {
        if (!isShouldShow()) {
            return false;
        }

        return new CoutureCouponGetPage(toView, listener).showInner();
    }

    public static boolean isShouldShow() {
        // The probe page has no view and no listener; it exists so the instance method
        // isShouldShowGuide can be called from a static context.
        CoutureCouponGetPage page = new CoutureCouponGetPage(null, null);
        return page.isShouldShowGuide();
    }

    @Nullable
    private Runnable listener;

    /**
     * A page without a view to point at; a fragment's showGuide shows it on its own guide.
     */
    public CoutureCouponGetPage(@Nullable Runnable listener) {
        this(null, listener);
    }

    private CoutureCouponGetPage(View toView, @Nullable Runnable listener) {
        super(toView);
        this.listener = listener;
    }

    @Override
    protected
    @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_couture_coupon_get, null);
    }

    @Override
    protected void onClickKnow(View v, Guide guide) {
        // The listener may be null, for example when the page was built by the probe path, and
        // then the click runs no callback.
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCoutureCouponGet() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_40";
    }
}
