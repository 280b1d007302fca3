/*
 * Keeps the app's settings in one SharedPreferences file and builds the app's storage paths. The
 * static block opens the preferences through ContextUtils when the class is first used, so the
 * static methods work without an instance; the constructor reopens the same file from a given
 * Context. Objects such as the birthday, lottery, destiny and user profile data are saved as Gson
 * JSON strings, and many flags are saved as Constants.TRUE/FALSE strings rather than booleans.
 * Every write calls commit. setUserProfile spreads one profile across several flag keys and then
 * checks the local avatar file.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.SndManager;
import com.evneren.gugu.create.models.CreateModel;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.lottery.data.DestinyData;
import com.evneren.gugu.lottery.data.LuckData;
import com.evneren.gugu.model.user;

import java.io.File;

public class Settings
{
	/**
	 * One handle shared by every static method. The static block sets it, and each constructor
	 * call with a non-null Context sets it again.
	 */
	private static SharedPreferences shared;
	/**
	 * With a null context nothing happens and the handle from the static block stays. The
	 * data-directory lookup is only logged; its result is not kept.
	 */
	public Settings( Context context )
	{
		if (null != context) {
			shared = context.getSharedPreferences(Constants.KEY_FILE_SHARED_PREFS, Context.MODE_PRIVATE);

			PackageManager m = context.getPackageManager();
			String s = context.getPackageName();
			try {
				PackageInfo p = m.getPackageInfo(s, 0);
				s = p.applicationInfo.dataDir;
				Log.d("Settings", "Settings() data directory " +s);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("Settings", "Settings() not found ", e);
			}

		}

	}
	/**
	 * Runs once, on first use of the class, so ContextUtils must already hold a usable instance by
	 * then.
	 */
	static
	{
		shared = ContextUtils.getInstance().getSharedPreferences(Constants.KEY_FILE_SHARED_PREFS, Context.MODE_PRIVATE);

	}

	static public void clear()
	{
		CreateUtils.trace("Settings", "clear()");
		// Removes every key in the file, including the install token, user id, profile and all
		// flags.
		shared.edit().clear().commit();
	}

	/**
	 * Returns dStr only when the key is absent. If the key holds a non-String value, getString
	 * throws ClassCastException, and the caller gets "" instead of dStr.
	 */
	static public String getVal( String key, String dStr)
	{
		String val = "";
		try {
			val = shared.getString(key, dStr );
		} catch( Exception e )
		{}
		return( val );
	}

	static public String getVal( String key )
	{
		String val = "";
		try {
			val = shared.getString(key, "" );
		} catch( Exception e )
		{}
		return( val );
	}       

	/**
	 * Returns 0 when the key is missing or holds another type. Keys written through setVal with an
	 * int literal, such as "KeyFreeDate", are stored as Integer and must be read with getInt.
	 */
	static public long getLong(String key)
	{
		long val = 0;
		try {
			val = shared.getLong(key, 0);
		} catch( Exception e )
		{}
		return( val );	
	}

	static public int getInt(String key)
	{
		int val = 0;
		try {
			val = shared.getInt(key, 0);
		} catch( Exception e )
		{}
		return( val );	
	}
	

	/**
	 * Only String, Integer and Long values are stored. Any other type, and null, is ignored
	 * without error; for example, a Boolean passed here writes nothing.
	 */
	static public void setVal( String key, Object val)
	{
		if( String.class.isInstance(val))
			shared.edit().putString( key, (String)val ).commit();
		else if( Integer.class.isInstance(val))
			shared.edit().putInt( key, (Integer)val ).commit();
		else if( Long.class.isInstance(val))
			shared.edit().putLong( key, (Long)val ).commit();
	}
	static public String getBaseDataPath()
	{
		return Constants.PROTECTED_GUGU_PACKAGE_PATH;
	}

	static public String getAppDirectory()
	{
		return Constants.PROTECTED_GUGU_DATA_PATH;
	}	

	static public String getSDAppDirectory()
	{
		return Constants.UNPROTECTED_DATA_PATH;
	}

	/**
	 * These helpers only join strings and never create directories. For example,
	 * getAvatarsDirectory gives the app directory + "/user/avatars", and getCacheJsonDirectory
	 * gives the SD directory + "/cache/comics/jsons".
	 */
	static public String getMobileDirectory()
	{
		return( getAppDirectory() + File.separator +  "mobile" );
	}

	static public String getMyComics()
	{
		return( getAppDirectory() + File.separator +  "comics" );
	}

	static public String getUserBGDirectory()
	{
		return( getMyComics() + File.separator +  "bgs" );
	}

	static public String getMyComicJsonsDirectory()
	{
		return( getMyComics() + File.separator +  "jsons" );
	}

	static public String getTitlesDirectory()
	{
		return( getMyComics() + File.separator +  "titles" );
	}

	static public String getResourcesDirectory()
	{
		return( getAppDirectory() + File.separator +  "resources" );
	}

	static public String getCharactersDirectory()
	{
		return( getAppDirectory() + File.separator +  "characters"  );
	}

	static public String getCharacterTitlesDirectory()
	{
		return( getCharactersDirectory() + File.separator +  "titles"  );
	}

	static public String getCharacterJsonsDirectory()
	{
		return( getCharactersDirectory() + File.separator +  "jsons"  );
	}

	static public String getCloudDirectory()
	{
		return( getResourcesDirectory() +File.separator +"cloud" );
	}

	static public String getFontsDirectory()
	{
		// Case matters on Android file systems, so "Fonts" differs from "fonts".
		return( getAppDirectory() +File.separator +"Fonts" );
	}

	static public String getUserDirectory()
	{
		return( getAppDirectory()+ File.separator + "user");
	}

	static public String getUsersDirectory()
	{
		return( getAppDirectory()+ File.separator + "users");
	}

	/**
	 * The temp and cache trees sit under the unprotected SD path, not under the app directory.
	 */
	static public String getTempDirectory()
	{
		return( getSDAppDirectory()+ File.separator + "temp");
	}	

	static public String getTempImagesDirectory()
	{
		return( getTempDirectory()+ File.separator + "images");
	}	

	static public String getCacheDirectory()
	{
		return( getSDAppDirectory() + File.separator + "cache" );
	}

	static public String getCacheResources()
	{
		return( getCacheDirectory() + File.separator + "resources");
	}

	static public String getCacheComicsDirectory()
	{
		return( getCacheDirectory() + File.separator + "comics" );
	}

	static public String getCacheJsonDirectory()
	{
		return( getCacheComicsDirectory() + File.separator + "jsons" );
	}

	static public String getCacheUserBGDirectory()
	{
		return( getCacheComicsDirectory() + File.separator + "bgs" );
	}

	static public String getCacheUserDirectory()
	{
		return( getSDAppDirectory() + File.separator + "users" );
	}

	static public String getAvatarsDirectory()
	{
		return( getUserDirectory() + File.separator +  "avatars" );
	}

	/**
	 * The new key is copied from the old one when the new key is absent or holds an empty string.
	 * When neither key holds a value, an empty string is returned.
	 */
	static public String getUserInstallToken()
	{
		String userToken = shared.getString( Constants.KEY_UNIQUEIDENTIFIEROLD,"" );
		String newToken = shared.getString( Constants.KEY_UNIQUEIDENTIFIER,"" );
		// carry a token stored under the old key over to the new key
		if(newToken.length()==0&&(userToken.length()>0))
		{
			shared.edit().putString( Constants.KEY_UNIQUEIDENTIFIER,userToken  ).commit();
		}
		else
		{
			// A non-empty new key always wins, even if the old key holds something else. The old
			// key is never removed.
			userToken=newToken;
		}

		return userToken;

 
	}

	static public void setUserInstallToken(String val)
	{
		shared.edit().putString( Constants.KEY_UNIQUEIDENTIFIER, val ).commit();
	}
	static public String getUserId()
	{
		// Uses the same migration as the install token, with the literal "UserId" as the old key.
		// For example, old "42" and new empty copies "42" into KEY_USERID and returns "42".
		String userToken = shared.getString( "UserId",""  );
		String newToken = shared.getString( Constants.KEY_USERID,""  );
		// carry an id stored under the old key over to the new key
		if(TPUtil.isStrEmpty(newToken)&&TPUtil.isStrEmpty(userToken)==false)
		{
			shared.edit().putString( Constants.KEY_USERID, userToken ).commit();
		}
		else
		{
			userToken=newToken;
		}		
		return userToken;
	}

	static public void setUserId(String val)
	{
		shared.edit().putString( Constants.KEY_USERID, val ).commit();
	}
	static public BirthdayData getUserBOD()
	{
		BirthdayData bod = null;
		String val = shared.getString( Constants.KEY_BIRTHDAY, "" );
		Gson gson = new Gson();
		try{
			// Parse failures are swallowed, so callers must handle a null result.
			bod = gson.fromJson( val, BirthdayData.class);
		}catch( Exception e)
		{}
		return bod;
	}

	static public void setUserBOD( BirthdayData bod )
	{
		Gson gson = new Gson();
		String val = gson.toJson( bod, BirthdayData.class);
		shared.edit().putString( Constants.KEY_BIRTHDAY, val ).commit();
		// bod must not be null, because its getters are called after the JSON is saved. The year,
		// month and day keys are stored only when those getters return String, Integer or Long.
		Settings.setVal(Constants.KEY_BIRTHDAY_YEAR, bod.getYear());
		Settings.setVal(Constants.KEY_BIRTHDAY_MONTH, bod.getMonth());
		Settings.setVal(Constants.KEY_BIRTHDAY_DAY, bod.getDay());
	}

	static public LuckData getLotteryData()
	{
		LuckData lotteryData = null;
		String val = shared.getString( Constants.KEY_LOTTERY_LUCK, "" );
		Gson gson = new Gson();
		try{
			lotteryData = gson.fromJson( val, LuckData.class);
		}catch( Exception e)
		{}
		return lotteryData;
	}
	static public void setLotteryData( LuckData data )
	{
		Gson gson = new Gson();
		String val = gson.toJson( data, LuckData.class);
		shared.edit().putString( Constants.KEY_LOTTERY_LUCK, val ).commit();
	}
	static public DestinyData getDestinyData()
	{
		DestinyData destinyData = null;
		String val = shared.getString( Constants.KEY_LOTTERY_DESTINY, "" );
		Gson gson = new Gson();
		try{
			destinyData = gson.fromJson( val, DestinyData.class);
		}catch( Exception e)
		{}
		return destinyData;
	}
	static public void setDestinyData( DestinyData data )
	{
		Gson gson = new Gson();
		String val = gson.toJson( data, DestinyData.class);
		shared.edit().putString( Constants.KEY_LOTTERY_DESTINY, val ).commit();
	}
	static public void setUserProfile( user ap)
	{
		Gson gson = new Gson();
		String val = gson.toJson(ap, user.class);
		shared.edit().putString( Constants.KEY_USERPROFILE, val ).commit();
		// Only "1" turns sound on. The static SndManager.soundOn and KEY_SETTINGS_SFX are updated
		// together. Each profile getter used here must be non-null, because equals is called on
		// it.
		SndManager.soundOn = ap.getSfx().equals("1");
		Settings.setSoundEnabled(SndManager.soundOn);
		// Any value other than "0" sets TRUE here, while updateUserSettings tests for "1". So a
		// value of "2" gives TRUE for KEY_HIDE_ALL_COMICS and FALSE for KEY_SET_HIDE_ALL_COMICS.
		if(ap.getHide_all_comics().equals("0"))
		{
			Settings.setVal(Constants.KEY_HIDE_ALL_COMICS, Constants.FALSE);
		}
		else
		{
			Settings.setVal(Constants.KEY_HIDE_ALL_COMICS, Constants.TRUE);
		}
		if(ap.getAllow_favorite().equals("0"))
		{
			Settings.setVal(Constants.KEY_ALLOW_FAVORITE, Constants.FALSE);
		}
		else
		{
			Settings.setVal(Constants.KEY_ALLOW_FAVORITE, Constants.TRUE);	
		}
		// The profile JSON is committed above before this point, because checkAvatarFile reads the
		// profile back through getUserProfile.
		Settings.updateUserSettings(ap);
		Settings.checkAvatarFile();
	}

	static private void checkAvatarFile()
	{
		// The stripped file name is used both for the local path and for the download URL. A
		// download starts only when the local file is missing.
		user ap = Settings.getUserProfile();
		String avatarFileName = ap.getAvatar();
		String strippedFilename = TPUtil.stripFilename(avatarFileName);			
		String avatarFileFullPath = Settings.getAvatarsDirectory() + File.separator + strippedFilename;
		File avatarFile = new File(avatarFileFullPath);
		if(!avatarFile.exists())
		{

			String url = API.getQiniuServerURL()+Constants.QINIU_USER_AVATER_PATH +File.separator+ strippedFilename;
			TPUtil.downFile(url, Settings.getAvatarsDirectory() + File.separator + strippedFilename,null);
		}

	}

	static private void updateUserSettings( user profile  )
	{
		// The Wi-Fi flag is reset to FALSE on every profile save, whatever the profile holds.
		Settings.setVal(Constants.KEY_SET_WIFI, Constants.FALSE);
		Settings.setVal(Constants.KEY_SET_COMMENT_NOTIFY, profile.getComment_notify().equals("1") ? Constants.TRUE : Constants.FALSE );
		Settings.setVal( Constants.KEY_SET_NOTIFY_SOUND_ENABLED, profile.getNotify_sound_enabled().equals("1")?Constants.TRUE:Constants.FALSE);		
		Settings.setVal(Constants.KEY_SET_ALLOW_FAVORITE, profile.getAllow_favorite().equals("1")?Constants.TRUE:Constants.FALSE);		
		Settings.setVal(Constants.KEY_SET_HIDE_ALL_COMICS, profile.getHide_all_comics().equals("1")?Constants.TRUE:Constants.FALSE);
		Settings.setVal(Constants.KEY_SET_SFX, profile.getSfx().equals("1")?Constants.TRUE:Constants.FALSE);

	}
	static public void resetUserSettings()
	{
		// Clears the temp comic keys and the stored profile, and resets the flags. The user id and
		// install token are kept. The two date keys are written as int 0.
		clearTempComic();
		
		Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
		Settings.setVal(Constants.KEY_SETTINGS_SFX, Constants.TRUE);
		Settings.setVal(Constants.USER_PHONE, "");
		Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
		
		shared.edit().remove( Constants.KEY_USERPROFILE ).commit();
		Settings.setVal(Constants.KEY_HIDE_ALL_COMICS, Constants.FALSE);
		Settings.setVal(Constants.KEY_ALLOW_FAVORITE, Constants.TRUE);		
		Settings.setVal("KeyFreeDate", 0);
		Settings.setVal("KeyPayDate", 0);
	}
	static public user getUserProfile()
	{
		String val = shared.getString( Constants.KEY_USERPROFILE , "");
		Gson gson = new Gson();
		// Unlike the other JSON getters, this one has no try block, so a parse error reaches the
		// caller.
		user ap = gson.fromJson(val, user.class);
		return( ap );		 		
	}
	/**
	 * 保存购买状态
	 */
	static public void setShop_isBuy(String shop_id ,Boolean isBuy ){
		// shop_id is used directly as the preference key, so it shares one namespace with every
		// other key in the file.
		shared.edit().putBoolean(shop_id, isBuy).commit();
	}
	/**
	 * 获取购买状态
	 */
	static public Boolean getShop_isBuy(String shop_id){
		return shared.getBoolean(shop_id, false);
	}
	static public void setGetuiRunning(Boolean val)
	{
		shared.edit().putBoolean(Constants.GETUI_SERVICE_RUNNING, val).commit();
		
	}
	static public Boolean isGetuiRunning()
	{
		return shared.getBoolean(Constants.GETUI_SERVICE_RUNNING, false);		
	}
	/**
	 * Fills each flag only while it is still empty, so values the user has set survive repeated
	 * calls. It also copies localized default texts into static fields of Constants, which stay
	 * unset until this method runs.
	 */
	public static void registerDefaults( Context activity )
	{
		if( Settings.getVal(Constants.KEY_SETTINGS_SFX).equals(""))
			Settings.setVal(Constants.KEY_SETTINGS_SFX, Constants.TRUE);

		if( Settings.getVal(Constants.KEY_FIRSTTIME).equals(""))
			Settings.setVal(Constants.KEY_FIRSTTIME, Constants.TRUE);

		if( Settings.getVal(Constants.KEY_REGISTERED).equals(""))
			Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);

		if( Settings.getVal(Constants.KEY_DIY_IMPORTED).equals(""))
			Settings.setVal(Constants.KEY_DIY_IMPORTED, Constants.FALSE);

		Constants.DEFAULT_COMIC_TITLE         = activity.getString( R.string.common_default_title );
		Constants.DEFAULT_COMIC_TAG         = activity.getString( R.string.common_default_tag );
		Constants.DEFAULT_CHARACTER_NAME         = activity.getString( R.string.common_default_character );

	}

	public static Boolean hasDIYImported()
	{
		String registered = Settings.getVal(Constants.KEY_DIY_IMPORTED );
		return (registered.equals(Constants.TRUE));
	}
	public static void setDIYImported( boolean b)
	{
		if( b)
			Settings.setVal(Constants.KEY_DIY_IMPORTED, Constants.TRUE);
		else
			Settings.setVal(Constants.KEY_DIY_IMPORTED, Constants.FALSE);
	}

	public static Boolean hasDIYPatchImported()
	{
		String registered = Settings.getVal(Constants.KEY_DIY_PATCH_IMPORTED );
		return (registered.equals(Constants.TRUE));
	}
	public static void setDIYPatchImported( boolean b)
	{
		if( b)
			Settings.setVal(Constants.KEY_DIY_PATCH_IMPORTED, Constants.TRUE);
		else
			Settings.setVal(Constants.KEY_DIY_PATCH_IMPORTED, Constants.FALSE);
	}
	
	public static Boolean hasDIYPatch()
	{
		
		// Compares the stored "VERSION_CODE_KEY_OLD" against 29. A stored "28" gives true. A
		// missing or non-numeric value makes parseInt throw, checkPatch becomes 29, and the method
		// returns false.
		int DIY_PATCH_CODE_KEY = 29;//DIY补丁版本号
		int checkPatch = 0;
		try {
			checkPatch = Integer.parseInt(Settings.getVal("VERSION_CODE_KEY_OLD")); 
		} catch (Exception e) {
			checkPatch = DIY_PATCH_CODE_KEY;
		}
		
		return (DIY_PATCH_CODE_KEY > checkPatch ? true:false);
	}
	public static Boolean isRegistered()
	{
		String registered = Settings.getVal(Constants.KEY_REGISTERED );
		return (registered.equals(Constants.TRUE));
	}

	public static Boolean handleFirstTime()
	{
		// Returns true at most once: the first call after registerDefaults sets TRUE flips the
		// flag to FALSE. If the key was never set, the method returns false.
		String firstTime = Settings.getVal(Constants.KEY_FIRSTTIME );
		Boolean b = false;
		if( firstTime.equals(Constants.TRUE))
		{
			Settings.setVal(Constants.KEY_FIRSTTIME, Constants.FALSE);
			b = true;
		}
		return b;
	}

	public static boolean isSoundEnabled()
	{
		String soundOn = Settings.getVal(Constants.KEY_SETTINGS_SFX );
		return (soundOn.equals(Constants.TRUE));
	}

	public static void setSoundEnabled( boolean b)
	{
		if( b)
			Settings.setVal(Constants.KEY_SETTINGS_SFX, Constants.TRUE);
		else
			Settings.setVal(Constants.KEY_SETTINGS_SFX, Constants.FALSE);
	}

	/**
	 * Because values go through setVal, a model getter that returns null writes nothing, and the
	 * previous value for that key stays.
	 */
	public static void setTempComic( String seed, CreateModel model )
	{
		Settings.setVal(Constants.KEY_TEMP_COMIC_ID, model.getComicId());
		Settings.setVal(Constants.KEY_TEMP_JSON_PATH, model.getJsonPath());
		Settings.setVal(Constants.KEY_TEMP_OLD_PATH, model.getOldJsonPath());
		Settings.setVal(Constants.KEY_TEMP_TITLE, model.getTitle());
		Settings.setVal(Constants.KEY_TEMP_RANDOM_SEED, seed);

	}
	public static void clearTempComic()
	{

		// Each removal is committed on its own, so an interruption can leave only some temp keys
		// removed.
		shared.edit().remove( Constants.KEY_TEMP_COMIC_ID ).commit();
		shared.edit().remove( Constants.KEY_TEMP_JSON_PATH ).commit();
		shared.edit().remove( Constants.KEY_TEMP_OLD_PATH ).commit();
		shared.edit().remove( Constants.KEY_TEMP_TITLE ).commit();
		shared.edit().remove( Constants.KEY_TEMP_RANDOM_SEED ).commit();
	}

	public static int getUserIdAsInt()
	{
		// Returns 0 when the id is empty or not numeric. For example, "abc" gives 0 and "42" gives
		// 42.
		int uid = 0;
		String id = Settings.getUserId();
		try {
			uid = Integer.parseInt(id);
		} catch (Exception e) {
		}
		return uid;
	}
	/**
	 * Stores the device string under its own key with a plain putString, bypassing setVal.
	 */
	public static void setPhoneDevice(String val)
	{
		shared.edit().putString( Constants.PHONE_DEVIEC, val ).commit();
	}
	public static String getPhoneDevice()
	{
		return shared.getString( Constants.PHONE_DEVIEC, ""  );
	}
}
