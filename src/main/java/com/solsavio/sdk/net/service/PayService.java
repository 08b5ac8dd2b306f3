/*
 * Builds signed, form-encoded POST requests for the SDK's payment and platform-flag endpoints,
 * then returns, parses or forwards the server's reply. Each method takes the current time,
 * computes an MD5 sign from fixed strings, ids and that time, and joins the fields into a request
 * body. It sends the body with the inherited callHttpRequestAndResponse, which returns an
 * HttpCallResult directly to the caller. Methods declared to throw pass that result through
 * transformsException and return the raw text, an int, or a bean built by JsonUtility. Callback
 * methods instead give the text and a main-looper Handler to GrRequestSend.doGrRequestFinished.
 */
package com.solsavio.sdk.net.service;

import android.os.Handler;
import android.os.Looper;

import com.solsavio.mobile.log.Log;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.HttpCallResult;
import com.solsavio.sdk.net.HttpUtility;
import com.solsavio.sdk.net.model.HeepayInfo;
import com.solsavio.sdk.net.model.RechargeWebJavaBean;
import com.solsavio.sdk.net.model.ShenzhoufuResult;
import com.solsavio.sdk.net.utilss.GrRequestSend;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.sdk.net.utilss.json.JsonUtility;
import com.solsavio.sdk.net.utilss.reflection.ReflectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayService extends BaseService {
	/**
	 * Created on the first call to getInstance; every later caller gets this same object.
	 */
	private static PayService mInstance = null;
    /**
     * Handler bound to the main looper, created by whichever of getInstance or getMainLoopHandler
     * runs first; every callback method passes it to GrRequestSend along with the result.
     */
    private static Handler mMainLoopHandler = null;

    // Signing key template; %s is filled with the app id
    private static final String SIGN_KEY_FORMAT = "SIGN_KEY_PREFIX#%s#SIGN_KEY_SUFFIX";

    /**
     * Appended after orderId, time and gameId only when getOrderPayState builds its sign; it never
     * goes into a request body.
     */
    private static final String ORDER_STATE_SALT = "#SIGN_SALT#";

    /**
     * The first call also creates the shared main-looper Handler, so callbacks have one ready.
     */
    public static PayService getInstance() {
        if (mInstance == null) {
            mInstance = new PayService();
            mMainLoopHandler = new Handler(Looper.getMainLooper());
        }
        return mInstance;
    }
    
    public static Handler getMainLoopHandler() {
        if (mMainLoopHandler == null) {
            mMainLoopHandler = new Handler(Looper.getMainLooper());
        }
        return mMainLoopHandler;
    }
    
    
    /**
     * Asks BASE_PLATFORMSTATE for the pay flag of a platform and reports the raw reply through the
     * callback under the given tag.
     */
    public void getChargePlatformFlag(String appid,// 游戏号
			String platform,// 支付方式
			String uname, 
			String agentID, 
			String siteID, 
			String channelkey, 
			String gameVersion, 
			String login_flag,
			String tag,GrRequestCallback grRequestCallback){
		// Unix seconds, unlike the millisecond stamps in the methods below; for example
		// 1700000000123 ms becomes 1700000000.
		long time = System.currentTimeMillis() / 1000;
		// With appid "10", time 1700000000 and platform "ali", the hashed input is
		// "101700000000ali".
		String sign = MD5.getMD5String(appid + time + platform);
		// Values are joined without URL encoding, so none of them may contain '&' or '=' or the
		// server would read extra or split fields.
		String str = "sign=" + sign 
				+ "&do=pay" 
				+ "&appid=" + appid 
				+ "&platform=" + platform
				+ "&time=" + time
				+ "&uname=" + uname
				+ "&agent_id=" + agentID 
				+ "&site_id=" + siteID 
				+ "&channelkey=" + channelkey
				+ "&gameVersion=" + gameVersion 
				+ "&login_flag=" + login_flag
				;
		
		
		HttpCallResult result = this.callHttpRequestAndResponse(
				BASE_PLATFORMSTATE, "utf8", str, HttpUtility.HttpMethod.POST);
		GrRequestSend.doGrRequestFinished(tag, result.result, grRequestCallback, getMainLoopHandler());
		
	}
    
    
    /**
     * Same sign and endpoint as getChargePlatformFlag, but with do=login and without the uname and
     * login_flag fields.
     */
    public void getLoginPlatformFlag(String appid,// 游戏号
			String platform,// 平台标识
			String agentID, 
			String siteID, 
			String channelkey, 
			String gameVersion,
			String tag,GrRequestCallback grRequestCallback){
		long time = System.currentTimeMillis() / 1000;
		String sign = MD5.getMD5String(appid + time + platform);
		String str = "sign=" + sign 
				+ "&do=login" 
				+ "&appid=" + appid 
				+ "&platform=" + platform
				+ "&time=" + time
				+ "&agent_id=" + agentID 
				+ "&site_id=" + siteID 
				+ "&channelkey=" + channelkey
				+ "&gameVersion=" + gameVersion 
				;
		Log.i("solsavio", "parameter : " + str);
		HttpCallResult result = this.callHttpRequestAndResponse(
				BASE_PLATFORMSTATE, "utf8", str, HttpUtility.HttpMethod.POST);
		GrRequestSend.doGrRequestFinished(tag, result.result, grRequestCallback, getMainLoopHandler());
		
	}
    
    /**
     * 获取微信支付方式
     * 
     * @return 接口返回的原始结果
     */
    public String getWftPayWay(String appid) {
        // Milliseconds, and this time goes only into the hash, not into the body.
        final long time = System.currentTimeMillis();
        // String.format puts appid where %s is; appid "7" with time 123 hashes
        // "SIGN_KEY_PREFIX#7#SIGN_KEY_SUFFIX123".
        final String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT, appid)
                + time);
        String parameter = "sign=" + sign + "&do=wft_wx";
        HttpCallResult httpResult = callHttpRequestAndResponse(PAY_WFT_WAY,
                "utf8", parameter, HttpUtility.HttpMethod.POST);
        // Returns the raw reply without the transformsException step the other returning methods
        // use.
        return httpResult.result;
    }
    
    
    
    /**
     * 获取充值订单号
     * 
     * @param orderParams 附加的订单参数
     * @param channelId 渠道号
     * @return
     * @throws Exception
     */
    public String getOrderId(String orderParams, String channelId)
            throws Exception {
        long time = System.currentTimeMillis();
        // The template is hashed unformatted here
        String sign = MD5.getMD5String(SIGN_KEY_FORMAT
                + time);
        // orderParams is inserted verbatim between do and channelID, so it must already be a form
        // fragment such as "a=1&b=2" with no leading or trailing '&'.
        String parameter = "sign=" + sign + "&time=" + time
                + "&do=getorderid&" + orderParams + "&channelID=" + channelId;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL,
                "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        return result.result;
    }

    /**
     * 获取充值结果
     * 
     * @param orderId
     * @param game_id
     * @return
     * @throws Exception
     */
    public int getPayResult(String orderId, String game_id) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(SIGN_KEY_FORMAT
                + time);
        String parameter = "sign=" + sign + "&time=" + time
                + "&do=getorderresult&orderid=" + orderId + "&channelID="
                + game_id;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL,
                "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The body must be a plain integer; anything else makes Integer.parseInt throw
        // NumberFormatException. Note that game_id is sent under the channelID key.
        return Integer.parseInt(result.result);
    }


	
  
    
    /**
    * 微信支付请求
    *
    * @throws Exception
    */
   public RechargeWebJavaBean wechatUpload(String appId, String signKey, String serverId, String gold,
           String memberName, String agentId, String orderId,
           String siteId, String channelId) throws Exception {
       long time = System.currentTimeMillis();
       String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT,
               appId)
               + time);
       // login_flag is always sent as 1 here; orderid comes before placeid in this body.
       String parameter = "sign=" + sign + "&do=wap_xw&appid=" + appId + "&serverid="
               + serverId + "&os=android" + "&paymoney="
               + gold + "&channelid=" + channelId + "&username="
               + memberName + "&agentid=" + agentId + "&orderid="
               + orderId + "&placeid=" + siteId + "&time="
               + time + "&login_flag=" + 1;
       Log.i("solsavio", "parameter : " + parameter);
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       transformsException(result);
       // The body is parsed once for this log line and again for the returned bean.
       Log.i("pay", "没解析之前"+JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
       return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
   }

   /**
    * 支付宝支付请求
    *
    * @throws Exception
    */
   public RechargeWebJavaBean alipayUpload(String appId, String signKey, String serverId, String gold,
           String memberName, String agentId, String siteId, String orderId,
           String channelId) throws Exception {
       long time = System.currentTimeMillis();
       String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT,
               appId)
               + time);
       // Same field set as wechatUpload under do=sdk_heepay_alipay, with placeid placed before
       // orderid.
       String parameter = "sign=" + sign + "&do=sdk_heepay_alipay&appid=" + appId + "&serverid="
               + serverId + "&os=android" + "&paymoney="
               + gold + "&channelid=" + channelId + "&username="
               + memberName + "&agentid=" + agentId + "&placeid="
               + siteId + "&time=" + time + "&orderid="
               + orderId + "&login_flag=" + 1;
       Log.i("solsavio", "alipayUpload---parameter : " + parameter);
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       // Logged before transformsException runs, so the raw reply appears in the log whatever that
       // check decides.
       Log.i("solsavio", "alipayUpload--result.result : "+result.result);
       transformsException(result);
       Log.i("pay", "没解析之前"+JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
       return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
   }

   /**
    * 银联支付请求
    *
    * @return
    * @throws Exception
    */

   public RechargeWebJavaBean UpmpUpload(String appId, String signKey, String serverId, String gold,
           String memberName, String agentId, String orderId, String siteId,
           String channelId) throws Exception {
       long time = System.currentTimeMillis();
       String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT,
               appId)
               + time);
       // Unlike the two uploads above, this body has no login_flag, and the parsed bean is
       // returned without being logged.
       String parameter = "sign=" + sign + "&do=heepay_upmp&appid=" + appId
                + "&serverid=" + serverId + "&os=android"
               + "&paymoney=" + gold + "&channelid=" + channelId
               + "&username=" + memberName + "&agentid=" + agentId
               + "&placeid=" + siteId + "&time=" + time
               + "&orderid=" + orderId;
       Log.i("solsavio", "UpmpUpload--parameter : " + parameter);
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       Log.i("solsavio", "UpmpUpload--result.result : "+result.result);
       transformsException(result);
       return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
   }
   
   

   
   
   
   
   /**
    * 神州付渠道支付订单
    * @param appId
    * @param signKey
    * @param amount
    * @param orderInfo 订单信息
    * @param corpsId
    * @param ext
    * @param placeId
    * @return
    * @throws Exception
    */
   public ShenzhoufuResult payByShenzhou(String appId, String signKey,
			String amount, String orderInfo, String corpsId,
			String ext, String placeId) throws Exception {
       long time = System.currentTimeMillis();
       String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT,
	               appId)
	               + time);

       // orderInfo is appended last as a raw form fragment and must carry its own key=value pairs.
       String parameter = "sign=" + sign +
    	        "&do=shenzhoufu" +
                 "&os=android" +
                 "&appid=" + appId +
                 "&corpsid=" + corpsId +
                 "&ext=" + ext +
                 "&placeid=" + placeId +
                 "&time=" + time +
                 "&" + orderInfo;
       
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       transformsException(result);
       return (ShenzhoufuResult) JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(ShenzhoufuResult.class),
               result.result);
   }
   
   /**
    * 金卡支付
    * @param appId
    * @param signKey 签名
    * @param amount
    * @param orderInfo 订单信息
    * @param corpsId
    * @param ext
    * @param placeId
    * @return
    * @throws Exception
    */
   public int payByJCard(String appId, String signKey, String amount,
			String orderInfo, String corpsId, String ext,
			String placeId) throws Exception {
       long time = System.currentTimeMillis();
       // Double hash: with appId "7", signKey "k" and amount "10", the inner MD5 is taken of
       // "7kJCard10" and the outer MD5 of that hex plus "k". Time is sent but not signed.
       String sign = MD5.getMD5String(
               MD5.getMD5String(appId + signKey + "JCard" + amount)
                       + signKey);
       String parameter = "sign=" + sign
               + "&do=JCard&payversion=2"
               + "$os=android" + "&appid=" + appId + "&corpsid="
               + corpsId + "&ext=" + ext + "&placeid=" + placeId
               + "&time=" + time + "&" + orderInfo;
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       transformsException(result);
	   // The reply must be a plain integer, as in getPayResult.
	   return Integer.parseInt(result.result);
	}

   /**
    * 获取第三方渠道订单号，结果通过回调返回
    */

	public void getThirdOrderId(String app_id, String game_key,
			String channelId, String extension, String version, String tag,
			GrRequestCallback grRequestCallback) {
		Log.i("solsavio", "---getThirdOrderId--- : ");
		try {
			// The sign covers the unencoded extension, while the body carries the encoded one, so
			// the server must decode the field before checking the sign.
			String md5 = MD5.getMD5String("appID=" + app_id 
									   			+ "channelID=" + channelId 
									   			+ "extension=" + extension 
									   			+ game_key);
			String str = "sign=" +md5
							+ "&appID=" + app_id 
							+"&channelID=" + channelId
							+ "&extension=" + URLEncoder.encode(extension, "UTF-8") 
							+ "&version=" + version
							;
			HttpCallResult result = this.callHttpRequestAndResponse(
					GETORDER_URL, "utf8", str, HttpUtility.HttpMethod.POST);
			GrRequestSend.doGrRequestFinished(tag, result.result,
					grRequestCallback, getMainLoopHandler());
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch runs only in theory; if it
			// does, the callback receives a null result under the same tag.
			e.printStackTrace();
			GrRequestSend.doGrRequestFinished(tag, null, grRequestCallback,
					getMainLoopHandler());
		}
	}
	
	/**
    * 充值结果检查
    * @param orderId 订单号
    * @param gameId 游戏号
    * @param tag
    * @param grRequestCallback
    */
   public void getOrderPayState(String orderId, String gameId, String tag,
			GrRequestCallback grRequestCallback) {
	   Log.i("solsavio", "---getOrderPayState--- : ");
	   long time = System.currentTimeMillis();
       // Lowercasing pins the hex digits to one case, whatever case MD5.getMD5String returns.
       String sign = MD5.getMD5String(orderId+time+gameId+ORDER_STATE_SALT).toLowerCase();
       String parameter = "sign=" + sign +
    		   "&orderid=" + orderId +
    		   "&time=" + time +
                "&game_id=" + gameId; 
       // Unlike the payment calls, this one posts to BASE_PAY_CALLBACK_URL, and the raw reply goes
       // straight to the callback.
       HttpCallResult httpResult = callHttpRequestAndResponse(BASE_PAY_CALLBACK_URL, "utf8", parameter, HttpUtility.HttpMethod.POST);
		GrRequestSend.doGrRequestFinished(tag, httpResult.result, grRequestCallback, getMainLoopHandler());
	}

   /**
    * 汇付宝微信支付请求
    *
    * @throws Exception
    */
   public HeepayInfo heepayWechatUpload(String appId, String signKey, String serverId, String gold,
           String memberName, String agentId, String corpsId, String ext,
           String placeId, String channelId) throws Exception {
       long time = System.currentTimeMillis();
       String sign = MD5.getMD5String(String.format(SIGN_KEY_FORMAT,
               appId)
               + time);
       // Carries corpsid and ext but no orderid or login_flag; the time is in milliseconds and is
       // both signed and sent.
       String parameter = "sign=" + sign + "&do=sdk_heepay_wx&appid=" + appId + "&serverid="
               + serverId + "&os=android" + "&paymoney="
               + gold + "&channelid=" + channelId + "&username="
               + memberName + "&agentid=" + agentId + "&corpsid="
               + corpsId + "&ext=" + ext + "&placeid=" + placeId
               + "&time=" + time;
       Log.i("solsavio", "parameter : " + parameter);
       HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL,
               "utf8", parameter, HttpUtility.HttpMethod.POST);
       transformsException(result);
       Log.i("pay", "没解析之前"+JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(HeepayInfo.class), result.result));
       // Parsed into HeepayInfo rather than RechargeWebJavaBean, since this endpoint's reply has
       // its own shape.
       return (HeepayInfo) JsonUtility.createStrongObjectFromJSON(
               ReflectionUtils.discoverType(HeepayInfo.class), result.result);
   }

}
