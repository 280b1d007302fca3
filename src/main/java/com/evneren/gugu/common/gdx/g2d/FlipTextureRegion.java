/*
 * A TextureRegion whose constructors each flip the region vertically after the base setup. The
 * static split cuts a whole texture into a row-major grid of flipped tiles. splitAndPickFrames
 * uses that split to take the first N tiles of a rows by cols grid as animation frames.
 */
package com.evneren.gugu.common.gdx.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

@SuppressWarnings("WeakerAccess")
public class FlipTextureRegion extends TextureRegion {
	public FlipTextureRegion () {
		init();//初始化纹理区域
	}

	public FlipTextureRegion (Texture texture) {
		super(texture);
		init();//初始化纹理区域
	}

	public FlipTextureRegion (Texture texture, int width, int height) {
		super(texture, width, height);
		init();//初始化纹理区域
	}

	public FlipTextureRegion (Texture texture, int x, int y, int width, int height) {
		super(texture, x, y, width, height);
		init();//初始化纹理区域
	}

	public FlipTextureRegion (Texture texture, float u, float v, float u2, float v2) {
		super(texture, u, v, u2, v2);
		init();//初始化纹理区域
	}

	public FlipTextureRegion (TextureRegion region) {
		super(region);
		init();//初始化纹理区域
	}

	public FlipTextureRegion (TextureRegion region, int x, int y, int width, int height) {
		super(region, x, y, width, height);
		init();//初始化纹理区域
	}

	/** 纹理区域初始化方法
	 */
	private void init () {
		flip(false, true);//上下翻转
	}

	/**
	 * The inherited instance split returns plain, unflipped TextureRegions; use the static split
	 * for flipped tiles.
	 */
	@Deprecated
	@Override
	public TextureRegion[][] split (int tileWidth, int tileHeight) {
		return super.split(tileWidth, tileHeight);
	}

	public static FlipTextureRegion[][] split(Texture texture, int tileWidth, int tileHeight) {
		int x = 0, y = 0;
		int width = texture.getWidth();
		int height = texture.getHeight();
		// Integer division drops partial tiles: a 100x70 texture cut into 32 px tiles gives 2 rows
		// and 3 columns, and the leftover pixels are ignored.
		int rows = height / tileHeight;
		int cols = width / tileWidth;
		int startX = x;
		FlipTextureRegion[][] tiles = new FlipTextureRegion[rows][cols];
		for (int row = 0; row < rows; row++, y += tileHeight) {
			x = startX;
			for (int col = 0; col < cols; col++, x += tileWidth) {
				tiles[row][col] = new FlipTextureRegion(texture, x, y, tileWidth, tileHeight);
			}
		}
		return tiles;
	}

	public static FlipTextureRegion[] splitAndPickFrames(Texture texture, int rows, int cols, int frames) {
		// The tile size comes from the grid: a 256 px wide texture with 4 columns gives 64 px
		// tiles.
		FlipTextureRegion[][] tiles = split(texture, texture.getWidth() / cols, texture.getHeight() / rows);
		int index = 0;
		FlipTextureRegion[] atlasRegions = new FlipTextureRegion[frames];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Frames are taken in row order. The break only leaves the inner loop, but later
				// rows add nothing. If frames is larger than rows times cols, the trailing entries
				// stay null.
				if (index < frames) {
					atlasRegions[index++] = tiles[r][c];
				} else {
					break;
				}
			}
		}
		return atlasRegions;
	}
}
