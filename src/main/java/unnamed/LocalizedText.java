/*
 * Turns server codes into display text from the app's string resources. Lecture types and
 * attendance states map numeric codes to fixed strings. Error messages map API message codes
 * case-insensitively and pass unknown codes through unchanged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

public class LocalizedText {
    /**
     * Takes the type as text, and only digit strings that parse to 1, 2 or 3 map to names; "01",
     * for example, parses to 1. Null, empty, signed or other numbers give an empty string, and a
     * digit string too large for an int makes parseInt throw NumberFormatException.
     */
    public static String getLectureTypeName(Context c, String lecture_type) {
        String typeName = "";
        // isDigitsOnly keeps non-numeric text such as "A1" away from parseInt. The isEmpty check
        // has to come first, because an empty string also counts as digits only.
        if (!TextUtils.isEmpty(lecture_type) && TextUtils.isDigitsOnly(lecture_type)) {
            switch (Integer.parseInt(lecture_type)) {
                case 1:
                    typeName = c.getString(R.string.lecture_type_cd_1);
                    break;
                case 2:
                    typeName = c.getString(R.string.lecture_type_cd_2);
                    break;
                case 3:
                    typeName = c.getString(R.string.lecture_type_cd_3);
                    break;
            }
        }
        return typeName;
    }

    /**
     * Looks the code up by index in a nine-entry table built from resources on each call: 0 is the
     * error state, 4 is late and 8 is rest. Codes below 0 or above 8 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getAttendStateName(Context c, int attend_state_cd) {
        String[] attendStateCds = new String[]{
            c.getString(R.string.attend_state_cd_error),
            c.getString(R.string.attend_state_cd_common_attend),
            c.getString(R.string.attend_state_cd_public_attend),
            c.getString(R.string.attend_state_cd_accept_attend),
            c.getString(R.string.attend_state_cd_late),
            c.getString(R.string.attend_state_cd_early),
            c.getString(R.string.attend_state_cd_absent),
            c.getString(R.string.attend_state_cd_notready),
            c.getString(R.string.attend_state_cd_rest)
        };
        return attendStateCds[attend_state_cd];
    }

    /**
     * Compares the code against each known key in order, ignoring case, and returns the matching
     * string resource; null or empty gives an empty string. Two key styles are recognised: dotted
     * error.api codes and underscore error_message keys. Any other value comes back unchanged, so
     * text that is already translated is shown as it is.
     */
    public static String getErrorMessage(String messageCode, Context context) {
        if (TextUtils.isEmpty(messageCode)) {
            return "";
        }
        else if ("error.api.system_err".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_system_err);
        }
        else if ("error.api.tokeninvalid".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_tokeninvalid);
        }
        else if ("error.api.incorrect_id_pwd".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_incorrect_id_pwd);
        }
        else if ("error.api.user_not_found".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_user_not_found);
        }
        else if ("error.api.data_not_found".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_data_not_found);
        }
        else if ("error.api.login_limit".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_login_limit);
        }
        else if ("error.api.file_not_found".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_file_not_found);
        }
        else if ("error.api.missing_param".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_missing_param);
        }
        else if ("error.api.already_processed".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_already_process);
        }
        else if ("error.api.unable_to_process".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_unable_to_process);
        }
        else if ("error.api.login_not_available".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_login_not_available);
        }
        else if ("error.api.not_yet_available".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_not_yet_available);
        }
        else if ("error.api.no_assigned_lecture".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_no_assigned_lecture);
        }
        else if ("error.api.not_your_own_notice".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_not_your_own_notice);
        }
        else if ("error.api.failed_change_attend".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_failed_change_attend);
        }
        else if ("error.api.need_update".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_need_update);
        }
        else if ("error.api.api_is_untested".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_api_is_untested);
        }
        else if ("error.api.suspension_account".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_suspension_account);
        }
        else if ("error.api.uos_incorrect_pwd".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_uos_incorrect_pwd);
        }
        else if ("error.api.date_key_invalid".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_date_key_invalid);
        }
        else if ("error.api.attend_not_editable".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_attend_not_editable);
        }
        else if ("error.api.check_number_limit".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_check_number_limit);
        }
        else if ("error.api.qrcode_incorrect".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_qrcode_incorrect);
        }
        else if ("error.api.qrcode_timeout".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_api_qrcode_timeout);
        }
        else if ("error_message_system_error".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_message_system_error);
        }
        else if ("error_message_not_find_user".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_message_not_find_user);
        }
        else if ("error_message_not_find_building".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_message_not_find_building);
        }
        else if ("error_message_auth_expire".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_message_auth_expire);
        }
        else if ("error_message_unavailable_time".equalsIgnoreCase(messageCode)) {
            return context.getString(R.string.error_message_unavailable_time);
        }
        else {
            // Unknown codes end up here and are shown raw; for example "error.api.other" is
            // returned as it was passed in.
            return messageCode;
        }
    }
}
