/*
 * Measures signing throughput. main reads the server IP and port plus optional thread and loop
 * counts, initializes SvsClientHelper once, starts the threads and polls until all finish. Each
 * thread runs handle2, which signs a fixed 8-byte message loopCount times, while handle1 verifies
 * a fixed certificate and signature instead. Results print only for every 5000th call number,
 * every failure prints, and each thread records its run time in seconds.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;

/**
 * 性能测试
 */
public class PerformTest extends Thread {
    private int id = 0;
    private int loopCount = 0;
    /**
     * Volatile so the polling main thread sees the value the worker writes at the end.
     */
    private volatile boolean bEnd = false;
    public double elapse = 0.0;


    public PerformTest(int id, int loopCount) {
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
        // handle1 runs only if called directly, and run always uses handle2.
        handle2();
    }

    public void handle1() {
        byte[] arrayOriginData = "12345678".getBytes();
        int nOriginDataLen  = arrayOriginData.length;
        String szB64Cert = "MIIC6jCCAlOgAwIBAgIMGz7Etv7hMgg/d9UaMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxDTALBgNVBAMTBFh1Q0EwHhcNMDMxMjA3MDQxNTUyWhcNMDQwNDA4MDQxNTUyWjCBoTEhMB8GA1UEAx4YAHcAdwB3AC4AawBvAGEAbAAuAGMAbwBtMTkwNwYDVQQKHjAASQBuAHQAZQByAG4AZQB0ACAAVwBpAGQAZwBpAHQAcwAgAFAAdAB5ACAATAB0AGQxEzARBgNVBAseCgBJAFQAVQAtAFQxHTAbBgNVBAgeFABTAG8AbQBlAC0AUwB0AGEAdABlMQ0wCwYDVQQGHgQAQwBOMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNtTzFiEkrz8NUdpujjSb41u54Hy42Usw9X9LDYtxLJ3Rrxz1FjCIhuUc/cgB7170zOt3iaQPUQ+ssXlqwI+XcHMPlWSMukN2yZbaxeVQ8wogYWAtVvKs+2GSPiTqk6tuwD0AjjraHazuJ0pDVyl+uxqHqUdkOl0UJcN7tzZbIuQIDAQABo4GNMIGKMAwGA1UdEwQFMAMBAQAwCwYDVR0PBAQDAgDwMG0GA1UdHwRmMGQwYqBgoF6kXDBaMQ8wDQYDVQQKEwZrb2FsY2ExHDAaBgNVBAsTE0NSTERpc3RyaWJ1dGVQb2ludHMxDTALBgNVBAsTBFh1Q0ExGjAYBgNVBAMTEWVudGl0eWlkN2dyb3VwaWQwMA0GCSqGSIb3DQEBBQUAA4GBABykoa4nro+R0N77ZGPejP1BUBvLAcuplAx9pbBLc9guRojFrXvAv8Z5vXDOCKRqvvjA3gF2jLrEoFatjoF7iTWQ274ShVJiPJKgFaZV9H1mdtkE3jq/6O+BL8c0fV9iH2e6GibXXMPwge3QmfCSItLZEsd0qfnObkyw9l89AeYp";
        String szB64SignedData = "RYGToEFtgmaWPcDsO7qmn07K/6BPPasIbrguTmzQPDNMCE86jRQ48Nc30Xbff3QwY3nqXWKIpHFz1yBbdsvY60ZZYNf+46I6A03rA9s6SDiLJxdG5grG4HuqpfspMsN9+MyBY0uHdWAwy6XkjPhxKX5KzkV89Lrj1VIoDLArYOU=";

        long nBegin = System.currentTimeMillis();

        for (int n = 0; n < loopCount; n++)
        {
            int nid = id * loopCount + n;

            try
            {
                // Each call sends the same data, certificate and signature, and only the result
                // code is reported.
                int nRet = SvsClientHelper.getInstance().verifySign(
                    -1,
                    -1,
                    arrayOriginData,
                    nOriginDataLen,
                    szB64Cert,
                    szB64SignedData,
                    null
                    );
                // With 5000 loops each thread's range starts at a multiple of 5000, so thread 3
                // prints only call 15000.
                if ((nid % 5000) == 0)
                    System.out.println("No." + nid + ": " + nRet);
            }
            catch (Exception e)
            {
                // The failure is printed and the loop continues with the next call.
                System.out.println("No." + nid + ": " + "failed. reason: " + e.getMessage());
            }
        }

        long nEnd = System.currentTimeMillis();
        // Converts elapsed milliseconds to seconds, e.g. 8300 ms gives 8.3.
        elapse = (nEnd - nBegin) / 1000.0;
        System.out.println("No." + id + " End.");
        this.bEnd = true;
    }

    public void handle2() {
        byte[] arrayOriginData = "12345678".getBytes();

        long nBegin = System.currentTimeMillis();

        for (int n = 0; n < loopCount; n++)
        {
            int nid = id * loopCount + n;

            try
            {
                // Signs the whole array. The returned object carries a result code and the signed
                // data.
                SignDataSt signData = SvsClientHelper.getInstance().signData(
                    arrayOriginData,
                    arrayOriginData.length,
                    null
                    );
                if ((nid % 5000) == 0)
                    System.out.println("No." + nid + ": " + signData.getRet() +
                                       " :signed: " + signData.getSignedData());
            }
            catch (Exception e)
            {
                System.out.println("No." + nid + ": " + "failed. reason: " + e.getMessage());
            }
        }

        long nEnd = System.currentTimeMillis();
        elapse = (nEnd - nBegin) / 1000.0;
        System.out.println("No." + id + " End.");
        // Set last, after elapse, so main sees the thread as done only once its timing is stored.
        this.bEnd = true;
    }

    public static void main(String[] args) {
        if (args.length < 2)
        {
            System.out.println("USAGE: PerformTest ip port");
            System.exit(-1);
        }

        // Defaults used when the thread and loop counts are not given.
        int nThread = 10;
        int nLoopCount = 5000;
        THostInfoSt hostInfo = new THostInfoSt();
        hostInfo.setSvrIP(args[0]);
        // The first port set here is also kept as the host's oldPort.
        hostInfo.setPort(Integer.parseInt(args[1]));
        // A third argument sets the thread count and a fourth the loop count, so "ip 9000 20" runs
        // 20 threads of 5000 calls.
        if (args.length > 2)
        {
            nThread  =  Integer.parseInt(args[2]);
            nLoopCount = args.length > 3 ? Integer.parseInt(args[3]) : nLoopCount;
        }

        System.out.println("----------------------------------");
        System.out.println(" ip:     " + hostInfo.getSvrIP());
        System.out.println(" port:   " + hostInfo.getPort());
        System.out.println(" thread: " + nThread);
        System.out.println(" count:  " + nLoopCount);
        System.out.println("----------------------------------");
        System.out.println("");

        // Initialized once before any thread starts, so all threads share the same helper.
        SvsClientHelper.getInstance().initialize(hostInfo.getSvrIP(), hostInfo.getPort(), 1000, false,  1000);
        PerformTest hInsts[] = new PerformTest[nThread];
        for (int n = 0; n < nThread; n++)
        {
            hInsts[n] = new PerformTest(n, nLoopCount);
            hInsts[n].start();
        }

        boolean bExit = false;
        while (!bExit)
        {
            try
            {
                Thread.sleep(2000);
                // Starts true each round and is ANDed with every thread's flag, so the loop ends
                // only when all threads have finished.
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
