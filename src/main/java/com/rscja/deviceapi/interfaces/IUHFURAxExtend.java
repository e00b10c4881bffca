/*
 * Declares the fixed readers' device-level settings, kept apart from the UHF radio calls that the
 * A4 and A8 network interfaces combine with it. Input-line changes go to the IGPIStateCallback
 * passed to setGPIStateCallback. The TCP service upgrade is spread over setUpgradeProgress,
 * readyUpgradeTcpService, setUpgradeTcpServiceData and startUpgradeTcpService, with progress given
 * to an IUpgradeProgress.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.WifiConfig;

/**
 * The fixed readers' device settings: network, Wi-Fi, buzzer, GPIO inputs, reboot and the TCP service upgrade.
 */
public interface IUHFURAxExtend {
    String getAndroidDeviceHardwareVersion();
    boolean enableBeep();
    boolean disableBeep();
    boolean isEnableBeep();
    boolean rebootDevice();
    void setBuzzerOff();
    /**
     * Only the on call takes a time; setBuzzerOff takes none.
     */
    void setBuzzerOn(int time);
    void setGPIStateCallback(IGPIStateCallback callback);
    void setGPIStateReverse(boolean reverse);
    ReaderIPEntity getReaderCurrentIp();
    /**
     * Ethernet is set either to dynamic assignment or to the fixed values of a ReaderIPEntity
     * through setEthernetConfigInfo.
     */
    boolean setEthernetIpDynamicAssign();
    boolean setEthernetConfigInfo(ReaderIPEntity readerIPEntity);
    String getEthernetIpConfig();
    String getTcpServiceVersion();
    boolean setWifiConfigInfo(WifiConfig wifiConfig);
    String getWifiInfo();
    boolean closeWifi();
    boolean openWifi();
    String getWifiIpConfig();
    boolean setTcpServicePort(int port);
    void setUpgradeProgress(IUpgradeProgress iUpgradeProgress);
    void readyUpgradeTcpService();
    boolean setUpgradeTcpServiceData(byte[] bytes);
    boolean startUpgradeTcpService();
}
