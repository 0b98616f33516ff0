/*
 * Uploads an avatar image as a multipart POST with a JSON part holding method and access_token and
 * a file part read from imagePath; no signature is computed. avatar stores the path and JSON text
 * in fields, then starts the request. AvatarRequest builds the multipart body from those fields
 * when the client asks for it.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.StringUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class HttpAvatar extends BaseHttp {
    private String imagePath = "";
    private String jsonData = "";

    private HttpAvatar(String method) {
        super(method);
    }

    public static HttpAvatar getInstance() {
        return new HttpAvatar("avatar");
    }

    public byte[] avatar(String access_token, String imageString) throws Exception {
        imagePath = imageString;
        AvatarRequest requestClient = new AvatarRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            JSONObject json = new JSONObject();

            // method
            json.put("method",mMethod);

            // access_token
            json.put("access_token", access_token);

            // Only a non-null marker here: getPostRequestEntity checks it but sends jsonData and
            // the file rather than these bytes.
            mHttpRequestData = StringUtil.String2Utf8(json.toString());

            jsonData = json.toString();

            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }

        return responsePackage.getContextData();
    }

    class AvatarRequest implements RequestPackage {
        private String contentType = "application/json";

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return GlobalEnv.TTRequestUrl+"/user/alter_image/avatar";
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            if (mHttpRequestData != null) {
                try {
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("json_data", new StringBody(jsonData, Charset.forName("utf-8")));
                    entity.addPart("image", new FileBody(new File(imagePath), "application/octet-stream"));
                    // contentType starts as "application/json" and changes to the multipart type
                    // with its boundary only once this entity is built, so getContentType matches
                    // the body only when read after getPostRequestEntity.
                    contentType =  entity.getContentType().getValue();
                    return entity;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            return null;
        }

        @Override
        public String getContentType() {
            return contentType;
        }
    }
}
