/*
 * Loads a magazine's header in read mode, then hands its latest-issue data to a list fragment.
 * Each onResume re-sends the display request for the current magazine id. On success it redraws
 * the header and builds a bundle for a new MagazineInstalmentsReadController fragment. Follow and
 * unfollow both send one shared subscribe request. The server's status reply decides whether the
 * stored data flips to subscribed or unsubscribed and how the count changes, and the header is
 * then redrawn.
 */
package com.evneren.gugu.modules.club.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.activity.MagazineActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineDisplayData;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 阅读模式，杂志首页顶部信息fragment的controller
 */

public class MagazineReadController extends MagazineActivity.AbsMagazineController {
	private Request magazineDisplayRequest;
	/**
	 * Null until the display request first succeeds. It is read by the follow, unfollow and club
	 * handlers and updated by the subscribe reply.
	 */
	private MagazineDisplayData data;
	private Request subscribeRequest;

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume also replaces the list fragment each time the request
		// succeeds.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initData() {
		// The request and its callback are built once. The magazine id parameter is added again
		// before each send.
		if (magazineDisplayRequest == null) {
			magazineDisplayRequest = Request.build("?m=Api&c=Magazine&a=magazine_display")
					.setMethod(0)
					.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
						@Override
						protected void onSuccess(ApiResult res) {
							if (res.isSuccess()) {
								CreateUtils.trace(MagazineReadController.this, "initData() data = " + res.getData().toString());
								data = JSONHelper.fromJson(res.getData().toString(), MagazineDisplayData.class);
								if (data == null) {
									CreateUtils.trace(MagazineReadController.this, "initData() onFail() 解析失败");
									return;
								}
								mViewHandler.setHeaderView(data, getMode());
								JsonElement list = res.getData().getAsJsonObject().get("new_instalments_info");
								CreateUtils.trace(MagazineReadController.this, "initData() list data  = " + list.toString());
								// These keys must match the ones MagazineInstalmentsReadController
								// reads from its arguments.
								Bundle bundle = new Bundle();
								bundle.putString("new_instalments", list.toString());
								bundle.putInt("total_instalments", data.getInstalments_num());
								bundle.putString("magazine_id", mViewHandler.getMagazineId());
								Fragment fragment = RefreshAndLoadMoreFragment.newInstance(MagazineInstalmentsReadController.class, bundle);
								mViewHandler.setFragment(fragment);
							}
						}

						@Override
						protected void onFail(Exception e, String msg) {
							CreateUtils.trace(MagazineReadController.this, "initData() onFail() 网络异常");
						}
					});
		}
		magazineDisplayRequest.addUrlParams("magazine_id", mViewHandler.getMagazineId());
		magazineDisplayRequest.sendRequest();

	}


	@Override
	public void onBack() {
	}

	@Override
	public int getMode() {
		// Calling this also sets the view handler's mode to 0, so every header redraw reasserts
		// read mode.
		mViewHandler.setMode(0);
		return 0;
	}

	@Override
	public void onClubAndFollow() {
		OtherComicClubMainActivity.open(mViewHandler.getActivity(), data.getClub_id());
	}

	@Override
	public void onFollow() {
		super.onFollow();
		// Follow and unfollow send the same request. The server's status in the reply, not the
		// method called, decides the new state.
		buildSubscribeRequest();
		subscribeRequest.addUrlParams("magazine_id", data.getMagazine_id())
				.sendRequest();
	}

	@Override
	public void onUnFollow() {
		super.onUnFollow();
		buildSubscribeRequest();
		subscribeRequest.addUrlParams("magazine_id", data.getMagazine_id())
				.sendRequest();
	}

	private void buildSubscribeRequest() {
		if (subscribeRequest == null) {
			subscribeRequest = Request.build("?m=Api&c=Magazine&a=subscribe")
					.setMethod(0)
					.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
						@Override
						protected void onSuccess(ApiResult res) {
							if (res.isSuccess()) {
								JsonElement statusElement = res.getData().getAsJsonObject().get("status");
								int status = statusElement.getAsInt();
								// Status 1 marks the magazine as subscribed and adds one to the
								// count. Status 0 reverses both. Any other value changes nothing
								// before the redraw.
								if (status == 1) {
									data.setHas_subscribe(1);
									data.setSubscribe_num(data.getSubscribe_num() + 1);
								} else if (status == 0) {
									data.setHas_subscribe(0);
									data.setSubscribe_num(data.getSubscribe_num() - 1);
									CreateUtils.trace(MagazineReadController.this, "subscribeRequest onSuccess() 取消订阅", "取消订阅");
								}
								mViewHandler.setHeaderView(data, getMode());
							}
						}

						@Override
						protected void onFail(Exception e, String msg) {
							CreateUtils.trace(MagazineReadController.this, "subscribeRequest 订阅失败", msg);
						}
					});
		}
	}
}
