/*
 * Receives a list result: the items on success, or a failure message.
 */
package com.evneren.gugu.common.api.core.interfaces;

import java.util.List;

public interface IListCallback<T> {
	
	public void onGetListSuccess(List<T> list);
	public void onGetListFail(String message);
}
