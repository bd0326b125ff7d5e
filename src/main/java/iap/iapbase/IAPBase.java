/*
 * Routes in-app purchase calls from one shared object to per-channel implementations and relays
 * their results to a single listener. Channels register an implementation class under a key, and
 * Init turns each class into a live instance, so Register must come before Init. SetUserInfo,
 * Refresh, RequestRemoteProduct, OnActivityResult and Uninit go to every live instance. GetInfo,
 * Purchase and Finish go to one instance, chosen by the "channel" field of a JSON string.
 * Implementations report back through the On* methods, which forward to the listener if one is
 * set.
 */
package iap.iapbase;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class IAPBase
{
    /**
     * Maps channel key to implementation class; Register writes it and only Init reads it.
     */
    private HashMap<String, Class> m_classes = new HashMap<String, Class>();
    /**
     * Live instances by channel; broadcasts and lookups see only channels present here, so nothing
     * reaches a channel before Init or after Uninit.
     */
    private HashMap<String, IAPInterface> m_instances = new HashMap<String, IAPInterface>();

    /**
     * Created lazily on the first Instance call.
     */
    private static IAPBase s_instance;
    private Activity m_currentActivity;
    private IAPBaseListener m_listener;

    /**
     * Stored and returned as given; no other code in this class reads it.
     */
    private String worldId = "";

    public String getWorldId() {
        return worldId;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public static IAPBase Instance(){
        if (s_instance == null)
        {
            s_instance = new IAPBase();
        }

        return s_instance;
    }

    public Activity CurrentActivity()
    {
        return m_currentActivity;
    }

    public void SetCurrentActivity(Activity currentActivity)
    {
        m_currentActivity = currentActivity;
    }

    public void SetListener(IAPBaseListener listener)
    {
        m_listener = listener;
    }

    public void Register(String channel, Class cls)
    {
        // Writes into the singleton's map rather than this object's, so a class registered through
        // any IAPBase reference reaches the shared one.
        Instance().m_classes.put(channel, cls);
    }

    public void Init()
    {
        Set<String> channels = m_classes.keySet();
        for(String channel : channels)
        {
            try {
                Class cls = m_classes.get(channel);
                // Needs a public no-argument constructor, and the class must implement
                // IAPInterface; otherwise the exception is caught and the channel skipped.
                IAPInterface iap = (IAPInterface)cls.newInstance();
                if (iap != null)
                {
                    // Stored before its Init runs, so if Init throws, the instance stays
                    // registered even though the catch skips it.
                    m_instances.put(channel, iap);
                    iap.Init();
                }
            } catch (Exception e)
            {
                // channels that cannot be instantiated are skipped
            }
        }
    }

    public void Uninit()
    {
        Collection<IAPInterface> iaps = m_instances.values();
        for(IAPInterface iap : iaps)
        {
            iap.Uninit();
        }
        // Cleared after every Uninit call, so later broadcasts reach no channel until Init runs
        // again.
        m_instances.clear();
    }

    public void SetUserInfo(String info)
    {
        Collection<IAPInterface> iaps = m_instances.values();
        for(IAPInterface iap : iaps)
        {
            iap.SetUserInfo(info);
        }
    }

    public void Refresh()
    {
        Collection<IAPInterface> iaps = m_instances.values();
        for(IAPInterface iap : iaps)
        {
            iap.Refresh();
        }
    }

    public void RequestRemoteProduct(String products){
        Collection<IAPInterface> iaps = m_instances.values();
        for(IAPInterface iap : iaps)
        {
            iap.RequestRemoteProduct(products);
        }
    }

    public void GetInfo(String sku)
    {
        IAPInterface iap = DeduceInstance(sku);
        if (iap != null)
        {
            iap.GetInfo(sku);
        }
    }

    public IAPInterface GetInstance(String channel)
    {
        try {
            // A HashMap lookup; an unregistered channel yields null rather than an exception.
            return m_instances.get(channel);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private IAPInterface DeduceInstance(String sku)
    {
        try {
            // For example, {"channel":"a","id":"x"} selects the instance registered as "a".
            // Invalid JSON or a missing "channel" throws JSONException, which is logged and turns
            // into null.
            JSONObject json = new JSONObject(sku);
            String channel = json.getString("channel");
            return GetInstance(channel);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void Purchase(String sku)
    {
        IAPInterface iap = DeduceInstance(sku);
        if (iap != null)
        {
            iap.Purchase(sku);
        }
        else
        {
            // An unmatched channel is reported to the listener as a failure with an empty reason.
            OnPurchaseFailed("");
        }
    }

    public void Finish(String plainProductInfo)
    {
        IAPInterface iap = DeduceInstance(plainProductInfo);
        if (iap != null)
        {
            // Unlike Purchase, an unmatched channel here is dropped without any callback.
            iap.Finish(plainProductInfo);
        }
    }

    public void OnActivityResult (int requestCode, int resultCode, Intent data)
    {
        Collection<IAPInterface> iaps = m_instances.values();
        for(IAPInterface iap : iaps)
        {
            // Every instance sees every activity result, so each must filter by requestCode
            // itself.
            iap.OnActivityResult(requestCode, resultCode, data);
        }
    }

    public void OnRemoteProduct(String products){
        // Each On* callback is dropped silently while no listener is set.
        if (m_listener != null) {
            m_listener.OnRemoteProduct(products);
        }
    }

    public void OnRemoteProductFailed(String reason){
        if (m_listener != null) {
            m_listener.OnRemoteProductFailed(reason);
        }
    }

    public void OnPurchase(String sku)
    {
        if (m_listener != null) {
            m_listener.OnPurchase(sku);
        }
    }

    public void OnPurchaseFailed(String reason)
    {
        if (m_listener != null) {
            m_listener.OnPurchaseFailed(reason);
        }
    }

    public void OnGetInfo(String productInfo)
    {
        if (m_listener != null) {
            m_listener.OnGetInfo(productInfo);
        }
    }

    /**
     * Wraps the reason as JSON, for example "timeout" becomes {"reason":"timeout"}; a null reason
     * gives an empty string.
     */
    public String BuildFailedReaseon(String reason)
    {
        String result = "";
        if (reason != null) {
            HashMap<String, String> object = new HashMap<String, String>();
            object.put("reason", reason);
            result = new Gson().toJson(object);
        }

        return result;
    }
}
