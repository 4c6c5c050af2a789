/*
 * Holds a server IP and port. Equality ignores the case of the IP, and hashCode lowercases the IP
 * to match.
 */
package com.zentafen.svs.client.st;

public class THostInfoSt {
    private String svrIP = null;
    private int port = 0;
    private int oldPort = 0; // 保留的老的端口号，当配置模块动态更改端口号时，需要在容易中清除老端口对应的EasyEngine

    public int getPort() {
        return port;
    }

    public String getSvrIP() {
        return svrIP;
    }

    public void setPort(int nPort) {
        this.port = nPort;
        // Keeps the first nonzero port: setPort(8000) then setPort(9000) leaves port 9000 and
        // oldPort 8000.
        if (oldPort == 0) {
            oldPort = nPort;
        }
    }

    public void setSvrIP(String szSvrIP) {
        this.svrIP = szSvrIP;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof THostInfoSt)) {
            return false;
        }
        THostInfoSt info = (THostInfoSt)obj;
        // Needs svrIP set, and so does hashCode. A null IP here throws NullPointerException.
        if (this.svrIP.equalsIgnoreCase(info.getSvrIP()) &&
            this.port == info.getPort()) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // A port of 0 makes the hash 0.
        return (svrIP.toLowerCase(java.util.Locale.ROOT).hashCode() * port);
    }

    public int getOldPort() {
        return oldPort;
    }

}
