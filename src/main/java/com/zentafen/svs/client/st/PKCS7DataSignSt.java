/*
 * Mutable result holder pairing a result code with a signed-data string; fields start as 0 and
 * null until set.
 */
package com.zentafen.svs.client.st;

public class PKCS7DataSignSt {
    private int ret;
    private String signedData;

    public int getRet() {
        return ret;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

}
