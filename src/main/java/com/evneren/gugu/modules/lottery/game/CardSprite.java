package com.evneren.gugu.modules.lottery.game;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A card on the lottery table; the index tells the controller which card was picked.
 */
public class CardSprite extends Sprite {

    private int _cardIndex;

    public CardSprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
    }

    public int getCardIndex() {
        return _cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        _cardIndex = cardIndex;
    }
}
