package com.lanrato.riversdk.global.model;

/**
 * Bind state of one platform of the account, for the user-centre page: type ("gp", "fb", "tw",
 * "gc"), is_bind ("1" bound, otherwise not) and the platform's account name.
 */
public class PlatBindInfo {

    private String type;
    private String is_bind;
    private String name;

    public PlatBindInfo(String type, String isBind, String name) {
        this.type = type;
        this.is_bind = isBind;
        this.name = name;
    }
}
