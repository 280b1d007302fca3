package com.evneren.gugu.lottery.game;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * One of the lottery's cards on the table; it knows its place among the cards.
 */
public class CardSprite extends Sprite {

    private int mCardIndex;

    public CardSprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
                      VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
    }

    public int getCardIndex() {
        return mCardIndex;
    }

    public void setCardIndex(int cardIndex) {
        mCardIndex = cardIndex;
    }
}
