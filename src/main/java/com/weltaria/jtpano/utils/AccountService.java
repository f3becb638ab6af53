/*
 * Builds the request parameters for a remote account and panorama service and sends each request
 * through one HttpChannel, which the constructor creates and every method reuses. Most methods
 * fill a new HashMap with string values and post it under a named action. Int arguments are turned
 * into text by concatenation. The channel's result is returned as is. Most calls made after
 * sign-in carry the caller's account id as DoAccountID and the caller's key as UserKey. All list
 * queries here ask for ShootTime in descending order.
 */
package com.weltaria.jtpano.utils;

import java.util.HashMap;
import java.util.Map;

public class AccountService {
	/**
	 * The one channel that every request from this instance goes through; nothing in this class
	 * synchronizes access to it.
	 */
	private HttpChannel httpChannel;
	
	public AccountService(){
		this.httpChannel = new HttpChannel();
	}
	
	/**
	 * 账户登录方法  
	 */
	public IResult login(String email, String password){
		// The password goes into the map exactly as passed, and IsMD5 is always "0"; nothing in
		// this class hashes it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Account", email);
		params.put("IsMD5", "0");
		params.put("PassWord", password);
		return this.httpChannel.post("Login", params);
	}
	/**
	 * 帐号登陆  
	 */
	public IResult AllLogin(int AccountType,String email, String password,String UserId,String NickName,String Photo){
		// Posts to the same Login action as login. It adds the account type and profile fields,
		// and the int type becomes text, so AccountType 2 is sent as "2".
		Map<String, String> params = new HashMap<String, String>();
		params.put("Account", email);
		params.put("PassWord", password);
		params.put("IsMD5", "0");
		params.put("AccountType", AccountType+"");
		params.put("UserId", UserId);
		params.put("NickName", NickName);
		params.put("Photo", Photo);
		return this.httpChannel.post("Login", params);
	}
	/**
	 * 账户注册方法  
	 */
	public IResult register(String email, String nickName, String password){
		Map<String, String> params = new HashMap<String, String>();
		params.put("Account", email);
		params.put("IsMD5", "0");
		params.put("NickName", nickName);
		params.put("PassWord", password);
		return this.httpChannel.post("Register", params);
	}
	/**
	 * 获取密码  找回密码
	 */
	public IResult getPassword(String email){
		Map<String, String> params = new HashMap<String, String>();
		// The address is sent under Email, not under Account as in login and register.
		params.put("Email", email);
		return this.httpChannel.post("ForgotPassword", params);
	}
	/**
	 * 修改用户昵称  
	 */
	public IResult updateProfile(String name,int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("NickName", name);
		// The id is sent as its decimal text, so 15 is sent as "15".
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("EditProfile", params);
	}
	/**
	 * 上传用户头像
	 */
	public IResult updatePhoto(FormFile headImg,int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		// When headImg is null, ff stays null and is passed on as null, so the request carries
		// only the id and key fields.
		FormFile [] ff = null;
		if(headImg!=null){
			ff = new FormFile[]{headImg};
		}
		return this.httpChannel.post("EditPhoto", params,ff);
	}
	/**
	 * 激活全景镜头
	 */
	public IResult activate(String code,int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("lenscode", code);
		// The lens type is fixed here and is not a parameter of this method.
		params.put("LensType", "200");
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("lenscode_activate",params);
	}
	/**
	 * 检查应用更新
	 */
	public IResult update(String version){
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppVersion",version);
		// The app name is fixed, so this only checks updates for that one name.
		params.put("AppName","hotpanopro");
		return this.httpChannel.post("AppNewVersion",params);
	}
	/**
	 * 获取全景列表
	 */
	public IResult getPanolist(int id,int current,int num){
		Map<String, String> params = new HashMap<String, String>();
		// This list sends no UserKey. The paging values come straight from the arguments, so
		// current 2 and num 20 send Pageindex "2" and Pagesize "20".
		params.put("DoAccountID", id+"");
		params.put("Pagesize",num+"");
		params.put("Pageindex", current+"");
		params.put("OrderBy", "ShootTime");
		params.put("OrderByType","desc");
		return this.httpChannel.post("GalleryList",params);
		
	}
	/**
	 * 获取个人全景列表
	 */
	public IResult getMyPanolist(int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		// The same id goes in both DoAccountID and ByAccountId, so the caller asks for their own
		// items. Page size and index are fixed and are not taken from the caller.
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("IsVideo", "0");
		params.put("Pagesize","0");
		params.put("Pageindex", "1");
		params.put("OrderBy", "ShootTime");
		params.put("OrderByType","desc");
		return this.httpChannel.post("MyGalleryList",params);	
	}
	/**
	 * 获取个人喜欢图片列表
	 */
	public IResult getLikePanolist(int id,String key,int num){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("IsVideo", "0");
		// Page size is fixed at 10, and num picks the page index.
		params.put("Pagesize","10");
		params.put("Pageindex", num+"");
		params.put("OrderBy", "ShootTime");
		params.put("OrderByType","desc");
		return this.httpChannel.post("MyLikePanoList",params);	
	}
	/**
	 * 获取个人全景导览列表
	 */
	public IResult getMyTourlist(int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		// Sends the same fixed paging as getMyPanolist, but with no IsVideo field.
		params.put("Pagesize","0");
		params.put("Pageindex", "1");
		params.put("OrderBy", "ShootTime");
		params.put("OrderByType","desc");
		return this.httpChannel.post("MyTourList",params);	
	}
	/**
	 * 获取全景导览列表
	 */
	public IResult getTourlist(int id,String key,String pageIndex){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("Pagesize","10");
		// pageIndex is sent as given with no numeric conversion, so the caller must pass the
		// index text itself.
		params.put("Pageindex", pageIndex);
		params.put("OrderBy", "ShootTime");
		params.put("OrderByType","desc");
		return this.httpChannel.post("TourList",params);	
	}
	/**
	 * 全景图片同步
	 */
	public IResult SyncPano(Map params,int id,String key){
		// Writes into the caller's map, so any DoAccountID, ByAccountId or UserKey the caller put
		// there is overwritten, and the map stays changed after the call.
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("CreatePanoInfo",params);
	}
	/**
	 * 创建全景导览
	 */
	public IResult SyncTour(Map params,int id,String key){
		// Changes the caller's map in the same way as SyncPano, then posts it under
		// CreateTourInfo.
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("CreateTourInfo",params);
	}
	/**
	 * 全景数据同步
	 */
	public IResult SyncData(int id,String key,String data){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		// The whole batch goes in a single text field, Data; its format is up to the caller.
		params.put("Data", data);
		return this.httpChannel.post("TourUploadBatch", params);
	}
	/**
	 * 编辑全景导览资料
	 */
	public IResult EditTour(Map params,int id,String key){
		// Changes the caller's map in the same way as SyncPano; EditTour2 and EditTour3 post to
		// the same action with maps they build themselves.
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("EditTourInfo",params);
	}
	/**
	 * 编辑全景导览资料
	 */
	public IResult EditTour2(int id,String key,String tourid,String name,String pub){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		// Sends only the name and public flag. EditTour3 sends the name, detail and pano list to
		// the same action instead.
		params.put("tourID", tourid);
		params.put("TourName", name);
		params.put("IsPublic", pub);
		return this.httpChannel.post("EditTourInfo",params);
	}
	/**
	 * 编辑全景导览资料
	 */
	public IResult EditTour3(int id,String key,String tourid,String name,String desc,String panolist){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("tourID", tourid);
		params.put("TourName", name);
		params.put("TourDetail", desc);
		params.put("PanoList", panolist);
		return this.httpChannel.post("EditTourInfo",params);
	}
	/**
	 * 删除全景图片
	 */
	public IResult DeletePano(int id,String key,String panoid){
		// Deletes one panorama chosen by PanoID for the given account and key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("PanoID", panoid);
		return this.httpChannel.post("DeletePano",params);
	}
	/**
	 * 删除全景导览
	 */
	public IResult DeleteTour(int id,String key,String tourid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("TourID", tourid);
		return this.httpChannel.post("DeleteTour",params);
	}
	/**
	 * 获取导览开放信息
	 */
	public IResult GetTourInfo(int id,String key,String tourid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		// The tour identifier is sent under the key TourSN.
		params.put("TourSN", tourid);
		return this.httpChannel.post("TourPanoData",params);
	}
	/**
	 * 获取图片信息
	 */
	public IResult GetPanoInfo(int id,String key,String panoid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		params.put("PanoID", panoid);
		return this.httpChannel.post("PanoInfo",params);
	}
	/**
	 * 更新面板图片
	 */
	public IResult UpdateTourPano(int id,String key,String tourid,String list){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("ByAccountId",id+"");
		params.put("UserKey",key);
		// The list is sent as one string, unchanged.
		params.put("TourID", tourid);
		params.put("PanoList", list);
		return this.httpChannel.post("UpdateTourPano",params);
	}
	/**
	 * 传送全景图片
	 */
	public String uploadPano(Map params,int id, String url){
		// Posts to a full URL rather than an action name, and returns the channel's text reply
		// instead of an IResult. Only DoAccountID is added, with no UserKey, and the caller's map
		// is changed.
		params.put("DoAccountID", id+"");
		return this.httpChannel.post(params,url);
	}
	/**
	 * 喜欢全景图片
	 */
	public IResult likePano(String panoid,String devid,int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("PanoID", panoid);
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		// The devid argument is sent under the key Tourists.
		params.put("Tourists", devid);
		return this.httpChannel.post("PanoLikeAndLiked",params);
	}
	/**
	 * 喜欢全景导览
	 */
	public IResult likeTour(String tourid,int id,String key){
		// Unlike likePano, this request sends no Tourists field.
		Map<String, String> params = new HashMap<String, String>();
		params.put("TourID", tourid);
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("TourLikeAndLiked", params);
	}
	/**
	 * 增加全景浏览次数
	 */
	public IResult PanoCount(String panoid,int id,String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", panoid);
		params.put("Type", "0");	//1导览 0全景
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("updatetourandpanovisitcount", params);
	}
	/**
	 * 增加导览浏览次数
	 */
	public IResult TourCount(String tourid,int id,String key){
		// Posts to the same counter action as PanoCount; only the Type value differs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", tourid);
		params.put("Type", "1");	//1导览 0全景
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		return this.httpChannel.post("updatetourandpanovisitcount", params);
	}
	/**
	 *创建全景ID
	 */
	public IResult createid(int id,String localid){
		// Sends no UserKey; only the account id and the local id, with IsVideo fixed at "0".
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("LocalPanoID", localid);
		params.put("IsVideo", "0");
		return this.httpChannel.post("CreatePanoID", params);
	}
	/**
	 *修改全景信息
	 */
	public IResult updatePanoif(int id,String key,String panoid,String name,String des,String pub){
		// IsVideo is fixed at "0"; the public flag is passed through as text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		params.put("PanoID", panoid);
		params.put("PanoName", name);
		params.put("PanoDetail", des);
		params.put("IsPublic", pub);
		params.put("IsVideo", "0");
		return this.httpChannel.post("EditPanoInfo", params);
	}
	/**
	 * Asks the panolikeduserlist action about the given PanoID, sending the account id and key.
	 */
	public IResult getUserTx(int id,String key,String panoid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("DoAccountID", id+"");
		params.put("UserKey",key);
		params.put("PanoID", panoid);
		return this.httpChannel.post("panolikeduserlist", params);
	}
}
