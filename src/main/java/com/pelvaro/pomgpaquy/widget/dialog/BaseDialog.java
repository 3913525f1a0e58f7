package com.pelvaro.pomgpaquy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Dialog without a title whose content is the view the subclass builds in createView. The view is
 * built when the dialog is first shown, so subclasses may set their fields after super(context).
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
    }

    /**
     * The dialog's content.
     */
    protected abstract View createView();
}
