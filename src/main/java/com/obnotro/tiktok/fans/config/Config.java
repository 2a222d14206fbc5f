package com.obnotro.tiktok.fans.config;

/**
 * Remote feature switches and numbers (config_json). A field the server leaves out keeps its
 * default here.
 */
public class Config {
    private boolean enableGDPR = false;
    private boolean enableWebLogin = false;
    /** Days after first_open before the web login is asked for. */
    private int loginAfterDay = 3;
    /** Seconds after the jump in which a like/follow check may succeed. */
    private long promoteInterval = 120;
    /** Seconds the once-buy card dialog stays up. */
    private int cardWindow = 10;
    /** Non-VIP users go to the safe-browsing screen while safe_click_count is at most this; -1 = never. */
    private int safeClickCount = -1;
    private boolean showH5Game = false;
    private String h5GameWebURL = "";
    private String h5GameIconURL = "";
    private boolean showGameZop = false;
    private String gamezopWebURL = "";

    public boolean isEnableGDPR() {
        return enableGDPR;
    }

    public boolean isEnableWebLogin() {
        return enableWebLogin;
    }

    public int getLoginAfterDay() {
        return loginAfterDay;
    }

    public long getPromoteInterval() {
        return promoteInterval;
    }

    public int getCardWindow() {
        return cardWindow;
    }

    public int getSafeClickCount() {
        return safeClickCount;
    }

    public boolean isShowH5Game() {
        return showH5Game;
    }

    public String getH5GameWebURL() {
        return h5GameWebURL;
    }

    public String getH5GameIconURL() {
        return h5GameIconURL;
    }

    public boolean isShowGameZop() {
        return showGameZop;
    }

    public String getGamezopWebURL() {
        return gamezopWebURL;
    }
}
