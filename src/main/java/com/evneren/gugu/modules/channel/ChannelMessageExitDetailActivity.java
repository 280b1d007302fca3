/*
 * Shows the detail of a channel exit message: a cover, title, status line, date, explanation and
 * the user behind the message. Both open variants pass a channel id and a message id; the second
 * also parcels the ChannelMessage, so the cover and title can be drawn before any network reply.
 * onCreate reads the extras, falls back to the parcel's id when the id extra is empty, binds the
 * views in initView and then runs initData. initData draws the local preview and requests the exit
 * message from the channel message API, and the reply fills the status, date, explanation and user
 * on the main thread. buildStatusText and getWorksClassifyColor turn the reply's classify and
 * status into coloured text.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.channel.ChannelExitMessage;
import com.evneren.gugu.common.model.channel.ChannelExitStatus;
import com.evneren.gugu.common.model.channel.ChannelMessage;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChannelMessageExitDetailActivity extends BaseActivity {

    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    /**
     * This key is private, so only the second open variant can supply the parcelled preview.
     */
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * With this variant no parcel is sent, so initData skips the cover and title and only the
     * fetched fields get filled.
     */
    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull String messageId) {
        Intent intent = new Intent(context, ChannelMessageExitDetailActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    /**
     * getId also fills EXTRA_MESSAGE_ID, so the fetch has an id even without the fallback in
     * onCreate.
     */
    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull ChannelMessage ChannelMessage) {
        Intent intent = new Intent(context, ChannelMessageExitDetailActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_MESSAGE_ID, ChannelMessage.getId());
        intent.putExtra(EXTRA_MESSAGE, ChannelMessage);
        context.startActivity(intent);
    }

    private String mChannelId;
    private String mMessageId;
    private ChannelMessage mMessage;
    private SimpleDraweeView mSdvImage;
    private TextView mTvTitle;
    private TextView mTvStatus;
    private UserAvatar mSdvUserAvatar;
    private TextView mTvUserName;
    private TextView mTvDate;
    private TextView mTvExplain;
    private MovieCoverBlurImage movieCoverBlurImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_message_exit_detail);
        mChannelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        mMessageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        mMessage = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        // If the id extra is null or "" but a parcel arrived, the parcel's id is used instead. For
        // example, no EXTRA_MESSAGE_ID together with a message whose id is "42" fetches message
        // "42".
        if (TextUtils.isEmpty(mMessageId) && mMessage != null) {
            mMessageId = mMessage.getId();
        }
        // initView must run before initData, because initData writes to the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        mSdvImage = (SimpleDraweeView) findViewById(R.id.sdv_image);
        movieCoverBlurImage = (MovieCoverBlurImage) findViewById(R.id.movie_image);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mSdvUserAvatar = (UserAvatar) findViewById(R.id.sdv_user_avatar);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvExplain = (TextView) findViewById(R.id.tv_explain);
    }

    private void initData() {
        if (mMessage != null) {
            // obj_type chooses the cover. Types 1 and 2 use the drawee view at 112x72 dp, each
            // with its own placeholder. Type 3 switches to the blurred movie cover instead. Any
            // other value sets no image and leaves both views' visibility as the layout has it.
            switch (mMessage.getObj_type()) {
                case 1:
                    mSdvImage.setVisibility(View.VISIBLE);
                    movieCoverBlurImage.setVisibility(View.GONE);
                    mSdvImage.setImageURI(TPUtil.parseImgUrl(mMessage.getImage(), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(72), R.drawable.img5));
                    break;
                case 2:
                    mSdvImage.setVisibility(View.VISIBLE);
                    movieCoverBlurImage.setVisibility(View.GONE);
                    mSdvImage.setImageURI(TPUtil.parseImgUrl(mMessage.getImage(), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(72), R.drawable.mrt));
                    break;

                case 3:
                    mSdvImage.setVisibility(View.GONE);
                    movieCoverBlurImage.setVisibility(View.VISIBLE);
                    RoundingParams roundingParams = new RoundingParams();
                    // All four corners get the same 3 dp radius on the blur image's hierarchy.
                    roundingParams.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3));
                    movieCoverBlurImage.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                    movieCoverBlurImage.setImageUrl(mMessage.getImage());
                    break;
            }
            mTvTitle.setText(mMessage.getTitle());
        }
        // The fetch runs whether or not a parcelled preview exists, and it is the only source of
        // status, date, explanation and user. Binding it to the lifecycle stops callbacks after
        // the activity ends.
        ApiProviders.provideChannelMessageApi().fetchExitMessage(mChannelId, mMessageId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<ChannelExitMessage>bindToLifecycle(this))
                .subscribe(new Consumer<ChannelExitMessage>() {
                    @Override
                    public void accept(final ChannelExitMessage m) {
                        LogUtils.e(m);
                        mTvStatus.setText(buildStatusText(m));
                        mTvDate.setText(m.getTime());
                        mTvExplain.setText(m.getContent());
                        // When the reply has no user, the avatar, its click handler and the name
                        // are left as the layout has them.
                        if (m.getUser() != null) {
                            mSdvUserAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(m.getUser().getAvatar()));
                            mSdvUserAvatar.setIdentity(m.getUser().getIdentityLevel());
                            mSdvUserAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The final reply m is captured, so the profile id is read
                                    // from it at click time.
                                    AnotherNewActivity.open(ChannelMessageExitDetailActivity.this, m.getUser().getId());
                                }
                            });
                            mTvUserName.setText(m.getUser().getNickname());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        // Failures are logged and their message is shown as a toast, and the views
                        // keep whatever preview initData drew.
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Builds "classify | explanation". For example, a Movie item with status WaitExit gives its
     * classify name in #3db781, a grey separator, then the status explanation in #FC6970; any
     * other status shows the explanation in grey. getWorksClassify must not be null here, because
     * its name is read.
     */
    private CharSequence buildStatusText(ChannelExitMessage message) {
        String color;
        HtmlStringBuilder builder = new HtmlStringBuilder();
        color = getWorksClassifyColor(message.getWorksClassify());
        builder.appendColorStr(color, message.getWorksClassify().getName());
        builder.appendColorStr("#999999", " | ");
        color = message.getStatus() == ChannelExitStatus.WaitExit ? "#FC6970" : "#999999";
        builder.appendColorStr(color, message.getStatusExplain());
        return builder.build();
    }

    /**
     * Plays maps to #FFC440 and Movie to #3db781; every other value falls through to #FC6970.
     */
    private String getWorksClassifyColor(WorksClassify type) {
        if (type == WorksClassify.Plays) {
            return "#FFC440";
        }
        if (type == WorksClassify.Movie) {
            return "#3db781";
        }
        return "#FC6970";
    }

}
