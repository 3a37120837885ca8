// Stand-in for the non-served library ZXingLite (com.king.zxing), the capture callback: it gets each
// decoded text; returning true means the caller handled it.
package com.king.zxing;

public interface OnCaptureCallback {

    boolean onResultCallback(String result);
}
