/*
 * Stand-in for the university attendance servers that the app talks to (stubs/): a small JDK
 * HttpServer on 127.0.0.1 with a free port, its state in memory, seeded from stubs/server/seed.json.
 * It answers the app's form POSTs with the JSON the app reads: {"result":1,"value":...} or
 * {"result":0,"result_msg_cd":"error.api..."}. Every university's URL is this server with the
 * university's code as a path prefix; requests are routed by the part from "/api/" on.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    private final HttpServer server;
    /** The state, as seeded and changed since. */
    public final JSONObject data;
    /**
     * Maps each live token to the user number it was issued for. A user may hold several at once,
     * and only token renewal removes one.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /** The paths of the requests received, in order. */
    public final List<String> requests = new ArrayList<>();
    /** Registered push tokens by professor number. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** Check-ins: user key, building, time. */
    public final List<String[]> checkins = new ArrayList<>();
    /**
     * Incremented before use, so the first notice inserted while running is numbered 101.
     */
    private int nextNoticeNo = 100;

    private StandInServer() throws Exception {
        // The seed is read relative to the working directory on every start, so each server begins
        // from the file's state, and changes are never written back.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        // Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" receives every path, so routing is done by hand in handle and
        // dispatch.
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, and later requests then fail to connect rather than getting
        // a JSON error.
        server.stop(0);
    }

    /** Logs userNo in as the login endpoint does and returns the token. */
    public synchronized String issueToken(String userNo) {
        // issueToken is synchronized on the server like handle's block, so a token issued by a
        // test cannot interleave with a request in flight.
        String token = UUID.randomUUID().toString();
        tokens.put(token, userNo);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        // Logging, parsing and every read or change of state happen under the server's lock, one
        // request at a time. Only sending the response happens after the lock is released.
        synchronized (this) {
            // Every path is logged before routing, photos and failures included, and this log is
            // what tests count.
            requests.add(path);
            if (path.startsWith("/photo/")) {
                // Every photo path gets the same PNG from the app's resources, whatever user
                // number it names.
                body = Files.readAllBytes(Paths.get("src/main/res/drawable/emptyuser.png"));
                type = "image/png";
            } else {
                Map<String, String> params = new HashMap<>();
                // The body is read as a URL-encoded form. An empty body splits into one empty
                // pair, which the eq check skips.
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    // Pairs with no '=' or an empty name are dropped, and a repeated name keeps
                    // its last value. URLDecoder turns '+' into a space.
                    if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                // The university prefix is cut off at "/api/". For example,
                // "/kbu/api/pro/login.do" gives index 4 and the route "/api/pro/login.do", so
                // every university shares one state.
                int api = path.indexOf("/api/");
                JSONObject reply;
                try {
                    reply = api < 0 ? fail("error.api.unable_to_process") : dispatch(path.substring(api), params);
                } catch (Exception e) {
                    // Any exception in a handler becomes system_err. Causes include a key missing
                    // from the seed, a missing number parameter given to Integer.parseInt, or bad
                    // Base64.
                    reply = fail("error.api.system_err");
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The status is always 200, and success and failure are told apart only by the JSON result
        // field.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok(Object value) throws Exception {
        return new JSONObject().put("result", 1).put("value", value);
    }

    /**
     * JSONObject.put throws the checked JSONException, which is wrapped here so handle can call
     * fail outside a try.
     */
    private static JSONObject fail(String code) {
        try {
            return new JSONObject().put("result", 0).put("result_msg_cd", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Routes in the first switch need no token. Every other route first resolves the token
     * parameter to a user.
     */
    private JSONObject dispatch(String route, Map<String, String> p) throws Exception {
        switch (route) {
            case "/api/univList.do": return univList();
            case "/api/pro/login.do": return login(p);
            case "/api/user": return userCard(p);
            case "/api/checkin": return checkin(p);
            case "/api/pro/updatePushToken.do": return updatePushToken(p);
        }
        // A missing or unknown token maps to no user number and so to tokeninvalid, before the
        // route is checked. An unknown route with a live token falls through to unable_to_process.
        JSONObject user = find("users", "user_no", tokens.get(p.get("token")));
        if (user == null) return fail("error.api.tokeninvalid");
        String profNo = user.getString("user_no");
        switch (route) {
            case "/api/pro/updateToken.do":
                // Renewal retires the sent token before issuing a new one, so the old token fails
                // from then on.
                tokens.remove(p.get("token"));
                return ok(new JSONObject().put("token", issueToken(profNo)).put("user_nm", user.getString("user_nm")).put("user_no", profNo));
            case "/api/pro/selectYearTerm.do": return ok(data.getJSONArray("year_terms"));
            case "/api/pro/selectCurrentLectureDetail.do": return currentLectures(profNo, p);
            case "/api/pro/selectMyLectureList.do": return myLectures(profNo, p);
            case "/api/pro/selectLectureWeekList.do": return weeks(profNo, p);
            case "/api/pro/selectStudentList.do": return students(profNo, p);
            case "/api/pro/updateAttendState.do": return changeAttend(profNo, p);
            case "/api/pro/selectBeaconItem.do": return beaconItem(profNo, p);
            case "/api/pro/selectNoticeList.do": return notices(profNo);
            case "/api/pro/selectNoticeDetail.do": return noticeDetail(profNo, p);
            case "/api/pro/deleteNotice.do": return deleteNotice(profNo, p);
            case "/api/pro/insertNotice.do": return insertNotice(profNo, p);
            case "/api/pro/selectObjectionList.do": return objections(profNo);
            case "/api/pro/selectObjectionDetail.do": return objectionDetail(profNo, p);
            case "/api/pro/updateObjection.do": return decideObjection(profNo, p);
        }
        return fail("error.api.unable_to_process");
    }

    private JSONObject find(String table, String key, Object value) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            // Values are compared by their string forms, so the number 1001 in the seed matches
            // the parameter "1001". The first match wins.
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value))) return rows.getJSONObject(i);
        }
        return null;
    }

    private JSONObject univList() throws Exception {
        JSONArray univs = new JSONArray();
        JSONArray rows = data.getJSONArray("univs");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject univ = rows.getJSONObject(i);
            // Each university's base and API URLs are this server plus its univ_cd, so the app's
            // later calls come back here with that code as the prefix.
            String url = url() + "/" + univ.getString("univ_cd");
            univs.put(new JSONObject().put("univ_cd", univ.getString("univ_cd")).put("univ_nm", univ.getString("univ_nm"))
                    .put("base_url", url).put("api_url", url));
        }
        return ok(univs);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject user = find("users", "user_id", p.get("user_id"));
        // An unknown id and a wrong password give the same error.
        if (user == null || !user.getString("pwd").equals(p.get("user_pwd"))) return fail("error.api.incorrect_id_pwd");
        // The user is copied through its string form, so removing pwd leaves the stored user
        // untouched.
        JSONObject value = new JSONObject(user.toString());
        value.remove("pwd");
        return ok(value.put("token", issueToken(user.getString("user_no"))).put("dept_nm", user.getString("dept_nm"))
                .put("contact_number", data.getString("contact_number")).put("kakao_story_link", data.getString("kakao_story_link"))
                .put("web_service_name", data.getString("web_service_name"))
                .put("rooted_device_allowed", data.getString("rooted_device_allowed")));
    }

    /** The card of a professor who is logged in. */
    private JSONObject userCard(Map<String, String> p) throws Exception {
        JSONObject user = find("users", "user_no", p.get("user_key"));
        // Takes no token. It passes when user_type is "P" and the user holds any live token at
        // all.
        if (user == null || !"P".equals(p.get("user_type")) || !tokens.containsValue(user.getString("user_no"))) return fail("error.api.tokeninvalid");
        return ok(new JSONObject().put("phone_number", user.getString("phone_number")).put("dept_name", user.getString("dept_nm"))
                .put("photo_url", url() + "/photo/" + user.getString("user_no") + ".png").put("qr_code", user.getString("qr_code")));
    }

    /**
     * Needs no token: any building with a known qr_code is logged with whatever user_key was sent.
     */
    private JSONObject checkin(Map<String, String> p) throws Exception {
        JSONObject building = find("buildings", "qr_code", p.get("qr_code"));
        if (building == null) return fail("error.api.qrcode_incorrect");
        // Times are the JVM's local time, to the second.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        checkins.add(new String[]{p.get("user_key"), building.getString("building_nm"), time});
        return ok(new JSONObject().put("last_building", building.getString("building_nm")).put("last_check_time", time));
    }

    private JSONObject updatePushToken(Map<String, String> p) throws Exception {
        // Needs no token, and a later call for the same professor replaces the stored push token.
        if (find("users", "user_no", p.get("prof_num")) == null) return fail("error.api.user_not_found");
        pushTokens.put(p.get("prof_num"), p.get("push_token"));
        return ok("");
    }

    /** The professor's lectures of the given term, or of the current term when none is given. */
    private List<JSONObject> lecturesOf(String profNo, Map<String, String> p) throws Exception {
        // With no row marked current_yn Y, current is null and the request ends in system_err.
        JSONObject current = find("year_terms", "current_yn", "Y");
        String year = p.getOrDefault("lecture_year", "0"), term = p.getOrDefault("lecture_term", "0");
        // A lecture_year of "0", or none at all, means the current term and overrides any
        // lecture_term sent. For example, year 0 with term 2 still gives the current term.
        if ("0".equals(year)) {
            year = current.getString("lecture_year");
            term = current.getString("lecture_term");
        }
        List<JSONObject> result = new ArrayList<>();
        JSONArray rows = data.getJSONArray("lectures");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject lecture = rows.getJSONObject(i);
            // Compared as strings, so seed values written as numbers still match through
            // getString.
            if (lecture.getString("prof_no").equals(profNo) && lecture.getString("lecture_year").equals(year)
                    && lecture.getString("lecture_term").equals(term)) result.add(lecture);
        }
        return result;
    }

    private static JSONObject lectureRow(JSONObject lecture) throws Exception {
        JSONObject row = new JSONObject();
        // Copies the listed keys and sends current_week as lecture_week, which weeks() overwrites
        // for each row.
        for (String key : new String[]{"lecture_no", "class_no", "lecture_nm", "lecture_type", "start_time", "end_time"}) row.put(key, lecture.get(key));
        return row.put("lecture_week", lecture.getInt("current_week"));
    }

    private JSONObject currentLectures(String profNo, Map<String, String> p) throws Exception {
        JSONArray rows = new JSONArray();
        // Only lectures flagged current_yn Y within the chosen term are returned.
        for (JSONObject lecture : lecturesOf(profNo, p)) if ("Y".equals(lecture.getString("current_yn"))) rows.put(lectureRow(lecture));
        return ok(rows);
    }

    private JSONObject myLectures(String profNo, Map<String, String> p) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject lecture : lecturesOf(profNo, p)) rows.put(lectureRow(lecture));
        return ok(rows);
    }

    /** The professor's own lecture that p names, or null. */
    private JSONObject lecture(String profNo, Map<String, String> p) throws Exception {
        JSONArray rows = data.getJSONArray("lectures");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject lecture = rows.getJSONObject(i);
            // The lecture must match lecture_no and class_no as strings and belong to profNo. A
            // missing parameter matches nothing, so callers answer data_not_found.
            if (lecture.getString("lecture_no").equals(p.get("lecture_no")) && lecture.getString("class_no").equals(p.get("class_no"))
                    && lecture.getString("prof_no").equals(profNo)) return lecture;
        }
        return null;
    }

    /** The professor's own lecture that row (a notice or objection) belongs to, or null. */
    private JSONObject lectureOf(String profNo, JSONObject row) throws Exception {
        // Builds a parameter-shaped map so lecture() can be reused to find a stored row's lecture.
        Map<String, String> key = new HashMap<>();
        key.put("lecture_no", row.getString("lecture_no"));
        key.put("class_no", row.getString("class_no"));
        return lecture(profNo, key);
    }

    private List<JSONObject> studentsOf(JSONObject lecture) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        JSONArray rows = data.getJSONArray("students");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject student = rows.getJSONObject(i);
            // Compared as ints, so seed numbers and numeric strings both match.
            if (student.getInt("lecture_no") == lecture.getInt("lecture_no") && student.getInt("class_no") == lecture.getInt("class_no")) result.add(student);
        }
        return result;
    }

    /**
     * Finds the attendance row for one student and week, or appends one with state 7 to the stored
     * data. Even reads therefore grow the attends table, and every student asked about has a state
     * for that week.
     */
    private JSONObject attendRow(int lectureNo, int classNo, int week, String studentNo) throws Exception {
        JSONArray rows = data.getJSONArray("attends");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("lecture_no") == lectureNo && row.getInt("class_no") == classNo && row.getInt("lecture_week") == week
                    && row.getString("student_no").equals(studentNo)) return row;
        }
        JSONObject row = new JSONObject().put("lecture_no", lectureNo).put("class_no", classNo).put("lecture_week", week)
                .put("student_no", studentNo).put("attend_state_cd", 7);
        rows.put(row);
        return row;
    }

    private JSONObject weeks(String profNo, Map<String, String> p) throws Exception {
        JSONObject lecture = lecture(profNo, p);
        if (lecture == null) return fail("error.api.data_not_found");
        JSONArray rows = new JSONArray();
        // Builds one row per week from 1 to the lecture's weeks count, so zero weeks gives an
        // empty list.
        for (int week = 1; week <= lecture.getInt("weeks"); week++) {
            int attend = 0, late = 0, absent = 0;
            for (JSONObject student : studentsOf(lecture)) {
                int state = attendRow(lecture.getInt("lecture_no"), lecture.getInt("class_no"), week, student.getString("student_no")).getInt("attend_state_cd");
                // States 1 to 3 count as attended, 4 as late and 6 as absent. Any other state is
                // counted in none of them, so the three counts can sum to less than the class
                // size.
                if (state >= 1 && state <= 3) attend++;
                if (state == 4) late++;
                if (state == 6) absent++;
            }
            // Week n's date is first_date plus n - 1 weeks, so week 1 is first_date itself and
            // week 3 is two weeks later.
            rows.put(lectureRow(lecture).put("lecture_week", week)
                    .put("lecture_date", LocalDate.parse(lecture.getString("first_date")).plusWeeks(week - 1).toString())
                    .put("attend_cnt", attend).put("late_cnt", late).put("absent_cnt", absent));
        }
        return ok(rows);
    }

    private JSONObject students(String profNo, Map<String, String> p) throws Exception {
        JSONObject lecture = lecture(profNo, p);
        if (lecture == null) return fail("error.api.data_not_found");
        JSONArray rows = new JSONArray();
        for (JSONObject student : studentsOf(lecture)) {
            // lecture_week is required; without it parseInt fails and the reply is system_err.
            int state = attendRow(lecture.getInt("lecture_no"), lecture.getInt("class_no"), Integer.parseInt(p.get("lecture_week")),
                    student.getString("student_no")).getInt("attend_state_cd");
            // Each student is copied before the state is added, so the stored student row is not
            // changed.
            rows.put(new JSONObject(student.toString()).put("attend_state_cd", state));
        }
        return ok(rows);
    }

    private JSONObject changeAttend(String profNo, Map<String, String> p) throws Exception {
        JSONObject lecture = lecture(profNo, p);
        if (lecture == null) return fail("error.api.data_not_found");
        // A lecture not marked editable is refused before the student or state is looked at.
        if (!"Y".equals(lecture.getString("editable"))) return fail("error.api.attend_not_editable");
        int state = Integer.parseInt(p.get("attend_state_cd"));
        boolean enrolled = false;
        for (JSONObject student : studentsOf(lecture)) enrolled |= student.getString("student_no").equals(p.get("student_no"));
        // The student must be enrolled in this lecture and the state must lie in 1 to 8. Failing
        // either gives failed_change_attend.
        if (!enrolled || state < 1 || state > 8) return fail("error.api.failed_change_attend");
        attendRow(lecture.getInt("lecture_no"), lecture.getInt("class_no"), Integer.parseInt(p.get("lecture_week")), p.get("student_no"))
                .put("attend_state_cd", state);
        return ok("");
    }

    private JSONObject beaconItem(String profNo, Map<String, String> p) throws Exception {
        JSONObject lecture = lecture(profNo, p);
        if (lecture == null) return fail("error.api.data_not_found");
        return ok(new JSONObject().put("item_id", lecture.getString("item_id")).put("duration_millis", lecture.getLong("duration_millis"))
                .put("tx_power_level", lecture.getInt("tx_power_level")));
    }

    /** A notice of one of the professor's lectures, with its lecture name, or null. */
    private JSONObject notice(String profNo, Object noticeNo) throws Exception {
        // Looked up by string form, so both the int passed by notices() and the string parameter
        // work.
        JSONObject notice = find("notices", "notice_no", noticeNo);
        if (notice == null) return null;
        JSONObject lecture = lectureOf(profNo, notice);
        // A notice whose lecture is not the professor's is treated as absent. The returned copy
        // also carries lecture_nm.
        return lecture == null ? null : new JSONObject(notice.toString()).put("lecture_nm", lecture.getString("lecture_nm"));
    }

    private JSONObject notices(String profNo) throws Exception {
        JSONArray all = data.getJSONArray("notices");
        JSONArray rows = new JSONArray();
        // Walks from the end, so the most recently inserted notices come first.
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject notice = notice(profNo, all.getJSONObject(i).getInt("notice_no"));
            if (notice != null) rows.put(notice);
        }
        return ok(rows);
    }

    private JSONObject noticeDetail(String profNo, Map<String, String> p) throws Exception {
        JSONObject notice = notice(profNo, p.get("notice_no"));
        return notice == null ? fail("error.api.data_not_found") : ok(notice);
    }

    private JSONObject deleteNotice(String profNo, Map<String, String> p) throws Exception {
        JSONObject notice = notice(profNo, p.get("notice_no"));
        if (notice == null) return fail("error.api.data_not_found");
        // notice() already requires the lecture to be this professor's. This check also refuses
        // notices on that lecture written by another professor.
        if (!notice.getString("prof_no").equals(profNo)) return fail("error.api.not_your_own_notice");
        JSONArray all = data.getJSONArray("notices");
        // Stepping i back after a removal keeps the element that shifted into that slot from being
        // skipped, so every row with this number is removed.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("notice_no").equals(p.get("notice_no"))) all.remove(i--);
        return ok("");
    }

    private JSONObject insertNotice(String profNo, Map<String, String> p) throws Exception {
        if (lecture(profNo, p) == null) return fail("error.api.data_not_found");
        // An empty or absent title or content is refused before anything is stored.
        if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) return fail("error.api.missing_param");
        // The file itself is not kept, only its size: no file gives size 0, and invalid Base64
        // ends in system_err.
        byte[] file = java.util.Base64.getDecoder().decode(p.getOrDefault("file_data", ""));
        // lecture_no and class_no are stored as ints parsed from the parameters that lecture()
        // above already matched.
        data.getJSONArray("notices").put(new JSONObject().put("notice_no", ++nextNoticeNo).put("prof_no", profNo)
                .put("lecture_no", Integer.parseInt(p.get("lecture_no"))).put("class_no", Integer.parseInt(p.get("class_no")))
                .put("title", p.get("title")).put("content", p.get("content"))
                .put("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("file_name", p.getOrDefault("file_name", "")).put("file_size", file.length));
        return ok("");
    }

    /** An objection to one of the professor's lectures, with its names and recorded state, or null. */
    private JSONObject objection(String profNo, Object objectionNo) throws Exception {
        JSONObject objection = find("objections", "objection_no", objectionNo);
        if (objection == null) return null;
        JSONObject lecture = lectureOf(profNo, objection);
        if (lecture == null) return null;
        // Reports the state recorded for that week now, creating the row with state 7 if none
        // exists.
        int state = attendRow(objection.getInt("lecture_no"), objection.getInt("class_no"), objection.getInt("lecture_week"),
                objection.getString("student_no")).getInt("attend_state_cd");
        return new JSONObject(objection.toString()).put("lecture_nm", lecture.getString("lecture_nm"))
                .put("student_nm", find("students", "student_no", objection.getString("student_no")).getString("student_nm"))
                .put("attend_state_cd", state);
    }

    private JSONObject objections(String profNo) throws Exception {
        JSONArray all = data.getJSONArray("objections");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject objection = objection(profNo, all.getJSONObject(i).getInt("objection_no"));
            if (objection != null) rows.put(objection);
        }
        return ok(rows);
    }

    private JSONObject objectionDetail(String profNo, Map<String, String> p) throws Exception {
        JSONObject objection = objection(profNo, p.get("objection_no"));
        return objection == null ? fail("error.api.data_not_found") : ok(objection);
    }

    /** "A" accepts and sets the claimed state for that week, "R" rejects; each only once. */
    private JSONObject decideObjection(String profNo, Map<String, String> p) throws Exception {
        // objection() checks ownership but returns a copy, so the stored row is fetched again to
        // be changed.
        if (objection(profNo, p.get("objection_no")) == null) return fail("error.api.data_not_found");
        JSONObject objection = find("objections", "objection_no", p.get("objection_no"));
        // A processed objection is refused before the decision is read, so any process_cd sent for
        // it gives already_processed.
        if ("Y".equals(objection.getString("process_yn"))) return fail("error.api.already_processed");
        String decision = p.get("process_cd");
        if (!"A".equals(decision) && !"R".equals(decision)) return fail("error.api.missing_param");
        if ("A".equals(decision)) {
            // Accepting writes claim_state_cd into that week's attendance row, creating the row if
            // needed. Rejecting leaves attendance as it was.
            attendRow(objection.getInt("lecture_no"), objection.getInt("class_no"), objection.getInt("lecture_week"),
                    objection.getString("student_no")).put("attend_state_cd", objection.getInt("claim_state_cd"));
        }
        // The decision is recorded on the stored row, with an empty answer when none is sent.
        objection.put("process_yn", "Y").put("process_cd", decision).put("answer", p.getOrDefault("answer", ""));
        return ok("");
    }
}
