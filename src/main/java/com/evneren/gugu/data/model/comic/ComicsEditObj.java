/*
 * Pairs edited Comics data with alert strings and coin and gem strings.
 */
package com.evneren.gugu.data.model.comic;

public class ComicsEditObj {
	public String[] alerts;
	public AssetInfo assets;
	public Comics data;

	public class AssetInfo {
		public String coins;
		public String gems;
	}
}
