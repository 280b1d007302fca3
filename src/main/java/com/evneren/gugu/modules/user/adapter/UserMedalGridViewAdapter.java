/*
 * Builds the cells of a medal grid: newView inflates a cell and stores its views in a ViewHolder
 * tag, bindView fills the icon, the reward line and the experience line from a Medal, and onClick
 * opens the medal detail screen. The icon view carries the bound Medal as its tag, so the one
 * click listener shared by every cell can tell which medal was tapped. One HtmlStringBuilder is
 * reused for every binding, which is why it is cleared before each text is built.
 */
package com.evneren.gugu.modules.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.user.activity.UserMedalInfoActivity;
import com.evneren.gugu.modules.user.domain.Medal;

import java.util.List;

@Deprecated
public class UserMedalGridViewAdapter extends BucketListAdapter<Medal> implements View.OnClickListener {

    /**
     * Only TYPE_GOLD is read in this class; any res_type other than 2 is drawn with the diamond
     * icon.
     */
    private final int TYPE_GOLD = 2;//金币
    private final int TYPE_DIAMOND = 1;//钻石
    private final int TYPE_MEDAL_NOT_HAVE = 0;//勋章
    private final int TYPE_MEDAL_HAVE = 1;//勋章

    /**
     * Icon edge in pixels, passed as both width and height when building a resized image URL;
     * computed once per adapter.
     */
    private int width = ScreenUtil.dpToPx(96.0F);

    private HtmlStringBuilder mHtmlStringBuilder;
    public UserMedalGridViewAdapter(Context ctx, List<Medal> elements) {
        super(ctx, elements);
        mHtmlStringBuilder = new HtmlStringBuilder(ctx.getResources());
    }

    @Override
    protected View newView(int position, Medal element) {
        View mView = LayoutInflater.from(getmContext()).inflate(R.layout.gridview_user_medal_item, null);
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.mImageViewIcon = (ImageView) mView.findViewById(R.id.imageViewIcon);
        mViewHolder.mTextViewMedalInfo = (TextView) mView.findViewById(R.id.textViewMedalInfo);
        mViewHolder.mTextViewMedalAward = (TextView) mView.findViewById(R.id.textViewMedalAward);
        mView.setTag(mViewHolder);

        // One listener serves every cell; onClick gets the medal from the icon's tag, which
        // bindView sets.
        mViewHolder.mImageViewIcon.setOnClickListener(this);
        return mView;
    }

    @Override
    protected void bindView(View view, int position, Medal element) {
        ViewHolder mViewHolder = (ViewHolder) view.getTag();
        String imgUrl = null;
        // An image value containing "http" is used as a full URL; any other value is treated as a
        // path, joined to the server base URL and passed with width for both sides.
        if (element.getImage().contains("http")) {
            imgUrl = element.getImage();
        } else {
            imgUrl = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + element.getImage(), width, width);
        }
        mViewHolder.mImageViewIcon.setImageURI(Uri.parse(imgUrl));
        // The tag is set again on every bind, so a reused cell reports its current medal and not
        // the one it showed before.
        mViewHolder.mImageViewIcon.setTag(element);
        //我的
        mHtmlStringBuilder.clear();
        // A nonzero got_reward on the signed-in user's own medal shows the receive label after the
        // currency icon; any other case shows the amount instead, e.g. res_type 2 and res_value 50
        // gives the gold icon, a space, then 50.
        if (element.getGot_reward() != 0 && Settings.getUserId().equals(element.getUser_id())) {
            mViewHolder.mTextViewMedalAward.setText(mHtmlStringBuilder
                    .appendDrawable(element.getRes_type() != TYPE_GOLD ? R.drawable.zs_20x20 : R.drawable.gold20)
                    .appendSpace()
                    .appendStr(getmContext().getString(R.string.match_award_button_receive)).build());
        } else {
            mViewHolder.mTextViewMedalAward.setText(mHtmlStringBuilder.appendDrawable(element.getRes_type() != TYPE_GOLD ? R.drawable.zs_20x20 : R.drawable.gold20).appendSpace()
                    .appendInt(element.getRes_value()).build());
        }
        // Clearing again keeps the reward text out of the experience line.
        mHtmlStringBuilder.clear();
        mViewHolder.mTextViewMedalInfo.setText(mHtmlStringBuilder
                .appendStr(getmContext().getString(R.string.fragment_user_medal_experience))
                .appendInt(element.getExp()).build());

    }

    @Override
    public void onClick(View v) {
        Medal element = (Medal) v.getTag();
        // Only a medal with got_medal equal to 1 that belongs to the signed-in user logs the
        // analytics event and opens the detail screen; every other tap does nothing.
        if (element .getGot_medal() == 1) {
            //我的
            if (Settings.getUserId().equals(element.getUser_id())) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A742);
                UserMedalInfoActivity.open(getmContext(), element.getUser_id(), element.getMedal_id());
            }
        }
    }

    class ViewHolder {
        private TextView mTextViewMedalAward;
        private TextView mTextViewMedalInfo;
        private ImageView mImageViewIcon;
    }
}
