/*
 * Draws a horizontal row of star slots, each with an off sprite and an on sprite at the same spot,
 * and setStars shows the on sprite for the first n slots. The constructors size the node from the
 * star count, star size and gap ratio. They store the layout values and regions before calling
 * initialize, because addChildren builds the sprites from those fields. The two sprite lists are
 * built in addChildren and cleared by destroy.
 */
package com.evneren.gugu.modules.lottery.game;

import com.evneren.gugu.modules.create.game.BaseNode;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class StarRating extends BaseNode {

    private static final float PADDING_RATIO = 0.2f;

    private ITextureRegion _onRegion;
    private ITextureRegion _offRegion;

    private int _stars = 5;
    private float _starWidth = 64.0f;
    private float _starHeight = 64.0f;
    private float _padding = 12.0f;

    private ArrayList<UniformColorSprite> _onStarList;
    private ArrayList<UniformColorSprite> _offStarList;

    public StarRating(ITextureRegion offRegion,
            ITextureRegion onRegion,
            int stars,
            float paddingRatio, // 填充比例
            float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        // Total width is n stars plus n-1 gaps of width times ratio; for example, 5 stars of 64
        // with ratio 0.2 give 5*64 + 4*12.8 = 371.2.
        super(pX, pY, stars * pWidth + (stars - 1) * pWidth * paddingRatio, pHeight, pVertexBufferObjectManager, true);
        
        CreateUtils.trace(this, "StarRating() " + (stars * pWidth + (stars - 1) * pWidth * paddingRatio) + ", " + pWidth + ", " + pHeight);
        _starWidth = pWidth;
        _starHeight = pHeight;
        // The gap is a fraction of one star's width, the same value the width passed to super was
        // computed from.
        _padding = _starWidth * paddingRatio;
        
        _onRegion = onRegion;
        _offRegion = offRegion;
        _stars = stars;
        initialize();
    }

    public StarRating(ITextureRegion offRegion,
            ITextureRegion onRegion,
            int stars,float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
       this(offRegion, onRegion, stars, PADDING_RATIO, pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }

    /**
     * Shows on sprites for indexes below ons and hides the rest, so a value above the star count
     * lights all and zero or less lights none. Off sprites always stay visible and show through
     * wherever the on sprite is hidden.
     */
    public void setStars(int ons) {
        for (int i = 0; i < _stars; i++) {
            if (i >= ons) {
                _onStarList.get(i).setVisible(false);
            } else {
                _onStarList.get(i).setVisible(true);
            }
        }
    }

    @Override
    protected void addChildren() {
        super.addChildren();

        _onStarList = new ArrayList<UniformColorSprite>();
        _offStarList = new ArrayList<UniformColorSprite>();

        float left = 0;
        for (int i = 0; i < _stars; i++) {
            // Each star is centered at x = i*(width+padding) + width/2; with width 64 and padding
            // 12.8, star 2 sits at 2*76.8 + 32 = 185.6.
            UniformColorSprite off = new UniformColorSprite(i * _starWidth + left + _starWidth * 0.5f + _padding * i, getCenterY(), _starWidth, _starHeight, _offRegion, getVertexBufferObjectManager());
            attachChild(off);
            _offStarList.add(off);

            UniformColorSprite on = new UniformColorSprite(i * _starWidth + left + _starWidth * 0.5f + _padding * i, getCenterY(), _starWidth, _starHeight, _onRegion, getVertexBufferObjectManager());
            attachChild(on);
            _onStarList.add(on);
            // The on sprite is attached after its off sprite so it draws on top, and it starts
            // hidden, so a new rating shows zero stars.
            on.setVisible(false);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        _onRegion = null;
        _offRegion = null;

        _onStarList = null;
        _offStarList = null;
    }

}
