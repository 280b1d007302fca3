/*
 * A fragment that shows a serial's description: tags, a featured mark, a rank badge, the summary,
 * the first cooperation work and the channels it has joined. Views are looked up in onViewCreated.
 * Data arrives as a sticky SerialDescDataChangeEvent while the fragment is between onStart and
 * onStop, and setData fills each section, hiding those with no data. The event is removed after
 * handling, so one post is applied once even though the fragment registers again on every start.
 */
package com.evneren.gugu.modules.drama.serial.manage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.comic.serials.view.ComicMatchInfoView;
import com.evneren.gugu.module.comic.serials.view.EditRewardView;
import com.evneren.gugu.module.comic.serials.view.ViewerRewardView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;
import com.evneren.gugu.modules.drama.event.SerialDescDataChangeEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.view.ChannelIconLineView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaSerialDescFragment extends BaseFragment {
    private JoinRequestTagView tagView;
    private ImageView homepageIcon;
    private ImageView rewardIcon;
    private TextView mSummaryTextView;
    private View cooperationArea;
    private SimpleDraweeView cooperationImage;
    private TextView cooperationArtTitle;
    private TextView cooperationArtUsername;
    protected ViewerRewardView rewardForViewer;
    protected EditRewardView rewardForEditor;
    protected ComicMatchInfoView matchInfoView;
    protected ChannelIconLineView innerChannelListView;

    /**
     * Takes no arguments; content comes only through the event or a direct setData call.
     */
    public static DramaSerialDescFragment newInstance() {
        return new DramaSerialDescFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_serial_desc, container, false);
    }

    @Override
    public void onViewCreated(View itemView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        tagView = (JoinRequestTagView) itemView.findViewById(R.id.tags);
        homepageIcon = (ImageView) itemView.findViewById(R.id.is_home_page);
        rewardIcon = (ImageView) itemView.findViewById(R.id.is_award);
        mSummaryTextView = (TextView) itemView.findViewById(R.id.summary_text_view);
        cooperationArea = itemView.findViewById(R.id.cooperation_area);
        cooperationImage = (SimpleDraweeView) itemView.findViewById(R.id.cooperation_image);
        cooperationArtTitle = (TextView) itemView.findViewById(R.id.cooperation_title);
        cooperationArtUsername = (TextView) itemView.findViewById(R.id.cooperation_user_name);
        rewardForViewer = (ViewerRewardView) itemView.findViewById(R.id.reward);
        rewardForEditor = (EditRewardView) itemView.findViewById(R.id.edit_reward);
        matchInfoView = (ComicMatchInfoView) itemView.findViewById(R.id.match);
        innerChannelListView = (ChannelIconLineView) itemView.findViewById(R.id.channel_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means a sticky event posted while stopped is delivered as soon as
        // the fragment starts again; the check avoids registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from reaching views while the fragment is
        // stopped.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Runs on the main thread because it touches views; event.serialInfo must be non-null, since
     * setData reads its fields directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(SerialDescDataChangeEvent event) {
        setData(event.serialInfo);
        // Removing the sticky event stops it from being replayed on the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Requires onViewCreated to have run, because every field used here is a view bound there.
     */
    public void setData(@NonNull final ArtSerialInfo artSerialInfo) {
        List<Tag> channelTags = artSerialInfo.tags;
        if (channelTags != null && !channelTags.isEmpty()) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setTagData(channelTags);
        } else {
            // INVISIBLE keeps the tag row's space, unlike the GONE used by the other sections.
            tagView.setVisibility(View.INVISIBLE);
        }
        // The featured icon shows only when hasFeaturedInt is exactly 1.
        homepageIcon.setVisibility(artSerialInfo.hasFeaturedInt == 1 ? View.VISIBLE : View.GONE);

        rewardIcon.setVisibility(View.VISIBLE);
        // Ranks 1, 2 and 3 map to gold, silver and copper. Any other value, for example 0 or 4,
        // hits default and hides the icon that was just made visible.
        switch (artSerialInfo.matchRank) {
            case 1:
                rewardIcon.setImageResource(R.drawable.user_gold);
                break;
            case 2:
                rewardIcon.setImageResource(R.drawable.user_silver);
                break;
            case 3:
                rewardIcon.setImageResource(R.drawable.user_copper);
                break;
            default:
                rewardIcon.setVisibility(View.GONE);
                break;
        }
        if (!TextUtils.isEmpty(artSerialInfo.groupDesc)) {
            mSummaryTextView.setText(artSerialInfo.groupDesc);
        } else {
            // Fallback text used when groupDesc is null or empty.
            mSummaryTextView.setText("暂无简介");
        }

        final List<SerialsWorks> cooperationList = artSerialInfo.cooperationList;
        if (cooperationList != null && !cooperationList.isEmpty()) {
            cooperationArea.setVisibility(View.VISIBLE);
            // Only the first cooperation work is shown, even when the list holds more.
            final SerialsWorks works = cooperationList.get(0);
            cooperationImage.setImageURI(TPUtil.parseImg(works.imageCover, 131, 83));
            cooperationArtTitle.setText(works.title);
            cooperationArtUsername.setText(works.author);
            cooperationArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking hook runs on every click; navigation happens only for comic or
                    // play serials, and other types just track.
                    onCooperationClick();
                    if (works.type == WorksType.ComicSerials) {
                        ComicSerialsActivity.read(v.getContext(), String.valueOf(works.id));
                    } else if (works.type == WorksType.PlaysSerials) {
                        DramaSerialsActivity.openDetail(v.getContext(), String.valueOf(works.id));
                    }
                }
            });
        } else {
            cooperationArea.setVisibility(View.GONE);
        }

        if (artSerialInfo.joinedChannels != null && !artSerialInfo.joinedChannels.isEmpty()) {
            innerChannelListView.setVisibility(View.VISIBLE);
            innerChannelListView.setLabelText("收录频道");
            innerChannelListView.setData(artSerialInfo.joinedChannels);
            // Each setData call replaces the click listener, so a click uses the artSerialInfo
            // passed most recently.
            innerChannelListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengTrackUtils.track(UMActionId.UM_20171116_112);
                    ComicBelongChannelListActivityController.edit(getContext(), artSerialInfo.groupId, 2);
                }
            });
        } else {
            innerChannelListView.setVisibility(View.GONE);
        }
        // Both reward views are hidden on every call, whatever the data holds.
        rewardForViewer.setVisibility(View.GONE);
        rewardForEditor.setVisibility(View.GONE);
    }

    /**
     * Protected so a subclass can change what is tracked when the cooperation area is clicked.
     */
    protected void onCooperationClick() {
        UmengTrackUtils.track(UMActionId.UM_20171116_111);
    }
}
