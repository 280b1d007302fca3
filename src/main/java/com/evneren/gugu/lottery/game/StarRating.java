/*
 * Draws a row of n stars, each made of an "off" sprite with an "on" sprite stacked over it at the
 * same spot. The constructors work out the node width from star size and spacing, store the sizes
 * and regions, and then build the sprites. setStars then turns on the first n "on" sprites, so a
 * rating reads left to right. destroy drops every reference, so setStars must not run after it.
 */
package com.evneren.gugu.lottery.game;

import com.evneren.gugu.create.game.BaseNode;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.ArrayList;

import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class StarRating extends BaseNode {
	private ArrayList<UniformColorSprite> _onStarList;
	private ArrayList<UniformColorSprite> _offStarList;
	private ITextureRegion _onRegion;
	private ITextureRegion _offRegion;
	private int _stars = 5;
	private float _starWidth = 64;
	private float _starHeight = 64;
	private static final float PADDING_RATIO = 0.1f;
	/**
	 * Spacing in pixels, found from the ratio in the constructor; 12 is replaced before use.
	 */
	private float _padding = 12;
	
	
	/**
	 * Uses the default ratio of 0.1 of one star's width as the gap between stars.
	 */
	public StarRating(ITextureRegion offRegion, ITextureRegion onRegion, int n, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(offRegion, onRegion, n, PADDING_RATIO, pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}
	
	
	public StarRating(ITextureRegion offRegion, ITextureRegion onRegion, int n, float padding, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		// Width is n stars plus n-1 gaps: for n=5, pWidth=64 and padding=0.1 it is 320 + 4*6.4 =
		// 345.6.
		super(pX, pY, n * pWidth + (n -1) * pWidth * padding, pHeight, pVertexBufferObjectManager, true);
		CreateUtils.trace(this, "StarRating() " + (n * pWidth + (n -1) * pWidth * padding) + ", " + pWidth + ", " + pHeight);
		_starWidth = pWidth;
		_starHeight = pHeight;
		// Turns the ratio into pixels: 64 * 0.1 = 6.4.
		_padding = _starWidth * padding;
		_onRegion = onRegion;
		_offRegion = offRegion;
		_stars = n;
		// Called last, so anything it triggers sees the final star count, sizes and regions.
		initialize();
	}
	
	
	/**
	 * Shows "on" sprites for indices below n and hides the rest; n <= 0 shows none and n >= the
	 * star count shows all. For 5 stars and n=3, indices 0 to 2 show and 3 to 4 hide, with their
	 * "off" sprites staying visible beneath.
	 */
	public void setStars(int n) {
		for (int i = 0; i < _stars; i++) {
			if (i >= n) {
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
			// Centre x is i*(width+gap) + width/2; for i=2, width 64 and gap 6.4 that is 128 +
			// 12.8 + 32 = 172.8.
			UniformColorSprite off = new UniformColorSprite(i * _starWidth + left + _starWidth*0.5f + _padding * i, getCenterY(), _starWidth, _starHeight, _offRegion, getVertexBufferObjectManager());
			// Attached before its "on" twin, so the "on" sprite draws on top of it.
			attachChild(off);
			_offStarList.add(off);
			
			UniformColorSprite on = new UniformColorSprite(i * _starWidth + left + _starWidth*0.5f + _padding * i, getCenterY(), _starWidth, _starHeight, _onRegion, getVertexBufferObjectManager());
			attachChild(on);
			_onStarList.add(on);
			// Starts hidden, so a new rating shows zero stars.
			on.setVisible(false);
		}
		
	}
	
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Cleared after super.destroy(); setStars would then throw on the null list.
		_onRegion = null;
		_offRegion = null;
		_onStarList = null;
		_offStarList = null;
	}
}
