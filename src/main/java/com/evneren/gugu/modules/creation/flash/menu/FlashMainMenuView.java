/*
 * Shows six menu buttons and opens a child menu panel for whichever one is tapped. Each click
 * passes the button's view id to showChildrenMenuView, and the view then builds the panel for that
 * id in createChildrenMenuView. Five buttons open a FlashChildrenMenuView with category numbers 1
 * to 5, and the music button opens a FlashAudioMenuView. That audio panel is also kept in a field,
 * so stopMusic can reach it when it is not the current panel.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;

public class FlashMainMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    public FlashMainMenuView(@NonNull Context context) {
        super(context);
    }

    public FlashMainMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashMainMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FlashMainMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_flash_menu_classify_main, null);
        view.findViewById(R.id.tv_menu_scene).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_character).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_dialogue).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_material).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_block).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_music).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView menuView = null;
        // The remembered audio panel is cleared each time a panel is built, so it only survives
        // when the music button was the last one built.
        flashAudioMenuView = null;
        switch (id) {
            // Each button maps to a fixed category number, and an id not listed returns null.
            case R.id.tv_menu_scene:
                menuView = new FlashChildrenMenuView(getContext(), 1);
                break;
            case R.id.tv_menu_character:
                menuView = new FlashChildrenMenuView(getContext(), 2);
                break;
            case R.id.tv_menu_dialogue:
                menuView = new FlashChildrenMenuView(getContext(), 3);
                break;
            case R.id.tv_menu_material:
                menuView = new FlashChildrenMenuView(getContext(), 4);
                break;
            case R.id.tv_menu_block:
                menuView = new FlashChildrenMenuView(getContext(), 5);
                break;
            case R.id.tv_menu_music:
                // The root view must be a FlashMenuView here, or the cast throws. The flag passed
                // on is true when the presenter holds at least one music entry.
                FlashMenuView flashMenuView = (FlashMenuView) getMenuRootView();
                menuView = new FlashAudioMenuView(getContext(), flashMenuView.getFlashPresenter().getAllMusics().size() > 0);
                flashAudioMenuView = (FlashAudioMenuView) menuView;
                break;
        }
        return menuView;
    }

    /**
     * The most recently built audio panel, or null after any other panel was built.
     */
    private FlashAudioMenuView flashAudioMenuView;

    /**
     * Clears the playing music id on the shown audio panel first, and falls back to the remembered
     * one.
     */
    public void stopMusic() {
        if (getCurrentChildrenMenuView() instanceof FlashAudioMenuView) {
            ((FlashAudioMenuView) getCurrentChildrenMenuView()).changeCurrentPlayMusicId(null);
        } else if (flashAudioMenuView != null) {
            flashAudioMenuView.changeCurrentPlayMusicId(null);
        }
    }

    /**
     * Only updates the use-music state when the audio panel is the panel currently shown;
     * otherwise nothing changes.
     */
    public void changeUseMusic(boolean is) {
        if (getCurrentChildrenMenuView() instanceof FlashAudioMenuView) {
            ((FlashAudioMenuView) getCurrentChildrenMenuView()).changeCurrentUseMusicStatus(is);
        }
    }
}
