/*
 * Runs one sign-in or registration at a time and reports its outcome through Callback. A busy flag
 * enforces this: execute, both login overloads and register set it, and setUserInfo, onFailure and
 * cancel clear it. For TYPE_QQ and TYPE_SINA, execute passes an authorize URL to onStart so a web
 * view can load it, and the page later returns the result through the JavaScript-exposed
 * setUserInfo. The login and register methods build a parameter map and send it through doRequest;
 * the response arrives in onSuccess, which reuses setUserInfo to parse it.
 */
package com.lansabex.android.sdk.core.usersystem;

import android.webkit.JavascriptInterface;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.http.HttpRequestAsyncTask;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方登录验证。当前类支持第三方平台验证、注册、登录
 *
 */
public class Authorize implements HttpRequestAsyncTask.Callback {

    /**
     * The constructor rejects this value, so it can only act as a fallback, such as a default when
     * no type was supplied.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_QQ = 1;
    public static final int TYPE_SINA = 2;
    public static final int TYPE_TTPOD = 3;
    /**
     * Key under which a caller can place the returned UserResult in an Intent.
     */
    public static final String AUTHORIZE_RESULT_KEY = "Authorize_Result_Key";

    private static final String AUTHORIZE_URL_QQ = "https://graph.qq.com/oauth2.0/authorize?scope="
            + "upload_pic,add_topic,get_user_info" +
            "&client_id=YOUR_QQ_CLIENT_ID&display=mobile&response_type=code&redirect_uri=users.example/thirdlogin/qq";
    private static final String AUTHORIZE_URL_SINA = "https://api.weibo.com/oauth2/authorize?scope=" +
            "follow_app_official_microblog&forcelogin=true&client_id=YOUR_SINA_CLIENT_ID&display=mobile&redirect_uri=http://users.example/thirdlogin/sina";
    private static final String AUTHORIZE_URL_TTPOD = "http://users.example/";
    private static final String USER_KEY = "user_name";
    private static final String PASS_KEY = "password";
    private static final String MSG_KEY = "msg";
    private static final String CODE_KEY = "code";
    private static final String NICK_NAME_KEY = "nick_name";
    private static final String TTPOD_SERVICE_LOGIN_ID = "login";
    private static final String TTPOD_SERVICE_REGISTER_ID = "register";
    private static final String TTPOD_SERVICE_USER_SHOW_ID = "user/show";
    private static final String ACCESS_TOKEN_KEY = "access_token";

    private int mType;
    /**
     * Set by each operation and cleared only in setUserInfo, onFailure or cancel, so it is true
     * while a result is still pending.
     */
    private boolean mIsBusy = false;
    private Callback mCallback;
    private HttpRequestAsyncTask mAsyncTask;

    /**请实现Callback接口*<br>
     * new Authorize(Type,Callback);
     * @param type 验证类型, 可使用 TYPE_QQ, TYPE_SINA, TYPE_TTPOD
     * @param callback 实现接口 callback
     */
    public Authorize(int type, Callback callback){
        // Any other int, TYPE_NONE included, throws here, so mType always holds one of the three
        // supported types.
        if (type == TYPE_SINA || type == TYPE_TTPOD || type == TYPE_QQ) {
            mType = type;
        }else{
            throw new IllegalArgumentException("type must be TYPE_SINA, TYPE_QQ or TYPE_TTPOD" );
        }

        if(callback != null){
            mCallback = callback;
        }else{
            throw new IllegalArgumentException("callback must not be null!");
        }
    }

    /**
     * Each operation calls this first, so a second call before the pending result or cancel throws
     * IllegalStateException instead of starting an overlapping request.
     */
    private void checkBusy() {
        if(mIsBusy) {
            throw new IllegalStateException("Authorize is busy");
        }
    }

    /** 第三方验证，如 QQ,sina*/
    void execute() {
        checkBusy();
        mIsBusy = true;
        // Only TYPE_QQ and TYPE_SINA hand a URL to onStart here; the callback is expected to load
        // it.
        if(mType == TYPE_QQ){
            mCallback.onStart(AUTHORIZE_URL_QQ);
        }else if(mType == TYPE_SINA){
            mCallback.onStart(AUTHORIZE_URL_SINA);
        }
    }

    /**ttpod登录*<br>
     * 调用<code>authorize.login(username, password)</code>
     * @param username 用户名
     * @param password 密码
     */
    public void login(String username, String password) {
        checkBusy();
        mIsBusy = true;
        // onStart runs before the request is sent, so the callback sees the base URL while the
        // POST is in flight.
        mCallback.onStart(AUTHORIZE_URL_TTPOD);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(USER_KEY, username);
        params.put(PASS_KEY, password);
        doRequest(TTPOD_SERVICE_LOGIN_ID, params);
    }

    /**第三方登录, 传入token参数<br>
     * 调用<code>authorize.login(accessToken)</code>
     * @param accessToken 第三方平台登录返回的access_token参数
     */
    public void login(String accessToken){
        // Unlike the password overload, this one does not call onStart; the token goes to
        // user/show, which doRequest sends as a GET.
        checkBusy();
        mIsBusy = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ACCESS_TOKEN_KEY, accessToken);
        doRequest(TTPOD_SERVICE_USER_SHOW_ID, params);
    }

    /** 用户注册<br>
     * 调用<code>authorize.register(username, password, nickname)</code>
     * @param username 用户名
     * @param password 密码
     * @param nickname 昵称
     */
    public void register(String username, String password, String nickname) {
        checkBusy();
        // The busy check runs first, and this type check runs before the flag is set, so a
        // rejected call leaves the object idle.
        if(mType != TYPE_TTPOD){
            throw new IllegalArgumentException("register only for TYPE_TTPOD");
        }
        mIsBusy = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(USER_KEY, username);
        params.put(PASS_KEY, password);
        // The nickname is included only when it is non-empty, so the server never receives a blank
        // nick_name.
        if(!StringUtils.isEmpty(nickname)){
            params.put(NICK_NAME_KEY, nickname);
        }
        doRequest(TTPOD_SERVICE_REGISTER_ID, params);
    }

    /**提供给 WebView 的 javascript的回调方法*<br>
     * 调用<code>webView.addJavaScriptInterface(authorize, ownName);</code>
     * @param result see {@link UserResult}
     */
    @JavascriptInterface
    public void setUserInfo(String result){
        // If fromJsonString throws, the input is read as a plain error object; for example,
        // {"code":5,"msg":"x"} becomes a UserResult with code 5. If that parse also fails, the
        // result stays null.
        UserResult ttpodResult = null;
        try{
            ttpodResult = JSONUtils.fromJsonString(result, UserResult.class);
        }catch (Exception e){
            //如果解析失败，说明是错误信息
            try {
                JSONObject jsonObject = new JSONObject(result);
                ttpodResult = new UserResult();
                // optInt yields 0 when the code key is absent.
                ttpodResult.setCode(jsonObject.optInt(CODE_KEY));
                ttpodResult.setMessage(jsonObject.optString(MSG_KEY));
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }finally {
            // The finally block always clears the flag and reports, even when both parses fail and
            // the result is null.
            mIsBusy = false;
            mCallback.onFinished(ttpodResult);
        }
    }

    /**判断是否任务在执行*/
    public boolean isBusy(){
        return mIsBusy;
    }

    /**获取验证类型*/
    public int getType() {
        return mType;
    }

    private void doRequest(String id, HashMap<String, Object> params){
        // The service id is appended to the base URL, so "login" produces the base URL followed by
        // login.
        String url = AUTHORIZE_URL_TTPOD + id;
        // Only user/show is sent as GET; login and register are sent as POST.
        HttpRequest.RequestMode mode = id.equals(TTPOD_SERVICE_USER_SHOW_ID) ? HttpRequest.RequestMode.REQUEST_MODE_GET : HttpRequest.RequestMode.REQUEST_MODE_POST;
        // Passing this as the task callback routes the outcome to onSuccess or onFailure.
        mAsyncTask = new HttpRequestAsyncTask(null, url, null, params, this, mode);
        mAsyncTask.execute();
    }

    /**
     * This clears the flag without calling onFinished, so a cancelled operation never reports a
     * result.
     */
    public void cancel(){
        mIsBusy = false;
        if(mAsyncTask != null){
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onSuccess(Object extraObject, String response) {
        // An HTTP response is parsed exactly like a result from the web page.
        setUserInfo(response);
    }

    @Override
    public void onFailure(Object extraObject) {
        // A failed request is reported as a null result.
        mIsBusy = false;
        mCallback.onFinished(null);
    }

    /** login callback<ul> <li>onStart 开始调用<br><li>onFinished 完成，有结果返回 </ul>*/
    public interface Callback {

        void onStart(String url);

        /**@param result 返回结果*/
        void onFinished(UserResult result);
    }
}
