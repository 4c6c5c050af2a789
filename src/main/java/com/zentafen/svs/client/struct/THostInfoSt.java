/*
 * Holds the address of a verification server as an IP string and a port. Until the setters are
 * called these are null and 0.
 */
package com.zentafen.svs.client.struct;

/**
 * 证书验证服务器信息
 */
public class THostInfoSt {

    private String SvrIP = null;
    private int Port = 0;

    public THostInfoSt() {
    }

    public int getPort() {
        return Port;
    }

    public String getSvrIP() {
        return SvrIP;
    }

    public void setPort(int Port) {
        this.Port = Port;
    }

    public void setSvrIP(String SvrIP) {
        this.SvrIP = SvrIP;
    }

}
