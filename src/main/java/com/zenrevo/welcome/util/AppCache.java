/*
 * Holds process-wide static state shared across screens: the selected project, the project tree,
 * per-key gateway responses and the building structure to upload. Nothing here is cleared
 * automatically, so values persist until they are reassigned.
 */
package com.zenrevo.welcome.util;

import com.zenrevo.welcome.building.uploadbean.RequestUploadBuildingStructureBean;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.zenrevo.welcome.xmpp.resp.GetAllResponse;
import com.zenrevo.welcome.xmpp.resp.GetDevicesResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App全局缓存
 */
public class AppCache {
    /**
     * 当前选择的项目
     */
    public static ProjectEntity currentProject;
    /**
     * 项目列表(即项目树)
     */
    public static List<ProjectEntity> projects;

    /**
     * 保存所有网关的返回消息
     */
    public static Map<String, GetAllResponse> allResponses = new HashMap<>();
    /**
     * Device-list responses keyed by string, filled and read directly by callers.
     */
    public static Map<String, BaseIQResponse<GetDevicesResponse>> devicesResponses = new HashMap<>();

    /**
     * 接口上行数据的实体类
     */
    public static RequestUploadBuildingStructureBean uploadStructure;
}
