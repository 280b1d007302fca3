/*
 * Renders one member cell in the sign-in list: a round avatar, coins earned, a first-place badge
 * and a not-signed marker. On each bind the adapter calls isMine, setMemberIcon, setSignInInfo and
 * then setData. setData stores the sign record in the item view's tag. A tap reads that tag back,
 * logs an analytics event and opens that user's profile page.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.model.ComicClubSignin.ComicClubSign;

class ItemViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener {

	private SimpleDraweeView mSimpleDraweeViewIcon;
	private TextView mTextViewCoins;
	private ImageView mImageViewSigninNO1;
	private TextView mTextViewNotSignin;
	private Context mContext;
	/**
	 * Edge length in pixels for resizing avatars that are stored as relative paths.
	 */
	private int w = ScreenUtil.dpToPx(45);
	private int mBorderWidth = ScreenUtil.dpToPx(0.5f);

	public ItemViewHoler(View itemView, Context context) {
		super(itemView);
		this.mContext = context;
		mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
		mTextViewCoins = (TextView) itemView.findViewById(R.id.textViewCoins);
		mImageViewSigninNO1 = (ImageView) itemView.findViewById(R.id.imageViewSigninNO1);
		mTextViewNotSignin = (TextView) itemView.findViewById(R.id.textViewNotSignin);
		mTextViewCoins = (TextView) itemView.findViewById(R.id.textViewCoins);
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag must already hold a record set by setData when the cell is tapped.
		openUserInfo((ComicClubSign) v.getTag());
	}

	/**
	 * A null path parses an empty URI. A path containing "http" is used as a full URL. Any other
	 * path is appended to the Qiniu server URL and requested at w by w pixels.
	 */
	public void setMemberIcon(String mMemberIconImg) {
		String url = "";
		if (mMemberIconImg != null) {
			if (mMemberIconImg.contains("http")) {
				url = mMemberIconImg;
			} else {
				url = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + mMemberIconImg, w, w);
			}
		}
		mSimpleDraweeViewIcon.setImageURI(Uri.parse(url));
	}
	
	/**
	 * The current user's avatar gets a coloured border and everyone else's gets a transparent one
	 * of the same width, so all avatars line up. setRoundAsCircle clips the image to a circle.
	 */
	public void isMine(String user_id) {
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
		roundingParams.setBorder(Settings.getUserId().equals(user_id) ? mContext.getResources().getColor(R.color.color_fc6a70): mContext.getResources().getColor(R.color.trans), mBorderWidth);
		roundingParams.setRoundAsCircle(true);
		mSimpleDraweeViewIcon.getHierarchy().setRoundingParams(roundingParams);
	}

	public void setSignInInfo(String status, String coins) {
		// INVISIBLE keeps the text's space in the layout when coins is empty or "0".
		mTextViewCoins.setVisibility((TPUtil.isStrEmpty(coins) || "0".equals(coins)) ? View.INVISIBLE : View.VISIBLE);
		mTextViewCoins.setText(coins);
		// getAdapterPosition counts every row in the adapter, not the position within the section.
		mImageViewSigninNO1.setVisibility(getAdapterPosition() == 1 ? View.VISIBLE : View.GONE);
		// Only a status of exactly "0" shows the not-signed marker; any other value, including
		// null, hides it.
		mTextViewNotSignin.setVisibility("0".equals(status) ? View.VISIBLE : View.GONE);
	}


	public void openUserInfo(ComicClubSign sign) {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A684);
		AnotherNewActivity.open(mContext, sign.getUser_id());
	}

	public void setData(ComicClubSign clubSign) {
		itemView.setTag(clubSign);
	}
}
