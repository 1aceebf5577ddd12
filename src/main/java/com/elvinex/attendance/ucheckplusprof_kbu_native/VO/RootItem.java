/*
 * Subclasses add their own fields; the drawer tells rows apart by type.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

/**
 * Base of the rows that the drawer menu lists.
 */
public class RootItem {
    public int type;
}
