package com.lorrovia.sdk.ubform.ext

import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.form.model.PageModel

object FormFieldFinder {

    /**
     * The first screenshot field of the pages, or null.
     */
    fun findScreenshotField(pages: List<PageModel>?): ScreenshotFieldModel? =
        pages?.flatMap { it.fields }?.filterIsInstance<ScreenshotFieldModel>()?.firstOrNull()
}
