/*
 * OkHttp interceptor that looks at every response body without consuming it. It parses the body as
 * a ResponseEntity, and when the code is -1000 it posts a TokenEvent on the default EventBus. It
 * returns the response unchanged in every case, so the caller still gets a readable body.
 */
package com.evrera.e_health.entity.net;

import com.google.gson.Gson;
import com.evrera.e_health.event.TokenEvent;
import com.evrera.e_health.util.L;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class TokenInterceptor implements Interceptor {
    private final Charset UTF8 = Charset.forName("UTF-8");
    Gson gson = new Gson();
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer so it can be copied. This runs before
            // the response goes back down the chain.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }

            // Reads from a clone, which leaves the original buffer untouched. Reading the buffer
            // directly would drain it and the caller would see an empty body.
            String body = buffer.clone().readString(charset);

            ResponseEntity responseEntity = gson.fromJson(body,ResponseEntity.class);
            // A body that parses to null, such as an empty string, skips the token check.
            if(responseEntity!=null&&responseEntity.getCode()==-1000){
                L.e("Token 失效");
                EventBus.getDefault().post(new TokenEvent(TokenEvent.ACTION_SIGNATURE_VERIFICATION_FAILED,responseEntity.getText()));

            }




            L.e("body---------->" + body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
