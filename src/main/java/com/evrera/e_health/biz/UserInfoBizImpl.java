/*
 * Keeps the signed-in user's profile and user type in app preferences and wraps the server's
 * account endpoints (login, logout, registration, profile fetch and edit, head image upload) as
 * asynchronous Retrofit calls. Each network method enqueues a call carrying the stored user id and
 * token, and reports its outcome only by posting a UserInfoEvent on the default EventBus, so
 * callers must subscribe to events rather than wait for a return value. Most getters reread the
 * stored profile into mUserInfo before answering, so preferences, not the field, decide what is
 * current. Successful login, registration and refresh write the new profile back to preferences.
 */
package com.evrera.e_health.biz;

import android.util.Log;

import com.houwei.utils.db.PreferenceUtils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.api.NetApi;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.entity.net.ResponseEntity;
import com.evrera.e_health.entity.net.ResponseUserInfo;
import com.evrera.e_health.entity.net.TokenInterceptor;
import com.evrera.e_health.event.UserInfoEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserInfoBizImpl implements IUserInfoBiz {

    /**
     * Values saved under saved_user_type by setCurrentUserType; getCurrentUserType falls back to
     * USER_TYPE_VISITOR when nothing has been saved.
     */
    public static final int USER_TYPE_VIP = 1;
    public static final int USER_TYPE_VISITOR = 0;

    /**
     * Retrofit service used by every network method; getInstance sets it when it first creates the
     * instance, so an object made any other way has it null until setNetApi is called.
     */
    NetApi netApi;

    public void setNetApi(NetApi netApi) {
        this.netApi = netApi;
    }

    /**
     * The first call creates the instance and builds its HTTP client and service once; every later
     * call returns that same object without rebuilding anything.
     */
    public static UserInfoBizImpl getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoBizImpl();

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // OkHttp runs application interceptors in the order added, so TokenInterceptor changes
            // the request before the BASIC logger records only the request and response lines.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new TokenInterceptor())
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            // Relative paths declared in NetApi resolve against WEB_SERVER_URL, and Gson turns
            // JSON bodies into ResponseUserInfo or ResponseEntity.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(Constant.UrlPath.WEB_SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            NetApi netApi = retrofit.create(NetApi.class);

            mInstance.setNetApi(netApi);
        }
        return mInstance;
    }

    /**
     * Does not reread preferences first, so it changes the token only if an earlier read or save
     * left a profile in mUserInfo; with none, nothing is saved and null is returned.
     */
    @Override
    public UserInfo setToken(String token) {
        if (mUserInfo != null) {
            mUserInfo.setToken(token);
            writeCurrentUserInfoToFile(mUserInfo);
        }
        return mUserInfo;
    }

    private static UserInfoBizImpl mInstance;
    private int mUserType;                  // 当前的用户类型
    /**
     * In-memory copy of the saved profile, overwritten on each read; null means no profile is
     * stored under saved_user_info.
     */
    private UserInfo mUserInfo;   // 当前的用户信息

    /**
     * Being logged in means only that a profile is stored; the token is not checked.
     */
    @Override
    public boolean isLogin() {
        readCurrentUserInfoFromFile();
        if (mUserInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    public int setCurrentUserType(int userType) {
        mUserType = userType;
        writeCurrentUserTypeToInteger(mUserType);
        return mUserType;
    }

    @Override
    public int getCurrentUserType() {
        mUserType = PreferenceUtils.getPrefInt(AppContext.getInstance(), "saved_user_type", USER_TYPE_VISITOR);
        return mUserType;
    }

    /**
     * Birthday is epoch milliseconds, matched against currentTimeMillis; Math.abs keeps a future
     * date positive. Leap days are ignored and division truncates: a gap of 10,950 days gives 30,
     * one day less gives 29. With no stored user the age is 25.
     */
    @Override
    public int getAge() {
        int age = 25;
        readCurrentUserInfoFromFile();
        // isLogin rereads preferences itself, so mUserInfo below is the stored profile.
        if (isLogin()) {
            long born = mUserInfo.getBirthday();
            long now = System.currentTimeMillis();
            long days = (Math.abs(now - born)) / 1000 / 60 / 60 / 24;
            age = (int) (days / 365);
        }
        return age;
    }

    /**
     * Returns 1 for a stored gender of "m" and also when no user is stored, and 2 for any other
     * stored value.
     */
    @Override
    public int getGender() {
        readCurrentUserInfoFromFile();
        if (isLogin()) {
            if (mUserInfo.getGender().equals("m")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * Falls back to 175 when no profile is stored.
     */
    @Override
    public int getHeight() {
        readCurrentUserInfoFromFile();
        int height = 175;
        if (isLogin()) {
            height = mUserInfo.getHeight();
        }
        return height;
    }

    /**
     * Weight is stored as a string and parsed here; the fallback with no profile is 75.
     */
    @Override
    public double getWeight() {
        readCurrentUserInfoFromFile();
        double weight = 75;
        if (isLogin()) {
            weight = Double.valueOf(mUserInfo.getWeight());
        }
        return weight;

    }

    /**
     * An empty string stands for no stored user, and it is sent as-is in requests that need a user
     * id.
     */
    @Override
    public String getUserId() {
        readCurrentUserInfoFromFile();
        String userId = "";
        if (mUserInfo != null) {
            userId = mUserInfo.getUid();
        }
        return userId;
    }

    /**
     * With no stored profile, requests made before login (login, preRegister, register) carry the
     * constant Constant.Values.TOKEN.
     */
    @Override
    public String getToken() {
        readCurrentUserInfoFromFile();
        String token = Constant.Values.TOKEN;
        if (mUserInfo != null) {
            token = mUserInfo.getToken();
        }
        return token;
    }

    @Override
    public UserInfo getCurrentUserInfo() {
        readCurrentUserInfoFromFile();
        return mUserInfo;
    }

    @Override
    public void refreshUserInfo() {
        // The id and token are read from storage when the call is built, not when the reply
        // arrives.
        netApi.getUserInfo(getUserId(), getToken()).enqueue(new Callback<ResponseUserInfo>() {
            @Override
            public void onResponse(Call<ResponseUserInfo> call, Response<ResponseUserInfo> response) {
                ResponseUserInfo result = response.body();
                if (result == null){
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_GET_USER_INFO_FAILED,Constant.Values.NET_EMPTY_MESSAGE));
                }else {
                    if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_GET_USER_INFO_FAILED, result.getText()));
                    } else if (result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                        // The fetched profile gets the current uid and token copied onto it before
                        // it replaces the stored one, so those two values stay the same across the
                        // refresh.
                        UserInfo userinfo = result.getData();
                        userinfo.setUid(getUserId());
                        userinfo.setToken(getToken());
                        setCurrentUserInfo(userinfo);
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_GET_USER_INFO_SUCCESS, result.getText()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseUserInfo> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_GET_USER_INFO_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void modifyUserInfo(UserInfo info) {

        // On success the stored profile is not changed directly; the change shows up only once the
        // refresh started below finishes.
        netApi.modifyUserInfo(info, getToken()).enqueue(new Callback<ResponseUserInfo>() {
            @Override
            public void onResponse(Call<ResponseUserInfo> call, Response<ResponseUserInfo> response) {
                ResponseUserInfo result = response.body();
                if (result == null){
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED,Constant.Values.NET_EMPTY_MESSAGE));
                }else {
                    if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED, result.getText()));
                    } else if (result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                        // 更新本地信息    异步调用
                        refreshUserInfo();
                        // This success event is posted before the refresh reply arrives, so
                        // subscribers may still read the old profile until
                        // ACTION_GET_USER_INFO_SUCCESS follows.
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_SUCCESS, result.getText()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseUserInfo> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void modifyUserHeadImage(File file) {
        // A null or missing file returns without a request and without posting any event.
        if (file == null || !file.exists())
            return;
        Log.e("ff",file.getAbsolutePath());
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        Log.e("filename", file.getName());
        // The image goes in a multipart part named "upload", and the uid is sent as a plain part
        // with no media type.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);
        RequestBody uid = RequestBody.create(null, getUserId());
        netApi.modifyUserHeadImage(filePart, uid, getToken()).enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                ResponseEntity result = response.body();
                if (result == null) {
                    // Head image results use the same MODIFY_USER_INFO actions as modifyUserInfo,
                    // so subscribers cannot tell the two apart by action.
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED, Constant.Values.NET_EMPTY_MESSAGE));
                } else {
                    if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED, result.getText()));
                    } else if (result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                        // 更新本地信息    异步调用
                        refreshUserInfo();
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_SUCCESS, result.getText()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_MODIFY_USER_INFO_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });


    }

    @Override
    public void register(UserInfo userInfo) {
        MultipartBody.Part filePart;
        // getHeadImg is treated as a local file path; when no file exists there, null is passed as
        // the image part.
        File file = new File(userInfo.getHeadImg());
        if (file == null || !file.exists()) {
            filePart = null;
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            filePart = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);
        }
        netApi.register(filePart,
                RequestBody.create(null, userInfo.getEmail()),
                RequestBody.create(null, userInfo.getPassword()),
                RequestBody.create(null, userInfo.getNickName()),
                RequestBody.create(null, userInfo.getGender()),
                RequestBody.create(null, userInfo.getHeight() + ""),
                RequestBody.create(null, userInfo.getWeight()),
                RequestBody.create(null, userInfo.getBirthday() + ""),
                RequestBody.create(null, userInfo.getRegion()),
                getToken()).enqueue(new Callback<ResponseUserInfo>() {
            @Override
            public void onResponse(Call<ResponseUserInfo> call, Response<ResponseUserInfo> response) {
                ResponseUserInfo result = response.body();
                if (result == null) {
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_REGISTER_FAILED, Constant.Values.NET_EMPTY_MESSAGE));
                } else {
                    if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_REGISTER_FAILED, result.getText()));
                    } else if (result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                        // The locally entered profile is kept and only its uid and token come from
                        // the reply.
                        userInfo.setUid(result.getData().getUid());
                        userInfo.setToken(result.getData().getToken());
                        // It must be saved before refreshUserInfo runs, because the refresh reads
                        // the user id and token from storage; the refresh then replaces the
                        // locally entered fields with the server's copy.
                        setCurrentUserInfo(userInfo);
                        refreshUserInfo();
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_REGISTER_SUCCESS, result.getText()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseUserInfo> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_REGISTER_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void preRegister(String email) {
        // Changes no local state; only the result events are posted.
        netApi.preRegister(email, getToken()).enqueue(new Callback<ResponseEntity>() {
            @Override
            public void onResponse(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                ResponseEntity result = response.body();
                if (result == null){
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_PRE_REGISTER_FAILED,Constant.Values.NET_EMPTY_MESSAGE));
                }else {
                    if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_PRE_REGISTER_FAILED, result.getText()));
                    } else if (result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                        EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_PRE_REGISTER_SUCCESS, result.getText()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseEntity> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_PRE_REGISTER_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void login(String email, String password) {
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(email);
        userInfo.setPassword(password);
        // The email and password go in a fresh UserInfo body, with whatever token is stored at the
        // time.
        netApi.login(userInfo, getToken()).enqueue(new Callback<ResponseUserInfo>() {
            @Override
            public void onResponse(Call<ResponseUserInfo> call, Response<ResponseUserInfo> response) {
                ResponseUserInfo result = response.body();
                if (result == null) {
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGIN_FAILED, Constant.Values.NET_EMPTY_MESSAGE));
                } else if (result.getCode() != Constant.Values.RESPONSE_SUCCESS) {
                    // Any non-success code is reported with a fixed localized message instead of
                    // the server's text.
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGIN_FAILED, AppContext.getInstance().getString(R.string.username_or_password_error)));
                } else {
                    Log.d("UserInfoBiz", "code == 0" + result.getText());
                    // The reply's data becomes the whole stored profile; unlike refreshUserInfo,
                    // no uid or token is copied in, so they come only from the reply.
                    setCurrentUserInfo(result.getData());
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGIN_SUCCESS, AppContext.getInstance().getString(R.string.login_success)));
                }
            }

            @Override
            public void onFailure(Call<ResponseUserInfo> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGIN_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void logout() {
        netApi.logout(getUserId(), getToken()).enqueue(new Callback<ResponseUserInfo>() {
            @Override
            public void onResponse(Call<ResponseUserInfo> call, Response<ResponseUserInfo> response) {
                ResponseUserInfo result = response.body();
                // The local profile is removed only when the server confirms; on an empty reply,
                // an error code or a network failure the user stays logged in locally.
                if (result != null && result.getCode() == Constant.Values.RESPONSE_SUCCESS) {
                    // mUserInfo is not cleared here; the next getter call rereads preferences and
                    // resets it.
                    removeCurrentUserInfo();
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGOUT_SUCCESS, result.getText()));
                } else {
                    EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGOUT_FAILED, result == null ? Constant.Values.NET_EMPTY_MESSAGE : result.getText()));
                }
            }

            @Override
            public void onFailure(Call<ResponseUserInfo> call, Throwable t) {
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGOUT_FAILED, Constant.Values.NET_ERROR_MESSAGE));
            }
        });
    }

    /**
     * Drops the stored profile without contacting the server; the saved user type is kept because
     * it lives under its own key.
     */
    @Override
    public void clearLocalUserInfo() {
        removeCurrentUserInfo();
    }

    private void readCurrentUserInfoFromFile() {
        // Replaces mUserInfo on every call, so any in-memory change not saved through
        // setCurrentUserInfo or setToken is lost.
        mUserInfo = (UserInfo) PreferenceUtils.getPrefObject(AppContext.getInstance(), "saved_user_info", null);
    }

    private void writeCurrentUserInfoToFile(UserInfo userInfo) {
        PreferenceUtils.setPrefObject(AppContext.getInstance(), "saved_user_info", userInfo);
    }
    private void writeCurrentUserTypeToInteger(int userType) {
        PreferenceUtils.setPrefInt(AppContext.getInstance(), "saved_user_type", userType);
    }

    /**
     * Removes only saved_user_info, so the user type under saved_user_type outlives logout.
     */
    private void removeCurrentUserInfo() {
        PreferenceUtils.removeKey(AppContext.getInstance(), "saved_user_info");
    }

    /**
     * Keeps the field and preferences in step; each successful login, registration and refresh
     * goes through here.
     */
    private UserInfo setCurrentUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        writeCurrentUserInfoToFile(mUserInfo);
        return mUserInfo;
    }

    /**
     * Copies seven profile fields onto the stored profile, leaving its uid, token, password and
     * head image alone; with no stored profile the argument itself is used. The result stays in
     * memory only until the next read.
     */
    private UserInfo updateUserInfo(UserInfo userInfo) {
        readCurrentUserInfoFromFile();

        if (mUserInfo == null) {
            mUserInfo = userInfo;
        }

        mUserInfo.setEmail(userInfo.getEmail());
        mUserInfo.setGender(userInfo.getGender());
        mUserInfo.setBirthday(userInfo.getBirthday());
        mUserInfo.setHeight(userInfo.getHeight());
        mUserInfo.setNickName(userInfo.getNickName());
        mUserInfo.setRegion(userInfo.getRegion());
        mUserInfo.setWeight(userInfo.getWeight());

        return mUserInfo;
    }
}
