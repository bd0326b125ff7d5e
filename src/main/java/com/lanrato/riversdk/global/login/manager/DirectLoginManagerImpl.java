/*
 * Direct-login mode whose autoLogin restores the stored user type and replays it through
 * doLoginAction with no DataBundle.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.Map;

/**
 * 直接的MAC登录Model
 * MAC 模式
 */
public class DirectLoginManagerImpl extends BaseLoginManager {

    @Override
    public void autoLogin(Activity context, ResultCallback<Map<String, String>> loginCallback) {
        final String userTypeName = GlobalLoginDao.getInstance().getUserType(context);
        final UserType userType;
        // Empty or NULL_TYPE stored values fall back to anonymous login. A stored MIGRATE_CODE is
        // also replaced by anonymous and saved, because migrateCodeLogin needs a DataBundle and
        // null is passed below.
        if (StringVerifyUtil.isEmpty(userTypeName) || UserType.NULL_TYPE.toString().equals(userTypeName)) {
            userType = UserType.ANYNOMOUS_TYPE;
        } else {
            userType = UserType.toUserType(userTypeName);
        }
        UserType updateType = userType;
        if(userType == UserType.MIGRATE_CODE){
            updateType = UserType.ANYNOMOUS_TYPE;
            GlobalLoginDao.getInstance().setUserType(context,updateType);
        }
        doLoginAction(context, updateType, null, loginCallback);
    }
}
