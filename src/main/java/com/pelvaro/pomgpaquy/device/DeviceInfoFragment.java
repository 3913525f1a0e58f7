/*
 * Builds a static info page each time the view is created. The model and Android release come from
 * Build, and the storage lines come from StorageInfoProvider, formatted by FormatUtils into the
 * string resources' placeholders. Nothing refreshes later, so the figures are the ones read when
 * the view was inflated.
 */
package com.pelvaro.pomgpaquy.device;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.device.storage.StorageInfoProvider;
import com.pelvaro.pomgpaquy.util.FormatUtils;

/**
 * Drawer page showing the device model, the Android version and the storage total and available.
 */
public class DeviceInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_device_info_layout, container, false);
        ((TextView) rootView.findViewById(R.id.device_model)).setText(getString(R.string.device_model, Build.MODEL));
        ((TextView) rootView.findViewById(R.id.device_android_version)).setText(
                getString(R.string.device_android_version, Build.VERSION.RELEASE));
        // Index 0 is the total and index 1 the available space; without sizes both lines stay empty.
        long[] sizes = StorageInfoProvider.getInstance().getTotalAndAvailableSize();
        // getTotalAndAvailableSize returns null when external storage is not mounted; the length
        // check also guards against an array too short for both indexes.
        if (sizes != null && sizes.length >= 2) {
            ((TextView) rootView.findViewById(R.id.device_storage_total)).setText(
                    getString(R.string.device_storage_total, FormatUtils.formatFileSize(sizes[0])));
            ((TextView) rootView.findViewById(R.id.device_storage_available)).setText(
                    getString(R.string.device_storage_available, FormatUtils.formatFileSize(sizes[1])));
        }
        // The returned view holds whatever text was set above.
        return rootView;
    }
}
