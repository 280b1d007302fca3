/*
 * Screen that creates or edits a character across two fragment pages, the part editor and the card
 * page, which share one EditSpCharacterModel built from the launching intent's extras. The static
 * launchers fill those extras, using extra_type 2 for creation and 3 for editing, and start the
 * screen for result with request code 1005. Fragments drive navigation through the
 * IEditSpCharacterController methods. gotoPage swaps pages in android.R.id.content, goBack pops
 * the back stack or closes the screen, and back presses are offered to the visible page first.
 */
package com.evneren.gugu.modules.spdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.interfaces.IBackPressed;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.spdiy.controllers.IEditSpCharacterController;
import com.evneren.gugu.modules.spdiy.fragment.EditSpCharacterCardFragment;
import com.evneren.gugu.modules.spdiy.fragment.EditSpCharacterPartFragment;
import com.evneren.gugu.modules.spdiy.models.EditSpCharacterModel;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

import io.reactivex.Observable;

public class EditSpCharacterActivity extends BaseActivity implements IEditSpCharacterController {
    /**
     * Key of the guide flag, which is read in onCreate and handed to the card page when it is
     * first created.
     */
    private static final String EXTRA_IS_FROM_GUIDE = "EXTRA_IS_FROM_GUIDE";
    private EditSpCharacterModel editSpCharacterModel;
    private CharacterDrawable captureCharacterDrawable;

    private EditSpCharacterCardFragment editSpCharacterCardFragment;
    private EditSpCharacterPartFragment editSpCharacterPartFragment;

    public static void createCharacter(Activity activity, int sex, String name, boolean isFromGuide) {
        Intent intent = new Intent(activity, EditSpCharacterActivity.class);
        intent.putExtra("extra_type", 2);
        intent.putExtra("extra_sex", sex);
        intent.putExtra("extra_name", name);
        intent.putExtra(EXTRA_IS_FROM_GUIDE, isFromGuide);
        IntentUtil.startActivityFroResultWithAnim(activity, intent,
                1005);
    }

    /**
     * Starts through ContextProxy rather than IntentUtil and sets extra_is_create_card, which init
     * passes to setCreateCard. The guide flag stays false.
     */
    public static void createCharacterCard(ContextProxy proxy, int sex, String name) {
        Intent intent = new Intent(proxy.getContext(), EditSpCharacterActivity.class);
        intent.putExtra("extra_type", 2);
        intent.putExtra("extra_sex", sex);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_is_create_card", true);
        proxy.startActivityForResult(intent, 1005);
    }

    /**
     * Edit mode: scale travels as extra_boolean and arrives as the model's last constructor
     * argument, and thumbUrl becomes extra_avatar.
     */
    public static void editCharacter(Activity activity,
                                     String id,
                                     String name,
                                     int sex,
                                     String thumbUrl,
                                     String json,
                                     String thumb,
                                     boolean scale,
                                     boolean isFromGuide) {
        Intent intent = new Intent(activity, EditSpCharacterActivity.class);
        intent.putExtra("extra_type", 3);
        intent.putExtra("extra_character_id", id);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_sex", sex);
        intent.putExtra("extra_avatar", thumbUrl);
        intent.putExtra("extra_json", json);
        intent.putExtra("extra_thumb", thumb);
        intent.putExtra("extra_boolean", scale);
        intent.putExtra(EXTRA_IS_FROM_GUIDE, isFromGuide);
        IntentUtil.startActivityFroResultWithAnim(activity, intent,
                1005);
    }

    private boolean isFromGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        init(getIntent());
        // Read after init, which works because init only opens the part page; the card page, which
        // reads this flag, is created later in gotoPage.
        isFromGuide = getIntent() != null && getIntent().getBooleanExtra(EXTRA_IS_FROM_GUIDE, false);
    }

    @Override
    public void init(Intent intent) {
        // Kept apart from the model's bitmap manager, which scales with screen height; fragments
        // fetch it through getCaptureCharacterDrawable.
        captureCharacterDrawable = new CharacterDrawable(new GlideBitmapManager(GlideApp.with(this)).scale(-2.1474836E9f));
        // Missing extras fall back to type 2 and sex 1. Absent strings reach the model as null, as
        // in create mode, where no id, avatar, thumb or json is sent.
        int type = intent.getIntExtra("extra_type", 2);

        editSpCharacterModel = new EditSpCharacterModel(
                new GlideBitmapManager(GlideApp.with(this)).scaleWithScreenHeight(),
                type,
                intent.getIntExtra("extra_sex", 1),
                intent.getStringExtra("extra_character_id"),
                intent.getStringExtra("extra_name"),
                intent.getStringExtra("extra_avatar"),
                intent.getStringExtra("extra_thumb"),
                intent.getStringExtra("extra_json"),
                intent.getBooleanExtra("extra_boolean", false)
        );
        editSpCharacterModel.setCreateCard(intent.getBooleanExtra("extra_is_create_card", false));

        // The first page is not put on the back stack, so an unconsumed back press on it closes
        // the screen through goBack.
        gotoPage(EditSpCharacterPartFragment.class, false);
    }

    @Override
    public void onBackPressed() {
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(android.R.id.content); //可见碎片
        // goBack runs unless the visible page implements IBackPressed and returns true to consume
        // the press.
        if (visibleFragment == null || !visibleFragment.isVisible() || !(visibleFragment instanceof IBackPressed) || !((IBackPressed) visibleFragment).onBackPressed()) {
            goBack();
        }
    }

    @Override
    public EditSpCharacterModel getEditSpCharacterModel() {
        return editSpCharacterModel;
    }

    @Override
    public void gotoPage(Class<? extends Fragment> targetPageClass, boolean add2BackStack) {
        Fragment targetFragment = null;
        if (targetPageClass == EditSpCharacterCardFragment.class) {
            if (editSpCharacterCardFragment == null) {
                editSpCharacterCardFragment = EditSpCharacterCardFragment.newInstance(isFromGuide);
            }
            targetFragment = editSpCharacterCardFragment;
        } else if (targetPageClass == EditSpCharacterPartFragment.class) {
            if (editSpCharacterPartFragment == null) {
                editSpCharacterPartFragment = new EditSpCharacterPartFragment();
            }
            targetFragment = editSpCharacterPartFragment;
        }
        // 之前碎片状态未改变不跳转
        if (targetFragment != null && !targetFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (add2BackStack) {
                //如果设置了一个BackStack,那么每点击一次back遍会后退一个BackStack里面的fragment
                fragmentTransaction.addToBackStack(targetPageClass.getName());
            }
            // The class name serves as both fragment tag and back-stack entry name; the animations
            // are set before replace so they apply to it.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left).replace(android.R.id.content, targetFragment, targetPageClass.getName()).commit();
        }
    }

    @Override
    public void goBack() {
        // After state is saved, a fragment transaction would throw IllegalStateException, so the
        // press is dropped. Otherwise an empty back stack closes the screen.
        if (!getSupportFragmentManager().isStateSaved()) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                IntentUtil.closeActivity(this);
            }
        }
    }

    @Override
    public Observable<CharacterDrawable> getCharacterDrawable() {
        return editSpCharacterModel.loadCharacterDrawable();
    }

    @Override
    public CharacterDrawable getCaptureCharacterDrawable() {
        return captureCharacterDrawable;
    }

}
