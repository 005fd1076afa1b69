// Stand-in for the Google Mobile Ads SDK: no ad service is reached here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The real SDK connects to the ad service here; the stand-in has nothing to set up. */
    public static void initialize(Context context, String applicationId) {
    }
}
