/*
 * Adds only a title; the row kind comes from RootItem.type.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.VO;

/**
 * One drawer menu entry: its type (1 for a plain entry) and its title.
 */
public class ItemDrawerMenuItem extends RootItem {
    public String title;
}
