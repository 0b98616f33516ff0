/*
 * Sends a signed JSON POST that changes a password from old_password to password and returns the
 * raw response body. Each field goes both into the JSON and into mMap. mHttpRequestData must be
 * set before the request runs, because AlterPwdRequest reads it for the body.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpAlterpwd extends BaseHttp {
    private HttpAlterpwd(String method) {
        super(method);
    }

    public static HttpAlterpwd getInstance() {
        return new HttpAlterpwd("alter_pwd");
    }

    public byte[] alterpwd(String access_token, String password, String old_password) throws Exception {
        AlterPwdRequest requestClient = new AlterPwdRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            JSONObject json = new JSONObject();

            // method
            json.put("method",mMethod);
            mMap.put("method",mMethod);

            // access_token
            json.put("access_token", access_token);
            mMap.put("access_token", access_token);

            //args
            JSONObject jsonargs = new JSONObject();
            // Both passwords are always added, with no emptiness check, so empty strings are sent
            // and signed as they are.
            jsonargs.put("password", password);
            mMap.put("password", password);
            jsonargs.put("old_password", old_password);
            mMap.put("old_password", old_password);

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

    class AlterPwdRequest implements RequestPackage {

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
