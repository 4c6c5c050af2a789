/*
 * Client for a signing and verification server that it reaches over pooled TCP connections. Each
 * request method builds a request and sends it through sendWithEcho. It then reads the result from
 * the reply's first error_no element or from an "ErrorCode=0" marker. Most requests are XML
 * messages. For certificates that carry a certain non-critical extension OID, and for JSON-looking
 * PKCS#7 input, the request is instead a URL-encoded HTTP POST to port 10009. The server address,
 * port and cipher flag live in shared instance state set by initialize, which must succeed before
 * most request methods will run. Some verify methods call initialize again to move the shared pool
 * between port 10009 and the host's old port. Local helpers compute MD2, MD5 and SHA-1 digests and
 * read certificate fields from PKCS#7 data without contacting the server.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.socket.SockConnPoolFactory;
import com.zentafen.svs.client.socket.TCPSockClient;
import com.zentafen.svs.client.st.GetCertInfoSt;
import com.zentafen.svs.client.st.PKCS7DataSignSt;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.st.VerifyTimeSt;
import com.zentafen.svs.client.util.ErrorCode;
import com.zentafen.svs.client.util.MyBase64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.X509CertImpl;

public final class SvsClientHelper {
	private static Logger logger = Logger.getLogger(SvsClientHelper.class.getName());

	/**
	 * Digest selectors used as nSignType or nAlgo. DIGEST_ALGO_NONE sends the data unhashed, and
	 * 0, 1 and 2 map to the MessageDigest names "MD2", "MD5" and "SHA-1" in digest, digestFile and
	 * beginDigest.
	 */
	public static final int DIGEST_ALGO_NONE = -1;
	public static final int DIGEST_ALGO_MD2 = 0;// MD2
	public static final int DIGEST_ALGO_MD5 = 1;// MD5
	public static final int DIGEST_ALGO_SHA1 = 2;// SHA1

	/**
	 * 40 << 10 is 40960 bytes. signFile and verifyFile refuse larger files when no digest is
	 * requested, because they read the whole file into one buffer of this size.
	 */
	public static final int MAX_FILE_SIZE = (40 << 10);

	/**
	 * Created once when the class loads and handed out by getInstance, so every caller of
	 * getInstance shares its connection settings and streaming digest state.
	 */
	private static final SvsClientHelper hInst = new SvsClientHelper();

	public static SvsClientHelper getInstance() {
		return hInst;
	}

	/**
	 * Passed to the pool factory on each pool rebuild, and compared in initialize to decide
	 * whether a rebuild is needed.
	 */
	private boolean bDataCipher = false;
	/**
	 * Wait limit handed to TCPSockClient.sendWithEcho on every attempt. It is read at send time,
	 * so setWaitTime affects the next request.
	 */
	private int nMaxWaitTime = 5000;
	/**
	 * Reaches the sockets only through SockConnPoolFactory.initialize, so a new value matters only
	 * after the pool is rebuilt.
	 */
	private int nSockTimeout = 1000;
	/**
	 * Digest in progress for the beginDigest, update, digest and endDigest sequence. It holds one
	 * stream at a time per instance, and calling beginDigest again replaces it.
	 */
	private MessageDigest sAlga = null;
	private boolean bInitialized = false;
	/**
	 * The final object is rewritten in place by initialize. The port-switching checks in the
	 * verify methods read this field, not their hostInfo parameter.
	 */
	private final THostInfoSt hostInfo = new THostInfoSt();
	/**
	 * Each message head has msg_type 0, msg_sn 0 and version 1, and msg_id selects the request
	 * (1001 here). Callers append a msg_body and the closing </msg> tag.
	 */
	private static final String VERIFY_SIGN_MSG_HEAD = "<msg>"
			+ "<msg_head><msg_type>0</msg_type><msg_id>1001</msg_id>"
			+ "<msg_sn>0</msg_sn><version>1</version></msg_head>";
	/**
	 * Head for verifyLdapSign, msg_id 1009.
	 */
	private static final String VERIFY_LDAP_SIGN_MSG_HEAD = "<msg>"
			+ "<msg_head><msg_type>0</msg_type><msg_id>1009</msg_id>"
					+ "<msg_sn>0</msg_sn><version>1</version></msg_head>";

	/**
	 * Head for verifySignHash, msg_id 1020. It is the only head that starts with an XML
	 * declaration naming gb2312.
	 */
	private static final String VERIFY_SIGN_HASH_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
		+ "<msg>"
		+ "<msg_head><msg_type>0</msg_type><msg_id>1020</msg_id>"
				+ "<msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	/**
	 * Head for verifyCertSign, msg_id 1002.
	 */
	private static final String VERIFY_CERT_SIGN_MSG_HEAD = "<msg>"
			+ "<msg_head>" + "<msg_type>0</msg_type>"
			+ "<msg_id>1002</msg_id>" + "<msg_sn>0</msg_sn>"
			+ "<version>1</version>" + "</msg_head>";
	/**
	 * Head for the non-detached PKCS7DataVerify request, msg_id 1006.
	 */
	private static final String PKCS7_DATA_VERIFY_MSG_HEAD = "<msg>"
		+ "<msg_head>" + "<msg_type>0</msg_type>"
		+ "<msg_id>1006</msg_id>" + "<msg_sn>0</msg_sn>"
		+ "<version>1</version>" + "</msg_head>";
	
	/**
	 * Head for PKCS7DigestDetachVerify, msg_id 1041, which carries a SHA-1 digest instead of the
	 * data.
	 */
	private static final String PKCS7_DATA_DETACH_VERIFY_MSG_HEAD = "<msg>"
		+ "<msg_head>" + "<msg_type>0</msg_type>"
		+ "<msg_id>1041</msg_id>" + "<msg_sn>0</msg_sn>"
		+ "<version>1</version>" + "</msg_head>";
	/**
	 * 证书三要素宏定义
	 */
	public static final short CERT_SUBJECT = 1;
	public static final short CERT_ISSUER = 2;
	public static final short CERT_SN = 3;

	/**
	 * Values 4 and 5 select the validity start and end. They are formatted with
	 * Date.toLocaleString, so the text depends on the JVM default locale and time zone.
	 */
	public static final short CERT_NOT_BEFORE_LOCALE = 4;
	public static final short CERT_NOT_AFTER_LOCALE = 5;

	/**
	 * Rebuilds the shared connection pool for a new server. A repeat call with the same IP, port
	 * and cipher flag returns true and does nothing else, so new wait or timeout values are then
	 * ignored. Any other call stores the settings, destroys the old pool and creates a new one. It
	 * is synchronized on the instance, so two threads cannot rebuild the pool at once.
	 */
	public synchronized boolean initialize(String svrIP, int nPort, int maxWaitTime,
		boolean bCipher, int sockTimeout) {
	    if(bInitialized && svrIP!=null){
		if((svrIP.equals(hostInfo.getSvrIP()) &&
		    nPort == hostInfo.getPort() && bCipher == bDataCipher)) return true;
	    }

	    // These fields are written before the rebuild is tried, so a failed rebuild still leaves
	    // them set to the new server with bInitialized false.
	    nMaxWaitTime = maxWaitTime;
	    nSockTimeout = sockTimeout;
	    bDataCipher = bCipher;
	    hostInfo.setSvrIP(svrIP);
	    hostInfo.setPort(nPort);
		try {
			SockConnPoolFactory scpl = SockConnPoolFactory.getInstance();
			// Destroying first drops connections that still point at the previous host or port
			// before the pool is created for the new target.
			scpl.destroy();
			scpl.initialize(hostInfo.getSvrIP(), hostInfo.getPort(), bDataCipher,nSockTimeout);
            
            System.out.println("Initialize svs client successfully.("+hostInfo.getSvrIP()+":"+hostInfo.getPort()+")");
		} catch (Exception e) {
			// Any pool setup failure is reported only as false, and every later request then fails
			// in initializeCheck until initialize succeeds.
			bInitialized = false;
			return false;
		}
	
		bInitialized = true;
		return true;
	}

	/**
	 * Most public request methods call this first. It throws ERR_NOT_INITIALIZED until some
	 * initialize call has succeeded.
	 */
	private void initializeCheck() throws SvsClientException {
		if (!bInitialized) {
			throw new SvsClientException("Svs client api not initialize.",
					ErrorCode.ERR_NOT_INITIALIZED);
		}
	}

	public void setWaitTime(int nMaxTime) {
		nMaxWaitTime = nMaxTime;
	}

	/**
	 * The value stored here is passed to the pool only when initialize is next called with
	 * nSockTimeout, as the port-switching calls in the verify methods do.
	 */
	public void setTimeout(int nTimeout) {
		nSockTimeout = nTimeout;
	}

	/**
	 * Converts the text with String.getBytes, which uses the platform default charset, and sends
	 * all of the resulting bytes.
	 */
	private String sendWithEcho(THostInfoSt hostInfo, String szData) {
		byte[] data = szData.getBytes();
		return sendWithEcho(hostInfo, data, data.length);
	}

	/**
	 * Makes up to five send attempts, borrowing one pooled connection for each. A reply that ends
	 * with "</msg>" or contains "ErrorCode=" counts as complete, and the connection goes back to
	 * the pool. A null, partial or failed exchange invalidates the connection so it is not reused.
	 * It never throws; after five failures it returns null, and callers turn that into -1.
	 */
	private String sendWithEcho(THostInfoSt hostInfo, byte[] data, int len) {
		String szEcho = null;
		ObjectPool pool = SockConnPoolFactory.getInstance().getConnPool();
		TCPSockClient TCPClient = null;
		for(int i=0; i <5;i++){
			try{
				// Only the borrow is synchronized on the pool object; returnObject and
				// invalidateObject run outside the lock.
				synchronized (pool) {
					TCPClient = (TCPSockClient) pool.borrowObject();
				}
			}catch(Exception e){
				e.printStackTrace();
		            System.out.println("sendWithEcho: pool.borrowObject error:"+e.getMessage());
				// A failed borrow moves to the next attempt at once and skips the 5 ms pause
				// below.
				continue;
			}
			try	{
				szEcho = TCPClient.sendWithEcho(data, len, nMaxWaitTime);
				if (szEcho == null) {
					pool.invalidateObject(TCPClient);
				} else {
					// The "</msg>" ending matches the XML protocol, and the "ErrorCode=" test
					// accepts the HTTP-style replies from the port-10009 requests.
					if (szEcho.endsWith("</msg>") || szEcho.indexOf("ErrorCode=")>=0) {
						pool.returnObject(TCPClient);
						break;
					} else {
						System.out.println("sendWithEcho  return data not complete:"+szEcho);
						// Cleared so that a partial reply is never returned, even when it came
						// from the last attempt.
						szEcho = null;
						pool.invalidateObject(TCPClient);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("sendWithEcho catch Exception" + e.getMessage());
				try {
					pool.invalidateObject(TCPClient);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("sendWithEcho: pool.invalidateObject catch Exception "+e.getMessage());	
				}
			}
			// The short pause runs only after a borrowed connection has been tried and the loop
			// did not break out.
			try{
				Thread.sleep(5);
			}catch(InterruptedException ie){
				System.out.println("sendWithEcho: Thread.sleep"+ie.getMessage());	
			}
		}

		// Reaching here with null means all five attempts failed.
		if (szEcho == null) {
			System.out.println("SVS_API Error : sendWithEcho  return  null");
		}

		return szEcho;
	}

	/**
	 * PKCS1/PKCS7 verification
	 * 
	 * @param nSignType
	 *            - Data no need hash <br>
	 *            -1 : none hash<br>
	 *            0  : need hash(MD2)<br> 
	 *            1  : need hash(MD5)<br>
	 *            2  : need hash(SHA1)<br>
	 * @param nSignStyle -
	 *        0 为签名的内容中包含原文<br>
	 *        1 为签名的内容中包含原文hash值<br>
	 *        2 为签名的内容中包含原文hash值和时间<br>
	 * @param arrayOriginData
	 *            - the data to be verified
	 * @param nOriginLen
	 *            - the data size
	 * @param szB64Cert
	 *             PKCS7需要证书<br>
	 *             PKCS1不需要
	 * @param szB64SignedData
	 *            - BASE64 encoded signature
	 * @return 0:means success;
	 *         other value means falied. 
	 */
	public int verifySign(int nSignType, int nSignStyle,
		byte[] arrayOriginData, int nOriginLen, String szB64Cert,
		String szB64SignedData, THostInfoSt hostInfo) throws SvsClientException {
		// Verifies a signature against data that is either sent as-is or first hashed here,
		// depending on nSignType. For a certificate that useSvs2Interface2 accepts, it posts to
		// VerifySignedData.php on port 10009 and returns 0, -1 or -2. Otherwise it sends message
		// 1001 and returns the server's error_no. Both branches may rebuild the shared pool
		// through initialize, which affects every caller of this instance.
		initializeCheck();

		byte[] pDigest = null;
		// Values 0 to 2 are hashed locally. digest throws SvsClientException when the data is
		// null.
		switch (nSignType) {
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			pDigest = digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}

		String szBase64OriginData = null;
		// origin_data carries the base64 of the local digest or of the raw bytes. Because any
		// hashing is already done, the body below always sends sign_type -1.
		if (nSignType != DIGEST_ALGO_NONE) {
			szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData, nOriginLen));
		}

		//svssdk V2的切换规则（证书扩展属性）
		boolean useSvs2 = useSvs2Interface2(szB64Cert);
		// This branch sends the raw data, not the local digest, and declares HashType=SHA1. If the
		// pool is not on port 10009, it is rebuilt for that port using the current wait, cipher
		// and timeout settings.
		if (useSvs2) {//SVS SDK - 2          
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
			if (this.hostInfo.getPort() != 10009) {
				initialize(this.hostInfo.getSvrIP(), 10009, nMaxWaitTime, bDataCipher,nSockTimeout);
			}
			String strHttp = "POST /svs/VerifySignedData.php HTTP/1.1\r\n"
					+ "Connection: Keep-Alive\r\n"
					+ "User-Agent: WinHTTP Agent/1.0\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: %d\r\n" + "Host: %s:%d\r\n" + "\r\n"
					+ "%s";
	
			// The one-argument URLEncoder.encode uses the platform default charset and escapes the
			// base64 characters '+', '/' and '='. For example, "ab+/=" becomes "ab%2B%2F%3D", so
			// the form fields survive decoding.
			String strCertB64UrlEncode = URLEncoder.encode(szB64Cert);
			String strSignDataUrlEncode = URLEncoder.encode(szB64SignedData);
			String strOriginUrlEncode = URLEncoder.encode(szBase64OriginData);
	
			// The body is an x-www-form-urlencoded field list with empty TSN. URL-encoded text is
			// pure ASCII, so content.length() in characters also equals the byte count sent as
			// Content-Length.
			String content = "DataFormat=Base64";
			content += "&SignedData=";
			content += strSignDataUrlEncode;
			content += "&Data=";
			content += strOriginUrlEncode;
			content += "&TSN=";
			content += "&HashType=SHA1";
			content += "&Cert=";
			content += strCertB64UrlEncode;
			// The format fills in Content-Length, the Host header's address and port 10009, and
			// the body, in that order.
			strHttp = String.format(strHttp, content.length(),this.hostInfo.getSvrIP(), 10009,
					content);
	
			byte[] data = strHttp.getBytes();
			String szEcho =  sendWithEcho(hostInfo, data, data.length);
			
			if(szEcho == null)
			{
				return  -1; //return null
			}
			// A reply containing "ErrorCode=0" maps to 0, and every other complete reply maps to
			// -2.
			if(szEcho.indexOf("ErrorCode=0") >= 0)
			{
				return  0;	//return ok
			}
			else
				return -2;
		}
		else if ( this.hostInfo.getPort() != this.hostInfo.getOldPort())
		{
			// If this certificate does not select the port-10009 path and the pool was left on
			// another port, the pool is rebuilt for the port that getOldPort reports.
			initialize(this.hostInfo.getSvrIP(), this.hostInfo.getOldPort(), nMaxWaitTime,
					bDataCipher, nSockTimeout);
		}
		
		//svssdk old
		StringBuffer sb = new StringBuffer();
		// The old protocol body: a base64 length and value, the certificate, the signature and
		// nSignStyle. Tag names such as sign_stytle are sent exactly as written.
		sb.append(VERIFY_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>");
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		szBase64OriginData = null;

		byte[] data = sb.toString().getBytes();

		String szEcho = sendWithEcho(hostInfo, data, data.length);

		if (szEcho == null) {
			return -1;
		}

		// Returns the first error_no in the reply, or -2 when that element is missing or not an
		// integer.
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Works like the old-protocol path of verifySign but sends message 1009. szFilter goes in the
	 * b64_cert element, the CRL flag is added and sign_algo is 0. There is no port-10009 branch
	 * and no port switching, so the request uses whatever port the pool is on.
	 */
	public int verifyLdapSign(int nSignType, byte[] arrayOriginData, int nOriginLen, 
			String szFilter , String szB64SignedData, int nCRLFlag, THostInfoSt hostInfo) 
	throws SvsClientException {
		initializeCheck();
		
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			pDigest = digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}
		
		String szBase64OriginData = null;
		// Any nSignType other than -1 expects pDigest to have been set by the switch above.
		if (nSignType != DIGEST_ALGO_NONE) {
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(VERIFY_LDAP_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>");
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szFilter + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<crl_flag>" + nCRLFlag + "</crl_flag>");
		sb.append("<sign_algo>0</sign_algo>");
		sb.append("</msg_body>");
		sb.append("</msg>");
		szBase64OriginData = null;
		byte[] data = sb.toString().getBytes();
		String szEcho = sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}
		return parseResultFromSvrEcho(szEcho);
		
	}
	
	/**
	 * Verifies a signature over a hash the caller has already base64-encoded, using message 1020;
	 * nothing is hashed here. verifySignPkcs7Ex uses it with nVerifyCertFlag 0. There is no port
	 * switching, so the request goes to whatever port the pool currently uses.
	 */
	public int verifySignHash(int nVerifyCertFlag, String b64OriginDataHash, 
		String szB64Cert, String szB64SignedData) throws SvsClientException {
		initializeCheck();

		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_SIGN_HASH_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_hash>"+ b64OriginDataHash + "</origin_data_hash>");
		sb.append("<b64_cert>"+ szB64Cert+ "</b64_cert>");
		sb.append("<verify_cert_flag>" + nVerifyCertFlag + "</verify_cert_flag>");
		sb.append("<signed_data>"+ szB64SignedData+ "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		byte[] data = sb.toString().getBytes();

		
		String szEcho = sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}
	
	/**
	 * Sends a bare "<error_no>id</error_no>" string with no msg envelope. For id 7 the request is
	 * "<error_no>7</error_no>". The reply is kept only if sendWithEcho sees it as complete, and
	 * its error_no is returned.
	 */
	public int concurrencyTest(int id)throws SvsClientException{
		initializeCheck();
		
		String testData = "<error_no>" + id + "</error_no>";
		String szEcho = sendWithEcho(hostInfo, testData);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);

	}

	/**
	 * PKCS1/PKCS7 verification with certificate verification
	 * 
	 * @param nSignType
	 *            - the data need hash<br>
	 *            -1 : not hash<br>
	 *            0  : need hash(MD2)<br> 
	 *            1  : need hash(MD5)<br>
	 *            2  : need hash(SHA1)<br>
	 * @param nSignStyle -
	 *        0 为签名的内容中包含原文<br>
	 *        1 为签名的内容中包含原文hash值<br>
	 *        2 为签名的内容中包含原文hash值和时间<br>
	 *        如果不确定，选0<br>
	 * @param arrayOriginData
	 *            - the data to be verified
	 * @param nOriginLen
	 *            - the data size
	 * @param szB64Cert
	 *            the certificate of signer
	 * @param szB64SignedData
	 *            - BASE64 encoded signature
	 * @param nFlagCRL
	 *            - flag of CRL detect 0:no except CRL, 1:except CRL
	 * @return 0:means success; other value means falied.
	 */
	public int verifyCertSign(int nSignType, int nSignStyle,
		byte[] arrayOriginData, int nOriginLen, String szB64Cert,
		String szB64SignedData, int nFlagCRL, THostInfoSt hostInfo) throws Exception {
		// Same flow as verifySign, but the old-protocol message is 1002 and adds crl_flag from
		// nFlagCRL. verifyFile reaches this method with DIGEST_ALGO_NONE and passes its own
		// nSignAlgo as nSignStyle.
		initializeCheck();

		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			pDigest = digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}

		String szBase64OriginData = null;
		if (nSignType != DIGEST_ALGO_NONE) {
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}
		
		// The signature is base64-decoded here, before the protocol choice, so this runs on both
		// paths.
		String szSignedData_64 = new String(MyBase64.decode(szB64SignedData
				.getBytes(), szB64SignedData.length()));
		//svssdk V2的切换规则
		boolean useSvs2 = useSvs2Interface2(szB64Cert);
		// Port-10009 path, identical to verifySign's: raw data, HashType=SHA1, and a pool rebuild
		// if the port differs.
		if (useSvs2) {//SVS SDK - 2          
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
			if (this.hostInfo.getPort() != 10009) {
				initialize(this.hostInfo.getSvrIP(), 10009, nMaxWaitTime, bDataCipher,nSockTimeout);
			}
			String strHttp = "POST /svs/VerifySignedData.php HTTP/1.1\r\n"
					+ "Connection: Keep-Alive\r\n"
					+ "User-Agent: WinHTTP Agent/1.0\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: %d\r\n" + "Host: %s:%d\r\n" + "\r\n"
					+ "%s";
	
			String strCertB64UrlEncode = URLEncoder.encode(szB64Cert);
			String strSignDataUrlEncode = URLEncoder.encode(szB64SignedData);
			String strOriginUrlEncode = URLEncoder.encode(szBase64OriginData);
	
			String content = "DataFormat=Base64";
			content += "&SignedData=";
			content += strSignDataUrlEncode;
			content += "&Data=";
			content += strOriginUrlEncode;
			content += "&TSN=";
			content += "&HashType=SHA1";
			content += "&Cert=";
			content += strCertB64UrlEncode;
			strHttp = String.format(strHttp, content.length(),this.hostInfo.getSvrIP(), 10009,
					content);
	
			byte[] data = strHttp.getBytes();
			String szEcho =  sendWithEcho(hostInfo, data, data.length);
			
			if(szEcho == null)
			{
				return  -1; //return null
			}
			if(szEcho.indexOf("ErrorCode=0") >= 0){
				return  0;	//return ok
			}
			else{
				return -2;
			}
		} else if ( this.hostInfo.getPort() != this.hostInfo.getOldPort()) {
			initialize(this.hostInfo.getSvrIP(), this.hostInfo.getOldPort(), nMaxWaitTime,
					bDataCipher, nSockTimeout);
		}
		
		//svssdk old
		StringBuffer sb = new StringBuffer();
		// Unlike verifySign's body, crl_flag is placed before signed_data.
		sb.append(VERIFY_CERT_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>");
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<crl_flag>" + nFlagCRL + "</crl_flag>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// The string overload converts with the platform default charset, which is harmless here
		// because every value is base64 or a number.
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * PKCS7 verification
	 * 
	 * @param szPKCS7B64Data
	 *            - PKCS7 data, base64 encoded
	 * @param arrayOriginData
	 *            - the data be signed.
	 * @param nOriginLen
	 *            - the data size
	 * @return 0 = succeed; other value means failed.
	 */
	public int PKCS7DataVerify(String szPKCS7B64Data,byte[] arrayOriginData,
			int nOriginLen, THostInfoSt hostInfo) throws Exception {
		// Checks an attached PKCS#7 signature. If the decoded input looks like JSON, it goes to
		// VerifySignedMessage.php on port 10009. Otherwise it sends message 1006 with optional
		// original data.
		initializeCheck();
		boolean bUseV2 = false;
		//svssdk V2的切换规则
		try {
			// The JSON test decodes the whole base64 input to text and checks only its first
			// character for '{'. Any decoding exception falls back to the old protocol.
			String strPkcs7Data = new String(Base64
					.decodeBase64(szPKCS7B64Data.getBytes()));
			if (strPkcs7Data.startsWith("{")) {
				bUseV2 = true;
			}
		} catch (Exception e) {
			bUseV2 = false;
		}
		if (bUseV2) {//SVS SDK - 2          
			if (this.hostInfo.getPort() != 10009) {
				initialize(this.hostInfo.getSvrIP(), 10009, nMaxWaitTime, bDataCipher,nSockTimeout);
			}
			String strHttp = "POST /svs/VerifySignedMessage.php HTTP/1.1\r\n"
					+ "Connection: Keep-Alive\r\n"
					+ "User-Agent: WinHTTP Agent/1.0\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: %d\r\n" + "Host: %s:%d\r\n" + "\r\n"
					+ "%s";
			// 组织请求数据;
			String content = "DataFormat=Base64";
			content += "&SignedMessage=";
			content += URLEncoder.encode(szPKCS7B64Data);
			content += "&Data=";
			content += "&CertVerifyOption=None";
			content += "&TSN=";
			content += "&Cert=";
			strHttp = String.format(strHttp, content.length(),
					this.hostInfo.getSvrIP(), 10009, content);
			String szEcho = sendWithEcho(hostInfo, strHttp);
			if (szEcho == null) {
				return -1;
			}
			if (szEcho.indexOf("ErrorCode=0") >= 0) {
				return 0;
			} else {
				return -2;
			}
		} else if( this.hostInfo.getPort() != this.hostInfo.getOldPort()){
			initialize(this.hostInfo.getSvrIP(), this.hostInfo.getOldPort(), nMaxWaitTime,
					bDataCipher, nSockTimeout);
		}
		
		//svssdk old
		String szB64OriginData = (arrayOriginData == null) ? "" : new String(
				MyBase64.encode(arrayOriginData, nOriginLen));
		
		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_VERIFY_MSG_HEAD);
		
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		System.out.println(szEcho);
		if(szEcho == null){
			return -1;
		} else {
			return parseResultFromSvrEcho(szEcho);
		}
	}
	
	/**
	 * Hashes the whole stream with SHA-1 and sends the digest for detached verification to the
	 * configured host. The stream is read to its end but not closed here; the caller keeps
	 * ownership of it.
	 */
	public int PKCS7FileDetachVerify(String szPKCS7B64Data, InputStream fin)
			throws Exception {
		// 初始化检测
		initializeCheck();

		// 先进行文件摘要(digest)
		return PKCS7DigestDetachVerify(szPKCS7B64Data, digestWithSha1(fin), hostInfo);
	}

	/**
	 * Detached verification always hashes with SHA-1, whatever algorithm the signature uses, and
	 * sends only the 20-byte digest.
	 */
	public int PKCS7DataDetachVerify(String szPKCS7B64Data, byte[] arrayOriginData,
			int nOriginLen, THostInfoSt hostInfo) throws Exception {
		
		initializeCheck();
		
		byte[] pDigest = null;
		int nSignType = DIGEST_ALGO_SHA1;
		pDigest = digest(arrayOriginData, nOriginLen, nSignType);
		return PKCS7DigestDetachVerify(szPKCS7B64Data, pDigest, hostInfo);
	}

	/**
	 * Has no initializeCheck of its own and relies on its callers having run it. It wraps the
	 * digest in message 1041 and returns the server's error_no, or -1 when no reply arrives.
	 */
	private int PKCS7DigestDetachVerify(String szPKCS7B64Data, byte[] pDigest,
			THostInfoSt hostInfo) throws Exception {
		String szBase64OriginData = null;
		szBase64OriginData = new String(MyBase64.encode(pDigest,
				pDigest.length));

		StringBuffer sb = new StringBuffer();

		sb.append(PKCS7_DATA_DETACH_VERIFY_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
		
	}

	/**
	 * certificate verification
	 * 
	 * @param szB64Cert
	 *            - BASE64 encoded cert
	 * @param nFlagOCSP
	 *            - Flag to use OCSP
	 * @param nFlagCRL
	 *            - falg to chek CRL
	 * @return 0: valid cert; other value means invalid.
	 */
	public int verifyCert(String szB64Cert, int nFlagOCSP, int nFlagCRL, THostInfoSt hostInfo)
			throws Exception {
		// The port-10009 test comes before initializeCheck, so that branch runs even when
		// bInitialized is false. A certificate the parser rejects takes the old path.
		boolean bUseSvsV2 = useSvs2Interface2(szB64Cert);
		if(bUseSvsV2){
			if (this.hostInfo.getPort() != 10009) {
				initialize(this.hostInfo.getSvrIP(), 10009, nMaxWaitTime, bDataCipher,nSockTimeout);
			}
			String strHttp = "POST /svs/ValidateCert.php HTTP/1.1\r\n"
					+ "Connection: Keep-Alive\r\n"
					+ "User-Agent: WinHTTP Agent/1.0\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\n"
					+ "Content-Length: %d\r\n" + "Host: %s:%d\r\n" + "\r\n"
					+ "%s";		
				
			// Sent as an empty CertVerifyOption field, leaving the verification options to the
			// server.
			String CertVerifyOption = "";
			
			String b64CertS = URLEncoder.encode(szB64Cert);

			String content = "DataFormat=Base64";
			content += "&Cert=";
			content += b64CertS;
			content += "&CertVerifyOption=";
			content += CertVerifyOption;
			content += "&TSN=";

			// The Host header takes the field's current port, which is 10009 whenever the rebuild
			// above succeeded.
			strHttp = String.format(strHttp, content.length(),
					this.hostInfo.getSvrIP(), this.hostInfo.getPort(), content);

			String szEcho = sendWithEcho(hostInfo, strHttp);
			if (szEcho == null) {
				return -1;
			}
			if (szEcho.indexOf("ErrorCode=0") >= 0) {
				return 0;
			} else {
				return -2;
			}

		} else if ( this.hostInfo.getPort() != this.hostInfo.getOldPort()){
			// Old path: moves the pool back to the port from getOldPort before building message
			// 1000 with the OCSP and CRL flags.
			initialize(this.hostInfo.getSvrIP(), this.hostInfo.getOldPort(), nMaxWaitTime,
					bDataCipher, nSockTimeout);
		}
		
		initializeCheck();
		StringBuffer sb = new StringBuffer();

		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1000</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		sb.append("<ocsp_flag>" + nFlagOCSP + "</ocsp_flag>");
		sb.append("<crl_flag>" + nFlagCRL + "</crl_flag>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
   
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * get cert information
	 * 
	 * @param szB64Cert
	 *            - BASE64 encoded cert
	 * @param nType
	 *            - the type of wanted information(from 0 to 5). 0-Subject
	 *            CertificateInformaiton, 1-Subject Base Information, 2-Issuer
	 *            Base Information, 3-Subject Extension Information, 4-Issuer
	 *            Extension Information, 5-Extension Information.
	 * @param szItemName
	 *            -the XPATH of information type
	 * @return GetCertInfoSt The Information includes BASE64 encoded information
	 *         and Return Code
	 */
	public GetCertInfoSt getCertInfo(String szB64Cert, int nType,
									 String szItemName, THostInfoSt hostInfo) throws Exception {
		// Asks the server for one certificate field with message 1004. The result carries -1 when
		// there is no reply, the server's non-zero error_no, or 0 with the text of cert_info. The
		// text is null if that element is absent even though error_no was 0.
		initializeCheck();

		StringBuffer sb = new StringBuffer();

		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1004</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		sb.append("<type>" + nType + "</type>");
		sb.append("<item_name>" + szItemName + "</item_name>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		
		GetCertInfoSt ret = new GetCertInfoSt();

		if (szEcho == null) {
			ret.setRet(-1);
			ret.setCertInfo(null);
			return ret;
		}

		// A reply without a parseable error_no yields -2 here and so is reported as a failure, not
		// as success.
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setCertInfo(null);
			return ret;
		}

		String szCertInfo = getResultFromSvrEcho(szEcho, "cert_info");
		ret.setRet(0);
		ret.setCertInfo(szCertInfo);

		return ret;
	}

	/**
	 * verify time
	 * 
	 * @param szB64Cert
	 *            - BASE64 encoded cert
	 * @param szStampStr
	 *            - the time string
	 * @return VerifyTimeSt VerifyTimeSt includes 'time source datas', 'error
	 *         code', 'time source data length' and 'time'
	 */
	public VerifyTimeSt verifyTime(String szB64Cert, String szStampStr, THostInfoSt hostInfo)
			throws Exception {
		// Message 1003 sends the certificate and time string. On success the result holds the
		// reply's time text and the base64-decoded origin_data, with srcLen set to the decoded
		// byte count.
		initializeCheck();

		StringBuffer sb = new StringBuffer();

		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1003</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		sb.append("<signed_time>" + szStampStr + "</signed_time>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		VerifyTimeSt ret = new VerifyTimeSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSrc(null);
			ret.setSrcLen(0);
			ret.setTime(null);
			return ret;
		}

		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setSrc(null);
			ret.setSrcLen(0);
			ret.setTime(null);
			return ret;
		}

		String szTime = getResultFromSvrEcho(szEcho, "time");
		String szOriginData = getResultFromSvrEcho(szEcho, "origin_data");
		// The base64 text is decoded in place. For example, "AAEC" decodes to 3 bytes, giving
		// srcLen 3.
		byte[] tmp = szOriginData.getBytes();
		byte[] szSrcData = MyBase64.decode(tmp, tmp.length);
		int nSrcDataLen = szSrcData.length;
		
		ret.setRet(0);
		ret.setSrc(szSrcData);
		ret.setSrcLen(nSrcDataLen);
		ret.setTime(szTime);

		return ret;
	}

	/**
	 * PKCS7 sign which contains the original data and the signature.
	 * 
	 * @param arrayOriginData
	 *            - data to be signed
	 * @param nOriginDataLen
	 *            - length of the data to be signed
	 * @return PKCS7DataSignSt with the 'Return Code'; on success it also
	 *         includes the signed data
	 */
	public PKCS7DataSignSt PKCS7DataSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
		// Asks the server to produce an attached PKCS#7 signature over the data with message 1005.
		// On success the base64 result is taken from the reply's signed_data element.
		initializeCheck();

		StringBuffer sb = new StringBuffer();

		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1005</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		String szB64OriginData = new String(MyBase64.encode(arrayOriginData,
				nOriginDataLen));
		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);
			return ret;
		}

		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setSignedData(null);
			return ret;
		}

		String szSignedData = getResultFromSvrEcho(szEcho, "signed_data");
		ret.setRet(0);
		ret.setSignedData(szSignedData);

		return ret;
	}
	
	/**
	 * Hashes the stream with SHA-1 and asks for a detached signature over that digest. The stream
	 * is not closed here.
	 */
	public PKCS7DataSignSt PKCS7FileDetachSign(InputStream fin)
			throws Exception {
		// 初始化检查
		initializeCheck();

		// 先进行文件摘要
		return PKCS7DigestDetachSign(digestWithSha1(fin), hostInfo);
	}

	/**
	 * 方法: 本地获得p7格式签名下的证书信息
	 */
	public static String PKCS7GetCertInfo(String b64P7SignedData, short certItem)
			throws Exception {
		// 获得X509对象
		byte[] decodedP7 = MyBase64.decode(b64P7SignedData.getBytes(),
				b64P7SignedData.length());
		// Runs entirely locally with the JDK's internal PKCS#7 parser and needs no initialize.
		// Malformed input surfaces as an exception to the caller.
		PKCS7 pkcs7 = new PKCS7(decodedP7);
		X509Certificate[] certs = pkcs7.getCertificates();
		// Only the first embedded certificate is read. A signature that carries no certificates
		// makes this access throw.
		X509Certificate target = certs[0];

		// Codes outside 1 to 5 return null. Example: certItem 3 returns the serial number as
		// decimal text.
		switch (certItem) {
		case CERT_SUBJECT: // SUBJECT
			return target.getSubjectDN().getName();
		case CERT_ISSUER: // ISSUE
			return target.getIssuerDN().getName();
		case CERT_SN: // SN
			return target.getSerialNumber().toString();
		case CERT_NOT_BEFORE_LOCALE: // NotBefore
			return target.getNotBefore().toLocaleString();
		case CERT_NOT_AFTER_LOCALE: // NotAfter
			return target.getNotAfter().toLocaleString();
		default:
			return null;
		}
	}

	/**
	 * Always uses SHA-1, so the detached signature made by message 1040 covers the digest, not the
	 * data itself.
	 */
	public PKCS7DataSignSt PKCS7DataDetachSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
			
			initializeCheck();
			
			byte[] pDigest = null;
			int nSignType = DIGEST_ALGO_SHA1;
			pDigest = digest(arrayOriginData, nOriginDataLen, nSignType);
			return PKCS7DigestDetachSign(pDigest, hostInfo);
	}

	/**
	 * Private, with no initializeCheck of its own. The base64 of the digest (28 characters for a
	 * 20-byte SHA-1 value) goes into origin_data with its length, and signed_data comes back on
	 * success.
	 */
	private PKCS7DataSignSt PKCS7DigestDetachSign(byte[] pDigest,
			THostInfoSt hostInfo) throws Exception {
			String szBase64OriginData = null;
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));

			StringBuffer sb = new StringBuffer();

			sb.append("<msg>");
			sb.append("<msg_head>");
			sb.append("<msg_type>0</msg_type>");
			sb.append("<msg_id>1040</msg_id>");
			sb.append("<msg_sn>0</msg_sn>");
			sb.append("<version>1</version>");
			sb.append("</msg_head>");
			sb.append("<msg_body>");

			sb.append("<origin_data_len>" + szBase64OriginData.length()
					+ "</origin_data_len>");
			sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
			sb.append("</msg_body>");
			sb.append("</msg>");
			

			String szEcho = sendWithEcho(hostInfo, sb.toString());
			PKCS7DataSignSt ret = new PKCS7DataSignSt();
			if (szEcho == null) {
				ret.setRet(-1);
				ret.setSignedData(null);
				return ret;
			}

			int nErrorNo = parseResultFromSvrEcho(szEcho);
			if (nErrorNo != 0) {
				ret.setRet(nErrorNo);
				ret.setSignedData(null);
				return ret;
			}

			String szSignedData = getResultFromSvrEcho(szEcho, "signed_data");
			ret.setRet(0);
			ret.setSignedData(szSignedData);

			return ret;
	}
	
	/**
	 * sign
	 * 
	 * @param arrayOriginData
	 *            - data to be signed
	 * @param nOriginDataLen
	 *            - length of the data to be signed
	 * @return SignDataSt with the 'Return Code'; on success it also includes
	 *         the signed data and the signer certificate
	 */
	public SignDataSt signData(byte[] arrayOriginData, int nOriginDataLen, THostInfoSt hostInfo)
			throws Exception {
		// Message 1007 sends the data base64-encoded. On success the result holds both signed_data
		// and the signer's b64_cert from the reply. On failure both fields are null and the code
		// is -1 for no reply, or the server's error_no.
		initializeCheck();

		StringBuffer sb = new StringBuffer();

		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1007</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		String szB64OriginData = new String(MyBase64.encode(arrayOriginData,
				nOriginDataLen));
		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		SignDataSt ret = new SignDataSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setB64Cert(null);
			ret.setSignedData(null);
			return ret;
		}

		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setB64Cert(null);
			ret.setSignedData(null);
			return ret;
		}

		String szSignedData = getResultFromSvrEcho(szEcho, "signed_data");
		String szB64Cert = getResultFromSvrEcho(szEcho, "b64_cert");

		ret.setRet(0);
		ret.setB64Cert(szB64Cert);
		ret.setSignedData(szSignedData);

		return ret;
	}

	/**
	 * Returns the text between the first opening tag for szField and the next closing tag after
	 * it. For "<time>12</time>" and field "time" it returns "12". A missing opening tag, a missing
	 * closing tag or a null argument yields null. Nested or repeated tags are not distinguished.
	 */
	private String getResultFromSvrEcho(String szEcho, String szField) {
		if (szEcho != null && szField != null) {
			String szFieldValue = null;

			String beginTag = "<" + szField + ">";
			String endTag = "</" + szField + ">";

			try {
				int nBeginIndex = szEcho.indexOf(beginTag);
				if (nBeginIndex == -1) {
					szFieldValue = null;
				} else {
					nBeginIndex += beginTag.length();
					int nEndIndex = szEcho.indexOf(endTag, nBeginIndex);

					// With no closing tag, nEndIndex is -1 and substring throws; the catch turns
					// that into null.
					szFieldValue = szEcho.substring(nBeginIndex, nEndIndex);
				}
			} catch (Exception e) {
				szFieldValue = null;
			}

			return szFieldValue;
		}

		return null;
	}

	/**
	 * Example: "<msg>...<error_no>0</error_no>...</msg>" gives 0. A reply with no error_no, a
	 * missing closing tag or a non-numeric value gives -2, the same value that the port-10009
	 * paths use for a rejection.
	 */
	private int parseResultFromSvrEcho(String szEcho) {
		if (szEcho == null) {
			return -2;
		}
		int nRet = -2;

		try {
			// 寻找错误码
			int nBeginIndex = szEcho.indexOf("<error_no>");
			if (nBeginIndex == -1) {
				nRet = -2;
			} else {
				nBeginIndex += "<error_no>".length();
				int nEndIndex = szEcho.indexOf("</error_no>", nBeginIndex);
				nRet = Integer.parseInt(szEcho.substring(nBeginIndex, nEndIndex));
			}
		} catch (Exception e) {
			nRet = -2;
		}

		return nRet;
	}

	/**
	 * Reads in 2048-byte chunks until read returns -1. A read that returns 0 also ends the loop
	 * early. The stream is left open. Read failures map to ERR_FILE_IO and anything else,
	 * including an unavailable SHA-1, to ERR_OTHER.
	 */
	private static byte[] digestWithSha1(InputStream fin) throws SvsClientException {
		byte[] buff = new byte[2048];
		int len;
		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			while ((len = fin.read(buff)) != 0 && len != -1) {
				alga.update(buff, 0, len);
			}

			return alga.digest();
		} catch (IOException ioEx) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: "
					+ digestEx.toString(), ErrorCode.ERR_OTHER);
		}
	}
/**
 * Digest with SHA1 algorithm. The file is read in chunks.
 * @param szFileName
 */
	public byte[] digestWithSha1(String szFileName) throws SvsClientException {
		// A null name is rejected with ERR_FILE_NOT_FOUND, and its message then reads "Cann't find
		// the file: null". The stream is closed in the normal path and again in finally, where
		// close errors are ignored.
		byte[] pDigest = null;

		if(szFileName == null){
			throw new SvsClientException("Cann't find the file: "
					+ szFileName, ErrorCode.ERR_FILE_NOT_FOUND);
		}
		
		File file = null;
		FileInputStream fis = null;
		byte[] buff = new byte[1024];
		int len;

		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			// 打开文件
			file = new File(szFileName);
			fis = new FileInputStream(file);
			while (true) {
				len = fis.read(buff);
				if (len == 0 || len == -1) {
					break;
				}

				// 更新摘要
				alga.update(buff, 0, len);
			}
			fis.close();

			pDigest = alga.digest();
			return pDigest;
		} catch (java.io.FileNotFoundException fnfe) {
			throw new SvsClientException("Can't find the file '"
					+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException ioe) {
			throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
		} catch (NoSuchAlgorithmException nsae) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex1) {
				}
			}
		}
	}
	
	/**
	 * Rejects null data or a zero length. Other bad lengths, such as negative ones or lengths past
	 * the array end, make update throw, and that is reported as ERR_OTHER.
	 */
	public byte[] digestWithSha1(byte[] srcData,int srcLen)throws SvsClientException{
		byte[] pDigest = null;
		
		if(srcData == null ||srcLen == 0){
			throw new SvsClientException("Invalid input data", ErrorCode.ERR_INVALID_DATA);
		}
		
		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");
			alga.update(srcData, 0, srcLen);

			pDigest = alga.digest();
			return pDigest;
		} catch (NoSuchAlgorithmException nsae) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		}
	}
	/**
	 * Begin digest in streaming. the params:<br>
	 * DIGEST_ALGO_MD2(MD2)<br>
	 * DIGEST_ALGO_MD5(MD5)<br>
	 * DIGEST_ALGO_SHA1(SHA1)<br>
	 * 
	 * @throws SvsClientException
	 */
	public void beginDigest(int nAlgo) throws SvsClientException {
		// An unknown nAlgo asks MessageDigest for the name "", which throws
		// NoSuchAlgorithmException and gives ERR_ALGO_NOT_SUPPORTED. In that case sAlga keeps any
		// earlier digest.
		String algoName = ""; 
		try{
			switch(nAlgo){
			case DIGEST_ALGO_MD2: algoName="MD2"; break; 
			case DIGEST_ALGO_MD5: algoName="MD5"; break; 
			case DIGEST_ALGO_SHA1: algoName="SHA-1"; break;
			default: algoName="";
			}
			sAlga = MessageDigest.getInstance(algoName);
		} catch(NoSuchAlgorithmException nsae){
			throw new SvsClientException("The "+algoName+" algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}
	}

	/**
	 * Used after 'beginDigest'
	 * 
	 * @param srcData
	 * @param srcLen
	 * @throws SvsClientException
	 */
	public void update(byte[] srcData, int srcLen) throws SvsClientException {
		// Without a prior beginDigest, sAlga is null and the resulting exception is reported as
		// ERR_OTHER.
		try {
			sAlga.update(srcData, 0, srcLen);
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		}
	}

	/**
	 * Used after 'beginDigest'
	 * 
	 * @return byte[] - Digest
	 * @throws SvsClientException
	 */
	public byte[] digest() throws SvsClientException {
		byte[] pDigest = null;

		try {
			// MessageDigest.digest also resets sAlga, so more update calls start a new hash with
			// the same algorithm without another beginDigest.
			pDigest = sAlga.digest();
			return pDigest;
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		}
	}

	/**
	 * Ends the digest started by 'beginDigest'
	 */
	public void endDigest() {
		// After this, update and digest fail until beginDigest is called again.
		sAlga = null;
	}

	
	/**
	 * Digest file. the params:<br>
	 * DIGEST_ALGO_MD2(MD2)<br>
	 * DIGEST_ALGO_MD5(MD5)<br>
	 * DIGEST_ALGO_SHA1(SHA1)<br>
	 * 
	 * @param szFileName
	 * @throws SvsClientException
	 */
	public byte[] digestFile(String szFileName, int nAlgo)
			throws SvsClientException {
		// Validates the algorithm before opening the file, so an unsupported nAlgo fails without
		// touching the disk. It then reads in 1024-byte chunks and returns the digest, closing the
		// stream in finally as well.
		byte[] pDigest = null;

		if(szFileName == null){
			throw new SvsClientException("Can't find the file: "
					+ szFileName, ErrorCode.ERR_FILE_NOT_FOUND);
		}
		
		if(nAlgo != DIGEST_ALGO_SHA1
				&& nAlgo != DIGEST_ALGO_MD5 && nAlgo != DIGEST_ALGO_MD2){
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}
		
		File file = null;
		FileInputStream fis = null;
		byte[] buff = new byte[1024];
		int len;

		try {
			MessageDigest alga = null;
			if (nAlgo == DIGEST_ALGO_SHA1) {
				try {
					alga = MessageDigest.getInstance("SHA-1");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.", ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) {
				try {
					alga = MessageDigest.getInstance("MD5");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.", ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) {
				try {
					alga = MessageDigest.getInstance("MD2");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.", ErrorCode.ERR_MD2_NOT_SUPPORTED);
				}
			}
			// 打开文件
			file = new File(szFileName);
			fis = new FileInputStream(file);
			while (true) {
				len = fis.read(buff);
				if (len == 0 || len == -1) {
					break;
				}

				// 更新摘要
				alga.update(buff, 0, len);
			}
			fis.close();

			pDigest = alga.digest();
			return pDigest;
		} catch (java.io.FileNotFoundException fnfe) {
			throw new SvsClientException("Can't find the file '"
					+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException ioe) {
			throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex1) {
				}
			}
		}
	}

	/**
	 * Hashes the first srcLen bytes of srcData. It is used by the verify and detached-sign
	 * methods. Null data is rejected before the algorithm check, and any failure inside the try
	 * surfaces as an SvsClientException.
	 */
	private byte[] digest(byte[] srcData, int srcLen, int nAlgo)
		throws SvsClientException {
		byte[] pDigest = null;

		if(srcData == null){
			throw new SvsClientException("Invalid input data", ErrorCode.ERR_INVALID_DATA);
		}
		
		if(nAlgo != DIGEST_ALGO_SHA1
				&& nAlgo != DIGEST_ALGO_MD5 && nAlgo != DIGEST_ALGO_MD2){
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}
		
		try {
			MessageDigest alga = null;
			if (nAlgo == DIGEST_ALGO_SHA1) {
				try {
					alga = MessageDigest.getInstance("SHA-1");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.", ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) {
				try {
					alga = MessageDigest.getInstance("MD5");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.", ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) {
				try {
					alga = MessageDigest.getInstance("MD2");
				} catch (java.security.NoSuchAlgorithmException nsae) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.", -1005);
				}
			}
			else{
				throw new SvsClientException("The algorithm is not supproted",ErrorCode.ERR_ALGO_NOT_SUPPORTED);
			}
			alga.update(srcData, 0, srcLen);

			pDigest = alga.digest();
			return pDigest;
		} catch (Exception ex) {
			throw new SvsClientException("Failed to digest. reason: "
					+ ex.toString(), ErrorCode.ERR_OTHER);
		}
	}

	/**
	 * Sign file. the params:<br>
	 * DIGEST_ALGO_MD2(MD2)<br>
	 * DIGEST_ALGO_MD5(MD5)<br>
	 * DIGEST_ALGO_SHA1(SHA1)<br>
	 * 
	 * @param nSignType - the data need hash or not<br>
	 *            DIGEST_ALGO_NONE : not hash<br>
	 *            DIGEST_ALGO_MD2  : need hash(MD2)<br>
	 *            DIGEST_ALGO_MD5  : need hash(MD5)<br>
	 *            DIGEST_ALGO_SHA1 : need hash(SHA1)<br>
	 * @param szFileName - file to be signed
	 * @param nSignAlgo - sign algorithm
	 * @throws SvsClientException
	 */
	public SignDataSt signFile(int nSignType, String szFileName, int nSignAlgo, THostInfoSt hostInfo)
			throws Exception {
		// With DIGEST_ALGO_NONE, the whole file, at most 40960 bytes, is read into memory and
		// signed as data. Otherwise the file's digest bytes are what get signed. No
		// initializeCheck runs here; signData performs it. nSignAlgo is used only to choose an
		// error code.
		if (nSignType == DIGEST_ALGO_NONE) {
			File file = null;
			FileInputStream fis = null;
			byte[] buff = new byte[MAX_FILE_SIZE];
			int nOff = 0;
			int len;

			try {
				// 打开文件
				file = new File(szFileName);
				// The size is checked before opening. The explicit SvsClientException catch below
				// passes ERR_FILE_OVER_SIZE through unchanged instead of wrapping it.
				if (file.length() > MAX_FILE_SIZE) {
					throw new SvsClientException(
							"The file size exceeds the max size", ErrorCode.ERR_FILE_OVER_SIZE);
				}

				fis = new FileInputStream(file);
				while (true) {
					// Reads into the remaining space. Once nOff reaches 40960, the next read asks
					// for 0 bytes, gets 0, and the loop ends, so a file of exactly the limit is
					// read whole.
					len = fis.read(buff, nOff, MAX_FILE_SIZE - nOff);
					if (len == 0 || len == -1) {
						break;
					}
					nOff += len;
				}
				fis.close();

				return signData(buff, nOff, hostInfo);
			} catch (java.io.FileNotFoundException fnfe) {
				throw new SvsClientException("Can't find the file '"
						+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException ioe) {
				throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException sce) {
				throw sce;
			} catch (Exception ex) {
				throw new SvsClientException("Failed to digest. reason: "
						+ ex.toString(), ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ex1) {
					}
				}
			}
		} else {
			// digestFile selects the algorithm from nSignType, and the resulting digest is sent to
			// signData as plain data.
			byte[] pDigest = digestFile(szFileName, nSignType);
			if (pDigest == null) {
				if (nSignAlgo == DIGEST_ALGO_SHA1) {
					throw new SvsClientException("SHA1 algorithm failed", ErrorCode.ERR_SHA1_FAILED);
				} else if (nSignAlgo == DIGEST_ALGO_MD5) {
					throw new SvsClientException("MD5 algorithm failed", ErrorCode.ERR_MD5_FAILED);
				} else {
					throw new SvsClientException("Digest algorithm failed",
							ErrorCode.ERR_DIGEST_ALGO_FAILED);
				}
			}

			return signData(pDigest, pDigest.length, hostInfo);
		}
	}

	/**
	 * Verify file. the params:<br>
	 * DIGEST_ALGO_MD2(MD2)<br>
	 * DIGEST_ALGO_MD5(MD5)<br>
	 * DIGEST_ALGO_SHA1(SHA1)<br>
	 * 
	 * @param nSignType - the data need hash or not<br>
	 *            DIGEST_ALGO_NONE : not hash<br>
	 *            DIGEST_ALGO_MD2  : need hash(MD2)<br>
	 *            DIGEST_ALGO_MD5  : need hash(MD5)<br>
	 *            DIGEST_ALGO_SHA1 : need hash(SHA1)<br>
	 * @param nSignAlgo - sign algorithm
	 * @param szFileName - file to be verified
	 * @param szB64Cert - the certificate of signer
	 * @param szB64SignedData - the signature
	 * @param nVerifyFlag - flag of verification
	 * @throws SvsClientException
	 */
	public int verifyFile(int nSignType, int nSignAlgo, String szFileName,
						  String szB64Cert, String szB64SignedData, int nVerifyFlag, THostInfoSt hostInfo)
			throws Exception {
		// Mirrors signFile: either the raw file, up to 40960 bytes, or its digest is passed to
		// verifyCertSign with DIGEST_ALGO_NONE. nSignAlgo becomes nSignStyle and nVerifyFlag
		// becomes the CRL flag.
		if (nSignType == DIGEST_ALGO_NONE) {
			File file = null;
			FileInputStream fis = null;
			byte[] buff = new byte[MAX_FILE_SIZE];
			int nOff = 0;
			int len;

			try {
				// 打开文件
				file = new File(szFileName);
				if (file.length() > MAX_FILE_SIZE) {
					throw new SvsClientException(
							"The file size exceeds the max size", ErrorCode.ERR_FILE_OVER_SIZE);
				}

				fis = new FileInputStream(file);
				while (true) {
					len = fis.read(buff, nOff, MAX_FILE_SIZE - nOff);
					if (len == 0 || len == -1) {
						break;
					}
					nOff += len;
				}
				fis.close();

				return verifyCertSign(DIGEST_ALGO_NONE, nSignAlgo, buff, nOff,
						szB64Cert, szB64SignedData, nVerifyFlag, hostInfo);
			} catch (java.io.FileNotFoundException fnfe) {
				throw new SvsClientException("Can't find the file '"
						+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException ioe) {
				throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException sce) {
				throw sce;
			} catch (Exception ex) {
				throw new SvsClientException("Failed to digest. reason: "
						+ ex.toString(), ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ex1) {
					}
				}
			}
		} else {
			byte[] pDigest = digestFile(szFileName, nSignType);
			if (pDigest == null) {
				if (nSignAlgo == DIGEST_ALGO_SHA1) {
					throw new SvsClientException("SHA1 algorithm failed", ErrorCode.ERR_SHA1_FAILED);
				} else if (nSignAlgo == DIGEST_ALGO_MD5) {
					throw new SvsClientException("MD5 algorithm failed", ErrorCode.ERR_MD5_FAILED);
				} else {
					throw new SvsClientException("Digest algorithm failed",
							ErrorCode.ERR_DIGEST_ALGO_FAILED);
				}
			}

			// DIGEST_ALGO_NONE is passed because the digest was already computed from the file, so
			// verifyCertSign base64-encodes these digest bytes as the data.
			return verifyCertSign(DIGEST_ALGO_NONE, nSignAlgo, pDigest, pDigest.length,
					szB64Cert, szB64SignedData, nVerifyFlag, hostInfo);
		}
	}

	/**
	 * verify p7
	 * @param p7
	 * @return if verify passed, return OriginData, else return null.
	 */
	public OriginData verifySignPkcs7Ex(String p7) {
		// Unpacks an attached PKCS#7 locally and has the server check its first signer's signature
		// over the SHA-1 of the content through verifySignHash. Success returns the content as an
		// OriginData. A failed check or any exception returns null.
		try {
			byte[] decodedP7 = base64Decode(p7.getBytes(), p7.length());
			PKCS7 pkcs7 = new PKCS7(decodedP7);
			// get cert
			X509Certificate[] certs = pkcs7.getCertificates();
			// The first certificate is re-encoded from DER to base64 and sent as the signer
			// certificate.
			byte[] derCertificate = certs[0].getEncoded();
			String certificate = new String(MyBase64.encode(derCertificate,
					derCertificate.length));

			// get original data
			byte[] contentBytes = pkcs7.getContentInfo().getContentBytes();
			// ISO-8859-1 maps each byte to exactly one character, so the returned string preserves
			// the content byte for byte.
			String contentString = new String(contentBytes, "iso8859-1");

			// hash
			byte[] hashedContentBytes = digestWithSha1(contentBytes, contentBytes.length);
			String b64HashContent = new String(MyBase64.encode(
					hashedContentBytes, hashedContentBytes.length));

			// get data after signed
			SignerInfo[] signerInfos = pkcs7.getSignerInfos();
			// The raw signature value of the first signer is sent as the signed data.
			byte[] signedData = signerInfos[0].getEncryptedDigest();
			String b64SignedData = new String(MyBase64.encode(signedData,
					signedData.length));

			// verify
			if (verifySignHash(0, b64HashContent,
					certificate, b64SignedData) == 0) {
				return new OriginData(contentString);
			}
			else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64 encode
	 * @param originData
	 * @param len
	 */
	public byte[] base64Encode(byte[] originData, int len) {
		return MyBase64.encode(originData, len);
	}

	/**
	 * Base64 decode
	 * @param base64Data
	 * @param len
	 */
	public byte[] base64Decode(byte[] base64Data, int len) {
		return MyBase64.decode(base64Data, len);
	}
	
	/**
	 * Wraps the base64 certificate as PEM with 64-character lines and tries to parse it. Example:
	 * 100 characters become one 64-character line and one 36-character line. A successful parse
	 * returns false. A parse error whose message contains the listed OID string after its first
	 * character returns true.
	 */
	private boolean useSvs2Interface(String strCertBase64){
		boolean bRet = false;
		try {
			String strTemp = strCertBase64;
			String strCertBase64Pem = "-----BEGIN CERTIFICATE-----\n";
			while (strTemp.length() > 64) {
				strCertBase64Pem += strTemp.substring(0, 64) + "\n";
				strTemp = strTemp.substring(64);
			}
			if (strTemp.length() > 0) {
				strCertBase64Pem += strTemp + "\n";
			}
			strCertBase64Pem += "-----END CERTIFICATE-----";
		
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(
					new ByteArrayInputStream(strCertBase64Pem.getBytes()));
		} catch (Exception e){
			System.out.print(e.getMessage());
			// parsing fails on certificates using this algorithm OID
			if (e.getMessage().indexOf("1.2.156.10197.1.464")>0) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Decides the protocol for verifySign, verifyCertSign and verifyCert. It returns true only
	 * when the DER certificate decoded from base64 lists exactly this OID string among its
	 * non-critical extensions. A parse error, including null input, prints the stack trace and
	 * returns false, which selects the old protocol.
	 */
	private boolean useSvs2Interface2(String strCertBase64) {
		try {
			X509Certificate cert = new X509CertImpl(Base64.decodeBase64(strCertBase64.getBytes()));
			Set<String> oidStringSet = cert.getNonCriticalExtensionOIDs();
			if (oidStringSet == null) {
				return false;
			}
			for (String oid : oidStringSet){
				if (oid.equals("2.5.4.188.75.79.65.76")){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
