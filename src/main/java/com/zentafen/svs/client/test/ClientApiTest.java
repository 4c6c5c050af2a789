/*
 * Runs a console smoke test of the signing and verification client against a server whose IP and
 * port come from the command line. One host-info object is filled once and passed to every helper
 * call, so all seven tests hit the same server. The tests run in a fixed order, and each prints
 * its return code without checking it, so a failed result never stops the later ones. Only an
 * exception stops the run: it lands in the single catch block, which skips every remaining test.
 * Tests 6 and 7 sign data and then feed the results back into a verify call.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.GetCertInfoSt;
import com.zentafen.svs.client.st.PKCS7DataSignSt;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.st.VerifyTimeSt;

/**
 * Holds only the entry point; it keeps no fields and no state between runs.
 */
public class ClientApiTest 
{	
	 /**
	  * Needs two arguments, the server IP and a decimal port; any extra arguments are ignored.
	  */
	 public static void main( String[] args )
	    {
		   
		    String szIP;
		    int    nPort;
		    
		    // With fewer than two arguments it prints the usage line and exits with status -1.
		    // System.exit does not return, so the reads of args[0] and args[1] below only run when
		    // both are present.
		    if (args == null 
		        || args.length < 2)
		    {
		    	System.out.println("USAGE: ClientApiTest SERVER_IP PORT");
		    	System.exit(-1);
		    }
		    
		    szIP   = args[0];
		    // This call sits outside the try block. A non-numeric port such as "abc" throws
		    // NumberFormatException, which ends main with an uncaught stack trace before any test
		    // runs.
		    nPort  = Integer.parseInt(args[1]);
		    
		    /* init svs service env */
	        THostInfoSt hostInfo = new THostInfoSt();
	        // This is the only setup the helpers receive; the same object goes to every call
	        // below.
	        hostInfo.setSvrIP(szIP);
	        hostInfo.setPort(nPort);
	        
	        System.out.println("Server IP: " + szIP);
	        System.out.println("Port:      " + nPort);
	        // println adds the platform line separator after the explicit "\r\n", so each test
	        // block is followed by a blank line.
	        System.out.println("\r\n");
	                    
	        try 
	        {
	        	// nRet is reused by tests 1, 2, 3 and the two verify calls nested in tests 6 and
	        	// 7. Each call overwrites it before it is printed.
	        	int    nRet = 0;
	        	String szB64SrcCert = "";
	        	
	    		/********************************************/
	        	/* test case 1: verifyCert                  */
	        	/********************************************/
				System.out.println("Test 1: verifyCert");
				
				// The certificate goes to the helper as a Base64 string, not as decoded bytes.
				szB64SrcCert = "MIICTDCCAbWgAwIBAgIDYdBiMA0GCSqGSIb3DQEBBQUAMCAxDzANBgNVBAMTBktPQUxDQTENMAsGA1UEChMES09BTDAeFw0wMzAxMDMwNTQ2MjJaFw0wNjAxMDIwNTQ2MjJaMIGhMRQwEgYDVQQDEwsxOTIuMTY4LjEuNjEfMB0GA1UECBMWc2h5aWp1MDEwMDExMTExMTExMTExMTELMAkGA1UEChMCc2gxFzAVBgNVBAsTDnlpanUtQy0wMS1LLTAwMRUwEwYDVQQMEwwxMTExMTExMTExMTExFTATBgNVBAETDDExMTExMTExMTExMTEUMBIGA1UEBxMLMTkyLjE2OC4xLjYwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANNRxWOJv4veP4bkXIugSX+LJZx762HAcranQgOdsvZmLrWtcXbBZhwBV/z4HGeU+d2nsi5lSfZ1P+FSK9hU+UAuDe5pe0Vs2zX7edvTXSKYqnSHUtxCWcIiX+rj+UYtRnbX8G9EdENzGKGq2ncnN2JffLdAcOY5SVvL65sZzQk/AgMBAAGjEjAQMA4GA1UdDwEBAAQEAwID+DANBgkqhkiG9w0BAQUFAAOBgQAlE3RR0SiSFRoQmsHhqk7KgzsWW4he2jCJ6fE3jiWIEgvcQOboFZV//1LRWjWF4MAGT9XlgQVUp1uxU4X8vzwz3pc7yOTth167jC8MTD3ZlZcykPWG6fkPJUQNy3+FeSjcziOs1UjetQl/hS8PlzA3w9C2XCFU8OgbEk/q0DTuxQ==";

				// The two integer arguments are passed as they stand. The integer result is
				// printed raw, so the meaning of each code is left to the helper.
				nRet = SvsClientHelper.verifyCert(
					   		    szB64SrcCert,
					   		    0,
					   		    1,
					   		    hostInfo
					   		    );
				
				System.out.println("verifyCert ret: " + nRet);
				System.out.println("\r\n");

	        	/********************************************/
	        	/* test case 2: verifySign                  */
	        	/********************************************/
				System.out.println("Test 2: verifySign");
				
				// The source text is passed as getBytes() output together with its byte count.
				// Both calls use the default charset, so the count matches the array passed next
				// to it.
				nRet = SvsClientHelper.verifySign(
						          2,
						          0,
						          "This is the origin data of the DataVerify System.".getBytes(),
						          "This is the origin data of the DataVerify System.".getBytes().length,
						          "MIIBbjCB2KADAgECAgMDNGUwDQYJKoZIhvcNAQEFBQAwHDEMMAoGA1UEAxMDaWJtMQwwCgYDVQQKEwNpYm0wHhcNMDIwNjE4MDM1MTU3WhcNMDUwNjE3MDM1MTU3WjANMQswCQYDVQQDEwJmMTBcMA0GCSqGSIb3DQEBAQUAA0sAMEgCQQCz9p8tXg8zvf5kZkh9GG3UsMCErY3VclX8YLL9BhL6J3jnicx1JKarMGMXmuADJhbtp9Jb+j7IZa7AGO8+JxUpAgMBAAGjEjAQMA4GA1UdDwEBAAQEAwIGwDANBgkqhkiG9w0BAQUFAAOBgQBxZq2lGvAmNNk/Asfm/7omcWSEz4OcFt0yCOspxaAxTZWmTxTBQAgv4GusxdW+WfTWcz86V743oxIC4RnhwG1cPbx1Gh+dVrrqx54VxM0P2fAdmci4Ba3SkMjbAIRnGjZXn6sGqYQyx3nYc7NtkvcH/BQEExOpSBG1ggDLAv3N5A==",
						          "RZqtuSpgWnfe6iUvHZUTtwrOm5SrCC4njxmq37sivapnIULfqJONSjtOan6HBY5DL5uVIUkMwJEOV6gGM3io6A==",
						          hostInfo);
			    
				// A non-zero value is printed the same way as zero; nothing here tells a pass from
				// a fail.
				System.out.println("verifySign ret: " + nRet);
				System.out.println("\r\n");
				
	        	/********************************************/
	        	/* test case 3: verifyCertSign              */
	        	/********************************************/
				System.out.println("Test 3: verifyCertSign");
				
				// The length argument comes from a second getBytes() call. For the ASCII text
				// "sampleuser" it is 10 in any common charset.
				nRet = SvsClientHelper.verifyCertSign(
					   		         -1,
					   		         0,
					   		         "sampleuser".getBytes(),
					   		         "sampleuser".getBytes().length,
					   		         "MIICdjCCAd+gAwIBAgIDYc9yMA0GCSqGSIb3DQEBBQUAMCAxDzANBgNVBAMTBktPQUxDQTENMAsGA1UEChMES09BTDAeFw0wMjExMjAwNTUxMjlaFw0wNTExMTkwNTUxMjlaMIHLMTEwLwYDVQQDEyhNa04xVEhkQ1RGSnRNVVk1VGpCRUswMDNPSHBoZERWSGVYZE5QUT09MQ0wCwYDVQQMEwRwdHlnMRQwEgYDVQQBEwtsaW56b25nZmFuZzEMMAoGA1UEFBMDMTIyMQswCQYDVQQKEwJzaDEPMA0GA1UEKhMGwdbX2re8MRMwEQYDVQQLEwp5aWp1Q0tfcGtpMTAwLgYJKoZIhvcNAQkBFiFsaW56ZkBuZXQua29hbC5jb20sbGluemZAa29hbC5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALKe9V0ifwpjEwckcAKDROjdSEdV3C+27SfpttI7p1afeGYTzytlFdTpL+OUHEXgB6EFRJM8M/DXETloWZEA8Sijof72ieFSXMlwTfZUAQsyQBMseDp2fK6j6sS93bkOw40erlgzROoXAsJW1cZq5PdKZBTbwMdO6YPJOoZAA1ttAgMBAAGjEjAQMA4GA1UdDwEBAAQEAwIGwDANBgkqhkiG9w0BAQUFAAOBgQBlKT4caFsyzwfUuSViA3ycNXkv2m4SjJohjej647fgdw6QUTZJikKY3KAA7mKlEY34jyAvhmd47Gu8rJqRjFlip8wuOhikI6QobJIhPYjhq5ORcaLK4cWdztC08WGXmycqxINhBV61TwCCo/DB2wvNNBAxE2cqYOchSw0BpwGBjQ==",
					   		         "izfS2CXtq4Yit47AKViuIjnRtRThfGPBmPzHxJtUVVI0ygDakSdZR02yy2LespF3xPK7xAGl1QK574dh9aXrxr5gtChlhaiYbtFEdWxUuOB+JUUXjaAaNw7QPDG42PYN3gt0HzGIxNF4c8sLQ4/UXA1v78D9wU1R6RcWzdV2e08=",
					   		         1,
					   		         hostInfo
					   		         );

				System.out.println("verifyCertSign ret: " + nRet);
				System.out.println("\r\n");
					
	        	/********************************************/
	        	/* test case 4: verifyTime                  */
	        	/********************************************/
				System.out.println("Test 4: verifyTime");
				
				// The same Base64 certificate string as in test 2 is passed first here. Unlike
				// tests 1 to 3, the result comes back as a structure.
				VerifyTimeSt verifyTimeStruct = SvsClientHelper.verifyTime(
					                    "MIIBbjCB2KADAgECAgMDNGUwDQYJKoZIhvcNAQEFBQAwHDEMMAoGA1UEAxMDaWJtMQwwCgYDVQQKEwNpYm0wHhcNMDIwNjE4MDM1MTU3WhcNMDUwNjE3MDM1MTU3WjANMQswCQYDVQQDEwJmMTBcMA0GCSqGSIb3DQEBAQUAA0sAMEgCQQCz9p8tXg8zvf5kZkh9GG3UsMCErY3VclX8YLL9BhL6J3jnicx1JKarMGMXmuADJhbtp9Jb+j7IZa7AGO8+JxUpAgMBAAGjEjAQMA4GA1UdDwEBAAQEAwIGwDANBgkqhkiG9w0BAQUFAAOBgQBxZq2lGvAmNNk/Asfm/7omcWSEz4OcFt0yCOspxaAxTZWmTxTBQAgv4GusxdW+WfTWcz86V743oxIC4RnhwG1cPbx1Gh+dVrrqx54VxM0P2fAdmci4Ba3SkMjbAIRnGjZXn6sGqYQyx3nYc7NtkvcH/BQEExOpSBG1ggDLAv3N5A==",
					        		    "MIIBGjADAgEAMIIBEQYJKoZIhvcNAQcCoIIBAgSB/zCB/AIBATEAMHwGCiqGSIb3DQEJEAGgbgRsMGoCAQEwSzAHBgUrDgMCGgRARZqtuSpgWnfe6iUvHZUTtwrOm5SrCC4njxmq37sivapnIULfqJONSjtOan6HBY5DL5uVIUkMwJEOV6gGM3io6AIEPSERwRgPMjAwMjA3MDIwMjM2NDlaAQEAMXcwdQIBADAUMA0xCzAJBgNVBAMTAmYxAgMDNGUwCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAARAOFnYKoyh+asHLzVzk1DDYGZzq+TyUFOjyJORAQ/1czGX08MDZg6OoJ8yxja1d5xpEVUYeRRok92ddo5ROeOXsg==",
					        	        hostInfo
					        	        );
			    
				// A null structure skips all output for this test except the blank line. The time,
				// source and length are only printed when getRet() is 0.
				if (verifyTimeStruct != null)
				{
					System.out.println("verifyTime ret: " + verifyTimeStruct.getRet());
					
					if (verifyTimeStruct.getRet() == 0)
					{
						System.out.println("time: " + verifyTimeStruct.getTime());
						// getSrc() returns bytes, which are turned back into text with the
						// platform default charset.
						System.out.println("src: " + new String(verifyTimeStruct.getSrc()));
						System.out.println("src len: " + verifyTimeStruct.getSrcLen());
					}
				}
				
				System.out.println("\r\n");
	        	/********************************************/
	        	/* test case 5: getCertInfo                 */
	        	/********************************************/
				System.out.println("Test 5: getCertInfo");
				
				// The integer and the dotted identifier string are passed as they stand; only the
				// returned text is printed.
				GetCertInfoSt getCertInfoStruct = SvsClientHelper.getCertInfo(
						                "MIIDDzCCAnigAwIBAgIDZD2PMA0GCSqGSIb3DQEBBQUAMDYxFzAVBgNVBAMTDlBLSVRlc3RUcnVzdENBMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBFRlc3QwHhcNMDIxMjI1MTExMDMyWhcNMDUxMjI0MTExMDMyWjCCAQAxMTAvBgNVBAMTKFduWlJjekJIT0c5TFVVbEZWSGRFY0hOT2VHMU1ibU1yTlVzNFBRPT0xGDAWBgNVBAcTD9K7vtYx0ru0pjHSu7/GMTELMAkGA1UEBhMCY24xCzAJBgNVBAwTAmt6MREwDwYDVQQBEwh0ZXN0X3B5bTEUMBIGA1UEFBMLMDIxNjI4OTExMDAxDDAKBgNVBAoTAzExMTERMA8GA1UEKhMIsuLK1NDVw/sxEjAQBgNVBAsTCXlpMUNjMUtrMTEcMBoGCSqGSIb3DQEJARYNdGVzdEBrb2FsLmNvbTEbMBkGA1UECBMSMTExeWkxYzFrMWt6MTExMjIyMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdMN/cXhmjiJvHcUFpfo1Bqqc/hYq9UVbMoQhjRbnYvD1DFn61IEeFqXtuJKj5uaCKspDlZDKpZMsfHOzlJZW3EiX60H6X5ZQEv7/9O/NXlJeDUW13hg42P/dev/u1iFHxtjjT0gZQKgnRoBG305wUk2lb+dr3zSk+ylt1dbJ0IwIDAQABo18wXTAOBgNVHQ8BAQAEBAMCBsAwIAYJYIEcAdV4AQMBAQEABBAxMaHoMTKh6KHooeih6KHoMBEGCWCBHAHVeAEDAgEBAAQBMTAWBglggRwB1XgBAwMBAQAEBtfUtqjS5TANBgkqhkiG9w0BAQUFAAOBgQAZ4RqBJP+8ZK50WPNJOHm5Xk/DMExd2SMjKI6HSIkP0omQeq/RiwsewRDTlW7AaKPs8Gmjjm6mzoNoR2NA9oVTVyaLWpMCZNGwcRPDrnUhuYs4TljzQaPJZamr2dd9dOJL7AZEfLhPr2GV0af9UQ3TFKlHht3d3aZl0w9ctNSHJg==",
						                2,
						                "2.16.156.1.11000.1.3.3",
						                hostInfo
						                );
				
				if (getCertInfoStruct != null)
				{
					System.out.println("getCertInfo ret: " + getCertInfoStruct.getRet());
					
					// The certificate info is printed only on a zero return code; other codes
					// print just the code.
					if (getCertInfoStruct.getRet() == 0)
					{
						System.out.println("cert info: " + getCertInfoStruct.getCertInfo());
					}
				}

				System.out.println("\r\n");
	        	/********************************************/
	        	/* test case 6: PKCS7DataSign               */
	        	/********************************************/
				System.out.println("Test 6: PKCS7DataSign");
				
	        	String szContext = "\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4";
				// getBytes() is called twice, but both calls use the same charset, so the length
				// argument matches the array.
				PKCS7DataSignSt ret = SvsClientHelper.PKCS7DataSign(szContext.getBytes(), 
						                                            szContext.getBytes().length, 
						                                            hostInfo);

				if (ret != null)
				{
					System.out.println("PKCS7DataSign ret: " + ret.getRet());
					
					if (ret.getRet() == 0)
					{
						System.out.println("signed data: " + ret.getSignedData());
						
						// Passes null and 0 in place of source bytes and length. Only the signed
						// data from the sign step reaches this verify call, so it runs only after
						// a zero return from PKCS7DataSign.
						nRet = SvsClientHelper.PKCS7DataVerify(ret.getSignedData(), 
								                                null, 
								                                0,
								                                hostInfo);
						
						System.out.println("PKCS7DataVerify ret: " + nRet);
					}	
				}
				
				System.out.println("\r\n");
				
	        	/********************************************/
	        	/* test case 7: signData                    */
	        	/********************************************/
				System.out.println("Test 7: signData");
				
				// The literal is the same as szContext, so tests 6 and 7 sign the same text.
				String szOriginData = "\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4\u00b4\u00fd\u00c7\u00a9\u00c3\u00fb\u00ca\u00fd\u00be\u00dd\u00d4\u00ad\u00ce\u00c4";
				
				// Returns both the signature and a Base64 certificate, which the verify step below
				// needs.
				SignDataSt ret1 = SvsClientHelper.signData(szOriginData.getBytes(), 
						                                  szOriginData.getBytes().length, 
						                                  hostInfo);
				if (ret1 != null)
				{
					System.out.println("signData ret: " + ret1.getRet());
					
					// The round trip runs only on success; a null result or a non-zero code skips
					// the verify call.
					if (ret1.getRet() == 0)
					{
						System.out.println("signed data: " + ret1.getSignedData());
						System.out.println("B64 cert: " + ret1.getB64Cert());

						// Uses the same argument pattern as test 3, with the signData output in
						// place of the fixed certificate and signature. The source bytes are
						// re-encoded with getBytes(), and they only match the signed bytes because
						// the default charset is the same as at signing.
						nRet = SvsClientHelper.verifyCertSign(
					   		             -1,
					   		             0,
					   		             szOriginData.getBytes(),
					   		             szOriginData.getBytes().length,
					   		             ret1.getB64Cert(),
					   		             ret1.getSignedData(),
					   		             1,
					   		             hostInfo
					   		             );
						
						System.out.println("verifyCertSign ret: " + nRet);
					}
				}				
	        }
	        catch (Exception ex)
	        {
	        	// Any exception from a helper lands here after earlier output has been printed.
	        	// The stack trace goes to standard error, and main then returns normally, so the
	        	// process exits with status 0.
	        	ex.printStackTrace();
	        }
	    }
}
