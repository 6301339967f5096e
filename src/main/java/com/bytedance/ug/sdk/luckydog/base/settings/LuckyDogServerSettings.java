/*
 * Declares the settings that LuckyDogServerSettings$$Impl serves: two ints and fifteen parsed
 * objects, each getter reading one stored JSON key.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.bytedance.ug.sdk.luckydog.service.SchemaProxyModel;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean;

import java.util.List;

/**
 * storageKey and settingsId match the MetaInfo key prefix and the LocalCache id that the
 * implementation's updateSettings uses.
 */
@Settings(storageKey = "activity_server", settingsId = "luckydog_settings")
public interface LuckyDogServerSettings extends ISettings {

    int getSettingsPollInterval();

    int getSettingsVersion();

    SettingsDataWrapper<List<ActivityDataSettings>> getActivityDataSettingsList();

    PopupModel getPopupModel();

    CoolingConfig getCoolingConfig();

    /**
     * Backed by the "passport_data" key in the implementation.
     */
    TokenConfigBean getDeviceModel();

    List<SceneTimeModel> getSceneTimeList();

    ShakeModel getShakeModel();

    TabInfoModel getTabInfoModel();

    CancelDataModel getCancelData();

    ColdPopupModel getColdPopup();

    CommonDataModel getCommonData();

    FeSettings getFeRules();

    LowUpdateModel getLowUpdate();

    SettingsDataWrapper<TigerDataModel> getTigerDataWithSource();

    DomainModel getDomain();

    SchemaProxyModel getSchemaProxyModel();
}
