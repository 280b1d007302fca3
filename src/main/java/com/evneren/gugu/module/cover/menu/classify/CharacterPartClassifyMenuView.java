/*
 * Tab menu for editing one selected character. The action, clothing, hairstyle, face and look tabs
 * each map to a children menu built from the shared CharacterEntityData and peekHeight, and the ok
 * tab ends character selection. Clicks pass the tab id to the inherited showChildrenMenuView, and
 * createChildrenMenuView supplies the view for that id. The constructor opens the action tab
 * first. Back goes to the base handler first, then cancels character selection on a cover root.
 */
package com.evneren.gugu.module.cover.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.children.character.ActionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.ClothingChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.ExpressionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.FaceChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.HairstyleChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.lib.core.app.DisplayUtils;

@SuppressLint("ViewConstructor")
public class CharacterPartClassifyMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    private CharacterEntityData characterData;
    @Px
    private int peekHeight;

    public CharacterPartClassifyMenuView(@NonNull Context context, CharacterEntityData characterData, @Px int peekHeight) {
        super(context);
        // Both fields must be set before the showChildrenMenuView call below, because
        // createChildrenMenuView passes them into every child it builds.
        this.characterData = characterData;
        this.peekHeight = peekHeight;
        showChildrenMenuView(R.id.tv_menu_action);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_creation_menu_classify_character, null);
        view.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_clothing).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_hairstyle).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_face).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_look).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_ok).setOnClickListener(this);
        // Each TextView tab in the left menu gets one sixth of the screen width less 1dp. For
        // example, on a 1080px-wide screen where dp2px(1.0F) gives 3px, each tab is 180 - 3 =
        // 177px. Children of other types keep their layout width.
        ViewGroup leftMenuViewGroup = (ViewGroup) view.findViewById(R.id.layout_left_menu);
        for (int i = 0; i < leftMenuViewGroup.getChildCount(); i++) {
            View menuView = leftMenuViewGroup.getChildAt(i);
            if (menuView instanceof TextView) {
                menuView.getLayoutParams().width =
                        DisplayUtils.getWidthPixels() / 6 - DisplayUtils.dp2px(1.0F);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int menuId) {
        IChildrenMenuView menuView = null;
        switch (menuId) {
            case R.id.tv_menu_action:
                menuView = new ActionChildrenMenuView(getContext(), characterData, peekHeight);
                break;
            case R.id.tv_menu_clothing:
                menuView = new ClothingChildrenMenuView(getContext(), characterData, peekHeight);
                break;
            case R.id.tv_menu_hairstyle:
                menuView = new HairstyleChildrenMenuView(getContext(), characterData, peekHeight);
                break;
            case R.id.tv_menu_face:
                menuView = new FaceChildrenMenuView(getContext(), characterData, peekHeight);
                break;
            case R.id.tv_menu_look:
                menuView = new ExpressionChildrenMenuView(getContext(), characterData, peekHeight);
                break;
            // The ok tab builds no view and returns null. It only ends selection:
            // cancelSelectCharacter on a cover root, or cancelSelectEntity on any other non-null
            // root.
            case R.id.tv_menu_ok:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).cancelSelectCharacter();
                } else if (getMenuRootView() != null) {
                    getMenuRootView().cancelSelectEntity();
                }
                break;
        }
        return menuView;
    }

    @Override
    public boolean onBackPressed() {
        // A true result from the base handler ends handling. Otherwise a cover root cancels the
        // selection and consumes back, and any other root gets false so the event passes on.
        if (super.onBackPressed()) {
            return true;
        }
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).cancelSelectCharacter();
            return true;
        }
        return false;
    }
}
