/*
 * Guide page for a classify menu host that highlights the scene tab when the host is a
 * FlashMainMenuView. Tapping the highlight closes the guide and then forwards the click to the
 * tab. The page says it should show while the "HL_FLASH_0" flag is set. Nothing in this class
 * clears that flag.
 */
package com.evneren.gugu.modules.creation.guide.flash;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.modules.creation.flash.menu.FlashMainMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.lib.core.app.DisplayUtils;

public class EditorFlashAddClassifyGuide extends GuidePage {

    /**
     * Any host passed in must also be a View; the cast throws ClassCastException otherwise.
     */
    public EditorFlashAddClassifyGuide(IClassifyMenuView host) {
        super((View) host);
    }

    @Override
    protected void onCreate(@NonNull View rootView) {
        // Hosts that are not a FlashMainMenuView get no highlight, only the inflated layout.
        if (rootView instanceof FlashMainMenuView){
            // Highlights the parent of the scene label so the whole tab item is cut out. If the
            // label is missing, getParent is called on null and throws.
            View tabItemView = (View) rootView.findViewById(R.id.tv_menu_scene).getParent();
            HighlightItem.with(tabItemView)
                    .shape((path, rect) -> {
                        // Raises the top edge by 6dp and rounds the corners at 28dp.
                        rect.top -= DisplayUtils.dp2px(6);
                        path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(28), DisplayUtils.dp2px(28), Path.Direction.CW);
                    })
                    .setOnClickListener((guide, anchor) ->{
                        // The guide closes before the tab receives its click, so anything the
                        // click opens is not covered by the overlay.
                        guide.dismiss();
                        anchor.performClick();
                    })
                    .show(this);
        }
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_editor_flash_add_classify, null);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_0";
    }
}
