/*
 * Lets the user build an avatar for a character. It loads a copy of the controller's character
 * drawable, frames it with a camera setup and a coloured circular background, and lists the
 * expression packages that match the character's current expression part. Tapping a colour swatch
 * recolours the background and moves the checkmark. Tapping a package fetches its parts for the
 * direction the character faces and swaps them into the drawable. The title bar action renders the
 * drawable to a 260 by 260 PNG, stores the file on the controller's model and leaves the screen.
 * Each RxJava request records its subscription in the shared fields and disposes itself if the
 * fragment is not added.
 */
package com.evneren.gugu.modules.spdiy.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.exception.CharacterException;
import com.evneren.gugu.modules.character.impl.CircleColorBackgroundPaint;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.views.android.model.ExpressionModel;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.controllers.IEditSpCharacterController;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs a host activity that implements IEditSpCharacterController; without one, onActivityCreated
 * never loads the character.
 */
public class EditSpCharacterAvatarFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private BackTitleBar btbTitle;
    private ImageView ivCharacter;
    /**
     * Holds the copy made in setCharacter, not the controller's own instance. It stays null until
     * that load succeeds, and onDestroyView sets it back to null. Retry, expression taps and
     * capture all read it.
     */
    private CharacterDrawable characterDrawable;
    /**
     * Created on each successful character load. Kept so that swatch taps can recolour the live
     * drawable without rebuilding it.
     */
    private CircleColorBackgroundPaint backgroundPaint;
    private ImageView ivCheck;
    private RecyclerView rvContent;
    private EmptyRecyclerAdapter adapter;
    /**
     * Overwritten by every request's onSubscribe, so it only refers to the most recent request.
     */
    private Disposable disposable;
    /**
     * Collects every request's subscription, including earlier ones that the disposable field no
     * longer points to.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Colour resource of the chosen swatch. It lives apart from backgroundPaint so that a choice
     * made before the character loads is still applied once it appears.
     */
    @ColorRes
    private int avatarBgColor = R.color.white;
    /**
     * Set only in onActivityCreated, and only when the activity implements the interface.
     */
    private IEditSpCharacterController controller;

    public EditSpCharacterAvatarFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter field is kept when the view is destroyed, so a recreated view reattaches the
        // same adapter and its data instead of building a new one.
        rootView = inflater.inflate(R.layout.fragment_edit_sp_character_avatar, container, false);

        btbTitle = (BackTitleBar) rootView.findViewById(R.id.titleBar);
        ivCharacter = (ImageView) rootView.findViewById(R.id.iv_character);
        ivCheck = (ImageView) rootView.findViewById(R.id.iv_checkbox);
        rvContent = (RecyclerView) rootView.findViewById(R.id.rv_content);

        btbTitle.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                // The title bar's action text is the confirm step. It saves the avatar and closes
                // the screen.
                captureAvatarAndQuit();
            }
        });
        // Forces software rendering for the character view on API levels below 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        rootView.findViewById(R.id.iv_white).setOnClickListener(this);
        rootView.findViewById(R.id.iv_red).setOnClickListener(this);
        rootView.findViewById(R.id.iv_yellow).setOnClickListener(this);
        rootView.findViewById(R.id.iv_blue).setOnClickListener(this);

        // Four columns. The span lookup below lets the empty or error view take a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An empty adapter shows one full-width state item, so it spans all 4 columns;
                // each expression cell spans 1.
                return adapter != null && adapter.isEmpty() ? 4 : 1;
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 5dp on every side of each cell, which leaves 10dp between neighbouring cells.
            int dp5 = ScreenUtil.dpToPx(5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(dp5, dp5, dp5, dp5);
            }
        });
        // Runs only the first time, because later views reuse the adapter that already exists.
        if (adapter == null) {
            adapter = new EmptyRecyclerAdapter();
            adapter.setEmptyBackgroundColor(R.color.white);
            adapter.addRegister(new AbsSingleRecyclerRegister<ExpressionModel>(R.layout.item_sp_character_change_phiz) {
                @Override
                public Class<? extends ExpressionModel> getDataClass() {
                    return ExpressionModel.class;
                }

                @Override
                public BaseRecyclerHolder<ExpressionModel> onCreateHolder(View itemView, int viewType) {
                    // PhizHolder is an inner class, so every cell can reach the adapter and
                    // characterDrawable of this fragment.
                    return new PhizHolder(itemView, viewType);
                }
            });
            adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View contentView) {
                    // Retry reloads the expression list for whatever characterDrawable holds at
                    // that moment, or reloads the character if it has not loaded yet.
                    if (characterDrawable == null) {
                        setCharacter();
                    } else {
                        initPhizMenu(characterDrawable);
                    }
                }
            });
        }
        rvContent.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is put in its state 0 before the first load starts. That is the same state
        // initPhizMenu sets when it subscribes.
        if (getActivity() instanceof IEditSpCharacterController) {
            this.adapter.setEmpty(0, 0, 0);
            controller = ((IEditSpCharacterController) getActivity());
            setCharacter();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the drawable sends a retry on a recreated view back through setCharacter
        // instead of reusing a stale copy.
        characterDrawable = null;
        // A recreated view starts again with the white background.
        avatarBgColor = R.color.white;
        // Every request is also kept in disposables, so all pending requests are disposed here.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        // Each swatch passes its own view id, which places the checkmark, and the colour resource
        // applied to the background.
        switch (v.getId()) {
            case R.id.iv_white:
                changeAvatarBg(v.getId(), R.color.white);
                break;
            case R.id.iv_red:
                changeAvatarBg(v.getId(), R.color.color_fc6970);
                break;
            case R.id.iv_yellow:
                changeAvatarBg(v.getId(), R.color.color_ffda45);
                break;
            case R.id.iv_blue:
                changeAvatarBg(v.getId(), R.color.color_5ebfea);
                break;
        }
    }

    private void setCharacter() {
        // flatMap works on a copy of whatever the controller emits. The camera, background and
        // part changes below therefore touch only this fragment's copy.
        controller.getCharacterDrawable().flatMap(new Function<CharacterDrawable, ObservableSource<CharacterDrawable>>() {
            @Override
            public ObservableSource<CharacterDrawable> apply(@NonNull final CharacterDrawable characterDrawable) throws Exception {
                final CharacterDrawable copy = characterDrawable.makeCopy();
                // zipWith holds the copy back until turnAround(1) emits. If turnAround completes
                // without emitting, zip emits nothing and onNext never runs.
                return Observable.just(copy).zipWith(copy.turnAround(1), new BiFunction<CharacterDrawable, Integer, CharacterDrawable>() {
                    @Override
                    public CharacterDrawable apply(@NonNull CharacterDrawable characterDrawable, @NonNull Integer integer) throws Exception {
                        return characterDrawable;
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // A fragment that is no longer added cancels the request here, before any
                        // dialog is shown.
                        if (isAdded() && !disposable.isDisposed()) {
                            showLoadingDialog();
                        } else if (!isAdded()) {
                            disposable.dispose();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharacterDrawable>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // Added before the isAdded check, so onDestroyView can still reach a
                        // subscription that is disposed right away.
                        disposables.add(d);
                        if (!isAdded()) {
                            d.dispose();
                        }
                    }

                    @Override
                    public void onNext(@NonNull CharacterDrawable value) {
                        characterDrawable = value;
                        // The camera is reset before the avatar framing is applied, so earlier
                        // camera state on the copy does not carry over. Only a MaxScenesCamera
                        // gets the fixed framing values below.
                        characterDrawable.getCamera().reset();
                        if (characterDrawable.getCamera() instanceof MaxScenesCamera) {
                            MaxScenesCamera camera = (MaxScenesCamera) characterDrawable.getCamera();
                            camera.setCameraType(1);
                            camera.setContentFocus(257, 104);
                            camera.setAutoScaleOffset(1.00f, 0.17f);
                        }
                        // This paint is the one changeAvatarBg recolours. It starts with the
                        // colour of the chosen swatch.
                        backgroundPaint = new CircleColorBackgroundPaint();
                        backgroundPaint.setColor(avatarBgColor);
                        characterDrawable.setBackgroundPaint(backgroundPaint);
                        // The placeholder paint is cleared, so only the coloured background is
                        // drawn behind the character.
                        characterDrawable.setPlaceHolderPaint(null);
                        // The dialog is dismissed both when the drawable reports ready and right
                        // after the drawable is attached. The ready callback also ends the dialog
                        // that expression changes leave open.
                        characterDrawable.setOnCharacterReadyListener(new CharacterDrawable.OnCharacterReadyListener() {
                            @Override
                            public void onCharacterReady(CharacterDrawable drawable) {
                                dismissLoadingDialog();
                            }
                        });
                        ivCharacter.setImageDrawable(characterDrawable);
                        // The expression list can only be loaded after the character, because it
                        // needs the character's current expression part.
                        initPhizMenu(characterDrawable);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        CreateUtils.traceError(this, e.getLocalizedMessage(), e);
                        dismissLoadingDialog();
                        // State 1 is the same error state that initPhizMenu uses, so retry on
                        // either failure goes through the OnLoadingAgainListener.
                        adapter.setEmpty(1, 0, 0);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initPhizMenu(CharacterDrawable characterDrawable) {
        Observable.just(characterDrawable).flatMap(new Function<CharacterDrawable, ObservableSource<List<ExpressionModel>>>() {
            @Override
            public ObservableSource<List<ExpressionModel>> apply(@NonNull CharacterDrawable characterDrawable) throws Exception {
                // The default "0" is tested with isUnsetID below, so a character without a
                // category 3 part ends in a CharacterException rather than a request.
                String phizResId = "0";
                ArrayList<PartData> partsData = characterDrawable.getCharacterData().getAllUniqueData();
                // category 3 is the facial expression part
                for (PartData partData : partsData) {
                    // Only the first part with category 3 is used; any later ones are ignored.
                    if (partData.getCategoryId() == 3) {
                        phizResId = partData.getResId();
                        break;
                    }
                }

                if (StringUtils.isUnsetID(phizResId)) {
                    throw new CharacterException(ContextUtil.getApplication().getString(R.string.sp_character_error_no_found_phiz));
                }

                // The returned list becomes the grid's data in onNext.
                return SpCharacterApi.getPhizPackageResList(phizResId);
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (isAdded() && !disposable.isDisposed() && adapter != null) {
                            adapter.setEmpty(0, 0, 0);
                        } else if (!isAdded()) {
                            disposable.dispose();
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ExpressionModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        disposables.add(d);
                        if (!isAdded()) {
                            d.dispose();
                        }
                    }

                    @Override
                    public void onNext(@NonNull List<ExpressionModel> value) {
                        if (adapter != null) {
                            // Replaces the whole list rather than appending, so a retry does not
                            // duplicate cells.
                            adapter.clearData();
                            adapter.addDataList(value);
                            // getSrcDataCount counts only the real items. An empty server list
                            // shows state 2 instead of the grid.
                            if (adapter.getSrcDataCount() > 0) {
                                adapter.cancelEmpty();
                            } else {
                                adapter.setEmpty(2, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        CreateUtils.traceError(this, e.getMessage(), e);
                        if (e instanceof CharacterException) {
                            // Only a CharacterException has its message passed to trace, for
                            // example the missing expression part found in flatMap. All other
                            // errors are only logged through traceError.
                            CreateUtils.trace(this, e.getMessage(), e.getMessage());
                        }
                        // Any failure leaves the grid in state 1, and retry then re-runs
                        // initPhizMenu for the current drawable.
                        adapter.setEmpty(1, 0, 0);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void changeAvatarBg(@IdRes int target, @ColorRes int blue) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivCheck.getLayoutParams();
        if (layoutParams != null) {
            // Aligns the checkmark's bottom and right edges with the tapped swatch, so it sits on
            // that swatch's lower right corner.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, target);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, target);
            ivCheck.setLayoutParams(layoutParams);
        }

        // Before the character loads there is no paint, and only the checkmark moves. The chosen
        // colour is kept and applied once the character appears.
        avatarBgColor = blue;
        if (backgroundPaint != null) {
            backgroundPaint.setColor(blue);
        }
    }

    private void captureAvatarAndQuit() {
        if (characterDrawable != null) {
            // Renders the drawable into a 260 by 260 bitmap. The map step then writes it out on
            // the io scheduler.
            characterDrawable.capture(260, 260).map(new Function<Bitmap, File>() {
                @Override
                public File apply(@NonNull Bitmap bitmap) throws Exception {
                    // The name comes from QiniuUtil with a random int and a ".png" suffix, so
                    // repeated saves do not reuse one file name.
                    String fileName = QiniuUtil.newCharacterAvatarFileName(true, SecureUtil.getRandomInt(), ".png");
                    File file = FileUtil.newFile(FileUtil.getCharacterAvatarDir(), fileName);
                    FileUtil.saveBitmapToFile(bitmap, ".png", file);
                    return file;
                }
            }).subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                            // Disposing first means the isDisposed check below skips the dialog
                            // for a fragment that is not added.
                            if (!isAdded()) {
                                disposable.dispose();
                            }

                            if (!disposable.isDisposed()) {
                                showLoadingDialog();
                            }
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                            disposables.add(d);
                            if (!isAdded()) {
                                d.dispose();
                            }
                        }

                        @Override
                        public void onNext(@NonNull File value) {
                            dismissLoadingDialog();
                            // The saved file is handed to the controller's model before leaving,
                            // so the previous screen can read it after onBackPressed.
                            controller.getEditSpCharacterModel().setLocalAvatar(value);
                            getActivity().onBackPressed();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            dismissLoadingDialog();
                            // A CharacterException shows its own message; any other failure shows
                            // the generic save-failed string.
                            if (e instanceof CharacterException) {
                                CreateUtils.trace(this, e.getMessage(), e.getMessage());
                            } else {
                                CreateUtils.trace(this, e.getMessage(), ContextUtil.getApplication().getString(R.string.sp_character_error_save_fail));
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // Tapping confirm before the character has loaded only reports that it is not ready;
            // nothing is captured.
            CreateUtils.trace(this, "character no ready", ContextUtil.getApplication().getString(R.string.sp_character_error_no_init));
        }
    }

    /**
     * Grid cell for one expression package. Tapping an unselected cell makes it the only selected
     * one and swaps that package's parts into the character.
     */
    private class PhizHolder extends BaseRecyclerHolder<ExpressionModel> implements View.OnClickListener {
        private SimpleDraweeView sdvPhiz;

        public PhizHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // The click listener is set only when the inflated item view itself is a
            // SimpleDraweeView.
            if (itemView instanceof SimpleDraweeView) {
                sdvPhiz = (SimpleDraweeView) itemView;
                sdvPhiz.setOnClickListener(this);
            }
        }

        @Override
        public void setData(ExpressionModel data) {
            super.setData(data);
            if (data != null) {
                sdvPhiz.setSelected(data.isSelect());
                // Loads the package's thumbnail at 60 by 60 through the image size arguments of
                // fixQiniuPublicUrl.
                sdvPhiz.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.getPackage_title_thumb(), TPUtil.IMAGE_SIZE_60, TPUtil.IMAGE_SIZE_60));
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping a cell that is already selected does nothing, so the same package is not
            // requested again.
            if (getData() != null && !getData().isSelect() && adapter != null) {
                // Clears every item's flag, then sets only this one, so at most one cell is ever
                // selected.
                for (int i = 0; i < adapter.getSrcDataCount(); i++) {
                    ExpressionModel expressionModel = (ExpressionModel) adapter.getDataByPosition(i);
                    expressionModel.setSelect(false);
                }
                getData().setSelect(true);
                adapter.notifyDataSetChanged();

                // The part list for the tapped package is zipped with the character's current
                // direction. The direction is read from the characterDrawable held when the tap
                // happens.
                SpCharacterApi.getCharacterPartResList(getData().getPackage_id()).zipWith(Observable.just(characterDrawable).map(new Function<CharacterDrawable, Integer>() {
                            @Override
                            public Integer apply(@NonNull CharacterDrawable characterDrawable) throws Exception {
                                return characterDrawable.getCharacterData().getDirection();
                            }
                        }), new BiFunction<List<ResAllSteeringData>, Integer, ArrayList<PartData>>() {
                            @Override
                            public ArrayList<PartData> apply(@NonNull List<ResAllSteeringData> resAllSteeringDataList, @NonNull Integer direction) throws Exception {
                                // A null or empty response falls through to the CharacterException
                                // below, which reports that this expression does not support the
                                // direction.
                                if (resAllSteeringDataList != null && resAllSteeringDataList.size() > 0) {
                                    ArrayList<PartData> partDataList = new ArrayList<>();
                                    if (resAllSteeringDataList.size() > 0) {
                                        // pick the part variant that matches the character's facing direction
                                        for (int i = 0; i < resAllSteeringDataList.size(); i++) {
                                            // For example, direction 4 with three entries yields
                                            // their three right-front parts. A direction outside 1
                                            // to 5 adds nothing and returns an empty list instead
                                            // of throwing.
                                            if (1 == direction) {
                                                partDataList.add(resAllSteeringDataList.get(i).getFrontPartData());
                                            } else if (2 == direction || 4 == direction) {
                                                partDataList.add(resAllSteeringDataList.get(i).getRightFrontPartData());
                                            } else if (3 == direction || 5 == direction) {
                                                partDataList.add(resAllSteeringDataList.get(i).getRightBackPartData());
                                            }
                                        }
                                        return partDataList;
                                    }
                                }
                                throw new CharacterException(ContextUtil.getApplication().getString(R.string.sp_character_error_phiz_no_support_direction));
                            }
                        }).subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                                if (isAdded() && !disposable.isDisposed()) {
                                    showLoadingDialog();
                                } else if (!isAdded()) {
                                    disposable.dispose();
                                }
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<PartData>>() {

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposable = d;
                                disposables.add(d);
                                if (!isAdded()) {
                                    d.dispose();
                                }
                            }

                            @Override
                            public void onNext(@NonNull ArrayList<PartData> value) {
                                // The dialog is dismissed here only when there is no drawable or
                                // changePart returns false. A true result leaves it open for the
                                // ready listener set in setCharacter.
                                if (characterDrawable == null || !characterDrawable.changePart(value)) {
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                CreateUtils.traceError(this, e.getMessage(), e);
                                if (e instanceof CharacterException) {
                                    // Only a CharacterException, such as the unsupported direction
                                    // above, has its message passed to trace.
                                    CreateUtils.trace(this, e.getMessage(), e.getMessage());
                                }
                                // The dialog is always dismissed on failure, but the selection
                                // made before the request stays on the tapped cell.
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        }
    }
}
