package com.pelvaro.pomgpaquy.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvaro.pomgpaquy.R;

/**
 * A spinner shown while work runs; the user can't cancel it. dismiss may be called from a worker
 * thread.
 */
public class LoadingDialog extends BaseDialog {

    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
    }
}
