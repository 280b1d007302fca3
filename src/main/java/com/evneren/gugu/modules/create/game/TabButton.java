/*
 * Adds a text label to a button, below its icon. The label is created on the first setLabelString
 * call and only updated on later calls.
 */
package com.evneren.gugu.modules.create.game;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.controllers.CreateController;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;

public class TabButton extends SizedButton {

    private String _labelString;
    private Text _labelText;

    public TabButton(float pX, float pY, float pWidth, float pHeight, ITextureRegion pNormalTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, SizedButton.OnClickListener pOnClickListener) {
        super(pX, pY, pWidth, pHeight, 0, 0, pNormalTextureRegion, pVertexBufferObjectManager, pOnClickListener);
    }

    public void setLabelString(final String text) {

        _labelString = text;

        if (_labelText == null) {
            // The icon moves up and the label down by the same spacing, twice TP_DRAW_PADDING in
            // world units. With a padding of 5 at scale 1, that is 10 above and 10 below the
            // centre.
            final float spacing = Constants.TP_DRAW_PADDING * DrawEntity.WORLD_SCALE * 2;
            _icon.setY(getCenterY() + spacing);
            _labelText = new Text(getWidth() * 0.5f, getCenterY() - spacing, CreateController.getTypeManager().getFont(Constants.TP_DRAW_UI_FONT_FACE), _labelString, new TextOptions(HorizontalAlign.CENTER), getVertexBufferObjectManager());
            attachChild(_labelText);
        } else {
            // An AndEngine Text built this way holds only as many characters as its first string,
            // so a longer later label can exceed that capacity.
            _labelText.setText(text);
        }
    }
}
