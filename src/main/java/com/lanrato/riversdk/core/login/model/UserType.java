/*
 * Lists account types and turns a stored name back into a constant. Empty input maps to NULL_TYPE,
 * and any text that valueOf rejects maps to NORMAL_TYPE.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

/**
 * 用户类型
 */
public enum UserType {

    NULL_TYPE, // 标记空
    NORMAL_TYPE, // 普通账号
    ANYNOMOUS_TYPE, // 匿名用户
    FACEBOOK_TYPE, // facebook账号
    GOOGLE_TYPE, // google账号
    TWITTER_TYPE, // twitter账号
    HUAWEI_TYPE, // 华为账号
    MIGRATE_CODE;

    public static UserType toUserType(String value){
        try{
            if(StringVerifyUtil.isEmpty(value)){
                return UserType.NULL_TYPE;
            } else {
                // valueOf matches the exact constant name and is case-sensitive, so
                // "facebook_type" falls into the catch and yields NORMAL_TYPE.
                return UserType.valueOf(value);
            }

        } catch (Exception e){
            return UserType.NORMAL_TYPE;
        }

    }

}
