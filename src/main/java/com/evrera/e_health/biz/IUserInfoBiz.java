package com.evrera.e_health.biz;

import com.evrera.e_health.entity.UserInfo;

import java.io.File;

/**
 * Session and profile of the logged-in user. SportDataBizImpl checks isLogin before each request,
 * sends getUserId and getToken with it, and calls refreshUserInfo after a rejected upload.
 */
public interface IUserInfoBiz {

    /**
     * 获取当前登录的用户token
     */
    String getToken();

    /**
     * 设置当前登录的用户token
     *
     * @param token
     */
    UserInfo setToken(String token);

    /**
     * 获取当前登录的userId
     */
    String getUserId();

    /**
     * 获取当前用户的类型
     */
    int getCurrentUserType();

    /**
     * 设置当前用户的类型
     *
     * @param currentUserType
     */
    int setCurrentUserType(int currentUserType);

    /**
     * 获取当前登录的用户信息
     */
    UserInfo getCurrentUserInfo();

    /**
     * 获取当前登录用户的性别
     */
    int getGender();

    /**
     * 获取当前登录用户的年龄
     */
    int getAge();

    /**
     * 获取当前登录用户的身高
     */
    int getHeight();

    /**
     * 获取当前登录用户的体重
     */
    double getWeight();

    /**
     * 是否已经登录
     */
    boolean isLogin();

    /**
     * 用户登出
     */
    void logout();

    /**
     * 清除用户在本地的缓存
     */
    void clearLocalUserInfo();

    /**
     * 注册
     *
     * @param userInfo
     */
    void register(UserInfo userInfo);

    /**
     * 获取注册验证码
     *
     * @param email
     */
    void preRegister(String email);

    /**
     * 登录
     *
     * @param email
     * @param password
     */
    void login(String email, String password);

    /**
     * 刷新用户信息
     */
    void refreshUserInfo();

    /**
     * 修改用户头像
     */
    void modifyUserHeadImage(File file);

    /**
     * 修改用户信息
     */
    void modifyUserInfo(UserInfo userInfo);
}
