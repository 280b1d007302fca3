/*
 * Builds placeholder background, foreground, dialog, entity and part data from a resatom record.
 * Every record-based factory goes through setResData, which copies bounds, position, ids, code,
 * payload, name and animation settings and makes a key of "key_" plus the db id. Each factory then
 * adds what its type needs, such as the cloud and camera flags or a part looked up by category.
 * Colour backgrounds skip the record and copy only the RGB channels.
 */
package com.evneren.gugu.create.manager;

import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.model.resatom;
import com.evneren.gugu.utils.TPUtil;

import org.andengine.util.adt.color.Color;

public class ConversionModelManager {

	
	public static BgData  createDummyBgData(resatom res){
	    return 	createDummyBgData(res,false);
	}
	public static BgData  createDummyBgData(resatom res,boolean paramIsCamera){
		BgData data  = new  BgData();
		
		setResData(res,data);
		
		data.setIsCloud(true);
		data.setIsCamera(paramIsCamera);
		// For camera backgrounds, the stripped filename overwrites both the "key_" plus db id key
		// and the record's name.
		if(paramIsCamera){
		    data.setKey(data.getFilename());
		    data.setName(data.getFilename());
		}
        return data;
	}
	
	
    public static ResData  createDummyFgData(resatom res){
        // The foreground resource type is the only difference from createDummyResData.
        ResData data  = new  ResData(ResData.RES_TYPE_FG);
        String key = "key_" + res.getDb_id();
        setResData(res,data);
        return data;
    }
	public static BgData createDummyColorBgData(Color color) {
		BgData data = new BgData();
		// Each channel is already a fraction from 0 to 1 and is stored in the color matrix as is.
		float r = color.getRed();
		float g = color.getGreen();
		float b = color.getBlue();
		data.setColormatrixR(r);
		data.setColormatrixG(g);
		data.setColormatrixB(b);
		return data;
	}
	public static void setDummyDialogData(DialogData data){
		
		// Overwrites the dialog's text with a fixed sample string and touches no other field.
		data.setText("你好中国");
	}
	public static DialogData  createDummyDialogData(resatom res){
		DialogData dialogData  = new  DialogData();
		setResData(res,dialogData);
		return dialogData;
	}
	
	public static ResData  createDummyResData(resatom res){
		
		ResData data  = new  ResData(ResData.RES_TYPE_ENTITY);
		setResData(res,data);
		
        return data;
	}
	
	public static PartData createPartDummyPartData(resatom res) {
		PartData partData = new PartData();
		setResData(res,partData);
		
		// The part is resolved from the record's category id, so the category doubles as the part
		// identifier.
		PartData.Part part = PartData.getPartById(res.getCategory_id());
		
		partData.setPart(part);
		CreateUtils.trace(res, "createPartDummyPartData() for part "+ part);
		
		return partData;
	}
	private static void setResData(resatom res, ResData data) {
		String key = "key_" + res.getDb_id();
		String filename = TPUtil.stripFilename(res.getFilename());
		// Bound width and height come from the record's bound values, but bound X and Y take the
		// record's default position, the same values later set as default X and Y.
		data.setBoundW(res.getBound_x());
		data.setBoundH(res.getBound_y());
		data.setBoundX(res.getDefault_x());
		data.setBoundY(res.getDefault_y());
		
		data.setDefaultX(res.getDefault_x());
		data.setDefaultY(res.getDefault_y());
		
		data.setDbId(res.getDb_id());
		data.setCategoryId(res.getCategory_id());
		data.setResId(res.getRes_id());
		
		data.setCode(res.getCode());
		data.setData(res.getData());
		data.setName(res.getName());
		data.setFps(res.getFps());
		data.setFrames(res.getFrames());
		data.setIsAnimated(res.getIs_animated());
		
		data.setKey(key);
		data.setCode(res.getCode());
		// The stripped filename is stored as the filename, and the record's unstripped one as the
		// full path.
		data.setFilename(filename);
		data.setFullpath(res.getFilename());
	}
	
}
