/*
 * Captures the generic type GEOBean so that Gson can deserialize geo JSON into it.
 */
package com.zenrevo.welcome.presenter;

import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.google.gson.reflect.TypeToken;

class GeoBeanTypeToken extends TypeToken<GEOBean> {
}
