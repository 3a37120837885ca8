package com.lorrovia.sdk.ubform.sdk.form.model

import android.os.Parcel
import android.os.Parcelable
import com.lorrovia.sdk.ubform.sdk.form.FormType

/**
 * The parcelable shell of a form: the fragments keep it in their arguments and saved state.
 * Only the definition is parcelled, so answers are not kept across a restore.
 */
class FormModel(val formData: FormData) : Parcelable {

    fun getPages(): List<PageModel> = formData.pages

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(formData.formType.name)
        dest.writeString(formData.json)
        dest.writeString(formData.campaignId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FormModel> {
            override fun createFromParcel(source: Parcel): FormModel {
                val type = FormType.valueOf(source.readString()!!)
                val json = source.readString()!!
                return FormModel(FormData(type, json, source.readString()))
            }

            override fun newArray(size: Int) = arrayOfNulls<FormModel>(size)
        }
    }
}
