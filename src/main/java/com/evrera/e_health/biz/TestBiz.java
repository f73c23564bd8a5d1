/*
 * Retrofit endpoint that fetches data/Android/{size}/{page}, filling both path parts from the
 * arguments.
 */
package com.evrera.e_health.biz;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TestBiz {

    @GET("data/Android/{size}/{page}")
    Call<String> test(@Path("size") String size, @Path("page") String page);
}
