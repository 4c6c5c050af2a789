/*
 * Runs an interactive console menu that reads the server address and each operation's inputs from
 * standard input, passes them to the SvsClientHelper signing and verification calls, and prints
 * each numeric result or returned structure. main fills the shared static hostInfo once, before
 * the loop, and every test method passes that same object to the helper, so the server address
 * must be set before any test runs. All input goes through readString on a single shared reader. A
 * blank line or end of input throws, and each caller catches that and keeps its default value.
 * Each test method gathers its fields in a fixed prompt order and then makes one helper call. Any
 * exception from that call is caught and printed, so control returns to the menu.
 */
package com.zentafen.svs.client.test;

import com.zentafen.svs.client.SvsClientHelper;
import com.zentafen.svs.client.st.GetCertInfoSt;
import com.zentafen.svs.client.st.PKCS7DataSignSt;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.st.VerifyTimeSt;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * SVS客户端JAVA API接口测试2
 */

public class ClientApiTest2 {

	/**服务器地址信息**/
	public static THostInfoSt hostInfo = new THostInfoSt();
	/**
	 * 读取字符串
	 * @return 字符串
	 * @throws Exception 读取出错
	 */
	private static final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Returns the next line from standard input. End of input (null) and an empty line both throw
	 * a plain Exception with no message, which every caller in this class treats as the signal to
	 * keep its current value.
	 */
	public static String readString() throws Exception {
		String sz = "";
		sz = reader.readLine();
		if (sz == null || sz.length() == 0)
			throw new Exception();
		return sz;
	}
	
	/** 
	 * 读取整数
	 * @return  整数
	 * @throws  Exception 读取出错
	 */	
	public static int readInt() throws Exception {
		// A non-numeric line makes parseInt throw NumberFormatException, so callers take the same
		// catch path as for a blank line; for example, input 12a leaves the caller's default
		// unchanged.
		return Integer.parseInt(readString());
	}
	
	/** 
	 * 读取布尔，输入Y或Yes是为true，其他均为false
	 * @return  布尔
	 */	
	public static boolean readBoolean() {
		// Starts false, so a blank line, end of input, or any answer other than Y or YES (case
		// ignored, so y or yes also count) yields false; the read exception is swallowed here
		// rather than passed up.
		boolean result = false;
		try {
			String sz = readString();
			if (sz.equalsIgnoreCase("Y") || sz.equalsIgnoreCase("YES"))
				result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/** 
	 * 输出字符串
	 * @param name 提示前缀
	 * @param value 缺省值
	 */	
	public static void writeString(String name, String value) {
		System.out.print(name + ": ");
		// The default and the trailing "? " are shown only for a non-null, non-empty value; the
		// test methods pass null, so their prompts show just "name: " and a blank answer leaves
		// the field null.
		if (value != null && value.length() > 0) {
			System.out.print(value);
			System.out.print("? ");
		}
	}

	/** 
	 * 输出整数
	 * @param name 提示前缀
	 * @param value 缺省值
	 */	
	public static void writeInt(String name, int value) {
		// Unlike writeString, always prints the value, so the port prompt shows for example "SVS
		// SERVER PORT: 5000? " and pressing Enter keeps that number.
		System.out.print(name + ": ");
		System.out.print(value);
		System.out.print("? ");
	}
	
	/** 
	 * 显示功能列表
	 */	
	public static void showFuncList() {
		// The numbers printed here must match the case labels in main's switch; 0 is also the
		// value the loop condition tests to stop.
		System.out.println("");
		System.out.println("Function list:");
		System.out.println("---------------------------------");
		System.out.println("[1] verifySign");
		System.out.println("[2] verifyCertSign");
		System.out.println("[3] PKCS7DataVerify");
		System.out.println("[4] verifyCert");
		System.out.println("[5] getCertInfo");
		System.out.println("[6] verifyTime");
		System.out.println("[7] PKCS7DataSign");
		System.out.println("[8] signData");
		System.out.println("[9] signFile");
		System.out.println("[10]verifyFile");
		System.out.println("[0] Exit");

		System.out.println("");
	}
	
	/** 
	 * verifySign功能测试
	 */		
	public static void verifySignTest() {
		//签名类型
		int nSignType = -1;
		//签名风格
		int nSignStyle = -1;
		//原文
		byte[] arrayOriginData = null;
		//原文数据长度
		int nOriginLen = 0;
		//Base64证书字符串
		String szB64Cert = null;
		//签名值
		String szB64SignedData = null;
		
		System.out.println("");
		System.out.println("verifySign function test: ");
		System.out.println("---------------------------------------------");

		//设置签名类型
		System.out.print("Sign Type[-1 none, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");	
		// The prompt shows the current default of -1 inline; a blank or non-numeric answer leaves
		// nSignType at -1.
		try {
			nSignType = readInt();	
		} catch (Exception e) {
		}
		
		//设置原文内容
		writeString("Origin Data", null);				
		try {
			// getBytes uses the platform default charset, so the length passed on is a byte count,
			// not a character count: "abc" gives 3, while non-ASCII text can give more. On a blank
			// line readString throws before the assignment, so the array stays null and the length
			// stays 0.
			arrayOriginData = readString().getBytes();	
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		
		//设置证书字符串
		writeString("Base64 Cert", null);				
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}
		
		//设置签名值
		writeString("Base64 SignedCert", null);				
		try {
			szB64SignedData = readString();	
		} catch (Exception e) {
		}	
		
		// nSignStyle is never prompted for, so it is always sent as -1; any field left blank is
		// sent as null or its initial value.
		try {
			//进行功能调用
			int nRet = SvsClientHelper.verifySign(nSignType, nSignStyle, arrayOriginData, nOriginLen, szB64Cert, szB64SignedData, hostInfo);
			
			// The helper's integer result is printed as is; this method does not interpret it.
			System.out.println("The fucntion result: " + nRet);
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	
	/** 
	 * verifyCertSign功能测试
	 */		
	public static void verifyCertSign() {
		//签名类型
		int nSignType = -1;
		//签名风格
		int nSignStyle = -1;
		//原文
		byte[] arrayOriginData = null;
		//原文数据长度
		int nOriginLen = 0;
		//Base64证书字符串
		String szB64Cert = null;		
		//签名值
		String szB64SignedData = null;
		//是CRL校验还是OCSP校验
		int nFlagCRL = 0;	
		
		System.out.println("");
		System.out.println("verifyCertSign function test: ");
		System.out.println("---------------------------------------------");
		
		//设置签名类型
		System.out.print("Sign Type[-1 none, 0 MD2, 1 MD5, 2 SHA1]: " + nSignType + "?");			
		try {
			nSignType = readInt();	
		} catch (Exception e) {
		}
		
		//设置原文内容
		writeString("Origin Data", null);				
		try {
			arrayOriginData = readString().getBytes();	
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		
		//设置证书字符串
		writeString("Base64 Cert", null);				
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}
		
		//设置签名值
		writeString("Base64 SignedCert", null);				
		try {
			szB64SignedData = readString();	
		} catch (Exception e) {
		}	
		
		//设置CRL/OCSP校验标志
		System.out.print("Flag CRL[0 OCSP, 1 CRL]: " + nFlagCRL + "?");							
		// Defaults to 0, which the prompt labels OCSP; only a readable integer replaces it, and no
		// range check is made, so 5 would be passed through unchanged.
		try {
			nFlagCRL = readInt();	
		} catch (Exception e) {
		}			
		
		// Arguments follow the verifySign order, with the CRL/OCSP flag added just before
		// hostInfo.
		try {
			//进行功能调用
			int nRet = SvsClientHelper.verifyCertSign(nSignType, nSignStyle, arrayOriginData, nOriginLen, szB64Cert, szB64SignedData, nFlagCRL, hostInfo);
			
			System.out.println("The fucntion result: " + nRet);
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	
	/** 
	 * PKCS7DataVerify功能测试
	 */		
	public static void PKCS7DataVerifyTest() {
		//PKCS7格式的base64签名值字符串
   		String szPKCS7B64Data = null;	
		//原文
		byte[] arrayOriginData = null;
		//原文数据长度
		int nOriginLen = 0;		
		
		System.out.println("");
		System.out.println("PKCS7DataVerifyTest function test: ");
		System.out.println("---------------------------------------------");
		
		//设置PKCS7格式的base64签名值字符串
		writeString("PKCS#7 Base64 Data", null);
		// Asks for the signed data before the origin data, the reverse of the verifySign prompts,
		// matching the argument order of PKCS7DataVerify.
		try {
			szPKCS7B64Data = readString();	
		} catch (Exception e) {
		}			
		
		//设置原文内容
		writeString("Origin Data", null);				
		try {
			arrayOriginData = readString().getBytes();	
			nOriginLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		
		try {
			//进行功能调用
			int nRet = SvsClientHelper.PKCS7DataVerify(szPKCS7B64Data, arrayOriginData, nOriginLen, hostInfo);
			
			System.out.println("The fucntion result: " + nRet);
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}	
	}
	
	/** 
	 * verifyCert功能测试
	 */		
	public static void verifyCertTest() {
		//Base64证书字符串
   		String szB64Cert = null;
		//OCSP检查标志 0-不检查 1-检查
   		int nFlagOCSP = 0;
		//CRL检查标志 0-不检查 1-检查
		int nFlagCRL = 0;

		System.out.println("");
		System.out.println("verifyCertTest function test: ");
		System.out.println("---------------------------------------------");
		
		//设置Base64证书字符串
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}	
		
		//设置OCSP检查标志
		System.out.print("OCSP Flag[0 No Use OCSP, 1 Use OCSP]: " + nFlagOCSP + "?");	
		// The OCSP and CRL flags are read independently, so both may be 1 or both 0; the prompt
		// offers 0 and 1, but any integer is forwarded.
		try {
			nFlagOCSP = readInt();	
		} catch (Exception e) {
		}
		
		//设置CRL检查标志
		System.out.print("CRL Flag[0 No Use CRL, 1 Use CRL]: " + nFlagCRL + "?");	
		try {
			nFlagCRL = readInt();	
		} catch (Exception e) {
		}		
		
		try {
			//进行功能调用
			int nRet = SvsClientHelper.verifyCert(szB64Cert, nFlagOCSP, nFlagCRL, hostInfo);
			
			System.out.println("The fucntion result: " + nRet);
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
		
	}
	
	/** 
	 * getCertInfo功能测试
	 */		
	public static void getCertInfoTest() {
		//Base64证书字符串
   		String szB64Cert = null;
   		//证书项类型
   		int nType = 0;
   		//证书项名称
   		String szItemName = null;
		
		System.out.println("");
		System.out.println("getCertInfoTest function test: ");
		System.out.println("---------------------------------------------");

		//设置Base64证书字符串
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}	
		
		//设置证书项类型
		System.out.print("Cert Item Type[0 \u00cb\u00f9\u00d3\u00d0\u00d5\u00df\u00d0\u00c5\u00cf\u00a2, 1 \u00b0\u00e4\u00b7\u00a2\u00d5\u00df\u00d0\u00c5\u00cf\u00a2, 2 \u00c0\u00a9\u00d5\u00b9\u00cf\u00ee\u00d0\u00c5\u00cf\u00a2]: " + nType + "?");	
		// A blank or non-numeric answer keeps type 0, the first option listed in the prompt.
		try {
			nType = readInt();	
		} catch (Exception e) {
		}	
		
		//设置证书项名称
		writeString("Cert Item Name", null);
		try {
			szItemName = readString();	
		} catch (Exception e) {
		}		
		
		try {
			//进行功能调用
			GetCertInfoSt ret = SvsClientHelper.getCertInfo(szB64Cert, nType, szItemName, hostInfo);
			// A null result and a non-zero getRet are reported separately; only getRet equal to 0
			// is treated as success and prints the item value.
			if (ret == null)
				System.out.println("The function test failed with unknown reason");
			else if (ret.getRet() == 0)
				System.out.println("The cert item: " + ret.getCertInfo());	
			else 
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}	
	
	/** 
	 * verifyTime功能测试
	 */		
	public static void verifyTimeTest() {
		//Base64证书字符串
   		String szB64Cert = null;
   		//时间戳的字符串形式
   		String szStampStr = null;
		
		System.out.println("");
		System.out.println("verifyTimeTest function test: ");
		System.out.println("---------------------------------------------");

		//设置Base64证书字符串
		writeString("Base64 Cert", null);
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}	
		
		//设置时间戳的字符串形式
		writeString("Timestamp", null);
		try {
			szStampStr = readString();	
		} catch (Exception e) {
		}	
		
		try {
			//进行功能调用
			VerifyTimeSt ret = SvsClientHelper.verifyTime(szB64Cert, szStampStr, hostInfo);
			if (ret == null)
				System.out.println("The function test failed with unknown reason");
			else if (ret.getRet() == 0) {
				// The getSrc bytes are turned back into text with the platform default charset,
				// the same charset the test methods use to encode their input.
				System.out.println("The origin data: " + new String(ret.getSrc()));
				System.out.println("The time stamp: " + ret.getTime());	
			}
			else 
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}	
	
	/** 
	 * PKCS7DataSign功能测试
	 */			
	public static void PKCS7DataSignTest() {
		//原文
		byte[] arrayOriginData = null;
		//原文数据长度
		int nOriginDataLen = 0;
		
		System.out.println("");
		System.out.println("PKCS7DataSignTest function test: ");
		System.out.println("---------------------------------------------");
		
		//设置原文内容
		writeString("Origin Data", null);				
		try {
			arrayOriginData = readString().getBytes();	
			nOriginDataLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		
		// A blank origin sends a null array with length 0 to the helper; the outcome shows up as a
		// non-zero getRet, a null result or a caught exception message.
		try {
			//进行功能调用
			PKCS7DataSignSt ret = SvsClientHelper.PKCS7DataSign(arrayOriginData, nOriginDataLen, hostInfo);
			if (ret == null)
				System.out.println("The function test failed with unknown reason");
			else if (ret.getRet() == 0)
				System.out.println("The signed data: " + ret.getSignedData());	
			else 
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	
	/** 
	 * signData功能测试
	 */			
	public static void signDataTest() {
		//原文
		byte[] arrayOriginData = null;
		//原文数据长度
		int nOriginDataLen = 0;
		
		System.out.println("");
		System.out.println("signDataTest function test: ");
		System.out.println("---------------------------------------------");
		
		//设置原文内容
		writeString("Origin Data", null);				
		try {
			arrayOriginData = readString().getBytes();	
			nOriginDataLen = arrayOriginData.length;
		} catch (Exception e) {
		}
		
		try {
			//进行功能调用
			SignDataSt ret = SvsClientHelper.signData(arrayOriginData, nOriginDataLen, hostInfo);
			// On success both the Base64 certificate and the signature are printed, which is the
			// pair the verify tests ask for.
			if (ret == null)
				System.out.println("The function test failed with unknown reason");
			else if (ret.getRet() == 0) {
				System.out.println("The base64 cert: " + ret.getB64Cert());
				System.out.println("The signed data: " + ret.getSignedData());
			}
			else 
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	
	/** 
	 * signFile功能测试
	 */			
	public static void signFileTest() {
		//签名类型
		int nSignType = -1;
		//文件名
		String szFileName = null;
		//签名算法
		int nSignAlgo = 0;
		
		System.out.println("");
		System.out.println("signFileTest function test: ");
		System.out.println("---------------------------------------------");
		
		//签名类型
		System.out.print("Sign Type[-1 NONE, 0 SHA1, 1 MD5]: " + nSignType + "?");			
		// This prompt lists different codes from the verifySign prompt (here 0 is SHA1, not MD2);
		// the value is forwarded without a check.
		try {
			nSignType = readInt();	
		} catch (Exception e) {
		}			
		
		//文件名
		writeString("File Name", null);				
		try {
			szFileName = readString();	
		} catch (Exception e) {
		}		
		
		//签名算法
		System.out.println("Sign Algo[0 SHA1, 1 MD5]: " + nSignAlgo + "?");					
		try {
			nSignAlgo = readInt();	
		} catch (Exception e) {
		}		
		
		// This method does no check on the file name, so a blank answer sends null.
		try {
			//进行功能调用
			SignDataSt ret = SvsClientHelper.signFile(nSignType, szFileName, nSignAlgo, hostInfo);
			if (ret == null)
				System.out.println("The function test failed with unknown reason");
			else if (ret.getRet() == 0) {
				System.out.println("The base64 cert: " + ret.getB64Cert());
				System.out.println("The signed data: " + ret.getSignedData());
			}
			else 
				System.out.println("The function test failed. errorcode: " + ret.getRet());
			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}
	}
	
	/** 
	 * verifyFile功能测试
	 */			
	public static void verifyFileTest() {
		//签名类型
		int nSignType = -1;
		//签名算法
		int nSignAlgo = 0;		
		//文件名
		String szFileName = null;
		//Base64证书
		String szB64Cert = null;
		//Base64签名值
		String szB64SignedData = null;
		//验证标志
		int nVerifyFlag = 0;
		
		System.out.println("");
		System.out.println("verifyFileTest function test: ");
		System.out.println("---------------------------------------------");
		
		//签名类型
		System.out.print("Sign Type[-1 NONE, 0 SHA1, 1 MD5]: " + nSignType + "?");			
		// The prompt order here is type, algorithm, file, cert, signature, flag, whereas
		// signFileTest asks for the file name before the algorithm.
		try {
			nSignType = readInt();	
		} catch (Exception e) {
		}		
		
		//签名算法
		System.out.println("Sign Algo[0 SHA1, 1 MD5]: " + nSignAlgo + "?");					
		try {
			nSignAlgo = readInt();	
		} catch (Exception e) {
		}		
		
		//文件名
		writeString("File Name", null);				
		try {
			szFileName = readString();	
		} catch (Exception e) {
		}		
		
		//Base64证书
		writeString("Base64 Cert", null);				
		try {
			szB64Cert = readString();	
		} catch (Exception e) {
		}					

		//Base64签名值
		writeString("Base64 SignedData", null);				
		try {
			szB64SignedData = readString();	
		} catch (Exception e) {
		}					
		
		//验证标志
		System.out.print("Verify Flag[0 NONE, 1 CRL, 2 OCSP, 3 CertChain]: " + nVerifyFlag + "?");			
		// The prompt lists codes 0 to 3; the default is 0, and an integer outside that range is
		// passed through as typed.
		try {
			nVerifyFlag = readInt();	
		} catch (Exception e) {
		}		
		
		try {
			//进行功能调用
			int nRet = SvsClientHelper.verifyFile(nSignType, nSignAlgo, szFileName, szB64Cert, szB64SignedData, nVerifyFlag, hostInfo);
			
			System.out.println("The fucntion result: " + nRet);			
		} catch (Exception e) {
			System.out.println("The function test failed. reason: " + e.getMessage());
		}	
	}
	
	
	/**
	 * 测试程序主函数
	 * @param args 命令行参数
	 */
	public static void main(String[] args) {
		/**SVS服务器IP地址**/
		String szIP = "192.168.40.150";
		/**SVS服务器端口**/
		int nPort = 5000;
		
		// Command-line arguments replace the built-in defaults before the prompts, so they become
		// the values shown and kept on a blank answer; a non-numeric second argument makes
		// parseInt throw here, outside any try, and the program ends.
		if (args.length > 0)
			szIP = args[0];
		if (args.length > 1)
			nPort = Integer.parseInt(args[1]);

		// 设置并输入服务器地址信息
		writeString("SVS SERVER IP", szIP);
		// A blank line keeps szIP at the default or the first argument, because the exception
		// skips the assignment.
		try {
			szIP = readString();
		} catch (Exception e) {
		}

		writeInt("SVS SERVER PORT", nPort);
		try {
			nPort = readInt();
		} catch (Exception e) {
		}
		
		//设置服务器地址信息
		hostInfo.setSvrIP(szIP);
		// Both fields are set once, before the menu, and every test method reads this shared
		// hostInfo, so using another server means restarting.
		hostInfo.setPort(nPort);
		
		//循环显示功能列表并执行所选功能，输入0退出
		int nChoose = 0;
		// nChoose keeps its previous value when readInt throws, because the assignment never
		// happens. Before any valid choice that value is 0, so a blank or non-numeric first answer
		// prints ERROR! and ends the loop after the pause. A bad answer later on just shows the
		// menu again.
		do {
			showFuncList();
			System.out.print("Please choose: ");
			try {
				nChoose = readInt();
				switch (nChoose) {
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
				// 0 leads to the loop condition, which stops the loop; default also does nothing,
				// so an unknown number such as 11 just shows the menu again.
				case 0:
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Reached when readInt fails on the choice, or when a test method throws something
				// its own handlers do not catch; in both cases the switch is skipped.
				System.out.println("ERROR!");
			}

			System.out.println("\r\nPress ENTER key to continue...");
			// Waits for one line; an empty line makes readString throw, which is ignored, so any
			// line, even an empty one, continues.
			try {
				readString();
			} catch (Exception e) {
				
			}
		} while (nChoose != 0);

		System.out.println("\r\nEND.");
	}

}
