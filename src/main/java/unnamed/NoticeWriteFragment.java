/*
 * Composes a notice: a spinner of the professor's lectures, a title, a text and one optional file.
 * refresh() loads the lectures with the term parameters and keeps the JSON array, so the spinner
 * position picks the same row when sending. pickFile() opens the system chooser from the host
 * activity with request code 1818, and the activity must pass the returned intent to handleResult.
 * handleResult reads the whole file, keeps it as Base64 and records its name. send() checks the
 * fields, posts lecture, class, text and file, then leaves for the notice list.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a notice to the students of one of the professor's lectures, with an optional file that
 * the system's picker hands back through request code 1818.
 */
public class NoticeWriteFragment extends BaseFragment {
    private Spinner lectureSpinner;
    private EditText titleInput, contentInput;
    private TextView fileText;
    /**
     * Starts empty, so send() finds no lecture and refuses until the list arrives.
     */
    private JSONArray lectures = new JSONArray();
    /**
     * Both stay "" until a file is picked and are sent as empty strings when there is none.
     */
    private String fileName = "";
    private String fileData = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_write_fragment, container, false);
        lectureSpinner = rootView.findViewById(R.id.notice_write_lecture_sp);
        titleInput = rootView.findViewById(R.id.notice_write_title_et);
        contentInput = rootView.findViewById(R.id.notice_write_content_et);
        fileText = rootView.findViewById(R.id.notice_write_file_tv);
        rootView.findViewById(R.id.notice_write_attach_btn).setOnClickListener(v -> pickFile());
        rootView.findViewById(R.id.notice_write_send_btn).setOnClickListener(v -> send());
        refresh();
        return rootView;
    }

    /**
     * Reloads the lectures the notice can go to.
     */
    public void refresh() {
        post(ApiConfig.baseUrl + "/api/pro/selectMyLectureList.do", termParams(), reply -> {
            lectures = reply.getJSONArray("value");
            ArrayList<String> names = new ArrayList<>();
            // Names are added in array order, so spinner positions match array indexes.
            for (int i = 0; i < lectures.length(); i++) names.add(lectures.getJSONObject(i).getString("lecture_nm"));
            lectureSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names));
        });
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Started on the activity rather than the fragment, so the result reaches the activity's
        // onActivityResult with this code, not this fragment's.
        getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.notice_attach)), 1818);
    }

    /**
     * Keeps the picked file and shows its name.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        // A cancelled pick gives no intent or no uri, and any earlier file is kept.
        if (uri == null) return;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The file is read fully into memory. Base64 makes the text about a third larger: 3000
            // bytes become 4000 characters, and NO_WRAP keeps them on one line.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            fileData = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // The name the picker's provider gives for the link, else the link's last part.
            fileName = uri.getLastPathSegment();
            try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) fileName = cursor.getString(0);
            }
            fileText.setText(fileName);
        } catch (Exception e) {
            // Any failure while opening, reading or querying the file lands here and shows the
            // not-found toast.
            Toast.makeText(getContext(), getString(R.string.error_api_file_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void send() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // optJSONObject gives null for an out-of-range position, including the spinner's -1 when
        // nothing is selected, so that case is caught below.
        JSONObject lecture = lectures.optJSONObject(lectureSpinner.getSelectedItemPosition());
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || lecture == null) {
            Toast.makeText(getContext(), getString(R.string.msg_input_notice), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lecture_no", lecture.optString("lecture_no"));
        params.put("class_no", lecture.optString("class_no"));
        params.put("title", title);
        params.put("content", content);
        params.put("file_name", fileName);
        params.put("file_data", fileData);
        post(ApiConfig.baseUrl + "/api/pro/insertNotice.do", params, reply -> handleBack());
    }

    /**
     * Leaves for the notice list without sending.
     */
    public void handleBack() {
        // Also called once the server accepts a sent notice.
        leaveFor(NoticeListActivity.class, null, null);
    }
}
