/*
 * Starts 100 threads 300 ms apart. Each one initializes the shared SvsClientHelper with the server
 * from the command line, calls verifyCert once and prints its result. main then prints the active
 * thread count every second and never returns.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;

public class ApiTest2 extends Thread {
    /**
     * Static so every thread reads the values that main sets before starting them.
     */
    private static String szIP = null;
    private static int nPort = 0;
    private int m_nThreadId = 0;

    public ApiTest2(int nThreadId) {
        m_nThreadId = nThreadId;
    }

    public void run() {
        // Stays -1 when initialize or verifyCert throws, because the exception is swallowed.
        int nRet = -1;
        try
        {
            // 初始化
            SvsClientHelper.getInstance().initialize(szIP, nPort, 30000, false,  3000);

            // 验证证书
            nRet = SvsClientHelper.getInstance().verifyCert(
                "ThreadId: " + m_nThreadId,
                0,
                1,
                null
                );
        }
        catch (Exception e)
        {
        }

        System.out.println("ThreadId: " + m_nThreadId + "|" +
                           "verifyCert ret: " + nRet);
    }

    public static void main(String[] args) {
        ApiTest2 obj = null;

        // 获取参数
        if (args == null || args.length < 2) {
            System.out.println("USAGE: SvsClientTest1 SERVER_IP PORT");
            System.exit( -1);
        }

        szIP = args[0];
        nPort = Integer.parseInt(args[1]);

        System.out.println("Server IP: " + szIP);
        System.out.println("Port:      " + nPort);
        System.out.println("\r\n");

        try {
            for (int i = 0; i < 100; i++) {
                obj = new ApiTest2(i);
                obj.start();
                // sleep is Thread's static method, so this pauses the main thread.
                sleep(300);
            }

            while (true) {
                System.out.println("Active Thread Count: " + Thread.activeCount());
                sleep(1000);
            }
        } catch (Exception e) {
        }
    }
}
