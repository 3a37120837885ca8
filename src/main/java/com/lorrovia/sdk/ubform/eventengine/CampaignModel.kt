package com.lorrovia.sdk.ubform.eventengine

import com.lorrovia.sdk.ubform.sdk.position.Position

/**
 * One campaign as cached in the campaigns table.
 */
data class CampaignModel(
    val id: String,
    val status: String,
    val timesShown: Int,
    val targetingId: String,
    val formId: String,
    val createdAt: String,
    val bannerPosition: Position,
    val targetingOptionsModel: TargetingOptionsModel?
)
