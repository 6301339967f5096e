/*
 * Runs one scenario against a league app that the test builds from Robolectric's account manager,
 * clipboard, content provider registry and package manager. Each updateSettings call names a new
 * valid_key, and the test waits with waitForMovingClock until act_token in getAccountAllData takes
 * the value from the next source. The order is account, prefs, clipboard, provider, activity, then
 * the server's apply_token. The second half checks that the host's own provider and
 * DataUnionActivity serve the token encrypted, and that both clipboard paths write the wrapped
 * token. The static backend, impl and leagueProvider fields are shared between the test and
 * LeagueProvider.
 */
package com.bytedance.ug.sdk.luckydog.dataunion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSyncTokenToClipboard;
import com.bytedance.ug.sdk.luckydog.dataunion.api.DataUnionActivity;
import com.bytedance.ug.sdk.luckydog.dataunion.api.SimpleCipher;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionClipboardUtils;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionProviderUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import example.host.ExampleHost;
import example.host.HostApplication;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitForMovingClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The token looked up across apps with every data union strategy on: the host's settings name one
 * league app, which a test plays through its account, clipboard text, provider and activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DataUnionSDKTest {

    /**
     * The single package listed in league_packages; its provider authority and activity action are
     * built from it.
     */
    static final String LEAGUE = "com.league.app";
    /**
     * The host's package, used to address its own provider authority and DataUnionActivity action.
     */
    static final String OWN = "com.ss.android.ugc.aweme.luckydog";
    static LuckyDogBackendStandIn backend;
    static ILuckyDogSDKApi impl;
    /**
     * Plain key-to-value pairs that LeagueProvider encrypts on each query; the test adds entries
     * as it goes.
     */
    static final Map<String, String> leagueProvider = new HashMap<>();

    /** The league app's provider: answers the keys it holds, a null cursor for any other. */
    public static class LeagueProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The key asked for arrives as the first projection column, so a query needs a
            // non-empty projection.
            String value = leagueProvider.get(projection[0]);
            if (value == null) {
                return null;
            }
            // One column named after the key and one row holding the encrypted value.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{new String(SimpleCipher.encrypt(value))});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Builds host settings with all five dataunion strategies and apply_token allowed, so the
     * server is the last resort. validKey is spliced into the JSON text as is, so it must hold no
     * quote characters.
     */
    static JSONObject hostSettings(String validKey) throws Exception {
        return new JSONObject("{\"sdk_key_LuckyDog\":{\"luckydog_sdk_enable\":true,\"luckyunion_account_sdk\":"
                + "{\"passport_data\":{\"valid_key\":\"" + validKey + "\",\"enable_apply_token\":true,"
                + "\"enable_refresh_act_id\":false,\"league_packages\":[\"" + LEAGUE + "\"],\"dataunion_strategies\":"
                + "[\"union_account\",\"union_file\",\"union_clipboard\",\"union_provider\",\"union_activity\"]}}}}");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String token() {
        return impl.getAccountAllData().get("act_token");
    }

    static String clipboard() {
        ClipData clip = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Null when no clip is set; an item with no text gives the string "null".
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    static void setClipboard(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * One test: Robolectric gives each test a new application, while the SDK keeps the one it was
     * started with.
     */
    @Test
    public void tokenLookedUpServedToOtherAppsAndCopied() throws Exception {
        // The backend is started before anything else, since it issues the tokens and records the
        // apply_token requests checked below.
        backend = ExampleHost.startBackend();
        AccountManager accounts = AccountManager.get(app());
        Account account = new Account("user", LEAGUE);
        // The league app's account, holding the first key's value as user data.
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "k_account", "tok-account");
        // The provider holds a different value under the same key, so seeing tok-account shows
        // that the account is read first.
        leagueProvider.put("k_account", "tok-provider-loses");
        // Registered under LEAGUE.luckydog so the SDK can query the league app's provider.
        Robolectric.buildContentProvider(LeagueProvider.class).create(LEAGUE + ".luckydog");
        impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        // The settings are given before initSdk, so the first lookup at init uses k_account.
        impl.updateSettings(hostSettings("k_account"));
        ExampleHost.initSdk(true, new StringBuilder());
        Robolectric.buildActivity(Activity.class).setup(); // in front: the clipboard may be read
        waitForMovingClock(() -> "tok-account".equals(token()));

        // the lookup, in the code's order
        // 1. another app's account, before any other source; the server is not asked
        assertEquals(0, backend.requestCount("/activity/apply_token/"));
        // 2. prefs: a key already stored here is used as is
        app().getSharedPreferences("sp_luckydog_union", Context.MODE_PRIVATE).edit().putString("k_pref", "tok-pref").commit();
        // k_pref was already written to sp_luckydog_union, so switching to it should yield
        // tok-pref without reaching the clipboard.
        impl.updateSettings(hostSettings("k_pref"));
        waitForMovingClock(() -> "tok-pref".equals(token()));
        // 3. the clipboard, wrapped in the upper-cased key
        setClipboard("K_CLIP" + new String(SimpleCipher.encrypt("tok-clip")) + "K_CLIP");
        // The clipboard holds K_CLIP, the encrypted token and K_CLIP again; the new key makes the
        // SDK look for that pattern.
        impl.updateSettings(hostSettings("k_clip"));
        waitForMovingClock(() -> "tok-clip".equals(token()));
        // clipboard text that is only the upper-cased key holds no value
        assertNull(DataUnionClipboardUtils.extractUnionValue(Arrays.asList("K_CLIP"), "k_clip"));
        // 4. the league app's provider
        leagueProvider.put("k_provider", "tok-provider");
        // Only the provider holds k_provider, so the sources before it come up empty.
        impl.updateSettings(hostSettings("k_provider"));
        waitForMovingClock(() -> "tok-provider".equals(token()));
        // 5. the league app's activity, started with a receiver for its encrypted reply
        ComponentName leagueActivity = new ComponentName(LEAGUE, LEAGUE + ".DataUnionActivity");
        // The league activity is registered with the action LEAGUE.luckydog.DataUnionActivity and
        // the DEFAULT category, so an implicit intent for it resolves.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(leagueActivity);
        IntentFilter filter = new IntentFilter(LEAGUE + ".luckydog.DataUnionActivity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(leagueActivity, filter);
        impl.updateSettings(hostSettings("k_activity"));
        // The test waits until the SDK has started the activity; getNextStartedActivity then takes
        // that intent off the queue.
        waitForMovingClock(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LEAGUE, started.getPackage());
        assertEquals("k_activity", started.getStringExtra("key_union_value_key"));
        Bundle reply = new Bundle();
        reply.putString("key_union_value_key", new String(SimpleCipher.encrypt("tok-activity")));
        // Plays the league activity: the encrypted value goes back through the ResultReceiver in
        // the intent, with RESULT_OK.
        started.getParcelableExtra("key_result_receiver", ResultReceiver.class).send(Activity.RESULT_OK, reply);
        waitForMovingClock(() -> "tok-activity".equals(token()));
        // With the activity gone and no provider entry for k_server, every local source fails for
        // the next key.
        shadowOf(app().getPackageManager()).removeActivity(leagueActivity);
        // 6. nothing anywhere (no provider cursor, no activity to start): the server's apply_token
        impl.updateSettings(hostSettings("k_server"));
        // The token must be one of those the backend issued, so it came from apply_token.
        waitForMovingClock(() -> backend.issuedTokens().contains(token()));
        assertEquals("k_server", backend.lastRequest("/activity/apply_token/").params.get("valid_key"));
        // a key the activity route settled before gets an answer when asked again: "" now its app is gone
        List<String> again = new ArrayList<>();
        DataUnionProviderUtils.getUnionValue(app(), true, "k_activity", (key, value) -> again.add(value));
        // Exactly one callback, carrying the empty string.
        assertEquals(Arrays.asList(""), again);

        // served to other apps: the provider queried with the key as projection, and the activity
        String token = token();
        // The host's provider takes the key as the projection and returns the token encrypted, so
        // the test decrypts the bytes of the column text.
        Cursor cursor = app().getContentResolver().query(
                Uri.parse("content://" + OWN + ".luckydog/device_token"), new String[]{"k_server"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(token, SimpleCipher.decrypt(cursor.getString(0).getBytes()));
        cursor = app().getContentResolver().query(
                Uri.parse("content://" + OWN + ".luckydog/device_token"), new String[]{"k_none"}, null, null, null);
        // An unknown key gives a cursor with no rows, not a null cursor.
        assertFalse(cursor.moveToFirst());

        Intent intent = new Intent(OWN + ".luckydog.DataUnionActivity").setPackage(OWN);
        // The implicit intent for the host's action resolves to DataUnionActivity.
        assertEquals(DataUnionActivity.class.getName(),
                app().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        List<Bundle> results = new CopyOnWriteArrayList<>();
        // A ResultReceiver with a null Handler runs onReceiveResult on the sending thread, so
        // results are filled before setup() returns.
        intent.putExtra("key_result_receiver", new ResultReceiver(null) {
            @Override protected void onReceiveResult(int code, Bundle data) { results.add(data); }
        });
        intent.putExtra("key_union_value_key", "k_server");
        // The activity answers through the receiver and finishes itself during setup.
        assertTrue(Robolectric.buildActivity(DataUnionActivity.class, intent).setup().get().isFinishing());
        assertEquals(token, SimpleCipher.decrypt(results.get(0).getString("key_union_value_key").getBytes()));
        intent.putExtra("key_union_value_key", "k_none");
        Robolectric.buildActivity(DataUnionActivity.class, intent).setup();
        // For a key with no stored token, the reply bundle holds null under key_union_value_key.
        assertNull(results.get(1).getString("key_union_value_key"));

        // copied to the clipboard with the union_clipboard strategy on
        String wrapped = "K_SERVER" + new String(SimpleCipher.encrypt(token())) + "K_SERVER";
        // The clipboard is cleared before each sync, so the following assertion shows that the
        // sync itself wrote the text.
        setClipboard("");
        impl.syncTokenToClipboard();
        assertEquals(wrapped, clipboard());
        setClipboard("");
        // The XBridge method, called with empty parameters, a no-op callback and the WEB platform,
        // must write the same wrapped text as syncTokenToClipboard.
        LuckycatSyncTokenToClipboard.class.newInstance().handle(new JsonXReadableMap(new JSONObject()),
                new XBridgeMethod.Callback() {
                    @Override public void invoke(Map<String, ?> data) { }
                }, XBridgePlatformType.WEB);
        assertEquals(wrapped, clipboard());
    }
}
