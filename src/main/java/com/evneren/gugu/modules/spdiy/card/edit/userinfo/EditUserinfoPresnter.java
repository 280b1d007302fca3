/*
 * Presenter for the screen that edits a role card's nickname, birthday, tags and introduction
 * before the card is saved. It reads the card and a flag from the bundle given to onReady, rejects
 * a card with no image, fills the view, and loads a default card style by sex when the card has no
 * style id. Each change method writes to the one shared roleCardInfo and then redraws the card
 * preview. updateRoleInfo checks that all four text fields are filled, makes sure the image is
 * reachable by uploading it from a local file if it is not, and then sends the update.
 */
package com.evneren.gugu.modules.spdiy.card.edit.userinfo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.spdiy.card.edit.style.EditStyleActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

/**
 * Bundle keys read in onReady; the card is stored as a Parcelable and the flag as a boolean.
 */
class EditUserinfoPresnter extends MvpPresenter<EditUserinfoPresnter.View> {
    static final String EXTRA_ROLE_CARD_INFO = "EXTRA_ROLE_CARD_INFO";
    static final String EXTRA_SHOULD_EDIT_STYLE = "EXTRA_SHOULD_EDIT_STYLE";
    /**
     * Shared by every method here; set only in onReady, so the other methods assume onReady ran
     * and did not finish early.
     */
    private RoleCardInfo roleCardInfo;
    /**
     * Whether a successful save also opens the style editor; true when the bundle is null or lacks
     * the key.
     */
    private boolean shouldEditStyle;

    EditUserinfoPresnter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // With a null bundle the card is null as well, so the screen closes at the next check
        // whatever the flag says.
        roleCardInfo = savedInstanceState != null ? savedInstanceState.<RoleCardInfo>getParcelable(EXTRA_ROLE_CARD_INFO) : null;
        shouldEditStyle = savedInstanceState == null ||
                savedInstanceState.getBoolean(EXTRA_SHOULD_EDIT_STYLE, true);
        if (roleCardInfo == null) {
            ToastUtils.show("参数非法");
            getView().finish();
            return;
        }
        if (TextUtils.isEmpty(roleCardInfo.imageUrl)) {
            ToastUtils.show("找不到图片");
            getView().finish();
            return;
        }
        getView().setNickname(roleCardInfo.name);
        String constellation = roleCardInfo.constellation;
        // A missing constellation is derived from the birthday and written back onto the card, so
        // the saved card and the preview both carry it.
        if (TextUtils.isEmpty(constellation) && !TextUtils.isEmpty(roleCardInfo.birthday)) {
            constellation = roleCardInfo.constellation = TPUtil.getConstellationByDate(roleCardInfo.birthday);
        }
        // The birthday line is set only when both parts exist, joined by a full-width space, for
        // example constellation, then a full-width space, then "1990-03-07".
        if (!TextUtils.isEmpty(constellation) && !TextUtils.isEmpty(roleCardInfo.birthday)) {
            getView().setBirthday(constellation + "　" + roleCardInfo.birthday);
        }
        // getTags splits the string again on each call; the view gets nothing when the tags string
        // is empty.
        if (!CollectionUtils.isEmpty(getTags())) {
            getView().setTags(getTags());
        }
        getView().setIntroduce(roleCardInfo.desc);
        // A style counts as present if either the card's styleId or its nested style's styleId is
        // set; only when both are empty is a default fetched.
        if (TextUtils.isEmpty(roleCardInfo.styleId) &&
                (roleCardInfo.style == null || TextUtils.isEmpty(roleCardInfo.style.styleId))) {
            RepositoryProvider.providerCharacterRoleRepo()
                    .getDefaultCardStyleBySex(roleCardInfo.sex)
                    .compose(getView().<CardStyleInfo>bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CardStyleInfo>() {
                        @Override
                        public void accept(@NonNull CardStyleInfo cardStyleInfo) {
                            // Both the style object and its id are copied onto the card, so a
                            // later save sends the default style's id.
                            roleCardInfo.style = cardStyleInfo;
                            roleCardInfo.styleId = cardStyleInfo.styleId;
                            getView().refreshRoleCardView(roleCardInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            // Without a style the card cannot be shown, so a failed fetch closes
                            // the screen after the error toast.
                            getView().finish();
                        }
                    });
        } else {
            getView().refreshRoleCardView(roleCardInfo);
        }
    }

    void updateRoleInfo(){
        // Any one of the four fields being empty stops the save with a toast; the style id and
        // image are not checked here.
        if (TextUtils.isEmpty(roleCardInfo.name) || TextUtils.isEmpty(roleCardInfo.birthday) || TextUtils.isEmpty(roleCardInfo.tags)||TextUtils.isEmpty(roleCardInfo.desc)) {
            ToastUtils.show(R.string.spdiy_card_edit_userinfo_toast_not_incomplete_information);
            return;
        }

        // First step: a HEAD-style reachability check on the image URL, adjusted for the storage
        // server, yields true or false.
        RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(roleCardInfo.imageUrl)).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    return Observable.just(true);
                }
                // Unreachable image: the local copy under the server directory, named by the image
                // URL, is uploaded; whatever pair the upload returns is mapped to true so the
                // chain continues.
                return ImageUploadManager.upload(roleCardInfo.imageUrl,  FileUtil.getFile(FileUtil.getServerDir(), roleCardInfo.imageUrl)).map(new Function<Pair<String, ImageSize>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Pair<String, ImageSize> stringImageSizePair) throws Exception {
                        return true;
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean aBoolean) throws Exception {
                // Runs only after the image step emits, so the server never gets a card whose
                // image is missing remotely.
                return RepositoryProvider.providerCharacterRoleRepo().updateRoleInfo(roleCardInfo.styleId, roleCardInfo.characterId, roleCardInfo.imageUrl, roleCardInfo.name, roleCardInfo.birthday, roleCardInfo.tags, roleCardInfo.desc);
            }
        }).compose(getView().<Boolean>bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) {
                        // A false result from the repository is shown as a failure toast and the
                        // screen stays open for a retry.
                        if (aBoolean) {
                            getView().setHasChanged();
                            getView().finish();
                            // The style editor is opened after finish() with the same card, so it
                            // receives the fields edited here.
                            if (shouldEditStyle) {
                                EditStyleActivity.open(getView().getContextProxy(), roleCardInfo);
                            }
                        } else {
                            ToastUtils.show("修改失败，请稍后重试");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Nullable
    String getBirthday() {
        return roleCardInfo.birthday;
    }

    @Nullable
    List<String> getTags() {
        // Tags are one comma-separated string, so "cute,cat" becomes ["cute", "cat"]; the list
        // comes from Arrays.asList and has a fixed size.
        return TextUtils.isEmpty(roleCardInfo.tags)?null:Arrays.asList(roleCardInfo.tags.split(","));
    }

    void changeNickname(@NonNull String nickname) {
        roleCardInfo.name = nickname;
        getView().setNickname(nickname);
        getView().refreshRoleCardView(roleCardInfo);
    }

    void changeIntroduce(@NonNull String introduce) {
        roleCardInfo.desc = introduce;
        getView().setIntroduce(introduce);
        getView().refreshRoleCardView(roleCardInfo);
    }

    void changeBirthday(@NonNull String year, @NonNull String month, @NonNull String day) {
        // Single-digit parts get one leading zero: year "1990", month "3", day "7" become
        // "1990-03-07"; an empty part becomes "0".
        month = month.length() < 2 ? "0" + month : month;
        day = day.length() < 2 ? "0" + day : day;
        roleCardInfo.birthday = String.format("%s-%s-%s", year, month, day);
        // The constellation is always recomputed from the new date, replacing any earlier value.
        roleCardInfo.constellation = TPUtil.getConstellationByDate(roleCardInfo.birthday);
        getView().setBirthday(roleCardInfo.constellation + "　" + roleCardInfo.birthday);
        getView().refreshRoleCardView(roleCardInfo);
    }

    void changeTags(@NonNull List<String> tags) {
        // Inverse of getTags; a tag that itself contains a comma reads back as two tags.
        roleCardInfo.tags = StringUtils.join(tags.toArray(), ",");
        getView().setTags(tags);
        getView().refreshRoleCardView(roleCardInfo);
    }

    /**
     * Callbacks the presenter drives; bindLoadingAndLife supplies the transformer that each
     * request in this class is composed with, here with no message, not cancelable and tied to
     * ActivityEvent.DESTROY.
     */
    interface View extends MvpView {
        void setNickname(String nickname);

        void setBirthday(String birthday);

        void setTags(List<String> tags);

        void setIntroduce(String introduce);

        void setHasChanged();

        void refreshRoleCardView(RoleCardInfo roleCardInfo);

        ContextProxy getContextProxy();

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean cancelable, @NonNull ActivityEvent bindEvent);
    }
}
