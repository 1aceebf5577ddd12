/*
 * An alert dialog with a fixed title, a message saying no lecture is assigned, and an OK button
 * whose null listener just lets the dialog close.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

/**
 * Tells the professor that no lecture is assigned for this term.
 */
public class NoLectureDialog extends AlertDialog {
    public NoLectureDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.dialog_tag));
        setMessage(context.getString(R.string.no_assigned_lecture));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (OnClickListener) null);
    }
}
