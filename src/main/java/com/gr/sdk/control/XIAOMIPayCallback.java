/*
 * Receives the end-of-payment code from the Xiaomi SDK and reposts it as a Message whose what
 * field is that code. A Handler then maps the code to a toast for the user; codes with no matching
 * case are only logged.
 */
package com.gr.sdk.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solsavio.game.sdk.GRSDK;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

public class XIAOMIPayCallback implements OnPayProcessListener {
  


    @Override
    public void finishPayProcess(int code) {
        
        // Going through the handler means the toast is shown on the handler's Looper thread,
        // whichever thread the SDK calls back from.
        handler.sendEmptyMessage(code);
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this callback, so
     * instances must be created on a thread that has a Looper. Field initialisers run during
     * construction, so the handler exists before any callback arrives.
     */
    private Handler handler =  new Handler(){  
        
        public void handleMessage(Message msg) {
            
            
            Log.e("solsavio", "xiaomi pay callback code -- " + msg.what);
            //支付流程结束时的状态码
            switch (msg.what) {
            /** 购买成功 */
            case 0: 
                Toast.makeText(GRSDK.getInstance().getContext(),
                        "\u8d2d\u4e70\u6210\u529f",Toast.LENGTH_SHORT).show();
                
                break;
            /** 操作正在执行 */
            case -18006:
                Toast.makeText(GRSDK.getInstance().getContext(),
                        "\u6b63\u5728\u6267\u884c\uff0c\u4e0d\u8981\u91cd\u590d\u64cd\u4f5c",Toast.LENGTH_LONG).show();
                break; 
            /** 购买失败 */
            case -18003:
                Toast.makeText(GRSDK.getInstance().getContext(),
                        "\u8d2d\u4e70\u5931\u8d25",Toast.LENGTH_LONG).show();
                break;
            /** 取消购买 */
            case -18004:
            // Both cancel codes fall through to the same toast.
            case -12:
                Toast.makeText(GRSDK.getInstance().getContext(),
                        "\u53d6\u6d88\u8d2d\u4e70", Toast.LENGTH_LONG).show();
                break;
            /** 未登录: */
            case -102:
                Toast.makeText(GRSDK.getInstance().getContext(),
                        "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
}
