/*
 * SSID and password are fixed at construction, while staticIp starts false and staticIpConfig
 * starts null, so a new config asks for no static address until both are set.
 */
package com.rscja.deviceapi.entity;

/** The Wi-Fi network a reader joins, with its static address when it does not use DHCP. */
public class WifiConfig {
    private String ssid;
    private String password;
    private boolean staticIp;
    private ReaderIPEntity staticIpConfig;

    public WifiConfig(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public boolean isStaticIp() {
        return staticIp;
    }

    /**
     * Independent of staticIpConfig: setting true here leaves that field null until
     * setStaticIpConfig is called.
     */
    public void setStaticIp(boolean staticIp) {
        this.staticIp = staticIp;
    }

    public ReaderIPEntity getStaticIpConfig() {
        return staticIpConfig;
    }

    public void setStaticIpConfig(ReaderIPEntity staticIpConfig) {
        this.staticIpConfig = staticIpConfig;
    }
}
