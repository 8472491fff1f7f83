// Stand-in for the Qiniu upload SDK (com.qiniu.android): upload settings (only the zone, which the stand-in ignores).
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {
    public final Zone zone;

    private Configuration(Builder b) {
        zone = b.zone;
    }

    public static class Builder {
        private Zone zone = Zone.httpsAutoZone;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
