// Stand-in for the non-served library ZXingLite (com.king.zxing), minified name of the decode-format sets a
// capture helper can be limited to. d is the QR-code set.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public enum e_2 {
    d(EnumSet.of(BarcodeFormat.QR_CODE));

    private final Collection<BarcodeFormat> formats;

    e_2(Collection<BarcodeFormat> formats) {
        this.formats = Collections.unmodifiableCollection(formats);
    }

    public Collection<BarcodeFormat> formats() {
        return formats;
    }
}
