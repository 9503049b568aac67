// Stand-in for the code scanner library's CodeScanner (com.budiyev.android.codescanner), written from
// the app's calls: only the members the app uses. There is no camera: the camera settings are accepted
// and ignored, and no frame is ever read. The host plays the camera's part through decode(text).
package com.budiyev.android.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;
import java.util.List;

public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(BarcodeFormat.values());

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView scannerView) {
        scannerView.scanner = this;
    }

    public void setCamera(int cameraId) {
    }

    public void setFormats(List<BarcodeFormat> formats) {
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
    }

    public void setScanMode(ScanMode scanMode) {
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
    }

    public void setFlashEnabled(boolean flashEnabled) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * Kept for the callers; without a camera no error is ever reported.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /**
     * The camera's part: while the preview runs, reports text as a decoded QR code on the main thread.
     * As in ScanMode.SINGLE, the preview stops until startPreview() is called again.
     */
    public void decode(String text) {
        if (!previewActive || decodeCallback == null) {
            return;
        }
        previewActive = false;
        final Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
        final DecodeCallback callback = decodeCallback;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onDecoded(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onDecoded(result);
                }
            });
        }
    }
}
