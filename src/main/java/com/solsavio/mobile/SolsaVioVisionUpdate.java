/*
 * Checks the server for a newer app version and turns the answer into a dialog and a result code
 * for a listener. checkUpdte queries on a worker thread and posts a message to mHandler, which
 * runs on the thread that constructed the instance. handleMessage either shows a dialog via
 * showUpdate or maps the message to an event code, and the dialog buttons post further messages
 * back through sendMsg. The static isDoing flag lets only one check run at a time across all
 * instances, and a forced-update choice exits the app after the listener hears -204.
 */
package com.solsavio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.R;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.service.GrVersionUpdateService;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.sdk.net.model.GrNewAppVersionInfo;
import com.solsavio.sdk.net.service.SystemService;
import com.solsavio.statistics.util.ToastUtils;
import com.solsavio.statistics.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * 对版本的检查更新
 * 
 */
public class SolsaVioVisionUpdate {

    private Activity mContext = null; // 上下文
    private SolsaVioCallBackListener.OnCallbackListener mListener;
    /**
     * Shared by every instance; it is set before the worker starts and cleared when the worker
     * finishes, whatever the outcome.
     */
    private static boolean isDoing = false;
    private static final String TAG = "SolsaVioVisionUpdate";

    public SolsaVioVisionUpdate(Activity c, SolsaVioCallBackListener.OnCallbackListener listener) {
        mContext = c;
        mListener = listener;
    }

    /**
     * Starts GrVersionUpdateService to download the APK into a downapp folder on external storage,
     * falling back to /sdcard when the storage path is empty. The sdCardPath extra is the full
     * file path only when the name is non-blank and the path stays inside the folder, for example
     * .../grcommplatform/downapp/Game_12.apk for name Game and code 12. Otherwise only the folder
     * is passed. The current process id serves as the notification id.
     */
    @SuppressLint("SdCardPath")
    public static void _91StartUpdate(String apkUrl, String newVersionName, String newVersionCode, int size, Context context) {
        //更新
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        if (sdCardPath == null || sdCardPath.equals("")) {
            sdCardPath = "/sdcard";
        }

        sdCardPath += "/grcommplatform/downapp/";

        Intent intent = new Intent(context, GrVersionUpdateService.class);
        intent.putExtra("url", apkUrl);
        intent.putExtra("name", newVersionName);
        intent.putExtra("size", size);
        intent.putExtra("notifyId", android.os.Process.myPid());

        String apkPath = sdCardPath + newVersionName + "_" + newVersionCode + ".apk";
        if (newVersionName != null && !newVersionName.trim().equals("") && isInsideFolder(sdCardPath, apkPath)) {
            intent.putExtra("sdCardPath", apkPath);
        } else {
            intent.putExtra("sdCardPath", sdCardPath);
        }
        context.startService(intent);
    }

    /**
     * Canonical paths resolve .. and symlinks, so a name like ../x fails. Appending the separator
     * stops a sibling such as downapp2 from passing the prefix test. An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from the worker thread and from dialog listeners; handling always happens on
     * mHandler's thread.
     */
    private void sendMsg(int event, Object obj) {
        Message message = new Message();
        message.what = event;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
    
    /**
     * When a check is already running, this returns with no message and so no listener callback. A
     * failed or null server reply sends -67, state 0 sends -70, and any other state sends -65 with
     * the info object.
     */
    public void checkUpdte(final Activity activity) {
        if (isDoing) {
            Log.i(TAG, "checkUpdte is doing");
            return;
        }

        isDoing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemService syService = new SystemService();
                GrNewAppVersionInfo newVersionInfo = null;
                String gameVersion = GRHttpUtils.getStringFromMateData(activity, "SOLSAVIO_GAME_VERSION");
                try {
                    newVersionInfo = syService.checkAppUpdate(GrBaseInfo.gAppId, gameVersion, Util.getDeviceParams(activity));
                } catch (Exception e) {
                    newVersionInfo = null;
                    e.printStackTrace();
                }

                if (newVersionInfo != null) {
                    Log.i(TAG, "update info:" + newVersionInfo.toString());
                    if (newVersionInfo.getState() != 0) {
                        sendMsg(-65, newVersionInfo);
                    } else {
                        sendMsg(-70, "");
                    }
                } else {
                    sendMsg(-67, "");
                }
                isDoing = false;
            }
        }
        ).start();
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the constructing
     * thread. That thread must have a Looper, and showUpdate's dialogs run on it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1 表示不需要回调
            int event = 1;
            switch (msg.what) {
                case -70:
                case -68:
                case -67:
                    event = -202;
                    break;
                // Event stays 1 here, so the listener is not called until a dialog button posts a
                // further message.
                case -65: {
                    GrNewAppVersionInfo newVersionInfo = (GrNewAppVersionInfo) msg.obj;
                    showUpdate(mContext, newVersionInfo);
                    break;
                }
                case 1:
                case 2:
                    event = -205;
                    break;
                case 3:
                    event = -204;
                    break;

                default:
                    break;
            }
            if (mListener != null && event != 1) {
                mListener.sendEmptyMessage(event);
            }

            // 强制更新后退出应用
            if (event == -204) {
                // This runs after the listener call above, so the listener receives -204 before
                // the app exits.
                CommonFunctionUtils.exitApp(mContext);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * State 1 offers an optional update: its button opens the URL with a VIEW intent, and cancel
     * posts -68. State 3 offers only the upgrade button, which opens the URL and posts 3 so
     * handleMessage exits the app. State 2 downloads in-app through _91StartUpdate and posts 2.
     * Any other state posts -68.
     */
    private void showUpdate(final Context context, final GrNewAppVersionInfo newVersionInfo) {
        /*
         * 弹出泡泡框，页面显示更新信息与链接访问地址
         */
        if (newVersionInfo.getState() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.gr_update_tip);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton(R.string.gr_update_now, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(newVersionInfo.getUrl()));
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.gr_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMsg(-68, null);
                }
            });
            builder.show().setCanceledOnTouchOutside(false);
        } else if (newVersionInfo.getState() == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.gr_important_update);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(newVersionInfo.getUrl()));
                    context.startActivity(intent);
                    sendMsg(3, null);
                }
            });
            builder.show().setCanceledOnTouchOutside(false);
        } else if (newVersionInfo.getState() == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.gr_update_tip);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton(R.string.gr_update_now, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.toastShow(context, "开始下载...");
                    sendMsg(2, null);
                    String newappName = newVersionInfo.getGame_name();
                    // The file name is built from the game name with every "666" replaced, or, if
                    // there is none, every "777". Size is passed as 0.
                    if (newappName.contains("666")) {
                        newappName = newappName.replace("666", "西游");
                    } else if (newappName.contains("777")) {
                        newappName = newappName.replace("777", "封神");
                    }
                    _91StartUpdate(newVersionInfo.getUrl(), newappName, newVersionInfo.getGame_version(), 0, context);
                }
            });
            builder.setNegativeButton(R.string.gr_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMsg(-68, null);
                }
            });
            builder.show().setCanceledOnTouchOutside(false);

        } else {
            sendMsg(-68, null);
        }
    }
}
