// Stand-in for the Tencent COS SDK's LogServerProxy: owns the SDK's log server, which the service
// registers for the application's activity lifecycle callbacks.
package com.tencent.cos.xml;

import android.app.Application;

import com.tencent.qcloud.logutils.LogServer;

/**
 * Singleton holding the one log server.
 */
public class LogServerProxy {

    private static final LogServerProxy instance = new LogServerProxy();

    private final LogServer logServer = new LogServer();

    private boolean attached;

    public static LogServerProxy getInstance() {
        return instance;
    }

    /**
     * Registers the log server with application, once.
     */
    synchronized void attach(Application application) {
        if (!attached) {
            application.registerActivityLifecycleCallbacks(logServer);
            attached = true;
        }
    }
}
