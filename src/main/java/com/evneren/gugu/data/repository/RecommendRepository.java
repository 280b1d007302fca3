/*
 * Fetches home recommendation data through RecommendApi and turns the raw JSON payloads into model
 * objects. Each public method passes the API call through ResponseRepository's unwrap and then
 * process transformers; the methods that return custom shapes then map a JsonObject by hand.
 * Serial lists peel off "obj" and "box" layers before parsing and drop entries whose type is 0.
 * Content lists go through parserRecommendContent, which filters items by type and then builds
 * each item's serials. The two reduce-recommendation methods send an empty work id for recommend
 * types 5, 6 and 7.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.data.model.home.recommend.FeaturedItemList;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendContentList;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.data.model.home.recommend.ReduceRecommendWorkReason;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.remote.api.RecommendApi;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RecommendRepository extends ResponseRepository<RecommendApi> {
	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	RecommendRepository(RecommendApi api) {
		super(api);
	}

	public Observable<FeaturedHeader> getBanners() {
		return api.getBanners()
				.compose(ResponseRepository.<FeaturedHeader>unwrap())
				.compose(ResponseRepository.<FeaturedHeader>process());
	}

	public Observable<FeaturedItemList> listFeatures() {
		return api.listFeatures()
				.compose(ResponseRepository.<JsonObject>unwrap())
				.compose(ResponseRepository.<JsonObject>process())
				.map(new Function<JsonObject, FeaturedItemList>() {
					@Override
					public FeaturedItemList apply(JsonObject data) {
						// Stays 0 when the response has no "content_new" key, so callers always
						// get a number.
						int content_new = 0;
						if (data.has("content_new")) {
							content_new = data.get("content_new").getAsInt();
						}
						List<FeaturedItem> list = JsonUtils.fromJson(data.getAsJsonArray("list"), new TypeToken<List<FeaturedItem>>() {
						});

						FeaturedItemList fil = new FeaturedItemList();
						fil.items = list;
						fil.newArtNumbers = content_new;
						return fil;
					}
				});
	}

	/**
	 * p and s are handed to the API unchanged; the result keeps the order of the "list" array
	 * minus the dropped entries.
	 */
	public Observable<List<RecommendSerial>> listRecommendSerial(int p, int s) {
		return api.listRecommendSerial(p, s)
				.compose(ResponseRepository.<JsonObject>unwrap())
				.compose(ResponseRepository.<JsonObject>process())
				.map(new Function<JsonObject, List<RecommendSerial>>() {
					@Override
					public List<RecommendSerial> apply(JsonObject data) {
						List<RecommendSerial> list = new ArrayList<>();
						if (data.has("list")) {
							for (JsonElement json : data.get("list").getAsJsonArray()) {
								JsonObject jsonObject = json.getAsJsonObject();
								// Entries may wrap the serial in "obj" and that in "box"; checking
								// "obj" first, then "box" on the result, means
								// {"obj":{"box":{...}}} parses the innermost object, and an entry
								// with only "box" or neither also works.
								if (jsonObject.has("obj")) {
									jsonObject = jsonObject.get("obj").getAsJsonObject();
								}
								if (jsonObject.has("box")) {
									jsonObject = jsonObject.get("box").getAsJsonObject();
								}
								RecommendSerial serial = JsonUtils.fromJson(jsonObject, new TypeToken<RecommendSerial>() {
								});
								// Entries whose parsed type is 0 are left out, so an empty or
								// type-0 response yields an empty list, not null.
								if (serial.type != 0) {
									list.add(serial);
								}
							}
						}
						return list;
					}
				});
	}

	public Observable<List<RecommendSerial>> listRecommendChannel() {
		// Same parsing as listRecommendSerial, but the API gets a fixed argument of 6 and no
		// paging values.
		return api.listRecommendChannel(6)
				.compose(ResponseRepository.<JsonObject>unwrap())
				.compose(ResponseRepository.<JsonObject>process())
				.map(new Function<JsonObject, List<RecommendSerial>>() {
					@Override
					public List<RecommendSerial> apply(JsonObject data) {
						List<RecommendSerial> list = new ArrayList<>();
						if (data.has("list")) {
							for (JsonElement json : data.get("list").getAsJsonArray()) {
								JsonObject jsonObject = json.getAsJsonObject();
								if (jsonObject.has("obj")) {
									jsonObject = jsonObject.get("obj").getAsJsonObject();
								}
								if (jsonObject.has("box")) {
									jsonObject = jsonObject.get("box").getAsJsonObject();
								}
								RecommendSerial serial = JsonUtils.fromJson(jsonObject, new TypeToken<RecommendSerial>() {
								});
								if (serial.type != 0) {
									list.add(serial);
								}
							}
						}
						return list;
					}
				});
	}

	public Observable<RecommendContentList> listRecommendContent(int p) {
		// The page size is fixed at 30; only the page argument varies.
		return api.listRecommendContent(p, 30)
				.compose(ResponseRepository.<JsonObject>unwrap())
				.compose(ResponseRepository.<JsonObject>process())
				.map(new Function<JsonObject, RecommendContentList>() {
					@Override
					public RecommendContentList apply(JsonObject data) {
						RecommendContentList recommendContentList = new RecommendContentList();
						recommendContentList.newContentNum = 0;
						if (data.has("content_new")) {
							recommendContentList.newContentNum = data.get("content_new").getAsInt();
						}
						// Items come from the shared parser, so the same type filtering applies
						// here and in listRecommendContentByLike.
						recommendContentList.items = parserRecommendContent(data);
						return recommendContentList;
					}
				});
	}

	public Observable<List<RecommendContent>> listRecommendContentByLike(int p) {
		return api.listRecommendContentByLike(p, 30)
				.compose(ResponseRepository.<JsonObject>unwrap())
				.compose(ResponseRepository.<JsonObject>process())
				.map(new Function<JsonObject, List<RecommendContent>>() {
					@Override
					public List<RecommendContent> apply(JsonObject data) {
						// Same request shape and parser as listRecommendContent, but the
						// "content_new" count is not read.
						return parserRecommendContent(data);
					}
				});
	}

	/**
	 * Works in two passes: the first decodes and filters the items, the second fills each kept
	 * item's serials from its _serialsJson.
	 */
	@NonNull
	private static List<RecommendContent> parserRecommendContent(JsonObject data) {
		List<RecommendContent> list = new ArrayList<>();
		if (data.has("list")) {
			JsonElement jsonElement = data.get("list");
			// A "list" that is present but not an array is logged and gives an empty result
			// instead of an exception.
			if (jsonElement.isJsonArray()) {
				for (JsonElement json : jsonElement.getAsJsonArray()) {
					JsonObject jsonObject = json.getAsJsonObject();
					if (jsonObject.has("box")) {
						jsonObject = jsonObject.get("box").getAsJsonObject();
					}
					RecommendContent recommendContent = JsonUtils.fromJson(jsonObject, new TypeToken<RecommendContent>() {});

					// Types outside 1 to 11 are dropped. Types 4 and 11 also need at least two
					// entries in _serialsJson: a type 4 item with one serial is dropped, while a
					// type 7 item with none is kept.
					if (recommendContent.type >= 1 && recommendContent.type <= 11) {
						// types 11 and 4 are only shown with at least two serials
						if (recommendContent.type == 11) {
							if (recommendContent._serialsJson != null && recommendContent._serialsJson.size() >= 2) {
								list.add(recommendContent);
							}
						} else if (recommendContent.type == 4) {
							if (recommendContent._serialsJson != null && recommendContent._serialsJson.size() >= 2) {
								list.add(recommendContent);
							}
						} else {
							list.add(recommendContent);
						}
					}
				}
			} else {
				LogUtils.e("JsonElement 'data.list' is not JsonArray: " + jsonElement);
			}
		}

		for (RecommendContent content : list) {
			// Every kept item gets a non-null serials list, empty when CollectionUtils reports
			// _serialsJson as empty.
			content.serials = new ArrayList<>();
			if (!CollectionUtils.isEmpty(content._serialsJson)) {
				for (JsonObject oJson : content._serialsJson) {
					JsonObject objJson = null;
					if (oJson.has("obj")) {
						objJson = oJson.get("obj").getAsJsonObject();
					}
					RecommendSerial serial;
					// Without an "obj" object a blank RecommendSerial is added, so serials gets
					// one entry per _serialsJson element and stays aligned with it by position.
					if (objJson != null) {
						serial = JsonUtils.fromJson(objJson, new TypeToken<RecommendSerial>() {});
					} else {
						serial = new RecommendSerial();
					}
					// The author is set only when "author_info" is a JSON object; any other value
					// leaves the serial's author as parsed.
					if (oJson.has("author_info") && oJson.get("author_info").isJsonObject()) {
						serial.author = JsonUtils.fromJson(oJson.get("author_info").getAsJsonObject(), new TypeToken<User>() {});
					}

					content.serials.add(serial);
				}
			}
		}

		return list;
	}

	public Observable<List<ReduceRecommendWorkReason>> listReduceRecommendWorkReason(String workId, int recommendType) {
		// For recommend types 5, 6 and 7 the work id is replaced by an empty string; every other
		// type sends it unchanged. The type itself is sent as a string.
		switch (recommendType) {
			case 5:
			case 6:
			case 7:
				workId = "";
		}
		return api.listReduceRecommendWorkReason(workId, String.valueOf(recommendType))
				.compose(ResponseRepository.<List<ReduceRecommendWorkReason>>unwrap())
				.compose(ResponseRepository.<List<ReduceRecommendWorkReason>>process());
	}

	public Observable<JsonElement> putReduceRecommendWork(String workId, int recommendType, String reason, List<RecommendSerial> _obj) {
		switch (recommendType) {
			case 5:
			case 6:
			case 7:
				workId = "";
		}
		// Builds one {"obj_type", "obj_id"} object per serial and sends the array as a JSON
		// string; a null or empty _obj sends "[]".
		JsonArray obj = new JsonArray();
		if (!CollectionUtils.isEmpty(_obj)) {
			for (RecommendSerial serial : _obj) {
				JsonObject json = new JsonObject();
				json.addProperty("obj_type", serial.type);
				json.addProperty("obj_id", serial.id);
				obj.add(json);
			}
		}
		return api.putReduceRecommendWork(workId, String.valueOf(recommendType), reason, obj.toString())
				.compose(ResponseRepository.<JsonElement>unwrap())
				.compose(ResponseRepository.<JsonElement>process());
	}
}
