/*
 * Builds test data from a resatom record or a colour, filling fewer fields than the conversion
 * factories. Record-based objects get a "key_" plus db id key, the stripped filename and the full
 * path. The entity factory also copies bounds and animation settings, while the background factory
 * sets only those three plus a false camera flag. Colour backgrounds copy just the RGB channels.
 */
package com.evneren.gugu.create.manager;

import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.model.resatom;
import com.evneren.gugu.utils.TPUtil;

import org.andengine.util.adt.color.Color;

public class TestManager {

	public static ResData  createDummyResData(resatom res){
		
		ResData data  = new  ResData(ResData.RES_TYPE_ENTITY);
		String key = "key_" + res.getDb_id();
		String filename = TPUtil.stripFilename(res.getFilename());
		data.setBoundW(res.getBound_x());
		data.setBoundH(res.getBound_y());
		// Bound X and Y take the record's default position, not its bound values.
		data.setBoundX(res.getDefault_x());
		data.setBoundY(res.getDefault_y());
		
		data.setData(res.getData());
		data.setFps(res.getFps());
		data.setFrames(res.getFrames());
		data.setIsAnimated(res.getIs_animated());
		
		data.setKey(key);
		data.setCode(res.getCode());
		data.setFilename(filename);
		data.setFullpath(res.getFilename());

		
		return data;
	}
	public static BgData createDummyColorBgData(Color color) {
		BgData data = new BgData();
		float r = color.getRed() ;
		float g = color.getGreen() ;
		float b = color.getBlue() ;
		data.setColormatrixR(r);
		data.setColormatrixG(g);
		data.setColormatrixB(b);
		return data;
	}
	public static BgData  createDummyBgData(resatom res){
		BgData data  = new  BgData();
		String key = "key_" + res.getDb_id();
		String filename = TPUtil.stripFilename(res.getFilename());
		data.setIsCamera(false);
		data.setKey(key);
		data.setFilename( filename);
		data.setFullpath(res.getFilename());
		return data;
	}
}
