/*
 * Sends password login, third-party login, verification-code and phone-check requests, and mostly
 * forwards the xUtils RequestCallBack events to the caller's own RequestCallBack instead of
 * interpreting them. Each method puts the same fields into a RequestParams and a JsonObject and
 * passes both to _callApi with an endpoint from constructApi. Every onFailure notifies the caller
 * first and then also calls _failed with the api_failure string. Only check_phone looks at the
 * response body, through parseData, before passing it on.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;

public class LoginApi extends API {
	
	
	/**
	 * Query-string paths for constructApi. Each request method here uses one of them: LOGIN,
	 * THIRDPARTY_LOGIN, GET_VERIFIED or API_CHECK_PHONE.
	 */
	public static String INSTALL      		= "?m=Api&c=App&a=install" ;
	public static String LOGIN        		= "?m=Api&c=User&a=login" ;
	public static String API_CHECK_PHONE    = "?m=Api&c=User&a=check_phone" ;
	public static String USER_PROFILE       = "?m=Api&c=User&a=user_profile" ;
	public static String CHANGE_EMAIL       = "?m=Api&c=User&a=change_email" ;
	public static String VERIFY_MOBILE      = "?m=Api&c=User&a=verify_mobile" ;
	public static String GET_VERIFIED       = "?m=Api&c=User&a=get_verified" ;
	public static String THIRDPARTY_LOGIN   = "?m=Api&c=User&a=thirdparty_login" ;
	
	public LoginApi(Context ctx) {
		super(ctx);
	}
	
	/* 登录界面 
	 * @param user
	 * @param pwd
	 * @param callBack
	 * @return 
	 */
	public HttpHandler GetData( String user, String pwd , final  RequestCallBack<String> callBack )
	{
		 // The user and password are sent as given, both as body params and in the JSON copy.
		 RequestParams params_get = new RequestParams();
		 params_get.addBodyParameter("user", user);
	     params_get.addBodyParameter("password", pwd);
	     
	     JsonObject postData = new JsonObject();
	     postData.addProperty("user", user);
	     postData.addProperty("password", pwd);
	    
		final HttpHandler handler =_callApi(HttpRequest.HttpMethod.POST,  params_get,  constructApi(LOGIN),postData, new RequestCallBack<String>() 
		{
		      @Override
		      public void onFailure(HttpException exception , String msg)  
		      {
					// The caller's onFailure runs before _failed, so both of them see the error.
					CreateUtils.trace(this, "GetData() request fail " + msg);
					if ( callBack != null ) {
						
						callBack.onFailure(exception, msg);
					}
					_failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
		      }
		      
		      @Override
		      public void onStart()  
		      {
		    	// onStart and onLoading are passed on only when a callback exists.
		    	if ( callBack != null ) {
		    		
		    		callBack.onStart();
		    	}
		    	
		      }
		      
		      @Override
		      public void onLoading(long total, long current, boolean isUploading)  
		      {
		    	if ( callBack != null ) 
		    	{
		    	  callBack.onLoading( total,  current,  isUploading);
		    	}
		    	
		      }
		      
		      @Override
		      public void onSuccess(ResponseInfo<String> response) 
		      {
		    	  CreateUtils.trace(this, "GetData() request success " + response.result);						    
			      // The response is forwarded raw; no status check is made here, so the caller
			      // does its own parsing.
			      callBack.onSuccess(response);
		      }
		});
		return handler;
	}
	
	/* 
	 * 由其他渠道登录
	 * @param name
	 * @param username
	 * @param session_token
	 * @param callBack
	 * @return 
	 */
	public HttpHandler loginByQWW ( String name, String username, String session_token ,final  RequestCallBack<String> callBack )
	{
		 // The name, username and session_token fields are sent unchanged to THIRDPARTY_LOGIN.
		 RequestParams params_get = new RequestParams();
		 params_get.addBodyParameter("name", name);
		 params_get.addBodyParameter("username", username);
		 params_get.addBodyParameter("session_token", session_token);
		 
	     JsonObject postData = new JsonObject();
	     postData.addProperty("name", name);
	     postData.addProperty("username", username);
	     postData.addProperty("session_token", session_token);
	    
		final HttpHandler handler =_callApi(HttpRequest.HttpMethod.POST,  params_get,  constructApi(THIRDPARTY_LOGIN),postData, new RequestCallBack<String>() 
		{
		      @Override
		      public void onFailure(HttpException exception , String msg)  
		      {
					CreateUtils.trace(this, "loginByQWW() request fail " + msg);
					if ( callBack != null ) {
						
						callBack.onFailure(exception, msg);
					}
					// exception is null when called from onSuccess without a callback
					_failed(_ctx.getString(R.string.api_failure)+(exception != null ? " "+exception.getExceptionCode() : ""), false);
		      }
		      
		      @Override
		      public void onStart()  
		      {
		    	if ( callBack != null ) {
		    		
		    		callBack.onStart();
		    	}
		    	
		      }
		      
		      @Override
		      public void onLoading(long total, long current, boolean isUploading)  
		      {
		    	if ( callBack != null ) 
		    	{
		    	  callBack.onLoading( total,  current,  isUploading);
		    	}
		    	
		      }
		      
		      @Override
		      public void onSuccess(ResponseInfo<String> response) 
		      {
		    	  CreateUtils.trace(this, "loginByQWW() request success " + response.result);
		    	  // A TPUtil progress dialog is closed here, although this method's onStart never
		    	  // opens one itself.
		    	  TPUtil.stopProgressDialog();
		        	if (  callBack != null ) {
		        		
		        		callBack.onSuccess(response);
					}else {
						// With no callback, a successful response is reported as a failure through
						// this same callback's onFailure, using a null exception and the
						// api_failure text.
						this.onFailure(null, _ctx.getString(R.string.api_failure));
					}
				
		      }
		});
		return handler;
	}
	
	/**
     * 向服务器获取验证码
     * @param mobile
     * @return
     */
    public HttpHandler get_verified (  String mobile , final RequestCallBack<String> callBack)
    {
    	  RequestParams params_get = new RequestParams();
    	  JsonObject postData = new JsonObject();
          
          // A null mobile leaves phone_num out of both the query string and the JSON, but the
          // request is still sent.
          if ( mobile != null ) 
          { 
        	  params_get.addQueryStringParameter("phone_num", mobile); 
        	  postData.addProperty("phone_num", mobile);
        	  
          }
          
          HttpHandler handler =_callApi(HttpRequest.HttpMethod.GET,  params_get,  constructApi(GET_VERIFIED),postData, new RequestCallBack<String>() 
  		  {
  		      @Override
  		      public void onFailure(HttpException exception , String msg)  
  		      {
  		    	CreateUtils.trace(LoginApi.this, "get_verified() request fail " + msg);
  					// This method forwards every event straight to callBack, and on failure also
  					// calls _failed with the exception code.
  					callBack.onFailure(exception, msg);
  					_failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
  		      }
  		      
  		      @Override
  		      public void onStart()  
  		      {
  		    	callBack.onStart();
  		      }
  		      
  		      @Override
  		      public void onLoading(long total, long current, boolean isUploading)  
  		      {
  		    	callBack.onLoading( total,  current,  isUploading);
  		      }
  		      
  		      @Override
  		      public void onSuccess(ResponseInfo<String> response) 
  		      {
  		    	  CreateUtils.trace(LoginApi.this, "get_verified() request success " + response.result);						    
  			      callBack.onSuccess(response);
  		      }
  		});
  		return handler;
    }
	
	
      /**
       * 检查手机
       * @param mobile
       * @param callBack
       * @return
       */
      public HttpHandler check_phone(String mobile,  final RequestCallBack callBack)
      {
          CreateUtils.trace(this, "check_phone() mobile = "+mobile);
          RequestParams params_get = new RequestParams();
          JsonObject postData = new JsonObject();
          
          // As in get_verified, a null mobile means no phone_num is sent at all. callBack uses the
          // raw RequestCallBack type.
          if ( mobile != null ) 
          { 
        	  params_get.addQueryStringParameter("phone_num", mobile);
        	  postData.addProperty("phone_num", mobile);
          }
          
          HttpHandler handler =_callApi(HttpRequest.HttpMethod.GET,  params_get,  constructApi(API_CHECK_PHONE ) ,postData, new RequestCallBack<String>() 
          {
		              @Override
		              public void onFailure(HttpException exception , String msg)  
		              {
		    				if ( callBack != null ) {
		    					
		    					callBack.onFailure(exception, msg);
		    				}
		    				_failed(_ctx.getString(R.string.api_failure)+" "+exception.getExceptionCode(), false);
		              }
		              
		              @Override
		              public void onStart()  
		              {
		            	 if ( callBack != null ) {
		            		 
		            		 callBack.onStart();
						}
		            	
		              }
		              
		              @Override
		              public void onLoading(long total, long current, boolean isUploading)  
		              {
		            	  if ( callBack != null ) 
		            	  {
		            	    callBack.onLoading( total,  current,  isUploading);
		            	  }
		              }
		              
				      @Override
		              public void onSuccess(ResponseInfo<String> response) 
				      {
		            	  CreateUtils.trace(LoginApi.this, "check_phone() request success " + response.result);
		                  try{
		                  
		                      // If parseData yields a non-null element, the raw response is
		                      // forwarded to the caller. Otherwise parseError runs and the caller
		                      // receives no callback.
		                      JsonElement dataElement = parseData(response, false);
		                      if(dataElement != null ) 
		                      {
		                    	  callBack.onSuccess(response);
		                      } 
		                      else 
		                      {
		                    	  parseError(response, false);
		                      }
		                  
		                  }catch( Exception e ){
		                	  
		                	  // A parse exception is wrapped in an HttpException and routed
		                	  // through this callback's own onFailure. The caller's onFailure and
		                	  // _failed both run; the message is whatever getMessage returns,
		                	  // which can be null.
		                	  this.onFailure(new HttpException(e), e.getMessage());
		                  }
		              }
	    });
	    return handler ;
	      
	   }
}
