/*
 * Stress-tests concurrencyTest. main initializes SvsClientHelper once and starts 50 threads, each
 * calling concurrencyTest 50000 times with distinct ids, then polls every two seconds until all
 * have finished. A returned value that differs from the id sent is printed as an error, and so is
 * any exception.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;

/**
 * 性能测试
 */
public class ConcurrencyTest extends Thread {
    private int id = 0;
    private int loopCount = 0;
    private boolean bEnd = false;
    /**
     * Run time in seconds, written once at the end of run.
     */
    public double elapse = 0.0;


    public ConcurrencyTest(int id, int loopCount) {
        this.id = id;
        this.loopCount = loopCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnd() {
        return this.bEnd;
    }

    public void run() {
        long nBegin = System.currentTimeMillis();

        for (int n = 0; n < loopCount; n++)
        {
            // Ids never overlap across threads: thread 2 with 50000 loops uses 100000 to 149999.
            int nid = id * loopCount + n;

            try
            {
                int nRet = SvsClientHelper.getInstance().concurrencyTest(nid);
                if (nRet != nid)
                {
                    System.out.println("No." + nid + ": " + nRet + " - ERROR!!!");
                }
            }
            catch (Exception e)
            {
                System.out.println("No." + nid + ": " + "failed. reason: " + e.getMessage());
            }
        }

        long nEnd = System.currentTimeMillis();
        // Converts milliseconds to seconds, e.g. 12500 ms gives 12.5.
        elapse = (nEnd - nBegin) / 1000.0;
        System.out.println("No." + id + " End.");
        this.bEnd = true;
    }

    public static void main(String[] args) {
        if (args.length < 2)
        {
            System.out.println("USAGE: PerformTest ip port");
            System.exit(-1);
        }

        int nThread = 50;
        int nLoopCount = 50000;
        String szIP  = args[0];
        int nPort =  Integer.parseInt(args[1]);

        SvsClientHelper.getInstance().initialize(szIP, nPort, 1000, false,  1000);
        ConcurrencyTest hInsts[] = new ConcurrencyTest[nThread];
        for (int n = 0; n < nThread; n++)
        {
            hInsts[n] = new ConcurrencyTest(n, nLoopCount);
            hInsts[n].start();
        }

        boolean bExit = false;
        while (!bExit)
        {
            try
            {
                Thread.sleep(2000);
                // Reset to true each round and ANDed with every thread's flag, so one unfinished
                // thread keeps the loop going.
                bExit = true;
                for (int n = 0; n < nThread; n++)
                {
                    bExit &= hInsts[n].isEnd();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

}
