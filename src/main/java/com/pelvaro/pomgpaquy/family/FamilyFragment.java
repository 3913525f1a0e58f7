/*
 * Shows one button that either opens the target package, if it is installed, or sends the user to
 * a store page for it. A click only posts a message code to the handler inherited from
 * HandlerFragment. onMessage then acts on that code: 1 launches the package, 2 opens its Google
 * Play page, and 3 opens a web store page in the browser. The install state is read once in
 * onActivityCreated, after onCreateView has bound the button.
 */
package com.pelvaro.pomgpaquy.family;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.util.AppUtils;
import com.pelvaro.pomgpaquy.util.FlurryHelper;

public class FamilyFragment extends HandlerFragment {

    private Button actionButton;
    /**
     * Set only in onActivityCreated and false until then, so a click before that takes one of the
     * store paths.
     */
    private boolean wallpaperInstalled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_family_layout,
                container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked once each time the activity is created, so installing the package later changes
        // neither the label nor the click action until this runs again.
        wallpaperInstalled = AppUtils.isPackageInstalled("com.leaf.wallpaper");
        if (wallpaperInstalled) {
            actionButton.setText(getString(R.string.drawer_open));
        }
    }

    private void initViews(View parent) {
        actionButton = (Button) parent.findViewById(R.id.app_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wallpaperInstalled) {
                    if (AppUtils.isPackageInstalled("com.android.vending")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        FlurryHelper.logEvent("my_play_video");
    }

    @Override
    protected void onMessage(Message msg) {
        // Drops messages that arrive while the fragment is not attached to an activity.
        if (!FamilyFragment.this.isAdded()) {
            return;
        }
        switch (msg.what) {
        case 1:
            AppUtils.launchApp(LeafApplication.getAppContext(), "com.leaf.wallpaper");
            break;
        case 2:
            GooglePlayHelper.openInGooglePlay("com.leaf.wallpaper", "https://play.google.com/store/apps/details?id=com.leaf.wallpaper");
            break;
        case 3:
            GooglePlayHelper.openInBrowser(LeafApplication.getAppContext(), "com.leaf.wallpaper", "http://app.mi.com/details?id=com.leaf.wallpaper");
            break;
        default:
            break;
        }
    }
}
