/*
 * Callback for an ad load, receiving either the loaded ad or a failure.
 */
package callback;

public interface AdLoadCallback {
    void onAdLoaded(Object ad);

    void onAdFailed();
}
