/*
 * Sends sport-data queries and uploads to the server through a Retrofit NetApi and reports each
 * result asynchronously as a SportDataCountEvent or SportDataEvent on the default EventBus.
 * getInstance lazily builds the single instance together with its HTTP client. Every public method
 * first checks login through UserInfoBizImpl and returns without a request or an event if the user
 * is logged out. The three count queries differ only in the period string and event codes, and
 * each response is sorted into empty body, server error code, or success. uploadSportData rewrites
 * fields of the passed SportData in place before sending it.
 */
package com.evrera.e_health.biz;

import com.houwei.utils.common.TimeZoneUtil;
import com.evrera.e_health.api.NetApi;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.RowingMachine;
import com.evrera.e_health.entity.net.ResponseEntity;
import com.evrera.e_health.entity.net.ResponseSportData;
import com.evrera.e_health.entity.net.ResponseSportDataCount;
import com.evrera.e_health.entity.net.TokenInterceptor;
import com.evrera.e_health.event.SportDataCountEvent;
import com.evrera.e_health.event.SportDataEvent;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SportDataBizImpl implements ISportDataBiz {

    /**
     * Assigned by getInstance right after construction; the methods use it without a null check.
     */
    NetApi netApi;

    public void setNetApi(NetApi netApi) {
        this.netApi = netApi;
    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static SportDataBizImpl mInstance;

    /**
     * Resolved once per instance; login state, user id and token are all read through it at call
     * time.
     */
    IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();

    private SportDataBizImpl() {

    }

    public static SportDataBizImpl getInstance()
    {
        // Only the first call builds the instance and its HTTP stack; later calls return the same
        // object.
        if(mInstance == null)
        {
            mInstance = new SportDataBizImpl();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs the headers and bodies of every request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .addInterceptor(new TokenInterceptor())
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(Constant.UrlPath.WEB_SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            NetApi netApi = retrofit.create(NetApi.class);
            // The API is set before returning, so a caller of getInstance always gets an instance
            // with netApi filled in.
            mInstance.setNetApi(netApi);
        }
        return mInstance;

    }

    @Override
    public void querySportDataCountByMonth(Device device, int page) {
        // A logged-out call sends nothing and posts no event, so listeners get no reply at all.
        if (!userInfoBiz.isLogin()) {
            return;
        }
        // Sent as 0 when no device is given.
        int deviceType = 0;
        if (device != null) {
            deviceType = device.getDeviceType();
        }
        // "each-month" selects the grouping; the page number and the device's current time zone
        // are passed to the server unchanged.
        netApi.getSportDataCount("each-month", userInfoBiz.getUserId(), page, deviceType, TimeZoneUtil.getCurrentTimeZone(), userInfoBiz.getToken()).enqueue(new Callback<ResponseSportDataCount>() {
            @Override
            public void onResponse(Call<ResponseSportDataCount> call, Response<ResponseSportDataCount> response) {
                SportDataCountEvent result;
                ResponseSportDataCount body = response.body();
                // Retrofit gives a null body for a non-2xx status or a missing body; both become a
                // failure with NET_EMPTY_MESSAGE.
                if (body == null) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_MONTH_FAILED, Constant.Values.NET_EMPTY_MESSAGE);
                    EventBus.getDefault().post(result);
                    return;
                }
                // HTTP succeeded but the server's own code is not RESPONSE_SUCCESS; the server's
                // text becomes the failure message.
                if (body.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_MONTH_FAILED, body.getText());
                    EventBus.getDefault().post(result);
                    return;
                }
                // Only this branch carries data, along with the server's text.
                result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_MONTH_SUCCESS, body.getText(), body.getData());
                EventBus.getDefault().post(result);

            }

            @Override
            public void onFailure(Call<ResponseSportDataCount> call, Throwable t) {
                // Covers connection errors and failures while reading or converting the reply.
                SportDataCountEvent result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_MONTH_FAILED, Constant.Values.NET_ERROR_MESSAGE);
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public void querySportDataCountByWeek(Device device, int page) {
        if (!userInfoBiz.isLogin()) {
            return;
        }
        int deviceType = 0;
        if (device != null) {
            deviceType = device.getDeviceType();
        }
        // Same flow as the monthly query, with "each-week" and the week event codes.
        netApi.getSportDataCount("each-week", userInfoBiz.getUserId(), page, deviceType, TimeZoneUtil.getCurrentTimeZone(), userInfoBiz.getToken()).enqueue(new Callback<ResponseSportDataCount>() {
            @Override
            public void onResponse(Call<ResponseSportDataCount> call, Response<ResponseSportDataCount> response) {
                SportDataCountEvent result;
                ResponseSportDataCount body = response.body();
                if (body == null) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_WEEK_FAILED, Constant.Values.NET_EMPTY_MESSAGE);
                    EventBus.getDefault().post(result);
                    return;
                }
                if (body.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_WEEK_FAILED, body.getText());
                    EventBus.getDefault().post(result);
                    return;
                }
                result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_WEEK_SUCCESS, body.getText(), body.getData());
                EventBus.getDefault().post(result);

            }

            @Override
            public void onFailure(Call<ResponseSportDataCount> call, Throwable t) {
                SportDataCountEvent result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_WEEK_FAILED, Constant.Values.NET_ERROR_MESSAGE);
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public void querySportDataCountByDate(Device device, int page) {
        if (!userInfoBiz.isLogin()) {
            return;
        }
        int deviceType = 0;
        if (device != null) {
            deviceType = device.getDeviceType();
        }
        // Same flow again, with "each-day" and the day event codes.
        netApi.getSportDataCount("each-day", userInfoBiz.getUserId(), page, deviceType, TimeZoneUtil.getCurrentTimeZone(), userInfoBiz.getToken()).enqueue(new Callback<ResponseSportDataCount>() {
            @Override
            public void onResponse(Call<ResponseSportDataCount> call, Response<ResponseSportDataCount> response) {
                SportDataCountEvent result;
                ResponseSportDataCount body = response.body();
                if (body == null) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_DAY_FAILED, Constant.Values.NET_EMPTY_MESSAGE);
                    EventBus.getDefault().post(result);
                    return;
                }
                if (body.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_DAY_FAILED, body.getText());
                    EventBus.getDefault().post(result);
                    return;
                }
                result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_DAY_SUCCESS, body.getText(), body.getData());
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(Call<ResponseSportDataCount> call, Throwable t) {
                SportDataCountEvent result = new SportDataCountEvent(SportDataCountEvent.ACTION_QUERY_BY_DAY_FAILED, Constant.Values.NET_ERROR_MESSAGE);
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public void querySportDataByDate(Device device, String date, int page) {
        if (!userInfoBiz.isLogin()) {
            return;
        }
        int deviceType = 0;
        if (device != null) {
            deviceType = device.getDeviceType();
        }
        // Unlike the count queries, no time zone is sent; the date string goes to the server
        // exactly as given.
        netApi.getSportDataByDate(userInfoBiz.getUserId(), date, page, deviceType, userInfoBiz.getToken()).enqueue(new Callback<ResponseSportData>() {
            @Override
            public void onResponse(Call<ResponseSportData> call, Response<ResponseSportData> response) {
                SportDataEvent result;
                ResponseSportData body = response.body();
                if (body == null) {
                    result = new SportDataEvent(SportDataEvent.ACTION_QUERY_BY_DATE_FAILED, Constant.Values.NET_EMPTY_MESSAGE);
                    EventBus.getDefault().post(result);
                    return;
                }
                // As in the count queries, a server error code reports the server's text.
                if (body.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    result = new SportDataEvent(SportDataEvent.ACTION_QUERY_BY_DATE_FAILED, body.getText());
                    EventBus.getDefault().post(result);
                    return;
                }
                // Carries the day's records from the response data.
                result = new SportDataEvent(SportDataEvent.ACTION_QUERY_BY_DATE_SUCCESS, body.getText(), body.getData());
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(Call<ResponseSportData> call, Throwable t) {
                SportDataEvent result = new SportDataEvent(SportDataEvent.ACTION_QUERY_BY_DATE_FAILED, Constant.Values.NET_ERROR_MESSAGE);
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public void uploadSportData(Device device, SportData sportData, SportTarget sportTarget) {
        if (!userInfoBiz.isLogin()) {
            return;
        }
        // Scales distance by 1000 in place and rounds to whole metres, e.g. 2.5 becomes 2500;
        // uploading the same object again would scale it twice.
        sportData.setDistance((int)Math.round(sportData.getDistance()*1000.0));
        // Without a positive target time the minute and second fields are taken as elapsed time,
        // e.g. 3 min 20 s gives 3*60+20 = 200 seconds.
        if (sportTarget == null||sportTarget.getTime()<=0) {
            sportData.setSportTime(sportData.getTimeMinute() * 60 + sportData.getTimeSecond());
        } else {
            // With a target, the fields are taken as time remaining on a countdown of getTime()
            // minutes, and elapsed = target minus remaining. E.g. target 30, remaining 12:20:
            // minSub = 18, secondSub = 40, so minSub drops to 17, giving 17*60+40 = 1060 =
            // 1800-740.
            int minSub = sportTarget.getTime() - sportData.getTimeMinute();
            int secondSub = 60 - sportData.getTimeSecond();
            // When seconds are 0 no minute is borrowed, e.g. remaining 12:00 gives 18*60+0 = 1080.
            if (secondSub == 60) {
                secondSub = 0;
            } else {
                minSub -= 1;
            }
            sportData.setSportTime(minSub * 60 + secondSub);
        }

        if (device instanceof RowingMachine) {
            // For a rowing machine the stroke value is stored in the speed field, replacing the
            // speed.
            sportData.setSpeed(sportData.getStrokes());
        }

        sportData.setUserId(userInfoBiz.getUserId());
        // Unlike the queries, device is used without a null check, so it must be non-null here.
        sportData.setEtype(device.getDeviceType());

        netApi.uploadSportData(sportData, userInfoBiz.getToken()).enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                SportDataEvent result;
                ResponseEntity body = response.body();
                if (body == null) {
                    result = new SportDataEvent(SportDataEvent.ACTION_UPLOAD_SPORT_DATA_FAILED, Constant.Values.NET_EMPTY_MESSAGE);
                    EventBus.getDefault().post(result);
                    return;
                }
                if (body.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    result = new SportDataEvent(SportDataEvent.ACTION_UPLOAD_SPORT_DATA_FAILED, body.getText());
                    EventBus.getDefault().post(result);
                    // Only a server error code triggers a user-info refresh, after the failure
                    // event is posted; an empty body or a network failure does not.
                    userInfoBiz.refreshUserInfo();
                    return;
                }
                // The success event carries only the server's text, with no data.
                result = new SportDataEvent(SportDataEvent.ACTION_UPLOAD_SPORT_DATA_SUCCESS, body.getText());
                EventBus.getDefault().post(result);

            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                // Network or conversion failure; the SportData has already been modified in place
                // even though nothing was stored.
                SportDataEvent result = new SportDataEvent(SportDataEvent.ACTION_UPLOAD_SPORT_DATA_FAILED, Constant.Values.NET_ERROR_MESSAGE);
                EventBus.getDefault().post(result);
            }
        });
    }
}
