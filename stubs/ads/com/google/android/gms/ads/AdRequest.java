// Stand-in for Google's ads SDK, which is not served here: an ad request and its builder.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
