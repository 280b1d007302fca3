/*
 * Gives draw models a default IDrawModel implementation. It keeps the owning controller, gets the
 * Activity from it, accepts any state in validate, and drops the controller in destroy.
 */
package com.evneren.gugu.modules.create.models;

import android.app.Activity;

import com.evneren.gugu.modules.create.BaseHelper;
import com.evneren.gugu.modules.create.controllers.IDrawController;

public class BaseModel extends BaseHelper implements IDrawModel {

	protected IDrawController _controller;
	
	public BaseModel(IDrawController controller) {
		this._controller = controller;
	}
	
	@Override
	public IDrawController getController() {
		return _controller;
	}
	
	@Override
	public void setController(IDrawController controller) {
		this._controller = controller;
	}
	
	@Override
	public Activity getActivity() {
		return _controller.getActivity();
	}
	
	@Override
	public Boolean validate() {
		return true;
	}
	
	@Override
	public void destroy() {
		this._controller = null;
	}
}
