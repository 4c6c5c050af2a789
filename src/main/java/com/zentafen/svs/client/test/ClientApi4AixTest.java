/*
 * Runs a single command-line call of SvsClient4AixHelper.verifyCertSign against the server named
 * by the two arguments. It first sets the helper's static timeout and wait time, then builds a
 * host info from the IP and port. It passes fixed original data, a Base64 certificate and a Base64
 * signature, and prints the return code. If the call throws, it prints the exception message
 * instead.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClient4AixHelper;
import com.zentafen.svs.client.st.THostInfoSt;

public class ClientApi4AixTest {

    public static void main(String[] args) {
        // Fewer than two arguments ends the process with status -1 before any helper setting is
        // touched.
        if (args == null || args.length < 2) {
            System.out.println("USAGE: ClientApiTest SERVER_IP PORT");
            System.exit(-1);
        }
        // Both settings are static on the helper, so they apply to every later call in this
        // process.
        SvsClient4AixHelper.setTimeout(5000);
        SvsClient4AixHelper.setWaitTime(30000);

        String szIP = args[0];
        // Sits outside the try block, so a non-numeric port throws NumberFormatException and ends
        // main uncaught.
        int nPort = Integer.parseInt(args[1]);

        THostInfoSt hostInfo = new THostInfoSt();
        hostInfo.setSvrIP(szIP);
        hostInfo.setPort(nPort);

        System.out.println("Server IP: " + szIP);
        System.out.println("Port:      " + nPort);
        System.out.println("\r\n");
        System.out.println("");
        System.out.println("/======VerifyCertSign function======/");
        try {
            int nSignType = -1;
            int nSignAlgo = 0;
            // Uses the platform default charset, which gives 8 bytes for these ASCII digits, so
            // nOriginLen is 8.
            byte[] arrayOriginData = "12345678".getBytes();
            int nOriginLen = arrayOriginData.length;
            String szB64Cert = "MIIC6jCCAlOgAwIBAgIMGz7Etv7hMgg/d9UaMA0GCSqGSIb3DQEBBQUAMDkxCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxDTALBgNVBAMTBFh1Q0EwHhcNMDMxMjA3MDQxNTUyWhcNMDQwNDA4MDQxNTUyWjCBoTEhMB8GA1UEAx4YAHcAdwB3AC4AawBvAGEAbAAuAGMAbwBtMTkwNwYDVQQKHjAASQBuAHQAZQByAG4AZQB0ACAAVwBpAGQAZwBpAHQAcwAgAFAAdAB5ACAATAB0AGQxEzARBgNVBAseCgBJAFQAVQAtAFQxHTAbBgNVBAgeFABTAG8AbQBlAC0AUwB0AGEAdABlMQ0wCwYDVQQGHgQAQwBOMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNtTzFiEkrz8NUdpujjSb41u54Hy42Usw9X9LDYtxLJ3Rrxz1FjCIhuUc/cgB7170zOt3iaQPUQ+ssXlqwI+XcHMPlWSMukN2yZbaxeVQ8wogYWAtVvKs+2GSPiTqk6tuwD0AjjraHazuJ0pDVyl+uxqHqUdkOl0UJcN7tzZbIuQIDAQABo4GNMIGKMAwGA1UdEwQFMAMBAQAwCwYDVR0PBAQDAgDwMG0GA1UdHwRmMGQwYqBgoF6kXDBaMQ8wDQYDVQQKEwZrb2FsY2ExHDAaBgNVBAsTE0NSTERpc3RyaWJ1dGVQb2ludHMxDTALBgNVBAsTBFh1Q0ExGjAYBgNVBAMTEWVudGl0eWlkN2dyb3VwaWQwMA0GCSqGSIb3DQEBBQUAA4GBABykoa4nro+R0N77ZGPejP1BUBvLAcuplAx9pbBLc9guRojFrXvAv8Z5vXDOCKRqvvjA3gF2jLrEoFatjoF7iTWQ274ShVJiPJKgFaZV9H1mdtkE3jq/6O+BL8c0fV9iH2e6GibXXMPwge3QmfCSItLZEsd0qfnObkyw9l89AeYp";
            String szB64SignedData = "RYGToEFtgmaWPcDsO7qmn07K/6BPPasIbrguTmzQPDNMCE86jRQ48Nc30Xbff3QwY3nqXWKIpHFz1yBbdsvY60ZZYNf+46I6A03rA9s6SDiLJxdG5grG4HuqpfspMsN9+MyBY0uHdWAwy6XkjPhxKX5KzkV89Lrj1VIoDLArYOU=";
            int nVerifyFlag = 1;

            int ret = SvsClient4AixHelper.verifyCertSign(nSignType, nSignAlgo, arrayOriginData, nOriginLen, szB64Cert, szB64SignedData, nVerifyFlag, hostInfo);
            System.out.println("VerifyCertSign function ret: " + ret);
        } catch (Exception e) {
            System.out.println("VerifyCertSign function failed. reason: " + e.getMessage());
        }
    }
}
