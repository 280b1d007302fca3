/*
 * Fades out a batch of DrawEntity objects, then fades them all back in together once each has
 * reported its content state. Entities are added first. startCheck then closes the batch,
 * registers this object as each entity's listener and runs one check. Each callback raises a done
 * count and checks again. All entry points hold one lock, so callbacks from other threads see a
 * consistent count.
 */
package com.evneren.gugu.modules.create.utils;

import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.DrawEntity;

import java.util.ArrayList;

public class BatchEntityStateChecker implements DrawEntity.IEntityContentStateListener {

	private final Object lock = new Object();
	
	private ArrayList<DrawEntity> drawEntities = new ArrayList<DrawEntity>();
	private int doneCount = 0;
	/**
	 * Set by startCheck. Once it is true, addDrawEntity rejects new entities.
	 */
	private boolean isStart = false;
	private boolean isFinishSetting = false;
	
	public void addDrawEntity(DrawEntity entity){
		
		synchronized (lock) {			
			if(isStart){
				CreateUtils.trace(this, "checker is start , can not add more entity");
				return ;
			}
			
			drawEntities.add(entity);
			// The entity fades out as soon as it joins the batch, before the check has started.
			entity.fadeOut();
		}
	}
	
	public void startCheck(){
		
		synchronized (lock) {			
			
		CreateUtils.trace(this, "start check.");	
		
			isStart = true;
			
			for (DrawEntity entity : drawEntities){
				entity.setEntityContentStateListener(this);
			}
			
			isFinishSetting = true;
			// This covers an empty batch: with no entities, a count of 0 equals the size of 0, so
			// the check finishes at once.
			check();
		}	

	}
	
	@Override
	public void onEntityContentState(DrawEntity entity, int state) {		
		
		synchronized (lock) {
			// The state value is not read; every callback adds one.
			doneCount ++;
			check();
		}
		
	}

	// Once every entity has reported its content state, fade them all back in.
	private void check(){
		CreateUtils.trace(this, "check result");	
		
		// isFinishSetting stops a callback fired during registration in startCheck from finishing
		// the batch before all listeners are set. With 3 entities, the third callback brings
		// doneCount to 3 and all of them fade in.
		if(isFinishSetting && doneCount == drawEntities.size()){
			for (DrawEntity entity : drawEntities){
				entity.fadeIn();
			}
			
			drawEntities.clear();
			CreateUtils.trace(this, "check result: done");	
		}
	}
	
	
	
}
