package com.lorrovia.sdk.ubform.sdk

/**
 * Base contract of the views that show a form.
 */
interface FormSdkContract
