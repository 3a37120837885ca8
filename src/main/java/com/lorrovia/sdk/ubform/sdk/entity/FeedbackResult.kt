package com.lorrovia.sdk.ubform.sdk.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The outcome of a form, sent with the close broadcast: the rating given (-1 for none), the page
 * the form was left on, and whether the feedback was sent.
 */
class FeedbackResult(val rating: Int, val abandonedPageIndex: Int, val isSent: Boolean) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rating)
        dest.writeInt(abandonedPageIndex)
        dest.writeInt(if (isSent) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackResult> {
            override fun createFromParcel(source: Parcel) =
                FeedbackResult(source.readInt(), source.readInt(), source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<FeedbackResult>(size)
        }
    }
}
