/*
 * Routes integer codes posted to a Handler on the main looper either into a new request on both
 * OkHttpUtil channels or into a log line. One lazily built instance owns that Handler, so every
 * sender posts into the same queue and handleMessage always runs on the main thread.
 */
package com.jx.go.han;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsara.boot.Logger;
import com.telsara.boot.OkHttpUtil;

/**
 * Takes NetWorkStateReceiver's messages on the main thread: 9999 no network, 9998 network back,
 * 9996 ask both channels again.
 */
public class MissionHan {

    // volatile 确保不同线程对 单例变量 instance 的相互可见性
    private static volatile MissionHan instance;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than these three fall through the switch and are dropped with no effect.
            switch (msg.what) {
                case 9996:
                    // Channel 1 is asked before channel 2, one after the other in the same
                    // message.
                    OkHttpUtil.getInstance().initZiwei();
                    OkHttpUtil.getInstance().initZiwei2();
                    break;
                case 9998:
                    Logger.log("MissionHan 网络恢复");
                    break;
                case 9999:
                    Logger.log("MissionHan 无网络");
                    break;
            }
        }
    };

    private MissionHan() {
    }

    public static MissionHan getInstance() {
        if (instance == null){
            synchronized (MissionHan.class) {
                // Checked again under the lock, so two threads that both saw null still build only
                // one instance.
                if (instance == null){
                    instance = new MissionHan();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
