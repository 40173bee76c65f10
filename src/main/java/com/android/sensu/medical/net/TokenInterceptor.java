/*
 * OkHttp interceptor that stamps GET and POST requests with three client fields and an
 * Authorization header, then checks the reply for an expired-token code. GET takes the fields as
 * query parameters, form POSTs take them as extra form fields, and other POSTs take them as extra
 * JSON keys. After the call, readResponseStr and isPlaintext read a copy of the body. An errCode
 * of "401" triggers a synchronous refresh, stores the new access token through UserManager and
 * replays the stamped request once. UserManager is the shared state: it decides whether a token is
 * sent and holds both tokens.
 */
package com.android.sensu.medical.net;

import android.text.TextUtils;

import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.resp.BaseRep;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.AppInfoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 1.增加鉴权字段
 * 2.拦截401，自动刷新token
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // request is replaced in each branch, and the retry after a refresh starts from this
        // stamped version, not the caller's original.
        Request request = chain.request();
        switch (request.method()){
            case "GET":
                HttpUrl oldUrl = request.url();
                // The version comes from AppInfoUtils on each call; the other two values are fixed
                // strings.
                HttpUrl url = oldUrl.newBuilder()
                        .addQueryParameter("int_type", "1")
                        .addQueryParameter("client_id", "2")
                        .addQueryParameter("v", AppInfoUtils.getVersionName()).build();
                // When no user is logged in the header is still sent, with an empty value.
                request = request.newBuilder().url(url)
                        .addHeader("Authorization", UserManager.isUserLogin()?UserManager.getHeadAccessToken():"").build();
                break;
            case "POST":
                RequestBody oldBody=request.body();
                if(oldBody instanceof FormBody){
                    // addEncoded copies names and values in their already-encoded form, so they
                    // are not encoded a second time; the three new fields follow the originals.
                    FormBody.Builder bodyBuilder=new FormBody.Builder();
                    for(int i=0;i<((FormBody)oldBody).size();i++){
                        bodyBuilder.addEncoded(((FormBody)oldBody).encodedName(i), ((FormBody)oldBody).encodedValue(i));
                    }
                    bodyBuilder.add("int_type", "1");
                    bodyBuilder.add("client_id", "2");
                    bodyBuilder.add("v", AppInfoUtils.getVersionName());
                    request=request.newBuilder().url(request.url()
                            .toString()).post(bodyBuilder.build())
                            .addHeader("Authorization", UserManager.isUserLogin()?UserManager.getHeadAccessToken():"").build();

                }else{//json提交
                    // Any POST body that is not a FormBody is read as a JSON object: it is
                    // parsed into a map, extended and written out again. Numbers keep their
                    // written form, so {"page":2} is resent as {"page":2}. A body that is not a
                    // JSON object (a multipart upload, a JSON array) goes out as it is.
                    HashMap<String, Object> map=new HashMap<>();
                    // The whole request body is copied into memory and decoded as UTF-8 before
                    // parsing.
                    Buffer buffer = new Buffer();
                    oldBody.writeTo(buffer);
                    String json=buffer.readUtf8();

                    try {
                        map=new Gson().fromJson(json,new TypeToken<HashMap<String, JsonElement>>(){}.getType());
                    } catch (JsonSyntaxException e) {
                        // On a parse failure only the header is added, and break leaves the switch
                        // with the original body.
                        request=request.newBuilder()
                                .addHeader("Authorization", UserManager.isUserLogin()?UserManager.getHeadAccessToken():"").build();
                        break;
                    }
                    // Gson yields null for an empty body, so an empty POST goes out as a JSON
                    // object holding only the three added keys.
                    if(map==null){
                        map=new HashMap<>();
                    }
                    map.put("int_type", "1");
                    map.put("client_id", "2");
                    map.put("v", AppInfoUtils.getVersionName());
                    json=new Gson().toJson(map);
                    // The rebuilt body is always labelled as UTF-8 JSON, whatever media type the
                    // original had.
                    request=request.newBuilder()
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json))
                            .addHeader("Authorization", UserManager.isUserLogin()?UserManager.getHeadAccessToken():"").build();
                }
                break;
        }
            // Requests with other methods, such as PUT or DELETE, reach this point unchanged.
            Response response =  chain.proceed(request);
            // readResponseStr decodes a copy of the buffered body, so response can still be
            // returned and read by the caller.
            String responseStr = readResponseStr(response);
            // Empty, unreadable or binary bodies skip the token check.
            if(TextUtils.isEmpty(responseStr))return response;
            BaseRep<UserRep> baseRep = null;
            // Expiry is signalled by errCode "401" in the JSON body, not by the HTTP status. A body
            // that is not a JSON object, or has no errCode, is returned as it is.
            try {
                baseRep = new Gson().fromJson(responseStr, BaseRep.class);
            } catch (JsonSyntaxException e) {
                return response;
            }
            if(baseRep!=null&&"401".equals(baseRep.errCode)){//token过期
                //以同步方式访问刷新token接口，获取新的token
                RequestBody  ohterBody = new FormBody.Builder()
                        .add("client_id", "3")
                        .add("access_token", UserManager.getAccessToken())
                        .add("fresh_token", UserManager.getFreshToken())
                        .build();
                // The refresh always goes to the production host and is built from scratch, so it
                // carries no Authorization header and none of the added fields.
                Request newRequest = new Request.Builder().url(IUrl.HOST + IUrl.fresh_token).post(ohterBody).build();
                //刷新token，成功后更新access_token并重新执行之前的请求
                Response otherResponse = chain.proceed(newRequest);
                String otherResponseStr = readResponseStr(otherResponse);
                // An empty refresh reply is passed back in place of the original response.
                if(TextUtils.isEmpty(otherResponseStr))return otherResponse;
                baseRep=new Gson().fromJson(otherResponseStr,new TypeToken<BaseRep<UserRep>>(){}.getType());
                // The retry below is returned without inspecting its body, so one expired token
                // causes at most one refresh per call.
                if(baseRep.errCode.equals("0")){//刷新成功
                    UserManager.setValue("access_token",((UserRep)baseRep.data).data.access_token);
                    // removeHeader first keeps a single Authorization value, and the token is read
                    // back from UserManager right after it is stored.
                    Request newRequestFresh = request.newBuilder().removeHeader("Authorization").addHeader("Authorization",UserManager.getHeadAccessToken()).build();
                    return chain.proceed(newRequestFresh);
                }
                // When the refresh fails, the caller receives the refresh endpoint's response, not
                // the original one, and the stored tokens stay unchanged.
                return otherResponse;
            }
            return response;
    }

    /**
     * Buffers the entire body with request(Long.MAX_VALUE) and decodes a clone, leaving the body's
     * own bytes unread. The charset comes from Content-Type and falls back to UTF-8. Returns null
     * when buffering throws or the content looks binary.
     */
    private String readResponseStr(Response response){
        String bodyString=null;
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            return bodyString;
        }
        Buffer buffer = source.buffer();

        MediaType contentType = responseBody.contentType();
        Charset UTF8 = Charset.forName("UTF-8");
        Charset charset = UTF8;
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        if (isPlaintext(buffer)) {
            bodyString = buffer.clone().readString(charset);
        }
        return bodyString;
    }

    /**
     * Inspects at most the first 64 bytes and 16 code points, and any ISO control character other
     * than whitespace marks the body as binary. For example, text starting with a brace or a
     * newline passes, while a first byte of zero fails.
     */
    boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private static String bodyToString(RequestBody request) {
        try {
            RequestBody copy = request;
            Buffer buffer = new Buffer();
            if (copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
