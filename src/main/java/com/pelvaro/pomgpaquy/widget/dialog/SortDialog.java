package com.pelvaro.pomgpaquy.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.pelvaro.pomgpaquy.R;

/**
 * Lets the user pick the sort order: 0 type, 1 name, 2 size, 3 date. The current one is checked; a
 * pick is passed to the listener and closes the dialog.
 */
public class SortDialog extends BaseDialog {

    /**
     * Receives the picked sort type.
     */
    public interface SortListener {
        void onSort(int type);
    }

    // Index in this array is the sort type.
    private static final int[] CHOICE_IDS = {R.id.sort_type, R.id.sort_name, R.id.sort_size,
            R.id.sort_date};

    private Context context;
    private int currentType;
    private SortListener listener;

    public SortDialog(Context context, int currentType, SortListener listener) {
        super(context);
        this.context = context;
        this.currentType = currentType;
        this.listener = listener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sort_layout, null);
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            final int type = i;
            RadioButton choice = (RadioButton) view.findViewById(CHOICE_IDS[i]);
            choice.setChecked(i == currentType);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onSort(type);
                    }
                }
            });
        }
        return view;
    }
}
