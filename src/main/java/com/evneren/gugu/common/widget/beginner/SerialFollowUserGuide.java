/*
 * A custom guide page for following a user. It inflates a layout that shows the user's avatar
 * above the highlighted view, and on tap it sends a follow request and broadcasts the result. show
 * derives a per-key flag id and a 60x60 avatar URI, and builds the page only for a shown view.
 * onCreateView positions the operation panel from the highlighter's window location, wires the
 * follow call, and passes identification to notShouldGuide. isShouldShowGuide checks that same
 * identification, so the flag is per key rather than one global id.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class SerialFollowUserGuide extends GuidePage {

    /**
     * identification is key plus "_follow_user"; for example, key "s42" gives "s42_follow_user".
     * The avatar URL is passed through QiniuUtil.fixQiniuServerUrl with 60, 60 before it is
     * stored. Null or not-shown views return false.
     */
    public static boolean show(View v, @NonNull String key, @NonNull String avatar, @NonNull String userId, int identityLevel) {
        if (v != null && v.isShown()) {
            return new SerialFollowUserGuide(v, key + "_follow_user", QiniuUtil.fixQiniuServerUrl(avatar, 60, 60), userId, identityLevel).showInner();
        }
        return false;
    }

    private Highlighter highlighter;
    @NonNull
    private String identification;
    @Nullable
    private Uri avatar;
    @Nullable
    private String userId;
    private int identityLevel;

    private SerialFollowUserGuide(View v, @NonNull String identification, @Nullable Uri avatar, @Nullable String userId, int identityLevel) {
        super(v);
        this.identification = identification;
        this.avatar = avatar;
        this.userId = userId;
        // Tapping the highlight only dismisses the guide; unlike several other guides, it does not
        // forward the click to the view.
        highlighter = createHighlight(() -> HighlightItem.with(v).setOnClickListener((guide, view) -> guide.dismiss()));
        this.identityLevel = identityLevel;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View contentView = inflater.inflate(R.layout.v_beginner_serial_follow_user, null);
        View operationView = contentView.findViewById(R.id.layout_operation);
        ViewGroup.MarginLayoutParams operationLP = (ViewGroup.MarginLayoutParams) operationView.getLayoutParams();
        // Raises the operation panel by the distance from the highlighted view's top to the screen
        // bottom, so the panel's bottom sits at the view's top plus the layout's own margin.
        // Example: a screen height of 1920 and a highlight top of 1500 add 420px. The
        // highlighter's window location must be available when the view is created.
        operationLP.bottomMargin += DisplayUtils.getHeightPixels() - highlighter.getLocationInWindow().top;

        SimpleDraweeView avatarView = contentView.findViewById(R.id.sdv_avatar);
        avatarView.setImageURI(avatar);

        // The follow result is observed on the main thread and bound to the clicked view's
        // lifecycle. On success, a USER_FOLLOW WeiboEvent carrying userId is posted to EventBus
        // before the guide closes. On failure, the error is logged and shown as a toast, and the
        // guide stays open.
        contentView.findViewById(R.id.view_clicked_rect).setOnClickListener(v ->
            RepositoryProvider.providerUser()
                    .follow(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.bindToLifecycle(v))
                    .subscribe(element -> {
                        WeiboEvent weiboEvent = new WeiboEvent();
                        weiboEvent.type = "USER_FOLLOW";
                        weiboEvent.data = userId;
                        EventBus.getDefault().post(weiboEvent);
                        guide.dismiss();
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }));

        setAllowBackPressed(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        // The per-key flag call happens while the view is built, before any follow request, so it
        // runs whether or not the user follows.
        BeginnerSettings.notShouldGuide(identification);
        return contentView;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(identification);
    }
}
