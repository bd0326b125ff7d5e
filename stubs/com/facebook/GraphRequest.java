// Stand-in for the Facebook SDK's GraphRequest: a request answered by the local Graph stand-in;
// the callback runs later on the main thread, as with a network request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.LocalGraph;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** A request for the user of the token; the callback gets the user object (null on error). */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns a GraphRequestAsyncTask. The answer is worked out at
     * once on the calling thread, and only the callback is posted to the main thread.
     */
    public void executeAsync() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        LocalGraph.Answer answer = LocalGraph.answer(current == null ? null : current.getUserId(),
                accessToken, graphPath, parameters, httpMethod);
        final GraphResponse response = new GraphResponse(url(), answer.object, answer.error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private URL url() {
        try {
            return new URL("https://graph.facebook.com/" + graphPath.replaceAll("^/+", ""));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
