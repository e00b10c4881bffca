/*
 * ip and port are fixed by the constructor, while gateway, subnet mask and the two DNS servers
 * have setters and stay null until set. All addresses are kept as plain strings with no parsing.
 */
package com.rscja.deviceapi.entity;

/** A reader's network address: IP and port, and for its own configuration gateway, subnet mask and DNS. */
public class ReaderIPEntity {
    private String ip;
    private int port;
    private String gateway;
    private String subnetMask;
    private String dns1;
    private String dns2;

    /**
     * The port is an int with no range check, so 0 or a value above 65535 is kept as is.
     */
    public ReaderIPEntity(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }
}
