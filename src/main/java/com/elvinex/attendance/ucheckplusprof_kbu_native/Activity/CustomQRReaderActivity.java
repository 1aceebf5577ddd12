/*
 * Full-screen QR scanner. The base activity's onCreate runs first, and then this screen swaps in
 * its own layout with a close button that simply finishes. A CaptureManager bound to the
 * DecoratedBarcodeView reads its settings from the launching intent and decodes one code, which
 * goes back to the caller, such as BaseFragmentActivity.onActivityResult. The scanning laser's
 * alpha steps are blanked by reflection before capture starts.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.View;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import java.lang.reflect.Field;

import com.journeyapps.barcodescanner.CaptureManager;

/**
 * QR scanning screen built on the base activity. Every lifecycle step is forwarded to
 * CaptureManager after super runs.
 */
public class CustomQRReaderActivity extends BaseFragmentActivity implements DecoratedBarcodeView.TorchListener
{
    private CaptureManager captureManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the base_fragment_activity content set by super.onCreate, so the base toolbar
        // and drawer fields now point at views that are no longer shown.
        setContentView(R.layout.custom_qr_reader_activity);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);

        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) findViewById(R.id.qr_reader_view);
        barcodeView.setTorchListener(this);

        clearViewfinderAlpha(barcodeView);

        // initializeFromIntent takes the caller's scan options and any saved state, and decode
        // starts scanning for a single result.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    private void onCloseClicked(View callerView) {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * 뷰파인더의 SCANNER_ALPHA 값을 리플렉션을 이용해 원소 하나(0)짜리 배열로 교체
     */
    private void clearViewfinderAlpha(DecoratedBarcodeView barcodeView)
    {
        ViewfinderView viewFinder = barcodeView.getViewFinder();
        try {
            // The field is looked up on the view's runtime class; if it is missing or cannot be
            // written, the exception is only printed and the viewfinder stays as it was.
            Field field = viewFinder.getClass().getDeclaredField("SCANNER_ALPHA");
            field.setAccessible(true);

            int[] newAlpha = new int[1];
            field.set(viewFinder, newAlpha);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
