/*
 * Declares the campaign cache operations: reading all cached campaigns, updating one campaign's
 * form, show count or targeting rule, inserting a list and clearing the cache. Callers get each
 * result by collecting the flow that the operation returns.
 */
package com.lorrovia.sdk.ubform.db.dao.campaign

import com.lorrovia.sdk.ubform.eventengine.CampaignModel
import com.lorrovia.sdk.ubform.eventengine.TargetingOptionsModel
import kotlinx.coroutines.flow.Flow

internal interface CampaignDao {

    fun getCampaigns(): Flow<List<CampaignModel>>

    fun updateCampaignForm(campaignId: String, campaignFormStr: String): Flow<Int>

    fun updateTimesShown(campaignId: String, timesShown: Int): Flow<Int>

    fun updateTargetingRule(campaignId: String, targetingOption: TargetingOptionsModel): Flow<Int>

    fun insertCampaigns(campaignModels: List<CampaignModel>): Flow<Int?>

    fun clearCampaigns(): Flow<Unit?>
}
