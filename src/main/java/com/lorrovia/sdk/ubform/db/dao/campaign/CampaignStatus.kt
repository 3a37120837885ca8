/*
 * Names three campaign states, each carrying its lowercase string value.
 */
package com.lorrovia.sdk.ubform.db.dao.campaign

import androidx.annotation.Keep

@Keep
internal enum class CampaignStatus(val status: String) {
    ACTIVE("active"),
    INACTIVE("inactive"),
    INVALID("invalid")
}
