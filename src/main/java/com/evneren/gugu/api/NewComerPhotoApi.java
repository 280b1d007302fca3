/*
 * Fetches one page of recommended comics with a POST to POS_COMICS, parses the reply into
 * JMNewComerPhotoListData and hands it to an INewComerPhotoApiCallback. The fields go both into
 * body params and into a JsonObject for _callApi. onStart and onLoading are empty, so this request
 * shows no progress dialog.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMNewComerPhotoListData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

public class NewComerPhotoApi extends API 
{
	/**
	 * 获取批量推荐的 漫画
	 */
	public static String POS_COMICS    = "?m=Api&c=Comic&a=pos_comics";
	
	
	
	public interface INewComerPhotoApiCallback
	{
	  public void onNewComerPhotoSuccess(JMNewComerPhotoListData _data);
	  public void onNewComerPhotoFailure(HttpException exception , String msg );
	}
	
	public NewComerPhotoApi(Context ctx) 
	{
		super(ctx);
	}
	
	
	/**
	 * 获取批量推荐的 漫画
	 */
	public HttpHandler getPosComic( String id,  String page , String pagesize ,final INewComerPhotoApiCallback callBack)
	{
		 // id, page and pagesize arrive as strings and are sent unchanged; there is no
		 // int-to-string conversion here.
		 RequestParams params_get = new RequestParams();
		 params_get.addBodyParameter("id", id);
		 params_get.addBodyParameter("page", page);
		 params_get.addBodyParameter("pagesize", pagesize);
		 
	     JsonObject postData = new JsonObject();
	     postData.addProperty("id", id);
	     postData.addProperty("page", page);
	     postData.addProperty("pagesize", pagesize);
	    
		final HttpHandler handler =_callApi(HttpRequest.HttpMethod.POST,  params_get,  constructApi(POS_COMICS),postData, new RequestCallBack<String>() 
		{
		            @Override
		            public void onStart() 
		            {
		            	
		            }
		            
		          @Override
		          public void onLoading(long total, long current, boolean isUploading) 
		          {
		        	 
		          }
		          
		          @Override
		          public void onSuccess(ResponseInfo<String> response) 
		          {
		              CreateUtils.trace(this, "------->getPosComic() request success =" + response.result);
		              try {
		            	 
		            	  // The TypeToken supplies the target Type for JSONHelper, and the parsed
		            	  // result is cast back to JMNewComerPhotoListData.
		            	  Type type = new TypeToken<JMNewComerPhotoListData>(){}.getType();
		            	  JMNewComerPhotoListData newComerPhotoListData = (JMNewComerPhotoListData)JSONHelper.getObject(response.result, type );
		            	  // A non-OK status or a null parse result reaches no callback. Transport
		            	  // failures and parse exceptions call onNewComerPhotoFailure.
		            	  if( newComerPhotoListData != null  &&  newComerPhotoListData.getStatus().equals(HTTP_STATUS_OK) ) 
			                  {
			                	  if (  callBack!=null ) 
				                  {
			                		  callBack.onNewComerPhotoSuccess( newComerPhotoListData) ;
								  }
	                		  
			                  }
		            	  
		              }catch (Exception e) {
		            	  if ( callBack != null ) {
		            		  callBack.onNewComerPhotoFailure(new HttpException(e), e.getMessage());
		            	  }
		              }
		          }
		          
			     @Override
		          public void onFailure(HttpException exception , String msg) 
		          {
				    	  // _failed runs on every transport failure and comes before the callback.
				    	  // The callback itself is reached only when it is non-null.
				    	  _failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
				    	  CreateUtils.trace(this, "------->getPosComic() request fail" );
		    			if ( callBack != null ) {
	                		  callBack .onNewComerPhotoFailure(exception, msg);
	                	  }
		          }
		});
		
		return handler;
	}
	
	
	
	

}
