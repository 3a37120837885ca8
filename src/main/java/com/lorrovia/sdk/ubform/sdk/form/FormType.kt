/*
 * Form kinds, each with a fixed string identifier in type.
 */
package com.lorrovia.sdk.ubform.sdk.form

enum class FormType(val type: String) {
    PASSIVE_FEEDBACK("passiveFeedback"),
    CAMPAIGN("campaign")
}
