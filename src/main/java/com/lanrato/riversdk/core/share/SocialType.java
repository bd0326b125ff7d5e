package com.lanrato.riversdk.core.share;

/**
 * Where a link is shared to by SocialShareManager.shareToSocialApp.
 */
public enum SocialType {
    FACEBOOK_TYPE,
    MESSENGER_TYPE,
    LINE_TYPE
}
