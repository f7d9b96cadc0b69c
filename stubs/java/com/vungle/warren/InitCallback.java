/* Stand-in for the full-page ad network SDK: the callback of Vungle.init. */
package com.vungle.warren;

public interface InitCallback {

    void onSuccess();

    void onError(Throwable error);

    void onAutoCacheAdAvailable(String placementId);
}
