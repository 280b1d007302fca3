/*
 * Lets the user edit a copy of the character from the host activity by turning it around and
 * picking an action from a horizontal list loaded from the server. The copy is written back to the
 * controller's model only on confirm. When the activity is ready, setCharacter fetches and copies
 * the drawable, shows it, then calls initActionMenu. initActionMenu finds the character's action
 * part and requests the matching action list. Tapping an item in that list, or the turn-around
 * text, changes the shared characterDrawable and sets isChange. All four Rx streams record their
 * subscription in disposable and disposables, and every stream checks isAdded before doing work.
 */
package com.evneren.gugu.modules.spdiy.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.exception.CharacterException;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.controllers.IEditSpCharacterController;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换动作
 */

public class EditSpCharacterActionFragment extends BaseFragment {
    private View rootView;
    private BackTitleBar backTitleBar;
    private ImageView ivCharacter;
    private TextView tvTurnAround;
    private RecyclerView rvMenu;

    /**
     * Survives view recreation because onCreateView only builds it when it is null, so its
     * register and retry listener are added once.
     */
    private EmptyRecyclerAdapter adapter;
    /**
     * The host activity, set only if it implements IEditSpCharacterController; while null, the
     * title-bar action does nothing and no character is loaded.
     */
    private IEditSpCharacterController controller;
    /**
     * A single field shared by all four streams. Each new subscription overwrites it, and every
     * subscription is also kept in disposables, which onDestroyView clears.
     */
    private Disposable disposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set after a successful turn or action change; onClickActionText writes characterDrawable
     * into the model only when this is true.
     */
    private boolean isChange;
    /**
     * The copy made by makeCopy in setCharacter; turnAround and ActionHolder change this object,
     * and it is null until the first load succeeds.
     */
    private CharacterDrawable characterDrawable;

    /**
     * Binds views and listeners only; loading waits for onActivityCreated, where the controller
     * becomes available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_edit_sp_character_action, container, false);
        backTitleBar = (BackTitleBar) rootView.findViewById(R.id.titleBar);
        ivCharacter = (ImageView) rootView.findViewById(R.id.iv_character);
        tvTurnAround = (TextView) rootView.findViewById(R.id.tv_turn_around);
        rvMenu = (RecyclerView) rootView.findViewById(R.id.rv_content);
        backTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                // Without a controller the tap is ignored, because both the model and goBack come
                // from it.
                if(controller != null) {
                    // When nothing changed, the fragment goes back without touching the model.
                    if(isChange) {
                        controller.getEditSpCharacterModel().setCharacterDrawable(characterDrawable);
                    }
                    controller.goBack();
                }
            }
        });

        // Below API 18 (JELLY_BEAN_MR2) the character image is drawn with a software layer instead
        // of hardware acceleration.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        tvTurnAround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnAround();
            }
        });

        rvMenu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMenu.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted once when the decoration is created, not on every layout pass.
            int dp5 = ScreenUtil.dpToPx(5);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, the first included, gets a 5dp left gap and no other offsets.
                outRect.set(dp5, 0, 0, 0);
            }
        });

        if(adapter == null) {
            adapter = new EmptyRecyclerAdapter();
            adapter.setEmptyBackgroundColor(R.color.transparent);
            adapter.addRegister(new AbsSingleRecyclerRegister<SpDiyPackage.ActionList>(R.layout.item_sp_character_change_action) {
                @Override
                public Class<? extends SpDiyPackage.ActionList> getDataClass() {
                    return SpDiyPackage.ActionList.class;
                }

                @Override
                public BaseRecyclerHolder<SpDiyPackage.ActionList> onCreateHolder(View root, int layout) {
                    return new ActionHolder(root, layout);
                }
            });
            // Retry reloads from the start when no character was loaded yet, and otherwise reloads
            // only the action list for the existing copy.
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view) {
                    if(characterDrawable == null) {
                        setCharacter();
                    } else {
                        initActionMenu(characterDrawable);
                    }
                }
            });
        }


        // Set on every call because each onCreateView inflates a new RecyclerView, while the
        // adapter is reused.
        rvMenu.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first argument of setEmpty is 0 while a load is starting, 1 after an error (which
        // offers retry) and 2 for an empty result.
        if(getActivity() instanceof IEditSpCharacterController) {
            adapter.setEmpty(0, 0, 0);
            controller = (IEditSpCharacterController) getActivity();
            setCharacter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the most recent stream at once; clear then disposes every recorded stream and,
        // unlike dispose, leaves the composite usable when the view is created again.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposables.clear();
    }

    /**
     * Loads the controller's drawable, copies it on the io thread, shows it and then starts the
     * action-list request; on failure it shows error state 1 so retry can call this again.
     */
    private void setCharacter() {
        controller.getCharacterDrawable().map(new Function<CharacterDrawable, CharacterDrawable>() {
            @Override
            public CharacterDrawable apply(CharacterDrawable characterDrawable) throws Exception {
                return characterDrawable.makeCopy();
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on the subscribing (main) thread, so showing the dialog there is
                        // allowed; if the fragment is detached the stream is disposed instead.
                        if(isAdded() && !disposable.isDisposed()) {
                            showLoadingDialog();
                        }else if(!isAdded()){
                            disposable.dispose();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharacterDrawable>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps this subscription as the latest one and in the composite, and
                        // cancels it at once if the fragment was detached meanwhile.
                        disposable = d;
                        disposables.add(d);
                        if(!isAdded()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onNext(CharacterDrawable value) {
                        characterDrawable = value;
                        characterDrawable.getCamera().reset();
                        characterDrawable.setPlaceHolderPaint(null);
                        // The ready listener stays on the drawable, so later turns or part changes
                        // also close the dialog when the character finishes loading;
                        // dismissLoadingDialog also runs directly below.
                        characterDrawable.setOnCharacterReadyListener(new CharacterDrawable.OnCharacterReadyListener() {
                            @Override
                            public void onCharacterReady(CharacterDrawable drawable) {
                                dismissLoadingDialog();
                            }
                        });
                        ivCharacter.setImageDrawable(characterDrawable);
                        // The action list depends on the parts of this copy, so it is requested
                        // only after the copy arrives.
                        initActionMenu(characterDrawable);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CreateUtils.traceError(this, e.getLocalizedMessage(), e);
                        // State 1 offers retry; because characterDrawable is still null here on a
                        // first load, retry goes back to setCharacter.
                        adapter.setEmpty(1, 0, 0);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Of the two subscribeOn calls, the one nearest the source decides where the work runs, so the
     * flatMap and the request run on io. The later subscribeOn(mainThread) makes the doOnSubscribe
     * callback, which touches the adapter, run on the main thread.
     */
    private void initActionMenu(CharacterDrawable characterDrawable) {
        Observable.just(characterDrawable)
                .flatMap(new Function<CharacterDrawable, ObservableSource<List<SpDiyPackage.ActionList>>>() {
                    @Override
                    public ObservableSource<List<SpDiyPackage.ActionList>> apply(CharacterDrawable characterDrawable) throws Exception {
                        ArrayList<PartData> partsData = characterDrawable.getCharacterData().getAllUniqueData();
                        // If no part has category 4, actionId keeps this value, which is then
                        // checked with StringUtils.isUnsetID.
                        String actionId = "0";
                        // category 4 holds the action part
                        for(PartData part : partsData) {
                            // The first category-4 part wins; any later ones are ignored.
                            if(part.getCategoryId() == 4) {
                                actionId = part.getResId();
                                break;
                            }
                        }
                        if(StringUtils.isUnsetID(actionId)) {
                            // Thrown inside flatMap, so it reaches onError below as a
                            // CharacterException and leads to error state 1.
                            throw new CharacterException(ContextUtil.getApplication().getString(R.string.sp_character_error_no_found_action));
                        }

                        // The inner request's emissions become this stream's list results.
                        return SpCharacterApi.getSpCharacterActionList(actionId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Switches the list to loading state 0 only while attached; a detached
                        // fragment disposes the stream instead.
                        if(isAdded() && !disposable.isDisposed() && adapter != null) {
                            adapter.setEmpty(0, 0, 0);
                        }else if(!isAdded()){
                            disposable.dispose();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SpDiyPackage.ActionList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                        if(!isAdded()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onNext(List<SpDiyPackage.ActionList> value) {
                        if(adapter != null) {
                            // Clearing first replaces the old list, so a retry does not append
                            // duplicates.
                            adapter.clearData();
                            adapter.addDataList(value);

                            // An empty reply shows state 2 instead of the list. For example, zero
                            // actions give state 2, and three actions show three items.
                            if(adapter.getSrcDataCount() > 0) {
                                adapter.cancelEmpty();
                            }else {
                                adapter.setEmpty(2, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error is logged; a CharacterException is also traced with its
                        // message. Then state 1 is shown, and its retry reruns only this method
                        // because characterDrawable is already set.
                        CreateUtils.traceError(this, e.getMessage(), e);
                        if(e instanceof  CharacterException) {
                            CreateUtils.trace(this, e.getMessage(), ((CharacterException) e).getMessage());
                        }
                        adapter.setEmpty(1, 0, 0);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Cycles the facing direction 1 → 2 → 4 → 1. Any other value, such as 3 or 5, goes to 1. For
     * example, direction 2 asks turnAround for 4. Nothing happens before a character is loaded.
     */
    private void turnAround() {
        if(characterDrawable == null || characterDrawable.getCharacterData() == null) {
            return;
        }
        int direction = characterDrawable.getCharacterData().getDirection();
        switch (direction) {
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
        characterDrawable.turnAround(direction)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Disposes first when detached, so the dialog below is shown only for a
                        // live subscription.
                        if(!isAdded()) {
                            disposable.dispose();
                        }
                        if(!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(d);
                        if(!isAdded()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Any emission counts as a change, so confirm will store the turned copy.
                        isChange = true;
                        // If the drawable is already ready the dialog closes now; otherwise the
                        // ready listener set in setCharacter closes it when loading ends.
                        if(characterDrawable == null || characterDrawable.isCharacterReady()) {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CreateUtils.traceError(this, e.getMessage(), e);
                        if(e instanceof  CharacterException) {
                            CreateUtils.trace(this, e.getMessage(), ((CharacterException) e).getMessage());
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Inner class so the holder can reach the adapter, the shared characterDrawable, the stream
     * fields and the loading dialog.
     */
    private class ActionHolder extends BaseRecyclerHolder<SpDiyPackage.ActionList> implements  View.OnClickListener{
        private SimpleDraweeView sdvAction;

        public ActionHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The item layout's root is expected to be the image view; only then is the click
            // listener attached.
            if(itemView instanceof SimpleDraweeView) {
                sdvAction = (SimpleDraweeView) itemView;
                sdvAction.setOnClickListener(this);
            }
        }

        @Override
        public void setData(SpDiyPackage.ActionList data) {
            super.setData(data);
            if(data != null) {
                // The selected state comes from the item's flag, which onClick keeps to one item
                // at a time.
                sdvAction.setSelected(data.isSelect());
                // The thumbnail URL is passed through QiniuUtil.fixQiniuPublicUrl with TPUtil's
                // two size constants before loading.
                sdvAction.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.getTitle_thumb(),
                        TPUtil.IMAGE_SIZE_71, TPUtil.IMAGE_SIZE_117));
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected item, or one without data, sends no request.
            if(getData() == null || getData().isSelect()) {
                return;
            }

            if(adapter == null) {
                return;
            }
            // Single selection: every item is cleared, then this one is marked. This happens
            // before the request, and a failed request restores the earlier mark.
            SpDiyPackage.ActionList previous = null;
            // If more than one item was marked, the last one found becomes previous, and only that
            // one is restored on failure.
            for(int i=0; i<adapter.getSrcDataCount(); i++) {
                SpDiyPackage.ActionList item = (SpDiyPackage.ActionList) adapter.getDataByPosition(i);
                if(item.isSelect()) {
                    previous = item;
                }
                item.setSelect(false);
            }
            // Kept in final locals so onError can undo this selection after the loop has changed
            // every flag.
            final SpDiyPackage.ActionList selected = getData();
            final SpDiyPackage.ActionList lastSelected = previous;
            getData().setSelect(true);
            adapter.notifyDataSetChanged();

            //切换动作
            SpCharacterApi.getSpCharacterClothActionInfo(getData().getId())
                    .zipWith(Observable.just(characterDrawable).map(new Function<CharacterDrawable, Integer>() {
                        @Override
                        public Integer apply(CharacterDrawable characterDrawable) throws Exception {
                            // The zip pairs the server's steering list with the direction the copy
                            // faces when the request is subscribed.
                            return characterDrawable.getCharacterData().getDirection();
                        }
                    }), new BiFunction<List<ResAllSteeringData>, Integer, ArrayList<PartData>>() {
                        @Override
                        public ArrayList<PartData> apply(List<ResAllSteeringData> resAllSteeringDataList, Integer direction) throws Exception {
                            // A null or empty reply becomes a CharacterException, which goes to
                            // onError and undoes the selection.
                            if(resAllSteeringDataList == null ||
                                    resAllSteeringDataList.size() <= 0) {
                                throw new CharacterException(ContextUtil.getApplication().getString(R.string.sp_character_error_phiz_no_support_direction)
                                );
                            }
                            ArrayList<PartData> partsData = new ArrayList<>();
                            if(resAllSteeringDataList.size() > 0) {
                                for(int i=0; i<resAllSteeringDataList.size(); i++) {
                                    // Direction 1 takes the front part, 2 or 4 the right-front
                                    // part, and 3 or 5 the right-back part. Any other direction
                                    // adds nothing. For example, three entries and direction 4
                                    // give three right-front parts.
                                    if(1 == direction) {
                                        partsData.add(resAllSteeringDataList.get(i).getFrontPartData());
                                    }else if(2 == direction ||
                                            4 == direction) {
                                        partsData.add(resAllSteeringDataList.get(i).getRightFrontPartData());
                                    }else if(3 == direction||
                                            5 == direction) {
                                        partsData.add(resAllSteeringDataList.get(i).getRightBackPartData());
                                    }
                                }
                            }
                            return partsData;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // The dialog is shown only while attached and live; a detached
                            // fragment disposes the stream instead.
                            if(isAdded() && !disposable.isDisposed()) {
                                showLoadingDialog();
                            }else if(!isAdded()){
                                disposable.dispose();
                            }
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PartData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            disposables.add(d);
                            if(!isAdded()) {
                                disposable.dispose();
                            }
                        }

                        @Override
                        public void onNext(ArrayList<PartData> value) {
                            // Marked as changed before changePart runs, so confirm stores the copy
                            // even if the part change reports false.
                            isChange = true;
                            // When changePart returns false, or there is no drawable, the dialog
                            // closes here; otherwise it stays open until the ready listener closes
                            // it.
                            if(characterDrawable == null ||
                                    !characterDrawable.changePart(value)) {
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            CreateUtils.traceError(this, e.getMessage(), e);
                            // Undoes the selection made before the request: the new item is
                            // cleared, the earlier one is marked again, and the list is redrawn.
                            selected.setSelect(false);
                            if(lastSelected != null) {
                                lastSelected.setSelect(true);
                            }
                            adapter.notifyDataSetChanged();
                            if(e instanceof  CharacterException) {
                                CreateUtils.trace(this, e.getMessage(), ((CharacterException) e).getMessage());
                            }
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
