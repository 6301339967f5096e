// Stand-in for the settings framework's IndividualManager: one settings group per id, its settings
// objects over SharedPreferences, its update requests and its listeners.
package com.bytedance.news.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class IndividualManager {
    private static final String TAG = "IndividualManager";
    private static final Map<String, IndividualManager> MANAGERS = new ConcurrentHashMap<>();

    private final String mSettingsId;
    private final Map<Class<?>, Object> mInstances = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<SettingsUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger mPendingUpdates = new AtomicInteger();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor;
    private volatile LazyConfig mLazyConfig;
    private volatile SettingsConfig mConfig;

    private IndividualManager(final String settingsId) {
        mSettingsId = settingsId;
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "settings-" + settingsId);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static IndividualManager obtainManager(String settingsId) {
        IndividualManager manager = MANAGERS.get(settingsId);
        if (manager == null) {
            synchronized (MANAGERS) {
                manager = MANAGERS.get(settingsId);
                if (manager == null) {
                    manager = new IndividualManager(settingsId);
                    MANAGERS.put(settingsId, manager);
                }
            }
        }
        return manager;
    }

    public void init(LazyConfig lazyConfig) {
        mLazyConfig = lazyConfig;
    }

    /**
     * Creates the config on first need; null while init has not been called.
     */
    private synchronized SettingsConfig config() {
        if (mConfig == null && mLazyConfig != null) {
            SettingsConfig config = mLazyConfig.create();
            GlobalConfig.setContext(config.getContext());
            mConfig = config;
        }
        return mConfig;
    }

    private SettingsConfig requireConfig() {
        SettingsConfig config = config();
        if (config == null) {
            throw new IllegalStateException("settings " + mSettingsId + " used before init");
        }
        return config;
    }

    /**
     * Builds the generated iface$$Impl over a Storage named after @Settings.storageKey; an
     * interface without one gets a proxy that maps getX/setX onto the Storage key "x".
     */
    public <T> T obtain(Class<T> clazz) {
        Object instance = mInstances.get(clazz);
        if (instance == null) {
            synchronized (mInstances) {
                instance = mInstances.get(clazz);
                if (instance == null) {
                    instance = create(clazz);
                    mInstances.put(clazz, instance);
                }
            }
        }
        return clazz.cast(instance);
    }

    private Object create(Class<?> clazz) {
        Context context = requireConfig().getContext();
        Settings settings = clazz.getAnnotation(Settings.class);
        if (settings == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Settings");
        }
        Storage storage = new PreferenceStorage(context, settings.storageKey());
        Class<?> implClass;
        try {
            implClass = Class.forName(clazz.getName() + "$$Impl", true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            return Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                    new StorageHandler(storage, settings.storageKey()));
        }
        Object instance;
        try {
            instance = implClass.getConstructor(Storage.class).newInstance(storage);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + implClass.getName(), e);
        }
        if (instance instanceof ISettings) {
            // null lets the implementation reload from the local cache when its stored data is
            // older than the last payload received.
            ((ISettings) instance).updateSettings(null);
        }
        return instance;
    }

    public void registerListener(SettingsUpdateListener listener, boolean issueRightNow) {
        mListeners.addIfAbsent(listener);
        if (issueRightNow) {
            SettingsConfig config = config();
            if (config != null) {
                SettingsData cached = LocalCache.getInstance(config.getContext()).getLocalSettingsData(mSettingsId);
                if (cached != null) {
                    listener.onSettingsUpdate(cached);
                }
            }
        }
    }

    public void unregisterListener(SettingsUpdateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Runs the request on this manager's background thread. Without force, nothing is queued while
     * another update is still pending.
     */
    public void updateSettings(boolean force) {
        if (!force && mPendingUpdates.get() > 0) {
            return;
        }
        mPendingUpdates.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doUpdate();
                } catch (Throwable t) {
                    Log.e(TAG, "update " + mSettingsId + " failed", t);
                } finally {
                    mPendingUpdates.decrementAndGet();
                }
            }
        });
    }

    private void doUpdate() {
        SettingsConfig config = requireConfig();
        RequestService requestService = config.getRequestService();
        Response response = requestService.request();
        if (response == null || !response.success) {
            return;
        }
        final SettingsData settingsData = response.settingsData;
        if (settingsData != null) {
            LocalCache.getInstance(config.getContext()).saveLocalSettingsData(mSettingsId, settingsData);
        }
        for (Object instance : mInstances.values()) {
            if (instance instanceof ISettings) {
                ((ISettings) instance).updateSettings(settingsData);
            }
        }
        if (settingsData == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SettingsUpdateListener listener : mListeners) {
                    listener.onSettingsUpdate(settingsData);
                }
            }
        });
    }

    /**
     * Puts are collected in one editor and written together by apply.
     */
    private static final class PreferenceStorage implements Storage {
        private final SharedPreferences mSp;
        private SharedPreferences.Editor mEditor;

        PreferenceStorage(Context context, String name) {
            mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        private SharedPreferences.Editor editor() {
            if (mEditor == null) {
                mEditor = mSp.edit();
            }
            return mEditor;
        }

        @Override
        public boolean contains(String key) {
            return mSp.contains(key);
        }

        @Override
        public int getInt(String key) {
            return mSp.getInt(key, 0);
        }

        @Override
        public long getLong(String key) {
            return mSp.getLong(key, 0L);
        }

        @Override
        public boolean getBoolean(String key) {
            return mSp.getBoolean(key, false);
        }

        @Override
        public String getString(String key) {
            return mSp.getString(key, null);
        }

        @Override
        public synchronized void putInt(String key, int value) {
            editor().putInt(key, value);
        }

        @Override
        public synchronized void putLong(String key, long value) {
            editor().putLong(key, value);
        }

        @Override
        public synchronized void putBoolean(String key, boolean value) {
            editor().putBoolean(key, value);
        }

        @Override
        public synchronized void putString(String key, String value) {
            editor().putString(key, value);
        }

        @Override
        public synchronized void apply() {
            if (mEditor != null) {
                mEditor.apply();
                mEditor = null;
            }
        }
    }

    /**
     * Answers getX() from the Storage key "x" (null, 0 or false when absent) and writes setX(v)
     * to it at once.
     */
    private static final class StorageHandler implements InvocationHandler {
        private final Storage mStorage;
        private final String mStorageKey;

        StorageHandler(Storage storage, String storageKey) {
            mStorage = storage;
            mStorageKey = storageKey;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) {
                    return proxy == args[0];
                } else if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                return "Settings(" + mStorageKey + ")";
            }
            int argCount = args == null ? 0 : args.length;
            if (name.length() > 3 && name.startsWith("get") && argCount == 0) {
                return read(key(name), method.getReturnType());
            }
            if (name.length() > 3 && name.startsWith("set") && argCount == 1) {
                write(key(name), method.getParameterTypes()[0], args[0]);
                return null;
            }
            throw new UnsupportedOperationException(method.toString());
        }

        private static String key(String methodName) {
            return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
        }

        private Object read(String key, Class<?> type) {
            boolean present = mStorage.contains(key);
            if (type == String.class) {
                return present ? mStorage.getString(key) : null;
            } else if (type == int.class) {
                return present ? mStorage.getInt(key) : 0;
            } else if (type == long.class) {
                return present ? mStorage.getLong(key) : 0L;
            } else if (type == boolean.class) {
                return present && mStorage.getBoolean(key);
            }
            throw new UnsupportedOperationException("unsupported settings type " + type.getName());
        }

        private void write(String key, Class<?> type, Object value) {
            if (type == String.class) {
                mStorage.putString(key, (String) value);
            } else if (type == int.class) {
                mStorage.putInt(key, (Integer) value);
            } else if (type == long.class) {
                mStorage.putLong(key, (Long) value);
            } else if (type == boolean.class) {
                mStorage.putBoolean(key, (Boolean) value);
            } else {
                throw new UnsupportedOperationException("unsupported settings type " + type.getName());
            }
            mStorage.apply();
        }
    }
}
