/*
 * Shared base for the fragments that call the API. onAttach creates the Volley queue, so post may
 * only be called once the fragment is attached. post adds the token, hmac and locale, shows the
 * host activity's loading overlay and passes the reply to handleReply, which hides the overlay and
 * drops the reply if the fragment has left its activity. The other helpers turn lecture rows into
 * LectureItem objects and request params, list rows in a ListView and open other screens.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens' fragments: a request queue, the loading overlay of the hosting screen, and
 * posts to the API that hand on the reply of a result 1 and show the message of a result 0.
 */
public class BaseFragment extends Fragment {
    protected RequestQueue requestQueue;
    /**
     * The first timeout is 10000 ms, with one retry and backoff 1.0, so the retry waits 20000 ms
     * and a request can take about 30 s before the error callback runs.
     */
    protected RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
    /** True once the screen's data has loaded. */
    protected boolean ready;

    public interface ReplyListener {
        /**
         * May throw; handleReply catches the exception and shows the network error, while showRows
         * only logs it.
         */
        void onReply(JSONObject reply) throws Exception;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    protected void showLoading(String message) {
        setLoading(View.VISIBLE, message);
    }

    protected void hideLoading() {
        setLoading(View.GONE, "");
    }

    private void setLoading(int visibility, String message) {
        Activity activity = getActivity();
        // Looks the overlay up in the host activity's layout; a detached fragment, or a host
        // without base_loading_wrapper_rl, quietly skips it.
        View wrapper = activity == null ? null : activity.findViewById(R.id.base_loading_wrapper_rl);
        if (wrapper == null) return;
        ((TextView) wrapper.findViewById(R.id.base_loading_message_tv)).setText(message);
        wrapper.setVisibility(visibility);
    }

    /**
     * With finishOnConfirm, the confirm button closes the activity.
     */
    protected void showAlertDialog(final Activity activity, String title, String message, boolean cancelable, final boolean finishOnConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The button always closes the dialog; only with finishOnConfirm does it also finish the
        // activity passed in, which need not be this fragment's own.
        builder.setPositiveButton(activity.getString(R.string.confirm_btn), (dialog, which) -> {
            if (finishOnConfirm) activity.finish();
        });
        if (!activity.isFinishing()) builder.show();
    }

    /**
     * POSTs params with the session token, hmac and locale. A result of 1 goes to listener; a
     * result of 0 shows its localized message, and an invalid token also logs out to the login
     * screen; a transport failure or unreadable reply shows the network error.
     */
    protected void post(String url, final Map<String, String> params, final ReplyListener listener) {
        // The overlay shows before anything else, and both listener paths below hide it again.
        showLoading(getString(R.string.msg_loading));
        // params is changed in place: the caller's map keeps token, hmac and locale afterwards,
        // and any of the caller's own keys with those names are overwritten.
        params.put("token", LoginSession.getInstance(getContext()).getToken());
        params.put("hmac", AppUtils.getHmac());
        params.put("locale", AppUtils.getLocale(getContext()));

        // Volley delivers both callbacks on the main thread, so the UI work in them needs no
        // hand-off.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleReply(response, listener),
                error -> {
                    hideLoading();
                    // isAdded guards getString and getActivity, which throw or return null once
                    // the fragment has left its activity.
                    if (isAdded()) showAlertDialog(getActivity(), getString(R.string.dialog_tag), getString(R.string.network_error), true, false);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                return params;
            }
        };
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    private void handleReply(String response, ReplyListener listener) {
        hideLoading();
        // A reply that arrives after the fragment has left its activity is dropped once the
        // overlay is hidden.
        if (!isAdded()) return;
        try {
            // A body that is not a JSON object throws here and ends in the catch below, as does
            // any exception thrown by listener.
            JSONObject reply = new JSONObject(response);
            // optInt gives 0 for a missing or non-numeric result, so such replies take the error
            // path.
            if (reply.optInt("result") == 1) {
                listener.onReply(reply);
                return;
            }
            String code = reply.optString("result_msg_cd");
            Toast.makeText(getContext(), LocalizedText.getErrorMessage(code, getContext()), Toast.LENGTH_SHORT).show();
            // The match ignores case; a reply without result_msg_cd gives an empty code, which
            // never matches.
            if ("error.api.tokeninvalid".equalsIgnoreCase(code)) {
                LoginSession.getInstance(getContext()).logout();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every screen of the app, so back
                // cannot return to a logged-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            DebugLog.logInfo("응답 처리 실패 : " + e.getMessage());
            showAlertDialog(getActivity(), getString(R.string.dialog_tag), getString(R.string.network_error), true, false);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * True while the fragment is on its screen (added, its view created), also between the
     * screen's onStart and onResume, when Android hands it an activity result.
     */
    public boolean isActive() {
        return isAdded() && getView() != null;
    }

    /**
     * Opens screen, passing on extra under key when it is set, and closes this one.
     */
    protected void leaveFor(Class<?> screen, String key, Parcelable extra) {
        // open runs first, so the new screen starts before this one finishes; the fragment must be
        // attached, since getActivity() is dereferenced.
        open(screen, key, extra);
        getActivity().finish();
    }

    /**
     * Opens screen, passing on extra under key when it is set. CLEAR_TOP without SINGLE_TOP builds
     * a screen that is still underneath anew, so that a list shows what changed above it.
     */
    protected void open(Class<?> screen, String key, Parcelable extra) {
        Intent intent = new Intent(getContext(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null key means no extra, while a set key with a null extra still adds the key with a
        // null value.
        if (key != null) intent.putExtra(key, extra);
        startActivity(intent);
    }

    public interface RowFormatter {
        String format(JSONObject row) throws Exception;
    }

    /**
     * Lists rows in listView, one formatted text each; a tap hands that row to listener.
     */
    protected void showRows(ListView listView, final JSONArray rows, RowFormatter formatter, final ReplyListener listener) throws Exception {
        ArrayList<String> texts = new ArrayList<>();
        // Every row is formatted first; a formatter that throws leaves showRows before the adapter
        // is set, so the list keeps its old content.
        for (int i = 0; i < rows.length(); i++) texts.add(formatter.format(rows.getJSONObject(i)));
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        // The tap position indexes rows directly, which holds because texts has one entry per row
        // in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                listener.onReply(rows.getJSONObject(position));
            } catch (Exception e) {
                // A listener failure on a tap is only logged; no dialog is shown.
                DebugLog.logInfo("목록 선택 처리 실패 : " + e.getMessage());
            }
        });
    }

    /**
     * A lecture (and week) row of the API as a LectureItem.
     */
    protected static LectureItem toLectureItem(JSONObject row) {
        LectureItem item = new LectureItem();
        // optInt and optString never throw: a missing number becomes 0 and a missing text an empty
        // string, so a partial row still gives an item.
        item.lectureNo = row.optInt("lecture_no");
        item.classNo = row.optInt("class_no");
        item.lectureName = row.optString("lecture_nm");
        item.lectureType = row.optString("lecture_type");
        item.lectureWeek = row.optInt("lecture_week");
        item.lectureDate = row.optString("lecture_date");
        item.startTime = row.optString("start_time");
        item.endTime = row.optString("end_time");
        return item;
    }

    /**
     * "093000" as "09:30".
     */
    protected static String formatTime(String time) {
        // Needs at least four characters: "0930" gives "09:30", while "093" or null gives an empty
        // string, and anything after the fourth character is dropped.
        return time != null && time.length() >= 4 ? time.substring(0, 2) + ":" + time.substring(2, 4) : "";
    }

    /**
     * The current term, whose lectures the lecture lists ask for.
     */
    protected Map<String, String> termParams() {
        Map<String, String> params = new HashMap<>();
        // Both values are read from YearTermHolder.current() at call time and sent as decimal
        // text.
        params.put("lecture_year", String.valueOf(YearTermHolder.current().lectureYear));
        params.put("lecture_term", String.valueOf(YearTermHolder.current().lectureTerm));
        return params;
    }

    /**
     * Names one lecture week for the server; a LectureItem without a week sends lecture_week 0.
     */
    protected Map<String, String> lectureParams(LectureItem lecture) {
        Map<String, String> params = new HashMap<>();
        params.put("lecture_no", String.valueOf(lecture.lectureNo));
        params.put("class_no", String.valueOf(lecture.classNo));
        params.put("lecture_week", String.valueOf(lecture.lectureWeek));
        return params;
    }
}
