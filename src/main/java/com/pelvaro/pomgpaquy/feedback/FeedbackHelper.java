/*
 * Posts a feedback JSON string to a fixed feedback endpoint by queueing a POST JsonRequest on the
 * RequestManager instance for the given context. The reply and any error are only written to the
 * debug log, so callers get no result back.
 */
package com.pelvaro.pomgpaquy.feedback;

import android.content.Context;
import android.util.Log;

import com.leaf.net.RequestManager;
import com.leaf.net.request.Request;
import com.leaf.net.request.json.JsonRequest;
import com.leaf.net.request.listener.ErrorListener;
import com.leaf.net.request.listener.ResponseListener;

import org.json.JSONObject;

public class FeedbackHelper {

    private static final String FEEDBACK_URL = "http://api.example/wp/feedback";

    public static void sendFeedback(Context context, String jsonString) {
        JsonRequest request = new JsonRequest(Request.Method.POST, FEEDBACK_URL, jsonString,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response body is skipped rather than logged.
                        if (response != null) {
                            Log.d("FeedbackHelper", "sendFeedback " + response.toString());
                        }
                    }
                },
                new ErrorListener<String>() {
                    @Override
                    public void onError(String error) {
                        Log.d("FeedbackHelper", "sendFeedback error" + error);
                    }
                }
        );
        RequestManager.getInstance(context).add(request);
    }
}
