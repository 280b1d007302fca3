/*
 * Shows a top-anchored, full-screen dialog with the user's header (avatar, nickname, level, coin
 * and diamond counts, skin badge, award dot) above a four-column grid of card pools. onViewCreated
 * wires throttled clicks that dismiss and/or forward to a ClickCallback. It also subscribes to
 * several MovieEggDataSource streams, each disposed on the fragment's DESTROY event and delivered
 * on the main thread. The grid list is built by zipping pool info with the user's own cards and
 * putting a synthetic "my card pack" entry first, then handed to adapterSetDataHelper, which fills
 * the adapter directly or diffs on a background task. Each cell shows a "new" tag or red dot by
 * comparing server values with tags kept in three local DAOs.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.local.db.CardMyRedPotDao;
import com.evneren.gugu.data.local.db.CardPoolRedPotDao;
import com.evneren.gugu.data.local.db.CardRedPotDao;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolRedPot;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MovieEggCardMainDialog extends BaseDialogFragment {
    private UserAvatar sdvAvatar;
    private TextView tvLevel;
    private TextView tvNickName;
    private ImageView imgSkin;
    private TextView tvCoinNum;
    private TextView tvDiamondNum;
    private View cancel;
    private MultipleTypeRecyclerAdapter mAdapter;

    /**
     * Set by setView before the dialog is shown; every handler checks it for null, so without a
     * callback the coin, diamond and item clicks only dismiss or do nothing.
     */
    private ClickCallback mCallback;

    /**
     * The callback is attached before show so the handlers created later in onViewCreated can
     * reach it; the class name is used as the fragment tag, and the dialog is returned so the
     * caller can dismiss it.
     */
    public static MovieEggCardMainDialog setView(FragmentManager fragmentManager, ClickCallback callback) {
        MovieEggCardMainDialog dialog = new MovieEggCardMainDialog();
        dialog.setCallback(callback);
        dialog.show(fragmentManager, dialog.getClass().getName());
        return dialog;
    }

    public void setCallback(ClickCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The immersive setup runs first, then the window attributes are overwritten: the dialog
        // is pinned to the top, decor padding is cleared, system dimming is turned off (dimAmount
        // 0), and the shading comes from the translucent background color drawable instead.
        DialogHelper.setFullScreenAndImmersive(getDialog());
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.top_win_anim_style;
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.gravity = Gravity.TOP;
            params.dimAmount = 0f;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b2000000")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this happens
        // here, ahead of inflating the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_movie_egg_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context every view field stays null and no subscription is made, so nothing
        // later in the class is set up.
        if (getContext() != null) {
            cancel = view.findViewById(R.id.cancel);
            tvCoinNum = view.findViewById(R.id.tv_coins_num);
            // throttleFirst lets the first click through and drops further clicks for one second,
            // so a double tap fires onClickAddGold once; bindToLifecycle disposes the subscription
            // at the matching lifecycle end.
            RxView.clicks(tvCoinNum)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        if (mCallback != null) {
                            mCallback.onClickAddGold();
                        }
                    });
            tvDiamondNum = view.findViewById(R.id.tv_diamond_num);
            RxView.clicks(tvDiamondNum)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        if (mCallback != null) {
                            mCallback.onClickAddGem();
                        }
                    });
            tvLevel = view.findViewById(R.id.tv_level);
            tvNickName = view.findViewById(R.id.tv_nickname);
            sdvAvatar = view.findViewById(R.id.user_avatar);
            imgSkin = view.findViewById(R.id.img_skin);
            mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
            // A pool click dismisses first and then reports only the adapter position; position 0
            // is the synthetic "my card pack" entry, so index i in infoData.list arrives as
            // position i + 1.
            CardPoolItem mCardPoolItem = new CardPoolItem() {
                @Override
                protected void onItemClick(@NonNull CardPoolInfo data, int position) {
                    super.onItemClick(data, position);
                    dismiss();
                    if (mCallback != null) {
                        mCallback.onClickItem(position);
                    }
                }
            };
            mAdapter.register(mCardPoolItem);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            // Four cells per row; setHasFixedSize tells the RecyclerView that content changes do
            // not resize it.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mAdapter);

            // The cancel view and btn_close behave identically: log the same analytics event, then
            // dismiss.
            RxView.clicks(cancel).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> {
                AnalyticsUtil.trackEvent("ryy306");
                dismiss();
            });
            RxView.clicks(view.findViewById(R.id.btn_close))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        AnalyticsUtil.trackEvent("ryy306");
                        dismiss();
                    });

            // zip waits for one value from each stream and pairs them in emission order; an error
            // from either reaches LogUtils::e and no list is delivered. The chain is disposed when
            // the fragment is destroyed.
            Observable.zip(MovieEggDataSource.newInstance().infoData(), MovieEggDataSource.newInstance().myListData(), Pair::new)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .doOnNext(pair -> {
                        CardPoolListInfo infoData = pair.first;
                        // Nickname and avatar are set only when the info part carries a userInfo;
                        // the avatar URL is requested at 44x44 through QiniuUtil, with the vip
                        // flag taken from isVip == 1.
                        if (infoData != null && infoData.userInfo != null) {
                            tvNickName.setText(infoData.userInfo.nickname);
                            sdvAvatar.setUserAvatar(infoData.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(infoData.userInfo.avatar, 44, 44));
                        }
                    })
                    .map(pair -> {
                        CardPoolListInfo infoData = pair.first;
                        List<CardPoolMyInfo> target = pair.second;
                        List<Object> newList = new ArrayList<>();
                        // The "my card pack" entry uses id "-1", which CardPoolItem.convert
                        // recognises to show a local drawable. It is added even when both sources
                        // are empty, so the list handed on always has at least this one item.
                        CardPoolInfo info = new CardPoolInfo();
                        info.id = "-1";
                        info.name = "我的卡包";
                        // The entry takes the reddot of the first own card whose reddot is nonzero
                        // and either has no local record or a stored tag that differs from it as a
                        // string, then stops. Example: reddots 0, 3 (stored "3"), 5 (no record)
                        // gives redDot 5. If none qualifies, redDot keeps the value a new
                        // CardPoolInfo starts with.
                        if (target != null && target.size() > 0) {
                            for (CardPoolMyInfo cardPoolMyInfo : target) {
                                if (cardPoolMyInfo.reddot != 0) {
                                    CardPoolRedPot localReddot = CardMyRedPotDao.findById(cardPoolMyInfo.id);
                                    if (localReddot == null) {
                                        info.redDot = cardPoolMyInfo.reddot;
                                        break;
                                    } else {
                                        if (!TextUtils.equals(String.valueOf(cardPoolMyInfo.reddot), localReddot.tag)) {
                                            info.redDot = cardPoolMyInfo.reddot;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        newList.add(info);
                        // Server pools follow the synthetic entry in server order.
                        if (infoData != null && infoData.list != null && infoData.list.size() > 0) {
                            newList.addAll(infoData.list);
                        }
                        return newList;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::adapterSetDataHelper, LogUtils::e);
            // Coin and diamond counts are shown through StringUtils.formatUnit2 and update
            // whenever their streams emit.
            MovieEggDataSource.newInstance().coinData()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> tvCoinNum.setText(StringUtils.formatUnit2(integer)), LogUtils::e);
            MovieEggDataSource.newInstance().diamondData()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> tvDiamondNum.setText(StringUtils.formatUnit2(integer)), LogUtils::e);
            MovieEggDataSource.newInstance().levelData()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // Example: level 12 is shown as "LV.12".
                        String levelStr = "LV." + String.valueOf(integer);
                        tvLevel.setText(levelStr);
                    }, LogUtils::e);
            MovieEggDataSource.newInstance().skinData()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // The badge is made visible first, then values 1, 2 and 3 each pick one
                        // drawable; any other value hides it with INVISIBLE, which keeps its space
                        // in the layout.
                        imgSkin.setVisibility(View.VISIBLE);
                        switch (integer) {
                            case 1:
                                imgSkin.setImageResource(R.drawable.pic_nddr_20);
                                break;
                            case 2:
                                imgSkin.setImageResource(R.drawable.pic_ndzj_20);
                                break;
                            case 3:
                                imgSkin.setImageResource(R.drawable.pic_ndwz_20);
                                break;
                            default:
                                imgSkin.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }, LogUtils::e);
            BubbleTextView redDot = view.findViewById(R.id.red_dot);
            // The award dot is shown only when the status is 1; any other value uses GONE,
            // removing it from the layout.
            redDot.setMode(1);
            MovieEggDataSource.newInstance().awardStatus()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> redDot.setVisibility(integer == 1 ? View.VISIBLE : View.GONE), LogUtils::e);

            // This stream sets the avatar's vip flag separately from the isVip applied with the
            // avatar URL, so whichever arrives last decides what is shown.
            MovieEggDataSource.newInstance().vip()
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> sdvAvatar.setVip(integer == 1), LogUtils::e);
        }
    }

    /**
     * Bumped on every adapterSetDataHelper call; a background diff applies its result only if no
     * newer call has happened since it started.
     */
    private int dataVersion;

    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterSetDataHelper(final List<Object> newItems) {
        // There are three paths. An empty adapter takes a plain copy and a full refresh, or
        // nothing if the new list is empty. A filled adapter given an empty list is cleared with a
        // range-removed notice. Otherwise a diff runs off the main thread.
        dataVersion++;
        if (mAdapter.getContents().isEmpty()) {
            if (CollectionUtils.isEmpty(newItems)) {
                return;
            }
            mAdapter.getContents().addAll(newItems);
            mAdapter.notifyDataSetChanged();
        } else {
            if (CollectionUtils.isEmpty(newItems)) {
                int size = mAdapter.getContents().size();
                mAdapter.getContents().clear();
                mAdapter.notifyItemRangeRemoved(0, size);
            } else {
                // Example: call A captures version 5 and starts diffing; call B bumps the counter
                // to 6 before A finishes, so A's onPostExecute sees 5 != 6 and drops its result.
                final int startVersion = dataVersion;
                final AdapterData.DataList oldItems = mAdapter.getContents();
                new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                    @MainThread
                    @Override
                    protected DiffUtil.DiffResult doInBackground(Void... param) {
                        return DiffUtil.calculateDiff(new DiffUtil.Callback() {

                            @Override
                            public int getOldListSize() {
                                return oldItems.size();
                            }

                            @Override
                            public int getNewListSize() {
                                return newItems.size();
                            }

                            @Override
                            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                // An out-of-range position yields null, and both comparison
                                // helpers return false for null because instanceof fails, so such
                                // a pair counts as different.
                                Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;
                                return isDataItemTheSame(oldItem, newItem);
                            }

                            @Override
                            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                                Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;
                                return isDataItemContentsTheSame(oldItem, newItem);
                            }
                        });
                    }

                    @Override
                    protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                        // This skips a diff that a later call has superseded, so an older list
                        // never overwrites a newer one.
                        if (startVersion != dataVersion) {
                            return;
                        }
                        // The contents are replaced before dispatching, so the rebinds triggered
                        // by the diff's notifications read the new items at the new positions.
                        mAdapter.getContents().clear();
                        mAdapter.getContents().addAll(newItems);
                        diffResult.dispatchUpdatesTo(mAdapter);
                    }
                }.execute();
            }
        }
    }

    /**
     * 检查2个对象是否相同
     * 可以只比较id或主键之类的字段
     * 被 {@link
     * #adapterSetDataHelper(List)}调用
     *
     * @param oldItem 相对老数据
     * @param newItem 相对新数据
     * @return 2个对象是否相同
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Only a pair of CardPoolInfo items can match, compared by id with TextUtils.equals, so
        // two null ids also count as the same item.
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            return TextUtils.equals(((CardPoolInfo) oldItem).id, ((CardPoolInfo) newItem).id);
        }
        return false;
    }

    /**
     * 检查2个对象的内容是否相同
     * 可以只比较内容是否相同
     * 被 {@link
     * #adapterSetDataHelper(List)}调用
     *
     * @param oldItem 相对老数据
     * @param newItem 相对新数据
     * @return 2个对象的内容是否相同
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            // Only redDot and status are compared; a change limited to other fields (name,
            // posters, type, cardNewStatus) reports equal contents, so the diff issues no change
            // for that cell.
            final boolean reddot = ((CardPoolInfo) oldItem).redDot == ((CardPoolInfo) newItem).redDot;
            final boolean status = ((CardPoolInfo) oldItem).status == ((CardPoolInfo) newItem).status;
            return reddot && status;
        }
        return false;
    }

    /**
     * Implemented by the opener of the dialog; onClickItem receives the adapter position, which
     * counts the synthetic first entry.
     */
    public interface ClickCallback {
        void onClickAddGem();

        void onClickAddGold();

        void onClickItem(int position);
    }


    /**
     * Binds one grid cell: the poster, the name with its selected state, and either the "new" tag
     * or the red dot, decided from the pool's type, status and the local DAO records.
     */
    private class CardPoolItem extends AdapterItem<CardPoolInfo> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolInfo data) {
            return R.layout.view_movie_egg_dialog_main_card;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull CardPoolInfo data, int position) {
            SimpleDraweeView img = helper.getView(R.id.sdv_card);
            // The first poster is loaded at 72x105. Without posters, the synthetic "-1" entry gets
            // the local pack drawable and any other pool gets a null URI, clearing the image.
            if (data.posters != null && data.posters.size() > 0) {
                img.setImageURI(QiniuUtil.fixQiniuServerUrl(data.posters.get(0).poster, 72, 105));
            } else if (data.id.equals("-1")) {
                img.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_wdkb));
            } else {
                img.setImageURI((String) null);
            }
            TextView name = helper.getView(R.id.tv_name);
            name.setText(data.name);
            name.setSelected(data.isSelect);
            ImageView newTag = helper.getView(R.id.new_tag);
            // Both indicators are reset to INVISIBLE on every bind because cell views are
            // recycled; the branches below only turn one of them on.
            newTag.setVisibility(View.INVISIBLE);
            BubbleTextView redDot = helper.getView(R.id.red_dot);
            redDot.setMode(1);
            redDot.setVisibility(View.INVISIBLE);
            // All three records are looked up by the pool's id. An indicator shows when the
            // matching record is missing or its tag differs from the server value as a string: the
            // pool record is checked against redDot, the card record against cardNewTimeDot, and
            // the my-pack record against redDot.
            CardPoolRedPot mCardPoolRedPotDao = CardPoolRedPotDao.findById(data.id);
            CardPoolRedPot mCardRedPotDao = CardRedPotDao.findById(data.id);
            CardPoolRedPot mCardMyRedPotDao = CardMyRedPotDao.findById(data.id);
            // Type 2 uses the tag image. When the status is 1, an unseen pool redDot shows the
            // pool-new icon; once seen, the card-new icon is checked against cardNewStatus and
            // cardNewTimeDot. Example: status 1, stored pool tag "4", redDot 4, cardNewStatus 1
            // and no card record gives a visible card-new icon.
            if (data.type == 2) {
                if (data.status == 1) {
                    newTag.setImageResource(R.drawable.icon_new_sj);
                    if (mCardPoolRedPotDao == null) {
                        newTag.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.equals(mCardPoolRedPotDao.tag, String.valueOf(data.redDot))) {
                            newTag.setVisibility(View.VISIBLE);
                        } else {
                            if (data.cardNewStatus == 1) {
                                newTag.setImageResource(R.drawable.icon_new_card);
                                if (mCardRedPotDao == null) {
                                    newTag.setVisibility(View.VISIBLE);
                                } else {
                                    if (!TextUtils.equals(mCardRedPotDao.tag, String.valueOf(data.cardNewTimeDot))) {
                                        newTag.setVisibility(View.VISIBLE);
                                    } else {
                                        newTag.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                newTag.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // When the status is not 1, only the card-new check applies, and it uses the
                    // same missing-or-different-tag rule.
                    if (data.cardNewStatus == 1) {
                        newTag.setImageResource(R.drawable.icon_new_card);
                        if (mCardRedPotDao == null) {
                            newTag.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.equals(mCardRedPotDao.tag, String.valueOf(data.cardNewTimeDot))) {
                                newTag.setVisibility(View.VISIBLE);
                            } else {
                                newTag.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        newTag.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (data.type == 0) {
                // Type 0 uses the red dot, checked against the my-pack record; a redDot of 0
                // leaves it hidden.
                newTag.setVisibility(View.INVISIBLE);
                if (data.redDot != 0) {
                    if (mCardMyRedPotDao == null) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.equals(mCardMyRedPotDao.tag, String.valueOf(data.redDot))) {
                            redDot.setVisibility(View.VISIBLE);
                        } else {
                            redDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else if (data.type == 1) {
                // Type 1 uses the red dot with the same two-stage check as type 2, pool first and
                // then new cards, but only when the status is 1. Otherwise it returns with both
                // indicators hidden, and types other than 0, 1 and 2 also leave both hidden.
                if (data.status != 1) {
                    return;
                }
                if (mCardPoolRedPotDao == null) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.equals(mCardPoolRedPotDao.tag, String.valueOf(data.redDot))) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        if (data.cardNewStatus == 1) {
                            if (mCardRedPotDao == null) {
                                redDot.setVisibility(View.VISIBLE);
                            } else {
                                if (!TextUtils.equals(mCardRedPotDao.tag, String.valueOf(data.cardNewTimeDot))) {
                                    redDot.setVisibility(View.VISIBLE);
                                } else {
                                    redDot.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            redDot.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }
}
