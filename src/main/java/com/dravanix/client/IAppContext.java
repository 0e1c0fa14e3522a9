package com.dravanix.client;

import com.dravanix.client.stages.AppStageConfiguration;

/**
 * The stage can be changed at runtime. Platform and version are read-only here.
 */
public interface IAppContext {
    AppStageConfiguration.AppStage getAppStage();

    void setAppStage(AppStageConfiguration.AppStage appStage);

    AppStageConfiguration.Platform getPlatform();

    String getVersion();

    /** The server set by the user, or null for the stage host and the stage's base URL. */
    String getServerUrl();
}
