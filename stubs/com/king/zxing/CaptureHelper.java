// Stand-in for the non-served library ZXingLite (com.king.zxing): the capture helper. The camera is a
// device: frames come from android.hardware.Camera's preview (the camera named by the platform),
// previewed on the given SurfaceView from onResume to onPause. Each frame is decoded with ZXing core
// (the served com.google.zxing:core) inside the viewfinder's frame, or the whole frame with
// fullScreenScan(true); with supportVerticalCode(true) a frame is also tried turned by 90 degrees. A
// text found goes to the callback set with setOnCaptureCallback on the main thread, after a short
// vibration with vibrate(true); unless continuousScan(true) asks for continuous scanning, the preview
// then stops until the next onResume. onCreate prepares the surface, onDestroy releases the camera,
// decodeFormats limits the formats decoded.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class CaptureHelper implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "CaptureHelper";
    private final Context context;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private OnCaptureCallback callback;
    private Camera camera;
    private boolean hasSurface;
    private boolean resumed;
    private boolean continuousScan;
    private boolean fullScreenScan;
    private boolean verticalCode;
    private boolean vibrate;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this((Context) activity, surfaceView, viewfinderView);
    }

    public CaptureHelper(Fragment fragment, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this(fragment.requireContext(), surfaceView, viewfinderView);
    }

    private CaptureHelper(Context context, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        decodeFormats(DecodeFormatManager.QR_CODE_FORMATS);
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean verticalCode) {
        this.verticalCode = verticalCode;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public void onCreate() {
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(this);
        }
    }

    public void onResume() {
        resumed = true;
        if (hasSurface || surfaceView == null) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
        closeCamera();
    }

    public void onDestroy() {
        onPause();
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            if (surfaceView != null) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.w(TAG, "camera unavailable: " + e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (resumed) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text == null && verticalCode) {
            text = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (text != null) {
            deliver(text);
        }
    }

    /**
     * Decodes one YUV (NV21) frame; returns the text or null when no code is found.
     */
    public String decode(byte[] yuv, int width, int height) {
        int left = 0;
        int top = 0;
        int w = width;
        int h = height;
        if (!fullScreenScan && viewfinderView != null && viewfinderView.getWidth() > 0) {
            android.graphics.Rect frame = viewfinderView.getFramingRect();
            left = Math.max(0, frame.left * width / viewfinderView.getWidth());
            top = Math.max(0, frame.top * height / viewfinderView.getHeight());
            w = Math.min(width - left, frame.width() * width / viewfinderView.getWidth());
            h = Math.min(height - top, frame.height() * height / viewfinderView.getHeight());
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, left, top, w, h, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return out;
    }

    private void deliver(final String text) {
        if (!continuousScan) {
            closeCamera();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vibrate) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(200);
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(text);
                }
            }
        });
    }
}
