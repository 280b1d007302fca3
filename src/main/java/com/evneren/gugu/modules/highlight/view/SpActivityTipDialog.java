/*
 * Transparent dialog that hosts a four-step HighLight guide over rects passed to show.
 * onActivityCreated builds the guide: a step with no shape on the first rect, a rect highlight on
 * the same rect, then circle highlights on the second and third rects. When the guide shows it
 * stores HL_6_7_8, and when the guide is removed the dialog dismisses itself, removing the guide
 * first. Callers must use show(FragmentManager, List) with at least three rects.
 */
package com.evneren.gugu.modules.highlight.view;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.interfaces.HighLightInterface;
import com.evneren.gugu.modules.highlight.interfaces.HighLightTouchCallback;
import com.evneren.gugu.modules.highlight.position.OnBottomPosCallback;
import com.evneren.gugu.modules.highlight.position.OnLeftPosCallback;
import com.evneren.gugu.modules.highlight.position.OnNullPosCallback;
import com.evneren.gugu.modules.highlight.shape.CircleLightShape;
import com.evneren.gugu.modules.highlight.shape.NullLightShape;
import com.evneren.gugu.modules.highlight.shape.RectLightShape;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;

import java.util.LinkedList;
import java.util.List;

public class SpActivityTipDialog extends BaseDialogFragment {

    /**
     * Starts empty and is replaced by the list given to show. Indices 0 to 2 are read later, so a
     * shorter list throws IndexOutOfBoundsException.
     */
    private List<RectF> mViewRects = new LinkedList<>();
    private HighLight highLight;
    /**
     * Set in onCreateView and used as the guide's anchor in onActivityCreated, which the fragment
     * lifecycle calls afterwards.
     */
    private View parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.AppCompatBaseTheme);
        // Rebuilt after a rotation or a restored process, the dialog has no rects to point at. The
        // removal runs before any view is made, so there is no guide yet for dismiss() to remove.
        if (mViewRects.isEmpty()) {
            super.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_spdiy_tip, container, false);
        // Fully transparent background, so only the guide's own drawing shows over the screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        parent = view.findViewById(R.id.root_view);
        return view;
    }

    public void show(FragmentManager fragmentManager, List<RectF> mViewRects) {
        // The list has to be stored before show, because onCreate checks it and onActivityCreated
        // reads it. The reference is kept as passed.
        this.mViewRects = mViewRects;
        show(fragmentManager, "");
    }

    @Override
    public void dismiss() {
        // The guide is taken down before the dialog window closes.
        highLight.remove();
        super.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        highLight = new HighLight(getActivity());
        // The guide draws relative to root_view from this dialog's own layout.
        highLight.anchor(parent)
                .autoRemove(false)
                .setOnTouchCallback(new HighLightTouchCallback(true))
                .enableNextExceptSkip();
        ImageViewContinueAndKnowTipHelper imageViewContinueAndKnowTipHelper = new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_6, true, false);
        // Only this first tip gets an offset: 25dp, converted to pixels for the screen density.
        imageViewContinueAndKnowTipHelper.offset(0, ScreenUtil.dpToPx(25.0F), 0, 0);
        // Steps are added in display order, and all four share the same first three rects.
        highLight.addSpHighLight(mViewRects.get(0), -98, new OnNullPosCallback(), new NullLightShape(), new BackViewHelper(true), true);
        highLight.addSpHighLight(mViewRects.get(0), -97, new OnLeftPosCallback(), new RectLightShape(), imageViewContinueAndKnowTipHelper, false);
        highLight.addSpHighLight(mViewRects.get(1), -97, new OnBottomPosCallback(), new CircleLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_7, true, false), false);
        // The last tip passes the two flags reversed (false, true) compared with the two tips
        // before it.
        highLight.addSpHighLight(mViewRects.get(2), -97, new OnBottomPosCallback(), new CircleLightShape(), new ImageViewContinueAndKnowTipHelper(R.drawable.guide_tip_8, false, true), false);
        highLight.setOnShowCallback(new HighLightInterface.OnShowCallback() {
            @Override
            public void onShow() {
                // The key is stored as soon as the guide appears, not when it ends.
                HighLightSettings.setHighLightKey("HL_6_7_8");
            }
        });
        highLight.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                // Removing the guide in any way also closes this dialog.
                dismiss();
            }
        });
        highLight.show();
    }
}
