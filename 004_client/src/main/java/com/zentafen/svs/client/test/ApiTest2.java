/*
 * Runs a concurrent load test of certificate verification. main reads a server IP and port into
 * static fields, then starts 100 threads 300 ms apart. Each thread builds its own host info from
 * those statics and makes one verifyCert call. It then prints its id and the return code. main
 * never exits by itself: it keeps printing the active thread count.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.THostInfoSt;

public class ApiTest2 extends Thread {
    /**
     * Shared by every thread and only read by them, so main must set both before the first
     * start().
     */
    public static String szIP = null;
    public static int nPort = 0;

    private int m_nThreadId = 0;

    public ApiTest2(int nThreadId) {
        m_nThreadId = nThreadId;
    }

    public void run() {
        THostInfoSt hostInfo = new THostInfoSt();
        hostInfo.setSvrIP(szIP);
        hostInfo.setPort(nPort);

        // Stays -1 when verifyCert throws, because the catch below ignores the exception.
        int nRet = -1;
        try {
            SvsClientHelper.setWaitTime(30000);
            nRet = SvsClientHelper.verifyCert("ThreadId: " + m_nThreadId, 0, 1,
                    hostInfo);
        } catch (Exception e) {
            // do nothing
        }

        System.out.println("ThreadId: " + m_nThreadId + "|" + "verifyCert ret: " + nRet);
    }

    public static void main(String args[]) {
        if (args == null || args.length < 2) {
            System.out.println("USAGE: ClientApiTest SERVER_IP PORT");
            System.exit(-1);
        }

        szIP = args[0];
        nPort = Integer.parseInt(args[1]);

        System.out.println("Server IP: " + szIP);
        System.out.println("Port:      " + nPort);

        System.out.println("\r\n");

        try {
            for (int i = 0; i < 100; i++) {
                ApiTest2 obj = new ApiTest2(i);
                obj.start();
                Thread.sleep(300);
            }

            // Loops until the process is killed; an exception from sleep ends it silently.
            while (true) {
                System.out.println("Active Thread Count: " + Thread.activeCount());
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

}
