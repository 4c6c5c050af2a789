/*
 * Mutable result holder for a result code, a signed-data string and a Base64 certificate string,
 * all unchecked. The setters store values as given.
 */
package com.zentafen.svs.client.st;

public class SignDataSt {
    private int ret;
    private String signedData;
    private String b64Cert;

    public SignDataSt() {
    }

    public String getB64Cert() {
        return b64Cert;
    }

    public int getRet() {
        return ret;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

}
