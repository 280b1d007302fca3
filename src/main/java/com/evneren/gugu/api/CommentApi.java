/*
 * Sends comment requests for two kinds of content, comics ("cloud" endpoints plus COMMENT_LIST)
 * and news, and reports the outcome through ICommentApiCallback. Each public method puts the same
 * fields into a RequestParams and a JsonObject, then hands both to _callApi together with the
 * endpoint built by constructApi, and returns the resulting HttpHandler. The add methods use POST
 * and the list methods use GET. Each anonymous RequestCallBack parses response.result into
 * JMCommonData, compares its status with HTTP_STATUS_OK, and then calls onCommentsData,
 * onAlertsCommentBy, onAddComments or onFailure. Every method except commentList opens a TPUtil
 * progress dialog in onStart and closes it again in onSuccess and onFailure.
 */
package com.evneren.gugu.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

public class CommentApi extends API{

	
	/**
	 * Query-string paths that constructApi turns into full endpoints. Each is used by exactly one
	 * method: the Comic controller paths serve the comic methods and the App controller paths
	 * serve the news methods.
	 */
	public static String COMMENT_LIST_CLOUD         = "?m=Api&c=Comic&a=comment_list_cloud" ; 
	public static String COMMENT_LIST               = "?m=Api&c=Comic&a=comment_list" ;
	
	public static String COMMENT_LIST_NEWS          = "?m=Api&c=App&a=comment_list_news" ;
	public static String COMMENT_ADD_CLOUD          = "?m=Api&c=Comic&a=comment_add_cloud" ;
	public static String COMMENT_ADD_NEWS           = "?m=Api&c=App&a=comment_add_news" ; 
	
	private final String TAG = "CommentApi";
	
	/**
	 * Results arrive here from the request callbacks. onCommentsData receives the parsed page and
	 * a position: commentList echoes the caller's position, while commentListCloud and
	 * commentListNews always pass 0. onAlertsCommentBy, when called, always runs just before
	 * onAddComments.
	 */
	public interface ICommentApiCallback
	{
		public void onCommentsData(data _data , int position);
		public void onAddComments();
		public void onFailure(String strMsg);
		public void onIStart();
		public void onAlertsCommentBy(Alerts _al);
	}
	
	

	public CommentApi(Context ctx) {
		super(ctx);
	}

	//云作文章 对应的----------------
	
	/*
	 * 
	 * 对云作文章评论
	 */
	 public HttpHandler commentAddCloud( final String comic_id, String _message ,String _reply_o ,final ICommentApiCallback callBack ){  
		
	    // Posts a comment on a cloud comic. _message must not be null, since replace is called on
	    // it. Only the JSON copy has angle brackets escaped: "a<b" goes into postData as "a&lt;b"
	    // but stays "a<b" in the body params.
	    RequestParams params_get = new RequestParams();
		// _message, _reply_o and comic_id go into the body params exactly as given.
		params_get.addBodyParameter("comic_id", comic_id);
        params_get.addBodyParameter("message", _message);
        params_get.addBodyParameter("reply_to", _reply_o);
        
        JsonObject postData = new JsonObject();
        postData.addProperty("comic_id", comic_id);
        postData.addProperty("message", _message.replace("<", "&lt;").replace(">", "&gt;"));
        postData.addProperty("reply_to", _reply_o);
    
        
		// The anonymous callback below captures callBack, which must be final for that. The
		// handler from _callApi is returned unchanged to the caller.
		final HttpHandler handler =_callApi(HttpRequest.HttpMethod.POST,  params_get,  constructApi(COMMENT_ADD_CLOUD),postData, new RequestCallBack<String>() 
		{
		          @Override
		          public void onFailure(HttpException exception , String msg) 
		          {
		        	  // The dialog from onStart is closed before anything else. With a callback,
		        	  // the raw message goes to onFailure. Without one, _failed gets the
		        	  // api_failure text plus the exception code, so a 500 response yields that
		        	  // text followed by " 500".
		        	  Log.d(TAG, "commentAddCloud() request fail " + msg);
		        	  TPUtil.stopProgressDialog();
		        	  if ( callBack != null ) {
		        		  callBack.onFailure(msg);
		        	  }else {
		        		  _failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
		        	  }
		          }
		          
		            @Override
		            public void onStart() 
		            {
		            	
		            	// The dialog stays up for the whole request, because both onFailure and
		            	// onSuccess close it.
		            	TPUtil.startProgressDialog(_ctx.getString(com.evneren.gugu.R.string.processing), _ctx,false);
		            		            	
		            }
		            
		          @Override
		          public void onLoading(long total, long current, boolean isUploading) 
		          {
		          }
		          
		          @Override
		          public void onSuccess(ResponseInfo<String> response) 
		          {
		        
		        	  TPUtil.stopProgressDialog();
		        	  // This trace of the commented_succeed string runs on every onSuccess, before
		        	  // the status has been checked.
		        	  CreateUtils.trace(this, "commentAddCloud()", _ctx.getString(R.string.commented_succeed));
		        	  CreateUtils.trace(this, "commentAddCloud() request success " + response.result);
		        	  
		        	  try {
		              
		                  // From here to the catch, any exception, including one from a null
		                  // status, ends in onFailure with the api_failure string.
		                  JMCommonData list_data  =  JSONHelper.getObject(response.result, JMCommonData .class); 
		               
		                  // There are three outcomes. An OK status with data goes to the alert
		                  // branch. An OK status with null data reaches no callback. Any other
		                  // status falls to the else branch.
		                  if( list_data != null  &&  list_data.getStatus().equals(HTTP_STATUS_OK) ) 
		                  {
		                	  if (list_data != null  &&  list_data.getData() != null ) 
	                		  {
		                		  
		                		  // Only the first alert is used. If that first entry is null,
		                		  // neither onAlertsCommentBy nor onAddComments runs.
		                		  if ( list_data.getData().getAlerts() != null  && list_data.getData().getAlerts().size() >0){
									
		                			  Alerts _al = list_data.getData().getAlerts().get(0);
		                			  if ( _al != null ) {
		                				  
		                				  if ( callBack != null ) {
		                					  callBack.onAlertsCommentBy(_al);
		                					  callBack.onAddComments();
					                		  
		                				  }
		                				  
		                			  }
										
		                			  
		                		  }else{
		                			  
		                			  if (  callBack != null ) {
		                				  callBack.onAddComments();
		                			  }
		                			  
		                			 
		                		  }
	                			  
	                		  
	                		
	                		  }
		                	  
		                  }
		                  else
		                  {
		                	  
		                	  // A non-OK status still ends in onAddComments. The commented_fail
		                	  // text goes only to the trace.
		                	  callBack.onAddComments();
		                	  CreateUtils.trace(this, "SendComment", _ctx.getString(R.string.commented_fail));
		                  }
		                  
		        	  }catch ( Exception e) {
		        		  if ( callBack != null ) { callBack.onFailure(_ctx.getString(R.string.api_failure)); }
		        		  
	        	
		        	  }
		          }//on suc
	});
		return handler;
}
	 
 /*
 * 
 * 获取评论列表
 */
 public HttpHandler commentListCloud( final String comic_id, int _page,int _pagesize ,final ICommentApiCallback callBack )
 {
	    // The page numbers are turned into strings with +"", so page 2 and size 20 are sent as "2"
	    // and "20", both in the query string and in the JSON copy.
	    RequestParams params_get = new RequestParams();
		params_get.addQueryStringParameter("comic_id", comic_id);
        params_get.addQueryStringParameter("page", _page+"");
        params_get.addQueryStringParameter("pagesize", _pagesize+"");
        
        JsonObject postData = new JsonObject();
        postData.addProperty("comic_id", comic_id);
        postData.addProperty("page",_page+"");
        postData.addProperty("pagesize", _pagesize+"");
		
        final HttpHandler handler =_callApi(HttpRequest.HttpMethod.GET,  params_get,  constructApi(COMMENT_LIST_CLOUD),postData, new RequestCallBack<String>() 
				{
				          @Override
				          public void onFailure(HttpException exception , String msg) 
				          {
				        	  // The dialog is closed here as well. Unlike the add methods, there
				        	  // is no _failed fallback when callBack is null.
				        	  CreateUtils.trace(this, "commentListCloud() request fail " + msg);
				        	  TPUtil.stopProgressDialog();
				        	  if ( callBack != null ) {
				        		  callBack.onFailure(msg);
				        	  }
				          }
				          
				            @Override
				            public void onStart() 
				            {
				            	TPUtil.startProgressDialog(_ctx.getString(com.evneren.gugu.R.string.loading), _ctx,false);
				            }
				            
				          @Override
				          public void onLoading(long total, long current, boolean isUploading) 
				          {
				          }
				          
				          @Override
				          public void onSuccess(ResponseInfo<String> response) 
				          {
							      
				        	  CreateUtils.trace(this, "commentListCloud() request success " + response.result);
				        	  try {
				        		  
				        		  // The dialog is closed as the first step inside the try, so it
				        		  // is closed before any parse exception can occur.
				        		  TPUtil.stopProgressDialog();
				        		  //转换json对象
				        		  JMCommonData list_data  =  JSONHelper.getObject(response.result, JMCommonData .class); 
				        		
					              // A null parse result or a non-OK status goes to parseError, and
					              // this path never calls onFailure.
					              if( list_data != null  && list_data.getStatus().equals(HTTP_STATUS_OK) ) 
					              {
					            	  
					            	  // With a null callBack, nothing is delivered and the
					            	  // empty-page check is skipped as well.
					            	  if( list_data.getData() != null  && callBack !=null )
					            	  {
					            		 
					            		  // onCommentsData fires before the empty check, so an
					            		  // empty page still reaches the caller; the check after
					            		  // it only traces toast_noone.
					            		  callBack.onCommentsData(list_data.getData(), 0 );
					            		  
					            		  if ( list_data.getData().getComments().size()==0 ){
					            			  
					            			  CreateUtils.trace(this, "commentListCloud", _ctx.getResources().getString(R.string.toast_noone));
					            			  
					            		  }
					            		  
					            	  }
					              }
					              else
					              {
					            	  parseError(response, false);
					              }
					        	   
				        	  }catch ( Exception  e) {
				        		  if ( callBack != null ) { callBack.onFailure(_ctx.getString(R.string.api_failure)); }
				        		  
				        	  }
				              
				          }//sucesss

		});
		return handler;
 }	 
 
 
  /*
  * 
  * 新闻文章 对应的----------------
  * 对新闻进行评论
  */
 public HttpHandler commentAddNews( final String comic_id, String _message ,String _reply_o ,final ICommentApiCallback callBack ){  
	
    // This works like commentAddCloud, except that the id is sent under the key news_id and the
    // endpoint is COMMENT_ADD_NEWS. The JSON copy gets the same escaping of angle brackets, so
    // "a<b" becomes "a&lt;b" there while the body param keeps "a<b".
    RequestParams params_get = new RequestParams();
	params_get.addBodyParameter("news_id", comic_id);
    params_get.addBodyParameter("message", _message);
    params_get.addBodyParameter("reply_to", _reply_o);
   
    JsonObject postData = new JsonObject();
    postData.addProperty("news_id", comic_id);
    postData.addProperty("message", _message.replace("<", "&lt;").replace(">", "&gt;"));
    postData.addProperty("reply_to", _reply_o);
    
	final HttpHandler handler =_callApi(HttpRequest.HttpMethod.POST,  params_get,  constructApi(COMMENT_ADD_NEWS),postData, new RequestCallBack<String>() 
	{
	          @Override
	          public void onFailure(HttpException exception , String msg) 
	          {
	        	  // Failure handling matches commentAddCloud: the dialog is closed, then the error
	        	  // goes to onFailure, or to _failed with the exception code when there is no
	        	  // callback.
	        	  Log.d(TAG, "commentAddNews() request fail " + msg);
	        	  TPUtil.stopProgressDialog();
	        	  if ( callBack != null ) {
	        		  callBack.onFailure(msg);
	        	  }else {
	        		  _failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
	        	  }
	          }
	          
	            @Override
	            public void onStart() 
	            {
	            	TPUtil.startProgressDialog(_ctx.getString(com.evneren.gugu.R.string.processing), _ctx,false);
	            }
	            
	          @Override
	          public void onLoading(long total, long current, boolean isUploading) 
	          {
	          }
	          
	          @Override
	          public void onSuccess(ResponseInfo<String> response) 
	          {
	        	  TPUtil.stopProgressDialog();
	        	  // As in the comic version, the success string is traced before the response is
	        	  // parsed.
	        	  CreateUtils.trace(this, "commentAddNews", _ctx.getString(R.string.commented_succeed));
	        	  CreateUtils.trace(this, "commentAddNews() request success " + response.result);
	        	  
	        	  try {
		              
	                  JMCommonData list_data  =  JSONHelper.getObject(response.result, JMCommonData .class); 
	               
	                  // The branches match commentAddCloud. An OK status with null data reaches no
	                  // callback, and any exception in parsing ends in onFailure.
	                  if( list_data != null  &&  list_data.getStatus().equals(HTTP_STATUS_OK) ) 
	                  {
	                	 
	                	  if (list_data != null  &&  list_data.getData() != null ) 
                		  {
	                		  // Only the first alert is delivered, and it is delivered before
	                		  // onAddComments.
	                		  if( list_data.getData().getAlerts() != null  && list_data.getData().getAlerts().size() >0){
	                			  
	                			  Alerts _al = list_data.getData().getAlerts().get(0);
	                			  if ( _al != null ) {
	                				  
	                				   callBack.onAlertsCommentBy(_al);
	                				   callBack.onAddComments();
	                			  }
	                			  
	                		  }else{
	                			  
	                			  if ( callBack != null ) {
	                				  callBack.onAddComments();
	                			  }
	                			  
	                		  }
                		
                		  }
	                  }
	                  else
	                  {
	                	  // A non-OK status still calls onAddComments; the commented_fail text
	                	  // goes only to the trace.
	                	  callBack.onAddComments();
	                	  CreateUtils.trace(this, "SendComment", _ctx.getString(R.string.commented_fail));
	                  }
	                  
	        	  }catch ( Exception e) {
	        		  if ( callBack != null ) { callBack.onFailure(_ctx.getString(R.string.api_failure)); }
	        		  
        	
	        	  }
	          }
});
	return handler;
}
 
/*
* 
* 得到评论列表
 * @param _pagesize 
 * @param _page 
* 
*/
public HttpHandler commentList( final String comic_id, int _page,final int _pagesize  ,final int  position ,final ICommentApiCallback callBack  )
{
   // Unlike the other list calls, this one shows no progress dialog and passes the caller's
   // position through to onCommentsData unchanged. position is final because the anonymous
   // callback reads it.
   RequestParams params_get = new RequestParams();
	params_get.addQueryStringParameter("comic_id", comic_id);
	params_get.addQueryStringParameter("page", _page+"");
	params_get.addQueryStringParameter("pagesize", _pagesize+"");
	
	JsonObject postData = new JsonObject();
	postData.addProperty("comic_id", comic_id);
	postData.addProperty("page", _page+"");
	postData.addProperty("pagesize", _pagesize+"");
	
   final HttpHandler handler =_callApi(HttpRequest.HttpMethod.GET,  params_get,  constructApi(COMMENT_LIST),postData, new RequestCallBack<String>() 
			{
			          @Override
			          public void onFailure(HttpException exception , String msg) 
			          {
			        	  // The trace is tagged with CommentApi.this, whereas the other methods
			        	  // pass the anonymous callback as this. There is no dialog here to close.
			        	  CreateUtils.trace(CommentApi.this, "commentList() request fail " + msg);
			        	  if ( callBack != null ) {
			        		  callBack.onFailure(msg);
			        	  }else {
			        		  _failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
			        	  }
			          }
			          
			            // onStart is left empty, so this request runs without a progress dialog.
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
						     
			        	  CreateUtils.trace(CommentApi.this, "commentList() request success " + response.result);
			        	 
			        	  try 
			        	  {
			        		//转换json对象
			        		  JMCommonData list_data  =  JSONHelper.getObject(response.result, JMCommonData .class); 
				              // A null parse result or a non-OK status goes to parseError.
				              // Exceptions thrown during parsing go to onFailure through the
				              // catch.
				              if( list_data != null  && list_data.getStatus().equals(HTTP_STATUS_OK) ) 
				              {
				            	  if( list_data.getData() != null  )
				            	  {
				            		  if(callBack !=null){callBack.onCommentsData(list_data.getData(), position );}
				            	  }
				              }
				              else
				              {
				            	  parseError(response, false);
				              }
			        	   
			        	  }catch ( Exception  e) 
			        	  {
			        		  if ( callBack != null ) { callBack.onFailure(_ctx.getString(R.string.api_failure)); }
			        		  
			        	  }
			              
			          }
	});
	return handler;
}
  
 /*
  * 
  * 获取新闻评论列表
  */
 public HttpHandler commentListNews( final String comic_id, int _page,int _pagesize ,final ICommentApiCallback callBack )
 {
	    // This mirrors commentListCloud but sends news_id to COMMENT_LIST_NEWS. For example, page
	    // 1 and size 10 are sent as "1" and "10".
	    RequestParams params_get = new RequestParams();
		params_get.addQueryStringParameter("news_id", comic_id);
        params_get.addQueryStringParameter("page", _page+"");
        params_get.addQueryStringParameter("pagesize", _pagesize+"");
        
        JsonObject postData = new JsonObject();
        postData.addProperty("news_id", comic_id);
        postData.addProperty("page", _page+"");
        postData.addProperty("pagesize", _pagesize+"");
		
        final HttpHandler handler =_callApi(HttpRequest.HttpMethod.GET,  params_get,  constructApi(COMMENT_LIST_NEWS),postData, new RequestCallBack<String>() 
				{
				          @Override
				          public void onFailure(HttpException exception , String msg) 
				          {
				        	  CreateUtils.trace(this, "commentListNews() request fail " + msg);
				        	  TPUtil.stopProgressDialog();
				        	  if ( callBack != null ) {
				        		  callBack.onFailure(msg);
				        	  }
				          }
				          
				            @Override
				            public void onStart() 
				            {
				            	TPUtil.startProgressDialog(_ctx.getString(com.evneren.gugu.R.string.loading), _ctx,false);
				            	
				            	
				            }
				            
				          @Override
				          public void onLoading(long total, long current, boolean isUploading) 
				          {
				          }
				          
				          @Override
				          public void onSuccess(ResponseInfo<String> response) 
				          {
							     
				        	  CreateUtils.trace(this, "commentListNews() request success " + response.result);
				        	  try {
				        		//转换json对象
				        		  TPUtil.stopProgressDialog();
				        		  JMCommonData list_data  =  JSONHelper.getObject(response.result, JMCommonData .class); 
					              if( list_data != null  && list_data.getStatus().equals(HTTP_STATUS_OK) ) 
					              {
					            	  if( list_data.getData() != null  )
					            	  {
					            		  if(callBack !=null){callBack.onCommentsData(list_data.getData(), 0 );}
					            	  }
					            	  
					            	  // This empty check runs whether or not callBack is set, but
					            	  // the nested guard means toast_noone is traced only when a
					            	  // callback exists. A null comment list throws here and ends
					            	  // in onFailure after data has already been delivered.
					            	  if ( list_data.getData() != null && list_data.getData().getComments().size() == 0) {
											
					            		  if ( callBack != null ) {
					            			  
					            			  CreateUtils.trace(this, "commentListNews()", _ctx.getResources().getString(R.string.toast_noone));
											  
					            			
										}
										
									}
					              }
					              else
					              {
					            	  parseError(response, false);
					              }
				        	   
				        	  }catch ( Exception  e) {
				        		  if ( callBack != null ) { callBack.onFailure(_ctx.getString(R.string.api_failure)); }
				        		  
				        	  }
				              
				          }

		});
		return handler;
 }
}
