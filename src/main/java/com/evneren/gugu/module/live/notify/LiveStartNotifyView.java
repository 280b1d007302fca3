/*
 * Banner announcing that a live session has started. setData fills the title and avatar and stores
 * the live id. A tap on the banner body records analytics and opens LiveAudienceActivity for that
 * id. The ignore button records analytics and calls rejectLiveNotice on the live repository, and
 * the close button only dismisses. Every click ends in dismiss(), which hands control to the bound
 * FloatFrameHelper.
 */
package com.evneren.gugu.module.live.notify;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LiveStartNotifyView extends FloatFrameView implements View.OnClickListener {
    private String liveId;
    private TextView tvTitle;
    private UserAvatar avatar;

    /**
     * Optional extra analytics event for entering the live session. These stay null until
     * setEnterLiveAnalyticsEvent is called.
     */
    private String eventId;
    private String eventKey;
    private String eventValue;

    public LiveStartNotifyView(@NonNull Context context) {
        super(context);
    }

    public LiveStartNotifyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStartNotifyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v_live_start_notify;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        avatar = (UserAvatar) findViewById(R.id.user_avatar);

        findViewById(R.id.btn_close).setOnClickListener(this);

        TextView btnIgnore = (TextView) findViewById(R.id.btn_ignore);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        btnIgnore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnIgnore.setOnClickListener(this);
        // Clicks on the banner itself have no matching id in onClick and fall to the default
        // branch, which enters the live session.
        setOnClickListener(this);
    }

    public void setData(String liveId, String nickname, String iconUrl) {
        this.liveId = liveId;
        tvTitle.setText(ResourcesUtils.getString(R.string.live_notify_tip, nickname));
        // The avatar URL is passed through QiniuUtil with a 30 by 30 size before loading.
        avatar.setAvatar(QiniuUtil.fixQiniuServerUrl(iconUrl, 30, 30));
    }

    public void setEnterLiveAnalyticsEvent(String eventId, String eventKey, String eventValue) {
        this.eventId = eventId;
        this.eventKey = eventKey;
        this.eventValue = eventValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ignore:
                doIgnore();
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
            default:
                enterLive();
                dismiss();
                break;
        }
    }

    private void enterLive() {
        AnalyticsUtil.trackEvent("ryy331");
        // The fixed event is always tracked. The extra event is sent with key and value only when
        // all three strings are non-empty, by id alone when key or value is empty, and not at all
        // without an id.
        if (!TextUtils.isEmpty(eventId)) {
            if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(eventValue)) {
                AnalyticsUtil.trackEvent(eventId, eventKey, eventValue);
            } else {
                AnalyticsUtil.trackEvent(eventId);
            }
        }
        // liveId is whatever setData stored last, and is null if setData was never called.
        LiveAudienceActivity.open(new ContextProxy(getContext()), liveId);
    }

    private void doIgnore() {
        AnalyticsUtil.trackEvent("ryy332");
        // In a BaseActivity the request lives as long as the activity. Otherwise it is bound to
        // this view and ends when the view detaches, which happens after the exit animation that
        // dismiss() starts.
        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            RepositoryProvider
                    .providerLiveRepo()
                    .rejectLiveNotice()
                    .compose(activity.<String>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LogUtils::e);
        } else {
            RepositoryProvider
                    .providerLiveRepo()
                    .rejectLiveNotice()
                    .compose(RxLifecycleAndroid.<String>bindView(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LogUtils::e);
        }
    }

}
