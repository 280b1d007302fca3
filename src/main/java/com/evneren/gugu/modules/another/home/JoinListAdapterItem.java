/*
 * Shows the groups a user has joined as tappable tags in a FlowLayout, plus a more button that
 * opens the full list. Each bind clears the flow layout and builds one TextView per UserJoinItem,
 * styled by its type. Types 1 and 3 show the title and identity with a coloured bar between them,
 * type 2 shows the title after a topic icon, and any other type shows only the title. This same
 * object is the click listener for the more button and for every tag. onClick tells them apart by
 * view id and by the UserJoinItem stored in each tag's view tag, then logs an analytics event and
 * opens the matching screen.
 */
package com.evneren.gugu.modules.another.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.gugu.data.model.user.home.UserJoinList;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.another.userjoin.UserJoinListActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class JoinListAdapterItem extends AdapterItem<UserJoinList> implements View.OnClickListener {
    /**
     * Id of the profile owner, passed to the full join list when the more button is tapped.
     */
    private String userId;
    /**
     * One builder is shared by every tag. Each styled case clears it before use, so text from the
     * previous tag never carries over.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    JoinListAdapterItem(String userId) {
        this.userId = userId;
    }

    @Override
    protected int getLayoutResId(@NonNull UserJoinList data) {
        return R.layout.item_another_home_joinlist;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull UserJoinList data, int position) {
        helper.setOnClickListener(R.id.iv_more, this)
        ;
        FlowLayout mFlowLayoutTags = helper.getView(R.id.flow_layout_tags);
        mFlowLayoutTags.setHorizontalSpacing(DisplayUtils.dp2px(10));
        mFlowLayoutTags.setVerticalSpacing(DisplayUtils.dp2px(10));
        // Bound views can be reused, so the old tags are removed before new ones are added; an
        // empty list leaves the layout with no tags.
        mFlowLayoutTags.removeAllViews();
        if (!CollectionUtils.isEmpty(data.list)) {
            for (UserJoinItem item : data.list) {
                mFlowLayoutTags.addView(createTagView(helper.getContext(), item));
            }
        }
    }

    private View createTagView(@NonNull Context context, @NonNull UserJoinItem item) {
        TextView textView = new TextView(context);
        // Each tag is 30 dp tall with 10 dp of side padding and centred text; font padding is
        // turned off for that fixed height.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30));
        textView.setLayoutParams(layoutParams);
        textView.setPadding(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        // The item is stored in the view's tag so onClick can tell which item was tapped.
        textView.setTag(item);
        textView.setOnClickListener(this);
        switch (item.type) {
            case 1:
                textView.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
                textView.setBackgroundResource(R.drawable.dialog_blue);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                htmlStringBuilder.clear();
                htmlStringBuilder.appendStr(item.title);
                // For example, title A with identity B gives A, then a coloured " | ", then B;
                // when the identity is empty the separator is left out.
                if (!TextUtils.isEmpty(item.identity)) {
                    htmlStringBuilder.appendColorStr("#7DCAE8", " | ");
                }
                htmlStringBuilder.appendStr(item.identity);
                textView.setText(htmlStringBuilder.build());
                break;
            case 2:
                textView.setTextColor(ResourcesUtils.getColor(R.color.color_5b90b5));
                textView.setBackgroundResource(R.drawable.bg_eaf4fc_corner_15);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_topic_20, 0, 0, 0);
                // The leading space separates the title from the topic icon drawn on its left.
                textView.setText(" " + item.title);
                break;
            case 3:
                textView.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
                textView.setBackgroundResource(R.drawable.dialog_yellow);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                htmlStringBuilder.clear();
                htmlStringBuilder.appendStr(item.title);
                if (!TextUtils.isEmpty(item.identity)) {
                    htmlStringBuilder.appendColorStr("#FFCF78", " | ");
                }
                htmlStringBuilder.appendStr(item.identity);
                textView.setText(htmlStringBuilder.build());
                break;
            default:
                textView.setText(item.title);
                break;
        }
        return textView;
    }

    @Override
    public void onClick(View view) {
        // The more button is matched by id. Any other clicked view is a tag and is handled only if
        // its tag holds a UserJoinItem.
        if (view.getId() == R.id.iv_more) {
            AnalyticsUtil.trackEvent("ryy581");
            UserJoinListActivity.open(new ContextProxy(view.getContext()), userId);
        } else {
            if (view.getTag() instanceof UserJoinItem) {
                UserJoinItem mUserJoinItem = (UserJoinItem) view.getTag();
                // Types outside 1 to 3 still show as plain tags but do nothing when tapped.
                switch (mUserJoinItem.type) {
                    case 1:
                        //社团
                        AnalyticsUtil.trackEvent("ryy580", "type", "社团");
                        OtherComicClubMainActivity.open(new ContextProxy(view.getContext()), mUserJoinItem.id);
                        break;
                    case 2:
                        //话题
                        AnalyticsUtil.trackEvent("ryy580", "type", "话题");
                        RegionDetailOfficialActivity.open(new ContextProxy(view.getContext()), mUserJoinItem.id);
                        break;
                    case 3:
                        //频道
                        AnalyticsUtil.trackEvent("ryy580", "type", "频道");
                        ChannelReadMainActivity.open(new ContextProxy(view.getContext()), mUserJoinItem.id);
                        break;
                }
            }
        }

    }
}
