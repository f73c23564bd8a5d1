package com.evrera.e_health.biz;

import com.google.gson.Gson;
import com.evrera.e_health.util.L;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Retrofit converter meant to turn a response body into T, the type given at construction.
 */
class ApiResponseConverter<T> implements Converter<ResponseBody, T> {

    Gson gson = new Gson();
    private Type type;

    public ApiResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        L.d(responseBody.string());
        String response = responseBody.string();
        return null;
    }
}
