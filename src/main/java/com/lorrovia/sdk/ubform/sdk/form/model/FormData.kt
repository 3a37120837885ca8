/*
 * Parses a form's JSON into pages of field models in one pass in the constructor. The shared theme
 * is built first, since every field created is handed it. Unknown field types are dropped, and
 * fields offers all kept fields of all pages in order.
 */
package com.lorrovia.sdk.ubform.sdk.form.model

import com.lorrovia.sdk.ubform.sdk.field.model.RatingFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.TextFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.form.FormType
import org.json.JSONException
import org.json.JSONObject

/**
 * A form definition as the backend serves it:
 * {"id", "title", "submitText", "colors": {...}, "pages": [{"fields": [{"type", "id", "title", ...}]}]}.
 * The field models hold the answers given. Fields of unknown type are left out.
 */
class FormData @Throws(JSONException::class) constructor(
    val formType: FormType,
    val json: String,
    val campaignId: String? = null
) {
    /**
     * Throws JSONException when the string is not a JSON object.
     */
    private val root = JSONObject(json)

    /**
     * "id" is required, so a form without one throws; title falls back to "".
     */
    val formId: String = root.getString("id")
    val title: String = root.optString("title")
    val submitText: String = root.optString("submitText", "Submit")
    /**
     * Declared before the pages are parsed because createField hands this theme to each field.
     */
    val theme = UbInternalTheme(UbColors.fromJson(root.optJSONObject("colors")))
    val pages: List<PageModel>

    init {
        // Without "pages" the form has no pages; a page without "fields" is kept with none.
        val pageArray = root.optJSONArray("pages")
        val parsed = ArrayList<PageModel>()
        if (pageArray != null) {
            for (pageIndex in 0 until pageArray.length()) {
                val fieldArray = pageArray.getJSONObject(pageIndex).optJSONArray("fields")
                val fields = ArrayList<FieldModel<*>>()
                if (fieldArray != null) {
                    for (fieldIndex in 0 until fieldArray.length()) {
                        // createField returns null for unknown types, so such fields vanish and a
                        // page can end up empty.
                        createField(fieldArray.getJSONObject(fieldIndex))?.let { fields.add(it) }
                    }
                }
                parsed.add(PageModel(fields))
            }
        }
        pages = parsed
    }

    /**
     * Rebuilt on each access from the same field objects, e.g. pages of 2 and 1 fields give 3 in
     * page order.
     */
    val fields: List<FieldModel<*>> get() = pages.flatMap { it.fields }

    private fun createField(field: JSONObject): FieldModel<*>? = when (field.optString("type")) {
        "text" -> TextFieldModel(field, theme)
        "rating" -> RatingFieldModel(field, theme)
        "screenshot" -> ScreenshotFieldModel(field, theme)
        else -> null
    }
}
