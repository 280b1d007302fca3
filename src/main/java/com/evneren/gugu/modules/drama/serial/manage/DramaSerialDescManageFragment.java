/*
 * Shows the description panel of one drama serial and fills it from data delivered through
 * EventBus. The serial id is stored in the fragment arguments by newInstance, and
 * onDataChangeEvent compares it with each incoming SerialDescDataChangeEvent. The fragment
 * registers with the bus in onViewCreated and unregisters in onDestroyView, so events reach it
 * only while its views exist. A matching event is passed to setData, which shows or hides each
 * section (tags, featured icon, rank badge, summary, first cooperation work, joined channels)
 * based on the fields of that event. Subclasses can replace the channel-list click through
 * onChannelListClick.
 */
package com.evneren.gugu.modules.drama.serial.manage;

import android.os.Bundle;
import android.support.annotation.CallSuper;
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
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.comic.serials.view.EditRewardView;
import com.evneren.gugu.module.comic.serials.view.ViewerRewardView;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;
import com.evneren.gugu.modules.drama.event.SerialDescDataChangeEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.view.ChannelIconLineView;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaSerialDescManageFragment extends BaseFragment {
    /**
     * Argument key written by createBundle and read back by getSerialId; both must use the same
     * constant or the id is lost.
     */
    private static final String ARG_DRAMA_SERIAL_ID = "ARG_DRAMA_SERIAL_ID_1";
    private JoinRequestTagView tagView;
    private ImageView homepageIcon;
    private ImageView rewardIcon;
    private TextView mSummaryTextView;

    private View cooperationArea;
    private SimpleDraweeView cooperationImage;
    private TextView cooperationArtTitle;
    private TextView cooperationArtUsername;

    /**
     * Both reward views are looked up in onViewCreated, but setData always hides them; they are
     * protected, so subclasses can reach them.
     */
    protected ViewerRewardView rewardForViewer;
    protected EditRewardView rewardForEditor;

    protected ChannelIconLineView innerChannelListView;

    public static DramaSerialDescManageFragment newInstance(String serialId) {
        DramaSerialDescManageFragment fragment = new DramaSerialDescManageFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    /**
     * Kept separate from newInstance so the bundle can be built from other static code in this
     * class hierarchy.
     */
    protected static Bundle createBundle(String serialId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DRAMA_SERIAL_ID, serialId);
        return bundle;
    }

    /**
     * Returns null when the fragment was created without arguments; TextUtils.equals in
     * onDataChangeEvent then matches only an event whose groupId is also null.
     */
    private String getSerialId() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_DRAMA_SERIAL_ID);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_serial_desc, container, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tagView = (JoinRequestTagView) view.findViewById(R.id.tags);
        homepageIcon = (ImageView) view.findViewById(R.id.is_home_page);
        rewardIcon = (ImageView) view.findViewById(R.id.is_award);
        mSummaryTextView = (TextView) view.findViewById(R.id.summary_text_view);
        cooperationArea = view.findViewById(R.id.cooperation_area);
        cooperationImage = (SimpleDraweeView) view.findViewById(R.id.cooperation_image);
        cooperationArtTitle = (TextView) view.findViewById(R.id.cooperation_title);
        cooperationArtUsername = (TextView) view.findViewById(R.id.cooperation_user_name);
        rewardForViewer = (ViewerRewardView) view.findViewById(R.id.reward);
        rewardForEditor = (EditRewardView) view.findViewById(R.id.edit_reward);
        innerChannelListView = (ChannelIconLineView) view.findViewById(R.id.channel_list);
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // onViewCreated running again without a matching onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Because the subscription is sticky, an event posted before this fragment registers is
     * delivered during register; MAIN mode keeps the view updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(SerialDescDataChangeEvent event) {
        // Events for other serials are ignored and stay sticky, so another screen for that serial
        // can still pick them up; only the event that was applied is removed.
        if (TextUtils.equals(getSerialId(), event.serialInfo.groupId)) {
            setData(event.serialInfo);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Writes to the view fields, so it must run after onViewCreated or they are still null. Every
     * section sets both its shown and hidden state, so calling it again with different data leaves
     * no stale section; tags use INVISIBLE, which keeps their space, while the other sections use
     * GONE.
     */
    public void setData(@NonNull final ArtSerialInfo artSerialInfo) {
        List<Tag> tagList = artSerialInfo.tags;
        if (tagList != null && !tagList.isEmpty()) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setTagData(tagList);
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }

        boolean isHomepage = artSerialInfo.hasFeaturedInt == 1;
        homepageIcon.setVisibility(isHomepage ? View.VISIBLE : View.GONE);

        int matchRank = artSerialInfo.matchRank;
        // The badge is made visible first and hidden only in the default branch: matchRank 2 shows
        // the silver drawable, while 0 or 4 hides the badge.
        rewardIcon.setVisibility(View.VISIBLE);
        switch (matchRank) {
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

        // Both a null and an empty description fall back to the fixed placeholder text.
        if (!TextUtils.isEmpty(artSerialInfo.groupDesc)) {
            mSummaryTextView.setText(artSerialInfo.groupDesc);
        } else {
            mSummaryTextView.setText("暂无简介");
        }

        // Only the first cooperation work is shown, even when the list holds several.
        final List<SerialsWorks> cooperationList = artSerialInfo.cooperationList;
        if (cooperationList != null && !cooperationList.isEmpty()) {
            cooperationArea.setVisibility(View.VISIBLE);
            final SerialsWorks works = cooperationList.get(0);
            cooperationImage.setImageURI(TPUtil.parseImg(works.imageCover, 131, 83));
            cooperationArtTitle.setText(works.title);
            cooperationArtUsername.setText(works.author);
            // The listener captures this work. Comic serials open ComicSerialsActivity and play
            // serials open DramaSerialsActivity, each with the numeric id turned into a string;
            // any other type ignores the click.
            cooperationArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (works.type == WorksType.ComicSerials) {
                        ComicSerialsActivity.read(v.getContext(), String.valueOf(works.id));
                    } else if (works.type == WorksType.PlaysSerials) {
                        DramaSerialsActivity.openDetail(new ContextProxy(v.getContext()), String.valueOf(works.id));
                    }
                }
            });
        } else {
            cooperationArea.setVisibility(View.GONE);
        }

        // The click goes to the view's click delegate rather than the list view itself, and it
        // passes the same serial info to onChannelListClick.
        if (artSerialInfo.joinedChannels != null && !artSerialInfo.joinedChannels.isEmpty()) {
            innerChannelListView.setVisibility(View.VISIBLE);
            innerChannelListView.setLabelText("收录频道");
            innerChannelListView.setData(artSerialInfo.joinedChannels);
            innerChannelListView.getClickDelegateView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChannelListClick(artSerialInfo);
                }
            });
        } else {
            innerChannelListView.setVisibility(View.GONE);
        }

        rewardForViewer.setVisibility(View.GONE);
        rewardForEditor.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment is detached and getContext returns null; otherwise it opens
     * the channel editor for this serial's groupId.
     */
    protected void onChannelListClick(@NonNull ArtSerialInfo artSerialInfo) {
        if (getContext() != null) {
            ComicBelongChannelListActivityController.edit(new ContextProxy(getContext()), artSerialInfo.groupId, 2);
        }
    }
}
