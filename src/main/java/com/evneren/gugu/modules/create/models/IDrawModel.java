/*
 * Declares what a draw model must support: binding to an IDrawController, reaching the Activity
 * through it, validating itself, and being released with destroy.
 */
package com.evneren.gugu.modules.create.models;

import android.app.Activity;

import com.evneren.gugu.modules.create.controllers.IDrawController;

public interface IDrawModel {	
	public void setController(IDrawController controller);
	public IDrawController getController();
	public Activity getActivity();
	public Boolean validate();
	public void destroy();	
}
