package com.lorrovia.sdk.ubform.sdk.form.model

/**
 * Features whose tracking level the backend settings give; type is the settings key.
 */
enum class FormType(val type: String) {
    TELEMETRY("telemetry")
}
