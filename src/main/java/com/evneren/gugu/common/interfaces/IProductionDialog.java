/*
 * Callbacks for editing, viewing and sharing a production.
 */
package com.evneren.gugu.common.interfaces;

public interface IProductionDialog {
	/**
	 * 编辑
	 * */
	void onProductionEdit();
	
	/**
	 * 查看漫画
	 * */
	void onProductionBrowse();
	
	/**
	 * 分享作品
	 * */
	void onProductionShared();
}
