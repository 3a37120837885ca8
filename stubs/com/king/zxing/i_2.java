// Stand-in for the non-served library ZXingLite (com.king.zxing), minified name of the capture callback:
// c1 gets each decoded text; returning true means the caller handled it.
package com.king.zxing;

public interface i_2 {

    boolean c1(String result);
}
