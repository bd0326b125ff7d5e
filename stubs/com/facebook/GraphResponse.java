// Stand-in for the Facebook SDK's GraphResponse: the answer of the local Graph stand-in, with a
// connection object that reports the HTTP status (200, or 400 with an error).
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
    private static final int HTTP_OK = 200;
    private static final int HTTP_BAD_REQUEST = 400;

    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(URL url, JSONObject jsonObject, FacebookRequestError error) {
        this.connection = new AnsweredConnection(url, error == null ? HTTP_OK : HTTP_BAD_REQUEST);
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /** The answered object, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** A connection that has already been answered locally, holding only its status. */
    private static final class AnsweredConnection extends HttpURLConnection {
        AnsweredConnection(URL url, int code) {
            super(url);
            responseCode = code;
            connected = true;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
