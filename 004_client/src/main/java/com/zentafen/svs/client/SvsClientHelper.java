/*
 * A single shared client builds XML request messages for a signing and verification server, sends
 * them over pooled UDP socket clients, and reads an integer result or text fields back out of each
 * reply. initialize must run first: it stores the host, port, cipher flag and timeouts and
 * rebuilds the shared connection pool, and each request passes initializeCheck before it is sent.
 * A request flows from a public method through optional local hashing and Base64 encoding into
 * sendWithEcho, then through parseResultFromSvrEcho and getResultFromSvrEcho. Other methods
 * compute MD2, MD5 or SHA-1 digests locally, and the PKCS#7 helpers read certificates and signer
 * data out of a signature before or without any server call.
 */
package com.zentafen.svs.client;

import com.zentafen.svs.client.socket.SockConnPoolFactory;
import com.zentafen.svs.client.socket.UdpSockClient;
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
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import org.apache.commons.pool.ObjectPool;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * 传输系统客户端类
 * @role: 封装了与服务端交互的功能函数
 */
public final class SvsClientHelper {
	/**
	 * Digest codes accepted by the verify and digest methods. DIGEST_ALGO_NONE makes callers send
	 * or sign the raw bytes instead of a hash. The other three map to the MessageDigest names MD2,
	 * MD5 and SHA-1.
	 */
	public final static int DIGEST_ALGO_NONE = -1; // 不进行摘要
	public final static int DIGEST_ALGO_MD2 = 0; // 采用 MD2 算法进行摘要
	public final static int DIGEST_ALGO_MD5 = 1; // 采用 MD5 算法进行摘要
	public final static int DIGEST_ALGO_SHA1 = 2; // 采用 SHA-1 算法进行摘要
	/**
	 * 10 * 1024 * 4 = 40960 bytes. With DIGEST_ALGO_NONE, signFile and verifyFile read the whole
	 * file into a buffer of exactly this size and reject any file longer than that.
	 */
	public final static int MAX_FILE_SIZE = 10 * 1024 * 4; //传入的文件最大长度为40k

	/**
	 * Eager singleton: all callers share this one instance. Its configuration fields and the
	 * streaming digest state in sAlga are therefore shared as well.
	 */
	private static final SvsClientHelper hInst = new SvsClientHelper();

	public static SvsClientHelper getInstance() {
		return hInst;
	}

	// 保护内部变量(3个)
	private boolean bDataCipher = false;
	/**
	 * Reply wait passed to each UdpSockClient.sendWithEcho call. setWaitTime changes it for the
	 * next request without touching the pool.
	 */
	private int nMaxWaitTime = 5000;
	/**
	 * Socket timeout handed to the connection pool. It is read only in initialize, so a value set
	 * through setTimeout takes effect the next time the pool is rebuilt.
	 */
	private int nSockTimeout = 1000;
	// end

	// 私有变量
	private MessageDigest sAlga = null;
	/**
	 * Set by initialize and checked by initializeCheck. Nothing clears it, so once true the server
	 * methods stay usable for the life of the process.
	 */
	private boolean bInitialized = false;

	// 服务器IP和端口信息
	private final THostInfoSt hostInfo = new THostInfoSt();
	/**
	 * 消息模版
	 */
	private static final String VERIFY_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1001</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	/**
	 * The header templates differ only in msg_id, except the hash variant, which also starts with
	 * an XML declaration. Each is followed by a msg_body built by the matching method and closed
	 * with </msg>.
	 */
	private static final String VERIFY_LDAP_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1009</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	private static final String VERIFY_SIGN_HASH_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg><msg_head><msg_type>0</msg_type><msg_id>1020</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	private static final String VERIFY_CERT_SIGN_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1002</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	private static final String PKCS7_DATA_VERIFY_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1006</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	private static final String PKCS7_DATA_DETACH_VERIFY_MSG_HEAD = "<msg><msg_head><msg_type>0</msg_type><msg_id>1041</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";

	/**
	 * 证书三要素宏定义
	 */
	public static final short CERT_SUBJECT = 1;
	public static final short CERT_ISSUER = 2;
	public static final short CERT_SN = 3;

	/**
	 * Items 4 and 5 return the certificate validity dates formatted by Date.toLocaleString, so the
	 * text depends on the JVM's default locale and time zone.
	 */
	public static final short CERT_NOT_BEFORE_LOCALE = 4;
	public static final short CERT_NOT_AFTER_LOCALE = 5;

	/**
	 * 方法: 初始化SVS客户端
	 * 
	 * @param svrIP
	 *            服务器IP地址
	 * @param nPort
	 *            服务器端口
	 * @param maxWaitTime
	 *            最大等待时间
	 * @param bCipher
	 *            是否加密
	 * @param sockTimeout
	 *            连接超时
	 * @return 是否初始化成功
	 */
	public boolean initialize(String svrIP, int nPort, int maxWaitTime,
			boolean bCipher, int sockTimeout) {
		// Reinitialization is skipped only when host, port and cipher flag all match the stored
		// ones. maxWaitTime and sockTimeout are not compared, so a repeat call that changes only
		// those two returns true without storing them.
		if (bInitialized && (svrIP != null)
				&& (svrIP.equals(hostInfo.getSvrIP()))
				&& (nPort == hostInfo.getPort()) && (bCipher == bDataCipher)) {
			return true;
		}

		nMaxWaitTime = maxWaitTime;
		nSockTimeout = sockTimeout;
		bDataCipher = bCipher;

		hostInfo.setSvrIP(svrIP);
		hostInfo.setPort(nPort);

		// Destroying before reinitializing replaces whatever pool the earlier settings produced.
		// sendWithEcho borrows all its connections from this pool, so the host, port, cipher flag
		// and timeout given here decide where and how every later request goes.
		SockConnPoolFactory scpl = SockConnPoolFactory.getInstance();
		scpl.destroy();
		scpl.initialize(hostInfo.getSvrIP(), hostInfo.getPort(), bDataCipher,
				nSockTimeout);

		// The message goes to standard output only on a real rebuild, not on the early return
		// above.
		System.out.println("Initialize svs client successfully.(" + hostInfo.getSvrIP() + ":" + hostInfo.getPort() + ")");
		// Set only after the pool has been rebuilt, so initializeCheck lets no request through
		// before a pool exists for it.
		bInitialized = true;

		return true;
	}

	/**
	 * 方法: 检查进行初始化
	 * 
	 * @throws SvsClientException
	 *             Api未初始化
	 */
	private void initializeCheck() throws SvsClientException {
		// Called at the start of each request method, so an uninitialized client fails with
		// ERR_NOT_INITIALIZED before any message is built.
		if (!bInitialized) {
			throw new SvsClientException("Svs client api not initialize.",
					ErrorCode.ERR_NOT_INITIALIZED);
		}
	}

	/**
	 * 方法: 设置超时时间
	 * 
	 * @param nMaxTime
	 *            最大等待时间
	 */
	public void setWaitTime(int nMaxTime) {
		nMaxWaitTime = nMaxTime;
	}

	/**
	 * 方法: 设置和svs通信过程中的超时
	 * 
	 * @param nTimeout
	 *            超时时间
	 */
	public void setTimeout(int nTimeout) {
		nSockTimeout = nTimeout;
	}

	/**
	 * 方法: 发送消息和接收回显
	 * 
	 * @param hostInfo
	 *            服务器IP和端口信息
	 * @param szData
	 *            待发送数据
	 * @return 服务器端的回显信息
	 */
	private String sendWithEcho(THostInfoSt hostInfo, String szData) {
		// getBytes uses the platform default charset, so any non-ASCII text in the message is
		// encoded according to the JVM's default encoding.
		byte[] data = szData.getBytes();
		return sendWithEcho(hostInfo, data, data.length);
	}

	/**
	 * 方法: 发送消息和接收回显
	 * 
	 * @param hostInfo
	 *            服务器IP和端口信息
	 * @param data
	 *            待发送数据
	 * @param len
	 *            数据长度
	 * @return 服务器端的回显信息
	 */
	private String sendWithEcho(THostInfoSt hostInfo, byte[] data, int len) {
		String szEcho = null;

		// The hostInfo argument is not read here. The destination comes from the pool that
		// initialize configured, so passing a different THostInfoSt to the public methods does not
		// change which server is contacted.
		ObjectPool pool = SockConnPoolFactory.getInstance().getConnPool();
		UdpSockClient udpClient = null;
		try {
			// A failed borrow is printed and reported as null. Each caller maps null to a -1
			// result.
			udpClient = (UdpSockClient) pool.borrowObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// 最多尝试3次, 直到收到非空回显
		for (int n = 0; n < 3; n++) {
			// Up to three attempts on the same borrowed client, each waiting up to nMaxWaitTime.
			// The loop stops on the first non-empty reply. If all three replies are empty, the
			// empty string is returned rather than null, and parseResultFromSvrEcho then yields
			// -2.
			szEcho = udpClient.sendWithEcho(data, len, nMaxWaitTime);
			if (szEcho != null && szEcho.length() > 0) {
				break;
			}
		}

		// The client goes back to the pool whatever the attempts returned. A failure while
		// returning it is ignored.
		try {
			pool.returnObject(udpClient);
		} catch (Exception e) {
		}

		return szEcho;
	}

	/**
	 * Verifies a signature through the server. The data is hashed locally when nSignType is MD2,
	 * MD5 or SHA-1, and otherwise sent as it is; in both cases it is Base64-encoded into
	 * origin_data. Returns the server's error_no, -1 when no reply arrives, or -2 when the reply
	 * has no readable error_no.
	 */
	public int verifySign(int nSignType, int nSignStyle,
			byte[] arrayOriginData, int nOriginLen, String szB64Cert,
			String szB64SignedData, THostInfoSt hostInfo)
			throws SvsClientException {
		// 初始化检测
		initializeCheck();

		// 先进行摘要
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			break;
		case DIGEST_ALGO_MD2:
		case DIGEST_ALGO_MD5:
		case DIGEST_ALGO_SHA1:
			pDigest = digest(arrayOriginData, nOriginLen, nSignType);
			break;
		default:
			break;
		}
		// For DIGEST_ALGO_NONE pDigest stays null and only the first nOriginLen bytes of
		// arrayOriginData are encoded. For the three hash codes the encoded value is the digest.
		String szBase64OriginData = null;
		if (nSignType != DIGEST_ALGO_NONE) {
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}

		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		// sign_type is sent as -1 whatever nSignType was. The chosen digest shows only in what
		// origin_data contains.
		sb.append("<sign_type>-1</sign_type>"); // 进行多种摘要算法的签名
		// origin_data_len counts Base64 characters, not raw bytes. For example, a 20-byte SHA-1
		// digest encodes to 28 characters in standard Base64, so 28 is sent.
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>");
		sb.append("</msg>");
		szBase64OriginData = null;
		byte[] data = sb.toString().getBytes();

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}
		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Same flow as verifySign under a different header. szFilter travels in the b64_cert element,
	 * and crl_flag plus a fixed sign_algo of 0 take the place of the sign style element.
	 */
	public int verifyLdapSign(int nSignType, byte[] arrayOriginData,
			int nOriginLen, String szFilter, String szB64SignedData,
			int nCRLFlag, THostInfoSt hostInfo) throws SvsClientException {
		// 初始化检测
		initializeCheck();

		// 先进行摘要
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			break;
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

		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_LDAP_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>"); // 进行多种摘要算法的签名
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szFilter + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<crl_flag>" + nCRLFlag + "</crl_flag>");
		sb.append("<sign_algo>0</sign_algo>");
		sb.append("</msg_body>");
		sb.append("</msg>");
		szBase64OriginData = null;
		byte[] data = sb.toString().getBytes();

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}
		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * 方法: 验证签名(使用原文摘要)
	 * 
	 * @param nVerifyCertFlag
	 *            是否需要验证证书
	 * @param b64OriginDataHash
	 *            原文摘要
	 * @param szB64Cert
	 *            签名证书
	 * @param szB64SignedData
	 *            签名值
	 * @return 验证结果(0表示验证通过)
	 * @throws SvsClientException
	 */
	public int verifySignHash(int nVerifyCertFlag, String b64OriginDataHash,
			String szB64Cert, String szB64SignedData) throws SvsClientException {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		// The hash is sent exactly as given, with no local hashing or encoding, so
		// b64OriginDataHash must already be Base64 text. The request goes through the hostInfo
		// field. verifySignPkcs7Ex uses this method as its server step.
		sb.append(VERIFY_SIGN_HASH_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_hash>" + b64OriginDataHash + "</origin_data_hash>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<verify_cert_flag>" + nVerifyCertFlag + "</verify_cert_flag>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		byte[] data = sb.toString().getBytes();

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, data, data.length);
		if (szEcho == null) {
			return -1;
		}
		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * 接口客户端并发连接数测试函数
	 * 
	 * @return
	 * @throws SvsClientException
	 */
	public int concurrencyTest(int id) throws SvsClientException {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
		String testData = "<error_no>" + id + "</error_no>";

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, testData);
		// The payload is only an error_no element holding id, with no message header. If the reply
		// repeats that element, parseResultFromSvrEcho gives back id. Otherwise the result is the
		// server's code, or -1 when nothing arrives.
		if (szEcho == null) {
			return -1;
		}
		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Works like verifySign, but with its own header and a crl_flag element placed between
	 * b64_cert and signed_data. verifyFile calls it with DIGEST_ALGO_NONE and bytes it has already
	 * hashed, so no second digest is taken here.
	 */
	public int verifyCertSign(int nSignType, int nSignStyle,
			byte[] arrayOriginData, int nOriginLen, String szB64Cert,
			String szB64SignedData, int nFlagCRL, THostInfoSt hostInfo)
			throws Exception {
		// 初始化检查
		initializeCheck();

		// 先进行摘要
		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_NONE:
			break;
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

		// 构造XML消息

		StringBuffer sb = new StringBuffer();
		sb.append(VERIFY_CERT_SIGN_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>"); // 进行多种摘要算法的签名
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
		sb.append("<crl_flag>" + nFlagCRL + "</crl_flag>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<sign_stytle>" + nSignStyle + "</sign_stytle>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}
		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Sends the Base64 PKCS#7 signature together with the Base64 original data. A null
	 * arrayOriginData is sent as an empty origin_data with a length of 0, and nOriginLen is then
	 * ignored.
	 */
	public int PKCS7DataVerify(String szPKCS7B64Data, byte[] arrayOriginData,
			int nOriginLen, THostInfoSt hostInfo) throws Exception {
		// 初始化检查
		initializeCheck();

		String szB64OriginData = arrayOriginData == null ? "" : new String(
				MyBase64.encode(arrayOriginData, nOriginLen));
		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_VERIFY_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szB64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Hashes the whole stream with SHA-1 in 2048-byte reads and sends only the digest next to the
	 * detached signature. The stream is read to its end but not closed here; the caller keeps
	 * ownership of it.
	 */
	public int PKCS7FileDetachVerify(String szPKCS7B64Data, InputStream fin)
			throws Exception {
		// 初始化检测
		initializeCheck();

		// 先进行文件摘要(digest)
		byte[] pDigest = null;
		byte[] buff = new byte[2048];
		int len;
		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			// The loop ends at end of stream (-1) or on a read that returns 0 bytes.
			while ((len = fin.read(buff)) != 0 && len != -1) {
				alga.update(buff, 0, len);
			}

			pDigest = alga.digest();
		} catch (IOException ioEx) {
			// Read failures become ERR_FILE_IO. Anything else, including a missing SHA-1
			// implementation, falls to the next catch as ERR_OTHER.
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(),
					ErrorCode.ERR_OTHER);
		}
		String szBase64OriginData = null;
		szBase64OriginData = new String(MyBase64
				.encode(pDigest, pDigest.length));

		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_DETACH_VERIFY_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Byte-array counterpart of PKCS7FileDetachVerify. It hashes the first nOriginLen bytes with
	 * SHA-1 through digest and sends the same detached-verify header.
	 */
	public int PKCS7DataDetachVerify(String szPKCS7B64Data,
			byte[] arrayOriginData, int nOriginLen, THostInfoSt hostInfo)
			throws Exception {
		// 初始化检测
		initializeCheck();

		// 先进行摘要
		byte[] pDigest = null;
		int nSignType = DIGEST_ALGO_SHA1;
		pDigest = digest(arrayOriginData, nOriginLen, nSignType);

		String szBase64OriginData = null;
		szBase64OriginData = new String(MyBase64
				.encode(pDigest, pDigest.length));
		// 构造XML消息

		StringBuffer sb = new StringBuffer();
		sb.append(PKCS7_DATA_DETACH_VERIFY_MSG_HEAD);
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<signed_data>" + szPKCS7B64Data + "</signed_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Asks the server to check a certificate. Both flags are passed through as given. The result
	 * is the server's error_no, -1 on no reply, or -2 on an unreadable reply.
	 */
	public int verifyCert(String szB64Cert, int nFlagOCSP, int nFlagCRL,
			THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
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

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		// 解析回显中的返回值
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * Returns ret -1 with no info when nothing comes back, or the server's non-zero error_no with
	 * no info. Otherwise it returns ret 0 with the text inside cert_info; that text is null if the
	 * reply lacks the element.
	 */
	public GetCertInfoSt getCertInfo(String szB64Cert, int nType,
			String szItemName, THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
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

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		GetCertInfoSt ret = new GetCertInfoSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setCertInfo(null);

			return ret;
		}

		// 解析回显中的返回值
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		if (nErrorNo != 0) {
			ret.setRet(nErrorNo);
			ret.setCertInfo(null);

			return ret;
		}

		// 解析certinfo
		String szCertInfo = getResultFromSvrEcho(szEcho, "cert_info");
		ret.setRet(0);
		ret.setCertInfo(szCertInfo);

		return ret;
	}

	/**
	 * On success, the reply's origin_data is Base64-decoded into the source bytes, srcLen is set
	 * to the decoded length, and time is copied as text.
	 */
	public VerifyTimeSt verifyTime(String szB64Cert, String szStampStr,
			THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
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

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		VerifyTimeSt ret = new VerifyTimeSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSrc(null);
			ret.setSrcLen(0);
			ret.setTime(null);

			return ret;
		}

		// 解析回显中的返回值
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

		// Base64 text is ASCII, so getBytes gives one byte per character and tmp.length equals the
		// encoded length passed to decode.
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
	 * Sends the Base64 data for an attached PKCS#7 signature. When error_no is 0, it returns the
	 * Base64 result found in signed_data.
	 */
	public PKCS7DataSignSt PKCS7DataSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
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
		sb.append("<origin_data_len>" + szB64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);

			return ret;
		}

		// 解析回显中的返回值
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
	 * Hashes the stream with SHA-1 and asks for a detached signature over that digest, using the
	 * same request layout as PKCS7DataDetachSign. The stream is not closed here.
	 */
	public PKCS7DataSignSt PKCS7FileDetachSign(InputStream fin)
			throws Exception {
		// 初始化检查
		initializeCheck();

		// 先进行文件摘要
		byte[] pDigest = null;
		byte[] buff = new byte[2048];
		int len;

		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			while ((len = fin.read(buff)) != 0 && len != -1) {
				alga.update(buff, 0, len);
			}

			pDigest = alga.digest();
		} catch (IOException ioEx) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(),
					ErrorCode.ERR_OTHER);
		}

		String szBase64OriginData = null;
		szBase64OriginData = new String(MyBase64
				.encode(pDigest, pDigest.length));

		// 构造XML消息
		StringBuffer sb = new StringBuffer();
		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1040</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);

			return ret;
		}

		// 解析回显中返回值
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
	 * Digests the first nOriginDataLen bytes with SHA-1 and sends only the Base64 digest, so the
	 * original bytes never leave this process.
	 */
	public PKCS7DataSignSt PKCS7DataDetachSign(byte[] arrayOriginData,
			int nOriginDataLen, THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 先进行摘要
		byte[] pDigest = null;
		int nSignType = DIGEST_ALGO_SHA1;
		pDigest = digest(arrayOriginData, nOriginDataLen, nSignType);

		String szBase64OriginData = null;
		szBase64OriginData = new String(MyBase64
				.encode(pDigest, pDigest.length));
		// 构造XML消息

		StringBuffer sb = new StringBuffer();
		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1040</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");
		sb.append("<msg_body>");
		sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接受回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		PKCS7DataSignSt ret = new PKCS7DataSignSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setSignedData(null);

			return ret;
		}

		// 解析回显中返回值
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
	 * 方法: 本地获得p7格式签名下的证书信息
	 */
	public static String PKCS7GetCertInfo(String b64P7SignedData, short certItem)
			throws Exception {
		// 获得X509对象
		byte[] decodedP7 = base64Decode(b64P7SignedData.getBytes(),
				b64P7SignedData.length());
		// This static method needs no initialize and makes no server call. Only the first
		// certificate in the structure is examined, and an unknown certItem yields null.
		PKCS7 pkcs7 = new PKCS7(decodedP7);
		X509Certificate[] certs = pkcs7.getCertificates();
		X509Certificate target = certs[0];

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
	 * The only request whose success reply yields two fields, signed_data and b64_cert. signFile
	 * feeds it either the raw file bytes or the file's digest.
	 */
	public SignDataSt signData(byte[] arrayOriginData, int nOriginDataLen,
			THostInfoSt hostInfo) throws Exception {
		// 初始化检测
		initializeCheck();

		// 构造XML消息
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
		sb.append("<origin_data_len>" + szB64OriginData.length() + "</origin_data_len>");
		sb.append("<origin_data>" + szB64OriginData + "</origin_data>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		// 发送消息和接收回显
		String szEcho = sendWithEcho(hostInfo, sb.toString());
		SignDataSt ret = new SignDataSt();
		if (szEcho == null) {
			ret.setRet(-1);
			ret.setB64Cert(null);
			ret.setSignedData(null);

			return ret;
		}

		// 解析回显中的返回值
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
	 * Returns the text between the first <szField> and the next </szField> after it. Example: for
	 * the reply <a><x>1</x></a> and the field x, the search starts just after <x> and the result
	 * is 1. A missing start tag gives null. A missing end tag makes substring throw, which is
	 * caught and also gives null.
	 */
	private String getResultFromSvrEcho(String szEcho, String szField) {
		if (szEcho == null || szField == null) {
			return null;
		}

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
				szFieldValue = szEcho.substring(nBeginIndex, nEndIndex);
			}

		} catch (Exception e) {
			szFieldValue = null;
		}

		return szFieldValue;
	}

	/**
	 * Extracts error_no as an int. It returns -2 for a null reply, a missing tag, a missing end
	 * tag, or text that Integer.parseInt rejects. Example: <error_no>-7</error_no> gives -7, and
	 * <error_no>x</error_no> gives -2.
	 */
	private int parseResultFromSvrEcho(String szEcho) {
		if (szEcho == null) {
			return -2;
		}

		int nRet = -2;

		try {
			int nBeginIndex = szEcho.indexOf("<error_no>");
			if (nBeginIndex == -1) {
				nRet = -2;
			} else {
				nBeginIndex += "<error_no>".length();
				int nEndIndex = szEcho.indexOf("</error_no>", nBeginIndex);
				nRet = Integer.parseInt(
						szEcho.substring(nBeginIndex, nEndIndex));
			}

		} catch (Exception e) {
			nRet = -2;
		}

		return nRet;
	}

	/** ---------------------------------摘 要------------------------------------------ */

	/**
	 * 方法: 摘要文件(使用SHA-1算法)
	 * 
	 * @param szFileName
	 *            文件名称
	 * @return 摘要值
	 * @throws SvsClientException
	 */
	public byte[] digestWithSha1(String szFileName) throws SvsClientException {
		byte[] pDigest = null;

		// A null name is reported as ERR_FILE_NOT_FOUND before any stream is opened.
		if (szFileName == null) {
			throw new SvsClientException("Cann't find the file: " + szFileName,
					ErrorCode.ERR_FILE_NOT_FOUND);
		}

		File file = null;
		FileInputStream fis = null;
		byte[] buff = new byte[1024];
		int len;

		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			file = new File(szFileName);
			fis = new FileInputStream(file);

			// Reads 1024-byte chunks until end of file or a zero-length read.
			while ((len = fis.read(buff)) != 0 && len != -1) {
				alga.update(buff, 0, len);
			}

			// The stream is closed here and again in finally. A second close of a FileInputStream
			// does nothing, and any failure there is ignored.
			fis.close();
			pDigest = alga.digest();
		} catch (FileNotFoundException notFoundEx) {
			throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException ioEx) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (NoSuchAlgorithmException noAlgoEx) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception closeEx) {
				}
			}
		}

		return pDigest;
	}

	/**
	 * 方法: 摘要字节流(使用SHA-1算法)
	 * 
	 * @param srcData
	 *            数据字节流
	 * @param srcLen
	 *            数据长度
	 * @return 摘要值
	 * @throws SvsClientException
	 */
	public byte[] digestWithSha1(byte[] srcData, int srcLen)
			throws SvsClientException {
		byte[] pDigest = null;

		// Only null and a zero length are rejected. The first srcLen bytes are hashed. An srcLen
		// larger than the array makes update throw, which is reported as ERR_OTHER.
		if (srcData == null || srcLen == 0) {
			throw new SvsClientException("Invalid input data",
					ErrorCode.ERR_INVALID_DATA);
		}

		try {
			MessageDigest alga = MessageDigest.getInstance("SHA-1");

			alga.update(srcData, 0, srcLen);
			pDigest = alga.digest();
		} catch (NoSuchAlgorithmException noAlgoEx) {
			throw new SvsClientException("The SHA1 algorithm not supported.",
					ErrorCode.ERR_SHA1_NOT_SUPPORTED);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/**
	 * 方法: 初始化摘要操作
	 * 
	 * @param nAlgo
	 *            算法类型
	 * @throws SvsClientException
	 */
	public void beginDigest(int nAlgo) throws SvsClientException {
		// Starts the streaming digest held in the shared sAlga field. Call beginDigest, then
		// update any number of times, then digest, then endDigest. Because the instance is a
		// process-wide singleton, only one such stream can be in progress at a time.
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
			}

			sAlga = MessageDigest.getInstance(algoName);
		} catch (NoSuchAlgorithmException noAlgoEx) {
			throw new SvsClientException("The " + algoName + " algorithm not supported.", ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}
	}

	/**
	 * 方法: 摘要值更新
	 * 
	 * @param srcData
	 *            数据字节流
	 * @param srcLen
	 *            数据长度
	 * @throws SvsClientException
	 */
	public void update(byte[] srcData, int srcLen) throws SvsClientException {
		try {
			// Before beginDigest or after endDigest, sAlga is null. The resulting exception is
			// caught and reported as ERR_OTHER.
			sAlga.update(srcData, 0, srcLen);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		}
	}

	/**
	 * 方法: 结束摘要计算
	 * 
	 * @return 摘要值
	 * @throws SvsClientException
	 */
	public byte[] digest() throws SvsClientException {
		byte[] pDigest = null;

		try {
			// MessageDigest.digest resets the engine. Later update calls therefore start a fresh
			// hash with the same algorithm, until endDigest clears it.
			pDigest = sAlga.digest();
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/**
	 * 方法: 重置摘要操作
	 */
	public void endDigest() {
		// With the engine dropped, update and digest fail until beginDigest runs again.
		sAlga = null;
	}

	/**
	 * 方法: 摘要文件
	 * 
	 * @param szFileName
	 *            文件路径
	 * @param nAlgo
	 *            摘要算法
	 * @return 摘要值
	 * @throws SvsClientException
	 */
	public byte[] digestFile(String szFileName, int nAlgo)
			throws SvsClientException {
		byte[] pDigest = null;

		if (szFileName == null) {
			throw new SvsClientException("Can't find the file: " + szFileName,
					ErrorCode.ERR_FILE_NOT_FOUND);
		}

		// Codes are checked before the file is opened, so an unsupported code fails with
		// ERR_ALGO_NOT_SUPPORTED even when the file does not exist.
		if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5
				&& nAlgo != DIGEST_ALGO_MD2) {
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}

		File file = null;
		FileInputStream fis = null;
		byte[] buff = new byte[1024];
		int len;

		try {
			MessageDigest alga = null;
			if (nAlgo == DIGEST_ALGO_SHA1) // 选择摘要算法SHA1
			{
				try {
					alga = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.",
							ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) // 选择摘要算法MD5
			{
				try {
					alga = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.",
							ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) // 选择摘要算法MD2
			{
				try {
					alga = MessageDigest.getInstance("MD2");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.",
							ErrorCode.ERR_MD2_NOT_SUPPORTED);
				}
			}

			file = new File(szFileName);
			fis = new FileInputStream(file);

			while ((len = fis.read(buff)) != 0 && len != -1) {
				alga.update(buff, 0, len);
			}

			fis.close();
			pDigest = alga.digest();
		} catch (FileNotFoundException notFoundEx) {
			// FileNotFoundException is a subclass of IOException, so it is caught first to keep
			// its own code.
			throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
		} catch (IOException ioEx) {
			throw new SvsClientException("Failed to read the file.",
					ErrorCode.ERR_FILE_IO);
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception closeEx) {
				}
			}
		}

		return pDigest;
	}

	/**
	 * 方法: 摘要字节流
	 * 
	 * @param srcData
	 *            数据字节流
	 * @param srcLen
	 *            数据长度
	 * @param nAlgo
	 *            摘要类型
	 * @return 摘要值
	 * @throws SvsClientException
	 */
	private byte[] digest(byte[] srcData, int srcLen, int nAlgo)
			throws SvsClientException {
		byte[] pDigest = null;

		// Only the first srcLen bytes are hashed. An srcLen of 0 is accepted here and gives the
		// digest of empty input, whereas digestWithSha1 rejects a zero length.
		if (srcData == null) {
			throw new SvsClientException("Invalid input data",
					ErrorCode.ERR_INVALID_DATA);
		}

		if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5
				&& nAlgo != DIGEST_ALGO_MD2) {
			throw new SvsClientException("The digest algorithm not supported.",
					ErrorCode.ERR_ALGO_NOT_SUPPORTED);
		}

		try {
			MessageDigest alga = null;
			if (nAlgo == DIGEST_ALGO_SHA1) {
				try // SHA-1算法
				{
					alga = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The SHA1 algorithm not supported.",
							ErrorCode.ERR_SHA1_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD5) {
				try // MD5 算法
				{
					alga = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The MD5 algorithm not supported.",
							ErrorCode.ERR_MD5_NOT_SUPPORTED);
				}
			} else if (nAlgo == DIGEST_ALGO_MD2) {
				try // MD2 算法
				{
					alga = MessageDigest.getInstance("MD2");
				} catch (NoSuchAlgorithmException noAlgoEx) {
					throw new SvsClientException(
							"The MD2 algorithm not supported.",
							-1005);
				}
			} else {
				throw new SvsClientException(
						"The algorithm is not supproted",
						ErrorCode.ERR_ALGO_NOT_SUPPORTED);
			}

			alga.update(srcData, 0, srcLen);
			pDigest = alga.digest();
		} catch (Exception digestEx) {
			throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(), ErrorCode.ERR_OTHER);
		}

		return pDigest;
	}

	/** ---------------------------------业 务------------------------------------------- */
	/** -------------------------云签接口 签名/验证签名 /获取证书信息/本地获取证书信息------------------------ */

	/**
	 * 方法: 文件签名
	 * 
	 * @param nSignType
	 *            签名类型
	 * @param szFileName
	 *            文件名称
	 * @param nSignAlgo
	 *            签名算法
	 * @return 签名与证书
	 * @throws SvsClientException
	 * @throws Exception
	 */
	public SignDataSt signFile(int nSignType, String szFileName, int nSignAlgo,
			THostInfoSt hostInfo) throws Exception {
		// 不进行摘要, 直接签名文件原文
		if (nSignType == DIGEST_ALGO_NONE) {
			// With DIGEST_ALGO_NONE, the whole file, up to MAX_FILE_SIZE bytes, is sent for
			// signing as it is. Otherwise the file is hashed locally and only the digest is
			// signed.
			File file = null;
			FileInputStream fis = null;
			byte[] buff = new byte[MAX_FILE_SIZE];

			try {
				file = new File(szFileName);
				// File.length returns 0 for a file that does not exist. Such a file passes this
				// check and then fails when the FileInputStream opens, giving ERR_FILE_NOT_FOUND.
				if (file.length() <= MAX_FILE_SIZE) // 文件大小没有超过最大值
				{
					int nLen = 0;
					int len;
					fis = new FileInputStream(file);
					// Each read asks only for the space still free in buff. Once nLen reaches
					// 40960, the requested length is 0, read returns 0, and the loop ends.
					// Example: a 40960-byte file fills the buffer over however many reads it
					// takes, and the next call stops the loop.
					while ((len = fis.read(buff, nLen, MAX_FILE_SIZE - nLen)) != 0
							&& len != -1) {
						nLen += len;
					}
					fis.close();

					// Only the first nLen bytes are encoded, so the unused tail of the 40960-byte
					// buffer is not sent.
					return signData(buff, nLen, hostInfo);
				}
				// 文件大小超过最大值则退出
				throw new SvsClientException(
						"The file size exceeds the max size",
						ErrorCode.ERR_FILE_OVER_SIZE);
			} catch (FileNotFoundException fnfEx) {
				throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException ioEx) {
				throw new SvsClientException("Failed to read the file.",
						ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException clientEx) {
				// Rethrown unchanged so that the over-size error, and any error raised inside
				// signData, keep their own codes instead of falling into the generic catch below.
				throw clientEx;
			} catch (Exception digestEx) {
				throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(),
						ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception closeEx) {
					}
				}
			}

		}

		// 先摘要文件
		byte[] pDigest = digestFile(szFileName, nSignType);
		if (pDigest == null) {
			if (nSignAlgo == DIGEST_ALGO_SHA1) {
				throw new SvsClientException("SHA1 algorithm failed",
						ErrorCode.ERR_SHA1_FAILED);
			}
			if (nSignAlgo == DIGEST_ALGO_MD5) {
				throw new SvsClientException("MD5 algorithm failed",
						ErrorCode.ERR_MD5_FAILED);
			}
			throw new SvsClientException("Digest algorithm failed",
					ErrorCode.ERR_DIGEST_ALGO_FAILED);
		}

		// The digest bytes are sent as the data to sign. signData Base64-encodes them without
		// hashing them again.
		return signData(pDigest, pDigest.length, hostInfo);
	}

	/**
	 * 方法: 验证文件签名
	 * 
	 * @param nSignType
	 *            签名类型
	 * @param nSignAlgo
	 *            签名算法
	 * @param szFileName
	 *            文件路径
	 * @param szB64Cert
	 *            签名证书
	 * @param szB64SignedData
	 *            签名值
	 * @param nVerifyFlag
	 *            是否需要验证证书
	 * @return 验证结果
	 * @throws Exception
	 */
	public int verifyFile(int nSignType, int nSignAlgo, String szFileName,
			String szB64Cert, String szB64SignedData, int nVerifyFlag,
			THostInfoSt hostInfo) throws Exception {
		// 不进行摘要, 直接读取文件原文
		if (nSignType == DIGEST_ALGO_NONE) {
			File file = null;
			FileInputStream fis = null;
			byte[] buff = new byte[MAX_FILE_SIZE];

			try {
				file = new File(szFileName);
				if (file.length() <= MAX_FILE_SIZE) // 文件大小没有超过最大值
				{
					int nLen = 0;
					int len;
					fis = new FileInputStream(file);
					while ((len = fis.read(buff, nLen, MAX_FILE_SIZE - nLen)) != 0
							&& len != -1) {
						nLen += len;
					}
					fis.close();

					// DIGEST_ALGO_NONE is passed so that verifyCertSign encodes these bytes
					// directly. nSignAlgo goes into the sign style element and nVerifyFlag into
					// crl_flag.
					return verifyCertSign(DIGEST_ALGO_NONE, nSignAlgo, buff,
							nLen, szB64Cert, szB64SignedData, nVerifyFlag,
							hostInfo);
				}

				// 文件大小超过最大值则退出
				throw new SvsClientException(
						"The file size exceeds the max size",
						ErrorCode.ERR_FILE_OVER_SIZE);
			} catch (FileNotFoundException fnfEx) {
				throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
			} catch (IOException ioEx) {
				throw new SvsClientException("Failed to read the file.",
						ErrorCode.ERR_FILE_IO);
			} catch (SvsClientException clientEx) {
				// Passed on unchanged so that the over-size code and errors from verifyCertSign
				// are not turned into ERR_OTHER.
				throw clientEx;
			} catch (Exception digestEx) {
				throw new SvsClientException("Failed to digest. reason: " + digestEx.toString(),
						ErrorCode.ERR_OTHER);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception closeEx) {
					}
				}
			}
		}

		// 获取文件摘要
		byte[] pDigest = digestFile(szFileName, nSignType);
		if (pDigest == null) {
			if (nSignAlgo == DIGEST_ALGO_SHA1) {
				throw new SvsClientException("SHA1 algorithm failed",
						ErrorCode.ERR_SHA1_FAILED);
			}
			if (nSignAlgo == DIGEST_ALGO_MD5) {
				throw new SvsClientException("MD5 algorithm failed",
						ErrorCode.ERR_MD5_FAILED);
			}
			throw new SvsClientException("Digest algorithm failed",
					ErrorCode.ERR_DIGEST_ALGO_FAILED);
		}

		// The locally computed digest is passed as the data together with DIGEST_ALGO_NONE, so
		// verifyCertSign sends it without hashing it a second time.
		return verifyCertSign(DIGEST_ALGO_NONE, nSignAlgo, pDigest,
				pDigest.length, szB64Cert, szB64SignedData, nVerifyFlag,
				hostInfo);
	}

	/**
	 * Splits a Base64 PKCS#7 signature into its first certificate, its content and the first
	 * signer's signature value. It hashes the content with SHA-1 and has the server check that
	 * hash through verifySignHash, with the certificate flag set to 0. Returns the content when
	 * the result is 0. Any other result, or any exception including an uninitialized client, gives
	 * null.
	 */
	public OriginData verifySignPkcs7Ex(String p7) {
		try {
			/* 1. 构造X509证书对象并抽取base64编码的证书字符串 */
			byte[] decodedP7 = base64Decode(p7.getBytes(), p7.length());
			PKCS7 pkcs7 = new PKCS7(decodedP7);
			X509Certificate[] certs = pkcs7.getCertificates();
			byte[] derCertificate = certs[0].getEncoded();
			String certificate = new String(MyBase64.encode(derCertificate,
					derCertificate.length));
			/* 2. 抽取原文字符串及其对应的原文摘要 */
			byte[] contentBytes = pkcs7.getContentInfo().getContentBytes();
			// ISO-8859-1 maps each byte to exactly one char, so the content bytes survive the
			// conversion to String unchanged.
			String contentString = new String(contentBytes, "iso8859-1");
			byte[] hashedContentBytes = digestWithSha1(contentBytes,
					contentBytes.length);
			String b64HashContent = new String(MyBase64
					.encode(hashedContentBytes, hashedContentBytes.length));
			/* 3. 抽取签名值并转为base64字符串 */
			SignerInfo[] signerInfos = pkcs7.getSignerInfos();
			// getEncryptedDigest is the raw signature value of the first signer. Only that signer
			// is checked.
			byte[] signedData = signerInfos[0].getEncryptedDigest();
			String b64SignedData = new String(MyBase64.encode(signedData,
					signedData.length));
			/* 4. 验证签名 */
			int verifyResult = verifySignHash(0, b64HashContent, certificate,
					b64SignedData);
			if (verifyResult == 0) {
				return new OriginData(contentString);
			} else {
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Static pass-through to MyBase64, so callers need no instance. len limits how many input
	 * bytes are encoded.
	 */
	public static byte[] base64Encode(byte[] originData, int len) {
		byte[] b64Data = MyBase64.encode(originData, len);

		return b64Data;
	}

	/**
	 * Static pass-through for decoding. len is the number of Base64 bytes to read; for ASCII
	 * Base64 text this equals the string length, which is how PKCS7GetCertInfo and
	 * verifySignPkcs7Ex call it.
	 */
	public static byte[] base64Decode(byte[] base64Data, int len) {
		byte[] originData = MyBase64.decode(base64Data, len);

		return originData;
	}
}
