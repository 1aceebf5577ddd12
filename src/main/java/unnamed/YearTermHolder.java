/*
 * Keeps a process-wide static list of year terms and picks the current one from it.
 */
package unnamed;

import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.YearTermItem;

import java.util.ArrayList;

/**
 * The year terms last loaded by LectureFindFragment.
 */
public class YearTermHolder {
    public static ArrayList<YearTermItem> yearTerms = new ArrayList<>();

    /**
     * The term whose current_yn is "Y"; without one, an empty term (year and term 0).
     */
    public static YearTermItem current() {
        for (YearTermItem item : yearTerms) {
            // Matching ignores case, so "y" also counts, and the first matching term in list order
            // wins.
            if ("Y".equalsIgnoreCase(item.currentYn)) return item;
        }
        return new YearTermItem();
    }
}
