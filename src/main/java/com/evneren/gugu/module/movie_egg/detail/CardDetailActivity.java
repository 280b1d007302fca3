/*
 * Opens the detail screen for one card, given either a whole `Card` or only its id. When only the
 * id is known, the activity loads the card through the movie-egg repository first. It then picks a
 * fragment by card type and puts it in the content area. That fragment reads the card back through
 * `ICardDetailProvider`.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

public class CardDetailActivity extends BaseActivity implements ICardDetailProvider {
    /**
     * Always set once the card is known, either from the intent or from `card.id`.
     */
    private String cardId;
    private Card card;
    private int cardType;

    /**
     * Id-only entry: `onCreate` will load the card before showing anything.
     */
    public static void open(ContextProxy activity, String cardId) {
        Intent intent = new Intent(activity.getContext(), CardDetailActivity.class);
        intent.putExtra("extra_id", cardId);
        activity.startActivity(intent);
    }

    /**
     * `Card` goes into the intent as a Serializable, so it is copied rather than shared with the
     * caller.
     */
    public static void open(ContextProxy activity, Card card) {
        Intent intent = new Intent(activity.getContext(), CardDetailActivity.class);
        intent.putExtra("extra_data", card);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        cardId = getIntent().getStringExtra("extra_id");
        card = (Card) getIntent().getSerializableExtra("extra_data");
        // With neither extra present there is nothing to show, so the screen closes after a toast.
        if (TextUtils.isEmpty(cardId) && card == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            finish();
            return;
        }
        // A passed card wins over the id. The id is then overwritten with `card.id`, so both
        // getters stay consistent.
        if (card != null) {
            cardId = card.id;
            cardType = card.type;
            init();
        } else {
            // The loading indicator and the subscription are bound to this activity's lifecycle.
            // `init` runs only after `card` and `cardType` are set.
            RepositoryProvider.providerMovieEgg().getCardInfo(cardId)
                    .compose(bindLoadingAndLife(null, false))
                    .subscribe(card -> {
                        this.card = card;
                        cardType = card.type;
                        init();
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // On a load failure the screen is left through the back action instead of
                        // staying empty.
                        onBackPressed();
                    });
        }
    }

    private void init() {
        CardDetailFragment fragment;
        // Type 2 shows sound, 4 shows MV and 5 shows music. Any other value, including an unset 0,
        // falls back to the photo fragment and sends no analytics event.
        switch (cardType) {
            case 2:
                AnalyticsUtil.trackEvent("ryy302", "type", "声音");
                fragment = new CardSoundFragment();
                break;
            case 4:
                AnalyticsUtil.trackEvent("ryy302", "type", "MV");
                fragment = new CardMVFragment();
                break;
            case 5:
                AnalyticsUtil.trackEvent("ryy302", "type", "音乐");
                fragment = new CardMusicFragment();
                break;
            default:
                fragment = new CardPhotoFragment();
                break;
        }
        // Replacing `android.R.id.content` makes the fragment fill the whole window.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public Card getCard() {
        return card;
    }
}
