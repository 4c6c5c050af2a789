/*
 * Mutable holder for a result code, a source byte array with a separate length, and a time string.
 * srcLen is never derived from src, so callers must keep the two consistent themselves.
 */
package com.zentafen.svs.client.st;

public class VerifyTimeSt {
    private int ret;
    private int srcLen;
    private byte[] src;
    private String time;

    public VerifyTimeSt() {
    }

    public int getRet() {
        return ret;
    }
    public int getSrcLen() {
        return srcLen;
    }
    public String getTime() {
        return time;
    }
    public void setRet(int ret) {
        this.ret = ret;
    }
    public void setSrcLen(int srcLen) {
        this.srcLen = srcLen;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public byte[] getSrc() {
        return src;
    }
    /**
     * Stores the caller's array reference, so later changes to that array show through getSrc.
     */
    public void setSrc(byte[] src) {
        this.src = src;
    }

}
