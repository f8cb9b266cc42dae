/*
 * Process-wide holder of one Volley request queue and one image loader. getInstance stores the
 * most recent context in a static field and builds the singleton on first use. The queue is
 * created only during construction, from that context, so a null first context leaves no queue and
 * later requests are not added. getJsonDatas wraps the caller's callbacks in logging ones and
 * queues a POST through TBLCustomRequest. The image helpers load only when a failure drawable can
 * be found by name in the current context.
 */
package com.zaldelio.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaldelio.sdk.assistants.TBLCustomRequest;
import com.zaldelio.sdk.assistants.TBLImageRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley 帮助类
 */
public class VolleyUtils {

    private static VolleyUtils mInstance;
    /**
     * Overwritten by every getInstance call, so getFailDrawableId uses whichever context was
     * passed last.
     */
    private static Context mContext;
    /**
     * Set once in the constructor and never replaced afterwards.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    // 私有构造  单例
    private VolleyUtils() {
        // 初始化Volley 请求队列
        mRequestQueue = getRequestQueue();
        // 初始化 Volley 图片加载器
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {

                    // Holds up to 20 entries keyed by the loader's cache key; LruCache's default
                    // sizing counts each bitmap as one.
                    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                    }
                });
    }

    // 初始化Volley 请求队列
    private RequestQueue getRequestQueue() {
        // The null-context check avoids calling Volley.newRequestQueue without a context.
        if (mRequestQueue == null && mContext != null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    // 获取单例
    public static VolleyUtils getInstance(Context context) {
        // Assigned before the instance check so that the constructor sees this context on the
        // first call.
        mContext = context;
        if (mInstance == null) {
            synchronized (VolleyUtils.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // constructing an instance.
                if (mInstance == null) {
                    mInstance = new VolleyUtils();
                }
            }
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // With no queue the request is ignored, and neither of its listeners is ever called.
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    // 按tag  取消请求
    public void cancelAll(Context context) {
        // Volley cancels requests whose tag equals this object, and their listeners are not
        // called.
        mRequestQueue.cancelAll(context);
    }

    // 获取 图片缓存器
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 组织网络请求 第一步
     *
     * @param url           网络链接
     * @param cookie        请求头的cookie
     * @param params        请求体
     * @param listener      成功后执行体
     * @param errorListener 失败后执行体
     * @return 创建网络数据请求体
     */
    private TBLCustomRequest getJsonObjectRequest(final String url, String cookie, final Map<String, String> params,
                                                  final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // 执行体  匿名内部类
        Response.Listener<JSONObject> _listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.i("调用接口成功:" + url + ",接口参数:" + params + ",返回值:" + response);
                // The response is always logged with its URL and params; a null caller listener
                // means it is only logged.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        // 执行体  匿名内部类
        Response.ErrorListener _errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are always printed and logged, and the caller's errorListener is
                // optional.
                error.printStackTrace();
                LogUtils.e("调用接口失败:" + url + ",接口参数:" + params);
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        };
        // 组装请求体
        return new TBLCustomRequest(Request.Method.POST,
                url, cookie, params, _listener, _errorListener);
    }

    /**
     * 异步 调用 josn数据网络接口 （通过json格式封装返回数据）
     *
     * @param url
     * @param params
     * @param listener
     * @param errorListener
     */
    public void getJsonDatas(final String url, final Map<String, String> params,
                             final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Delegates with a null cookie.
        getJsonDatas(url, null, params, listener, errorListener);
    }

    /**
     * 异步 调用 josn数据网络接口 （带cookie）
     *
     * @param url
     * @param cookie
     * @param params
     * @param listener      成功后执行体
     * @param errorListener 失败后执行体
     */
    public void getJsonDatas(final String url, final String cookie, final Map<String, String> params,
                             final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // 将网络 请求加入到全局请求队列中
        addToRequestQueue(getJsonObjectRequest(url, cookie, params, listener, errorListener));
    }

    /**
     * 异步 加载图片
     *
     * @param url
     * @param iv
     */
    public void disPlayImg(String url, ImageView iv) {
        // 获取失败状态图片 id 不为0
        if (getFailDrawableId() != 0)
            getImageLoader()
                    .get(url,
                            ImageLoader.getImageListener(iv, getFailDrawableId(), getFailDrawableId()));
    }

    /**
     * 异步 加载验证码
     *
     * @param url
     * @param iv
     */
    public void disPlayVcodeImg(String url, ImageView iv) {
        // 获取失败状态图片 id 不为0
        if (getFailDrawableId() != 0)
            getImageLoader()
                    .get(url,
                            ImageLoader.getImageListener(iv, getFailDrawableId(), getFailDrawableId()), 140, 60);// 设置图片大小
    }

    /**
     * 获取验证码图片，结果以NetworkResponse返回
     *
     * @param url
     * @param imgRS
     */
    public void getVcodeImg(String url, Response.Listener<NetworkResponse> imgRS) {
        // The raw NetworkResponse reaches imgRS, and the error callback here does nothing.
        TBLImageRequest imageRequest = new TBLImageRequest(url, imgRS, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Like the JSON calls, this is dropped if the queue was never created.
        addToRequestQueue(imageRequest);

    }

    /**
     * 获取加载失败时显示的图片资源id，无上下文时返回0
     */
    private int getFailDrawableId() {
        // getIdentifier looks up "zaldelio_fail_icon" among the host app's drawables and returns 0
        // if it is absent. With 0, both disPlayImg and disPlayVcodeImg skip loading entirely, so
        // an app without that drawable shows no images through them.
        return mContext == null ? 0 : mContext.getResources().getIdentifier(
                "zaldelio_fail_icon", "drawable", mContext.getPackageName());
    }
}
