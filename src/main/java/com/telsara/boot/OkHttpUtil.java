/*
 * Fetches text from up to two configured URLs through one shared OkHttpClient and reports results
 * as numeric messages to GlobalHandler. init or init2 stores a key and URL and starts an
 * asynchronous GET. A body containing the key marks that channel as got and posts 6666 or 6676. A
 * failure or key-less body posts 6667 or 6677 while its retry counter lasts. initZiwei and
 * initZiwei2 repeat the fetch with the stored key and URL. The first URL's body is kept in D,
 * which GetString and GetJsonObject parse on demand.
 */
package com.telsara.boot;

import com.jx.go.utils.GlobalHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    //  OkHttpClient 实例对象
    private static OkHttpClient okHttpClient;

    // volatile 确保不同线程对 单例变量 instance 的相互可见性
    private static volatile OkHttpUtil instance;

    /**
     * Last response body from the first URL. GetString and GetJsonObject return their empty
     * defaults while it is empty.
     */
    public String D = "";
    /**
     * Retry budgets for the first and second URL. "rtime-- > 0" passes for 3, 2 and 1, so each
     * counter allows at most three retry messages. The count is shared by init and initZiwei (or
     * init2 and initZiwei2) and is never reset.
     */
    private int rtime = 3;
    private int rtime2 = 3;
    private String key = "";
    private String url = "";
    private String key2 = "";
    private String url2 = "";
    /**
     * Set on the first accepted body for each URL, after which initZiwei or initZiwei2 returns
     * without fetching.
     */
    public static boolean got;
    public static boolean got2;
    /**
     * Incremented and reset to 0 in the same block, so they are back at 0 between accepted
     * responses.
     */
    public static int open;
    public static int open2;
    public static int min;
    public static int max;
    public static int time;


    class NetInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Asks the server to close the connection after each response, so no connection is
            // kept for reuse.
            builder.addHeader("Connection", "close");
            request = builder.build();//覆盖原来的Request
            return chain.proceed(request);
        }
    }

    private OkHttpUtil() {
        // OkHttp treats a timeout of 0 as no timeout, so a stalled request waits until the
        // connection fails or the call is cancelled.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .addInterceptor(new NetInterceptor())
                .build();
    }

    public static OkHttpUtil getInstance() {
        if (instance == null){
            //保证异步处理安全操作
            synchronized (OkHttpUtil.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null){
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Parses D on every call and returns D[s1][s2]. For D = {"a":{"b":"x"}}, GetString("a","b")
     * gives "x". A missing key, a non-object or non-string value, or malformed JSON gives "" after
     * printing the stack trace.
     */
    public String GetString(String s1, String s2) {
        if(D.isEmpty()){
            return "";
        }
        try {
            JSONObject object = new JSONObject(this.D);
            JSONObject object2 = (JSONObject)object.get(s1);
            return (String)object2.get(s2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when D has no object under s, and an empty object when D is empty.
     */
    public JSONObject GetJsonObject(String s) {
        if(D.isEmpty()){
            try{
                return new JSONObject("{}");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        try {
            JSONObject object = new JSONObject(this.D);
            // A value that is present but is not an object throws ClassCastException, which is
            // caught, so it also yields null.
            return (JSONObject)object.get(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Retries the first fetch with the key and URL stored by init, so calling it before init does
     * nothing. Unlike init it ignores getNet, so a body without the key always counts as a miss.
     */
    public void initZiwei() {
        if(this.key.isEmpty() || this.url.isEmpty() || got){
            return;
        }
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(rtime-- > 0){
                    GlobalHandler.getInstance().sendEmptyMessage(6667);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. D is overwritten even
                // when the body lacks the key, so GetString then parses that body.
                D = response.body().string();
                if (!D.contains(key)){
                    if(rtime-- > 0){
                        GlobalHandler.getInstance().sendEmptyMessage(6667);
                    }
                }else{
                    // open goes from 0 to 1 and straight back to 0, so this branch runs on each
                    // accepted response. Once got is set, later accepted responses skip 6666.
                    if(++open == 1){
                        open = 0;
                        if(!got){
                            GlobalHandler.getInstance().sendEmptyMessage(6666);
                        }
                        got = true;
                    }
                }
            }
        });
    }


    /**
     * Stores key and url first so that initZiwei's later retries reuse them. Inside the callback,
     * key is this parameter.
     */
    public  void init(String key, String url) {
        this.key = key;
        this.url = url;
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(rtime-- > 0){
                    GlobalHandler.getInstance().sendEmptyMessage(6667);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                D = response.body().string();
                // When getNet is false, a body without the key is accepted like a match: got is
                // set and 6666 may be posted.
                if (!D.contains(key) && getNet){
                    if(rtime-- > 0){
                        GlobalHandler.getInstance().sendEmptyMessage(6667);
                    }
                }else{
                    if(++open == 1){
                        open = 0;
                        if(!got){
                            GlobalHandler.getInstance().sendEmptyMessage(6666);
                        }
                        got = true;
                    }
                }
            }
        });
    }
    /**
     * Static entry that forwards to the singleton, creating it on first use.
     */
    public static void uInit(String key, String url) {
        OkHttpUtil.getInstance().init(key,url);
    }


    /**
     * Same flow as initZiwei for the second URL, with its own counter rtime2, flags got2 and
     * open2, body D2 and messages 6677 and 6676.
     */
    public void initZiwei2() {
        if(this.key2.isEmpty() || this.url2.isEmpty() || got2){
            return;
        }
        Request request = new Request.Builder().url(url2).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(rtime2-- > 0){
                    GlobalHandler.getInstance().sendEmptyMessage(6677);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // D2 is not read by GetString or GetJsonObject, which parse only D.
                D2 = response.body().string();
                if (!D2.contains(key2)){
                    if(rtime2-- > 0){
                        GlobalHandler.getInstance().sendEmptyMessage(6677);
                    }
                }else{
                    if(++open2 == 1){
                        open2 = 0;
                        if(!got2){
                            GlobalHandler.getInstance().sendEmptyMessage(6676);
                        }
                        got2 = true;
                    }
                }
            }
            });
    }


    /**
     * Mirrors init for the second URL. key2 and url2 are stored for initZiwei2, and getNet is
     * checked the same way before a key-less body is accepted.
     */
    public  void init2(String key, String url) {
        this.key2 = key;
        this.url2 = url;
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(rtime2-- > 0){
                    GlobalHandler.getInstance().sendEmptyMessage(6677);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                D2 = response.body().string();
                if (!D2.contains(key) && getNet){
                    if(rtime2-- > 0){
                        GlobalHandler.getInstance().sendEmptyMessage(6677);
                    }
                }else{
                    if(++open2 == 1){
                        open2 = 0;
                        if(!got2){
                            GlobalHandler.getInstance().sendEmptyMessage(6676);
                        }
                        got2 = true;
                    }
                }
            }
        });
    }
    /**
     * Static entry that forwards to the singleton's init2.
     */
    public static void uInit2(String key, String url) {
        OkHttpUtil.getInstance().init2(key,url);
    }

    /**
     * Written by NetWorkStateReceiver. It starts true, so until a broadcast reports no network,
     * init and init2 retry on a key-less body.
     */
    public boolean getNet = true;
    public String D2 = "";
}
