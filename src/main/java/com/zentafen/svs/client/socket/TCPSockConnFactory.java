/*
 * Produces pooled TCPSockClient connections for commons-pool. setConfigProps must run before the
 * pool asks for objects, because makeObject builds each client from those fields and connects it.
 * A failed connect throws SvsClientException, so the pool receives no object, and destroyObject
 * closes a client. Activation and passivation do nothing, and validateObject accepts every object.
 */
package com.zentafen.svs.client.socket;

import com.zentafen.svs.client.SvsClientException;
import com.zentafen.svs.client.util.ErrorCode;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class TCPSockConnFactory extends BasePoolableObjectFactory {

    private String ip = null;
    private int port = 0;
    private boolean bCipher = false;
    /**
     * Used only if setConfigProps is never called. It becomes the socket read timeout in
     * milliseconds.
     */
    private int nSockTimeout = 1000;

    public TCPSockConnFactory() {
    }

    public void setConfigProps(String szIP,
                               int nPort,
                               boolean bCipher,
                               int nSockTimeout) {
        this.ip = szIP;
        this.port = nPort;
        this.bCipher = bCipher;
        this.nSockTimeout = nSockTimeout;
    }

    public Object makeObject() throws Exception {
        TCPSockClient client = new TCPSockClient(ip, port, bCipher, nSockTimeout);
        boolean bInit = client.init();
        if (!bInit) {
            throw new SvsClientException("Failed to initialize socket client.",
                    ErrorCode.ERR_SOCK_INITIALIZED);
        } else {
            System.out.println("makeObject success");
        }
        return client;
    }

    public void activateObject(Object obj) throws Exception {
    }

    public void destroyObject(Object obj) throws Exception {
        // Objects of any other type are ignored.
        if (obj instanceof TCPSockClient) {
            ((TCPSockClient) obj).close();
            System.out.println(
                               "               destroyObject success");
        }
    }

    public void passivateObject(Object obj) throws Exception {
    }

    public boolean validateObject(Object obj) {
        return true;
    }
}
