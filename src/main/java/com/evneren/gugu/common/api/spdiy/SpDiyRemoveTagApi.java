/*
 * Asks the server to remove a tag for one package in a category. It sends resId as package_id,
 * along with the category and version 1, as URL parameters, and leaves reading the reply entirely
 * to the supplied StatusCallback.
 */
package com.evneren.gugu.common.api.spdiy;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusCallback;

public class SpDiyRemoveTagApi {

	private static final String SPDIY_REMOVE_TAG = "?m=Api&c=Spdiy&a=spdiy_remove_tag";

	private SpDiyRemoveTagApi() {

	}

	public static void spDiyRemoveTag(int resId, int category_id, final StatusCallback callBack) {
		Request.build(SPDIY_REMOVE_TAG)
				.setMethod(0)
				.addUrlParams("package_id", String.valueOf(resId))
				.addUrlParams("category", String.valueOf(category_id))
				.addUrlParams("version", "1")
				.sendRequest(callBack);
	}
}
