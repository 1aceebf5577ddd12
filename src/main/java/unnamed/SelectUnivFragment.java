/*
 * Lists the universities returned by the configured server's univList endpoint. On a tap it stores
 * the chosen one's name and URLs both in the static ApiConfig fields and in AppPrefs, then
 * finishes the hosting activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import java.util.HashMap;

/**
 * The universities that the server at AppPrefs' server URL offers. A tap stores the chosen
 * university's URLs and returns to the login screen.
 */
public class SelectUnivFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        // Loads as soon as the view exists; listView is assigned first because the reply callback
        // fills it.
        refresh();
        return rootView;
    }

    public void refresh() {
        post(AppPrefs.getInstance(getContext()).getServerUrl() + "/api/univList.do", new HashMap<>(), reply -> {
            showRows(listView, reply.getJSONArray("value"), univ -> univ.getString("univ_nm"), univ -> {
                // ApiConfig is set before setUniv, so later requests in this process use the new
                // university at once; optString gives an empty string for a missing key.
                ApiConfig.baseUrl = univ.optString("base_url");
                ApiConfig.apiUrl = univ.optString("api_url");
                AppPrefs.getInstance(getContext()).setUniv(univ.optString("univ_nm"), ApiConfig.baseUrl, ApiConfig.apiUrl);
                getActivity().finish();
            });
        });
    }
}
