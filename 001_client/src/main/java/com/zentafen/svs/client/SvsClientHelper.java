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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import org.apache.commons.pool.ObjectPool;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * Singleton over the SVS request protocol. Each call builds an XML request, sends it through the
 * shared socket pool and turns the reply into a result. That result is -1 when no complete reply
 * came, -2 when error_no is missing or unreadable, and otherwise the server's error_no, with 0 for
 * success. Host, timeouts and the streaming digest are shared by every caller of getInstance.
 */
public final class SvsClientHelper {
	// the algorithm supported
	public final static int DIGEST_ALGO_NONE = -1;
	/**
	 * These values select the local digest only. They are never written into a request, which
	 * always carries sign_type -1.
	 */
	public final static int DIGEST_ALGO_MD2 = 0;
	public final static int DIGEST_ALGO_MD5 = 1;
	public final static int DIGEST_ALGO_SHA1 = 2;

	// The max length of file
	public final static int MAX_FILE_SIZE = 40960;

	// Instance
	private final static SvsClientHelper hInst = new SvsClientHelper();

	/* Get the single-instance Object */
	public static SvsClientHelper getInstance() {
		return hInst;
	}

	// Whether the data is ciphered
	private boolean bDataCipher = false;

	// Max time of waiting the service response
	private int nMaxWaitTime = 5000;

	// Timeout of socket connection
	private int nSockTimeout = 1000;

	// Digest object
	private MessageDigest sAlga = null;

	// Flag of the api initialized
	private boolean bInitialized = false;

	// Info of the host
	private final THostInfoSt hostInfo = new THostInfoSt();

	/**
	 * The request headers differ only in msg_id, plus the XML declaration on the hash header;
	 * msg_sn is always 0.
	 */
	private final static String VERIFY_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1001</msg_id><msg_sn>0"
			+ "</msg_sn><version>1</version></msg_head>";

	private final static String VERIFY_LDAP_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1009</msg_id><msg_sn>0"
			+ "</msg_sn><version>1</version></msg_head>";

	private final static String VERIFY_SIGN_HASH_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg><msg_head><msg_type>0</msg_type><msg_id>1020</msg_id><msg_sn>0"
			+ "</msg_sn><version>1</version></msg_head>";

	private final static String VERIFY_CERT_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1002</msg_id><msg_sn>0"
			+ "</msg_sn><version>1</version></msg_head>";

	private final static String PKCS7_DATA_VERIFY_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1006</msg_id><msg_sn>0"
			+ "</msg_sn><version>1</version></msg_head>";

	private final static String PKCS7_DATA_DETACH_VERIFY_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1041</msg_id><msg_sn>0"
		+ "</msg_sn><version>1</version></msg_head>";

	/**
	 * Initialize the service' information
	 * 
	 * @param svrIP
	 *            the ip address of the service
	 * @param nPort
	 *            the port to listen for the service
	 * @param maxWaitTime
	 *            the max time(millisecond) to wait server
	 * @param bCipher
	 *            if cipher the data
	 * @param sockTimeout
	 *            the sock timeout value(millisecond)
	 * @return true if succeed otherwize return false
	 */
	public boolean initialize(String svrIP, int nPort, int maxWaitTime,
			boolean bCipher, int sockTimeout) {
		// Only address, port and cipher flag are compared. A repeated call that changes only
		// maxWaitTime or sockTimeout returns here and keeps the old values.
		if (bInitialized == true && svrIP != null
				&& svrIP.equals(hostInfo.getSvrIP())
				&& nPort == hostInfo.getPort() && bCipher == bDataCipher)
			return true;

		// Init info needed
		nMaxWaitTime = maxWaitTime;
		// The fields change before the pool is rebuilt. After a failed initialize they hold the
		// new address while bInitialized is false.
		nSockTimeout = sockTimeout;
		bDataCipher = bCipher;
		hostInfo.setSvrIP(svrIP);
		hostInfo.setPort(nPort);

		// Initialize the Socket Client
		try {
			// Prepare the pool Factory
			SockConnPoolFactory scpl = SockConnPoolFactory.getInstance();
			// Pooled connections to the previous address are discarded before the pool is set up
			// again, so later requests only reach the new server.
			scpl.destroy();
			scpl.initialize(hostInfo.getSvrIP(), hostInfo.getPort(),
					bDataCipher, nSockTimeout);

			System.out.println("Initialize svs client successfully.(" + hostInfo.getSvrIP() + ":" + hostInfo.getPort() + ")");
		} catch (Exception e) {
			bInitialized = false;
			return false;
		}

		bInitialized = true;
		return true;
	}

	/**
	 * To see if the application has been initialized
	 * 
	 * @throws SvsClientException
	 *             if failed
	 */
	private void initializeCheck() throws SvsClientException {
		// Every public request method calls this first. The digest and Base64 helpers work without
		// initialize.
		if (bInitialized == false)
			throw new SvsClientException(
					"Svs client api not initialize.",
					ErrorCode.ERR_NOT_INITIALIZED);
	}

	/**
	 * Initialize the waiting time of receiving echo message
	 * 
	 * @param nMaxTime
	 *            the max time to wait message
	 */
	public void setWaitTime(int nMaxTime) {
		// Read on every send, so the new wait applies to the next request.
		nMaxWaitTime = nMaxTime;
	}

	/**
	 * Reset the timeout of socket
	 * 
	 * @param nTimeout
	 *            the value of timeout (millisecond)
	 */
	public void setTimeout(int nTimeout) {
		// nSockTimeout is read only by initialize, where it is handed to the pool. A new value
		// reaches connections only after the next initialize that gets past the early return.
		nSockTimeout = nTimeout;
	}

	/**
	 * Send string data to the server and get the echo message
	 * 
	 * @param hostInfo
	 *            not used, the connection pool decides the server
	 * @param szData
	 *            the string data to send to the server
	 * @return the echo message received
	 */
	private String sendWithEcho(THostInfoSt hostInfo, String szData) {
		byte[] data = szData.getBytes();
		return sendWithEcho(hostInfo, data, data.length);
	}

	/**
	 * Send byte array data to the server and get the echo message
	 * 
	 * @param hostInfo
	 *            not used, the connection pool decides the server
	 * @param data
	 *            the byte array to send to the server
	 * @param len
	 *            the length of byte array to be send
	 * @return the echo message received
	 */
	private String sendWithEcho(THostInfoSt hostInfo, byte[] data, int len) {
		String szEcho = null;
		
		// Get the connection pool
		ObjectPool pool = SockConnPoolFactory.getInstance().getConnPool();
		
		// Borrow the Object
		TCPSockClient TCPClient = null;
		
		// Try up to three connections until a complete message is received
		int i; 
		// Up to three attempts, each on a connection borrowed from the pool, and a failed borrow
		// uses up an attempt. A connection goes back to the pool only after a reply ending in
		// "</msg>". A null or truncated reply invalidates it so it is not reused. After three
		// failures null is returned, which every caller reports as -1.
		for (i=0; i<3; i++) {
			try {
				TCPClient = (TCPSockClient) pool.borrowObject();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			
			try {
				szEcho = TCPClient.sendWithEcho(data, len, nMaxWaitTime);
				if (null == szEcho) {
					pool.invalidateObject(TCPClient);
					continue;
				} else if (szEcho.endsWith("</msg>")) {
					pool.returnObject(TCPClient);
					break;
				} else {
					// A reply that does not end in "</msg>" counts as incomplete. It is dropped
					// and its connection invalidated, so partial text never reaches the parsers.
					szEcho = null;
					pool.invalidateObject(TCPClient);
					continue;
				}
			} catch (Exception e) {
				try {
					pool.invalidateObject(TCPClient);
				} catch (Exception e1) {
				}
			}
		}
		
		return szEcho;
	}

	/**
	 * Perform signature verification on Base64 encoded original data
	 * 
	 * @param nSignType
	 *            the algorithm used to sign, in which -1 is original data
	 * @param nSignStyle
	 *            the style used to sign
	 * @param arrayOriginData
	 *            to be signed data
	 * @param nOriginLen
	 *            length of the origin data
	 * @param szB64Cert
	 *            Base64 encoded signer Certificate
	 * @param szB64SignedData
	 *            Base64 encoded signature data
	 * @param hostInfo
	 *            the signature verification Server location
	 * @return the result of the signature verification
	 * @throws SvsClientException
	 *             if the api is not initialized or failed to digest
	 */
	public int verifySign(int nSignType, int nSignStyle,
			byte[] arrayOriginData, int nOriginLen, String szB64Cert,
			String szB64SignedData, THostInfoSt hostInfo)
			throws SvsClientException {
		// Check whether the api has been initialized
		this.initializeCheck();

		// First to digest the data
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			// Nothing to digest
			break;
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			// Digest first and send result
			pDigest = this.digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}

		// Encode the data to Base64 string
		String szBase64OriginData = null;
		// For -1 the raw bytes are encoded. For 0, 1 and 2 the digest is encoded instead: 16 bytes
		// for MD2 and MD5, 20 for SHA-1. nSignType must be one of these four, since any other
		// value leaves pDigest null here.
		if (nSignType != DIGEST_ALGO_NONE) {
			// Send digest result
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}

		// Construct the message which will be send to server
		// The sign type sent is always -1
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_SIGN_MSG_HEAD); // header
		sb.append("<msg_body>"); // begin of body
		// sign_type is fixed at -1 because any hashing was done above. The server receives the
		// digest in origin_data as if it were the original data.
		sb.append("<sign_type>-1</sign_type>"); // sign type
		// The length is that of the Base64 text, not of the input bytes.
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>"); // end of body
		sb.append("</msg>"); // end of msg
		szBase64OriginData = null;

		byte[] data = sb.toString().getBytes();
		
		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Perform signature verification on Base64 encoded original data
	 * 
	 * @param nSignType
	 *            the algorithm used to sign, in which -1 is original data
	 * @param arrayOriginData
	 *            to be signed data
	 * @param nOriginLen
	 *            length of the origin data
	 * @param szFilter
	 *            Filter of certificate
	 * @param szB64SignedData
	 *            Base64 encoded signature data
	 * @param nCRLFlag
	 *            CRL flag
	 * @param hostInfo
	 *            the signature verification Server location
	 * @return the result of the signature verification
	 * @throws SvsClientException
	 *             if the api is not initialized or failed to digest
	 */
	public int verifyLdapSign(int nSignType, byte[] arrayOriginData,
			int nOriginLen, String szFilter, String szB64SignedData,
			int nCRLFlag, THostInfoSt hostInfo) throws SvsClientException {
		// Check whether the api has been initialized
		this.initializeCheck();

		// First to digest the data
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			// Nothing to digest
			break;
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			// Digest first and send result
			pDigest = this.digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}

		// Encode the data to Base64 string
		String szBase64OriginData = null;
		if (nSignType != DIGEST_ALGO_NONE) {
			// Send digest result
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}

		// Construct the message which will be send to server
		// The sign type sent is always -1
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_LDAP_SIGN_MSG_HEAD); // header
		sb.append("<msg_body>"); // begin of body
		sb.append("<sign_type>-1</sign_type>"); // sign type
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("<b64_cert>" + szFilter + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<crl_flag>" + nCRLFlag + "</crl_flag>");
		sb.append("<sign_algo>0</sign_algo>");
		sb.append("</msg_body>"); // end of body
		sb.append("</msg>"); // end of msg
		szBase64OriginData = null;

		byte[] data = sb.toString().getBytes();
		
		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Perform signature verification on Base64 encoded original data hash
	 * 
	 * @param nVerifyCertFlag
	 *            the flag of verify cert
	 * @param b64OriginDataHash
	 *            original data hash
	 * @param szB64Cert
	 *            Base64 encoded signer Certificate
	 * @param szB64SignedData
	 *            Base64 encoded signature data
	 * @return the result of the signature verification
	 * @throws SvsClientException
	 *             if the api is not initialized
	 */
	public int verifySignHash(int nVerifyCertFlag, String b64OriginDataHash,
			String szB64Cert, String szB64SignedData) throws SvsClientException {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Send base64 encoded origin data hash
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_SIGN_HASH_MSG_HEAD);
		sb.append("<msg_body>");
		// The hash, certificate and signature are placed in the message as given, with no check or
		// escaping.
		sb.append("<origin_data_hash>" + b64OriginDataHash
				+ "</origin_data_hash>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<verify_cert_flag>" + nVerifyCertFlag
				+ "</verify_cert_flag>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");
		// getBytes uses the platform default charset, although this header alone declares gb2312.
		// The Base64 fields are ASCII either way.
		byte[] data = sb.toString().getBytes();
		
		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Sends a bare error_no element rather than a full msg. The reply is still accepted only if it
	 * ends with "</msg>". The result is -1 when no reply came and -2 when error_no cannot be read.
	 */
	public int concurrencyTest(int id) throws SvsClientException {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Send a test message
		String testData = "<error_no>" + id + "</error_no>";
		String szEcho = this.sendWithEcho(hostInfo, testData);
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Perform certificate verification and signature on Base64 encoded original
	 * data
	 * 
	 * @param nSignType
	 *            the algorithm used to sign, in which -1 is original data
	 * @param nSignStyle
	 *            the style used to sign
	 * @param arrayOriginData
	 *            to be signed data
	 * @param nOriginLen
	 *            length of the origin data
	 * @param szB64Cert
	 *            Base64 encoded signer Certificate
	 * @param szB64SignedData
	 *            Base64 encoded signature data
	 * @param nFlagCRL
	 *            Flag of CRL
	 * @param hostInfo
	 *            the verify Server location
	 * @return the result of the verification
	 */
	public int verifyCertSign(int nSignType, int nSignStyle,
			byte[] arrayOriginData, int nOriginLen, String szB64Cert,
			String szB64SignedData, int nFlagCRL, THostInfoSt hostInfo)
			throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// First to digest the data
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			// Nothing to digest
			break;
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			// Digest first and send result
			pDigest = this.digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}

		// Encode the data to Base64 string
		String szBase64OriginData = null;
		if (nSignType != DIGEST_ALGO_NONE) {
			// Send digest result
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_CERT_SIGN_MSG_HEAD); // header
		sb.append("<msg_body>"); // begin of body
		// Same layout as verifySign with crl_flag added. Any digest is again sent as origin data
		// under sign_type -1.
		sb.append("<sign_type>-1</sign_type>"); // sign type
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<crl_flag>" + nFlagCRL + "</crl_flag>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// Parse the result of the echo
		return parseResultFromSvrEcho(szEcho);
	}

	/* PKCS7 Data verify */
	public int PKCS7DataVerify(String szPKCS7B64Data, byte[] arrayOriginData,
			int nOriginLen, THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Encode the data to Base64 string
		String szB64OriginData = arrayOriginData == null ? ""
				: new String(MyBase64.encode(arrayOriginData, nOriginLen));

		// A null arrayOriginData was encoded above as an empty string. origin_data_len is then 0
		// and nOriginLen is not used.
		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_VERIFY_MSG_HEAD); // header
		sb.append("<msg_body>"); // begin of body
		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// Parse the result of the echo
		return parseResultFromSvrEcho(szEcho);
	}
	
	
	/* PKCS7 Data Detached verify */
	public int PKCS7DataDetachVerify(String szPKCS7B64Data, byte[] arrayOriginData,
			int nOriginLen, THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// First to digest the data
		byte[] pDigest = null;
		// Detached verification always uses SHA-1, whatever algorithm the signer used.
		// arrayOriginData must not be null: digest then throws with ERR_INVALID_DATA.
		int nSignType = DIGEST_ALGO_SHA1;
		
		pDigest = this.digest(arrayOriginData, nOriginLen, nSignType);

		// Encode the data to Base64 string
		String szBase64OriginData = null;
		// Send digest result
		szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));

		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_DETACH_VERIFY_MSG_HEAD); // header
		sb.append("<msg_body>"); // begin of body
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");
		
		
		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// Parse the result of the echo
		return parseResultFromSvrEcho(szEcho);
	}

	
	/* Certificate verify */
	public int verifyCert(String szB64Cert, int nFlagOCSP, int nFlagCRL,
			THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1000</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body
		sb.append("<ocsp_flag>" + nFlagOCSP + "</ocsp_flag>"); // flag of OCSP
		sb.append("<crl_flag>" + nFlagCRL + "</crl_flag>"); // flag of CRL
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>"); // the certificate
																// need to be
																// checked
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// Parse the result of the echo
		return parseResultFromSvrEcho(szEcho);
	}

	/* Get Certificate information */
	public GetCertInfoSt getCertInfo(String szB64Cert, int nType,
			String szItemName, THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1004</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body
		sb.append("<type>" + nType + "</type>"); // type of the item
		sb.append("<item_name>" + szItemName + "</item_name>"); // name of the item
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>"); // the certificate
																// need to be
																// checked
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		GetCertInfoSt ret = new GetCertInfoSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setCertInfo(null);
			return ret;
		}

		// Parse the result of the echo
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setCertInfo(null);
			return ret;
		}

		// A reply with error_no 0 but no cert_info element still yields ret 0, with null
		// certificate info.
		String szCertInfo = this.getResultFromSvrEcho(szEcho, "cert_info");
		ret.setRet(0);
		ret.setCertInfo(szCertInfo);
		return ret;
	}

	//TSA验证
	public VerifyTimeSt verifyTime(String szB64Cert, String szStampStr,
			THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1003</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body
		sb.append("<signed_time>" + szStampStr + "</signed_time>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>"); // the certificate
																// need to be
																// checked
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		VerifyTimeSt ret = new VerifyTimeSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSrc(null);
			ret.setSrcLen(0);
			ret.setTime(null);
			return ret;
		}

		// Parse the result of the echo
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setSrc(null);
			ret.setSrcLen(0);
			ret.setTime(null);
			return ret;
		}

		// Parse the information of the returned signed info
		String szTime = this.getResultFromSvrEcho(szEcho, "time");
		// If a successful reply lacks origin_data, szOriginData is null and the getBytes call
		// below throws NullPointerException out of this method.
		String szOriginData = this.getResultFromSvrEcho(szEcho, "origin_data");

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
	 * PKCS#7 data signature
	 * 
	 * @param arrayOriginData
	 *            original data which will be signed
	 * @param nOriginDataLen
	 *            length of the origin data
	 * @param hostInfo
	 *            the server location
	 * @return result of PKCS#7 signature operation
	 */

	public PKCS7DataSignSt PKCS7DataSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1005</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body

		String szB64OriginData = new String(MyBase64.encode(arrayOriginData,
				nOriginDataLen));

		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);
			return ret;
		}

		// Parse the result of the echo
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setSignedData(null);
			return ret;
		}

		String szSignedData = this.getResultFromSvrEcho(szEcho, "signed_data");
		ret.setRet(0);
		ret.setSignedData(szSignedData);
		return ret;
	}

/**
	 * PKCS#7 data Detached signature
	 * 
	 * @param arrayOriginData
	 *            original data which will be signed
	 * @param nOriginDataLen
	 *            length of the origin data
	 * @param hostInfo
	 *            the server location
	 * @return result of PKCS#7 signature operation
	 */

	public PKCS7DataSignSt PKCS7DataDetachSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// First to digest the data
		byte[] pDigest = null;
		// Always SHA-1. The server receives the 20-byte digest in origin_data, never the data
		// itself.
		int nSignType = DIGEST_ALGO_SHA1;
		
		pDigest = this.digest(arrayOriginData, nOriginDataLen, nSignType);

		// Encode the data to Base64 string
		String szBase64OriginData = null;
		// Send digest result
		szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1040</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body


		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);
			return ret;
		}

		// Parse the result of the echo
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setSignedData(null);
			return ret;
		}

		String szSignedData = this.getResultFromSvrEcho(szEcho, "signed_data");
		ret.setRet(0);
		ret.setSignedData(szSignedData);
		return ret;
	}


	/**
	 * Sign original data
	 * 
	 * @param arrayOriginData
	 *            original data which will be signed
	 * @param nOriginDataLen
	 *            length of the origin data
	 * @param hostInfo
	 *            the server location
	 * @return result of signature operation
	 */
	public SignDataSt signData(byte[] arrayOriginData, int nOriginDataLen,
			THostInfoSt hostInfo) throws Exception {
		// Check whether the api has been initialized
		this.initializeCheck();

		// Generate message which will be sent
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>"); // begin of msg
		sb.append("<msg_head>"); // begin of msg head
		sb.append("<msg_type>0</msg_type>"); // type of message
		sb.append("<msg_id>1007</msg_id>"); // id of message
		sb.append("<msg_sn>0</msg_sn>"); // sequence number of message
		sb.append("<version>1</version>"); // version of message
		sb.append("</msg_head>"); // end of msg head
		sb.append("<msg_body>"); // begin of msg body

		String szB64OriginData = new String(MyBase64.encode(arrayOriginData,
				nOriginDataLen));
		sb.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>"); // len of data
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>"); // body
																			// of
																			// data
		sb.append("</msg_body>"); // end of msg body
		sb.append("</msg>"); // end of msg

		// Send and wait the reply from server
		String szEcho = this.sendWithEcho(hostInfo, sb.toString());
		SignDataSt ret = new SignDataSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setB64Cert(null);
			ret.setSignedData(null);
			return ret;
		}

		// Parse the result of the echo
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setB64Cert(null);
			ret.setSignedData(null);
			return ret;
		}

		// Parse the information of the returned signed info
		String szSignedData = this.getResultFromSvrEcho(szEcho, "signed_data");
		String szB64Cert = this.getResultFromSvrEcho(szEcho, "b64_cert");

		ret.setRet(0);
		ret.setB64Cert(szB64Cert);
		ret.setSignedData(szSignedData);
		return ret;
	}

	/**
	 * Parse the echo message and get the field value
	 * 
	 * @param szEcho
	 *            the echo message from service
	 * @param szField
	 *            the field name need parsed
	 * @return the field value if succeed, otherwise return null
	 */
	private String getResultFromSvrEcho(String szEcho, String szField) {
		if (szEcho == null || szField == null)
			return null;

		String szFieldValue = null;
		String beginTag = "<" + szField + ">";
		String endTag = "</" + szField + ">";

		try {
			int nBeginIndex = szEcho.indexOf(beginTag);
			int nEndIndex;
			if (nBeginIndex == -1) {
				szFieldValue = null;
			} else {
				nBeginIndex += beginTag.length();
				nEndIndex = szEcho.indexOf(endTag, nBeginIndex);
				// If the end tag is missing, indexOf gives -1 and substring throws, so the result
				// is null. Only the first occurrence of the field is read, and its text is
				// returned as it stands, with no entity decoding.
				szFieldValue = szEcho.substring(nBeginIndex, nEndIndex);
			}
		} catch (Exception e) {
			szFieldValue = null;
		}

		return szFieldValue;
	}

	/**
	 * Parse the error no from the echo message
	 * 
	 * @param szEcho
	 *            the echo message from server
	 * @return the error no if succeed, otherwise return -2
	 */
	private int parseResultFromSvrEcho(String szEcho) {
		if (szEcho == null)
			return -2;

		int nRet = -2;
		try {
			int nBeginIndex = szEcho.indexOf("<error_no>");
			int nEndIndex;
			if (nBeginIndex == -1) {
				nRet = -2;
			} else {
				nBeginIndex += "<error_no>".length();
				nEndIndex = szEcho.indexOf("</error_no>",
						nBeginIndex);
				// Only the first error_no element counts. A missing start tag, a missing end tag
				// (substring then throws) or a non-numeric value all give -2. This keeps it apart
				// from the -1 that callers return when no complete reply arrived.
				nRet = Integer.parseInt(szEcho.substring(nBeginIndex, nEndIndex));
			}

		} catch (Exception e) {
			nRet = -2;
		}

		return nRet;
	}

	/**
	 * Get the SHA1 digest data
	 * 
	 * @param szFileName
	 *            the file name to be digested
	 * @return the digested data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	public byte[] digestWithSha1(String szFileName) throws SvsClientException {
		byte[] pDigest = null;

		if (szFileName == null) {
			throw new SvsClientException("Cann't find the file: " + szFileName,
					ErrorCode.ERR_FILE_NOT_FOUND);
		}

		File file = null;
		FileInputStream fis = null;
		try {
			byte[] buff = new byte[1024];
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			file = new File(szFileName);
			fis = new FileInputStream(file);
			int len;
			while (true) {
				len = fis.read(buff);
				if (len == 0 || len == -1)
					break;
				alga.update(buff, 0, len);
			}
			// The stream is closed here and again in finally. Closing a FileInputStream a second
			// time has no effect.
			fis.close();
			pDigest = alga.digest();
			// Free the object
			alga = null;
		} catch (FileNotFoundException e1) {
			throw new SvsClientException("Can't find the file '" + szFileName
					+ "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException e2) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (NoSuchAlgorithmException e3) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (Exception e5) {
				}
			}
		}

		return pDigest;
	}

	/**
	 * Get the SHA1 digest data
	 * 
	 * @param srcData
	 *            original data
	 * @param srcLen
	 *            length of the original data
	 * @return the digested data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	public byte[] digestWithSha1(byte[] srcData, int srcLen)
			throws SvsClientException {
		byte[] pDigest = null;

		// A zero length is rejected here, whereas the private digest accepts it. A srcLen beyond
		// the array makes update throw, reported as ERR_OTHER.
		if (srcData == null || srcLen == 0) {
			throw new SvsClientException("Invalid input data",
					ErrorCode.ERR_INVALID_DATA);
		}

		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");
			alga.update(srcData, 0, srcLen);
			pDigest = alga.digest();
			// Free the object
			alga = null;

		} catch (NoSuchAlgorithmException e3) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/**
	 * Initialize the digest object
	 * 
	 * @param nAlgo
	 *            the algorithm to be used for digest
	 * @throws SvsClientException
	 *             if not support the algorithm
	 */
	public void beginDigest(int nAlgo) throws SvsClientException {
		String algoName = "";
		try {
			switch (nAlgo) {
			case DIGEST_ALGO_MD2:
				algoName = "MD2";
				break;
			case DIGEST_ALGO_MD5:
				algoName = "MD5";
				break;
			case DIGEST_ALGO_SHA1:
				algoName = "SHA-1";
				break;
			default:
				algoName = "";
				break;
			}
			// sAlga belongs to the singleton. Every caller of beginDigest, update and digest
			// shares one digest state, and a second beginDigest replaces the first.
			sAlga = MessageDigest.getInstance(algoName);

		} catch (NoSuchAlgorithmException e3) {
			throw new SvsClientException("The " + algoName
					+ " algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}
	}

	/**
	 * Update the digest data with new original data
	 * 
	 * @param srcData
	 *            the new original data will be digested
	 * @param srcLen
	 *            the length of the original data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	public void update(byte[] srcData, int srcLen) throws SvsClientException {
		try {
			// Before beginDigest or after endDigest sAlga is null. The NullPointerException is
			// caught and reported as ERR_OTHER.
			sAlga.update(srcData, 0, srcLen);
		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		}
	}

	/**
	 * Get the digested data
	 * 
	 * @return the digested data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	public byte[] digest() throws SvsClientException {
		byte[] pDigest = null;
		try {
			// MessageDigest.digest resets the object, so further update calls start a new digest
			// with the same algorithm until endDigest.
			pDigest = sAlga.digest();
		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/**
	 * End of the digest, destroy the object
	 */
	public void endDigest() {
		sAlga = null;
	}

	/**
	 * Digest the content of the specified file
	 * 
	 * @param szFileName
	 *            the file name
	 * @param nAlgo
	 *            the algorithm to digest
	 * @return the digested data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	public byte[] digestFile(String szFileName, int nAlgo)
			throws SvsClientException {
		byte[] pDigest = null;

		if (szFileName == null)
			throw new SvsClientException("Can't find the file: " + szFileName,
					ErrorCode.ERR_FILE_NOT_FOUND);
		// Checked before the file is opened, so an unsupported algorithm surfaces with
		// ERR_ALGO_NOT_SUPPORTED and is not rewrapped.
		if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5
				&& nAlgo != DIGEST_ALGO_MD2)
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);

		File file = null;
		FileInputStream fis = null;
		try {
			byte[] buff = new byte[1024];
			MessageDigest alga = null;

			// Any SvsClientException thrown in these branches is inside the outer try. The catch
			// (Exception) below rewraps it with ERR_OTHER, so callers do not see the
			// algorithm-specific code.
			if (nAlgo == DIGEST_ALGO_SHA1) {
				try {
					alga = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.",
							ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) {
				try {
					alga = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.",
							ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) {
				try {
					alga = MessageDigest.getInstance("MD2");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.",
							ErrorCode.ERR_MD2_NOT_SUPPORTED);
				}
			}

			file = new File(szFileName);
			fis = new FileInputStream(file);
			int len;
			while (true) {
				len = fis.read(buff);
				if (len == 0 || len == -1)
					break;
				alga.update(buff, 0, len);
			}
			fis.close();
			pDigest = alga.digest();
			// Free the resource;
			alga = null;

		} catch (FileNotFoundException e1) {
			throw new SvsClientException("Can't find the file '" + szFileName
					+ "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException e2) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (Exception e5) {
				}
			}
		}

		return pDigest;
	}

	/**
	 * Digest the original data
	 * 
	 * @param srcData
	 *            the original data to be digested
	 * @param srcLen
	 *            the length of the original data
	 * @param nAlgo
	 *            the algorithm to be used for the digest
	 * @return the digested data
	 * @throws SvsClientException
	 *             if failed to digest
	 */
	private byte[] digest(byte[] srcData, int srcLen, int nAlgo)
			throws SvsClientException {
		byte[] pDigest = null;

		// srcLen is not checked against the array. A value past its end makes update throw, which
		// is rethrown as ERR_OTHER.
		if (srcData == null)
			throw new SvsClientException("Invalid input data",
					ErrorCode.ERR_INVALID_DATA);
		if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5
				&& nAlgo != DIGEST_ALGO_MD2)
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);

		try {
			MessageDigest alga = null;

			// As in digestFile, a SvsClientException from these branches is caught below and
			// rethrown with ERR_OTHER.
			if (nAlgo == DIGEST_ALGO_SHA1) {
				try {
					alga = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.",
							ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) {
				try {
					alga = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.",
							ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) {
				try {
					alga = MessageDigest.getInstance("MD2");
				} catch (NoSuchAlgorithmException e3) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.",
							-1005);
				}
			} else {
				throw new SvsClientException("The algorithm is not supproted",
						ErrorCode.ERR_ALGO_NOT_SUPPORTED);
			}

			alga.update(srcData, 0, srcLen);
			pDigest = alga.digest();
			// Free the resource
			alga = null;

		} catch (Exception e4) {
			throw new SvsClientException("Failed to digest. reason: "
					+ e4.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/**
	 * Sign the content of the specified file and also specify the algorithm
	 * 
	 * @param nSignType
	 *            the algorithm used to sign(-1 means sign the original data
	 *            directly)
	 * @param szFileName
	 *            the file name to be signed
	 * @param nSignAlgo
	 *            the real algorithm to sign
	 * @param hostInfo
	 *            the server location
	 * @return the signature result
	 * @throws Exception
	 *             if failed to sign
	 */
	public SignDataSt signFile(int nSignType, String szFileName, int nSignAlgo,
			THostInfoSt hostInfo) throws Exception {
		if (nSignType == SvsClientHelper.DIGEST_ALGO_NONE) {
			File file = null;
			FileInputStream fis = null;
			int nOff = 0;
			// Buffer of MAX_FILE_SIZE bytes (40960 = 40 × 1024). Only the first nOff bytes are
			// sent. Files signed or verified through a digest have no size limit here.
			byte[] buff = new byte[SvsClientHelper.MAX_FILE_SIZE];

			try {
				file = new File(szFileName);
				// A missing file has length 0 and passes this check. The FileInputStream below
				// then reports it as ERR_FILE_NOT_FOUND.
				if (file.length() > SvsClientHelper.MAX_FILE_SIZE) {
					throw new SvsClientException(
							"The file size exceeds the max size",
							ErrorCode.ERR_FILE_OVER_SIZE);
				}

				fis = new FileInputStream(file);
				int len;
				while (true) {
					// The requested length shrinks as the buffer fills. Once nOff reaches 40960
					// the length asked for is 0 and read returns 0, which ends the loop; this is
					// why 0 is tested as well as -1. If the file grew after the size check, only
					// its first 40960 bytes are used.
					len = fis.read(buff, nOff,
							SvsClientHelper.MAX_FILE_SIZE - nOff);
					if (len == 0 || len == -1)
						break;
					nOff += len;
				}
				fis.close();
				return this.signData(buff, nOff, hostInfo);
			} catch (FileNotFoundException e1) {
				throw new SvsClientException("Can't find the file '"
						+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException e2) {
				throw new SvsClientException("Failed to read the file.",
						ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException e3) {
				throw e3;
			} catch (Exception e4) {
				throw new SvsClientException("Failed to digest. reason: "
						+ e4.toString(), ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (Exception e5) {
					}
				}
			}
		} else {
			// nSignType picks the digest algorithm. The digest is then passed to signData as the
			// data to sign, so the server signs the hash, not the file.
			byte[] pDigest = this.digestFile(szFileName, nSignType);
			if (pDigest == null) {
				if (nSignAlgo == SvsClientHelper.DIGEST_ALGO_SHA1) {
					throw new SvsClientException("SHA1 algorithm failed",
							ErrorCode.ERR_SHA1_FAILED);
				} else if (nSignAlgo == SvsClientHelper.DIGEST_ALGO_MD5) {
					throw new SvsClientException("MD5 algorithm failed",
							ErrorCode.ERR_MD5_FAILED);
				} else {
					throw new SvsClientException("Digest algorithm failed",
							ErrorCode.ERR_DIGEST_ALGO_FAILED);
				}
			}

			return this.signData(pDigest, pDigest.length, hostInfo);
		}
	}

	/**
	 * Verify the content of the specified file and also specify the algorithm
	 * 
	 * @param nSignType
	 *            the algorithm used to sign(-1 means sign the original data
	 *            directly)
	 * @param nSignAlgo
	 *            the real algorithm to sign
	 * @param szFileName
	 *            the file name to be verified
	 * @param szB64Cert
	 *            Base64 encoded signer Certificate
	 * @param szB64SignedData
	 *            Base64 encoded signature data
	 * @param nVerifyFlag
	 *            Flag of verify
	 * @param hostInfo
	 *            the server location
	 * @return the verification result
	 * @throws Exception
	 *             if failed to verify
	 */
	public int verifyFile(int nSignType, int nSignAlgo, String szFileName,
			String szB64Cert, String szB64SignedData, int nVerifyFlag,
			THostInfoSt hostInfo) throws Exception {
		if (nSignType == SvsClientHelper.DIGEST_ALGO_NONE) {
			File file = null;
			FileInputStream fis = null;
			int nOff = 0;
			byte[] buff = new byte[SvsClientHelper.MAX_FILE_SIZE];

			try {
				file = new File(szFileName);
				if (file.length() > SvsClientHelper.MAX_FILE_SIZE) {
					throw new SvsClientException(
							"The file size exceeds the max size",
							ErrorCode.ERR_FILE_OVER_SIZE);
				}

				fis = new FileInputStream(file);
				int len;
				while (true) {
					len = fis.read(buff, nOff,
							SvsClientHelper.MAX_FILE_SIZE - nOff);
					if (len == 0 || len == -1)
						break;
					nOff += len;
				}
				fis.close();
				// DIGEST_ALGO_NONE makes verifyCertSign send the buffer without hashing. nSignAlgo
				// travels as sign_stytle and nVerifyFlag as crl_flag.
				return this.verifyCertSign(SvsClientHelper.DIGEST_ALGO_NONE,
						nSignAlgo, buff, nOff, szB64Cert, szB64SignedData,
						nVerifyFlag, hostInfo);
			} catch (FileNotFoundException e1) {
				throw new SvsClientException("Can't find the file '"
						+ szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException e2) {
				throw new SvsClientException("Failed to read the file.",
						ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException e3) {
				throw e3;
			} catch (Exception e4) {
				throw new SvsClientException("Failed to digest. reason: "
						+ e4.toString(), ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
						fis = null;
					} catch (Exception e5) {
					}
				}
			}
		} else {
			byte[] pDigest = this.digestFile(szFileName, nSignType);
			if (pDigest == null) {
				if (nSignAlgo == SvsClientHelper.DIGEST_ALGO_SHA1) {
					throw new SvsClientException("SHA1 algorithm failed",
							ErrorCode.ERR_SHA1_FAILED);
				} else if (nSignAlgo == SvsClientHelper.DIGEST_ALGO_MD5) {
					throw new SvsClientException("MD5 algorithm failed",
							ErrorCode.ERR_MD5_FAILED);
				} else {
					throw new SvsClientException("Digest algorithm failed",
							ErrorCode.ERR_DIGEST_ALGO_FAILED);
				}
			}

			// Passed as DIGEST_ALGO_NONE so the file digest computed above is not hashed a second
			// time.
			return this.verifyCertSign(SvsClientHelper.DIGEST_ALGO_NONE,
					nSignAlgo, pDigest, pDigest.length, szB64Cert,
					szB64SignedData, nVerifyFlag, hostInfo);
		}
	}
	
	public OriginData verifySignPkcs7Ex(String szPkcs7B64)
	{
		String contentString;
		try {
			// Base64 text is ASCII, so the character count equals the length of the byte array
			// from getBytes.
			byte[] decodedP7 = this.base64Decode(szPkcs7B64.getBytes(), szPkcs7B64.length());
			PKCS7 pkcs7 = new PKCS7(decodedP7);

			// Only the first certificate and the first signer are used. Any further ones are
			// ignored.
			X509Certificate[] certs = pkcs7.getCertificates();
			byte[] derCertificate = certs[0].getEncoded();
			String certificate = new String(MyBase64.encode(derCertificate, derCertificate.length));
			
			byte[] contentBytes = pkcs7.getContentInfo().getContentBytes();
			// ISO-8859-1 maps each byte to exactly one char, so the content survives the
			// conversion to String whatever its real encoding.
			contentString = new String(contentBytes, "iso8859-1");
			// The content is hashed here with SHA-1. The server then checks the signer's encrypted
			// digest against this hash through verifySignHash, with verify_cert_flag 0.
			byte[] hashedContentBytes = this.digestWithSha1(contentBytes,  contentBytes.length);
			String b64HashContent = new String(MyBase64.encode(hashedContentBytes, hashedContentBytes.length));
			
			SignerInfo[] signerInfos = pkcs7.getSignerInfos();
			byte[] signedData =  signerInfos[0].getEncryptedDigest();
			String b64SignedData = new String(MyBase64.encode(signedData, signedData.length));
			
			// A non-zero result, including -1 for no reply, gives null, as does any exception
			// above.
			if (this.verifySignHash(0, b64HashContent, certificate, b64SignedData) != 0)
			    return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		
		return new OriginData(contentString);
	}
	
	public byte[] base64Encode(byte[] originData, int len)
	{
		return MyBase64.encode(originData, len);
	}
	
	public byte[] base64Decode(byte[] base64Data, int len)
	{
		return MyBase64.decode(base64Data, len);
	}
}
