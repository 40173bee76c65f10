/*
 * Retrofit response converter that reads the body as text and checks its errCode through BaseRep.
 * It throws ApiException on failure, or parses the same text into the requested type.
 */
package com.android.sensu.medical.net;

import com.android.sensu.medical.resp.BaseRep;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 一个自定义的resposeBodyConverter，errCode不为0时抛出ApiException，否则按目标类型解析
 */

public class CusGsonConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public CusGsonConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is kept once and parsed again for each step.
        String response = value.string();
            // Any errCode other than "0" is a business failure and reaches the caller as an
            // unchecked ApiException instead of a value.
            if (!gson.fromJson(response, BaseRep.class).errCode.equals("0")) {
               BaseRep baseRep = gson.fromJson(response, BaseRep.class);
              //重新定义一个异常，专门接收业务逻辑非正确的情况
                    throw new ApiException(baseRep.errCode, baseRep.errMsg);
            }
        return gson.fromJson(response, type);
    }
}
