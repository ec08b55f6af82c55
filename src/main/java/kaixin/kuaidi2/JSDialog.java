/*
 * Shows a given layout as a styled Dialog whose cancel and OK views both send their clicks to one
 * listener. The listener tells the two apart by the view it receives.
 */
package kaixin.kuaidi2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class JSDialog extends Dialog implements View.OnClickListener {
    private LeaveMyDialogListener listener;

    public interface LeaveMyDialogListener {
        void onClick(View view);
    }

    //宽高为0时按布局本身的大小显示
    public JSDialog(Context context, int width, int height, View layout, int style, LeaveMyDialogListener listener) {
        super(context, style);
        this.listener = listener;
        setContentView(layout);
        // The layout must contain views with the ids textView_canel and textview_ok. Otherwise
        // findViewById returns null and the constructor throws.
        layout.findViewById(R.id.textView_canel).setOnClickListener(this);
        layout.findViewById(R.id.textview_ok).setOnClickListener(this);
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }
}
