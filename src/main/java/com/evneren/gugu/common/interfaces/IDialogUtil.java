package com.evneren.gugu.common.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * 集成对话框的列表项的点击事件
 * */
public interface IDialogUtil {
	/**
	 * 列表项点击
	 * 
	 * @param parent
	 *            父控件
	 * @param view
	 *            点击的视图
	 * @param position
	 *            选项在列表中的位置
	 * @param id
	 *            选项的ID
	 * */
	void onItemClickListener(AdapterView<?> parent, View view, int position,long id);
}
