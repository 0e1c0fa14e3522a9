package com.dravanix.client.stages;

import java.util.Map;

/**
 * The app stage per platform and app version, as read from stages.json, e.g.
 * {"stages":{"ANDROID":{"30":"OBSOLETE","31":"DEVELOPMENT"}}}. Versions not listed are
 * PRODUCTION.
 */
public class AppStageConfiguration {

    public enum AppStage {
        DEVELOPMENT, TESTING, PRODUCTION, OBSOLETE
    }

    public enum Platform {
        ANDROID
    }

    private Map<Platform, Map<String, AppStage>> stages;

    public AppStageConfiguration() {
    }

    public Map<Platform, Map<String, AppStage>> getStages() {
        return stages;
    }

    public void setStages(Map<Platform, Map<String, AppStage>> stages) {
        this.stages = stages;
    }

    /**
     * @return the configured stage, or PRODUCTION when the platform or version is not listed.
     */
    public AppStage getAppStage(Platform platform, String version) {
        AppStage stage = null;
        if (stages != null && stages.get(platform) != null) {
            stage = stages.get(platform).get(version);
        }
        return stage != null ? stage : AppStage.PRODUCTION;
    }
}
