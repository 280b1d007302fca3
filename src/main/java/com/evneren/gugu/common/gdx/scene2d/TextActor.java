/*
 * Draws a text label with an optional texture background and fill colour, and loads its font
 * asynchronously. On each draw it paints the texture background, then the colour rectangle, then
 * asks the subclass whether the font changed and, if so, subscribes to a new font load. Text is
 * rendered with the loaded font cache, or with a default font cache from the asset manager until
 * that arrives. Subclasses supply the text, its left edge, the size scale and the font source,
 * while padding, alignment and line mode shape the layout.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.gugu.common.gdx.g2d.TextureDrawProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class TextActor extends AbsActor {
	/**
	 * Insets that narrow the wrap width and shift the text's vertical position in drawText.
	 */
	protected float paddingLeft, paddingRight, paddingTop, paddingBottom;
	protected int align = Align.center;
	protected boolean isSingleLine = false;
	private boolean isDrawTextureBg = false;
	private TextureDrawProxy bgTextureDrawProxy;
	/**
	 * Set only by the loadFont subscription; while it is null, drawing falls back to
	 * defaultBitmapFontCache.
	 */
	private BitmapFontCache bitmapFontCache;
	/**
	 * Created once, lazily, as soon as the asset manager reports the default font loaded.
	 */
	private BitmapFontCache defaultBitmapFontCache;
	private Color bgColor;
	/**
	 * Subscription for the latest font load, disposed before a new load starts so an older pending
	 * font cannot replace a newer one.
	 */
	private Disposable disposable;

	public TextActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
		super(assetManager, shapeRenderer);
	}

	@Override
	public final void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
		if (isDrawTextureBg && bgTextureDrawProxy != null) {
			bgTextureDrawProxy.draw(this, batch, parentAlpha, isCapture);
		}
		// The fill is drawn only when startDrawShape returns true, and endDrawShape is called only
		// in that case; the rect uses the actor's origin, scale and rotation.
		if (bgColor != null && startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
			shapeRenderer.setColor(bgColor);
			shapeRenderer.rect(getX(), getY(), getOriginX(), getOriginY(),
					getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
			endDrawShape(batch);
		}

		// Runs on every draw, so if isFontChanged keeps returning true, a new load is started and
		// the previous one disposed each frame.
		checkLoadFont();

		// Empty text also counts as not ready, which sends drawing to the default-font branch.
		if (isFontReady()) {
			drawText(bitmapFontCache, batch);
		} else {
			if (defaultBitmapFontCache == null && assetManager.isLoadedDefaultFont()) {
				defaultBitmapFontCache = assetManager.newDefaultBitmapFontCache();
			}
			if (defaultBitmapFontCache != null) {
				drawText(defaultBitmapFontCache, batch);
			}
		}
	}

	protected void drawText(BitmapFontCache bitmapFontCache, Batch batch) {
		// The font's current scale is saved here and restored at the end, so this actor's size
		// scale does not stay on the font.
		float scaleX = bitmapFontCache.getFont().getScaleX();
		float scaleY = bitmapFontCache.getFont().getScaleY();
		bitmapFontCache.getFont().getData().setScale(getFontSizeScale());

		// The layout comes from the libGDX pool and is freed after use; wrap width is the actor
		// width minus horizontal padding, and wrapping is on unless single-line mode is set.
		GlyphLayout layout = Pools.obtain(GlyphLayout.class);
		layout.setText(bitmapFontCache.getFont(), getText(),
				getColor(), getWidth() - paddingLeft - paddingRight, align, !isSingleLine);
		float height = layout.height - bitmapFontCache.getFont().getDescent() + bitmapFontCache.getFont().getAscent();
		// Centres the text block vertically within the padded height; y grows downwards, so the box
		// starts below the top padding. For example, height 100, top and bottom padding 10 each and
		// text height 30 give y = getY() + 10 + (100 - 20 - 30) / 2 = getY() + 35.
		float y = getY() + paddingTop + (getHeight() - paddingTop - paddingBottom - height) / 2;
		// Clearing first keeps glyphs added on the previous frame from being drawn again.
		bitmapFontCache.clear();
		bitmapFontCache.addText(layout, getTextX() + paddingLeft, y);
		bitmapFontCache.draw(batch);
		Pools.free(layout);

		bitmapFontCache.getFont().getData().setScale(scaleX, scaleY);
	}

	@Override
	public boolean isReady() {
		// Ready needs a loaded font with non-empty text and, when a texture background is set, a
		// ready background proxy.
		return isFontReady() && isBgReady();
	}

	private void checkLoadFont() {
		if (isFontChanged()) {
			if (disposable != null && !disposable.isDisposed()) {
				disposable.dispose();
			}
			disposable = loadFont().subscribe(new Consumer<BitmapFont>() {
				@Override
				public void accept(BitmapFont font) throws Exception {
					bitmapFontCache = font.newFontCache();
				}
			});
		}
	}

	private boolean isBgReady() {
		// With no texture background this is always true.
		return !isDrawTextureBg || (bgTextureDrawProxy != null && bgTextureDrawProxy.isReady());
	}

	private boolean isFontReady() {
		return bitmapFontCache != null && !TextUtils.isEmpty(getText());
	}

	public void setSingleLine(boolean singleLine) {
		isSingleLine = singleLine;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgFile(String bgFile) {
		setBgFile(bgFile, null);
	}

	public void setBgFile(String bgFile, String bgFileHashKey) {
		// A null or empty file turns the texture background off but keeps the proxy for later
		// reuse.
		if (!TextUtils.isEmpty(bgFile)) {
			isDrawTextureBg = true;
			if (bgTextureDrawProxy == null) {
				bgTextureDrawProxy = new TextureDrawProxy(assetManager);
			}
			bgTextureDrawProxy.setFile(bgFile, bgFileHashKey);
		} else {
			isDrawTextureBg = false;
		}
	}

	protected abstract String getText();

	/**
	 * Polled on every draw; true starts a new loadFont subscription.
	 */
	protected abstract boolean isFontChanged();

	/**
	 * Applied to the font's data only while this actor's text is laid out and drawn.
	 */
	protected abstract float getFontSizeScale();

	/**
	 * Each emitted font replaces bitmapFontCache with a new cache from that font.
	 */
	protected abstract Observable<BitmapFont> loadFont();

	/**
	 * Left edge of the text before paddingLeft is added.
	 */
	protected abstract float getTextX();

	public void setPadding(float padding) {
		paddingLeft = padding;
		paddingTop = padding;
		paddingRight = padding;
		paddingBottom = padding;
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setAlign(int align) {
		this.align = align;
	}
}
