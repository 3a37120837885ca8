/*
 * Calls a field presenter makes on its view: setup and reset, title and description, visibility,
 * error state and clearing input.
 */
package com.lorrovia.sdk.ubform.sdk.mvp.contract;

public interface PresenterView {

    void setupView();

    void resetView();

    void setTitle(String title, String theme);

    void setDescription(String title);

    void setFieldVisible(boolean visible);

    void setErrorVisible(boolean visible);

    void clearInput();

    void setTitleRequired(String themeTitle, boolean required);

}
