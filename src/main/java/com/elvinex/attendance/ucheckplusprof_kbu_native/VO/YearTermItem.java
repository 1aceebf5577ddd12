/*
 * Plain data without parsing; whoever reads the list fills these public fields directly.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

/**
 * One academic year and term as /api/pro/selectYearTerm.do lists it.
 */
public class YearTermItem {
    public int seq;
    public int lectureYear;
    public int lectureTerm;
    public String lectureYearName;
    public String currentYn;
}
