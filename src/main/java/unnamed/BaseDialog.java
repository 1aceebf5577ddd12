/*
 * Gives each dialog its own Volley queue, created with the dialog, and one retry policy for
 * subclasses to set on their requests. The first attempt waits 10000 ms and the single retry waits
 * 20000 ms.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * A dialog with its own request queue and the app's 10 s retry policy.
 */
public class BaseDialog extends Dialog {
    private final RequestQueue requestQueue;
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);

    public BaseDialog(Context context) {
        super(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    protected RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
