/*
 * Fingerprint check screen with the toolbar hidden and the drawer locked; it shows a
 * FingerPrintFragment built from the NEXT_ACTIVITY_ID extra.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.View;

import unnamed.FingerPrintFragment;

public class FingerPrintCheckActivity extends BaseFragmentActivity
{
    private FingerPrintFragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarVisibility(View.GONE);
        lockDrawer();

        // Null when the launching intent lacks this extra.
        String nextActId = getIntent().getStringExtra("NEXT_ACTIVITY_ID");
        fragment = new FingerPrintFragment(nextActId);

        showFragment(fragment);
    }
}
