/*
 * Serves these settings by reading values from a key-value Storage, turning JSON strings into
 * model objects on first read and keeping the parsed objects in a concurrent map. The two int
 * getters read storage directly on every call and fall back to fixed defaults. Most object getters
 * parse with Gson; four use converter objects built by mInstanceCreator and fetched through
 * InstanceCache. updateSettings writes each key carried by new app settings into storage, drops
 * that key's parsed object so the next getter call re-parses, then applies the storage and records
 * the update token. Every getter first reports the access through IEnsure when ExposedManager
 * flags its key.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.exposed.ExposedManager;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.bytedance.services.apm.api.IEnsure;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.bytedance.ug.sdk.luckydog.service.SchemaProxyModel;
import com.bytedance.ug.sdk.luckydog.tokenunion.model.TokenConfigBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LuckyDogServerSettings$$Impl implements LuckyDogServerSettings {
    /**
     * Compared in updateSettings with the version MetaInfo holds for this class's storage key;
     * when they differ, a null update reloads the locally cached settings and then records this
     * value, so once it is recorded later null updates skip that branch.
     */
    private static final int VERSION = 813735619;

    /**
     * One Gson instance shared by every getter that parses without a converter; Gson instances can
     * be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();
    /**
     * Parsed objects keyed by settings key. An entry is added only when parsing gives a non-null
     * value, which ConcurrentHashMap needs because it rejects null values; a null result is
     * therefore parsed again on every call. updateSettings removes a key's entry whenever it
     * stores a new string for that key.
     */
    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();
    /**
     * May be null: every getter and updateSettings check it, so with no storage the getters return
     * defaults or null and updates are dropped.
     */
    private Storage mStorage;
    private ExposedManager mExposedManager;
    /**
     * Looked up from ServiceManager and may be null; each use is guarded, so reporting is simply
     * skipped without it.
     */
    private IEnsure iEnsure;

    /**
     * Handed to InstanceCache.obtain by the four converter-backed getters; each supported
     * converter class maps to a new instance, so a new converter-backed key needs its own branch
     * here.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clazz) {
            if (clazz == ActivityDataConverter.class) {
                return (T) new ActivityDataConverter();
            } else if (clazz == PopupModelConverter.class) {
                return (T) new PopupModelConverter();
            } else if (clazz == TigerDataConverter.class) {
                return (T) new TigerDataConverter();
            } else if (clazz == SchemaProxyModelConverter.class) {
                return (T) new SchemaProxyModelConverter();
            }
            // Any class other than the four converters gets null; the getters in this class only
            // ask for those four.
            return null;
        }
    };

    /**
     * Takes the context from GlobalConfig for ExposedManager, so that context must be set before
     * this constructor runs.
     */
    public LuckyDogServerSettings$$Impl(Storage storage) {
        this.mStorage = storage;
        this.mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext());
        iEnsure = ServiceManager.getService(IEnsure.class);
    }

    /**
     * Int setting read straight from storage on each call, with no entry in the parsed-object map.
     */
    @Override
    public int getSettingsPollInterval() {
        // Same reporting step as in every getter: when ExposedManager flags the key and iEnsure
        // exists, a fresh Throwable is logged so the report carries the caller's stack, along with
        // the key, the settings using time and the current thread's name.
        boolean isNeedReport = ExposedManager.needsReporting("poll_interval");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "poll_interval"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mStorage != null && mStorage.contains("poll_interval")) {
            return mStorage.getInt("poll_interval");
        }
        // Fallback when storage is null or no update has yet carried "poll_interval"; for example,
        // after an update with {"poll_interval":600} this method returns 600 instead.
        return 3600;
    }
    @Override
    public int getSettingsVersion() {

        boolean isNeedReport = ExposedManager.needsReporting("version");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "version"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mStorage != null && mStorage.contains("version")) {
            return mStorage.getInt("version");
        }
        // Fallback when storage is null or "version" has never been stored.
        return 0;
    }
    /**
     * Parses "activity_data" with ActivityDataConverter rather than Gson, so the result comes
     * wrapped in a SettingsDataWrapper.
     */
    @Override
    public SettingsDataWrapper<List<ActivityDataSettings>> getActivityDataSettingsList() {

        boolean isNeedReport = ExposedManager.needsReporting("activity_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "activity_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        // A hit returns the same parsed object to every caller until updateSettings removes it, so
        // callers share that instance.
        if (mCachedSettings.containsKey("activity_data")) {
            return (SettingsDataWrapper<List<ActivityDataSettings>>) mCachedSettings.get("activity_data");
        }
        SettingsDataWrapper<List<ActivityDataSettings>> actualValue = null;
        // Without storage or a stored string the result stays null, nothing is cached, and the
        // next call looks again.
        if (mStorage != null && mStorage.contains("activity_data")) {
            String stringJson = mStorage.getString("activity_data");
            // The converter call has no try/catch around it, so an exception thrown by
            // converter.to reaches the caller and nothing is cached.
            ActivityDataConverter converter = InstanceCache.obtain(ActivityDataConverter.class, mInstanceCreator);
            actualValue = converter.to(stringJson);
        }
        // Only a non-null result is kept; a null one leaves the key absent so later calls retry
        // the parse.
        if (actualValue != null) {
            mCachedSettings.put("activity_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Same converter flow as the activity list, for the "popup" key with PopupModelConverter.
     */
    @Override
    public PopupModel getPopupModel() {

        boolean isNeedReport = ExposedManager.needsReporting("popup");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "popup"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("popup")) {
            return (PopupModel) mCachedSettings.get("popup");
        }
        PopupModel actualValue = null;
        if (mStorage != null && mStorage.contains("popup")) {
            String stringJson = mStorage.getString("popup");
            PopupModelConverter converter = InstanceCache.obtain(PopupModelConverter.class, mInstanceCreator);
            actualValue = converter.to(stringJson);
        }
        if (actualValue != null) {
            mCachedSettings.put("popup", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for the "cooling" key; this read, parse, cache flow repeats for every
     * Gson-backed key below.
     */
    @Override
    public CoolingConfig getCoolingConfig() {

        boolean isNeedReport = ExposedManager.needsReporting("cooling");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "cooling"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("cooling")) {
            return (CoolingConfig) mCachedSettings.get("cooling");
        }
        CoolingConfig actualValue = null;
        if (mStorage != null && mStorage.contains("cooling")) {
            String stringJson = mStorage.getString("cooling");
            try {
                // The TypeToken gives Gson the target type; malformed JSON is caught and printed,
                // actualValue stays null, and so the call returns null and caches nothing.
                actualValue = GSON.fromJson(stringJson, new TypeToken<CoolingConfig>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("cooling", actualValue);
        }
        return actualValue;
    }
    /**
     * Reads the "passport_data" key, not a key matching the method name, and parses it into a
     * TokenConfigBean.
     */
    @Override
    public TokenConfigBean getDeviceModel() {

        boolean isNeedReport = ExposedManager.needsReporting("passport_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "passport_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("passport_data")) {
            return (TokenConfigBean) mCachedSettings.get("passport_data");
        }
        TokenConfigBean actualValue = null;
        if (mStorage != null && mStorage.contains("passport_data")) {
            String stringJson = mStorage.getString("passport_data");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<TokenConfigBean>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("passport_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Only list-typed Gson getter; an empty JSON array gives an empty list, which is non-null and
     * so is cached.
     */
    @Override
    public List<SceneTimeModel> getSceneTimeList() {

        boolean isNeedReport = ExposedManager.needsReporting("scene_time_infos");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "scene_time_infos"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("scene_time_infos")) {
            return (List<SceneTimeModel>) mCachedSettings.get("scene_time_infos");
        }
        List<SceneTimeModel> actualValue = null;
        if (mStorage != null && mStorage.contains("scene_time_infos")) {
            String stringJson = mStorage.getString("scene_time_infos");
            try {
                // The TypeToken keeps the element type; with a raw List Gson would fill the list
                // with generic map objects instead of SceneTimeModel instances.
                actualValue = GSON.fromJson(stringJson, new TypeToken<List<SceneTimeModel>>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("scene_time_infos", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for "shake_data"; returns null until an update has stored that key.
     */
    @Override
    public ShakeModel getShakeModel() {

        boolean isNeedReport = ExposedManager.needsReporting("shake_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "shake_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("shake_data")) {
            return (ShakeModel) mCachedSettings.get("shake_data");
        }
        ShakeModel actualValue = null;
        if (mStorage != null && mStorage.contains("shake_data")) {
            String stringJson = mStorage.getString("shake_data");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<ShakeModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("shake_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for "tab_info", cached after the first successful parse.
     */
    @Override
    public TabInfoModel getTabInfoModel() {

        boolean isNeedReport = ExposedManager.needsReporting("tab_info");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "tab_info"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("tab_info")) {
            return (TabInfoModel) mCachedSettings.get("tab_info");
        }
        TabInfoModel actualValue = null;
        if (mStorage != null && mStorage.contains("tab_info")) {
            String stringJson = mStorage.getString("tab_info");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<TabInfoModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("tab_info", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for "cancel_data"; a failed parse returns null and is retried on the next
     * call.
     */
    @Override
    public CancelDataModel getCancelData() {

        boolean isNeedReport = ExposedManager.needsReporting("cancel_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "cancel_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("cancel_data")) {
            return (CancelDataModel) mCachedSettings.get("cancel_data");
        }
        CancelDataModel actualValue = null;
        if (mStorage != null && mStorage.contains("cancel_data")) {
            String stringJson = mStorage.getString("cancel_data");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<CancelDataModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("cancel_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for "cold_popup", separate from the "popup" key read by getPopupModel.
     */
    @Override
    public ColdPopupModel getColdPopup() {

        boolean isNeedReport = ExposedManager.needsReporting("cold_popup");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "cold_popup"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("cold_popup")) {
            return (ColdPopupModel) mCachedSettings.get("cold_popup");
        }
        ColdPopupModel actualValue = null;
        if (mStorage != null && mStorage.contains("cold_popup")) {
            String stringJson = mStorage.getString("cold_popup");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<ColdPopupModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("cold_popup", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for "common_data".
     */
    @Override
    public CommonDataModel getCommonData() {

        boolean isNeedReport = ExposedManager.needsReporting("common_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "common_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("common_data")) {
            return (CommonDataModel) mCachedSettings.get("common_data");
        }
        CommonDataModel actualValue = null;
        if (mStorage != null && mStorage.contains("common_data")) {
            String stringJson = mStorage.getString("common_data");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<CommonDataModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("common_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for the "fe_rules" key.
     */
    @Override
    public FeSettings getFeRules() {

        boolean isNeedReport = ExposedManager.needsReporting("fe_rules");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "fe_rules"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("fe_rules")) {
            return (FeSettings) mCachedSettings.get("fe_rules");
        }
        FeSettings actualValue = null;
        if (mStorage != null && mStorage.contains("fe_rules")) {
            String stringJson = mStorage.getString("fe_rules");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<FeSettings>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("fe_rules", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for the "low_update" key.
     */
    @Override
    public LowUpdateModel getLowUpdate() {

        boolean isNeedReport = ExposedManager.needsReporting("low_update");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "low_update"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("low_update")) {
            return (LowUpdateModel) mCachedSettings.get("low_update");
        }
        LowUpdateModel actualValue = null;
        if (mStorage != null && mStorage.contains("low_update")) {
            String stringJson = mStorage.getString("low_update");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<LowUpdateModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("low_update", actualValue);
        }
        return actualValue;
    }
    /**
     * Converter-backed like the activity list: "tiger_data" is parsed by TigerDataConverter into a
     * SettingsDataWrapper.
     */
    @Override
    public SettingsDataWrapper<TigerDataModel> getTigerDataWithSource() {

        boolean isNeedReport = ExposedManager.needsReporting("tiger_data");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "tiger_data"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("tiger_data")) {
            return (SettingsDataWrapper<TigerDataModel>) mCachedSettings.get("tiger_data");
        }
        SettingsDataWrapper<TigerDataModel> actualValue = null;
        if (mStorage != null && mStorage.contains("tiger_data")) {
            String stringJson = mStorage.getString("tiger_data");
            TigerDataConverter converter = InstanceCache.obtain(TigerDataConverter.class, mInstanceCreator);
            actualValue = converter.to(stringJson);
        }
        if (actualValue != null) {
            mCachedSettings.put("tiger_data", actualValue);
        }
        return actualValue;
    }
    /**
     * Gson-parsed getter for the "domain" key.
     */
    @Override
    public DomainModel getDomain() {

        boolean isNeedReport = ExposedManager.needsReporting("domain");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "domain"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("domain")) {
            return (DomainModel) mCachedSettings.get("domain");
        }
        DomainModel actualValue = null;
        if (mStorage != null && mStorage.contains("domain")) {
            String stringJson = mStorage.getString("domain");
            try {
                actualValue = GSON.fromJson(stringJson, new TypeToken<DomainModel>() {
                }.getType());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (actualValue != null) {
            mCachedSettings.put("domain", actualValue);
        }
        return actualValue;
    }
    /**
     * Converter-backed getter for "schema_proxy" using SchemaProxyModelConverter; as with the
     * other converters, no exception is caught here.
     */
    @Override
    public SchemaProxyModel getSchemaProxyModel() {

        boolean isNeedReport = ExposedManager.needsReporting("schema_proxy");
        if (isNeedReport && iEnsure != null) {
            iEnsure.reportLogException(new Throwable(), "get settings key = " + "schema_proxy"
                    + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().getName());
        }
        if (mCachedSettings.containsKey("schema_proxy")) {
            return (SchemaProxyModel) mCachedSettings.get("schema_proxy");
        }
        SchemaProxyModel actualValue = null;
        if (mStorage != null && mStorage.contains("schema_proxy")) {
            String stringJson = mStorage.getString("schema_proxy");
            SchemaProxyModelConverter converter = InstanceCache.obtain(SchemaProxyModelConverter.class, mInstanceCreator);
            actualValue = converter.to(stringJson);
        }
        if (actualValue != null) {
            mCachedSettings.put("schema_proxy", actualValue);
        }
        return actualValue;
    }


    /**
     * Non-null settingsData is written directly. With null, MetaInfo decides whether locally
     * cached "luckydog_settings" data should be loaded in its place; the MetaInfo key is the
     * annotation's storageKey joined with the interface name.
     */
    public void updateSettings(SettingsData settingsData) {
        MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
        if (settingsData == null) {
            // The stored version differs from VERSION, as on first use of this build, so the local
            // cached data is loaded.
            if (VERSION != metaInfo.getSettingsVersion("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("luckydog_settings");
                try {
                    // In one-SP mode VERSION is recorded only when local data was found, so a
                    // missing cache leaves the mismatch in place and the reload is tried again on
                    // the next null update; otherwise it is recorded at once.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingsData != null) {
                            metaInfo.setSettingsVersion("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings", VERSION);
                        }
                    } else {
                        metaInfo.setSettingsVersion("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings", VERSION);
                    }
                } catch (Throwable throwable) {
                    // If querying the mode throws, VERSION is still recorded when data was loaded,
                    // and the error is reported through ensureNotReachHere.
                    if (settingsData != null) {
                        metaInfo.setSettingsVersion("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings", VERSION);
                    }
                    if (iEnsure!=null){
                        iEnsure.ensureNotReachHere(throwable,"isUseOneSpForAppSettingsStatic error");
                    }
                }
            } else if (metaInfo.needUpdate("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings", "luckydog_settings")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("luckydog_settings");
            } else {
                try {
                    // In one-SP mode, local data is loaded once more when MetaInfo does not yet
                    // mark the one-SP migration done for this key, and the migration is then
                    // marked done.
                    if (settingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !metaInfo.isOneSpMigrateDone("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings")) {
                        settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("luckydog_settings");
                        metaInfo.setOneSpMigrateDone("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings");
                    }
                } catch (Throwable throwable) {
                    if (iEnsure!=null){
                        iEnsure.ensureNotReachHere(throwable,"isUseOneSpForAppSettingsStatic error");
                    }
                }
            }
        }

        // If no data was passed or found, or storage is null, nothing is written and the update
        // token stays as it was.
        if (settingsData != null && mStorage != null) {
            // A null app-settings object skips every key below, but the apply and the token update
            // still run.
            JSONObject jsonObject = settingsData.getAppSettings();
            if (jsonObject != null) {
                // Each key is written only when present, so an update that omits a key keeps its
                // previously stored value; optInt gives 0 for a value that is not a number.
                if (jsonObject.has("poll_interval")) {
                    mStorage.putInt("poll_interval", jsonObject.optInt("poll_interval"));
                }
                if (jsonObject.has("version")) {
                    mStorage.putInt("version", jsonObject.optInt("version"));
                }
                if (jsonObject.has("activity_data")) {
                    // The nested value is stored as its JSON text and parsed later by the getter;
                    // removing the parsed entry right after the write makes the next getter call
                    // parse the new text.
                    String stringJson = jsonObject.optString("activity_data");
                    mStorage.putString("activity_data", stringJson);
                    mCachedSettings.remove("activity_data");
                }
                // Same store-then-drop step as above, repeated for each object key through
                // "schema_proxy"; a key added to the interface needs a matching block here.
                if (jsonObject.has("popup")) {
                    String stringJson = jsonObject.optString("popup");
                    mStorage.putString("popup", stringJson);
                    mCachedSettings.remove("popup");
                }
                if (jsonObject.has("cooling")) {
                    String stringJson = jsonObject.optString("cooling");
                    mStorage.putString("cooling", stringJson);
                    mCachedSettings.remove("cooling");
                }
                if (jsonObject.has("passport_data")) {
                    String stringJson = jsonObject.optString("passport_data");
                    mStorage.putString("passport_data", stringJson);
                    mCachedSettings.remove("passport_data");
                }
                if (jsonObject.has("scene_time_infos")) {
                    String stringJson = jsonObject.optString("scene_time_infos");
                    mStorage.putString("scene_time_infos", stringJson);
                    mCachedSettings.remove("scene_time_infos");
                }
                if (jsonObject.has("shake_data")) {
                    String stringJson = jsonObject.optString("shake_data");
                    mStorage.putString("shake_data", stringJson);
                    mCachedSettings.remove("shake_data");
                }
                if (jsonObject.has("tab_info")) {
                    String stringJson = jsonObject.optString("tab_info");
                    mStorage.putString("tab_info", stringJson);
                    mCachedSettings.remove("tab_info");
                }
                if (jsonObject.has("cancel_data")) {
                    String stringJson = jsonObject.optString("cancel_data");
                    mStorage.putString("cancel_data", stringJson);
                    mCachedSettings.remove("cancel_data");
                }
                if (jsonObject.has("cold_popup")) {
                    String stringJson = jsonObject.optString("cold_popup");
                    mStorage.putString("cold_popup", stringJson);
                    mCachedSettings.remove("cold_popup");
                }
                if (jsonObject.has("common_data")) {
                    String stringJson = jsonObject.optString("common_data");
                    mStorage.putString("common_data", stringJson);
                    mCachedSettings.remove("common_data");
                }
                if (jsonObject.has("fe_rules")) {
                    String stringJson = jsonObject.optString("fe_rules");
                    mStorage.putString("fe_rules", stringJson);
                    mCachedSettings.remove("fe_rules");
                }
                if (jsonObject.has("low_update")) {
                    String stringJson = jsonObject.optString("low_update");
                    mStorage.putString("low_update", stringJson);
                    mCachedSettings.remove("low_update");
                }
                if (jsonObject.has("tiger_data")) {
                    String stringJson = jsonObject.optString("tiger_data");
                    mStorage.putString("tiger_data", stringJson);
                    mCachedSettings.remove("tiger_data");
                }
                if (jsonObject.has("domain")) {
                    String stringJson = jsonObject.optString("domain");
                    mStorage.putString("domain", stringJson);
                    mCachedSettings.remove("domain");
                }
                if (jsonObject.has("schema_proxy")) {
                    String stringJson = jsonObject.optString("schema_proxy");
                    mStorage.putString("schema_proxy", stringJson);
                    mCachedSettings.remove("schema_proxy");
                }
            }
            // Storage.apply is called once after all the puts rather than once per key.
            mStorage.apply();
            // Records the token of the data just written against this storage key, even when it
            // came from the local cache.
            metaInfo.setStorageKeyUpdateToken("activity_server_com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings", settingsData.getToken());
        }
    }
}
