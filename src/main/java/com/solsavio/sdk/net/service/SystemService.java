/*
 * Wraps the SDK's server calls: update checks, support and forum addresses, coin info, quick
 * registration, key retrieval, device info upload, pop-up, notice, gift and game-list data,
 * identity submission and role data reporting. Most methods build a key=value string, usually
 * signed by an MD5 of the SIGN text (app id filled in) plus the same timestamp sent as time, and
 * pass it to callHttpRequestAndResponse. Replies are checked by transformsException and mapped
 * onto model classes by JsonUtility using ReflectionUtils.discoverType. Results are returned
 * directly, handed to GrRequestSend.doGrRequestFinished on the main-looper handler, or posted as a
 * Message to a caller-supplied Handler from a new thread.
 */
package com.solsavio.sdk.net.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.GrRequestCallback;
import com.solsavio.sdk.net.HttpCallResult;
import com.solsavio.sdk.net.HttpUtility;
import com.solsavio.sdk.net.model.AlreadyReadJBean;
import com.solsavio.sdk.net.model.BBSUrl;
import com.solsavio.sdk.net.model.CoinInfo;
import com.solsavio.sdk.net.model.DownLoadFragmentJBean;
import com.solsavio.sdk.net.model.FastRegResult;
import com.solsavio.sdk.net.model.GiftCodeJBean;
import com.solsavio.sdk.net.model.GiftFragmentJBean;
import com.solsavio.sdk.net.model.GrNewAppVersionInfo;
import com.solsavio.sdk.net.model.KfAddress;
import com.solsavio.sdk.net.model.MsgFragmentJBean;
import com.solsavio.sdk.net.model.PrivateKeyResult;
import com.solsavio.sdk.net.model.ShowPopImgData;
import com.solsavio.sdk.net.utilss.GrRequestSend;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.sdk.net.utilss.json.JsonUtility;
import com.solsavio.sdk.net.utilss.reflection.ReflectionUtils;

import java.net.URLEncoder;
import java.util.HashMap;

public class SystemService extends BaseService {

    /**
     * Used only by uploadBaseInfo, where it is appended to the IMEI before hashing; unlike SIGN it
     * carries no app id or timestamp.
     */
    private static final String UPLOAD_KEY = "YOUR_UPLOAD_KEY";
    // Signing format; the app id is inserted at %s
    private static final String SIGN = "YOUR_SIGN_PREFIX#%s#YOUR_SIGN_SUFFIX";

    /**
     * Lazily created shared instance; the service keeps no per-call state of its own, so one
     * instance serves every caller.
     */
    private static SystemService mInstance = null;
    /**
     * Handler bound to the main looper, so callbacks posted through it run on the UI thread
     * whichever thread made the request.
     */
    private static android.os.Handler mMainLoopHandler = null;

    /**
     * The first call creates both the instance and the main-looper handler; later calls return the
     * same instance.
     */
    public static SystemService getInstance() {
        if (mInstance == null) {
            mInstance = new SystemService();
            mMainLoopHandler = new android.os.Handler(Looper.getMainLooper());
        }
        return mInstance;
    }

    /**
     * Also creates the handler on its own, so a caller can get a main-thread handler before
     * getInstance has ever run; any handler made here is bound to the same main looper as one made
     * in getInstance.
     */
    public static android.os.Handler getMainLoopHandler() {
        if (mMainLoopHandler == null) {
            mMainLoopHandler = new android.os.Handler(Looper.getMainLooper());
        }
        return mMainLoopHandler;
    }

    /**
     * Runs on the calling thread and returns the parsed update info; checked exceptions come from
     * parsing, since callHttpRequestAndResponse is also called from Runnable.run without a try and
     * so declares none.
     */
    public GrNewAppVersionInfo checkAppUpdate(String appid, String version, String imei) throws Exception {

        String request_string = "";
        long csec = System.currentTimeMillis();

        // This signature uses its own order, version then millisecond time then app id, e.g.
        // "2.1", 1700000000000, "100" hashes "2.11700000000000100", and does not use SIGN.
        String preSign = version + csec + appid;
        String sign = MD5.getMD5String(preSign);

        request_string += "sign=" + sign;
        request_string += "&time=" + csec;
        request_string += "&game_id=" + appid;
        request_string += "&version=" + version;
        request_string += "&imei=" + imei;
        // No transformsException step here, so the raw reply is parsed directly; values are
        // concatenated unencoded.
        HttpCallResult data_result = this.callHttpRequestAndResponse(UPDATE_URL,
                "utf8",
                request_string,
                HttpUtility.HttpMethod.POST);

        return (GrNewAppVersionInfo) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(GrNewAppVersionInfo.class),
                data_result.result);
    }

    /**
     * Unlike the other builders, every user-supplied value is URL-encoded as UTF-8, so spaces and
     * non-ASCII role or server names survive the form body; a null argument makes
     * URLEncoder.encode throw.
     */
    public KfAddress getKfAddress(String appid, String gameName, String userName, String roleId, String roleName,
                                  String serverName) throws Exception {

        String request_string = "gameid=" + appid;
        // The game name is sent with a fixed prefix ahead of it, and the prefixed text is encoded
        // as a whole.
        request_string += "&gameName=" + URLEncoder.encode("安卓-" + gameName, "UTF-8");
        request_string += "&userName=" + URLEncoder.encode(userName, "UTF-8");
        request_string += "&roleId=" + URLEncoder.encode(roleId, "UTF-8");
        request_string += "&roleName=" + URLEncoder.encode(roleName, "UTF-8");
        request_string += "&serverName=" + URLEncoder.encode(serverName, "UTF-8");
        HttpCallResult data_result = this.callHttpRequestAndResponse(KF_ADDRESS_URL,
                "utf8",
                request_string,
                HttpUtility.HttpMethod.POST);

        transformsException(data_result);
        return (KfAddress) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(KfAddress.class),
                data_result.result);
    }

    /**
     * Parameters go into the URL query of a GET with a null body, and are not URL-encoded.
     */
    public BBSUrl getBBSUrl(String appid, String gChannelID) throws Exception {

        String rq_host = BASE_URL;

        rq_host += "?do=bbsUrl";
        rq_host += "&appid=" + appid;
        rq_host += "&channelID=" + gChannelID;

        HttpCallResult data_result = this.callHttpRequestAndResponse(rq_host,
                "utf8",
                null,
                HttpUtility.HttpMethod.GET);

        transformsException(data_result);
        return (BBSUrl) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(BBSUrl.class),
                data_result.result);
    }

    /**
     * Synchronized on the instance, so two concurrent coin-info requests run one after another;
     * returns null, with no exception, when the reply is null or empty.
     */
    public synchronized CoinInfo getGameCoinInfo(String appid) throws Exception {
        CoinInfo rObj = null;
        long csec = System.currentTimeMillis();
        // SIGN is formatted with the app id and the millisecond time appended, e.g. appid "100"
        // and 1700000000000 give the SIGN text with 100 in place of %s followed by 1700000000000,
        // and that string is MD5-hashed; the same time value is sent as time so the two match.
        String preSign = String.format(SIGN, appid) + csec;
        String sign = MD5.getMD5String(preSign);

        String request_body = "do=gameInfo";
        request_body += "&os=android";
        request_body += "&appid=" + appid;
        request_body += "&time=" + csec;
        request_body += "&sign=" + sign;

        HttpCallResult ret = this.callHttpRequestAndResponse(BASE_PAY_URL, "utf8", request_body,
                HttpUtility.HttpMethod.GET);

        // Checking before transformsException keeps an empty reply from reaching the check or the
        // JSON parser.
        if (ret.result != null && !ret.result.equals("")) {
            transformsException(ret);
            rObj = (CoinInfo) JsonUtility.createStrongObjectFromJSON(
                    ReflectionUtils.discoverType(CoinInfo.class),
                    ret.result);
        }

        return rObj;

    }

    /**
     * Reads the app id and attribution fields from the map; a missing key concatenates as the text
     * "null" instead of failing.
     */
    public FastRegResult getRandomAccount(HashMap<String, String> map, String gChannelID) throws Exception {
        long lTime = System.currentTimeMillis();
        String appid = map.get("appid");

        String preSign = String.format(SIGN, appid) + lTime;
        String sign = MD5.getMD5String(preSign);

        String request_body = "sign=" + sign;
        request_body += "&time=" + lTime;
        request_body += "&do=fastreg";
        request_body += "&os=android";
        request_body += "&agent_id=" + map.get("agent_id");
        request_body += "&placeid=" + map.get("placeid");
        request_body += "&cplaceid=" + map.get("cplaceid");
        request_body += "&adid=" + map.get("adid");
        request_body += "&appid=" + appid;
        request_body += "&server_id=" + map.get("server_id");
        // Registration type is fixed at 1 for this quick-registration request.
        request_body += "&reg_type=1";
        // The device identifier comes from encryptUDID at request time, not from the map.
        request_body += "&uuid=" + encryptUDID();
        request_body += "&channelID=" + gChannelID;

        HttpCallResult ret = this.callHttpRequestAndResponse(BASE_URL, "utf8", request_body,
                HttpUtility.HttpMethod.POST);
        transformsException(ret);

        return (FastRegResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(FastRegResult.class),
                ret.result);
    }

    /**
     * @Description 获取秘钥
     */
    public String getPrivateKey(String appid, String gChannelID) throws Exception {
        long lTime = System.currentTimeMillis();
        String preSign = String.format(SIGN, appid) + lTime;
        String sign = MD5.getMD5String(preSign);

        String request_string = "";
        request_string += "sign=" + sign;
        request_string += "&time=" + lTime;
        request_string += "&do=getprivkey";
        request_string += "&os=android";
        request_string += "&appid=" + appid;
        request_string += "&channelID=" + gChannelID;

        HttpCallResult data_result = this.callHttpRequestAndResponse(BASE_URL,
                "utf8",
                request_string,
                HttpUtility.HttpMethod.POST);

        transformsException(data_result);

        // Only the pri_k2 field of the parsed reply is returned; a reply without it yields
        // whatever the parser leaves there.
        PrivateKeyResult pri_key_result = (PrivateKeyResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(PrivateKeyResult.class),
                data_result.result);
        return pri_key_result.getPri_k2();
    }

    /**
     * Sends the device details in the map, hashed on the IMEI, and returns the server's reply
     * parsed as an integer.
     */
    public int uploadBaseInfo(HashMap<String, String> map, String phpSessId, String gChannelID) throws Exception {
        String request_body = "do=device";

        String imei = map.get("imei");
        // Signed with IMEI plus UPLOAD_KEY and no timestamp, so the same device always produces
        // the same sign.
        String preSign = imei + UPLOAD_KEY;
        String sign = MD5.getMD5String(preSign);

        request_body += "&sign=" + sign;
        request_body += "&IMEI=" + map.get("imei");
        request_body += "&agent_id=" + map.get("agent_id");
        request_body += "&networkType=" + map.get("networkType");
        request_body += "&cpuHz=" + map.get("cpuHz");
        request_body += "&cpuCores=" + map.get("cpuCores");
        request_body += "&totalMemory=" + map.get("totalMemory");
        request_body += "&ipAdress=" + map.get("ipAdress");
        request_body += "&androidVersion=" + map.get("androidVersion");
        request_body += "&placeid=" + map.get("placeid");
        request_body += "&cplaceid=" + map.get("cplaceid");
        request_body += "&adid=" + map.get("adid");
        request_body += "&uuid=" + encryptUDID();
        request_body += "&phpsessid=" + phpSessId;
        request_body += "&channelID=" + gChannelID;

        HttpCallResult rt_msg = this.callHttpRequestAndResponse(BASE_URL,
                "utf8",
                request_body,
                HttpUtility.HttpMethod.POST);
        transformsException(rt_msg);

        // The reply must be plain decimal text; anything else, including null, makes
        // Integer.parseInt throw NumberFormatException out of this method.
        return Integer.parseInt(rt_msg.result);
    }

    /**
     * Despite taking a callback, the request runs synchronously on the caller's thread while
     * holding the instance lock; only the result delivery is moved to the main thread.
     */
    public synchronized void getShowPopImgData(final String gameId, final String deviceId,
                                               final String requestTag, String channelId, final GrRequestCallback callback)
            throws Exception {
        String body = "";
        long csec = System.currentTimeMillis();
        String preSign = String.format(SIGN, gameId) + csec;
        String sign = MD5.getMD5String(preSign);

        body += "sign=" + sign;
        body += "&time=" + csec;
        body += "&do=news";
        body += "&os=android";
        body += "&appid=" + gameId;
        body += "&device_id=" + deviceId;
        body += "&channelID=" + channelId;

        HttpCallResult rt_msg = this.callHttpRequestAndResponse(DATAS_URL,
                "utf8",
                body,
                HttpUtility.HttpMethod.GET);
        // A failed check or parse throws to the caller here, and the callback is then never
        // invoked.
        transformsException(rt_msg);

        ShowPopImgData showPopImgData = (ShowPopImgData) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(ShowPopImgData.class),
                rt_msg.result);

        // Hands the parsed object and request tag to GrRequestSend with the main-looper handler,
        // so the callback runs on the UI thread.
        GrRequestSend.doGrRequestFinished(requestTag, showPopImgData, callback, getMainLoopHandler());
    }

    /**
     * 获取公告
     */
    public void getMsgData(final String game_id, final String device_id, final Handler msgHandler, final int showMsgItem,
                           final int what, final String phpsessid, final String username, final String userid,
                           final String gChannelID) {

        // Each call starts a new thread and returns at once; the result comes back only as a
        // Message to msgHandler, handled on that handler's own thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String body = "";
                long csec = System.currentTimeMillis();
                String preSign = String.format(SIGN, game_id) + csec;
                String sign = MD5.getMD5String(preSign);

                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&do=notice";
                body += "&os=android";
                body += "&from=u8";
                body += "&appid=" + game_id;
                body += "&device_id=" + device_id;
                body += "&phpsessid=" + phpsessid;
                body += "&username=" + username;
                body += "&userid=" + userid;
                body += "&channelID=" + gChannelID;

                // The session id, username and user id are sent unencoded alongside the signed
                // fields.
                HttpCallResult rt_msg = SystemService.this.callHttpRequestAndResponse(DATAS_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.GET);

                // The message is obtained before parsing so both the success and failure paths
                // send the same pooled Message exactly once.
                Message msg = msgHandler.obtainMessage();
                try {
                    transformsException(rt_msg);
                    MsgFragmentJBean msgJBean = (MsgFragmentJBean) JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(MsgFragmentJBean.class),
                            rt_msg.result);
                    msg.what = showMsgItem;
                    msg.obj = msgJBean;
                } catch (Exception e) {
                    // On failure, what is the caller's error code and obj stays null, so the
                    // handler must branch on what before reading obj.
                    msg.what = what;
                    msgHandler.sendMessage(msg);
                    return;
                }
                msgHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 获取礼包码页数据
     */
    public synchronized void getGiftCodeData(final String game_id, final String device_id, final String hd,
                                             final String phpsessid, final Handler popHandle, final int showGiftCodeItem, final int what,
                                             final String username, final String userid, final String gChannelID) {
        // 获取礼包码页数据
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Same pattern as getMsgData, with the extra hd value; the synchronized modifier
                // covers only starting the thread, not the request itself.
                String body = "";
                long csec = System.currentTimeMillis();
                String preSign = String.format(SIGN, game_id) + csec;
                String sign = MD5.getMD5String(preSign);

                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&do=get_gamecode";
                body += "&os=android";
                body += "&from=u8";
                body += "&appid=" + game_id;
                body += "&device_id=" + device_id;
                body += "&hd=" + hd;
                body += "&phpsessid=" + phpsessid;
                body += "&username=" + username;
                body += "&userid=" + userid;
                body += "&channelID=" + gChannelID;

                HttpCallResult rt_msg = SystemService.this.callHttpRequestAndResponse(DATAS_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.GET);

                // Success sends showGiftCodeItem with a GiftCodeJBean in obj; failure sends what
                // with obj left null.
                Message msg = popHandle.obtainMessage();
                try {
                    transformsException(rt_msg);
                    GiftCodeJBean jBean = (GiftCodeJBean) JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(GiftCodeJBean.class),
                            rt_msg.result);
                    msg.what = showGiftCodeItem;
                    msg.obj = jBean;
                } catch (Exception e) {
                    msg.what = what;
                    popHandle.sendMessage(msg);
                    // The stack trace is printed after the failure message is sent, so logging
                    // never delays the handler.
                    e.printStackTrace();
                    return;
                }
                popHandle.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the gift list; it differs from the gift-code request only in using do=gamecode with
     * no hd field, and posts a GiftFragmentJBean on success.
     */
    public void getGiftData(final String game_id, final String device_id, final Handler giftHandler,
                            final int showGiftItem, final int what, final String phpsessid, final String username,
                            final String userid, final String gChannelID) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String body = "";
                long csec = System.currentTimeMillis();
                String preSign = String.format(SIGN, game_id) + csec;
                String sign = MD5.getMD5String(preSign);

                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&do=gamecode";
                body += "&os=android";
                body += "&from=u8";
                body += "&appid=" + game_id;
                body += "&device_id=" + device_id;
                body += "&phpsessid=" + phpsessid;
                body += "&username=" + username;
                body += "&userid=" + userid;
                body += "&channelID=" + gChannelID;

                HttpCallResult rt_msg = SystemService.this.callHttpRequestAndResponse(DATAS_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.GET);

                // Any exception from the check or parse is turned into a what-coded message with
                // no object; nothing is thrown to the caller, whose call has already returned.
                Message msg = giftHandler.obtainMessage();
                try {
                    transformsException(rt_msg);
                    GiftFragmentJBean jBean = (GiftFragmentJBean) JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(GiftFragmentJBean.class),
                            rt_msg.result);
                    msg.what = showGiftItem;
                    msg.obj = jBean;
                } catch (Exception e) {
                    msg.what = what;
                    giftHandler.sendMessage(msg);
                    return;
                }
                giftHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reports or queries the read state of one notice, identified by noticeId, from a new thread,
     * posting an AlreadyReadJBean under readText on success.
     */
    public void getMsgIsAlreadyRead(final String game_id, final String device_id, final Handler msgReadHandler,
                                    final int readText, final int what, final String phpsessid, final String noticeId,
                                    final String username, final String userid, final String gChannelID) {
        // 请求已读信息
        new Thread(new Runnable() {

            @Override
            public void run() {
                String body = "";
                long csec = System.currentTimeMillis();
                String preSign = String.format(SIGN, game_id) + csec;
                String sign = MD5.getMD5String(preSign);

                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&do=notice_read";
                body += "&os=android";
                body += "&from=u8";
                body += "&appid=" + game_id;
                body += "&device_id=" + device_id;
                // noticeId is passed as is; a null id is sent as the text "null".
                body += "&notice_id=" + noticeId;
                body += "&phpsessid=" + phpsessid;
                body += "&username=" + username;
                body += "&userid=" + userid;
                body += "&channelID=" + gChannelID;

                HttpCallResult rt_msg = SystemService.this.callHttpRequestAndResponse(DATAS_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.GET);

                Message msg = msgReadHandler.obtainMessage();
                try {
                    transformsException(rt_msg);
                    AlreadyReadJBean readJBean = (AlreadyReadJBean) JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(AlreadyReadJBean.class),
                            rt_msg.result);
                    msg.what = readText;
                    msg.obj = readJBean;
                } catch (Exception e) {
                    msg.what = what;
                    msgReadHandler.sendMessage(msg);
                    e.printStackTrace();
                    return;
                }
                msgReadHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the game list with no session or user fields, so it works before login; the result
     * is posted to suggestHandler.
     */
    public void getDownLoadData(final String game_id, final String device_id, final Handler suggestHandler,
                                final int showDataItem, final int what, final String gChannelID) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String body = "";
                long csec = System.currentTimeMillis();
                String preSign = String.format(SIGN, game_id) + csec;
                String sign = MD5.getMD5String(preSign);

                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&do=gamelist";
                body += "&os=android";
                body += "&from=u8";
                body += "&appid=" + game_id;
                body += "&device_id=" + device_id;
                body += "&channelID=" + gChannelID;

                HttpCallResult rt_msg = SystemService.this.callHttpRequestAndResponse(DATAS_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.GET);

                // Success sends showDataItem with a DownLoadFragmentJBean; failure sends what with
                // obj null.
                Message msg = suggestHandler.obtainMessage();
                try {
                    transformsException(rt_msg);
                    DownLoadFragmentJBean downJBean = (DownLoadFragmentJBean) JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(DownLoadFragmentJBean.class),
                            rt_msg.result);
                    msg.what = showDataItem;
                    msg.obj = downJBean;
                } catch (Exception e) {
                    msg.what = what;
                    suggestHandler.sendMessage(msg);
                    return;
                }
                suggestHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Submits a real name and ID number for the current session and runs synchronously on the
     * caller's thread, so calling it from the main thread blocks it during the request.
     */
    public void fcm(final String game_id, final String truename, final String idCard, final String requestTag,
                    final GrRequestCallback callback, final String gChannelID) {
        String body = "";
        // This request uses a time in seconds, not milliseconds, e.g. 1700000000123 ms becomes
        // 1700000000, and the signature is built from that same seconds value.
        long csec = (System.currentTimeMillis() / 1000);
        String preSign = String.format(SIGN, game_id) + csec;
        String sign = MD5.getMD5String(preSign);

        body += "sign=" + sign;
        body += "&time=" + csec;
        // The real name and ID number are concatenated unencoded.
        body += "&idcard=" + idCard;
        body += "&truename=" + truename;
        body += "&do=setFcm";
        body += "&appid=" + game_id;
        // Reads the session from the static GrBaseInfo.gSessionObj, which must already be set; a
        // null session object throws NullPointerException here.
        body += "&phpsessid=" + GrBaseInfo.gSessionObj.getSessionid();
        body += "&channelID=" + gChannelID;

        HttpCallResult rt_msg = this.callHttpRequestAndResponse(BASE_URL, "utf8", body,
                HttpUtility.HttpMethod.POST);
        // A failed check is logged and the reply blanked, so the callback always runs, receiving
        // either the raw reply text or an empty string.
        try {
            transformsException(rt_msg);
        } catch (Exception e) {
            e.printStackTrace();
            // 与连接失败一样交给回调一个空结果，不把出错的回复当作成功
            rt_msg.result = "";
        }
        // The callback receives the reply as a string, not a parsed model.
        GrRequestSend.doGrRequestFinished(requestTag, rt_msg.result, callback, getMainLoopHandler());
    }

    /**
     * 向服务器上传数据
     */
    public void upDataToServer(final int dataType, final String appid, final String m_type,
                               final String server_id, final String server_name, final String userId, final String roleId,
                               final String roleName, final String roleLevel, final String moneyNum, final String sdkUserId, final String token) {
        // Fire-and-forget: the thread posts role and money data and nothing reports success or
        // failure back to the caller.
        new Thread(new Runnable() {

            // As a field of the Runnable, the seconds timestamp is taken when upDataToServer is
            // called, not when the thread later runs, so queued threads still carry the call time.
            long csec = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                String body = "";
                // Signed as app id, seconds time, then m_type, with no SIGN text, e.g. "100",
                // 1700000000, "2" hashes "10017000000002".
                String preSign = appid + csec + m_type;
                String sign = MD5.getMD5String(preSign);
                body += "sign=" + sign;
                body += "&time=" + csec;
                body += "&dataType=" + dataType;
                body += "&appid=" + appid;
                body += "&mtype=" + m_type;
                body += "&serverID=" + server_id;
                body += "&serverName=" + server_name;
                body += "&userid=" + userId;
                body += "&roleID=" + roleId;
                body += "&roleName=" + roleName;
                body += "&roleLevel=" + roleLevel;
                body += "&moneyNum=" + moneyNum;
                body += "&uid=" + sdkUserId;
                body += "&sid=" + token;
                // The reply is discarded, and no transformsException check is made.
                SystemService.this.callHttpRequestAndResponse(BASE_DATAUP_URL,
                        "utf8",
                        body,
                        HttpUtility.HttpMethod.POST);
            }
        }).start();
    }
}
