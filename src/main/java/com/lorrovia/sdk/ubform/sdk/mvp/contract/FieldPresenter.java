/*
 * Presenter of a PresenterView that can also attach a field view of type V.
 */
package com.lorrovia.sdk.ubform.sdk.mvp.contract;

import com.lorrovia.sdk.ubform.sdk.Presenter;

public interface FieldPresenter<M, V> extends Presenter<PresenterView> {

    void attachView(V fieldView);

}
