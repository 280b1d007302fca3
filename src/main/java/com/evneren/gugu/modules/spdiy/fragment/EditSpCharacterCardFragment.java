/*
 * Drives a screen for editing a character: a name field, an avatar, a rendered character with a
 * turn button, and a horizontal strip of actions loaded for that character. The hosting activity,
 * when it implements IEditSpCharacterController, supplies the shared EditSpCharacterModel and the
 * character drawables. Edits to name, action or direction are written into that model, and part or
 * direction changes flag it as needing a character update. Saving runs one RxJava chain on the io
 * scheduler that renders images, writes JSON, uploads the gathered files and sends the edit to the
 * role repository. It then either closes the activity with a result or first builds a role card
 * and opens the user-info editor.
 */
package com.evneren.gugu.modules.spdiy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.beginner.CharacterActionGuide;
import com.evneren.gugu.common.widget.beginner.CharacterTurnGuide;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.BatchUploadInfo;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.exception.CharacterException;
import com.evneren.gugu.modules.character.impl.ImagePlaceHolderPaint;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.character.inf.ICamera;
import com.evneren.gugu.modules.character.inf.IPlaceHolderPaint;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.card.CharacterCardUtil;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditUserinfoActivity;
import com.evneren.gugu.modules.spdiy.controllers.IEditSpCharacterController;
import com.evneren.gugu.modules.spdiy.dialog.LoginToSaveCharacterDialog;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;
import com.evneren.gugu.modules.spdiy.models.EditSpCharacterModel;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the turn-around button; each action item handles its
 * own click in ActionHolder.
 */
public class EditSpCharacterCardFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Created once per fragment instance in onCreateView and reused when the view is rebuilt, so
     * its data and empty state stay until initActionMenu replaces them.
     */
    private EmptyRecyclerAdapter adapter;
    /**
     * The hosting activity, cast in onActivityCreated; it stays null when the activity does not
     * implement the interface, and then every guarded edit, back and save action does nothing.
     */
    private IEditSpCharacterController controller;
    private OldBackTitleBar btbTitle;
    private ImageView ivBackground;
    private ImageView ivCharacter;
    private SimpleDraweeView sdvAvatar;
    private EditText etName;
    private RecyclerView rvAction;
    private ImageView ivTurnAround;
    private View rootView;
    /**
     * Set only through newInstance; when true, a successful save always goes on to card creation,
     * whatever the model's isCreateCard says.
     */
    private boolean isFromGuide = false;

    public static EditSpCharacterCardFragment newInstance(boolean isFromGuide){
        EditSpCharacterCardFragment fragment = new EditSpCharacterCardFragment();
        fragment.isFromGuide = isFromGuide;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_sp_character_card, container, false);
        btbTitle = (OldBackTitleBar) rootView.findViewById(R.id.titleBar);

        ivBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        ivCharacter = (ImageView) rootView.findViewById(R.id.iv_character);
        sdvAvatar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_avatar);
        etName = (EditText) rootView.findViewById(R.id.et_name);
        rvAction = (RecyclerView) rootView.findViewById(R.id.rv_content);
        ivTurnAround = (ImageView) rootView.findViewById(R.id.iv_turn_around);

        // Back is handed to the controller, while the title bar's action text starts the same save
        // that onUserChanged can start again after a login.
        btbTitle.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onBack(OldBackTitleBar titleBar, ImageView img) {
                if(controller != null){
                    controller.goBack();
                }
            }

            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView txtActionText) {
                saveCharacterCard();
            }
        });
        // Below API 18 the character view is switched to a software layer; this happens before
        // setCharacter attaches the character drawable to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Each edit copies the full text into the model, so the model's name is current when
        // saveCharacterCard checks it for emptiness. The setText in onActivityCreated also passes
        // through here, since the controller is assigned just before it.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(controller != null){
                    controller.getEditSpCharacterModel().setName(s.toString());
                }
            }
        });
        ivTurnAround.setOnClickListener(this);
        rvAction.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Each action item gets a 5dp gap on its left and none on the other sides; dp5 is
        // converted once when the decoration is created.
        rvAction.addItemDecoration(new RecyclerView.ItemDecoration() {
            int dp5 = DisplayUtils.dp2px(5);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(dp5, 0, 0, 0);
            }
        });
        if(adapter == null){
            adapter = new EmptyRecyclerAdapter();
            adapter.setEmptyBackgroundColor(R.color.transparent);
            // Registers a single item type: every SpDiyPackage.ActionList in the adapter is bound
            // by an ActionHolder inflated from item_sp_character_change_action.
            adapter.addRegister(new AbsSingleRecyclerRegister<SpDiyPackage.ActionList>(R.layout.item_sp_character_change_action){

                @Override
                public BaseRecyclerHolder<SpDiyPackage.ActionList> onCreateHolder(View itemView, int design) {
                    return new ActionHolder(itemView, design);
                }

                @Override
                public Class<? extends SpDiyPackage.ActionList> getDataClass() {
                    return SpDiyPackage.ActionList.class;
                }
            });
            // The retry listener reloads with whatever characterDrawable holds when it is clicked,
            // i.e. the drawable stored by setCharacter.
            adapter.setOnLoadingAgainListener(v -> initActionMenu(characterDrawable));
        }
        rvAction.setAdapter(adapter);
        return rootView;
    }

    /**
     * Stored by setCharacter once the controller's drawable arrives and cleared in onDestroyView;
     * the action menu, the action clicks and turnAround all read it.
     */
    private CharacterDrawable characterDrawable;

    /**
     * Loads the actions for the character's action part. On the io scheduler it looks up the part
     * and requests the list from SpCharacterApi, then fills the adapter on the main thread. The
     * adapter's empty state is set to 0 while loading, 2 when the list comes back empty and 1 on
     * any error.
     */
    private void initActionMenu(CharacterDrawable characterDrawable){
        Observable.just(characterDrawable)
                .observeOn(Schedulers.io())
                .flatMap(new Function<CharacterDrawable, ObservableSource<List<SpDiyPackage.ActionList>>>() {
                    @Override
                    public ObservableSource<List<SpDiyPackage.ActionList>> apply(CharacterDrawable characterDrawable) throws Exception {
                        String classId = "0";
                        // category 4 holds the character's action part
                        for(PartData part : characterDrawable.getCharacterData().getAllUniqueData()){
                            if(part.getCategoryId() == 4){
                                classId = part.getResId();
                                // Only the first matching part is used, even if several parts
                                // share category 4.
                                break;
                            }
                        }
                        // With no category-4 part the id stays "0" and is tested by
                        // StringUtils.isUnsetID; an unset id ends the chain with a
                        // CharacterException, which the error handler shows as a toast.
                        if(StringUtils.isUnsetID(classId)){
                            throw new CharacterException(ResourcesUtils.getString(R.string.sp_character_error_no_found_action));
                        }
                        return SpCharacterApi.getSpCharacterActionList(classId);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when the chain is subscribed: an attached fragment shows the
                        // loading state, and a fragment that is no longer added disposes the
                        // subscription before any request is made.
                        if(isAdded() && !disposable.isDisposed()){
                            if(adapter != null){
                                adapter.setEmpty(0, 0, 0);
                            }
                        }else if(!isAdded()){
                            disposable.dispose();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<SpDiyPackage.ActionList>>bindToLifecycle())
                .subscribe(new Consumer<List<SpDiyPackage.ActionList>>() {
                    @Override
                    public void accept(List<SpDiyPackage.ActionList> actionLists) throws Exception {
                        // The whole list is replaced on each load, so a retry does not append the
                        // same actions twice.
                        if(adapter != null){
                            adapter.clearData();
                            adapter.addDataList(actionLists);
                            if(adapter.getSrcDataCount() > 0){
                                adapter.cancelEmpty();
                            }else {
                                adapter.setEmpty(2, 0, 0);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // Only CharacterException messages reach the user, such as the missing
                        // action part; other errors are only logged before the error state is set.
                        if(throwable instanceof CharacterException){
                            ToastUtils.show(throwable.getMessage());
                        }
                        adapter.setEmpty(1, 0, 0);
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs once the activity exists, so the controller can be taken from it. The loading state
        // is shown first, then the model's sex, avatar and name fill the views before setCharacter
        // requests the drawable. The beginner guides run whether or not a controller was found:
        // the turn guide first, then the action guide from its callback.
        super.onActivityCreated(savedInstanceState);
        if(getActivity() instanceof IEditSpCharacterController){
            adapter.setEmpty(0, 0, 0);
            controller = (IEditSpCharacterController) getActivity();
            setSex(controller.getEditSpCharacterModel().getSex());
            sdvAvatar.setImageURI(controller.getEditSpCharacterModel().getAvatarUri());
            etName.setText(controller.getEditSpCharacterModel().getName());
            // Puts the cursor after the restored name.
            etName.setSelection(etName.length());
            setCharacter();
        }
        CharacterTurnGuide.show(ivTurnAround, page -> CharacterActionGuide.show(rvAction));
    }

    /**
     * sex 1 selects the boy background, text colors and name background; every other value,
     * including 0, takes the girl set.
     */
    private void setSex(int sex){
        if(sex == 1){
            ivBackground.setImageResource(R.drawable.bg_edit_character_boy);
            etName.setTextColor(ResourcesUtils.getColor(R.color.color_7a8396));
            etName.setHintTextColor(ResourcesUtils.getColor(R.color.color_bbc1cf));
            etName.setBackgroundResource(R.drawable.bg_edit_character_name_boy);
        }else{
            ivBackground.setImageResource(R.drawable.bg_edit_character_girl);
            etName.setTextColor(ResourcesUtils.getColor(R.color.color_684052));
            etName.setHintTextColor(ResourcesUtils.getColor(R.color.color_c4abb2));
            etName.setBackgroundResource(R.drawable.bg_edit_character_name_girl);
        }
    }

    /**
     * Needs controller to be set, since it calls it at once. Waits for the controller's drawable
     * with bindLoadingAndLife handling the loading indicator and lifecycle, then prepares the
     * drawable, shows it and loads the action menu; failures are logged and shown as a toast.
     */
    private void setCharacter(){
        controller.getCharacterDrawable()
                .compose(this.<CharacterDrawable>bindLoadingAndLife(null, false))
                .subscribe(new Consumer<CharacterDrawable>() {
                    @Override
                    public void accept(CharacterDrawable cDrawable) throws Exception {
                        characterDrawable = cDrawable;
                        // The camera is reset before the offset is applied, so each time the
                        // screen shows the character it starts from the default view, with a
                        // content offset of (0, 20dp) when the camera is a MaxScenesCamera.
                        characterDrawable.getCamera().reset();
                        if(characterDrawable.getCamera() instanceof MaxScenesCamera){
                            ((MaxScenesCamera)characterDrawable.getCamera()).setContentOffset(0, DisplayUtils.dp2px(20));
                        }
                        IPlaceHolderPaint placeHolderPaint;
                        // The model's placeholder paint is used when a controller exists, with the
                        // default_character image as fallback.
                        if(controller != null){
                            placeHolderPaint = controller.getEditSpCharacterModel().getPlaceHolderPaint();
                        }else {
                            placeHolderPaint = new ImagePlaceHolderPaint(R.drawable.default_character);
                        }
                        characterDrawable.setPlaceHolderPaint(placeHolderPaint);
                        ivCharacter.setImageDrawable(characterDrawable);
                        // The action menu is loaded only after the drawable is stored and shown,
                        // because it reads the drawable's category-4 part.
                        initActionMenu(characterDrawable);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // accountChangedUtil comes from BaseFragment and is asked on every resume to check whether
        // the user changed.
        accountChangedUtil.checkUserChanged();
    }

    @Override
    @Nullable
    public String getPageName() {
        return "3jscjwc";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the drawable along with the view; the adapter and its data are kept for the next
        // onCreateView.
        characterDrawable = null;
    }

    /**
     * Binds one action thumbnail and keeps a single selection across the adapter; picking an
     * action fetches its parts and applies them to the character.
     */
    private class ActionHolder extends BaseRecyclerHolder<SpDiyPackage.ActionList> implements View.OnClickListener{

        private SimpleDraweeView sdvAction;

        ActionHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // The item's root view is used as the image itself; when it is not a SimpleDraweeView,
            // sdvAction stays null and no click listener is set.
            if(itemView instanceof SimpleDraweeView){
                sdvAction = (SimpleDraweeView) itemView;
                sdvAction.setOnClickListener(this);
            }
        }

        @Override
        public void setData(SpDiyPackage.ActionList actionList) {
            super.setData(actionList);
            if(actionList != null){
                sdvAction.setSelected(actionList.isSelect());
                // The thumbnail URL is passed through QiniuUtil.fixQiniuPublicUrl with the
                // arguments 75 and 117 before loading.
                sdvAction.setImageURI(QiniuUtil.fixQiniuPublicUrl(actionList.getTitle_thumb(), 75, 117));
            }
        }

        @Override
        public void onClick(View v) {
            // Clicking the selected action, or a holder without data, does nothing. Otherwise
            // every item is deselected, this one is selected and the list is redrawn before the
            // request starts, so the highlight moves even if loading the parts later fails.
            if(getData() != null && !getData().isSelect() && adapter != null){
                for(int i = 0; i < adapter.getSrcDataCount(); i++){
                    ((SpDiyPackage.ActionList)adapter.getDataByPosition(i)).setSelect(false);
                }
                getData().setSelect(true);
                adapter.notifyDataSetChanged();

                // Fetches the parts for the chosen action and zips them with the character's
                // current direction, so each entry contributes the part for the pose being shown.
                SpCharacterApi.getSpCharacterClothActionInfo(getData().getId())
                        .observeOn(Schedulers.io())
                        .zipWith(Observable.just(characterDrawable).map(cd -> cd.getCharacterData().getDirection()),
                                new BiFunction<List<ResAllSteeringData>, Integer, List<PartData>>() {
                                    @Override
                                    public List<PartData> apply(List<ResAllSteeringData> resAllSteeringData, Integer direction) throws Exception {
                                        // Example: with direction 4 and three entries the result
                                        // holds three right-front parts; direction 1 takes front
                                        // parts and 3 or 5 take right-back ones. Any other
                                        // direction adds nothing and returns an empty list. A null
                                        // or empty response throws CharacterException, shown as a
                                        // toast.
                                        if(resAllSteeringData != null && resAllSteeringData.size() > 0){
                                            List<PartData> partDatas = new ArrayList<>();
                                            if(resAllSteeringData.size() > 0){
                                                for(int i = 0; i < resAllSteeringData.size(); i++){
                                                    if(1 == direction){
                                                        partDatas.add(resAllSteeringData.get(i).getFrontPartData());
                                                    }else if(2 == direction || 4 == direction){
                                                        partDatas.add(resAllSteeringData.get(i).getRightFrontPartData());
                                                    }else if(3 == direction || 5 == direction){
                                                        partDatas.add(resAllSteeringData.get(i).getRightBackPartData());
                                                    }
                                                }
                                                return partDatas;
                                            }
                                        }
                                        throw new CharacterException(ResourcesUtils.getString(R.string.sp_character_error_phiz_no_support_direction));
                                    }
                                })
                        .compose(EditSpCharacterCardFragment.this.<List<PartData>>bindLoadingAndLife(null, false))
                        .subscribe(new Consumer<List<PartData>>() {
                            @Override
                            public void accept(List<PartData> partDatas) throws Exception {
                                if(characterDrawable != null){
                                    // When changePart reports a change, the model is flagged for a
                                    // character update, which makes saveCharacterCard re-render
                                    // the images and rewrite the JSON.
                                    if(characterDrawable.changePart(partDatas)){
                                        if(controller != null){
                                            controller.getEditSpCharacterModel().setNeedUpdateCharacter(true);
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                if(throwable instanceof CharacterException){
                                    ToastUtils.show(throwable.getMessage());
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the turn-around button is routed here; other ids are ignored.
        switch (v.getId()){
            case R.id.iv_turn_around:
                turnAround();
                break;
        }
    }

    private void turnAround(){
        // Does nothing until setCharacter has stored a drawable with character data. Example:
        // direction 2 becomes 4, while 4, 3 and 5 all fall to the default and return to 1.
        if(characterDrawable != null && characterDrawable.getCharacterData() != null){
            int direction = characterDrawable.getCharacterData().getDirection();
            // 1 -> 2 -> 4, anything else goes back to 1
            switch (direction){
                case 1:
                    direction = 2;
                    break;
                case 2:
                    direction = 4;
                    break;
                default:
                    direction = 1;
                    break;
            }
            // The turn runs on the io scheduler; on success the model is flagged for a character
            // update so the next save renders and uploads the new pose.
            characterDrawable.turnAround(direction)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<Integer>bindLoadingAndLife(null, false))
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if(controller != null){
                                controller.getEditSpCharacterModel().setNeedUpdateCharacter(true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            if(throwable instanceof CharacterException){
                                ToastUtils.show(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        // A login reported here starts the save again, so a save that stopped at the login dialog
        // goes on without another tap.
        if(isLogin){
            saveCharacterCard();
        }
    }

    /**
     * Checks run in order: an empty name stops with a toast, a model that need not be saved just
     * closes the activity, and a logged-out user gets the login dialog. Then one chain gathers
     * files into a map, uploads them, saves the character through the repository and routes to the
     * next screen.
     */
    private void saveCharacterCard() {
        if(controller != null){
            if(TextUtils.isEmpty(controller.getEditSpCharacterModel().getName())){
                ToastUtils.show(R.string.sp_character_error_no_input_name);
                return;
            }
            if(!controller.getEditSpCharacterModel().isShouldSave()){
                IntentUtil.closeActivity(getActivity());
                return;
            }
            if(!SettingsManagement.isLogin()){
                new LoginToSaveCharacterDialog().show(getChildFragmentManager(), "login");
                return;
            }
            // The same map passes through every step and each step may add to it, keyed by remote
            // path with the local file as value; the LinkedHashMap keeps the order title
            // thumbnail, card, avatar, character JSON.
            Observable.just(new LinkedHashMap<String, File>())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<Map<String, File>, ObservableSource<Map<String, File>>>() {
                        @Override
                        public ObservableSource<Map<String, File>> apply(Map<String, File> uploadMap) throws Exception {
                            // The title thumbnail is re-rendered only when the model is flagged
                            // for a character update; otherwise the existing path is kept and
                            // nothing is added.
                            if(controller != null &&
                                    controller.getCaptureCharacterDrawable() != null &&
                                    controller.getEditSpCharacterModel() != null &&
                                    controller.getEditSpCharacterModel().isNeedUpdateCharacter() &&
                                    controller.getEditSpCharacterModel().getCharacterDrawable() != null){
                                EditSpCharacterModel model = controller.getEditSpCharacterModel();
                                CharacterDrawable characterDrawable = model.getCharacterDrawable();
                                CharacterDrawable captureCharacterDrawable = controller.getCaptureCharacterDrawable();
                                // The separate capture drawable is loaded with the edited
                                // character data and rendered at 1024x1024 through a new
                                // MaxScenesCamera that copies only the mirror flag, so the
                                // on-screen camera and its offset are not used.
                                captureCharacterDrawable.setCharacter(characterDrawable.getCharacterData());
                                ICamera camera = new MaxScenesCamera();
                                camera.setMirror(captureCharacterDrawable.getCamera().isMirror());
                                return captureCharacterDrawable.capture(1024, 1024, camera, characterDrawable.getBackgroundPaint(), characterDrawable.getPlaceHolderPaint())
                                        .map(new Function<Bitmap, Map<String, File>>() {
                                            @Override
                                            public Map<String, File> apply(Bitmap bitmap) throws Exception {
                                                // The new file gets a name built from a random
                                                // number and is written to the server directory
                                                // first; only then is the old thumbnail's local copy
                                                // deleted and the model pointed at the new remote
                                                // path.
                                                String oldPath = model.getTitleThumb();
                                                String fileName = QiniuUtil.newCharacterTitleFileName(true, SecureUtil.getRandomInt(), ".png");
                                                String qiniuPath = QiniuUtil.newQiniuCharacterTitlePath(fileName);
                                                File file = FileUtil.newFile(FileUtil.getServerDir(), qiniuPath);
                                                FileUtil.saveBitmapToFile(bitmap, ".png", file);
                                                if(!TextUtils.isEmpty(oldPath)){
                                                    FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(oldPath));
                                                }
                                                model.setTitleThumb(qiniuPath);
                                                uploadMap.put(qiniuPath, file);
                                                return uploadMap;
                                            }
                                        });
                            }
                            return Observable.just(uploadMap);
                        }
                    })
                    .flatMap(new Function<Map<String, File>, ObservableSource<Map<String, File>>>() {
                        @Override
                        public ObservableSource<Map<String, File>> apply(Map<String, File> uploadMap) throws Exception {
                            // Works like the title step but also requires isCardCharacter and
                            // renders through CharacterCardUtil; the card path is sent to the
                            // repository only for card characters.
                            if(controller != null &&
                                    controller.getCaptureCharacterDrawable() != null &&
                                    controller.getEditSpCharacterModel() != null &&
                                    controller.getEditSpCharacterModel().isNeedUpdateCharacter() &&
                                    controller.getEditSpCharacterModel().getCharacterDrawable() != null &&
                                    controller.getEditSpCharacterModel().isCardCharacter()){
                                EditSpCharacterModel model = controller.getEditSpCharacterModel();
                                CharacterDrawable characterDrawable = model.getCharacterDrawable();
                                CharacterDrawable captureCharacterDrawable = controller.getCaptureCharacterDrawable();
                                captureCharacterDrawable.setCharacter(characterDrawable.getCharacterData());
                                return CharacterCardUtil.captureCardCharacter(captureCharacterDrawable)
                                        .map(new Function<Bitmap, Map<String, File>>() {
                                            @Override
                                            public Map<String, File> apply(Bitmap bitmap) throws Exception {
                                                String oldPath = model.getCard();
                                                String fileName = QiniuUtil.newCharacterCardFileName(SecureUtil.getRandomInt(), ".png");
                                                String qiniuPath = QiniuUtil.newQiniuCharacaterCardPath(fileName);
                                                File file = FileUtil.newFile(FileUtil.getServerDir(), qiniuPath);
                                                FileUtil.saveBitmapToFile(bitmap, ".png", file);
                                                if(!TextUtils.isEmpty(oldPath)){
                                                    FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(oldPath));
                                                }
                                                model.setCard(qiniuPath);
                                                uploadMap.put(qiniuPath, file);
                                                return uploadMap;
                                            }
                                        });
                            }
                            return Observable.just(uploadMap);
                        }
                    })
                    .doOnNext(new Consumer<Map<String, File>>() {
                        @Override
                        public void accept(Map<String, File> uploadMap) throws Exception {
                            // A locally picked avatar is added under a path built from its file
                            // name, and the model's avatar is set to that path. If the file is
                            // gone, the chain stops with a ToastException that ends in the error
                            // handler's toast.
                            if(controller != null && controller.getEditSpCharacterModel() != null){
                                EditSpCharacterModel model = controller.getEditSpCharacterModel();
                                if(model.isLocalAvatar()){
                                    File localAvatar = model.getLocalAvatar();
                                    if(localAvatar != null && localAvatar.exists()){
                                        String qiniuPath = QiniuUtil.newQiniuCharacterAvatarPath(localAvatar.getName());
                                        model.setAvatar(qiniuPath);
                                        uploadMap.put(qiniuPath, localAvatar);
                                    }else {
                                        throw new ToastException(R.string.sp_character_error_avatar_missing);
                                    }
                                }
                            }
                        }
                    }).doOnNext(new Consumer<Map<String, File>>() {
                        @Override
                        public void accept(Map<String, File> uploadMap) throws Exception {
                            // Writes the character data, with the model's id and name set into it,
                            // as JSON to a new file with a random-number name. The old JSON's
                            // local copy is deleted only when its key differs from the new one, so
                            // the file just written is never removed.
                            if(controller != null &&
                                    controller.getEditSpCharacterModel() != null &&
                                    controller.getEditSpCharacterModel().isNeedUpdateCharacter() &&
                                    controller.getEditSpCharacterModel().getCharacterDrawable() != null) {
                                EditSpCharacterModel model = controller.getEditSpCharacterModel();
                                CharacterDrawable characterDrawable = model.getCharacterDrawable();

                                String newKey = QiniuUtil.newQiniuCharacterJsonPath(QiniuUtil.
                                        newCharacterJsonFileName(true, SecureUtil.getRandomInt()));
                                String oldKey = model.getCharacterJson();
                                File uploadFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(newKey));
                                CharacterData data = characterDrawable.getCharacterData();
                                data.setDbId(model.getCharacterId());
                                data.setName(model.getName());
                                FileUtil.writeStrToFile(JSONHelper.toJson(data.toJSON(null)), uploadFile);
                                if (!TextUtils.isEmpty(oldKey) && !newKey.equals(oldKey)) {
                                    FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(oldKey));
                                }
                                model.setCharacterJson(newKey);
                                uploadMap.put(newKey, uploadFile);
                            }
                        }
                    })
                    .flatMap(new Function<Map<String, File>, ObservableSource<? extends Serializable>>() {
                        @Override
                        public ObservableSource<? extends Serializable> apply(Map<String, File> uploadMap) throws Exception {
                            // With nothing to upload the chain emits true and goes straight to the
                            // repository. Otherwise only progress reports whose total percent
                            // equals 1 pass the filter, so the repository call waits until the
                            // upload is complete.
                            if(uploadMap.size() > 0){
                                return FileUploadManager.uploadProgress(uploadMap)
                                        .filter(new Predicate<BatchUploadInfo>() {
                                            @Override
                                            public boolean test(BatchUploadInfo uploadInfo) throws Exception {
                                                return uploadInfo.getTotalPercent() == 1;
                                            }
                                        });
                            }
                            return Observable.just(true);
                        }
                    })
                    .flatMap(new Function<Serializable, ObservableSource<? extends Serializable>>() {
                        @Override
                        public ObservableSource<? extends Serializable> apply(Serializable result) throws Exception {
                            // When the model still needs saving, the edit is sent with the current
                            // paths, and the card path only for card characters (null otherwise).
                            // The id the repository returns is stored back into the model, so card
                            // creation and later saves use it.
                            if(controller != null && controller.getEditSpCharacterModel() != null && controller.getEditSpCharacterModel().isShouldSave()){
                                EditSpCharacterModel model = controller.getEditSpCharacterModel();
                                return RepositoryProvider.providerCharacterRoleRepo()
                                        .editSpCharacter(model.getCharacterId(), model.getName(), model.getSex(), model.getTitleThumb(), model.getCharacterJson(),
                                                model.getAvatar(), model.isCardCharacter() ? model.getCard() : null)
                                        .doOnNext(new Consumer<String>() {
                                            @Override
                                            public void accept(String s) throws Exception {
                                                LogUtils.d("character id:" + s);
                                                if(controller.getEditSpCharacterModel() != null){
                                                    controller.getEditSpCharacterModel().setCharacterId(s);
                                                }
                                            }
                                        });
                            }
                            return Observable.just(true);
                        }
                    })
                    .compose(this.<Serializable>bindLoadingAndLife(null, false))
                    .subscribe(new Consumer<Serializable>() {
                        @Override
                        public void accept(Serializable serializable) throws Exception {
                            // After a save the has-created-role flag is set. An entry from the
                            // guide, or a model asking for card creation, goes on to
                            // gotoCreateCharacterCard; otherwise the activity closes with a
                            // result.
                            Settings.setHasCreatedRole();
                            if(isFromGuide){
                                gotoCreateCharacterCard();
                            }else{
                                if(controller.getEditSpCharacterModel() != null && controller.getEditSpCharacterModel().isCreateCard()){
                                    gotoCreateCharacterCard();
                                }else {
                                    saveCharacterSuccess();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    /**
     * Only acts while the fragment is added: shows the success toast, returns RESULT_OK with the
     * model's mode under "extra_type" when a model exists, and closes the activity.
     */
    private void saveCharacterSuccess() {
        if(isAdded()){
            ToastUtils.show(R.string.create_save_success);
            if(getActivity() != null){
                Intent data = new Intent();
                if(controller.getEditSpCharacterModel() != null){
                    data.putExtra("extra_type",controller.getEditSpCharacterModel().getMode());
                }
                getActivity().setResult(Activity.RESULT_OK,data);
                IntentUtil.closeActivity(getActivity());
            }
        }
    }

    /**
     * Builds a RoleCardInfo from the saved character and the user profile, renders the card image
     * to a local file on the io scheduler, then opens the user-info editor with it. It runs after
     * the character save, so the model already holds the returned character id.
     */
    private void gotoCreateCharacterCard(){
        if(controller.getEditSpCharacterModel() != null){
            Observable.just(controller.getEditSpCharacterModel())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<EditSpCharacterModel, ObservableSource<RoleCardInfo>>() {
                        @Override
                        public ObservableSource<RoleCardInfo> apply(EditSpCharacterModel model) throws Exception {
                            final RoleCardInfo cardInfo = new RoleCardInfo();
                            cardInfo.characterId = controller.getEditSpCharacterModel().getCharacterId();
                            cardInfo.sex = controller.getEditSpCharacterModel().getSex();
                            UserProfile userProfile = SettingsManagement.user().getUserProfile();
                            if(userProfile != null){
                                cardInfo.name = userProfile.nickname;
                                cardInfo.birthday = userProfile.birthday;
                                // A birthday is kept only when it splits on "-" into exactly three
                                // parts; an empty value or one with two parts becomes null.
                                if(TextUtils.isEmpty(cardInfo.birthday) || cardInfo.birthday.split("-").length != 3){
                                    cardInfo.birthday = null;
                                }
                            }
                            CharacterDrawable characterDrawable = model.getCharacterDrawable();
                            CharacterDrawable captureCharacterDrawable = controller.getCaptureCharacterDrawable();
                            captureCharacterDrawable.setCharacter(characterDrawable.getCharacterData());
                            // The card image is written under the server directory and imageUrl
                            // receives that remote-style path; this chain itself uploads nothing.
                            return CharacterCardUtil.captureCardCharacter(captureCharacterDrawable)
                                    .map(new Function<Bitmap, RoleCardInfo>() {
                                        @Override
                                        public RoleCardInfo apply(Bitmap bitmap) throws Exception {
                                            String fileName = QiniuUtil.newCharacterCardFileName(SecureUtil.getRandomInt(), ".png");
                                            String qiniuPath = QiniuUtil.newQiniuCharacaterCardPath(fileName);
                                            File file = FileUtil.newFile(FileUtil.getServerDir(), qiniuPath);
                                            FileUtil.saveBitmapToFile(bitmap, ".png", file);
                                            cardInfo.imageUrl = qiniuPath;
                                            return cardInfo;
                                        }
                                    });
                        }
                    })
                    .compose(this.<RoleCardInfo>bindLoadingAndLife(null, false))
                    .subscribe(new Consumer<RoleCardInfo>() {
                        @Override
                        public void accept(RoleCardInfo roleCardInfo) throws Exception {
                            // Opens the user-info editor with the card data, then closes this
                            // activity with its result.
                            if(getActivity()!=null){
                                EditUserinfoActivity.open(new ContextProxy(getActivity()), roleCardInfo, true);
                                saveCharacterSuccess();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            // Errors still end in saveCharacterSuccess, because the character
                            // itself was already saved before this step.
                            saveCharacterSuccess();
                        }
                    });
        }
    }
}
