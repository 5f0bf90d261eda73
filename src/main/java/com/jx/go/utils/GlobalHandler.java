/*
 * A main-looper Handler singleton turns codes sent from other threads into a new request on one
 * OkHttpUtil channel, or into a log line. Because it extends Handler itself, senders post straight
 * to the instance returned by getInstance.
 */
package com.jx.go.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsara.boot.Logger;
import com.telsara.boot.OkHttpUtil;

/**
 * Takes OkHttpUtil's messages from its worker threads onto the main thread: 6667 and 6677 ask
 * channel 1 or 2 again, 6666 and 6676 tell that its text has arrived.
 */
public class GlobalHandler extends Handler {

    // volatile 确保不同线程对 单例变量 instance 的相互可见性
    private static volatile GlobalHandler instance;

    private GlobalHandler() {
        // Passing the main looper explicitly lets getInstance run on any thread, even one without
        // a Looper of its own.
        super(Looper.getMainLooper());
    }

    public static GlobalHandler getInstance() {
        if (instance == null){
            synchronized (GlobalHandler.class) {
                if (instance == null){
                    instance = new GlobalHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any code outside these four is ignored.
        switch (msg.what) {
            case 6667:
                OkHttpUtil.getInstance().initZiwei();
                break;
            case 6677:
                OkHttpUtil.getInstance().initZiwei2();
                break;
            case 6666:
                Logger.log("通道1 已获取");
                break;
            case 6676:
                Logger.log("通道2 已获取");
                break;
        }
    }
}
