/*
 * Sends a signed JSON POST that changes user profile fields and returns the raw response body.
 * alter writes each set field into a JSON "args" object and, as strings, into mMap, signs mMap,
 * and stores the UTF-8 JSON in mHttpRequestData, which the inner AlterRequest reads when the
 * client asks for the body.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.data.UserAlter;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpAlter extends BaseHttp {
    private HttpAlter(String method) {
        super(method);
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and each call
     * returns a new one with method name "alter".
     */
    public static HttpAlter getInstance() {
        return new HttpAlter("alter");
    }

    public byte[] alter(UserAlter userAlter) throws Exception {
        AlterRequest requestClient = new AlterRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            JSONObject json = new JSONObject();

            // method
            json.put("method",mMethod);
            mMap.put("method",mMethod);

            // access_token
            json.put("access_token",userAlter.access_token);
            mMap.put("access_token", userAlter.access_token);

            //args
            JSONObject jsonargs = new JSONObject();
            // Empty strings are left out of both args and the signature map; each string field
            // must be non-null, or length() throws.
            if (userAlter.user_name.length() > 0) {
                jsonargs.put("user_name",userAlter.user_name);
                mMap.put("user_name", userAlter.user_name);
            }
            if (userAlter.nick_name.length() > 0) {
                jsonargs.put("nick_name",userAlter.nick_name);
                mMap.put("nick_name", userAlter.nick_name);
            }
            // sex is sent when zero or above and skipped when negative, while birthday is skipped
            // at zero too: sex 0 is sent, but birthday 0 is not.
            if (userAlter.sex >= 0) {
                jsonargs.put("sex",userAlter.sex);
                mMap.put("sex", String.valueOf(userAlter.sex));
            }
            if (userAlter.birthday > 0) {
                jsonargs.put("birthday",userAlter.birthday);
                mMap.put("birthday", String.valueOf(userAlter.birthday));
            }
            if (userAlter.password.length() > 0) {
                jsonargs.put("password",userAlter.password);
                mMap.put("password", userAlter.password);
            }
            json.put("args", jsonargs);
            //sign
            String checkString = Checking.doCheckSun(Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_SECRET");
            json.put("sign",checkString);

            mHttpRequestData = StringUtil.String2Utf8(json.toString());

            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }

        return responsePackage.getContextData();
    }

    class AlterRequest implements RequestPackage {

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return GlobalEnv.FMUserUrl;
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
        }

        @Override
        public String getContentType() {
            return "application/json";
        }
    }
}
