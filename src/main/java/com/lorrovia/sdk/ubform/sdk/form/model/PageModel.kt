package com.lorrovia.sdk.ubform.sdk.form.model

import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel

/**
 * One page of a form and its fields in order.
 */
class PageModel(val fields: List<FieldModel<*>>)
