// Stand-in for the AdMob SDK's ad request (ads are not served here): it only keeps the extras
// that the activities add.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        /**
         * Adapter ignored; the SDK keys extras by adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
