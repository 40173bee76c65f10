/*
 * Inspects responses passing through an OkHttp chain and, when a JSON body reports errCode "401",
 * refreshes the session and retries. intercept reads a clone of the buffered body so later readers
 * still get it, parses it as BaseRep, and on 401 posts the stored tokens to the refresh path
 * through the same chain. A refresh reply with errCode "0" replaces the user in UserManager, and
 * the original request is resent with the new Authorization header; any other code clears the user
 * data. isPlaintext and bodyEncoded keep compressed or binary bodies out of the parsing.
 */
package com.android.sensu.medical.utils.client;

import android.text.TextUtils;

import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.UserRep;
import com.google.gson.Gson;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        //这里获取请求
        Request request = chain.request();
        Response r = chain.proceed(request);
        // A compressed body such as gzip can't be read as JSON from the buffer, so such responses
        // are returned unchanged.
        if (HttpHeaders.hasBody(r) && !bodyEncoded(r.headers())) {
            //提取响应
            BufferedSource source = r.body().source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            //防止出现空指针异常
            Charset charset = UTF8;
            MediaType contentType = r.body().contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // An unknown charset means the text can't be decoded, so the response is
                    // passed on without the token check.
                    return r;
                }
            }
            if (!isPlaintext(buffer)) {
                return r;
            }
            //没有内容直接返回请求
            if (r.body().contentLength() == 0) {
                // Reached only for a declared length of zero; an unknown length (-1) goes on to
                // parsing.
                return r;
            }
            //取到我们想要的结果,由于response.body.string()只能获取一次 为了不影响后面的结果 所以readSting(UTF8);
            String json = buffer.clone().readString(charset);
            //这里的就是用Gson解析咯
            BaseRep basetResponseModel = new Gson().fromJson(json, BaseRep.class);
            if (!TextUtils.isEmpty(basetResponseModel.errCode)&&basetResponseModel.errCode.equals("401")) {
                //这里刷新token
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("access_token", UserManager.getAccessToken());
                formBuilder.add("fresh_token", UserManager.getFreshToken());
                formBuilder.add("client_id", "3");
                // Built from scratch, so it carries none of the original request's headers;
                // chain.proceed sends it only through the interceptors after this one.
                Request request1 = new Request.Builder().
                        url(IConstants.host(IConstants.Host) + IConstants.sFreshToken).post(formBuilder.build()).build();
                //刷新token后保存
                Response response2 = chain.proceed(request1);
                if (HttpHeaders.hasBody(response2) && !bodyEncoded(response2.headers())) {
                    //提取响应
                    BufferedSource source2 = response2.body().source();
                    source2.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer2 = source2.buffer();
                    //防止出现空指针异常
                    Charset charset2 = UTF8;
                    MediaType contentType2 = response2.body().contentType();
                    if (contentType2 != null) {
                        try {
                            charset2 = contentType2.charset(UTF8);
                        } catch (UnsupportedCharsetException e) {
                            return response2;
                        }
                    }
                    if (!isPlaintext(buffer2)) {
                        // If the refresh reply can't be read as text or is empty, the original 401
                        // response is returned, not the refresh reply.
                        return r;
                    }
                    //没有内容直接返回请求
                    if (response2.body().contentLength() == 0) {
                        return r;
                    }
                    String json2 = buffer2.clone().readString(charset2);
                    BaseRep basetResponseModel2 = new Gson().fromJson(json2, BaseRep.class);
                    if (basetResponseModel2.errCode.equals("0")) {
                        // The same bytes are read a second time through clone(), this time as
                        // UserRep, so UserManager holds the new tokens before getHeadAccessToken
                        // is called below.
                        UserManager.setUser(new Gson().fromJson(buffer2.clone().readString(charset2),UserRep.class));
                        Request.Builder requestBuilder = request.newBuilder();
                        // Removing first keeps the old token from being sent next to the new one,
                        // since addHeader appends rather than replaces.
                        requestBuilder.removeHeader("Authorization");
                        //追加新的token，重新请求
                        return chain.proceed(requestBuilder.addHeader("Authorization", UserManager.getHeadAccessToken()).build());
                    } else {
                        // Any refresh code other than "0" clears the local user and returns the
                        // refresh reply, not the original, to the caller.
                        UserManager.clearUserData();
                        return response2;
                    }
                }
            }
        }
        return r;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and checks up to 16 code points; a 10-byte body copies all
            // 10 and stops when exhausted, while a leading NUL byte returns false.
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

    private boolean bodyEncoded(Headers headers) {
        // gzip counts as encoded; a missing header or "identity" does not.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
