/*
 * Holds the SDK's process-wide static state (the current activity, application context,
 * controller, purchase manager and news file) and routes the app's calls to the grid, ads,
 * consent, event and backend helpers. onCreate must come first: it sets appContext, which many
 * other methods read, and starts the grid download. That download's callback fetches the news
 * image on its own thread and then, back on the main thread, tells the controller that news is
 * ready. Preference writes use commit, so they are finished when the method returns. Background
 * threads hand their results back through a main-looper Handler.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.O7FullpageAds;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.consent.ConsentProvider;
import com.ixtenix.funnetworks.grid.ConsentGrid;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.impl.PurchaseManagerImpl;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points: lifecycle, grid, age and gender gate, consent, news, user-state REST
 * calls, events, push choice and the links the vessel opens. Everything it stores is in the
 * "o7sdk" preferences.
 */
public class O7SDK {
    private static final String TAG = O7SDK.class.getSimpleName();

    private static final String DEFAULT_PRIVACY_URL = "https://vendor.example/privacy-policy/";

    private static final String PREF_BIRTH_YEAR = "birthYear";
    private static final String PREF_GENDER = "gender";
    private static final String PREF_AD_TRACKING_ENABLED = "adTrackingEnabled";
    private static final String PREF_CONSENT_PROVIDERS = "gdprConsentProviders";
    private static final String PREF_CONSENT_TIME = "gdprConsentTime";
    private static final String PREF_COUNTRY = "country";

    /**
     * Replaced on each onCreate and onResume, so dialogs and interstitials attach to the latest
     * activity passed in.
     */
    private static Activity activity;
    private static Context appContext;
    private static O7CrossPromoControllerExtended controller;
    private static PurchaseManager iapManager;
    /**
     * Set by the grid callback; while it is false, each onResume starts another download.
     */
    private static volatile boolean gridReceived = false;

    /**
     * Set on the main thread only after the image file has been written in full; null means no
     * news can be shown.
     */
    private static File newsImage;
    private static String newsLink;
    /**
     * Set when the auto news is shown, and cleared at onCreate only if the controller asks for the
     * reset. Being static, it survives a new activity in the same process.
     */
    private static boolean autoNewsShown = false;

    public static void setEnableLogs(boolean enable) {
        Logger.setEnabled(enable);
    }

    /**
     * appName is only logged.
     */
    public static void onCreate(Activity activity, O7CrossPromoControllerExtended controller, String appName) {
        Logger.debug(TAG, "onCreate(" + appName + ")");
        onCreate(activity, controller);
    }

    /**
     * Keeps the activity and the controller, creates the IAP manager and starts the grid
     * download.
     */
    public static void onCreate(Activity activity, O7CrossPromoControllerExtended controller) {
        // These are static fields, so a second onCreate replaces the activity and controller of
        // the first.
        O7SDK.activity = activity;
        O7SDK.appContext = activity.getApplicationContext();
        O7SDK.controller = controller;
        FunNetworks.init(appContext);
        // EventTracker.init runs here, so events kept from the last session go ahead of any this
        // start adds.
        EventTracker.init(appContext);

        // When the controller answers false, an auto news shown earlier in this process stays
        // marked as shown.
        if (controller.onAutoNewsResetOnStart()) {
            autoNewsShown = false;
        }

        // A new purchase manager is made on each onCreate, bound to this activity and the shared
        // event bus.
        iapManager = new PurchaseManagerImpl(activity, EventBus.getInstance());

        downloadGrid();
    }

    /**
     * Downloads the grid again while none was received.
     */
    public static void onResume(Activity activity) {
        O7SDK.activity = activity;
        // Retries the grid whenever it has not arrived yet, so a download still in progress may be
        // started a second time.
        if (!gridReceived) {
            downloadGrid();
        }
    }

    public static void onPause(Activity activity) {
        // Each pause flushes the event queue on the tracker's sender thread.
        EventTracker.send();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the result to event-bus listeners under the id -9.
        EventBus.getInstance().fireEvent(-9, new ActivityResult(requestCode, resultCode, data));
    }

    public static PurchaseManager getIapManager() {
        return iapManager;
    }

    /**
     * On the main thread once the grid is in: ads get their part, the news image is fetched, and
     * -1100 fires (-1101 when the grid could not be had).
     */
    private static void downloadGrid() {
        GridManager.download(appContext, new GridManager.GridListener() {
            @Override
            public void onGridReceived(JSONObject grid) {
                // Marked before the parts are handed out, so later onResume calls skip the
                // download.
                gridReceived = true;
                JSONObject ads = grid.optJSONObject("ads");
                // A grid without an "ads" object still reaches the ads, with an empty object and
                // never null.
                O7Ads.onGridReceived(activity, ads != null ? ads : new JSONObject());
                JSONObject news = grid.optJSONObject("news");
                // Without a "news" object the controller is never told that news is ready.
                if (news != null) {
                    downloadNews(news);
                }
                // Fires once the news download has only been started, so the image may still be on
                // its way.
                EventBus.getInstance().fireEvent(-1100, null);
            }

            @Override
            public void onGridFailed() {
                EventBus.getInstance().fireEvent(-1101, null);
            }
        });
    }

    // ---- news

    /**
     * Saves the creative's image under the files dir off the main thread, then tells the
     * controller on the main thread that manual and auto news are ready.
     */
    private static void downloadNews(JSONObject news) {
        // The id names the file, so a later grid with the same id rewrites the same file: id "42"
        // gives news_42.png in the files dir.
        final String id = news.optString("id", "news");
        // An empty imageUrl makes new URL throw MalformedURLException, which is an IOException, so
        // the download is logged and dropped.
        final String imageUrl = FunNetworks.devMarkerReplaceUrl(news.optString("imageUrl", ""));
        final String link = news.optString("link", "");
        final File file = new File(appContext.getFilesDir(), "news_" + id + ".png");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    connection.setRequestProperty("User-Agent", FunNetworks.getUserAgent());
                    try {
                        // Any status other than 200 drops the news without telling the controller
                        // and leaves the file untouched.
                        if (connection.getResponseCode() != 200) {
                            Logger.warning(TAG, "News image answered " + connection.getResponseCode());
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Copies in 8 KB chunks until read reports the end of the stream.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            // Both streams close even if a write fails, and the IOException still
                            // reaches the catch below.
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Logger.warning(TAG, "News image download failed: %s", imageUrl, e);
                    // Returns before the post, so a failed download leaves newsImage and newsLink
                    // as they were.
                    return;
                }

                // The fields and the controller calls move to the main thread, where the
                // controller expects its calls and where showAutoNews reads the fields.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        newsImage = file;
                        newsLink = link;
                        // Manual readiness is reported before auto readiness, and both are
                        // reported with true.
                        controller.onManualNewsReady(true);
                        controller.onAutoNewsReady(true);
                    }
                });
            }
        }, "NewsDownload").start();
    }

    public static String getManualNewsButtonPath() {
        // The path of the last fully downloaded image, or null before any news has arrived;
        // whether the file still exists is not checked.
        return newsImage != null ? newsImage.getAbsolutePath() : null;
    }

    /**
     * True while the news image is there and the auto news was not shown in this start.
     */
    public static boolean isAutoNewsReady() {
        // exists() covers the file having been deleted since the download.
        return newsImage != null && newsImage.exists() && !autoNewsShown;
    }

    public static void showAutoNews() {
        if (newsImage == null) {
            Logger.debug(TAG, "No news to show");
            return;
        }
        // Marked when the dialog is shown, not when it closes, so isAutoNewsReady is already false
        // while the dialog is up.
        autoNewsShown = true;
        new NewsDialog(activity, newsImage.getAbsolutePath(), newsLink, true, controller).show();
    }

    public static void showManualNews() {
        if (newsImage == null) {
            Logger.debug(TAG, "No news to show");
            return;
        }
        // Manual news never touches autoNewsShown and can be shown any number of times.
        new NewsDialog(activity, newsImage.getAbsolutePath(), newsLink, false, controller).show();
    }

    // ---- ads

    public static O7FullpageAds getInterstitials() {
        return O7Ads.getInterstitials();
    }

    public static O7FullpageAds getRewardedVideos() {
        return O7Ads.getRewardedVideos();
    }

    public static void showInterstitial(String placement, String subPlacement) {
        O7Ads.getInterstitials().show(activity);
    }

    // ---- age gate, gender, ad tracking

    private static SharedPreferences prefs(Context context) {
        // The age, gender, tracking, consent, push and country values all share the FunNetworks
        // preferences file.
        return context.getSharedPreferences(FunNetworks.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 1 until a birth year is stored, then 0.
     */
    public static int mustShowAgeGate(Activity activity) {
        // Any stored year counts, whatever its value.
        return prefs(activity).contains(PREF_BIRTH_YEAR) ? 0 : 1;
    }

    public static boolean isAgeGatePassed() {
        // Same test as mustShowAgeGate but through the application context, so onCreate must have
        // run first.
        return prefs(appContext).contains(PREF_BIRTH_YEAR);
    }

    public static void setUserBirthYear(Context context, int year) {
        prefs(context).edit().putInt(PREF_BIRTH_YEAR, year).commit();
    }

    public static boolean mustShowGenderGate() {
        // True until setUserGender has stored any value.
        return !prefs(appContext).contains(PREF_GENDER);
    }

    /**
     * @param gender 1 male, 2 female, 0 other
     */
    public static void setUserGender(int gender) {
        prefs(appContext).edit().putInt(PREF_GENDER, gender).commit();
    }

    public static boolean getAdTrackingEnabledStatus() {
        // Defaults to true when the value was never set.
        return prefs(appContext).getBoolean(PREF_AD_TRACKING_ENABLED, true);
    }

    public static void setAdTrackingEnabledStatus(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(PREF_AD_TRACKING_ENABLED, enabled).commit();
    }

    // ---- consent

    public static boolean isGdprConsentRequired() {
        return ConsentGrid.getInstance(appContext).isConsentRequired();
    }

    /**
     * The grid's consent providers with the stored answers (false when none), as a JSON array of
     * {"id", "displayName", "consentProvided"}. Mode 1 is the first question, 2 settings; both
     * list the same.
     */
    public static String getGdprConsentProviders(int mode) {
        // Providers follow the grid's list and its order; stored answers for ids the grid no
        // longer lists do not appear.
        Map<String, Boolean> answers = getStoredConsentAnswers();
        JSONArray providers = new JSONArray();
        try {
            for (ConsentProvider provider : ConsentGrid.getInstance(appContext).getConsentForAdNetworks()) {
                JSONObject entry = new JSONObject();
                entry.put("id", provider.getId());
                entry.put("displayName", provider.getDisplayName());
                Boolean answer = answers.get(provider.getId());
                // A provider with no stored answer, or one stored as false, is listed with
                // consentProvided false.
                entry.put("consentProvided", answer != null && answer);
                providers.put(entry);
            }
        } catch (JSONException e) {
            // On a JSON error, the providers added so far are still returned.
            Logger.warning(TAG, "Unable to list consent providers", e);
        }
        return providers.toString();
    }

    /**
     * Stores the answers (the array form of {@link #getGdprConsentProviders}) with the current
     * time.
     */
    public static void setGdprConsentProviders(String providersJson) {
        // Stored as given. When read back, text that is not a JSON array gives no answers, and an
        // entry without "id" stops the reading at that entry.
        prefs(appContext).edit()
                .putString(PREF_CONSENT_PROVIDERS, providersJson)
                .putLong(PREF_CONSENT_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * 0: no consent screen needed; 1: never answered; 2: a provider is new, or the answer is older
     * than the grid's base time or its valid period.
     */
    public static int mustShowGdprConsent() {
        ConsentGrid grid = ConsentGrid.getInstance(appContext);
        if (!grid.isConsentRequired()) {
            return 0;
        }
        SharedPreferences prefs = prefs(appContext);
        if (!prefs.contains(PREF_CONSENT_PROVIDERS)) {
            return 1;
        }
        Map<String, Boolean> answers = getStoredConsentAnswers();
        for (ConsentProvider provider : grid.getConsentForAdNetworks()) {
            // Only a missing id counts here: a stored false is still an answer, and stored ids the
            // grid dropped are ignored.
            if (!answers.containsKey(provider.getId())) {
                return 2;
            }
        }
        long answerTime = prefs.getLong(PREF_CONSENT_TIME, 0);
        // A base time of 0 or below turns this check off; otherwise answers given before the base
        // time must be renewed.
        if (grid.getConsentBaseTime() > 0 && answerTime < grid.getConsentBaseTime()) {
            return 2;
        }
        // Example: a valid period of 86,400,000 ms and an answer stored 100,000,000 ms ago gives
        // 2. A missing time reads as 0, so it gives 2 unless the period exceeds the current time.
        if (answerTime < System.currentTimeMillis() - grid.getConsentValidPeriod()) {
            return 2;
        }
        return 0;
    }

    private static Map<String, Boolean> getStoredConsentAnswers() {
        Map<String, Boolean> answers = new HashMap<>();
        String stored = prefs(appContext).getString(PREF_CONSENT_PROVIDERS, null);
        if (stored == null) {
            return answers;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // optBoolean takes true, false or their string forms and gives false for anything
                // else; a later entry with the same id overwrites an earlier one.
                answers.put(entry.getString("id"), entry.optBoolean("consentProvided", false));
            }
        } catch (JSONException e) {
            // Answers read before the bad entry are kept.
            Logger.warning(TAG, "Unable to read stored consent: %s", stored, e);
        }
        return answers;
    }

    // ---- backend

    /**
     * POSTs {"udid", "t", "s", "mode", "u"} to the backend path off the main thread, signed with
     * SHA1(udid + t + signatureMagic); the callback gets the HTTP status and body on the main
     * thread (-1 and "" when the request failed).
     */
    public static void o7RestApi(Activity activity, final O7RestApiCallback callback, final String path,
                                 String userState, String signatureMagic, String mode) {
        // The device id comes from Util.getUDID, which may create and store a random one on first
        // use.
        String udid = Util.getUDID(activity);
        // t is in milliseconds, and the same value goes into both the body and the signature.
        long t = System.currentTimeMillis();
        final JSONObject body = new JSONObject();
        try {
            body.put("udid", udid);
            body.put("t", t);
            // Signature example: udid "abc", t 1000 and magic "m" hash the string "abc1000m".
            body.put("s", Util.SHA1(udid + t + signatureMagic));
            body.put("mode", mode);
            try {
                // userState goes in as a nested object when it parses as one, and otherwise as a
                // plain string.
                body.put("u", new JSONObject(userState));
            } catch (JSONException e) {
                body.put("u", userState);
            }
        } catch (JSONException e) {
            Logger.warning(TAG, "Unable to build request for %s", path, e);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults are what the callback gets when either exception below is caught.
                int status = -1;
                String text = "";
                try {
                    StringBuilder response = new StringBuilder();
                    JSONObject result = FunNetworks.postToBackend(path, body.toString(), response);
                    // Any status, error ones included, goes to the callback unchanged.
                    status = result.getInt("responseCode");
                    text = response.toString();
                } catch (IOException e) {
                    Logger.warning(TAG, "Request to %s failed", path, e);
                } catch (JSONException e) {
                    Logger.warning(TAG, "Request to %s failed", path, e);
                }
                final int fStatus = status;
                final String fText = text;
                // The callback is posted to the main thread after a success or after a caught I/O
                // or JSON error.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(fStatus, fText);
                    }
                });
            }
        }, "O7RestApi").start();
    }

    public static String getUDIDHash(Activity activity) {
        // The device id's SHA-1 as 40 lower-case hex characters, so the raw id itself is not
        // handed out.
        return Util.SHA1(Util.getUDID(activity));
    }

    // ---- grid flags and links

    public static String getPrivacyURL(boolean forceDefault) {
        JSONObject grid = GridManager.getGrid();
        // The grid's privacyUrl wins unless forceDefault is set, no grid is loaded yet, or the
        // value is missing or empty.
        if (!forceDefault && grid != null) {
            String url = grid.optString("privacyUrl", "");
            if (!url.isEmpty()) {
                return url;
            }
        }
        return DEFAULT_PRIVACY_URL;
    }

    public static boolean showPrivo() {
        JSONObject grid = GridManager.getGrid();
        // Both grid flags read false until a grid is loaded.
        return grid != null && grid.optBoolean("showPrivo", false);
    }

    public static boolean showEprivacy() {
        JSONObject grid = GridManager.getGrid();
        return grid != null && grid.optBoolean("showEprivacy", false);
    }

    public static void openRateThisApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The store app's market: link is tried first; if no app handles it, the same page is
            // opened by its web address.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // ---- push

    public static void subscribeToPushNotifications(Activity activity) {
        // The choice is stored first and then announced on the event bus under -900, or -901 when
        // unsubscribing.
        prefs(activity).edit().putBoolean(FunNetworks.PREF_PUSH_SUBSCRIBED, true).commit();
        EventBus.getInstance().fireEvent(-900, null);
    }

    public static void unsubscribeToPushNotifications(Activity activity) {
        prefs(activity).edit().putBoolean(FunNetworks.PREF_PUSH_SUBSCRIBED, false).commit();
        EventBus.getInstance().fireEvent(-901, null);
    }

    // ---- country

    public static String[] getValidCountryCodes() {
        // Two-letter ISO 3166 codes from the platform, in an order that pairs index by index with
        // getValidCountryNames.
        return Locale.getISOCountries();
    }

    /**
     * Display names in the order of {@link #getValidCountryCodes()}.
     */
    public static String[] getValidCountryNames() {
        String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Names come in the device's default locale, so they change with the language setting.
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        return names;
    }

    public static void saveCountryAndSendEvent(String countryCode, Context context) {
        // Stored first, then queued as a "country" event in group "app-features" with the code as
        // p1, and sent at once.
        prefs(context).edit().putString(PREF_COUNTRY, countryCode).commit();
        addAndSendEvent("country", "app-features", countryCode, null, null, null, null, null, null, false);
    }

    // ---- events

    /**
     * Queues an event: {"eventId", "groupId", "p1".."p6", "data", "time"}, leaving out null
     * values. The last argument is false at every call and not used.
     */
    public static void addEvent(String eventId, String groupId, String p1, String p2, String p3, String p4,
                                String p5, String p6, String data, boolean reserved) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("groupId", groupId);
            // putOpt leaves out a null value, so a country event carries p1 but no p2 to p6 and no
            // data.
            event.putOpt("p1", p1);
            event.putOpt("p2", p2);
            event.putOpt("p3", p3);
            event.putOpt("p4", p4);
            event.putOpt("p5", p5);
            event.putOpt("p6", p6);
            event.putOpt("data", data);
            // The time is taken when the event is queued, not when it is sent, in milliseconds
            // since the epoch.
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.warning(TAG, "Unable to build event %s", eventId, e);
        }
        EventTracker.add(event);
    }

    /**
     * Queues the event and sends the queue.
     */
    public static void addAndSendEvent(String eventId, String groupId, String p1, String p2, String p3, String p4,
                                       String p5, String p6, String data, boolean reserved) {
        addEvent(eventId, groupId, p1, p2, p3, p4, p5, p6, data, reserved);
        // The send runs on the tracker's thread, so this returns before the event leaves; it stays
        // queued until the backend answers 200.
        EventTracker.send();
    }
}
