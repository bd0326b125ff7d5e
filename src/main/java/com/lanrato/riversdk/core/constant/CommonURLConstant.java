package com.lanrato.riversdk.core.constant;

/**
 * Base of a channel's URL constants (GlobalUrlConstant), which define the hosts and paths of
 * their own servers.
 */
public class CommonURLConstant {
}
