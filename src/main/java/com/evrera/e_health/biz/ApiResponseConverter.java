package com.evrera.e_health.biz;

import com.google.gson.Gson;
import com.evrera.e_health.util.L;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Retrofit converter that turns a response body into T, the type given at construction.
 */
class ApiResponseConverter<T> implements Converter<ResponseBody, T> {

    Gson gson = new Gson();
    private Type type;

    public ApiResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        String response = responseBody.string();
        L.d(response);
        return gson.fromJson(response, type);
    }
}
