package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's AlertDialog (android.support.v7.app.d) under the shortened
 * names the app calls. It hands on to a framework android.app.AlertDialog built by d.a.
 */
public class d {

    private final AlertDialog dialog;

    d(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** AlertDialog.Builder, on android.app.AlertDialog.Builder. */
    public static class a {

        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle(CharSequence). */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setItems(CharSequence[], OnClickListener). */
        public a a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /** create(). */
        public d b() {
            return new d(builder.create());
        }
    }
}
