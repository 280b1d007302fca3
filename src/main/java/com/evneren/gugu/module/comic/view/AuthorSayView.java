/*
 * Renders the author block shown beneath a comic: avatar, name, level and follow button, the
 * author's intro text, and a row of previous, center and next buttons. setUiData is the entry
 * point. It fills every child from a Comics model, calls setGroup to decide whether the button row
 * appears and where the neighbor ids come from, and wires throttled click streams that route taps
 * to the OnItemActionListener. lastComicId and nextComicId are the state shared between setGroup,
 * setLastBtn/setNextBtn and the previous/next click handlers. The follow and subscribe handlers
 * flip flags on the Comics instance given to setUiData and redraw from it, so that instance acts
 * as the view's live state.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.DashedView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.RelateComicInComicSerials;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AuthorSayView extends LinearLayout {

    private TextView tvSay, tvLast, tvCenter, tvNext, tvAuthorName;
    private ImageView ivFollow;
    private UserAvatar userAvatar;
    private UserLevelView userLevelView;
    private OnItemActionListener listener;
    private DashedView dashedView;
    private FrameLayout flSay;
    /**
     * Ids of the neighboring comics read by the previous and next click handlers; an empty string
     * means there is no neighbor, and a tap then shows a toast instead of calling the listener.
     */
    private String lastComicId, nextComicId;
    /**
     * Pending neighbor lookup started by setGroup; disposed before each new lookup so a late
     * response for a previously bound comic cannot overwrite the ids of the current one.
     */
    private Disposable relateDisposable;

    /**
     * Actions the host carries out for taps; for follow and subscribe the view flips its own flag
     * and icon right after the call, without waiting for any result, and onClickSaveImg receives
     * the comic's data_json value.
     */
    public interface OnItemActionListener{
        void onClickPlan(String workId);
        void onClickSaveImg(String workId);

        void onClickFollow(String authorId);
        void onClickCancelFollow(String authorId);
        void onClickAuthorIcon(String authorId);

        void onClickSubscribe(String groupId);
        void onClickCancelSubscribe(String groupId);

        void onClickNext(String comicId);
        void onClickLast(String comicId);
    }

    public AuthorSayView(Context context) {
        this(context, null);
    }

    public AuthorSayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here; padding is 11dp left, 15dp top, 13dp right and 25dp bottom,
     * and the layout must be inflated into this view before onViewCreated looks the children up.
     */
    public AuthorSayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setPadding(ScreenUtil.dpToPx(11), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(13), ScreenUtil.dpToPx(25));
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflate(context, R.layout.view_author_say, this);
        onViewCreated();
    }

    /**
     * Subclasses that override this must call super, otherwise every child field stays null and
     * setUiData throws.
     */
    @CallSuper
    public void onViewCreated() {
        flSay = findViewById(R.id.fl_say);
        userAvatar = findViewById(R.id.user_avatar);
        tvAuthorName = findViewById(R.id.tv_author_name);
        userLevelView = findViewById(R.id.user_level_view);
        ivFollow = findViewById(R.id.iv_follow);
        tvSay = findViewById(R.id.tv_say);
        dashedView = findViewById(R.id.view_dashed);
        tvLast = findViewById(R.id.tv_last);
        tvCenter = findViewById(R.id.tv_center);
        tvNext = findViewById(R.id.tv_next);
    }

    /**
     * The click handlers read flags from and write flags to the comics passed here, so later taps
     * act on this same instance.
     */
    @CallSuper
    public void setUiData(@NonNull final Comics comics){
        // Runs first because the follow button visibility it sets decides the name width two lines
        // below.
        setFollowBtn(comics);
        userAvatar.setUserAvatar(comics.getIsVip() == 1, TPUtil.parseImg(comics.getAvatar(), 40, 40));
        userAvatar.setIdentity(comics.getIdentityLevel());
        // Reserves 200dp beside the name when the follow button shows and 140dp when it is hidden;
        // for example, if dpToPx(200) is 600 on a 1080-pixel screen the name may use 480 pixels,
        // or 660 when dpToPx(140) is 420 and the button is hidden.
        tvAuthorName.setMaxWidth(ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(ivFollow.getVisibility() == VISIBLE ? 200 : 140));
        tvAuthorName.setText(comics.getNickname());
        userLevelView.setLevel(comics.getUserLevel());
        // With no intro the intro frame is hidden and the dashed divider gets a 15dp top margin;
        // otherwise the margin is reset to zero, so binding a comic with an intro undoes an
        // earlier 15dp.
        if (TextUtils.isEmpty(comics.getIntro())) {
            flSay.setVisibility(GONE);
            ((MarginLayoutParams)dashedView.getLayoutParams()).setMargins(0, ScreenUtil.dpToPx(15), 0, 0);
        } else {
            flSay.setVisibility(VISIBLE);
            tvSay.setText(comics.getIntro());
            ((MarginLayoutParams)dashedView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // Decides whether the button row shows and starts resolving the neighbor ids.
        setGroup(comics);
        // throttleFirst passes only the first tap in each 300ms window, so a double tap fires one
        // callback; the avatar and the name both open the author.
        RxView.clicks(userAvatar).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (listener != null) listener.onClickAuthorIcon(comics.getAuthor_id());
                    }
                });
        RxView.clicks(tvAuthorName).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (listener != null) listener.onClickAuthorIcon(comics.getAuthor_id());
                    }
                });
        RxView.clicks(ivFollow).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Nothing changes without a listener; with one, the flag is flipped right
                        // after the callback and the icon redrawn, e.g. has_follow 1 calls
                        // onClickCancelFollow, becomes 0 and shows btn_follow.
                        if (listener != null) {
                            if (comics.getHas_follow() == 1) {
                                listener.onClickCancelFollow(comics.getAuthor_id());
                                comics.setHas_follow(0);
                            } else {
                                listener.onClickFollow(comics.getAuthor_id());
                                comics.setHas_follow(1);
                            }
                            setFollowBtn(comics);
                        }
                    }
                });
        RxView.clicks(tvLast).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // An empty or still-null lastComicId shows a toast whether or not a
                        // listener is set, since TextUtils.isEmpty is true for both; a non-empty
                        // id with no listener does nothing.
                        if (listener != null && !TextUtils.isEmpty(lastComicId)){
                            listener.onClickLast(lastComicId);
                        } else if (TextUtils.isEmpty(lastComicId)) {
                            ToastUtils.show("无上一话啦！");
                        }
                    }
                });
        RxView.clicks(tvCenter).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Same priority as setCenterBtn, so the action matches the label: the
                        // viewer's own comic saves the image, a comic in a work opens the plan
                        // with its work id, and anything else toggles the group subscription,
                        // flipping hasFollowGroup locally and relabeling.
                        if (listener != null) {
                            if (SettingsManagement.getUserId().equals(comics.getAuthor_id())) {
                                AnalyticsUtil.trackEvent("xqb48");
                                listener.onClickSaveImg(comics.getData_json());
                            } else if (comics.getWorkComicInfo() != null && comics.getWorkComicInfo().getWork_id() != 0) {
                                listener.onClickPlan(String.valueOf(comics.getWorkComicInfo().getWork_id()));
                            } else {
                                boolean hasFollowGroup = comics.getHasFollowGroup() == 1;
                                if (hasFollowGroup) {
                                    listener.onClickCancelSubscribe(comics.getGroup_id());
                                    comics.setHasFollowGroup(0);
                                } else {
                                    listener.onClickSubscribe(comics.getGroup_id());
                                    comics.setHasFollowGroup(1);
                                }
                                setCenterBtn(comics);
                            }
                        }
                    }
                });
        RxView.clicks(tvNext).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Mirrors the previous button: an empty or pending nextComicId gives a
                        // toast, otherwise the listener gets the id.
                        if (listener != null && !TextUtils.isEmpty(nextComicId)) {
                            listener.onClickNext(nextComicId);
                        } else if (TextUtils.isEmpty(nextComicId)) {
                            ToastUtils.show("无下一话啦！");
                        }
                    }
                });
    }

    /**
     * Shows the divider and button row only when the comic has a group id that is neither empty
     * nor "0", or a work id other than 0; otherwise both are hidden and the stored neighbor ids
     * are left untouched.
     */
    private void setGroup(Comics comics) {
        if (relateDisposable != null) relateDisposable.dispose();
        if ((!TextUtils.isEmpty(comics.getGroup_id()) && !"0".equals(comics.getGroup_id())) ||
                (comics.getWorkComicInfo() != null && comics.getWorkComicInfo().getWork_id() != 0)) {
            dashedView.setVisibility(VISIBLE);
            // left
            ((View)tvLast.getParent()).setVisibility(VISIBLE);
            // A work takes precedence over a group: its neighbor ids come with the comic, so the
            // buttons are set at once with no request, and unset ids become empty strings that get
            // the btn_up_nor and btn_down_nor icons.
            if (comics.getWorkComicInfo() != null && comics.getWorkComicInfo().getWork_id() != 0) {
                String lastId = StringUtils.isUnsetID(comics.getWorkComicInfo().getPrev_comic_id()) ? ""
                        : comics.getWorkComicInfo().getPrev_comic_id();
                String nextId = StringUtils.isUnsetID(comics.getWorkComicInfo().getNext_comic_id()) ? ""
                        : comics.getWorkComicInfo().getNext_comic_id();
                setLastBtn(lastId);
                setNextBtn(nextId);
            } else {
                // Without a work, neighbors are fetched by group and comic id. Until the result
                // arrives, lastComicId and nextComicId are null. bindToLifecycle ties the request
                // to this view.
                lastComicId = null;
                nextComicId = null;
                // The lookup is asynchronous and its result is observed on the main thread because
                // it updates views.
                relateDisposable = RepositoryProvider.getComicRepository().getRelateComicInComicSerials(comics.getGroup_id(), String.valueOf(comics.getComic_id()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<RelateComicInComicSerials>bindToLifecycle(this))
                        .subscribe(new Consumer<RelateComicInComicSerials>() {
                            @Override
                            public void accept(RelateComicInComicSerials serials) {
                                // A missing neighbor object and an unset id both map to an empty
                                // string, so the buttons and click handlers treat them alike.
                                String lastId = (serials.getLast() == null || StringUtils.isUnsetID(serials.getLast().getComic_id())) ? ""
                                        : serials.getLast().getComic_id();
                                setLastBtn(lastId);
                                String nextId = (serials.getNext() == null || StringUtils.isUnsetID(serials.getNext().getComic_id())) ? ""
                                        : serials.getNext().getComic_id();
                                setNextBtn(nextId);
                            }
                        });
            }
            // center
            setCenterBtn(comics);
        } else {
            dashedView.setVisibility(GONE);
            ((View)tvLast.getParent()).setVisibility(GONE);
        }
    }

    /**
     * Hides the follow button on the viewer's own comics; otherwise shows btn_follow_pre when
     * has_follow is 1 and btn_follow for any other value.
     */
    private void setFollowBtn(Comics comics) {
        if (SettingsManagement.getUserId().equals(String.valueOf(comics.getAuthor_id()))) {
            ivFollow.setVisibility(GONE);
        } else {
            ivFollow.setVisibility(VISIBLE);
            ivFollow.setImageResource(comics.getHas_follow() == 1 ? R.drawable.btn_follow_pre : R.drawable.btn_follow);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Label precedence: the viewer's own comic, then a non-zero work id, then the group
     * subscription flag, where 1 means subscribed.
     */
    private void setCenterBtn(Comics comics) {
        if (SettingsManagement.getUserId().equals(comics.getAuthor_id())) {
            tvCenter.setText("保存图片");
            tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_read_comic_down, 0, 0);
        } else if (comics.getWorkComicInfo() != null && comics.getWorkComicInfo().getWork_id() != 0) {
            tvCenter.setText("企划全集");
            tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_read_comic_plan, 0, 0);
        } else if (comics.getHasFollowGroup() == 1) {
            tvCenter.setText("已订阅");
            tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_subscribe_pre, 0, 0);
        } else {
            tvCenter.setText("订阅");
            tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_subscribe_nor, 0, 0);
        }
    }

    /**
     * Stores the id for the next handler and resets text and icon on every call, so an earlier
     * empty state does not linger on rebind; an empty or "0" id then swaps in btn_down_nor.
     */
    private void setNextBtn(String comicId) {
        nextComicId = comicId;
        tvNext.setText("下一话");
        tvNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_read_comic_next, 0, 0);
        if (TextUtils.isEmpty(comicId) || "0".equals(comicId)) {
            tvNext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_down_nor, 0, 0);
        }
    }

    /**
     * Same as setNextBtn for the previous button, with btn_up_nor for an empty or "0" id.
     */
    private void setLastBtn(String comicId) {
        lastComicId = comicId;
        tvLast.setText("上一话");
        tvLast.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_read_comic_last, 0, 0);
        if (TextUtils.isEmpty(comicId) || "0".equals(comicId)) {
            tvLast.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_up_nor, 0, 0);
        }
    }
}
