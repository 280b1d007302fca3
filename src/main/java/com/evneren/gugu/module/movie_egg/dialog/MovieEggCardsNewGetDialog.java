/*
 * Shows a full-screen, untitled dialog fragment with a title image, tip text and a four-column
 * grid of newly received cards from MovieEggDataSource.infoData. The data subscription stores the
 * cards' type in a field that both the back-key listener and the btn_get click chain read. How the
 * dialog closes therefore depends on data that arrives after the view is built. For type 2, both
 * paths call getBackUserMemoryCard and dismiss only after it emits. For other types, the button
 * closes the dialog at once and the back key is swallowed.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MovieEggCardsNewGetDialog extends BaseDialogFragment {
    /**
     * Holds the infoData subscription, disposed in onDestroy and also ended by the DESTROY
     * binding.
     */
    private Disposable disposable;

    /**
     * Type of the new cards; 2 means getBackUserMemoryCard is called before closing.
     */
    private int type;

    public MovieEggCardsNewGetDialog() {
    }

    /**
     * Shows a new dialog, using its class name as the tag. No data is passed in, because the cards
     * are loaded from MovieEggDataSource once the view is created.
     */
    public static MovieEggCardsNewGetDialog setView(FragmentManager fragmentManager) {
        MovieEggCardsNewGetDialog cardsNewGetDialog = new MovieEggCardsNewGetDialog();
        cardsNewGetDialog.show(fragmentManager, cardsNewGetDialog.getClass().getName());
        return cardsNewGetDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every back event is consumed, so back never closes the dialog on its own. For any type
        // other than 2, and for the key-down half of a type 2 press, the listener just returns
        // true. On the key-up of a type 2 press it calls getBackUserMemoryCard and dismisses only
        // after that emits. On error the failure is logged and the dialog stays open. Keys other
        // than back return false and keep their default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        if (type != 2 || event.getAction() != KeyEvent.ACTION_UP){
                            return true;
                        }
                        RepositoryProvider.providerMovieEgg()
                                .getBackUserMemoryCard()
                                .compose(MovieEggCardsNewGetDialog.this.<Object>bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        dismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                    }
                                });
                        return true;
                }
                return false;
            }
        });
        return inflater.inflate(R.layout.dialog_movie_egg_cards_new_get, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SimpleDraweeView sdvTitle = (SimpleDraweeView) view.findViewById(R.id.sdv_title);
        final TextView tvTipTitle = (TextView) view.findViewById(R.id.tv_tip_title);

        final MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(getContext());
        // Binds each CardPoolInfo.NewCard to the same row layout, showing its image, a level badge
        // and a border drawable.
        adapter.register(new AdapterItem<CardPoolInfo.NewCard>() {
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull CardPoolInfo.NewCard card, int position) {
                ImageView sdvCard = (ImageView) helper.getView(R.id.sdv_card);
                // The image URL is passed through fixQiniuServerUrl with 100 and 178, fitted
                // inside the view. pic_500_726 is shown while loading and on failure.
                GlideApp.with(MovieEggCardsNewGetDialog.this.getContext())
                        .load(QiniuUtil.fixQiniuServerUrl(card.image, 100, 178))
                        .placeholder(R.drawable.pic_500_726)
                        .error(R.drawable.pic_500_726)
                        .fitCenter()
                        .dontAnimate()
                        .into(sdvCard);

                View round = helper.getView(R.id.round);
                ImageView level = (ImageView) helper.getView(R.id.level);
                // Levels 1 to 5 each set a badge icon and a matching border drawable. Any other
                // value makes no call, so both views keep whatever they currently show.
                switch (card.level){
                    case 1:
                        level.setImageResource(R.drawable.icon_n);
                        round.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                        break;
                    case 2:
                        level.setImageResource(R.drawable.icon_r);
                        round.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                        break;
                    case 3:
                        level.setImageResource(R.drawable.icon_sr);
                        round.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                        break;
                    case 4:
                        level.setImageResource(R.drawable.icon_ssr);
                        round.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                        break;
                    case 5:
                        level.setImageResource(R.drawable.icon_sp);
                        round.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                        break;
                }
            }

            @Override
            protected int getLayoutResId(@NonNull CardPoolInfo.NewCard newCard) {
                return R.layout.view_movie_egg_card_new;
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);

        // Clicks are throttled to one per second. For type 2, each click first runs
        // getBackUserMemoryCard, and the dialog closes only after it emits. Other types pass the
        // click straight through and close at once. On any error, retry resubscribes from the
        // click source, so after a failed request the next tap tries again. The DESTROY binding
        // sits above retry and completes the chain when the fragment is destroyed.
        RxView.clicks(view.findViewById(R.id.btn_get))
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        if (type == 2){
                            return RepositoryProvider.providerMovieEgg().getBackUserMemoryCard();
                        }
                        return Observable.just(o);
                    }
                })
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        // Fills the dialog from infoData. Only a non-null newCards with a non-empty list changes
        // anything: its cards replace the adapter contents, its type is stored for the back key
        // and the button, and the title image and tip text are set. Null or empty data leaves the
        // dialog unchanged and leaves type at its previous value, which is 0 before any data has
        // arrived.
        disposable = MovieEggDataSource.newInstance().infoData()
                .compose(this.<CardPoolListInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CardPoolListInfo>() {
                    @Override
                    public void accept(final CardPoolListInfo cardPoolInfo) throws Exception {
                        if (cardPoolInfo.newCards != null
                                && cardPoolInfo.newCards.list != null
                                && cardPoolInfo.newCards.list.size() > 0) {
                            adapter.getContents().clear();
                            adapter.getContents().addAll(cardPoolInfo.newCards.list);
                            adapter.notifyDataSetChanged();
                            type = cardPoolInfo.newCards.type;
                            // Type 1 selects title_1_4_6. Every other type, including 2, selects
                            // title_1_4_7.
                            if (cardPoolInfo.newCards.type == 1){
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.title_1_4_6));
                            } else {
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.title_1_4_7));
                            }
                            // An empty title keeps the tip text the layout defines.
                            if (!TextUtils.isEmpty(cardPoolInfo.newCards.title)){
                                tvTipTitle.setText(cardPoolInfo.newCards.title);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The isDisposed check keeps this step harmless when the DESTROY binding has already ended
        // the subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
