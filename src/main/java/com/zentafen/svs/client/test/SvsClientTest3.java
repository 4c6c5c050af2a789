/*
 * Configures the shared SvsClientHelper instance for one server, then runs six verification calls
 * against it in a fixed order and prints each integer result. The host and port start from
 * built-in defaults. Both are replaced only when at least two arguments are given. The same
 * THostInfoSt object goes to initialize and to every later call. All six calls share one try
 * block, so an exception in any of them skips the remaining tests and goes straight to the catch
 * block.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.THostInfoSt;

public class SvsClientTest3 {
	public static void main(String[] args) {
		//参数设置; 
		String szIP = "10.1.0.114"; 
		int   nPort = 5000; //svs服务端端口号; 
		// Both a host and a port must be supplied; a single argument is ignored and the defaults
		// stay. parseInt runs outside the try block, so a non-numeric port such as "abc" ends main
		// with an uncaught NumberFormatException before anything is initialized.
		if (args.length > 1) {
			szIP = args[0];
			nPort = Integer.parseInt(args[1]);
		}
		// Passed to initialize as its fourth argument; every test here runs with it set to false.
		boolean bCipher = false;
		
		THostInfoSt hostInfo = new THostInfoSt();
		hostInfo.setSvrIP(szIP);
		hostInfo.setPort(nPort);
		
		// Must run before any verify call, because each test reaches the same instance through
		// getInstance() and relies on this setup; 30000 and 3000 are passed through as given.
		SvsClientHelper.getInstance().initialize(hostInfo.getSvrIP(),hostInfo.getPort(),
				30000, bCipher, 3000);
		
		System.out.println("Server IP: "+ szIP);
		System.out.println("Port:      "+ nPort);
		System.out.println("\r\n");
			
		try {
			// nRet is overwritten by each test and printed before the next call; nAuthLevel is
			// never changed, so every verifySign and PKCS7DataVerify call receives 0.
			int nRet, nAuthLevel = 0;

			// 		test for verify certificate;
			System.out.println("Test 1: verifyCert"); 
			String szCert ="MIICbjCCAdcCCQDiSSTJZK6+ezANBgkqhkiG9w0BAQUFADCBizELMAkGA1UEBhMCQ04xCzAJBgNVBAgTAlNIMREwDwYDVQQHEwhTaGFuZ2hhaTEWMBQGA1UEChMNS29hbCBTb2Z0d2FyZTESMBAGA1UECxMJU1NMIEdyb3VwMRMwEQYDVQQDEwpTU0wtRGVtb0NBMRswGQYJKoZIhvcNAQkBFgxzc2xAa29hbC5jb20wHhcNMDkwMzI4MDUxMzQ3WhcNMTkwMzI2MDUxMzQ3WjBrMQswCQYDVQQGEwJDTjELMAkGA1UECBMCc2gxCzAJBgNVBAcTAnNoMQ0wCwYDVQQKEwRrb2FsMQ0wCwYDVQQLEwRrb2FsMSQwIgYDVQQDExtTU0xUZXN0NSAxMTExMTExMTExMTExMTExMTEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAK3a2K9Mp5x/G4vFOVBsr5e2hrvD7Pamd+RoODT0qjmkfzRn6lZBOIF8fr26Nhp3YqE5uckcRLkEhgU08hFa87xX9snHv1yUCyyLd7qQ/HmiydKy/aoObXFsbP0IjCOH3LY295y6666k8nUWtyt7HtDReYBl6ToUKuiniry+OK5hAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAK78rZ1fVKOqoWTuHuvUxwutE39VdgovelUv033F8aElQhw4RUl0oilWCYLcRuUTWDJtqhmrvmY4YDPpNv5k80g4zA0SgpkY/WvZr5UfwO8r7NcGEX28C0nsq8nRWIqLw5I0+LVjIdWcyznwQnkRJPB4tE3SbBSEVxhTJ0Eu13E0=";
			// The return code is only printed, never checked, so a failing result here does not
			// stop Tests 2 to 6.
			nRet = SvsClientHelper.getInstance().verifyCert(szCert, 0, 
					1, hostInfo);
			System.out.println("************************ verifyCert ret: "+ nRet);
			System.out.println("\r\n");

			// 		test for verify certificate;
			System.out.println("Test 2: verifyCert UK"); 
			String szCert2 = "MIICpzCCAjSgAwIBAgIIIFQBEAAAAXMwCgYIKoEcz1UBhDQwFjEUMBIGA1UEAwwLcm9vdGNhMDMyMDIwHhcNMTcwNzExMDkxMjU5WhcNMTgwNzA2MDkxMjU5WjBzMR4wHAYDVQQGDBXkuK3ljY7kurrmsJHlhbHlkozlm70xFTATBgNVBAoMDOmhtue6p+iKgueCuTESMBAGA1UECwwJ5YyX5Lqs5biCMRgwFgYKCZImiZPyLGQBAQwIMjA1NDAxMTgxDDAKBgNVBAMMA2trazB5MBMGByqGSM49AgEGCCqBHM9VAYNQA2IABICVnpqa9na1iqcH626co5Aw4xcbwjOPzCbmPXF0iiw2ALw3Z6ZGpHO9JtmnTer9AaCGDBpGL1yUbUXpUbMj6+NQGaToyVAT7Mge0KvXsfoT0AYfglguDmkWFW2eoT3C+qOB7jCB6zAOBgNVHQ8BAf8EBAMCAMAwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMBEGCWCGSAGG+EIBAQQEAwIAgDAPBgNVHRMBAf8EBTADAQEAMEkGA1UdDgRCBECFKyHsD9qpglLm66D2iT8dg8FEu/BWN7qARFaHfsY+xUTuFfC2HCFBS77+JOTKqLqnljJ4BcAs4l0zycNrOn/5MEsGA1UdIwREMEKAQEG6gzSwtBvUOcRUBAa3fdFX75+6TWE2XfCNn2xE8aKgwNhkR/8HHyf47EQaET67sCrCkKwXpuDu3GNabPXU4KcwCgYIKoEcz1UBhDQDYQBw2iuVkBRIKwwrCejY6dcuNMrMMdDLBzm+S6MW/CitufgK9IVJ3w6UPrS2FNhOU9EdW8SLoXdCScAN8O+yDlWjXBXz8+ib/lGwYu2OTJgDrhch9wZn3/Vb4M+PdPvkW/4=";
			// Apart from the input string, the arguments are the same as in Test 1, so any
			// difference between the two results comes from that string.
			nRet = SvsClientHelper.getInstance().verifyCert(szCert2, 0, 
					1, hostInfo);
			System.out.println("************************ verifyCert UK ret: "+ nRet);
			System.out.println("\r\n");

			
			//test for verify signature;
			System.out.println("Test 3: verifySign");
			String szUserCert = szCert;
			// The unique-ID argument of Test 3 is the same string that Test 1 verified, not a
			// separate identifier.
			String szUniqueID = szUserCert;
		    // The GBK bytes, not the Java string, are what gets verified, so another charset would
		    // produce different bytes for the Chinese characters. In the literal, "\\\\" yields
		    // two backslash characters. An unsupported charset would throw
		    // UnsupportedEncodingException, which the catch block handles.
		    byte[] TestString1 = "示例软件签名测试 @vendor.example%00%01/\\\\12345678".getBytes("GBK");
		    String szSignature = "AsxF/iJieijf/e3PfXfZyVvru86P8Zv2NOR1XmrTWvFIjilu3UVACMZOjo7YmsStxfriODpcwRChCQarh0emReSOjkKJVJ51qOIFHD/78E8hVSQJJlYfBMsqLJtj8sYuyfLE5JupWM78u9157FbjtnjsiQeSKg/2O5VrVzJbhCY=";
			// The length argument is the GBK byte count, not the character count, because each
			// Chinese character takes more than one byte in GBK.
			nRet = SvsClientHelper.getInstance().verifySign(-1, 
					nAuthLevel, TestString1, TestString1.length, szUniqueID,
					szSignature,
					hostInfo);
			System.out.println("************************ verifySign ret: "+ nRet);
			System.out.println("\r\n");

			
			//test for verify signature;
			System.out.println("Test 4: verifySign UK");
			String szSignature2 = "fejY6vldvQoc4KSdOPOjqs0ZqhO9g49nPC4yOa/PPH1K7p55PeDanRD5g0W43fotRBvGHKQSZwTEcyMfeVgY2ncJj2ycFO81vBeVdKxxvErU+6DjG0blMtDiNMbKRq++";
			// Reuses the same GBK bytes from Test 3 but passes szCert2 directly as the unique-ID
			// argument, together with a different signature string.
			nRet = SvsClientHelper.getInstance().verifySign(-1, 
					nAuthLevel, TestString1, TestString1.length, szCert2,
					szSignature2,
					hostInfo);
			System.out.println("************************ verifySign UK ret: "+ nRet);
			System.out.println("\r\n");

			
			//test for verify pkcs#7 signature;
			System.out.println("Test 5: PKCS7DataSign");
			String pkcs7szSignature = "MIIEJQYJKoZIhvcNAQcCoIIEFjCCBBICAQExDzANBgkqhkiG9w0BAQUFADA+BgkqhkiG9w0BBwGgMQQvyc+6o7jxtvvI7bz+x6nD+7LiytQgQGtvYWwuY29tJTAwJTAxL1xcMTIzNDU2NzigggJyMIICbjCCAdcCCQDiSSTJZK6+ezANBgkqhkiG9w0BAQUFADCBizELMAkGA1UEBhMCQ04xCzAJBgNVBAgTAlNIMREwDwYDVQQHEwhTaGFuZ2hhaTEWMBQGA1UEChMNS29hbCBTb2Z0d2FyZTESMBAGA1UECxMJU1NMIEdyb3VwMRMwEQYDVQQDEwpTU0wtRGVtb0NBMRswGQYJKoZIhvcNAQkBFgxzc2xAa29hbC5jb20wHhcNMDkwMzI4MDUxMzQ3WhcNMTkwMzI2MDUxMzQ3WjBrMQswCQYDVQQGEwJDTjELMAkGA1UECBMCc2gxCzAJBgNVBAcTAnNoMQ0wCwYDVQQKEwRrb2FsMQ0wCwYDVQQLEwRrb2FsMSQwIgYDVQQDExtTU0xUZXN0NSAxMTExMTExMTExMTExMTExMTEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAK3a2K9Mp5x/G4vFOVBsr5e2hrvD7Pamd+RoODT0qjmkfzRn6lZBOIF8fr26Nhp3YqE5uckcRLkEhgU08hFa87xX9snHv1yUCyyLd7qQ/HmiydKy/aoObXFsbP0IjCOH3LY295y6666k8nUWtyt7HtDReYBl6ToUKuiniry+OK5hAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAK78rZ1fVKOqoWTuHuvUxwutE39VdgovelUv033F8aElQhw4RUl0oilWCYLcRuUTWDJtqhmrvmY4YDPpNv5k80g4zA0SgpkY/WvZr5UfwO8r7NcGEX28C0nsq8nRWIqLw5I0+LVjIdWcyznwQnkRJPB4tE3SbBSEVxhTJ0Eu13E0xggFEMIIBQAIBATCBmTCBizELMAkGA1UEBhMCQ04xCzAJBgNVBAgTAlNIMREwDwYDVQQHEwhTaGFuZ2hhaTEWMBQGA1UEChMNS29hbCBTb2Z0d2FyZTESMBAGA1UECxMJU1NMIEdyb3VwMRMwEQYDVQQDEwpTU0wtRGVtb0NBMRswGQYJKoZIhvcNAQkBFgxzc2xAa29hbC5jb20CCQDiSSTJZK6+ezANBgkqhkiG9w0BAQUFADANBgkqhkiG9w0BAQEFAASBgALMRf4iYnoo3/3tz3132clb67vOj/Gb9jTkdV5q01rxSI4pbt1FQAjGTo6O2JrErcX64jg6XMEQoQkGq4dHpkXkjo5CiVSedajiBRw/+/BPIVUkCSZWHwTLKiybY/LGLsnyxOSbqVjO/LvdeexW47Z47IkHkioP9juVa1cyW4Qm";
			// Only the single string, a null second argument and nAuthLevel are supplied, with no
			// separate data bytes.
			nRet = SvsClientHelper.getInstance().PKCS7DataVerify(
					pkcs7szSignature, 
					null, 
					nAuthLevel, hostInfo);
			// Unlike the earlier tests, this label carries no asterisk prefix, so a search for the
			// starred lines misses Tests 5 and 6.
			System.out.println("PKCS7DataVerify ret: "+nRet);
			System.out.println("\r\n");
			
			
			//test for verify pkcs#7 signature;
			System.out.println("Test 6: PKCS7DataSign UK");
			String ukpkcs7szSignature = "eyJDZXJ0QmFzZTY0IjoiTUlJQ3B6Q0NBalNnQXdJQkFnSUlJRlFCRUFBQUFYTXdDZ1lJS29FY3oxVUJoRFF3RmpFVU1CSUdBMVVFQXd3TGNtOXZkR05oTURNeU1ESXdIaGNOTVRjd056RXhNRGt4TWpVNVdoY05NVGd3TnpBMk1Ea3hNalU1V2pCek1SNHdIQVlEVlFRR0RCWGt1SzNsalk3a3Vycm1zSkhsaGJIbGtvemxtNzB4RlRBVEJnTlZCQW9NRE9taHR1ZTZwK2lLZ3VlQ3VURVNNQkFHQTFVRUN3d0o1WXlYNUxxczViaUNNUmd3RmdZS0NaSW1pWlB5TEdRQkFRd0lNakExTkRBeE1UZ3hEREFLQmdOVkJBTU1BMnRyYXpCNU1CTUdCeXFHU000OUFnRUdDQ3FCSE05VkFZTlFBMklBQklDVm5wcWE5bmExaXFjSDYyNmNvNUF3NHhjYndqT1B6Q2JtUFhGMGlpdzJBTHczWjZaR3BITzlKdG1uVGVyOUFhQ0dEQnBHTDF5VWJVWHBVYk1qNitOUUdhVG95VkFUN01nZTBLdlhzZm9UMEFZZmdsZ3VEbWtXRlcyZW9UM0MrcU9CN2pDQjZ6QU9CZ05WSFE4QkFmOEVCQU1DQU1Bd0hRWURWUjBsQkJZd0ZBWUlLd1lCQlFVSEF3SUdDQ3NHQVFVRkJ3TUVNQkVHQ1dDR1NBR0crRUlCQVFRRUF3SUFnREFQQmdOVkhSTUJBZjhFQlRBREFRRUFNRWtHQTFVZERnUkNCRUNGS3lIc0Q5cXBnbExtNjZEMmlUOGRnOEZFdS9CV043cUFSRmFIZnNZK3hVVHVGZkMySENGQlM3NytKT1RLcUxxbmxqSjRCY0FzNGwwenljTnJPbi81TUVzR0ExVWRJd1JFTUVLQVFFRzZnelN3dEJ2VU9jUlVCQWEzZmRGWDc1KzZUV0UyWGZDTm4yeEU4YUtnd05oa1IvOEhIeWY0N0VRYUVUNjdzQ3JDa0t3WHB1RHUzR05hYlBYVTRLY3dDZ1lJS29FY3oxVUJoRFFEWVFCdzJpdVZrQlJJS3d3ckNlalk2ZGN1Tk1yTU1kRExCem0rUzZNVy9DaXR1ZmdLOUlWSjN3NlVQclMyRk5oT1U5RWRXOFNMb1hkQ1NjQU44Tyt5RGxXalhCWHo4K2liL2xHd1l1Mk9USmdEcmhjaDl3Wm4zL1ZiNE0rUGRQdmtXLzQ9IiwiSGFzaE1ldGhvZCI6MSwiU2lnbkRhdGFCYXNlNjQiOiJUTk5wc2Z6R0Z4S09kRmJpbEFEalVJak5hN3I5MTliSk5ZUUNPZTZXcVZtM0dMc2ZTcE0wano5ejdjQUpiWU4wQ2xCWVIxS2cyVW5qOGNyZjdadkROREx1d3RuTlJCRWJyMnlvSFZ1ZHpmK1N2dGlBa1JPRDRLekpCSlhhN01PcyIsIlNyY0RhdGEiOiLJz7qjuPG2+8jtvP7HqcP7suLK1CBAa29hbC5jb20lMDAlMDEvXFxcXDEyMzQ1Njc4In0K";
			// Same call shape as Test 5, with only the first string changed.
			nRet = SvsClientHelper.getInstance().PKCS7DataVerify(
					ukpkcs7szSignature, 
					null, 
					nAuthLevel, hostInfo);
			System.out.println("PKCS7DataVerify UK ret: "+ nRet);
			System.out.println("\r\n");
			
		} catch (Exception e) {
			// getMessage() can return null, in which case the word "null" is printed before the
			// stack trace.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		
	}}
