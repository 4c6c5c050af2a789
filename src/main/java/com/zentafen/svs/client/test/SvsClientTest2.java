/*
 * Interactive console driver for the SvsClientHelper singleton. main takes the server IP, port and
 * cipher flag from arguments and then from standard input, stores the IP and port in the shared
 * static hostInfo, initializes the helper, and then loops over a numbered menu. Each menu number
 * dispatches to one test method. Each test method prompts for its inputs, calls the matching
 * helper operation with hostInfo, and prints either the integer result or the fields of the
 * returned struct. When a read fails, the exception is swallowed so the local keeps its initial
 * default, and all reads share one reader, so the order of prompts is the order in which the user
 * must type values.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.GetCertInfoSt;
import com.zentafen.svs.client.st.PKCS7DataSignSt;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.st.VerifyTimeSt;
import com.zentafen.svs.client.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SvsClientTest2 {

	/**
	 * Filled with the IP and port only by main, before the menu loop starts; every test method
	 * passes this same object to the helper unchanged.
	 */
	public static final THostInfoSt hostInfo = new THostInfoSt();

	public SvsClientTest2() {
	}

	/**
	 * One buffered reader over System.in serves every prompt, so lines buffered ahead for one read
	 * are not lost to the next.
	 */
	private static final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Returns the next line, but throws a plain Exception both at end of input (null) and on an
	 * empty line, so pressing ENTER alone means "keep the default" to callers that catch and
	 * ignore it.
	 */
	public static String readString() throws Exception {
		String sz = reader.readLine();
		if (sz == null || sz.length() == 0) {
			throw new Exception();
		}
		return sz;
	}

	public static int readInt() throws Exception {
		// Non-numeric text raises NumberFormatException, which callers swallow like a blank line;
		// for example, typing "abc" at the Sign Type prompt leaves it at -1.
		return Integer.parseInt(readString());
	}

	/**
	 * Only "Y" or "YES" in any case give true; "no", "true" or any other non-empty text give
	 * false, while a blank line throws and lets the caller keep its earlier value.
	 */
	public static boolean readBoolean() throws Exception {
		boolean b = false;
		String sz = readString();
		if (sz.equalsIgnoreCase("Y") || sz.equalsIgnoreCase("YES")) {
			b = true;
		}
		return b;
	}

	/**
	 * Prints "name: " and, only when value is non-null and non-empty, the value followed by "? "
	 * as the shown default; test methods pass null, so they get a bare label.
	 */
	public static void writeString(String name, String value) {
		System.out.print(name + ": ");
		if (value != null && value.length() > 0) {
			System.out.print(value);
			System.out.print("? ");
		}
	}

	/**
	 * Unlike writeString, the int is always shown, since an int cannot be absent.
	 */
	public static void writeInt(String name, int value) {
		System.out.print(name + ": ");
		System.out.print(value);
		System.out.print("? ");
	}

	/**
	 * The numbers printed here must stay in step with the switch cases in main's loop.
	 */
	public static void showFuncList() {
		System.out.println("");
		System.out.println("Function list:");
		System.out.println("---------------------------------");
		System.out.println("[1]  verifySign");
		System.out.println("[2]  verifyCertSign");
		System.out.println("[3]  PKCS7DataVerify");
		System.out.println("[4]  verifyCert");
		System.out.println("[5]  getCertInfo");
		System.out.println("[6]  verifyTime");
		System.out.println("[7]  PKCS7DataSign");
		System.out.println("[8]  signData");
		System.out.println("[9]  signFile");
		System.out.println("[10] verifyFile");
		System.out.println("[11] Base64 Encode");
		System.out.println("[12] Base64 Decode");
		System.out.println("[13] PKCS7DetachSign");
		System.out.println("[14] PKCS7DetachVerify");

		System.out.println("[0]  Exit");
		System.out.println("");
	}

	public static void verifySignTest() {
		// The sign type can be changed at the prompt, but the style stays -1 because it is never
		// prompted for.
		int nSignType = -1;
		int nSignStyle = -1;
		byte[] arrayOriginData = null;
		int nOriginLen = 0;
		String szB64Cert = null;
		String szB64SignedData = null;

		System.out.println("");
		System.out.println("verifySign function test: ");
		System.out.println("---------------------------------------------");
		System.out.print("Sign Type[-1 NONE, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");
		try {
			nSignType = readInt();
		} catch (Exception e) {
		}
		// If this read fails, arrayOriginData stays null and nOriginLen stays 0, and both are
		// still passed to the helper as they are.
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			// getBytes uses the platform default charset, so nOriginLen counts bytes rather than
			// characters and can exceed the string length for non-ASCII input.
			arrayOriginData = szOriginData.getBytes();
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		writeString("Base64 SignedCert", null);
		try {
			szB64SignedData = readString();
		} catch (Exception e) {
		}
		try {
			// The raw integer result is printed without interpretation; any exception from the
			// helper is reported by its message instead.
			int nRet = SvsClientHelper.getInstance().verifySign(nSignType, nSignStyle, arrayOriginData, nOriginLen, szB64Cert, szB64SignedData, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Same prompts and defaults as verifySignTest, plus a CRL flag, and it calls the helper's
	 * verifyCertSign instead.
	 */
	public static void verifyCertSign() {
		int nSignType = -1;
		int nSignStyle = -1;
		byte[] arrayOriginData = null;
		int nOriginLen = 0;
		String szB64Cert = null;
		String szB64SignedData = null;
		int nFlagCRL = 0;
		System.out.println("");
		System.out.println("verifyCertSign function test: ");
		System.out.println("---------------------------------------------");
		System.out.print("Sign Type[-1 NONE, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");
		try {
			nSignType = readInt();
		} catch (Exception e) {
		}
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		writeString("Base64 SignedCert", null);
		try {
			szB64SignedData = readString();
		} catch (Exception e) {
		}
		// The flag defaults to 0 when the line is blank or not a number.
		System.out.print("Flag CRL[0 OCSP, 1 CRL]: " + nFlagCRL + "?");
		try {
			nFlagCRL = readInt();
		} catch (Exception e) {
		}
		try {
			int nRet = SvsClientHelper.getInstance().verifyCertSign(nSignType, nSignStyle, arrayOriginData, nOriginLen, szB64Cert, szB64SignedData, nFlagCRL, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Unlike the sign-verify tests, the PKCS#7 data is asked for before the origin data.
	 */
	public static void PKCS7DataVerifyTest() {
		String szPKCS7B64Data = null;
		byte[] arrayOriginData = null;
		int nOriginLen = 0;
		System.out.println("");
		System.out.println("PKCS7DataVerifyTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("PKCS#7 Base64 Data", null);
		try {
			szPKCS7B64Data = readString();
		} catch (Exception e) {
		}
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		try {
			int nRet = SvsClientHelper.getInstance().PKCS7DataVerify(szPKCS7B64Data, arrayOriginData, nOriginLen, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	/**
	 * Prompts exactly like PKCS7DataVerifyTest but routes to the helper's detached-signature
	 * verification.
	 */
	public static void PKCS7DataDetachVerifyTest() {
		String szPKCS7B64Data = null;
		byte[] arrayOriginData = null;
		int nOriginLen = 0;
		System.out.println("");
		System.out.println("PKCS7DataDetachVerifyTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("PKCS#7 Base64 Data", null);
		try {
			szPKCS7B64Data = readString();
		} catch (Exception e) {
		}
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		try {
			int nRet = SvsClientHelper.getInstance().PKCS7DataDetachVerify(szPKCS7B64Data, arrayOriginData, nOriginLen, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	/**
	 * The OCSP and CRL flags are read independently, each defaulting to 0, and are passed in that
	 * order after the certificate.
	 */
	public static void verifyCertTest() {
		String szB64Cert = null;
		int nFlagOCSP = 0;
		int nFlagCRL = 0;
		System.out.println("");
		System.out.println("verifyCertTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		System.out.print("OCSP Flag[0 No Use OCSP, 1 Use OCSP]: " + nFlagOCSP + "?");
		try {
			nFlagOCSP = readInt();
		} catch (Exception e) {
		}
		System.out.print("CRL Flag[0 No Use CRL, 1 Use CRL]: " + nFlagCRL + "?");
		try {
			nFlagCRL = readInt();
		} catch (Exception e) {
		}
		try {
			int nRet = SvsClientHelper.getInstance().verifyCert(szB64Cert, nFlagOCSP, nFlagCRL, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * The result struct is handled in three cases: null is reported as an unknown failure, ret 0
	 * prints the requested item, and any other ret prints it as an error code.
	 */
	public static void getCertInfoTest() {
		String szB64Cert = null;
		int nType = 0;
		String szItemName = null;
		System.out.println("");
		System.out.println("getCertInfoTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		// The item type defaults to 0, and the number typed is passed to the helper without range
		// checking.
		System.out.print("Cert Item Type[0 所有者信息, 1 颁发者信息, 2 扩展项信息]: " + nType + "?");
		try {
			nType = readInt();
		} catch (Exception e) {
		}
		writeString("Cert Item Name", null);
		try {
			szItemName = readString();
		} catch (Exception e) {
		}
		try {
			GetCertInfoSt ret = SvsClientHelper.getInstance().getCertInfo(szB64Cert, nType, szItemName, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				System.out.println("The cert item: " + ret.getCertInfo());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Reads a certificate and a timestamp string, then on success prints both the source data
	 * carried in the result and its time.
	 */
	public static void verifyTimeTest() {
		String szB64Cert = null;
		String szStampStr = null;
		System.out.println("");
		System.out.println("verifyTimeTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		writeString("Timestamp", null);
		try {
			szStampStr = readString();
		} catch (Exception e) {
		}
		try {
			VerifyTimeSt ret = SvsClientHelper.getInstance().verifyTime(szB64Cert, szStampStr, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				// The source bytes are turned back into text with the platform default charset.
				System.out.println("The origin data: " + new String(ret.getSrc()));
				System.out.println("The time stamp: " + ret.getTime());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Only origin data is prompted for; a blank line sends null with length 0 to the helper.
	 */
	public static void PKCS7DataSignTest() {
		byte[] arrayOriginData = null;
		int nOriginDataLen = 0;
		System.out.println("");
		System.out.println("PKCS7DataSignTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginDataLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		try {
			PKCS7DataSignSt ret = SvsClientHelper.getInstance().PKCS7DataSign(arrayOriginData, nOriginDataLen, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				System.out.println("The signed data: " + ret.getSignedData());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	/**
	 * Same input and result handling as PKCS7DataSignTest, but calls the helper's detached
	 * signing.
	 */
	public static void PKCS7DataDetachSignTest() {
		byte[] arrayOriginData = null;
		int nOriginDataLen = 0;
		System.out.println("");
		System.out.println("PKCS7DataDetachSignTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginDataLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		try {
			PKCS7DataSignSt ret = SvsClientHelper.getInstance().PKCS7DataDetachSign(arrayOriginData, nOriginDataLen, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				System.out.println("The signed data: " + ret.getSignedData());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * On success, both the certificate and the signature from the result are printed, since
	 * SignDataSt carries both.
	 */
	public static void signDataTest() {
		byte[] arrayOriginData = null;
		int nOriginDataLen = 0;
		System.out.println("");
		System.out.println("signDataTest function test: ");
		System.out.println("---------------------------------------------");
		writeString("Origin Data", null);
		try {
			String szOriginData = readString();
			arrayOriginData = szOriginData.getBytes();
			nOriginDataLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		try {
			SignDataSt ret = SvsClientHelper.getInstance().signData(arrayOriginData, nOriginDataLen, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				System.out.println("The base64 cert: " + ret.getB64Cert());
				System.out.println("The signed data: " + ret.getSignedData());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * The file is named by path text and passed to the helper as is; this method does not open or
	 * check the file.
	 */
	public static void signFileTest() {
		int nSignType = -1;
		String szFileName = null;
		int nSignAlgo = 0;
		System.out.println("");
		System.out.println("signFileTest function test: ");
		System.out.println("---------------------------------------------");
		System.out.print("Sign Type[-1 NONE, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");
		try {
			nSignType = readInt();
		} catch (Exception e) {
		}
		writeString("File Name", null);
		try {
			szFileName = readString();
		} catch (Exception e) {
		}
		// println here, unlike the other prompts, puts the typed value on the line below the
		// prompt.
		System.out.println("Sign Algo[0 SHA1, 1 MD5]: " + nSignAlgo + "?");
		try {
			nSignAlgo = readInt();
		} catch (Exception e) {
		}
		try {
			SignDataSt ret = SvsClientHelper.getInstance().signFile(nSignType, szFileName, nSignAlgo, hostInfo);
			if (ret == null) {
				System.out.println("The function test failed with unknown reason");
			} else if (ret.getRet() == 0) {
				System.out.println("The base64 cert: " + ret.getB64Cert());
				System.out.println("The signed data: " + ret.getSignedData());
			} else {
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			}
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Six values are read in a fixed order (sign type, algorithm, file name, certificate, signed
	 * data, verify flag), and typed lines are consumed in exactly that order.
	 */
	public static void verifyFileTest() {
		int nSignType = -1;
		int nSignAlgo = 0;
		String szFileName = null;
		String szB64Cert = null;
		String szB64SignedData = null;
		int nVerifyFlag = 0;
		System.out.println("");
		System.out.println("verifyFileTest function test: ");
		System.out.println("---------------------------------------------");
		System.out.print("Sign Type[-1 NONE, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");
		try {
			nSignType = readInt();
		} catch (Exception e) {
		}
		System.out.println("Sign Algo[0 SHA1, 1 MD5]: " + nSignAlgo + "?");
		try {
			nSignAlgo = readInt();
		} catch (Exception e) {
		}
		writeString("File Name", null);
		try {
			szFileName = readString();
		} catch (Exception e) {
		}
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();
		} catch (Exception e) {
		}
		writeString("Base64 SignedData", null);
		try {
			szB64SignedData = readString();
		} catch (Exception e) {
		}
		// The verify flag defaults to 0 and is passed through unchecked.
		System.out.print("Verify Flag[0 NONE, 1 CRL, 2 OCSP, 3 CertChain]: " + nVerifyFlag + "?");
		try {
			nVerifyFlag = readInt();
		} catch (Exception e) {
		}
		try {
			int nRet = SvsClientHelper.getInstance().verifyFile(nSignType, nSignAlgo, szFileName, szB64Cert, szB64SignedData, nVerifyFlag, hostInfo);
			System.out.println("The fucntion result: " + nRet);
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}

	/**
	 * Starting from "" instead of null means a blank line still yields an empty byte array of
	 * length 0.
	 */
	public static void base64EncodeTest() {
		String originData = "";
		byte[] base64Data = null;
		System.out.println("");
		System.out.println("Base64 encode function test: ");
		System.out.println("---------------------------------------------");
		writeString("Origin Data", null);
		try {
			originData = readString();
		} catch (Exception e) {
		}
		// No try block surrounds this call, so an exception from the helper propagates to main's
		// loop, which prints "ERROR!".
		base64Data = SvsClientHelper.getInstance().base64Encode(originData.getBytes(), originData.getBytes().length);
		if (base64Data != null) {
			System.out.println("Base64 Data: " + new String(base64Data));
		} else {
			System.out.println("Failed to encode the data!");
		}
	}

	/**
	 * Decoded output is shown as hex, since the bytes need not be printable text.
	 */
	public static void base64DecodeTest() {
		String base64Data = "";
		byte[] originData = null;
		System.out.println("");
		System.out.println("Base64 decode function test: ");
		System.out.println("---------------------------------------------");
		writeString("Base64 Data", null);
		try {
			base64Data = readString();
		} catch (Exception e) {
		}
		// A blank line decodes an empty input; as in the encode test, exceptions propagate to
		// main's catch.
		originData = SvsClientHelper.getInstance().base64Decode(base64Data.getBytes(), base64Data.getBytes().length);
		if (originData != null) {
			StringUtil.printHex(originData);
		} else {
			System.out.println("Failed to decode the base64 data!");
		}
	}

	/**
	 * The arguments, in order, are IP, port and cipher flag, and each overrides its built-in
	 * default; the stdin prompts then override those again unless left blank.
	 */
	public static void main(String[] args) {
		int nChoose = 0;
		String szIP = "127.0.0.1";
		int nPort = 5000;
		boolean bCipher = false;
		if (args.length > 0) {
			szIP = args[0];
		}
		if (args.length > 1) {
			// A non-numeric second argument throws NumberFormatException here, before any prompt
			// is shown.
			nPort = Integer.parseInt(args[1]);
		}
		if (args.length > 2) {
			// Boolean.valueOf yields true only for "true" in any case, unlike the "Y"/"YES" rule
			// used at the prompt.
			bCipher = Boolean.valueOf(args[2]);
		}
		// input host information
		writeString("SVS SERVER IP", szIP);
		try {
			szIP = readString();
		} catch (Exception e) {
		}
		System.out.println("SVS SERVER IP: " + szIP);
		System.out.println("");
		writeInt("SVS SERVER PORT", nPort);
		try {
			nPort = readInt();
		} catch (Exception e) {
		}
		System.out.println("SVS SERVER PORT: " + nPort);
		System.out.println("");
		writeString("Data Cipher", "Yes/No");
		try {
			bCipher = readBoolean();
		} catch (Exception e) {
		}
		System.out.println("Data Cipher Flag: " + bCipher);
		System.out.println("");
		// hostInfo must be set before initialize and before any test runs, because every test
		// method reads it.
		hostInfo.setSvrIP(szIP);
		hostInfo.setPort(nPort);

		SvsClientHelper hInst = SvsClientHelper.getInstance();
		// The helper is initialized with the chosen IP, port and cipher flag plus the fixed values
		// 30000 and 3000; on failure the process exits with status -1 and never reaches the menu.
		if (false == hInst.initialize(hostInfo.getSvrIP(), hostInfo.getPort(), 30 * 1000, bCipher, 3000)) {
			System.out.println("Failed to initialize api.");
			System.exit(-1);
		}

		// When readInt fails, the catch prints "ERROR!" and nChoose keeps its previous value.
		// Before any valid choice it is still 0, so the loop ends; after choosing 4, say, a bad
		// entry keeps 4 and the menu is shown again.
		do {
			showFuncList();
			System.out.print("Please choose: ");
			try {
				nChoose = readInt();
				switch (nChoose) {
					case 0:
						// Choice 0 ends the process here directly, so the while condition only
						// sees 0 after a failed first read.
						System.exit(0);
						break;
					case 1:
						verifySignTest();
						break;
					case 2:
						verifyCertSign();
						break;
					case 3:
						PKCS7DataVerifyTest();
						break;
					case 4:
						verifyCertTest();
						break;
					case 5:
						getCertInfoTest();
						break;
					case 6:
						verifyTimeTest();
						break;
					case 7:
						PKCS7DataSignTest();
						break;
					case 8:
						signDataTest();
						break;
					case 9:
						signFileTest();
						break;
					case 10:
						verifyFileTest();
						break;
					case 11:
						base64EncodeTest();
						break;
					case 12:
						base64DecodeTest();
						break;
					case 13:
						PKCS7DataDetachSignTest();
						break;
					case 14:
						PKCS7DataDetachVerifyTest();
						break;
					// Unlisted numbers such as 15 or -3 do nothing except pause and show the menu
					// again.
					default:
						break;
				}
			} catch (Exception e) {
				System.out.println("ERROR!");
			}
			// The pause accepts any line; a blank line makes readString throw, which is ignored
			// here.
			System.out.println("\r\nPress ENTER key to continue...");
			try {
				readString();
			} catch (Exception e) {
			}
		} while (nChoose != 0);

		// Reached only when the loop condition finds nChoose still 0 after a failed read, because
		// choosing 0 exits earlier.
		System.out.println("\r\nEND.");
	}

}
