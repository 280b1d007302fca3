/*
 * Holds a deserialized list of banner entries under the news_list key and can act as its own Gson
 * deserializer.
 */
package com.evneren.gugu.modules.plays.domain;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evneren.gugu.common.utils.JSONHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class PlaysBannerBean implements Serializable, JsonDeserializer<PlaysBannerBean> {
	private List<PlaysBanner> news_list;
	
	


	public List<PlaysBanner> getNews_list() {
		return news_list;
	}


	public void setNews_list(List<PlaysBanner> news_list) {
		this.news_list = news_list;
	}


	/**
	 * Delegates to JSONHelper.fromJson on the raw element with this class, so the type and context
	 * arguments are not used.
	 */
	@Override
	public PlaysBannerBean deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		return JSONHelper.fromJson(element, PlaysBannerBean.class);
	}


	

}
