/*
 * Drives a professor's lecture lookup screen through a chain of POST requests and Handler
 * messages. On creation it loads the year/term list into the shared YearTermHolder list, sorts it
 * by sequence number, and then asks the server for the current lecture of the term that
 * YearTermHolder.current() yields. One lecture opens its student list directly, several show a
 * chooser dialog, and none opens the lecture list screen. Each of those screen changes also
 * finishes the host activity. Every request carries the login token, an HMAC and the locale, and
 * an invalid-token reply logs out and restarts at the login screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.YearTermItem;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each network callback and dialog click posts a message to the handler rather than acting inline,
 * so the steps run one after another on the handler's thread.
 */
public class LectureFindFragment extends BaseFragment {

    /**
     * Message codes that the handler switches on; each value must stay distinct, because two equal
     * codes would send both kinds of message to the same branch.
     */
    private final int msgSelectYearTerm = 1;
    private final int msgCurrentLecture = 2;
    private final int msgMyLectureList = 3;
    private final int msgLectureItem = 4;

    public LectureFindFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with a null parent, so it is not attached here and the fragment
        // manager attaches it when it returns.
        View rootView = inflater.inflate(R.layout.find_fragment, null);

        // The first request starts as soon as the view exists, so loading begins every time the
        // view is created.
        triggerLoad(rootView);

        return rootView;
    }


    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment, so handleMessage runs there and can touch views and start activities; the order
     * year terms, then current lecture, then navigation is enforced by each step posting the next
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgSelectYearTerm:
                    // Step one: the year/term request, whose success path posts msgCurrentLecture.
                    fetchYearTerms();

                    break;
                case msgCurrentLecture:
                    // Step two: the current-lecture request, which needs YearTermHolder to be
                    // filled by step one first.
                    fetchCurrentLecture();

                    break;
                case msgMyLectureList:
                    openMyLectureList();

                    break;
                case msgLectureItem:
                    // Guards the cast: a message whose obj is null or of another type is dropped
                    // without navigating.
                    if (!(msg.obj instanceof LectureItem)) break;

                    LectureItem lectureItem = (LectureItem) msg.obj;
                    openLectureStudents(lectureItem);

                    break;
            }
        }
    };


    /**
     * Only posts the first message and does not read rootView, so the load is started through the
     * handler queue rather than called directly.
     */
    private void triggerLoad(View rootView) {

        handler.sendEmptyMessage(msgSelectYearTerm);
    }


    private void openLectureStudents(LectureItem lectureItem) {

        // The chosen lecture travels in the "LECTURE_DATA" extra; the receiving activity must read
        // the same key.
        Intent openStudents = new Intent(getContext(), LectureStudentListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LectureStudentListActivity in the back
        // stack and removes the activities above it instead of stacking a second copy.
        openStudents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openStudents.putExtra("LECTURE_DATA", lectureItem);
        startActivity(openStudents);

        // The host activity is finished right after the new one starts, so pressing back does not
        // return to this lookup screen.
        getActivity().finish();
    }

    /**
     * Same flags and finishing as openLectureStudents, but with no extra; used both for the
     * empty-lecture case and for the chooser's first entry.
     */
    private void openMyLectureList() {

        Intent openLectureList = new Intent(getContext(), MyLectureListActivity.class);
        openLectureList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(openLectureList);
        getActivity().finish();
    }


    /**
     * Builds a list dialog whose first row leads to the lecture list screen and whose later rows
     * are the lectures, each labelled with its name and its start and end time.
     */
    private void showLectureChooser(JSONArray list) {

        // A null list or a list of one lecture shows nothing; the only caller passes lists longer
        // than one, since a single lecture is opened directly.
        if (list == null || list.length() <= 1) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.msg_select_one_lecture));

        // One extra row sits in front of the lectures, so every lecture's row index is its list
        // index plus forwardingItem.length, which is 1.
        String[] forwardingItem = new String[1];
        forwardingItem[0] = getString(R.string.msg_duplicated_lecture_move_to_my_lecture);

        // For 3 lectures the array has 1 + 3 = 4 slots: slot 0 holds the forwarding row and slots
        // 1 to 3 hold the lectures.
        String[] items = new String[forwardingItem.length + list.length()];
        items[0] = forwardingItem[0];
        try {
            for(int i=0; i<list.length(); i++) {
                // These reads sit outside the inner try, so a lecture missing one of the three
                // keys jumps to the outer catch and no dialog is shown at all.
                String lectureName = list.getJSONObject(i).getString("lecture_nm");
                String startTime = list.getJSONObject(i).getString("start_time");
                String endTime = list.getJSONObject(i).getString("end_time");
                // A new formatter is made for each lecture because applyPattern below switches it
                // to output form; reusing one would parse the next lecture's times with "HH:mm".
                SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                try {
                    Date startDate = sdf.parse(startTime);
                    Date endDate = sdf.parse(endTime);
                    // Times arrive as six digits, hour, minute and second, so "093000" parses and
                    // is formatted as "09:30".
                    sdf.applyPattern("HH:mm");
                    startTime = sdf.format(startDate);
                    endTime = sdf.format(endDate);
                    // For name "Physics" with start "090000" and end "103000" the row reads
                    // "Physics [09:00 ~ 10:30]".
                    items[forwardingItem.length + i] =
                        AppUtils.concat(lectureName, " [", startTime, " ~ ", endTime + "]");
                } catch (Exception ex) {
                    // A start or end time that fails to parse is logged, the entry shows the
                    // lecture name alone, and the loop moves on to the next lecture.
                    DebugLog.logInfo("날짜 파싱 실패 : " + ex.getMessage());
                    items[forwardingItem.length + i] = lectureName;
                }
            }

            // The click index counts rows in the dialog, including the forwarding row at index 0.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    /** 본래 기능으로 회귀 */
                    if (which == 0) {
                        handler.sendEmptyMessage(msgMyLectureList);

                    /** 자동 이동한 경우 */
                    } else {

                        // If one of the reads below throws, the half-filled item is still sent,
                        // with its unread fields left at the values the LectureItem constructor
                        // gives them.
                        LectureItem lectureItem = new LectureItem();
                        try {
                            // Subtracting the one forwarding row maps the dialog row back to the
                            // JSON index; with 3 lectures, a click on row 2 reads list element 1.
                            lectureItem.lectureNo = list.getJSONObject(which - forwardingItem.length).getInt("lecture_no");
                            lectureItem.classNo = list.getJSONObject(which - forwardingItem.length).getInt("class_no");
                            lectureItem.lectureName = list.getJSONObject(which - forwardingItem.length).getString("lecture_nm");
                            lectureItem.lectureWeek = list.getJSONObject(which - forwardingItem.length).getInt("lecture_week");
                            lectureItem.startTime = list.getJSONObject(which - forwardingItem.length).getString("start_time");
                            lectureItem.endTime = list.getJSONObject(which - forwardingItem.length).getString("end_time");
                        } catch (Exception ex) {
                            DebugLog.logInfo("자동 이동 대상 강의 json 파싱 실패 #2 : " + ex.getMessage());
                        }
                        // Posting through the handler rather than calling openLectureStudents here
                        // keeps navigation on the same path as the single-lecture case.
                        handler.sendMessage(Message.obtain(handler, msgLectureItem, lectureItem));
                    }
                }
            });

            // Showing happens inside the try, so any failure while building the rows means no
            // dialog appears.
            builder.show();
        } catch (Exception ex) {
            // Logged only; the user sees no message, and no further request or navigation follows
            // from this screen.
            DebugLog.logInfo("자동 이동 대상 강의 json 파싱 실패 #1 : " + ex.getMessage());
        }
    }


    /**
     * Sends the year/term request; on success it refills the shared list and posts
     * msgCurrentLecture, and on failure it offers a dialog whose retry calls this method again.
     */
    private void fetchYearTerms() {

        // The loading indicator is hidden in the parse finally block or in the error listener, so
        // every reply that reaches either one hides it.
        showLoading(getString(R.string.msg_select_year_term));

        // A POST, so the values from getParams below are sent as form fields.
        StringRequest yearTermRequest = new StringRequest(Request.Method.POST,
                                                      ApiConfig.baseUrl + "/api/pro/selectYearTerm.do",
                                                      new Response.Listener<String>() {
                                                          @Override
                                                          public void onResponse(String response) {
                                                              parseYearTermResponse(response);
                                                          }

                                                          public void parseYearTermResponse(String response) {
                                                              try {

                                                                  // A body that is not valid JSON throws here and ends
                                                                  // in the catch below, which shows the network error
                                                                  // text with a retry button.
                                                                  JSONObject mainNode = new JSONObject(response);
                                                                  // optInt gives 0 when "result" is missing or not a
                                                                  // number, so such a reply takes the case 0 path; any
                                                                  // other value matches no case and only hides the
                                                                  // loader.
                                                                  int result = mainNode.optInt("result");

                                                                  switch (result) {

                                                                      case 1: {

                                                                          // optJSONArray returns null when "value" is missing
                                                                          // or not an array, and that case is handled the same
                                                                          // way as an empty array.
                                                                          JSONArray jsonMainNode = mainNode.optJSONArray("value");
                                                                          if (jsonMainNode != null && jsonMainNode.length() > 0) {

                                                                              // The shared list is cleared only once a non-empty
                                                                              // array has arrived, so an empty reply leaves the
                                                                              // previous terms in place.
                                                                              YearTermHolder.yearTerms.clear();

                                                                              for (int i = 0; i < jsonMainNode.length(); i++) {
                                                                                  YearTermItem yearTermItem = new YearTermItem();
                                                                                  // getInt and getString throw on a missing key, which
                                                                                  // abandons the loop with the list only partly filled
                                                                                  // and goes to the catch and its retry dialog.
                                                                                  yearTermItem.seq = jsonMainNode.getJSONObject(i).getInt("seq");
                                                                                  yearTermItem.lectureYear = jsonMainNode.getJSONObject(i).getInt("lecture_year");
                                                                                  yearTermItem.lectureTerm = jsonMainNode.getJSONObject(i).getInt("lecture_term");
                                                                                  yearTermItem.lectureYearName = jsonMainNode.getJSONObject(i).getString("lecture_year_nm");
                                                                                  yearTermItem.currentYn = jsonMainNode.getJSONObject(i).getString("current_yn");
                                                                                  YearTermHolder.yearTerms.add(yearTermItem);
                                                                              }

                                                                              // Sorting must finish before msgCurrentLecture is
                                                                              // posted, because the current-lecture request reads
                                                                              // YearTermHolder.current() while it builds its
                                                                              // parameters.
                                                                              sortYearTerms();

                                                                              // 내 강의 정보 불러오기
                                                                              handler.sendEmptyMessage(msgCurrentLecture);

                                                                          } else {
                                                                              // No year/term rows means nothing to look up, so the
                                                                              // chain stops here and posts no further message.
                                                                              new NoLectureDialog(getContext()).show();
                                                                          }
                                                                      }

                                                                      break;

                                                                      // Result 0 reports a server-side failure and carries
                                                                      // an error code that is turned into text for the
                                                                      // user.
                                                                      case 0: {

                                                                          String msgCode = mainNode.optString("result_msg_cd");
                                                                          if (!TextUtils.isEmpty(msgCode)) {

                                                                              // 토큰 무효 시 로그아웃 + 로그인화면으로 강제전환
                                                                              if (msgCode.equalsIgnoreCase("error.api.tokeninvalid")) {

                                                                                  DebugLog.logWarning("토큰 무효, 재로그인 필요");
                                                                                  // The session is cleared before the login screen
                                                                                  // starts, so the login screen opens with no stored
                                                                                  // token.
                                                                                  LoginSession.getInstance(getContext()).logout();

                                                                                  // 로그인 화면
                                                                                  Intent goLogin = new Intent(getContext(), LoginActivity.class);
                                                                                  // NEW_TASK with CLEAR_TASK empties the whole back
                                                                                  // stack, so the user cannot go back into screens
                                                                                  // that need the invalid token.
                                                                                  goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                  startActivity(goLogin);
                                                                                  getActivity().finish();
                                                                              }

                                                                              // This runs for every code, the token case included;
                                                                              // after the finish() call above, isFinishing() is
                                                                              // true, so the guard below skips the dialog in that
                                                                              // case.
                                                                              String msgText = LocalizedText.getErrorMessage(msgCode, getContext());

                                                                              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                              builder.setTitle(getString(R.string.dialog_tag));
                                                                              builder.setMessage(msgText);
                                                                              builder.setPositiveButton(getString(R.string.ok), null);

                                                                              // The guard keeps a dialog from being shown on an
                                                                              // activity that is already closing.
                                                                              if (!getActivity().isFinishing()) builder.show();
                                                                          } else {
                                                                              // A failure without a message code falls back to a
                                                                              // short generic "no data" toast.
                                                                              Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                                                          }
                                                                      }

                                                                      break;
                                                                  }
                                                              } catch (Exception ex) {

                                                                  // Any parse or field error reaches here; the dialog
                                                                  // appends the exception message to the network error
                                                                  // text and offers a retry that repeats the whole
                                                                  // year/term request.
                                                                  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                  builder.setTitle(getString(R.string.dialog_tag))
                                                                          .setMessage(getString(R.string.network_error) + "\n\n" + ex.getMessage())
                                                                          .setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(DialogInterface dialog, int which) {

                                                                                  fetchYearTerms();
                                                                              }
                                                                          });
                                                                  if (!getActivity().isFinishing()) builder.show();
                                                              } finally {
                                                                  // The finally block hides the loader on every path
                                                                  // through the parse, success and exception alike.
                                                                  hideLoading();
                                                              }
                                                          }
                                                      },
                                                      new Response.ErrorListener() {
                                                          @Override
                                                          public void onErrorResponse(VolleyError error) {

                                                              // On a transport error the parse method never runs,
                                                              // so the loader has to be hidden here instead.
                                                              hideLoading();

                                                              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                              builder.setTitle(getString(R.string.dialog_tag))
                                                                      .setMessage(getString(R.string.network_error))
                                                                      .setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(DialogInterface dialog, int which) {

                                                                              // On a transport error, the retry button sends the
                                                                              // year-term request again.
                                                                              fetchYearTerms();
                                                                          }
                                                                      });
                                                              if (!getActivity().isFinishing()) builder.show();
                                                          }
                                                      }) {
                    // Volley calls this while building the POST body, so the token is read at send
                    // time, and a retry picks up whatever token the session holds then.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("token", LoginSession.getInstance(getContext()).getToken());
                        params.put("hmac", AppUtils.getHmac());
                        params.put("locale", AppUtils.getLocale(getContext()));

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Returns Volley's default headers unchanged; all request data travels in
                        // the form fields.
                        return super.getHeaders();
                    }
                };
        // retryPolicy and requestQueue come from BaseFragment, so this request follows the same
        // timeout and retry settings as the fragment's other requests.
        yearTermRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(yearTermRequest);
    }

    /**
     * Sorts the shared year/term list in place by ascending seq.
     */
    private void sortYearTerms() {

        Collections.sort(YearTermHolder.yearTerms, new Comparator<YearTermItem>() {
            @Override
            public int compare(YearTermItem o1, YearTermItem o2) {
                return compareYearTerms(o1, o2);
            }

            public int compareYearTerms(YearTermItem o1, YearTermItem o2) {
                try {
                    // Sequence 3 against 1 returns 1, so the item with seq 3 goes after the item
                    // with seq 1.
                    if (o1.seq > o2.seq) return 1;
                    else if (o2.seq > o1.seq) return -1;
                } catch (Exception ex) {
                    DebugLog.logInfo("sortYearTerm, list sort failed : " + ex.getMessage());
                }
                // Equal seq values compare as 0; Collections.sort is stable, so such items keep
                // the order the server sent them in.
                return 0;
            }
        });
    }

    /**
     * Asks for the lectures of the current year and term and routes by how many come back: none,
     * one or several.
     */
    private void fetchCurrentLecture() {

        // Both values must be positive before anything is sent; otherwise the user gets the
        // no-assigned-lecture alert and no request is made.
        if (YearTermHolder.current().lectureYear > 0
            && YearTermHolder.current().lectureTerm > 0) {

            // The same loading text as the year/term step is shown, so the user sees a single
            // loading message across both requests.
            showLoading(getString(R.string.msg_select_year_term));

            StringRequest currentLectureRequest = new StringRequest(Request.Method.POST,
                                                          ApiConfig.baseUrl + "/api/pro/selectCurrentLectureDetail.do",
                                                          new Response.Listener<String>() {
                                                              @Override
                                                              public void onResponse(String response) {
                                                                  parseCurrentLectureResponse(response);
                                                              }

                                                              public void parseCurrentLectureResponse(String response) {
                                                                  try {

                                                                      JSONObject mainNode = new JSONObject(response);
                                                                      int result = mainNode.optInt("result");

                                                                      switch (result) {

                                                                          case 1: {

                                                                              JSONArray jsonMainNode = mainNode.optJSONArray("value");
                                                                              if (jsonMainNode != null && jsonMainNode.length() > 0) {

                                                                                  // Several lectures go to the chooser, which then
                                                                                  // posts the message for the lecture picked; exactly
                                                                                  // one skips the chooser.
                                                                                  if (jsonMainNode.length() > 1) {

                                                                                      // 2개 이상일 때 선택화면으로 이동
                                                                                      showLectureChooser(jsonMainNode);

                                                                                  } else {

                                                                                      // Copies the same six fields the chooser reads, so
                                                                                      // both paths send LectureItem objects filled the
                                                                                      // same way to openLectureStudents.
                                                                                      LectureItem lectureItem = new LectureItem();
                                                                                      lectureItem.lectureNo = jsonMainNode.getJSONObject(0).getInt("lecture_no");
                                                                                      lectureItem.classNo = jsonMainNode.getJSONObject(0).getInt("class_no");
                                                                                      lectureItem.lectureName = jsonMainNode.getJSONObject(0).getString("lecture_nm");
                                                                                      lectureItem.lectureWeek = jsonMainNode.getJSONObject(0).getInt("lecture_week");
                                                                                      lectureItem.startTime = jsonMainNode.getJSONObject(0).getString("start_time");
                                                                                      lectureItem.endTime = jsonMainNode.getJSONObject(0).getString("end_time");

                                                                                      // 1개일 땐 곧바로 이동
                                                                                      handler.sendMessage(Message.obtain(handler, msgLectureItem, lectureItem));

                                                                                  }
                                                                              } else {

                                                                                  // An empty or missing lecture array is not an error;
                                                                                  // the user goes to the lecture list screen instead.
                                                                                  handler.sendEmptyMessage(msgMyLectureList);
                                                                              }
                                                                          }

                                                                          break;

                                                                          case 0: {

                                                                              String msgCode = mainNode.optString("result_msg_cd");
                                                                              if (!TextUtils.isEmpty(msgCode)) {

                                                                                  // 토큰 무효 시 로그아웃 + 로그인화면으로 강제전환
                                                                                  if (msgCode.equalsIgnoreCase("error.api.tokeninvalid")) {

                                                                                      // Unlike the year/term step, no warning is logged
                                                                                      // here before logout; the logout, login screen and
                                                                                      // finish steps that follow are the same.
                                                                                      LoginSession.getInstance(getContext()).logout();

                                                                                      // 로그인 화면
                                                                                      Intent goLogin = new Intent(getContext(), LoginActivity.class);
                                                                                      goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                      startActivity(goLogin);
                                                                                      getActivity().finish();
                                                                                  }

                                                                                  String msgText = LocalizedText.getErrorMessage(msgCode, getContext());

                                                                                  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                                  builder.setTitle(getString(R.string.dialog_tag));
                                                                                  builder.setMessage(msgText);
                                                                                  builder.setPositiveButton(getString(R.string.ok), null);

                                                                                  // As in the year/term step, calling finish() in the
                                                                                  // token case makes isFinishing() true, so this
                                                                                  // dialog is skipped there.
                                                                                  if (!getActivity().isFinishing()) builder.show();
                                                                              } else {
                                                                                  Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                                                              }
                                                                          }

                                                                          break;
                                                                      }
                                                                  } catch (Exception ex) {

                                                                      // Reached when the response cannot be parsed or a
                                                                      // lecture field is missing.
                                                                      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                      builder.setTitle(getString(R.string.dialog_tag))
                                                                              .setMessage(getString(R.string.network_error) + "\n\n" + ex.getMessage())
                                                                              .setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(DialogInterface dialog, int which) {

                                                                                      // The retry here restarts from fetchYearTerms, which
                                                                                      // reloads the terms and then runs this request again
                                                                                      // through msgCurrentLecture.
                                                                                      fetchYearTerms();
                                                                                  }
                                                                              });
                                                                      if (!getActivity().isFinishing()) builder.show();
                                                                  } finally {

                                                                      hideLoading();
                                                                  }
                                                              }
                                                          },
                                                          new Response.ErrorListener() {
                                                              @Override
                                                              public void onErrorResponse(VolleyError error) {

                                                                  // Hidden first because the parse method and its
                                                                  // finally block are not reached on a transport
                                                                  // error.
                                                                  hideLoading();

                                                                  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                                  builder.setTitle(getString(R.string.dialog_tag))
                                                                          .setMessage(getString(R.string.network_error))
                                                                          .setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(DialogInterface dialog, int which) {

                                                                                  // The transport-error retry repeats only this
                                                                                  // request, reusing the year and term already held.
                                                                                  fetchCurrentLecture();
                                                                              }
                                                                          });
                                                                  if (!getActivity().isFinishing()) builder.show();
                                                              }
                                                          }) {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<>();

                            params.put("token", LoginSession.getInstance(getContext()).getToken());
                            params.put("hmac", AppUtils.getHmac());
                            // The year and term are read again at send time, so a retry sends
                            // whatever YearTermHolder.current() yields at that moment.
                            params.put("lecture_year", String.valueOf(YearTermHolder.current().lectureYear));
                            params.put("lecture_term", String.valueOf(YearTermHolder.current().lectureTerm));
                            params.put("locale", AppUtils.getLocale(getContext()));

                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return super.getHeaders();
                        }
                    };
            currentLectureRequest.setRetryPolicy(retryPolicy);

            requestQueue.add(currentLectureRequest);

        } else {
            // The trailing boolean flags are passed to BaseFragment's showAlertDialog unchanged;
            // no request is sent in this branch.
            showAlertDialog(getActivity(), getString(R.string.dialog_tag), getString(R.string.no_assigned_lecture), false, true);
        }
    }
}
