package com.evneren.gugu.modules.highlight.interfaces;

/**
 * Both methods take no arguments and return nothing, so implementations keep any state they need.
 */
public interface HighLightInterface {

	void show();
	void remove();
}
