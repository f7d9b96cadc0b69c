/*
 * Wraps the Vungle SDK. A single instance initializes it with an app id and reports the outcome to
 * the debug log. A separate call pushes the GDPR consent state derived from an adapter. Errors
 * without a usable message are logged by type only.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;

import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleManager {
    private static final O7AdsLogger logger = O7AdsLoggerFactory.getO7AdsLogger(VungleManager.class);
    private static String CONSENT_MESSAGE_VERSION = "1.0.0";

    private static final VungleManager INSTANCE = new VungleManager();

    private VungleManager() {
    }

    public static VungleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity activity, final String appId, final String placementId) {
        Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                logger.debug("init success");
            }

            @Override
            public void onError(Throwable error) {
                // Only errors that carry a message are described further, because
                // isThrowableMessage has already logged the other cases.
                if (isThrowableMessage(error)) {
                    String msg = error.getMessage();
                    // For this one error code, the log line gains the app id and placement id.
                    if (msg.equals("10009")) {
                        msg += " (Could not init with the placements specified). AppId = " + appId + ", Placements = " + placementId;
                    }
                    logger.debug("init failure: " + msg);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementReferenceId) {

            }
        });
    }

    /**
     * Returns true only when both the throwable and its message are non-null, so callers can use
     * the message without another null check. A null throwable and a null message are logged
     * differently.
     */
    public boolean isThrowableMessage(Throwable e) {
        boolean isThrowableMessage = e != null && e.getMessage() != null;

        if (!isThrowableMessage) {
            StringBuilder msg = new StringBuilder()
                    .append(e != null
                            ? "Throwable message is null"
                            + (e.getClass().getSimpleName() != null ? " [" + e.getClass().getSimpleName() + "]." : ".")
                            : "Error throwable is null.");

            logger.debug(msg.toString());
        }
        return isThrowableMessage;
    }

    public void setGDPR(Adapter adapter) {
        Vungle.Consent status = Vungle.Consent.OPTED_OUT;
        // Opting in needs a GDPR country, interest-based ad mode and recorded consent for this
        // network's name. If any of these is false, such as a non-GDPR country, the status stays
        // OPTED_OUT.
        boolean isOptedIn = adapter.getAgeGateInfo().isGdprCountry() &&
                adapter.isIBAMode() &&
                adapter.getAgeGateInfo().haveConsentForProvider(adapter.getNetworkName().toString());

        if (isOptedIn) {
            status = Vungle.Consent.OPTED_IN;
        }

        Vungle.updateConsentStatus(status, CONSENT_MESSAGE_VERSION);
    }
}
