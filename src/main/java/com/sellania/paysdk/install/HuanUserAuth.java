/*
 * Fills a UserAuth with device and user credentials (device number, keys, tokens, id, model and a
 * maker tag) from one of four sources chosen by an integer: provider reads through SqlCommon, a
 * vendor content provider, the THTF class, or an XML file on external storage. Every constructor
 * call replaces the static userAuth, so all instances share one result and the last one built
 * wins. getdevicesinfo tries the sources in order and accepts the first with a non-empty device
 * number. Without a context it starts at source 3, because the first two need a ContentResolver.
 */
package com.sellania.paysdk.install;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class HuanUserAuth {

	/**
	 * Read only by source 4; when the file is absent this is just logged and the fields stay
	 * unset.
	 */
	private final String UAINFO_PATH = Environment.getExternalStorageDirectory() + File.separator + "uainfo.xml";
	private static UserAuth userAuth = null;
	public HuanUserAuth(Context context, int AuthType, String version) {
		// 每个来源从空白开始，否则上一次（或上一来源）读到的值会留在共用的 userAuth 里
		userAuth = new UserAuth();
		// Only 1 to 4 select a source; any other value leaves the new UserAuth unfilled.
		if(AuthType == 1 ) 
			getTCLDeviceAndUserInfo(context);
		if(AuthType == 2)
			getCHDeviceAndUserInfo(context);
		if(AuthType == 3 )
			getTHTFDeviceAndUserInfo();
		if(AuthType == 4 )
			getSimulatorDeviceAndUserInfo();
	}

	private void getCHDeviceAndUserInfo(Context context){
		String selectColumnName[] = { "devNum", "devToken", "devKey", "userToken", "devModel" ,"huanid"};
		Uri selectUri = Uri.parse("content://com.changhong.dmt.itv.userloginmanager.userinfo/userinfo");
		// Only the first row is read, so with devid descending the row with the highest devid
		// supplies every field.
		Cursor cursor = context.getContentResolver().query(selectUri, null, null, null, "devid desc");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				userAuth.setDeviceNum(cursor.getString(cursor.getColumnIndex(selectColumnName[0])));
				userAuth.setDidToken(cursor.getString(cursor.getColumnIndex(selectColumnName[1])));
				userAuth.setActiveKey(cursor.getString(cursor.getColumnIndex(selectColumnName[2])));
				userAuth.setHuanToken(cursor.getString(cursor.getColumnIndex(selectColumnName[3])));
				userAuth.setDevModel(cursor.getString(cursor.getColumnIndex(selectColumnName[4])));
				userAuth.setHuanId(cursor.getString(cursor.getColumnIndex(selectColumnName[5])));
				// The maker tag is set only when a row exists, so an empty result leaves every
				// field unset.
				userAuth.setTM("changhong");
			}
			cursor.close();
		}
	}
	
	private void getTCLDeviceAndUserInfo(Context context){
		String content = null;
		SqlCommon sqlcommon = new SqlCommon();
		ContentResolver resolver = context.getContentResolver();
		// Each value is copied only when non-null; an exception silently stops the remaining reads
		// and skips the maker tag.
		try{
			//DeviceNUM
			content = sqlcommon.getDum(resolver);
			if (content != null) {
				userAuth.setDeviceNum(content);
			}
			//ActiveKey
			content = sqlcommon.getActiveKey(resolver);
			if (content != null) {
				userAuth.setActiveKey(content);
			}
			//DidToken
			content = sqlcommon.getDidtoken(resolver);
			if (content != null) {
				userAuth.setDidToken(content);
			}
			//Token
			content = sqlcommon.getToken(resolver);
			if (content != null) {
				userAuth.setHuanToken(content);
			}
			//Huanid
			content = sqlcommon.getHuanid(resolver);
			if(content != null){
				userAuth.setHuanId(content);
			}

			//DevModel
			content = sqlcommon.getDeviceModel(resolver);
			if (content != null) {
				userAuth.setDevModel(content);		
			}
			userAuth.setTM("TCL");
		}catch (Exception e) {
		}
	}

	private void getTHTFDeviceAndUserInfo() {
		userAuth.setDeviceNum(THTF.getDnum());
		userAuth.setActiveKey(THTF.getActivekey());
		userAuth.setDidToken(THTF.getDidtoken());
		userAuth.setDevModel(THTF.getDevicemodel());
		userAuth.setHuanToken(THTF.getToken());
		userAuth.setHuanId(THTF.getHuanid());
		// Uses the same tag string as source 1, so TM alone does not tell these two sources apart.
		userAuth.setTM("TCL");
	}

	private void getSimulatorDeviceAndUserInfo() {
		try {
			File f = new File(UAINFO_PATH);

			if (f.exists()) {
				InputStream xmlinput = new FileInputStream(f);

				AuInfoXMLHandler handler = new AuInfoXMLHandler(userAuth);
				// The handler writes straight into the shared userAuth rather than returning a new
				// object.
				Xml.parse(xmlinput, Xml.Encoding.UTF_8, handler);
			}else{
				Log.d("HuanClientAuth", "Device is null");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * return user device auth information
	 *
	 */
	public UserAuth getUserAuth(){
		return userAuth;
	}


	public static UserAuth getdevicesinfo(Context context, String version){
		UserAuth mUserAuth = null;
		//先判断TCL，接着长虹，天和天风，最后模拟器  
		if(context == null){
			// With no context, sources 1 and 2 are skipped, since both query a ContentResolver.
			HuanUserAuth userTHTF = new HuanUserAuth(context, 3, version);
			// Each attempt reassigns the static field, so getUserAuth on any earlier instance now
			// returns this latest result.
			userAuth = userTHTF.getUserAuth();
			// A null or empty device number counts as no result and moves on to the next source.
			if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
				mUserAuth = userAuth;
			}else{
				//模拟器
				HuanUserAuth userSimulator = new HuanUserAuth(context, 4, version);
				userAuth = userSimulator.getUserAuth();
				if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
					mUserAuth = userAuth;
				}else{
					// Both branches return the last source's result, so the caller always gets a
					// UserAuth, possibly with every field unset.
					mUserAuth = userAuth;
				}
			}
		}else{
			//TCL
			HuanUserAuth userTCL = new HuanUserAuth(context, 1, version);
			userAuth = userTCL.getUserAuth();
			if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
				mUserAuth = userAuth;
			}else{
				//长虹
				HuanUserAuth userCH = new HuanUserAuth(context, 2, version);
				userAuth = userCH.getUserAuth();
				if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
					mUserAuth = userAuth;
				}else{
					//天和天风
					HuanUserAuth userTHTF = new HuanUserAuth(context, 3, version);
					userAuth = userTHTF.getUserAuth();
					if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
						mUserAuth = userAuth;
					}else{
						//模拟器
						HuanUserAuth userSimulator = new HuanUserAuth(context, 4, version);
						userAuth = userSimulator.getUserAuth();
						if(userAuth.getDeviceNum() != null && !userAuth.getDeviceNum().equalsIgnoreCase("")){
							mUserAuth = userAuth;
						}else{
							mUserAuth = userAuth;
						}
					}
				}
			}
		}
		return mUserAuth;
	}

}
