/*
 * Client for the passport server's account actions: binding an email or phone, changing and
 * recovering passwords, registering, logging in and out, and fetching a device's history account.
 * Every method builds a form POST body that starts with sign and time. The sign is the MD5 of the
 * key template, formatted with the app id in all but bindMail, followed by that same time. The
 * body is sent through the inherited HTTP call, checked by transformsException in most methods,
 * and mapped onto a model class from JSON. Only getHistoryAccount reports through a callback,
 * which is posted via a main-looper handler kept in a static field.
 */
package com.solsavio.sdk.net.service;

import android.os.Handler;
import android.os.Looper;

import com.solsavio.mobile.log.Log;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.HttpCallResult;
import com.solsavio.sdk.net.context.ApplicationContext;
import com.solsavio.sdk.net.model.CommenHttpResult;
import com.solsavio.sdk.net.model.EncryptType;
import com.solsavio.sdk.net.model.HistoryLoginResult;
import com.solsavio.sdk.net.model.LoginReturn;
import com.solsavio.sdk.net.model.RegisterModel;
import com.solsavio.sdk.net.utilss.GrRequestSend;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.sdk.net.utilss.StringHelper;
import com.solsavio.sdk.net.utilss.json.JsonUtility;
import com.solsavio.sdk.net.utilss.reflection.ReflectionUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class LoginService extends BaseService {
	/**
	 * One field shared by all instances and static callers. Each constructor call replaces it with
	 * a fresh handler, but every handler is on the main looper, so posted work lands on the main
	 * thread either way.
	 */
	private static Handler mMainLoopHandler;
	public LoginService() {
		mMainLoopHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Creates the handler lazily when no LoginService has been constructed yet, so static callers
	 * still get one.
	 */
	public static Handler getMainLoopHandler() {
		if(mMainLoopHandler == null)
			mMainLoopHandler = new Handler(Looper.getMainLooper());
		return mMainLoopHandler;
	}
	
	/**绑定邮件*/
	public int bindMail(String uname, String pwd, String mail, String channelID) throws Exception {
		// Only uname and pwd are URL-encoded. email and channelID go in as given, so an '&' or '='
		// in them would split the body into extra form fields.
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// the sign here uses the raw key template, not a formatted one
		parameters.append("sign=").append(MD5.getMD5String(KEY + now))
				  .append("&time=").append(now)
				  .append("&do=bindemail")
				  .append("&uname=").append(URLEncoder.encode(uname, "UTF-8"))
				  .append("&pwd=").append(URLEncoder.encode(pwd, "UTF-8"))
				  .append("&email=").append(mail)
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		// The body is parsed as a plain integer rather than JSON. A non-numeric body makes
		// Integer.parseInt throw NumberFormatException after the status check has passed.
		return Integer.parseInt(result.result);
	}
	
	
	/**
	 * 绑定手机
	 * @param appId
	 * @param code 验证码
	 * @param phpSESSID
	 * @return 绑定手机返回的实体
	 * @throws Exception
	 */
	public CommenHttpResult bindPhone(String appId, String code, String phpSESSID, String channelID) throws Exception {
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// Sign example: with appId "5" and now 12345, "5" fills the %s slot and "12345" is
		// appended. The MD5 of that string is sent as sign, next to time=12345.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
		.append("&time=").append(now)
		.append("&do=bind_phone")
		.append("&os=android")
		.append("&code=").append(code)
		.append("&appid=").append(appId)
		.append("&phpsessid=").append(phpSESSID)
		.append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		// The JSON body is mapped onto CommenHttpResult through a reflected type descriptor. The
		// cast is needed because the JSON utility hands back a wider type.
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}

	/**
	 * 绑定手机获取验证码
	 * @param userName
	 * @param appId
	 * @param phone
	 * @param PHPSESSID
	 * @return 绑定手机获取验证码返回的实体
	 * @throws Exception
	 */
	public CommenHttpResult bindPhoneCode(String userName, String appId, String phone, String PHPSESSID, String channelID) throws Exception {
		// The user name is URL-encoded, but the phone, appid and session id are appended exactly
		// as given.
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=bind_phone_code")
				  .append("&os=android")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&phone=").append(phone)
				  .append("&appid=").append(appId)
				  .append("&phpsessid=").append(PHPSESSID)
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		Log.i("solsavio", "result.result : " + result.result);
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}
	
	/**
	 * 更改密码
	 * @param userName
	 * @param userPwd
	 * @param newPwd
	 * @param appId
	 * @param phpSESSID
	 * @return 更改密码返回的实体
	 * @throws Exception
	 */
	public CommenHttpResult changePassword(String userName, String userPwd, String newPwd, String appId, String phpSESSID, String channelID) throws Exception {
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// Both the old and new passwords are URL-encoded, because an '&', '=' or non-ASCII
		// character would otherwise break the form body. UTF-8 matches the utf8 charset passed to
		// the request.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=password")
				  .append("&os=android")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&pwd=").append(URLEncoder.encode(userPwd, "UTF-8"))
				  .append("&newpwd=").append(URLEncoder.encode(newPwd, "UTF-8"))
				  .append("&appid=").append(appId)
				  .append("&phpsessid=").append(phpSESSID)
  				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}
	
	/**
	 * 找回密码
	 * @param userName
	 * @param newPwd
	 * @param appId
	 * @param phpSESSID
	 * @return 找回密码返回的实体
	 * @throws Exception
	 */
	public CommenHttpResult findPassword(String userName, String newPwd, String appId, String phpSESSID, String channelID) throws Exception 
	{
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=getpwd_mobile_reset")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&newpwd=").append(URLEncoder.encode(newPwd, "UTF-8"))
				  .append("&appid=").append(appId)
				  .append("&os=android")
				  .append("&phpsessid=").append(phpSESSID)
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}

	/**
	 * 找回密码获取验证码
	 * @param userName
	 * @param phone
	 * @param appId
	 * @param channelID 
	 * @return 找回密码返回的实体
	 * @throws Exception
	 */
	public CommenHttpResult findPasswordCode(String userName, String phone, String appId, String channelID) throws Exception {
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// Unlike findPassword and both findPasswordCodeCheck overloads, this call sends no
		// phpsessid.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=getpwd_mobile_code")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&phone=").append(phone)
				  .append("&appid=").append(appId)
				  .append("&os=android")
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}
	
	/**
	 * 找回密码验证手机和验证码
	 * @param userName
	 * @param code
	 * @param appId
	 * @param phpSESSID
	 * @param channelID 
	 * @return
	 * @throws Exception
	 */
	public int findPasswordCodeCheck(String userName, String code, String appId, String phpSESSID, String channelID) throws Exception 
	{
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=getpwd_mobile_check")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&code=").append(code)
				  .append("&appid=").append(appId)
				  .append("&os=android")
				  .append("&phpsessid=").append(phpSESSID)
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		CommenHttpResult cResult = 
				(CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
		// Collapses the reply to one int: 1 when ret is 1, otherwise the error field. For example,
		// ret 0 with error 3 returns 3. Callers cannot tell an error value of 1 apart from
		// success.
		return  cResult.getRet() == 1 ?  cResult.getRet() : cResult.getError();
	}
	
	/**
	 * 找回密码验证手机和验证码
	 * @param userName
	 * @param phone 手机号
	 * @param msgCode 验证码
	 * @param appId	游戏appid
	 * @param PHPSESSID
	 * @param channelID 渠道
	 * @return
	 * @throws Exception
	 */
	
	public CommenHttpResult findPasswordCodeCheck(String userName, String phone,String msgCode, 
			String appId, String PHPSESSID, String channelID) throws Exception {
		// Unlike the int-returning overload, this one also sends the phone and uses the
		// getpwd_mobile_check_back action. It hands back the whole parsed result for the caller to
		// inspect.
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=getpwd_mobile_check_back")
				  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
				  .append("&code=").append(msgCode)
				  .append("&appid=").append(appId)
				  .append("&os=android")
				  .append("&phpsessid=").append(PHPSESSID)
				  .append("&phone=").append(phone)
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
	}
	
	/**
	 * 获取历史账号
	 * @param appId
	 * @param data
	 * @param mtype
	 * @param operCode
	 * @param callback
	 * @param channelID 
	 * @throws Exception
	 */
	public void getHistoryAccount(String appId,HashMap<String, String>data,String mtype,final String operCode,final GrRequestCallback callback,String channelID) throws Exception 
	{
		// Checked first, so a missing device id fails before any sign is computed or any request
		// is built.
		if(StringHelper.isBlank(ApplicationContext.shareContext().UDID))
			throw new IllegalArgumentException("设备id不能为空");
		
		long now = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appId)+ now);
		String parameters = null;
		// App id "17" takes the autogetuuid path, which adds the attribution fields from data and
		// reg_type=1. Any other id uses plain getuuid and ignores data. appId must not be null or
		// equals throws NullPointerException. A missing data key is appended as the literal text
		// null.
		if (appId.equals("17")) {
			parameters =new StringBuilder().append("sign=").append(sign)
	    				  .append("&time=").append(now)
	    				  .append("&do=autogetuuid")
	    				  .append("&os=android")
	    				  .append("&agent_id=").append(data.get("agent_id"))
	    				  .append("&placeid=").append(data.get("placeid"))
	    				  .append("&cplaceid=").append(data.get("cplaceid"))
	    				  .append("&adid=").append(data.get("adid"))
	    				  .append("&server_id=").append(data.get("server_id"))
	    				  .append("&reg_type=1")
	    				  .append("&uuid=").append(encryptUDID())
	    				  .append("&appid=").append(appId)
	    				  .append("&mtype=").append(mtype)
	    				  .append("&channelID=").append(channelID)
	    				  .toString();					
		}else {
			parameters =new StringBuilder().append("sign=").append(sign)
					  .append("&time=").append(now)
	 				  .append("&do=getuuid")
	 				  .append("&os=android")
	 				  .append("&uuid=").append(encryptUDID())
					  .append("&appid=").append(appId)
					  .append("&mtype=").append(mtype)
					  .append("&channelID=").append(channelID)
		 			  .toString();			
		}
			// The reply comes back directly from this call, so the HTTP work runs on the calling
			// thread. Only the final result is handed to the main-looper handler.
			HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters, HttpMethod.POST);
	
			transformsException(result);
			// A body shorter than 10 characters, e.g. an empty or two-character reply, counts as
			// no history. The callback still fires with null data, and no JSON parse is attempted.
			if (result.result==null||result.result.length()<10) {
				GrRequestSend.doGrRequestFinished(operCode,null, callback, getMainLoopHandler());
				return;
			}
			HistoryLoginResult historylogin =(HistoryLoginResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(HistoryLoginResult.class), result.result);
			
			// Only the data part of the parsed result is delivered. A non-200 status never reaches
			// this point because transformsException throws first, so the caller gets an
			// exception, not a callback.
			GrRequestSend.doGrRequestFinished(operCode, historylogin.getData(), callback, getMainLoopHandler());
	}
	
	/**
	 *注册获取手机验证码
	 * @param appID
	 * @param phone
	 * @throws Exception
	 */
	public CommenHttpResult getRegisterVerificationCode(String appID,String phone,String channelID) throws Exception
	{
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// The RSA key and UDID must already be set in the shared context. Otherwise encryptUDID
		// throws IllegalArgumentException while the body is still being built, and no request is
		// sent.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appID) + now))
				  .append("&time=").append(now)
				  .append("&do=get_reg_phone_code")
				  .append("&os=android")
				  .append("&phone=").append(phone)
				  .append("&appid=").append(appID)
				  .append("&uuid=").append(encryptUDID())
				  .append("&channelID=").append(channelID);
		// Posts to DATAS_URL, which holds the same address as BASE_URL.
		HttpCallResult result = this.callHttpRequestAndResponse(DATAS_URL, "utf8", parameters.toString(), HttpMethod.POST);
		CommenHttpResult comment = 
				(CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result);
		
		Log.i("gaoreregister", comment.getMsg());
        return comment;
	}
	
	/**
	 * 登录
	 * @param userName
	 * @param userPwd
	 * @param pwdType
	 * @param appId
	 * @param agentId
	 * @param siteId
	 * @param gameVersion
	 * @param channelID 
	 * @return 登录返回的实体
	 * @throws Exception
	 */
	public LoginReturn login(String userName, String userPwd, EncryptType pwdType, String appId, String agentId, String siteId, String gameVersion, String channelID) throws Exception {
		long now = System.currentTimeMillis();
		String sign = MD5.getMD5String(String.format(KEY, appId)+ now);
		// a 32-character password is treated as an already hashed one
		int type = 1;
		// Only the length is tested. An 8-character password gives type 1, and any 32-character
		// password, hashed or not, gives type 2. It is URL-encoded either way.
		if(userPwd.length() == 32)
			type = 2;
		String parameters =
				new StringBuilder().append("sign=").append(sign)
                  .append("&time=").append(now)
                  .append("&do=login")
                  .append("&uname=").append(URLEncoder.encode(userName, "UTF-8"))
                  .append("&pwd=").append(URLEncoder.encode(userPwd, "UTF-8"))
                  .append("&uuid=").append(encryptUDID())
                  .append("&type=").append(type)
                  .append("&appid=").append(appId)
                  .append("&agentid=").append(agentId)
                  .append("&siteid=").append(siteId)
                  .append("&version=").append(gameVersion)
                  .append("&channelID=").append(channelID)
	 			  .toString();
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters, HttpMethod.POST);
		transformsException(result);
		return (LoginReturn)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(LoginReturn.class), result.result);
	}
	
	/**
	 * 注销
	 * @param appId
	 * @param channelID 
	 * @return
	 * @throws Exception
	 */
	public int logout(String appId, String channelID) throws Exception {
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// Only appid, os and channelID go with the sign and time; no user name or session field is
		// sent.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=unlogin")
				  .append("&&appid=").append(appId)
				  .append("&os=android")
				  .append("&channelID=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		// Returns only the ret field of the parsed result; the message and error fields are
		// dropped.
		return ((CommenHttpResult)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CommenHttpResult.class), result.result)).getRet();
	}
	
	/**
	 * 注册
	 * @param account
	 * @param pwd
	 * @param devInfo
	 * @param gameVersion
	 * @param agentId
	 * @param siteId
	 * @param channelID 
	 * @return 注册返回的实体
	 * @throws Exception
	 */
	public RegisterModel register(String account, String pwd, HashMap<String, String> devInfo, String gameVersion, String agentId, String siteId, String channelID) throws Exception  {
		long now = System.currentTimeMillis();
		// The sign uses devInfo's appid entry, not a separate argument. If that entry is absent,
		// String.format fills the slot with "null" and the request is still built.
		String sign = MD5.getMD5String(String.format(KEY, devInfo.get("appid"))+ now);
		StringBuilder parameters = new StringBuilder();
		// Every devInfo entry is read by key and appended raw, so a missing key becomes the
		// literal text null. Only account and pwd are URL-encoded. Both agent_id and agentid are
		// sent: the first from devInfo, the second from the agentId argument.
		parameters
			.append("sign").append("=").append(sign)
			.append("&time").append("=").append(now)
			.append("&do").append("=").append("reg")
			.append("&uname").append("=").append(URLEncoder.encode(account, "UTF-8"))
			.append("&pwd").append("=").append(URLEncoder.encode(pwd, "UTF-8"))
			.append("&agent_id").append("=").append(devInfo.get("agent_id"))
			.append("&placeid").append("=").append(devInfo.get("placeid"))
			.append("&cplaceid").append("=").append(devInfo.get("cplaceid"))
			.append("&adid").append("=").append(devInfo.get("adid"))
			.append("&appid").append("=").append(devInfo.get("appid"))
			.append("&server_id").append("=").append(devInfo.get("server_id"))
			.append("&uuid").append("=").append(encryptUDID())
			.append("&reg_type").append("=").append("1")
			.append("&game_version").append("=").append(gameVersion)
			.append("&agentid").append("=").append(agentId)
			.append("&siteid").append("=").append(siteId)
			.append("&channelID").append("=").append(channelID);
		HttpCallResult result = this.callHttpRequestAndResponse(BASE_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (RegisterModel)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RegisterModel.class), result.result);
	}
	
	
	/***
	 * 手机注册
	 * @param appId
	 * @param PHPSESSID
	 * @param pwd
	 * @param msgCode 验证码
	 * @param channelID 
	 * @return 注册登陆返回的实体
	 * @throws Exception
	 */
	
	public RegisterModel registerByPhone(String appId,String PHPSESSID,String pwd,String msgCode,String channelID) throws Exception
	{
		long now = System.currentTimeMillis();
		StringBuilder parameters = new StringBuilder();
		// The password is URL-encoded, but the SMS code and phpsessid are appended raw, next to
		// the encrypted UDID. As in register, the reply maps to RegisterModel.
		parameters.append("sign=").append(MD5.getMD5String(String.format(KEY, appId) + now))
				  .append("&time=").append(now)
				  .append("&do=reg_phone")
				  .append("&os=android")
				  .append("&uuid=").append(encryptUDID())
				  .append("&pwd=").append(URLEncoder.encode(pwd, "UTF-8"))
				  .append("&code=").append(msgCode)
				  .append("&phpsessid=").append(PHPSESSID)
				  .append("&appid=").append(appId)
				  .append("&channelID=").append(channelID);
		// Uses DATAS_URL, which is the same address as the BASE_URL used by register.
		HttpCallResult result = this.callHttpRequestAndResponse(DATAS_URL, "utf8", parameters.toString(), HttpMethod.POST);
		transformsException(result);
		return (RegisterModel)JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RegisterModel.class), result.result);
	}
}
