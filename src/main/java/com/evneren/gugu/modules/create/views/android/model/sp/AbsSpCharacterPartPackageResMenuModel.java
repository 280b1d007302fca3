/*
 * Serves as the base menu model for an SP part package list, where slot 0 is a shop entry and the
 * other slots are resource packages. Clicking a package clears its new tag if set, registers a
 * callback on the editor's LoadSpDiyDataManager and then asks that manager for the package info.
 * The callback turns each returned entry into a PartData chosen by the character's direction code
 * and posts them on the EventBus. Paging hooks do nothing here: refresh and loadMore report false
 * and onCallApi is empty.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsCharacterPartPackageResMenuModel;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsSpCharacterPartPackageResMenuModel extends AbsCharacterPartPackageResMenuModel {

    protected String title;
    protected int mSpType;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void onBeforeBind() {

    }


    @Override
    public Uri getPackageResImage(int position) {
        // Position 0 is reserved for the shop in both image and click handling, so it always shows
        // the fixed drawable. Other positions fall back to the parent's image lookup.
        if (position == 0) {
            return UriUtil.getUriForResourceId(R.drawable.fzd);
        } else {
            return super.getPackageResImage(position);
        }

    }

    @Override
    public String getPackageResName(int position) {
        // Items have an empty caption and a zero drawable id, so each slot's picture is supplied
        // by getPackageResImage.
        return "";
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public void onClickPackageRes(int position) {
        final EditorView editorView = getEditorView();
        // Without an editor view the click is ignored, because both the shop dialog and the data
        // manager are reached through it.
        if (editorView != null) {
            if (position == 0) {
                openShop(editorView);
            } else {
                final LoadSpDiyDataManager loadSpDiyDataManager = editorView.getLoadSpDiyDataManager();
                // A package flagged new has its tag removed through the manager before loading,
                // keyed by its id and its category id.
                if (resList.get(position).isNewTag()) {
                    loadSpDiyDataManager.removeTag(resList.get(position).getId(), 0, 0, resList.get(position).getCategory_id());
                }
                // The callback is set on the shared manager before the request below is sent, so
                // the reply for this package reaches this handler.
                loadSpDiyDataManager.setOnGetPackagePartInfoSuccessCallBack(new LoadSpDiyDataManager.OnGetPackagePartInfoSuccess() {
                    @Override
                    public void onGetPackagePartInfoSuccess(List<ResAllSteeringData> data) {
                        CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)");
                        if (data != null && data.size() > 0) {
                            CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)" + data.get(0).getCategory());
                            ArrayList<PartData> partsData = new ArrayList<>();
                            CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)" + getCharacterData());
                            CreateUtils.trace(this, "onGetPackagePartInfoSuccess(spdiy)" + (getCharacterData() != null ? getCharacterData().getCode() : null));
                            CreateUtils.tracerr(this, "onGetPackagePartInfoSuccess(spdiy)" + data.get(0).getRightFrontPartData());
                            if (getCharacterData() != null) {
                                if (data.size() > 0) {
                                    // Each entry adds at most one PartData. Direction code 1 takes
                                    // the front data, 2 or 4 the right-front data, and 3 or 5 the
                                    // right-back data. Any other code adds nothing, yet the
                                    // possibly empty list is still posted. For example, three
                                    // entries at code 4 give three right-front parts, posted
                                    // together as EditorEvent type 9.
                                    for (int i = 0; i < data.size(); i++) {
                                        // pick the part data matching the character's facing direction
                                        if (1 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                            partsData.add(data.get(i).getFrontPartData());
                                        } else if (2 == ConversionModelManager.getDirection(getCharacterData().getCode()) || 4 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                            partsData.add(data.get(i).getRightFrontPartData());
                                        } else if (3 == ConversionModelManager.getDirection(getCharacterData().getCode()) || 5 == ConversionModelManager.getDirection(getCharacterData().getCode())) {
                                            partsData.add(data.get(i).getRightBackPartData());
                                        }
                                    }
                                    EventBus.getDefault().post(new EditorEvent(9, partsData));
                                }
                            }
                        }
                    }

                });
                // The id is sent as a string, and the result arrives through the callback
                // registered above.
                loadSpDiyDataManager.getPackageInfo(String.valueOf(resList.get(position).getId()));
            }
        }

    }

    /**
     * Records the shop click and maps the character's gender to the dialog's code: "male" becomes
     * 1, "female" becomes 0 and anything else becomes 2. It then opens the clothing shop with 0 as
     * the second argument.
     */
    protected void openShop(EditorView editorView) {
        CreateUmengUtil.clickGoToSpShop();
        String gender = getCharacterData().getGender();
        if (gender.equals("male")) {
            gender = "1";
        } else if (gender.equals("female")) {
            gender = "0";
        } else {
            gender = "2";
        }

        // The dialog needs the activity's support fragment manager, so no shop opens when the view
        // has no activity.
        if (editorView.getActivity() != null) {
            ClothingStoreDialog dialog = ClothingStoreDialog.openClothingShop(gender, 0, editorView.getActivity().getSupportFragmentManager());
            dialog.setOnDismissListener(new ClothingStoreDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    boolean buySucc = SettingsManagement.user().getBoolean("key_buy",false);
                    if (buySucc) {
                    }
                }
            });
        }

    }

    @Override
    public boolean refresh() {
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }


    @Override
    protected void onCallApi(boolean is_refresh) {

    }

    /**
     * Guards against a null entry, so only a non-null item whose isNewTag is true shows the badge.
     */
    @Override
    public boolean hasItemNewTag(int position) {
        return resList.get(position) != null && resList.get(position).isNewTag();
    }
}
