/*
 * Draws a text string as a scene2d actor, optionally over a texture background and a filled colour
 * rectangle. On each frame drawContent asks the subclass whether its font changed and, if so,
 * starts an Observable font load. Once a loaded BitmapFontCache exists and the text is non-empty,
 * it draws with that cache. Until then it falls back to the asset manager's default font cache,
 * provided that font is loaded. Text is laid out inside the padded box using the subclass's scale,
 * start x and alignment, and is centred vertically.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.g2d.TextureDrawProxy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 文本作为渲染对象
 */

public abstract class TextActor extends AbsActor {
    /**
     * Insets inside the actor's width and height. The horizontal ones narrow the wrap width and
     * shift the start x; the vertical ones shrink the box the text is centred in.
     */
    protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected boolean isSingleLine = false;

    /**
     * Created lazily from the asset manager's default font and used only while no loaded font is
     * ready; kept once created.
     */
    private BitmapFontCache defaultBitmapFontCache;
    private BitmapFontCache bitmapFontCache;
    /**
     * Subscription of the most recent font load, replaced whenever the font changes.
     */
    private Disposable disposable;

    private boolean isDrawTextureBg = false;
    private TextureDrawProxy bgTextureDrawProxy;

    private Color bgColor;
    protected int align = Align.center;

    public TextActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer) {
        super(assetManager, shapeRenderer);
    }

    @Override
    public final void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isSelf) {
        if (isDrawTextureBg && bgTextureDrawProxy != null) {
            bgTextureDrawProxy.draw(this, batch, parentAlpha, isSelf);
        }
        // The rectangle uses the actor's origin, scale and rotation so it matches the transformed
        // bounds. It is drawn only when startDrawShape reports that the shape pass could begin.
        if (bgColor != null && startDrawShape(batch, ShapeType.Filled)) {
            shapeRenderer.setColor(bgColor);
            shapeRenderer.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            endDrawShape(batch);
        }

        // This runs on every draw, so a font change is noticed on the next frame after the
        // subclass reports it.
        checkLoadFont();
        if (isFontReady()) {
            drawText(bitmapFontCache, batch);
        } else {
            // This branch is taken while no loaded cache exists or while the text is empty. The
            // default cache is created once, on the first frame its font is loaded.
            if (defaultBitmapFontCache == null && assetManager.isLoadedDefaultFont()) {
                defaultBitmapFontCache = assetManager.newDefaultBitmapFontCache();
            }
            if (defaultBitmapFontCache != null) {
                drawText(defaultBitmapFontCache, batch);
            }
        }
    }

    protected void drawText(BitmapFontCache bitmapFontCache, Batch batch) {
        // The font's current scale is saved so it can be restored at the end, leaving the
        // BitmapFont as it was for anything else that draws with it.
        float fontScaleX = bitmapFontCache.getFont().getScaleX();
        float fontScaleY = bitmapFontCache.getFont().getScaleY();
        bitmapFontCache.getFont().getData().setScale(getFontSizeScale());

        GlyphLayout glyphLayout = Pools.obtain(GlyphLayout.class); // 获取缓存对象
        glyphLayout.setText(
                bitmapFontCache.getFont(),
                getText(),
                getColor(),
                getWidth() - paddingLeft - paddingRight, // 因为我们有了独立的bitmapFontCache，所以直接提供了需要的width
                align, // 默认对齐居中
                !isSingleLine // 单行/多行
        );

        float contentHeight = getHeight() - paddingTop - paddingBottom; // 容器内容高度
        float fontHeight = glyphLayout.height - bitmapFontCache.getFont().getDescent() + bitmapFontCache.getFont().getAscent(); // 文本高度
        // Vertical centring within the padded height; y grows downwards, so the box starts below
        // the top padding. Example: height 100 with top and bottom padding 10 gives contentHeight
        // 80. With fontHeight 30 the text starts at getY() + 10 + 25.
        float drawAreaCenterY = getY() + paddingTop + (contentHeight - fontHeight) / 2; // 文本 bitmapFont 居中 Y位置

        // The cache is rebuilt on every frame, so changes to text, colour and scale show up
        // without extra invalidation. The pooled layout is freed only after addText has taken it.
        bitmapFontCache.clear(); // 先清除内容
        bitmapFontCache.addText(glyphLayout, getTextX() + paddingLeft, drawAreaCenterY);
        bitmapFontCache.draw(batch); // 渲染文本
        Pools.free(glyphLayout); // 回收
        bitmapFontCache.getFont().getData().setScale(fontScaleX, fontScaleY);
    }

    /* Override if need */
    protected void unloadFont(BitmapFont bitmapFont) {

    }

    /* Override if need */
    @Override
    public boolean isReady() {
        // Requires a loaded font cache with non-empty text and, when one is set, a ready texture
        // background.
        return isFontReady() && isBgReady();
    }

    /**
     * 是否字体已改变
     * @return true 已改变，需要重新加载字体
     */
    protected abstract boolean isFontChanged();

    @NonNull
    protected abstract Observable<BitmapFont> loadFont();

    /**
     * Any load still in progress is disposed before a new one starts, so an earlier, slower load
     * cannot replace the newer font. When a font arrives, the old cache's font goes to unloadFont
     * only if it differs from the new one; then a fresh cache is built from the new font.
     */
    private void checkLoadFont() {
        if (isFontChanged()) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = loadFont().subscribe(new Consumer<BitmapFont>() {
                @Override
                public void accept(BitmapFont font) throws Exception {
                    if (bitmapFontCache != null && bitmapFontCache.getFont() != font) {
                        unloadFont(bitmapFontCache.getFont());
                    }
                    bitmapFontCache = font.newFontCache();
                }
            });
        }
    }

    private boolean isBgReady() {
        //noinspection RedundantIfStatement
        if (!isDrawTextureBg || (bgTextureDrawProxy != null && bgTextureDrawProxy.isReady())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs both a loaded cache and non-empty text. An empty or null string counts as not ready,
     * which also sends drawContent down the default-font path.
     */
    private boolean isFontReady() {
        return bitmapFontCache != null && !TextUtils.isEmpty(getText());
    }

    /**
     * 是否是单行文本
     */
    public void setSingleLine(boolean singleLine) {
        isSingleLine = singleLine;
    }

    /**
     * 背景颜色
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgFile(String file) {
        setBgFile(file, null);
    }

    /**
     * 设置背景文件
     */
    public void setBgFile(String file, String packerDir) {
        // A null or empty file only switches the texture background off. The proxy is kept and
        // reused by the next non-empty call.
        if (!TextUtils.isEmpty(file)) {
            isDrawTextureBg = true;
            if (bgTextureDrawProxy == null) {
                bgTextureDrawProxy = new TextureDrawProxy(assetManager);
            }
            bgTextureDrawProxy.setFile(file, packerDir);
        } else {
            isDrawTextureBg = false;
        }
    }

    /**
     * 设置等量的padding
     */
    public void setPadding(float padding) {
        paddingLeft = padding;
        paddingTop = padding;
        paddingRight = padding;
        paddingBottom = padding;
    }

    public void setPaddingLeft(float padding) {
        paddingLeft = padding;
    }

    public void setPaddingTop(float padding) {
        paddingTop = padding;
    }

    public void setPaddingRight(float padding) {
        paddingRight = padding;
    }

    public void setPaddingBottom(float padding) {
        paddingBottom = padding;
    }


    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * 文本内容
     */
    protected abstract String getText();

    /**
     * 渲染的起始 x 位置
     */
    protected abstract float getTextX();

    /**
     * 文本的缩放
     */
    protected abstract float getFontSizeScale();

}
