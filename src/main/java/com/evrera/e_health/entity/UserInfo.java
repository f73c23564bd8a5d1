/*
 * Holds a user's account and profile: uid and token, password, birthday, status message, gender,
 * avatar and background images, nickname, introduction, zodiac, counts of followings, followers,
 * messages and sports sessions, region, auth type, email, hobby, height, weight and a list of
 * stypes maps. Gson fills it from JSON keys equal to the field names. Because it is Serializable,
 * the whole object, token and password included, can be passed between components. Each accessor
 * reads or writes one field with no checks or conversions.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserInfo implements Serializable {
    /**
     * Fixed so serialized copies still read back after compatible changes to the fields.
     */
    private static final long serialVersionUID = -4285817611074473525L;

    @SerializedName("uid")
    private String uid;//用户id
    @SerializedName("token")
    private String token;
    @SerializedName("password")
    private String password;
    /**
     * The unit of birthday is not stated here, and an absent key leaves it at 0.
     */
    @SerializedName("birthday")
    private long birthday;//出生日期
    @SerializedName("stateMsg")
    private String stateMsg;//状态消息
    /**
     * gender is a String, so the codes in the note compare as text such as "1", not as ints.
     */
    @SerializedName("gender")
    private String gender;//性别(0:保密；1：男；2：女)
    @SerializedName("headImg")
    private String headImg;//头像地址
    @SerializedName("nickName")
    private String nickName;//昵称
    @SerializedName("introduce")
    private String introduce;//个人简介
    @SerializedName("zodiac")
    private String zodiac;
    @SerializedName("followingCnt")
    private int followingCnt;//关注数量
    /**
     * weight is a String while height is an int, so weight must be parsed before any arithmetic
     * with it.
     */
    @SerializedName("weight")
    private String weight;//体重
    @SerializedName("bgImg")
    private String bgImg;//个人背景图
    @SerializedName("msgCnt")
    private int msgCnt;//消息数量
    @SerializedName("followerCnt")
    private int followerCnt;//粉丝数量
    @SerializedName("scount")
    private int scount;//运动次数
    @SerializedName("region")
    private String region;//地区
    @SerializedName("authType")
    private int authType;//认证类型
    @SerializedName("email")
    private String email;//邮箱
    @SerializedName("hobby")
    private String hobby;//爱好
    @SerializedName("height")
    private int height;//身高
    private List<Map<String,Object>> stypes;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public void setFollowingCnt(int followingCnt) {
        this.followingCnt = followingCnt;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setMsgCnt(int msgCnt) {
        this.msgCnt = msgCnt;
    }

    public void setFollowerCnt(int followerCnt) {
        this.followerCnt = followerCnt;
    }

    public void setScount(int scount) {
        this.scount = scount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getZodiac() {
        return zodiac;
    }

    public int getFollowingCnt() {
        return followingCnt;
    }

    public String getWeight() {
        return weight;
    }

    public String getBgImg() {
        return bgImg;
    }

    public int getMsgCnt() {
        return msgCnt;
    }

    public int getFollowerCnt() {
        return followerCnt;
    }

    public int getScount() {
        return scount;
    }

    public String getRegion() {
        return region;
    }

    public int getAuthType() {
        return authType;
    }

    public String getEmail() {
        return email;
    }

    public String getHobby() {
        return hobby;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public List<Map<String, Object>> getStypes() {
        return stypes;
    }

    public void setStypes(List<Map<String, Object>> stypes) {
        this.stypes = stypes;
    }
}
