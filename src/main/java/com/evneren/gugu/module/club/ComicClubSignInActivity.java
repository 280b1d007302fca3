/*
 * Shows a club sign-in screen as one RecyclerView on a three-column grid: a full-width progress
 * header, award cells three to a row, then two full-width footers, one holding a nested
 * five-column grid of member sign-ins and one plain footer layout. onCreate registers holders by
 * data class, sets span sizes and spacing, and asks the presenter to refresh. The presenter
 * answers through resetData, which rebuilds every section, or through the loading and failure
 * callbacks, which switch the adapter's empty state. Taps on a member avatar go back to the
 * presenter with that member's user id.
 */
package com.evneren.gugu.module.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.SignInData;
import com.evneren.gugu.data.model.club.SignInPlaceHolderData;
import com.evneren.gugu.module.club.contract.ComicClubSignInActivityContract;
import com.evneren.gugu.module.club.presenter.ComicClubSignInActivityPresenter;
import com.evneren.gugu.modules.club.ComicClubSignInDialog;
import com.evneren.gugu.modules.club.widget.CircleProgressView;

/**
 * 公会签到
 */
public class ComicClubSignInActivity extends MvpActivity<ComicClubSignInActivityPresenter> implements ComicClubSignInActivityContract.View {

    /**
     * Also read by the member-grid holder, which scrolls this outer list back to the top after
     * rebinding.
     */
    private RecyclerView rvSignIn;
    private HeadFootRecyclerAdapter adapter;

    /**
     * Static launcher, so callers need only a Context and not the Intent details.
     */
    public static void open(Context context) {
        IntentUtil.startActivity(context,new Intent(context, ComicClubSignInActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_signin_new);
        rvSignIn = (RecyclerView) findViewById(R.id.rv_signin);
        adapter = new HeadFootRecyclerAdapter();
        // The header register: the whole SignInData object is bound to the progress layout, so
        // header rendering relies on its count and status fields.
        adapter.addRegister(new AbsSingleRecyclerRegister<SignInData>(R.layout.view_comic_club_signin_progress) {
            @Override
            public BaseRecyclerHolder<SignInData> onCreateHolder(View itemView, int type) {
                return new ComicClubSigInHeaderItemHolder(itemView,type);
            }

            @Override
            public Class<? extends SignInData> getDataClass() {
                return SignInData.class;
            }
        });
        // Each element of the award list becomes its own grid cell.
        adapter.addRegister(new AbsSingleRecyclerRegister<SignInData.ComicClubAward>(R.layout.item_comic_club_signin_award_list_item) {

            @Override
            public Class getDataClass() {
                return SignInData.ComicClubAward.class;
            }

            @Override
            public BaseRecyclerHolder<SignInData.ComicClubAward> onCreateHolder(View itemView, int type) {
                return new ComicClubSigInAwardViewHolder(itemView,type);
            }
        });

        // Both footers share the SignInPlaceHolderData class, so this register lists two layouts
        // and picks one from the wrapped value.
        adapter.addRegister(new AbsRecyclerRegister<SignInPlaceHolderData>(
                R.layout.item_comic_club_signin_user,R.layout.view_comic_club_signin_foot) {
            @Override
            public Class getDataClass() {
                return SignInPlaceHolderData.class;
            }

            @Override
            public int getLayoutRes(SignInPlaceHolderData data) {
                // A wrapped SignInData selects the member-grid layout; any other wrapped value,
                // such as the Integer 0 footer added in resetData, selects the plain foot layout.
                if (data.getData() instanceof SignInData){
                    return R.layout.item_comic_club_signin_user;
                }
                return R.layout.view_comic_club_signin_foot;
            }

            @Override
            public BaseRecyclerHolder<SignInPlaceHolderData> onCreateHolder(View itemView, int type) {
                // The type is compared with the layout id chosen above, so only the member layout
                // gets the nested-grid holder; the foot layout falls back to the base register's
                // holder.
                if (type == R.layout.item_comic_club_signin_user){
                    return new ComicClubSiginUserViewHolder(itemView,type);
                }
                return super.onCreateHolder(itemView, type);
            }
        });
        // The retry action in the failure state shows the loading state again and repeats the same
        // refresh that onCreate starts.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                showLoading();
                getPresenter().refresh();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(ComicClubSignInActivity.this,3);
        // Three spans make a full row; awards take one span, so five awards fill one row of three
        // and a second row of two. Every item that is not an award, including unknown types, takes
        // the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object obj = adapter.getDataByPosition(position);
                if (obj instanceof SignInData || obj instanceof PlaceHolderData){
                    return 3;
                }
                if (obj instanceof SignInData.ComicClubAward){
                    return 1;
                }
                return 3;
            }
        });
        // Only award cells get a 10dp bottom gap; every other holder has its offsets reset to
        // zero, because views are recycled across types.
        rvSignIn.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                if (viewHolder instanceof ComicClubSigInAwardViewHolder ){
                    outRect.set(0,0,0, ScreenUtil.dpToPx(10.0f));
                }else {
                    outRect.set(0,0,0,0);
                }

            }
        });
        // The presenter is asked for data only after the layout manager and adapter are attached,
        // so resetData always has a list to fill.
        rvSignIn.setLayoutManager(layoutManager);
        rvSignIn.setAdapter(adapter);
        rvSignIn.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        getPresenter().refresh();
    }

    /**
     * Clears all three sections first, so repeated refreshes never stack old rows. Only a non-null
     * result is drawn, notified and ends the loading state; the award section is skipped when the
     * list is null or empty, but both footers are still added.
     */
    @Override
    public void resetData(SignInData signInData) {
        adapter.clearHead();
        adapter.clearData();
        adapter.clearFoot();
        if (signInData != null){
            adapter.addHead(signInData);
            if (signInData.getAward_list() != null && signInData.getAward_list().size() > 0){
                adapter.addDataList(signInData.getAward_list());
            }
            adapter.addFoot(new SignInPlaceHolderData(signInData));
            // The Integer 0 payload is not a SignInData, so getLayoutRes maps this footer to the
            // plain foot layout.
            adapter.addFoot(new SignInPlaceHolderData(Integer.valueOf(0)));
            adapter.notifyDataSetChanged();
            closeLoading();
        }
    }

    @Override
    public void showComicClubSignInDialog(String gradeName, int val) {
        // The dialog is built with the screen width in pixels, and then gets the grade name and
        // value.
        new ComicClubSignInDialog(this, ScreenUtil.getWidthPixels()).setData(gradeName, val);
    }

    @Override
    public void showLoading() {
        // The first argument tells the two empty states apart: 0 here for loading, 1 in
        // showLoadingFail for failure.
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1, 0, 0);
    }

    @NonNull
    @Override
    protected ComicClubSignInActivityPresenter createPresenter() {
        return new ComicClubSignInActivityPresenter(this);
    }

    @Override
    public String getPageName() {
        return "4hystzyqd";
    }

    private class ComicClubSigInHeaderItemHolder extends BaseRecyclerHolder<SignInData>{

        private CircleProgressView circleProgressView;
        private TextView tvSigninStatus;
        private TextView tvDay;
        private TextView tvCoins;

        /**
         * Looks up the progress ring, status text, day count and coin text inside the header
         * layout.
         */
        private ComicClubSigInHeaderItemHolder(View itemView, int type) {
            super(itemView, type);
            circleProgressView = (CircleProgressView) getView(R.id.circleProgressView);
            tvSigninStatus = (TextView) getView(R.id.textViewSigninStatus);
            tvDay = (TextView) getView(R.id.textViewDay);
            tvCoins = (TextView) getView(R.id.textViewCoins);
        }

        @Override
        public void setData(SignInData signInData) {
            super.setData(signInData);
            // sign_num and member_num arrive as strings and go through Integer.parseInt, so both
            // must be plain integers or binding throws NumberFormatException.
            setData(signInData.getIs_first(),signInData.getLast_award(),Integer.parseInt(signInData.getSign_num()),Integer.parseInt(signInData.getMember_num()));
        }

        private void setData(String signinStatus, String coins, int day, int total){
            // Float division, then truncation: 12 of 40 gives 0.3 times 100, so 30; 1 of 3 gives
            // 33.33, shown as 33.
            circleProgressView.setProgress((int)(((float)day/(float)total) * 100));
            setSigninStatus(signinStatus);
            tvDay.setText(day + "");
            tvCoins.setText(coins);
        }

        private void setSigninStatus(String isFirst) {
            // An is_first value of exactly "0" selects the gugu_daily_signfinish text; any other
            // value, null included, selects gugu_daily_sign.
            tvSigninStatus.setText(ComicClubSignInActivity.this.getResources().getString("0".equals(isFirst) ? R.string.gugu_daily_signfinish : R.string.gugu_daily_sign));
        }
    }

    private class ComicClubSigInAwardViewHolder extends BaseRecyclerHolder<SignInData.ComicClubAward>{

        private TextView tvTitle;
        private TextView tvAward;

        public ComicClubSigInAwardViewHolder(View itemView, int type) {
            super(itemView, type);
            tvTitle = (TextView) getView(R.id.textViewTitle);
            tvAward = (TextView) getView(R.id.textViewAward);
        }

        @Override
        public void setData(SignInData.ComicClubAward comicClubAward) {
            super.setData(comicClubAward);
            // Both fields are passed straight to setText, so the award text and coins show as the
            // data supplies them.
            tvTitle.setText(comicClubAward.getStr());
            tvAward.setText(comicClubAward.getCoins());
        }
    }

    private class ComicClubSiginUserViewHolder extends BaseRecyclerHolder<SignInPlaceHolderData> {

        private RecyclerView rvUser;
        private HeadFootRecyclerAdapter userAdapter;

        private ComicClubSiginUserViewHolder(View itemView, int type) {
            super(itemView,type);
            // The member layout's root view is itself a RecyclerView, so the itemView is cast and
            // used directly as the nested list.
            rvUser = (RecyclerView) itemView;
            userAdapter = new HeadFootRecyclerAdapter();
            userAdapter.addRegister(new AbsSingleRecyclerRegister<SignInData.ComicClubSign>(R.layout.item_comic_club_signin_user_list_item) {
                @Override
                public Class getDataClass() {
                    return SignInData.ComicClubSign.class;
                }

                @Override
                public BaseRecyclerHolder<SignInData.ComicClubSign> onCreateHolder(View itemView, int type) {
                    return new UserViewHolder(itemView,type);
                }
            });
            // Five avatars per row, independent of the outer three-span grid.
            rvUser.setLayoutManager(new GridLayoutManager(itemView.getContext(),5));
            rvUser.setAdapter(userAdapter);
            rvUser.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }

        @Override
        public void setData(SignInPlaceHolderData placeHolderData) {
            super.setData(placeHolderData);
            // Cleared before refilling, so a recycled holder never keeps members from an earlier
            // bind; a missing or empty sign list leaves the grid empty.
            userAdapter.clearData();
            if (placeHolderData != null && placeHolderData.getData() instanceof SignInData){
                if (placeHolderData.getData() != null && ((SignInData)placeHolderData.getData()).getSign_list() != null && ((SignInData)placeHolderData.getData()).getSign_list().size() > 0){
                    userAdapter.addDataList(((SignInData)placeHolderData.getData()).getSign_list());
                }
            }
            userAdapter.notifyDataSetChanged();
            // After the member grid is rebound, the outer list scrolls back to the header, unless
            // the user's own scroll brought the grid into view.
            if (rvSignIn != null && rvSignIn.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                rvSignIn.smoothScrollToPosition(0);
            }
        }

        private class UserViewHolder extends BaseRecyclerHolder<SignInData.ComicClubSign> implements View.OnClickListener {

            private SimpleDraweeView mUserAvatar;
            private TextView mTextViewCoins;
            private ImageView mImageViewSigninNO1;
            private TextView mTextViewNotSignin;
            /**
             * The 0.5dp avatar border width, converted to pixels once per holder.
             */
            private int mBorderWidth = ScreenUtil.dpToPx(0.5f);

            private UserViewHolder(View itemView, int type) {
                super(itemView,type);

                mUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
                mTextViewCoins = (TextView) itemView.findViewById(R.id.textViewCoins);
                mImageViewSigninNO1 = (ImageView) itemView.findViewById(R.id.imageViewSigninNO1);
                mTextViewNotSignin = (TextView) itemView.findViewById(R.id.textViewNotSignin);
                mTextViewCoins = (TextView) itemView.findViewById(R.id.textViewCoins);
                itemView.setOnClickListener(this);
            }

            @Override
            public void setData(SignInData.ComicClubSign sign) {
                super.setData(sign);
                // The border is set before the image, so the rounding of the current and the
                // recycled avatar both follow this member.
                isMine(sign.getUser_id());
                setMemberIcon(sign.getAvatar(),sign.getIdentityLevel());
                setSignInInfo(sign.getIs_sign(),sign.getAward());
            }

            @Override
            public void onClick(View v) {
                // Reads the bound member from the holder, so the click always reports the member
                // shown at that moment.
                getPresenter().onClickIcon(getData().getUser_id());
            }

            private void setMemberIcon(String url, int identityLevel) {
                // The avatar URL goes through QiniuUtil with a 45 by 45 crop before loading.
                mUserAvatar.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(url, 45, 45));
            }

            /**
             * Every avatar gets a circle with the same border width; only the color differs, a
             * visible color for the signed-in user and the trans color for others, so the layout
             * stays the same size.
             */
            private void isMine(String userId) {
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
                if (SettingsManagement.getUserId().equals(userId)) {
                    roundingParams.setBorder(ComicClubSignInActivity.this.getResources().getColor(R.color.color_fc6a70), mBorderWidth);
                } else {
                    roundingParams.setBorder(ComicClubSignInActivity.this.getResources().getColor(R.color.trans), mBorderWidth);
                }
                roundingParams.setRoundAsCircle(true);
                mUserAvatar.getHierarchy().setRoundingParams(roundingParams);
            }

            private void setSignInInfo(String isSign, String coins) {
                //设置闪币
                mTextViewCoins.setVisibility(!TPUtil.isStrEmpty(coins) && !"0".equals(coins) ? View.VISIBLE : View.INVISIBLE);
                mTextViewCoins.setText(coins);
                //设置第一名标识
                mImageViewSigninNO1.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
                //是否已签到
                mTextViewNotSignin.setVisibility("0".equals(isSign) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
