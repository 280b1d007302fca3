/*
 * A single-region SizedButton whose icon takes the texture's own size, with an optional text label
 * set through setLabelString.
 */
package com.evneren.gugu.create.game;

import com.evneren.gugu.create.controllers.CreateController;
import com.evneren.gugu.utils.Constants;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;

public class TabButton extends SizedButton {
	private Text _labelText;
	private String _labelString;

	public TabButton(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pNormalTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pWidth, pHeight, 0,0, pNormalTextureRegion,
				pVertexBufferObjectManager, pOnClickListener);

	}

    @Override
	protected void addChildren() {
		super.addChildren();
	}
    
    public void setLabelString(String str) {
    	_labelString = str;
    	
    	// The first call lifts the icon by the padding above center and places the label the same
    	// distance below it, where padding = TP_DRAW_PADDING * WORLD_SCALE * 2. Later calls only
    	// change the text, so the layout shift happens once. The icon must already exist from
    	// addChildren.
    	if ( _labelText == null ) {
    		float padding = Constants.TP_DRAW_PADDING * DrawEntity.WORLD_SCALE * 2.0f;
    		
    		// move icon up to make room for the label
    		_icon.setY( this.getCenterY() + padding);

    		// AndEngine sizes a Text's character capacity from the string it is built with, so
    		// later labels are limited to the first label's length.
    		_labelText = new Text(this.getWidth()*0.5f,this.getCenterY()-padding,CreateController.getTypeManager().getFont(Constants.TP_DRAW_UI_FONT_FACE), _labelString, new TextOptions(HorizontalAlign.CENTER), this.getVertexBufferObjectManager());
    		this.attachChild(_labelText);
    	} else {
    		_labelText.setText(str);
    	}
    }
}
