/*
 * Loads the prestige record log in pages of 200 through a PagingRequest that is built on first
 * use. refreshLog and loadMoreLog both call init before starting the request. init creates the
 * request and its listener only on the first call, and every later call reuses them. For each
 * successful reply, the "list" member is parsed into PrestigeRecord objects and passed to the
 * IGemsLog callback.
 */
package com.evneren.gugu.modules.prestige.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.prestige.api.vo.PrestigeRecord;

import java.lang.ref.WeakReference;
import java.util.List;

public class PrestigeRecordLogApi {
	public interface IGemsLog {
		void onStartApi();
		void onRefreshSuccess(List<PrestigeRecord> gemsLogs);
		void onLoadMoreSuccess(List<PrestigeRecord> gemsLogs);
		void onFail(Exception e, String errMsg);
	}

	private static final String ACTION = "?m=Api&c=Tribe&a=my_fame_log";
	/**
	 * The Activity is held through a WeakReference and read only once, when init first builds the
	 * request.
	 */
	private WeakReference<Activity> cacheAct;
	private PagingRequest gemsLogRequest;
	private int pageSize = 200;
	public PrestigeRecordLogApi(Activity act) {
		cacheAct = new WeakReference<Activity>(act);
	}

	public void refreshLog(final IGemsLog iGemsLog) {
		init(iGemsLog);
		gemsLogRequest.refresh();
	}
	
	public void loadMoreLog(final IGemsLog iGemsLog) {
		init(iGemsLog);
		gemsLogRequest.loadMore();
	}
	
	/**
	 * The listener captures the IGemsLog given on the first call. Since the request then already
	 * exists, callbacks passed to later calls are never wired in.
	 */
	private void init(final IGemsLog iGemsLog) {
		if (gemsLogRequest == null) {
			gemsLogRequest = new PagingRequest(cacheAct.get(), ACTION);
			gemsLogRequest.setPageSize(pageSize);

			gemsLogRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
				@Override
				public void onStartRefresh() {
					if (iGemsLog != null) {
						iGemsLog.onStartApi();
					}
				}

				@Override
				public void onStartLoadMore() {

				}

				@Override
				public void onRefreshSuccess(ApiResult apiResult) {
					// A reply whose isSuccess is false produces no callback at all.
					if (apiResult.isSuccess()) {
						if (iGemsLog != null) {
							JsonObject data = apiResult.getData().getAsJsonObject();
							String listStr = data.get("list").toString();
							List<PrestigeRecord> list = JSONHelper.getList(listStr, PrestigeRecord.class);
							iGemsLog.onRefreshSuccess(list);
						}
					}
				}

				@Override
				public void onLoadMoreSuccess(ApiResult apiResult) {
					if (apiResult.isSuccess()) {
						if (iGemsLog != null) {
							JsonObject data = apiResult.getData().getAsJsonObject();
							String listStr = data.get("list").toString();
							List<PrestigeRecord> list = JSONHelper.getList(listStr, PrestigeRecord.class);
							iGemsLog.onLoadMoreSuccess(list);
						}
					}
				}

				@Override
				public void onFail(Exception e, String errMsg) {

					if (iGemsLog != null) {
						iGemsLog.onFail(e, errMsg);
					}
				}

				@Override
				public void onFinally() {

				}
			});
		}	
	}
	
	public int getPageSize() {
		return pageSize;
	}

}
