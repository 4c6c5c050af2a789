/*
 * Mutable result holder for a result code and a certificate info string, with plain getters and
 * setters and no validation.
 */
package com.zentafen.svs.client.st;

public class GetCertInfoSt {
    private int ret;
    private String certInfo;

    public GetCertInfoSt() {
    }

    public String getCertInfo() {
        return certInfo;
    }

    public int getRet() {
        return ret;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
