/*
 * Base screen for a card detail. Its layout is a full-screen back layer and a front overlay that
 * subclasses fill through two hook methods. A back button is always added on top. Once the
 * activity exists, the base class takes the card from a hosting `ICardDetailProvider`, loading it
 * by id if it is missing. It then hands the card to `initData`, which subclasses extend.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

public class CardDetailFragment extends BaseFragment {
    private Card card;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_detail, container, false);
        FrameLayout flBack = (FrameLayout) root.findViewById(R.id.fl_back);
        addBackgroundFullScreenView(flBack, inflater);
        RelativeLayout rlFront = (RelativeLayout) root.findViewById(R.id.rl_front);
        addFrontView(rlFront, inflater);

        // The close button is added after `addFrontView` has run, so it is the last child of the
        // front layout and draws above the subclass views.
        ImageView ivClose = new ImageView(getActivity());
        ivClose.setImageResource(R.drawable.icon_back_white);
        ivClose.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().finish();
        });
        ivClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 44 dp square pinned to the top-left corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(44), DisplayUtils.dp2px(44));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlFront.addView(ivClose, params);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a provider host, `card` stays null and `initData` is never called.
        if (getActivity() instanceof ICardDetailProvider) {
            card = ((ICardDetailProvider) getActivity()).getCard();
            // When hosted by `CardDetailActivity`, the card is already set before the fragment is
            // added, so the fetch path serves other hosts. A failed fetch only shows a toast and
            // leaves the screen open without data.
            if (card == null) {
                String cardId = ((ICardDetailProvider)getActivity()).getCardId();
                RepositoryProvider.providerMovieEgg().getCardInfo(cardId)
                        .compose(bindLoadingAndLife(null, false))
                        .subscribe(this::initData, throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
            } else {
                initData(card);
            }
        }
    }

    /**
     * Overrides must call super so `getCard` returns the card they received.
     */
    @CallSuper
    protected void initData(Card card) {
        this.card = card;
    }

    @Nullable
    protected Card getCard() {
        return card;
    }

    /**
     * Default adds nothing. Subclasses inflate their background into `flContent`.
     */
    protected void addBackgroundFullScreenView(FrameLayout flContent, LayoutInflater inflater) {
    }

    protected void addFrontView(RelativeLayout rlFront, LayoutInflater inflater) {
    }
}
