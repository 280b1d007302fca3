package com.evneren.gugu.lottery.game;

import java.io.Serializable;
import java.util.List;

public class CardSprite implements Serializable {
    //@@CardSprite
    private float alpha;
    private String cardIndex;
    private int scaleX;
    private boolean visible;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(String cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setScaleX(int scaleX) {
        this.scaleX = scaleX;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    //@@end CardSprite
}
