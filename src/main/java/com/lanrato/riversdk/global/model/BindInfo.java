package com.lanrato.riversdk.global.model;

import java.util.List;

/**
 * The account's platform binds and the direct-login address, sent to the user-centre page as the
 * data of its answers.
 */
public class BindInfo {

    private List<PlatBindInfo> bind_info;
    private String loginPath;

    public void setBind_info(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }
}
