/*
 * Shows a full-screen, untitled dialog fragment with a description, an image and a four-column
 * grid of cards taken from a CardPackage, and closes when btn_get is tapped. The package travels
 * through a BehaviorSubject. setView pushes it before showing, and onViewCreated subscribes once
 * the views exist, so the cached value fills them and any later value refreshes them. Both
 * subscriptions end at the fragment's DESTROY event.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.CardPackage;
import com.evneren.gugu.module.movie_egg.view.MovieEggCardNewCardItem;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class MovieEggCardsGetDialog extends BaseDialogFragment {
    /**
     * Holds the package subscription so that onDestroy can dispose it. The DESTROY lifecycle
     * binding also ends it.
     */
    private Disposable disposable;

    /**
     * Carries the CardPackage to show. A BehaviorSubject keeps its latest value and replays it to
     * the subscription made in onViewCreated, so a package pushed before the view exists is still
     * shown. Each later onNext redraws the description, list and image.
     */
    private BehaviorSubject<CardPackage> cardPackageBehaviorSubject;

    public BehaviorSubject<CardPackage> getCardPackageBehaviorSubject() {
        return cardPackageBehaviorSubject;
    }

    public MovieEggCardsGetDialog() {
        cardPackageBehaviorSubject = BehaviorSubject.create();
    }

    /**
     * Creates the dialog, pushes the package into the subject and then shows it, using the class
     * name as the tag. Callers can send further packages to the returned instance through
     * getCardPackageBehaviorSubject.
     */
    public static MovieEggCardsGetDialog setView(FragmentManager fragmentManager, CardPackage cardPackage) {
        MovieEggCardsGetDialog cardsGetDialog = new MovieEggCardsGetDialog();
        cardsGetDialog.getCardPackageBehaviorSubject().onNext(cardPackage);
        cardsGetDialog.show(fragmentManager, cardsGetDialog.getClass().getName());
        return cardsGetDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which the fragment
        // sets after this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_movie_egg_cards_get, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps that come within one second of an accepted tap are dropped, so a burst of taps
        // calls dismiss only once.
        RxView.clicks(view.findViewById(R.id.btn_get))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        final TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        final ImageView sdvIdol = (ImageView) view.findViewById(R.id.sdv_idol);

        final MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(getContext());
        adapter.register(new MovieEggCardNewCardItem());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Cards are laid out four to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        disposable = cardPackageBehaviorSubject
                .compose(this.<CardPackage>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CardPackage>() {
                    @Override
                    public void accept(CardPackage cardPackage) throws Exception {
                        tvDesc.setText(cardPackage.saledDesc);
                        // A null or empty list keeps whatever cards are already shown, while the
                        // description and image are still updated from the new package.
                        if (cardPackage.list != null && cardPackage.list.size() > 0) {
                            adapter.getContents().clear();
                            adapter.getContents().addAll(cardPackage.list);
                            adapter.notifyDataSetChanged();
                        }
                        // The idol URL is passed through fixQiniuServerUrl with 102 and 106. img5
                        // is shown while the image loads and if loading fails.
                        GlideApp.with(getActivity())
                                .load(QiniuUtil.fixQiniuServerUrl(cardPackage.idol, 102, 106))
                                .placeholder(R.drawable.img5)
                                .error(R.drawable.img5)
                                .dontAnimate()
                                .into(sdvIdol);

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
        // The subscription is also ended by the DESTROY binding. The isDisposed check makes
        // whichever path runs second do nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
