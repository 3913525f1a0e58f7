/*
 * Collects free-text feedback and posts it. A tap on send checks the network and the text, builds
 * a JSON object with the text, app name, device brand and version name, and hands it to
 * FeedbackHelper. One second later the inherited handler thanks the user and closes the activity.
 * Views are bound in onCreateView and the click listener is attached in onActivityCreated, so the
 * button exists before the listener is set.
 */
package com.pelvaro.pomgpaquy.feedback;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.util.AppUtils;
import com.pelvaro.pomgpaquy.util.FlurryHelper;
import com.pelvaro.pomgpaquy.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends HandlerFragment {

    private EditText feedbackInput;
    private Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_feedback_layout, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSendListener();
    }

    private void bindViews(View contentView) {
        feedbackInput = (EditText) contentView.findViewById(R.id.sug);
        sendButton = (Button) contentView.findViewById(R.id.send);
    }

    private void setSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap before any check, so attempts rejected for no
                // network or empty text are counted too.
                FlurryHelper.logEvent("feedback_send");
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                String feedback = feedbackInput.getText().toString();
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(getActivity(), getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("feedback", feedback);
                    object.put("app_name", "FileManager");
                    object.put("model", Build.BRAND);
                    object.put("version", AppUtils.getVersionName());
                } catch (JSONException e) {
                }
                FeedbackHelper.sendFeedback(getActivity(), object.toString());
                // The thank-you is scheduled by time, not by the request's outcome, so it appears
                // and the screen closes even if the post fails.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The fragment may have been detached during the one-second delay; with no
                // activity, nothing is shown or finished.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.feedback_thank), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }
}
