// Stand-in for Google's User Messaging Platform (consent) SDK, which no registry serves: debug settings (the geography the device stands in).
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    final int geography;
    final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder b) {
        // Geography takes effect here whatever the test device ids, while the UMP SDK applies
        // debug settings only to listed test devices.
        geography = b.geography;
        testDeviceHashedIds = new ArrayList<>(b.ids);
    }

    public static class Builder {
        private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> ids = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            this.geography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            ids.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
