// Stand-in for the vendor's shared library (com.qiushibaike.a.a, obfuscated, not public): the HttpDNS resolver;
// here the host is resolved on this machine (InetAddress), "" when it cannot be.
package com.qiushibaike.a.a;

import java.net.InetAddress;

public final class h {
    private static final h INSTANCE = new h();

    private h() {
    }

    public static h instance() {
        return INSTANCE;
    }

    public String getHttpDnsIp(String domain) {
        try {
            return domain == null || domain.isEmpty() ? "" : InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
