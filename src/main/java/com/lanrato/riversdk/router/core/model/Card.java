/*
 * Holds one route request: its path, group, extras bundle, intent-style flags, action and service
 * reference. Each setter returns the same card so calls chain, and the navigation methods hand the
 * finished card to the RiverRouter singleton. Fields are plain and unsynchronized, so one card is
 * built and sent from one place.
 */
package com.lanrato.riversdk.router.core.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.utils.JSONUtils;

import java.io.Serializable;

public class Card extends RouteInfo {

    private Bundle bundle;
    private IServices services;
	/**
	 * -1 means no flags; the first addFlags replaces it, as withFlags does.
	 */
	private int flags = -1;
    private String action;

    public Card() {
        this(null, null);
    }

    public Card(String routePath, String group) {
        this(routePath, group, null);
    }

    public Card(String routePath, String group, Bundle bundle) {
        setPath(routePath);
        setGroup(group);
        // A null bundle becomes an empty Bundle, so the with* methods never write into null.
        this.bundle = (null == bundle ? new Bundle() : bundle);
    }

    public Bundle getExtras() {
        return this.bundle;
    }
    
    /**
     * Swaps in the given bundle, dropping extras added earlier, while with(null) keeps the current
     * one.
     */
    public Card with(Bundle bundle) {
        if (null != bundle) {
            this.bundle = bundle;
        }
        return this;
    }

    public IServices getServices() {
        return services;
    }

    public Card setServices(IServices services) {
        this.services = services;
        return this;
    }

    public Card withObject(String key, Object value) {
        // Stores the value as Gson JSON text, so the receiver must parse it back; a null value is
        // stored as an empty string.
        this.bundle.putString(key, JSONUtils.obj2Json(value));
        return this;
    }

    public Card withString(String key, String value) {
        this.bundle.putString(key, value);
        return this;
    }
    

    public Card withBoolean(String key, boolean value) {
        this.bundle.putBoolean(key, value);
        return this;
    }


    public Card withInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Card withParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public Card withSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public Card withBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

	public String getAction() {
        return action;
    }

    public Card withAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * Overwrites any flags gathered by addFlags, and passing -1 resets the card to having no
     * flags.
     */
    public Card withFlags(int flag) {
        this.flags = flag;
        return this;
    }

	public Card addFlags(int flags) {
        // Example: flags -1, addFlags(0x10) gives 0x10, then addFlags(0x4) gives 0x14.
        this.flags = (-1 == this.flags) ? flags : this.flags | flags;
        return this;
    }

    public int getFlags() {
        return flags;
    }
    /**
     * Passes a null context and a null callback down the chain.
     */
    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return navigation(context, null);
    }

    public Object navigation(Context context, NavigationCallback navigationCallback) {
        // Always routes through the RiverRouter singleton with this card and -1 as the third
        // argument.
        return RiverRouter.getInstance().navigation(context, this, -1, navigationCallback);
    }
}
