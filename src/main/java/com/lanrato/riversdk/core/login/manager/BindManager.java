package com.lanrato.riversdk.core.login.manager;

/**
 * Base of a channel's account bind manager (GlobalBindManagerImpl), which binds and unbinds the
 * third-party platforms of the logged-in account.
 */
public abstract class BindManager {
}
