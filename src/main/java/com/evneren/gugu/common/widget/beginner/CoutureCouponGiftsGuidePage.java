/*
 * Shows a guide page with the coupon gifts layout, whose "know" button runs the supplied Runnable.
 * Unlike the coupon-get page, show does not consult isShouldShowGuide itself: it refuses only a
 * null view and otherwise returns what showInner reports. isShouldShowGuide gates purely on the
 * guide flag for this page's event id.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class CoutureCouponGiftsGuidePage extends GuidePage {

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
        if (toView == null) {
            return false;
        }
        return new CoutureCouponGiftsGuidePage(toView, listener).showInner();
    }

    private Runnable listener;

    /**
     * A page without a view to point at; a fragment's showGuide shows it on its own guide.
     */
    public CoutureCouponGiftsGuidePage(Runnable listener) {
        this(null, listener);
    }

    /**
     * This constructor is public, so callers can build a page around any view, including null, and
     * show it themselves.
     */
    public CoutureCouponGiftsGuidePage(View authorView, Runnable listener) {
        super(authorView);
        this.listener = listener;
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_couture_coupon_gifts, null);
    }

    @Override
    protected void onClickKnow(View v, Guide guide) {
        // The listener is run without a null check, so either constructor needs a non-null
        // Runnable for this click to work.
        listener.run();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_39";
    }
}
