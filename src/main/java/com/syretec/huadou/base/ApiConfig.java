package com.syretec.huadou.base;

/**
 * Server bases. All three come from one setting, the system property "huadou.server", read once
 * when this class loads; without it they point at the production host. Callers only append paths
 * such as "/2/xddCoin/userLogin".
 */
public class ApiConfig {
    public static final String SERVER = System.getProperty("huadou.server", "https://server.example");

    /**
     * All three are the same string, so whichever base a caller picks, it reaches the same host.
     */
    public static final String BASE_URL = SERVER;
    public static final String COIN_BASE_URL = SERVER;
    public static final String SPROUT_BASE_URL = SERVER;
}
