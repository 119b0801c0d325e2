/*
 * Full-screen activity that scans a code and returns its text to the caller. onCreate builds the
 * beep manager and asks for the camera permission through Dexter, and the barcode view starts a
 * single decode only after the permission is granted. A result whose text is not null and differs
 * from the last accepted one is beeped and put in the result intent under the key "data" with
 * RESULT_OK, and then the activity finishes. barcodeView is assigned in initBarcodeView, and the
 * pause and resume helpers skip the scanner while it is still null.
 */
package io.aida.plato.components.search;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;

import java.util.List;

public class ScanQrCodeModalActivity extends NavigationActivity2 {
    private DecoratedBarcodeView barcodeView;
    /**
     * Used only for the beep and vibration on an accepted scan. It is created in onCreate before
     * the permission request, so it already exists when the decode callback runs.
     */
    private com.google.zxing.client.android.BeepManager captureManager;
    /**
     * Text of the last accepted scan. A callback that carries the same text again is ignored.
     */
    private String scannedData;


    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_qr;
    }


    @Override
    public void onBackPressedHook() {
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }


    @Override
    protected void onActivityReady() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureManager = new com.google.zxing.client.android.BeepManager(this);
        requestCameraPermission();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera is paused before the superclass pause runs, and onResume mirrors this by
        // resuming only after super.onResume.
        pauseBarcodeScanner();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        resumeBarcodeScanner();
    }
    private void resumeBarcodeScanner() {
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    private void pauseBarcodeScanner() {
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }
    @Override
    public void requestCameraPermission() {

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Decoding starts here, after the permission grant, so barcodeView must
                        // already have been set by initBarcodeView.
                        barcodeView.decodeSingle(new BarcodeCallback() {
                            @Override
                            public void barcodeResult(BarcodeResult result) {
                                /* Prevent duplicate scans */
                                if (result.getText() == null || result.getText().equals(scannedData)) {
                                    return;
                                }

                                scannedData = result.getText();
                                captureManager.playBeepSoundAndVibrate();
                                Bundle conData = new Bundle();
                                // The caller reads the scanned text from the extra "data".
                                conData.putString("data", scannedData);
                                Intent intent = new Intent();
                                intent.putExtras(conData);
                                setResult(RESULT_OK, intent);
                                finish();

                            }

                            @Override
                            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                            }
                        });
                    }
                }).check();
    }

    @Override
    public void initBarcodeView() {
        // Until this lookup runs, barcodeView stays null and the resume and pause helpers do
        // nothing.
        barcodeView = (DecoratedBarcodeView) getRootView().findViewById(R.id.barcode_scanner);
    }


}
