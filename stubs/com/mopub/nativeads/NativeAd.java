// Stand-in for the MoPub SDK (retired, not served): called members only; an ad never fills.
package com.mopub.nativeads;

public class NativeAd {
}
