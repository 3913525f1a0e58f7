package com.leaf.net.request.json;

import com.leaf.net.request.Request;
import com.leaf.net.request.listener.ErrorListener;
import com.leaf.net.request.listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app maker's HTTP library (com.leaf.net): sends a JSON text and hands the
 * reply, parsed as a JSON object, to the response listener; a reply that is no JSON object goes
 * to the error listener.
 */
public class JsonRequest extends Request {

    private final String body;
    private final ResponseListener<JSONObject> responseListener;
    private final ErrorListener<String> errorListener;

    public JsonRequest(int method, String url, String body, ResponseListener<JSONObject> responseListener,
                       ErrorListener<String> errorListener) {
        super(method, url);
        this.body = body;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public void deliverResponse(String reply) {
        JSONObject response;
        try {
            response = new JSONObject(reply);
        } catch (JSONException e) {
            deliverError("reply is no JSON object: " + e.getMessage());
            return;
        }
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(String error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }
}
