/*
 * Declares a store-neutral purchase contract covering availability checks, prices, buying,
 * consuming and reading orders, plus a Util class of shared helpers. Util classifies item ids by
 * substrings. It also verifies a purchase token by POSTing it to a receipts endpoint with a signed
 * query string and a small retry loop, and it manages one shared progress dialog. verifyIap
 * reports its outcome as the returned code. For 200 or 400 it also posts events to the EventBus on
 * the UI thread. The static progress field and the disableVerifyIap flag are shared by every
 * caller.
 */
package com.ixtenix.talkingfriends.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.talkingfriends.event.EventBus;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public interface PurchaseManager {

    enum PurchaseState {
        PURCHASED,
        CANCELED,
        ERROR;

        /**
         * Maps an int to the constant at that ordinal: 0 gives PURCHASED and 2 gives ERROR.
         * Anything outside 0..2, such as -1 or 3, falls back to CANCELED instead of throwing.
         */
        public static PurchaseState valueOf(int value) {
            PurchaseState[] values = PurchaseState.values();
            if (value >= 0 && value < values.length) {
                return values[value];
            }
            return PurchaseState.CANCELED;
        }
    }

    void checkBillingSupported(List<String> iaps);

    void updatePrices(List<String> iaps);

    boolean isBillingAvailable();

    String getStoreName();

    boolean quitWithCustomAd();

    boolean buy(String itemId);

    boolean buy(String actualItem, String projectedItem);

    void consume(String itemId);

    void consumeDebug();

    Set<String> getBoughtIapIds();

    List<PurchaseStateChangeData> readAllOrders();

    String getPrice(String productId);

    Pair<Float, String> getPricePair(String productId);

    class Util {
        /**
         * A single dialog reused by showProgressBar and hideProgressBar; it is only read or
         * written inside runOnUiThread.
         */
        private static Dialog progress;
        /**
         * Once disableVerifyIap sets this, it stays true for the rest of the process; nothing here
         * sets it back to false.
         */
        private static boolean disableVerifyIap = false;

        /**
         * An id is non-consumable if it is a subscription or contains any listed word. For example
         * coins_100 is consumable and removeads is not. The unlimited rule only applies without an
         * underscore, so unlimited is non-consumable while unlimited_lives stays consumable.
         */
        public static boolean isConsumable(String itemId) {
            return !(isSubscription(itemId)
                    || itemId.contains("infinite")
                    || itemId.contains("unlock")
                    || itemId.contains("upgrade")
                    || itemId.contains("character")
                    || itemId.contains("double")
                    || itemId.contains("puzzles")
                    || (itemId.contains("unlimited") && !itemId.contains("_"))
                    || itemId.contains("build")
                    || itemId.contains("removeads")
            );
        }

        /**
         * A plain substring check, so any id containing subscription anywhere counts.
         */
        public static boolean isSubscription(String itemId) {
            return itemId.contains("subscription");
        }

        /**
         * Verifies the IAP
         *
         * @param itemId
         * @return returns the response code of the call
         */
        public static int verifyIap(final Activity activity, final EventBus eventBus,
                                    final String userId, final String itemId,
                                    final String purchaseToken, Pair<Float, String> pricePair) {
            if (disableVerifyIap) {
                // report success so the calling code treats the purchase as confirmed
                return 200;
            }
            // The package name serves as the app id in both the query string and the JSON body.
            String aId = activity.getPackageName();
            final long t = System.currentTimeMillis();
            String hashKey = "RECEIPT_SIGNATURE_SALT_PLACEHOLDER";
            // The signature is the SHA1 of userId, the millisecond timestamp and the key,
            // concatenated in that order. The same t goes out as a query parameter and in the
            // body, so both must come from this one reading.
            String s = com.ixtenix.funnetworks.util.Util.SHA1(userId + t + hashKey);

            String serviceUrl = "https://apps.vendor.example/rest/receipts/v2/users";
            // When the devel server flag is on, the base URL is rewritten before any parameters
            // are appended.
            if (FunNetworks.useDevelServer()) {
                serviceUrl = FunNetworks.devMarkerReplaceUrl(serviceUrl);
            }
            // p is the text after the last slash of the grid URL prefix: a prefix ending in /abc
            // gives p=abc, and a prefix with no slash is sent whole. tZO is the raw offset in
            // seconds without daylight saving, so one hour ahead of UTC gives 3600.
            String url = serviceUrl
                    + "?aId=" + aId
                    + "&u=" + URLEncoder.encode(userId)
                    + "&s=" + s
                    + "&t=" + t
                    + "&aV=" + URLEncoder.encode(com.ixtenix.funnetworks.util.Util.getVersionName(activity))
                    + "&lV=" + FunNetworks.LIBRARY_VERSION
                    + "&p=" + FunNetworks.getGridURLPrefix().substring(FunNetworks.getGridURLPrefix().lastIndexOf("/") + 1)
                    + "&tZO=" + TimeZone.getDefault().getRawOffset() / 1000
                    + "&lC=" + com.ixtenix.funnetworks.util.Util.getO7LanguageCodeParam();

            // A last rewrite of the complete URL, applied after every parameter is in place.
            url = FunNetworks.replaceApps2Maybe(url, activity);

            Log.d("FunNetworks", "url changed: " + url);

            Map<String, String> headers = new TreeMap<String, String>();
            headers.put("Content-Type", "application/json");

            JSONObject body = new JSONObject();
            try {
                body.put("id", purchaseToken);
                body.put("appId", aId);
                body.put("productId", itemId);
                body.put("timestamp", t);
                // Price fields are added only when a price pair is known; first holds the amount,
                // sent as text, and second the currency.
                if(pricePair != null) {
                    body.put("currency", pricePair.second);
                    body.put("price", pricePair.first.toString());
                }
            } catch (JSONException e) {
                // A JSON failure is only printed, so the request still goes out with whichever
                // fields were already added.
                e.printStackTrace();
            }

            Log.d("PurchaseManager", "verifyIap url: " + url + " - body: " + body.toString());

            int retryCount = 0;
            final int maxRetryCount = 3;
            int responseCode = -1;
            // Keeps trying while there is no code yet (-1) or the server answered 503, for at most
            // three attempts. An exception leaves the previous code unchanged. Example: 503, then
            // an exception, then 200 ends with 200, while three 503s return 503.
            while ((responseCode == -1 || responseCode == 503) && retryCount < maxRetryCount) {
                retryCount++;
                Log.d("PurchaseManager", "verifyIap try #" + retryCount);
                JSONObject response = null;
                try {
                    response = RESTClient.getJSONObject(url, body.toString(),
                            RESTClient.RequestType.POST, FunNetworks.getUserAgent(),
                            new StringBuilder(), false, headers);
                    // The code comes from the responseCode key of the returned object. A null
                    // response or a missing key throws here and is caught like any other failure.
                    responseCode = response.getInt("responseCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("PurchaseManager", "verifyIap responseCode: " + responseCode);
            // Only 200 and 400 are broadcast as final verdicts. Any other code, including -1 or a
            // 503 left after the last try, is only returned.
            if (responseCode == 200 || responseCode == 400) {
                // Copied into a final local so that the Runnable can capture it.
                final int rCode = responseCode;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Event -203 carries whether the code was 200, and -204 with the item id
                        // follows only on 200. Both fire on the UI thread, whatever thread
                        // verifyIap runs on.
                        eventBus.fireEvent(-203, rCode == 200);
                        if (rCode == 200) {
                            eventBus.fireEvent(-204, itemId);
                        }
                    }
                });
            }
            return responseCode;
        }

        public static void disableVerifyIap() {
            disableVerifyIap = true;
        }

        /**
         * Any previous dialog is dismissed first, so this class keeps at most one progress dialog
         * open at a time.
         */
        public static void showProgressBar(final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.dismiss();
                    }

                    progress = new ImmersiveDialog(activity);
                    // A transparent background, so only the large spinner shows.
                    progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);

                    // requestWindowFeature has to come before setContentView; Android throws if a
                    // feature is requested after content is set.
                    progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progress.setContentView(progressBar);
                    progress.setOwnerActivity(activity);

                    // A failure to show the dialog is swallowed, leaving the new dialog in the
                    // shared field.
                    try {
                        progress.show();
                    } catch (Exception ex) {
                    }
                }
            });

        }

        /**
         * Dismisses whatever dialog the shared field holds without clearing the field, so repeated
         * calls dismiss the same dialog again; dismiss failures are swallowed.
         */
        public static void hideProgressBar(Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        try {
                            progress.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                }
            });


        }
    }
}
