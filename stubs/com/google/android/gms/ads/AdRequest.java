// Stand-in for Google Play services' ad request: carries nothing, as no ads are served.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
