/*
 * Gives access to the current card and its id.
 */
package com.evneren.gugu.module.movie_egg.detail;

import com.evneren.gugu.data.model.movie_egg.Card;

public interface ICardDetailProvider {
    String getCardId();
    Card getCard();
}
