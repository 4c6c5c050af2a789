/*
 * Keeps one process-wide pool of TCP client connections. initialize wraps a configured
 * TCPSockConnFactory in a stack-based commons-pool, getConnPool hands that pool out, and destroy
 * closes and drops it so a later initialize can build a new one.
 */
package com.zentafen.svs.client.socket;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPoolFactory;

public class SockConnPoolFactory {
    private int _maxIdle;
    private int _initIdleCapacity;

    private ObjectPool connPool = null;
    private boolean bInitialized = false;

    private SockConnPoolFactory() {
        // The pool keeps at most 50 idle connections, and its stack starts with room for 200.
        _maxIdle = 50;
        _initIdleCapacity = 200;
    }

    private static final SockConnPoolFactory hInst = new SockConnPoolFactory();

    public static SockConnPoolFactory getInstance() {
        return hInst;
    }

    /**
     * Later calls are ignored until destroy. The flag is set even when pool creation threw, and
     * then getConnPool returns null.
     */
    public synchronized void initialize(String szIP, int nPort, boolean bCipher, int nSockTimeout) {
        if (bInitialized)
            return;

        try {
            TCPSockConnFactory connFactory = new TCPSockConnFactory();
            connFactory.setConfigProps(szIP, nPort, bCipher, nSockTimeout);
            StackObjectPoolFactory poolFactory = new StackObjectPoolFactory(
                connFactory, 
                _maxIdle,
                _initIdleCapacity);
            connPool = poolFactory.createPool();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bInitialized = true;
    }

    public ObjectPool getConnPool() {
        return connPool;
    }

    public synchronized void destroy() {
        bInitialized = false;
        try {
            if (connPool != null) {
                connPool.close();
                connPool.clear();
                connPool = null;
            }
        } catch (Exception e) {
        }

    }

}
