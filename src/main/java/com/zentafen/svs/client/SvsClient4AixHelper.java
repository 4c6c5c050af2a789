/*
 * Builds XML request messages for a signing and verification server, sends each one through a
 * UdpSockClient and turns the XML reply into a result. Each request method writes a msg_head with
 * a fixed msg_id and then a msg_body. It may first hash the input with SHA-1 or MD5, hands the
 * text to sendWithEcho, and reads error_no through parseResultFromSvrEcho, or for signing builds a
 * SignDataSt. The file methods read or hash a file, then delegate to signData or verifyCertSign
 * with sign type -1 so the bytes are not hashed a second time. The wait time and socket timeout
 * are static and shared by every call.
 */
package com.zentafen.svs.client;

import com.zentafen.common.xml.SimpleXPath;
import com.zentafen.svs.client.st.SignDataSt;
import com.zentafen.svs.client.st.THostInfoSt;
import com.zentafen.svs.client.util.ErrorCode;
import com.zentafen.svs.client.util.MyBase64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SvsClient4AixHelper {
    
    /**
     * Digest selectors used as nSignType and by digest() and digestFile(); the request methods
     * also take -1, meaning the data is sent as it is, unhashed.
     */
    public final static int DIGEST_ALGO_SHA1   = 0;
    public final static int DIGEST_ALGO_MD5    = 1;
    
    // 文件签名、验签以及生产整文签名时，文件的最大长度
    public final static int MAX_FILE_SIZE   = 40*1024;
    //等待时间：5s
    private static int m_nMaxWaitTime    = 5000;             
    /**
     * Per-read socket timeout in milliseconds passed to UdpSockClient.init; the reply wait is
     * split into reads of this length, so with the defaults 5000 and 1000 a request reads up to
     * five times.
     */
    private static int m_nSockTimeout    = 1000;               

    
    /**
     * Because the field is static, this changes the reply wait for every later request from any
     * caller; UdpSockClient clamps the value to 3000..500000 ms when reading.
     */
    public static void setWaitTime(int nMaxTime) 
    { 
    	m_nMaxWaitTime = nMaxTime; 
    }
    
    /**
     * Also global; a shorter timeout gives more, shorter reads within the same total wait, e.g.
     * 500 ms with a 5000 ms wait gives ten reads.
     */
    public static void setTimeout(int nTimeout)
    {
    	m_nSockTimeout = nTimeout;
    }
    
    /**
     * Opens a new client for each request, writes the message and waits for one reply. It returns
     * null when the socket cannot be opened or no reply arrives, and callers map that to -1. Once
     * init succeeds the client is closed after the exchange, whether or not a reply came.
     */
    private static String sendWithEcho(THostInfoSt hostInfo, String szData) {
    	UdpSockClient udpClient = new UdpSockClient();
        udpClient.setIP(hostInfo.getSvrIP());
        udpClient.setPort(hostInfo.getPort());
    	if(!udpClient.init(m_nSockTimeout)) {
    		return null;
    	}
    	
    	String szEcho = udpClient.sendWithEcho(szData, m_nMaxWaitTime);
        
    	udpClient.close();
     	return szEcho;
    }
   
    /**
     * Asks the server (msg_id 1002) to check szB64SignedData against the data and the Base64
     * certificate, with crl_flag fixed at 0. Returns -1 when there is no reply, -2 when the reply
     * can't be read, and otherwise the server's error_no.
     */
    public static int verifySign(int nSignType, int nSignAlgo, byte[] arrayOriginData, 
        int nOriginLen, String szB64SignCert, String szB64SignedData, THostInfoSt hostInfo) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<msg>");
        sb.append("<msg_head>");
        sb.append("<msg_type>0</msg_type>");
        sb.append("<msg_id>1002</msg_id>");
        sb.append("<msg_sn>0</msg_sn>");
        sb.append("<version>1</version>");
        sb.append("</msg_head>");
        
        byte[] pDigest = null;
        // For sign types 0 and 1 the first nOriginLen bytes are hashed here, e.g. SHA-1 turns them
        // into 20 bytes and MD5 into 16.
        switch (nSignType)
        {
            case DIGEST_ALGO_SHA1:
            case DIGEST_ALGO_MD5:
                pDigest = digest(arrayOriginData, nOriginLen, nSignType);
                break;
        }
        
        String szBase64OriginData = null;
        // When a digest was computed, it is what gets sent; with -1 the first nOriginLen raw bytes
        // are Base64-encoded instead.
        if (nSignType != -1)
        {
            szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));
        }
        else
        {
            szBase64OriginData = new String(MyBase64.encode(arrayOriginData, nOriginLen));
        }
        
        sb.append("<msg_body>");
        // sign_type goes out as -1 in every case because any hashing was already done on this
        // side; origin_data_len counts characters of the Base64 text, not the original bytes.
        sb.append("<sign_type>-1</sign_type>");
        sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
        sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
        sb.append("<b64_cert>" + szB64SignCert + "</b64_cert>");
        sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
        sb.append("<crl_flag>0</crl_flag>");
        sb.append("<sign_algo>" + nSignAlgo + "</sign_algo>");
        sb.append("</msg_body>");
        sb.append("</msg>");
        
        String szEcho = sendWithEcho(hostInfo, sb.toString());
        if (szEcho == null)
        {
            return -1;
        }
        
        return parseResultFromSvrEcho(szEcho);
    }
    
    /**
     * Same request as verifySign, except that nVerifyOpt is sent as crl_flag so the caller chooses
     * the certificate check; verifyFile delegates here.
     */
    public static int verifyCertSign(int nSignType, int nSignAlgo, byte[] arrayOriginData, 
        int nOriginLen, String szB64SignCert, String szB64SignedData, int nVerifyOpt, THostInfoSt hostInfo) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<msg>");
        sb.append("<msg_head>");
        sb.append("<msg_type>0</msg_type>");
        sb.append("<msg_id>1002</msg_id>");
        sb.append("<msg_sn>0</msg_sn>");
        sb.append("<version>1</version>");
        sb.append("</msg_head>");
        
        byte[] pDigest = null;
        switch (nSignType)
        {
            case DIGEST_ALGO_SHA1:
            case DIGEST_ALGO_MD5:
                pDigest = digest(arrayOriginData, nOriginLen, nSignType);
                break;
        }
        
        String szBase64OriginData = null;
        if (nSignType != -1)
        {
            szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));
        }
        else
        {
            szBase64OriginData = new String(MyBase64.encode(arrayOriginData, nOriginLen));
        }
        
        sb.append("<msg_body>");
        sb.append("<sign_type>-1</sign_type>");
        sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
        sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
        sb.append("<b64_cert>" + szB64SignCert + "</b64_cert>");
        sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
        sb.append("<crl_flag>" + nVerifyOpt + "</crl_flag>");
        sb.append("<sign_algo>" + nSignAlgo + "</sign_algo>");
        sb.append("</msg_body>");
        sb.append("</msg>");
        
        String szEcho = sendWithEcho(hostInfo, sb.toString());
        if (szEcho == null)
        {
            return -1;
        }
        
        return parseResultFromSvrEcho(szEcho);
        
    }
    
    /**
     * Uses msg_id 1008 and places szCertSn in the b64_cert element where the other verify requests
     * put a certificate; hashing, encoding and result codes follow verifySign.
     */
    public static int verifyLdapCertSign(int nSignType, int nSignAlgo, byte[] arrayOriginData, 
    		int nOriginLen, String szCertSn, String szB64SignedData, 
    		int nVerifyOpt, THostInfoSt hostInfo) throws Exception 
    {
    	StringBuffer sb = new StringBuffer();
		sb.append("<msg>");
		sb.append("<msg_head>");
		sb.append("<msg_type>0</msg_type>");
		sb.append("<msg_id>1008</msg_id>");
		sb.append("<msg_sn>0</msg_sn>");
		sb.append("<version>1</version>");
		sb.append("</msg_head>");

		byte[] pDigest = null;
		switch (nSignType) {
		case DIGEST_ALGO_SHA1:
		case DIGEST_ALGO_MD5:
			pDigest = digest(arrayOriginData, nOriginLen, nSignType);
			break;
		}

		String szBase64OriginData = null;
		if (nSignType != -1) {
			szBase64OriginData = new String(MyBase64.encode(pDigest,
					pDigest.length));
		} else {
			szBase64OriginData = new String(MyBase64.encode(arrayOriginData,
					nOriginLen));
		}

		sb.append("<msg_body>");
		sb.append("<sign_type>-1</sign_type>");
		sb.append("<origin_data_len>" + szBase64OriginData.length()
				+ "</origin_data_len>");
		sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
		sb.append("<b64_cert>" + szCertSn + "</b64_cert>");
		sb.append("<signed_data>" + szB64SignedData + "</signed_data>");
		sb.append("<crl_flag>" + nVerifyOpt + "</crl_flag>");
		sb.append("<sign_algo>" + nSignAlgo + "</sign_algo>");
		sb.append("</msg_body>");
		sb.append("</msg>");

		String szEcho = sendWithEcho(hostInfo, sb.toString());
		if (szEcho == null) {
			return -1;
		}

		return parseResultFromSvrEcho(szEcho);
	}
    
    /**
     * Sends only crl_flag and the certificate under msg_id 1000, with nothing to hash; the result
     * is -1, -2 or the server's error_no, as in the other verify methods.
     */
    public static int verifyCert(String szB64Cert, int nVerifyOpt, THostInfoSt hostInfo) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<msg>");
        sb.append("<msg_head>");
        sb.append("<msg_type>0</msg_type>");
        sb.append("<msg_id>1000</msg_id>");
        sb.append("<msg_sn>0</msg_sn>");
        sb.append("<version>1</version>");
        sb.append("</msg_head>");
        sb.append("<msg_body>");
        sb.append("<crl_flag>" + nVerifyOpt + "</crl_flag>");
        sb.append("<b64_cert>" + szB64Cert + "</b64_cert>");
        sb.append("</msg_body>");
        sb.append("</msg>");
       
        String szEcho = sendWithEcho(hostInfo, sb.toString());
        if (szEcho == null)
        {
            return -1;
        }
        return parseResultFromSvrEcho(szEcho);
    }
    
    /**
     * Requests a signature (msg_id 1007) over the data or its digest. The returned SignDataSt has
     * ret -1 when there is no reply, the nonzero error_no or -2 on failure, or 0 together with the
     * signed data and certificate read from the reply.
     */
    public static SignDataSt signData(int nSignType, byte[] arrayOriginData, 
        int nOriginLen, int nAlgo, THostInfoSt hostInfo) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<msg>");
        sb.append("<msg_head>");
        sb.append("<msg_type>0</msg_type>");
        sb.append("<msg_id>1007</msg_id>");
        sb.append("<msg_sn>0</msg_sn>");
        sb.append("<version>1</version>");
        sb.append("</msg_head>");

        byte[] pDigest = null;
        switch (nSignType)
        {
            case DIGEST_ALGO_SHA1:
            case DIGEST_ALGO_MD5:
                pDigest = digest(arrayOriginData, nOriginLen, nSignType);
                break;
        }
        
        String szBase64OriginData = null;
        if (nSignType != -1)
        {
            szBase64OriginData = new String(MyBase64.encode(pDigest, pDigest.length));
        }
        else
        {
            szBase64OriginData = new String(MyBase64.encode(arrayOriginData, nOriginLen));
        }
        

        sb.append("<msg_body>");
            
        // Unlike the verify requests, the body carries no sign_type element, only the algorithm
        // and the Base64 data, whether hashed or raw.
        sb.append("<sign_algo>" + nAlgo + "</sign_algo>");
        sb.append("<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>");
        sb.append("<origin_data>" + szBase64OriginData + "</origin_data>");
        
        sb.append("</msg_body>");
        sb.append("</msg>");

        String szEcho = sendWithEcho(hostInfo, sb.toString());
        SignDataSt ret = new SignDataSt();
        if (szEcho == null)
        {
            ret.setRet(-1);
            ret.setB64Cert(null);
            ret.setSignedData(null);
            return ret;
        }
        
        // On any nonzero code the certificate and signed data stay null, so callers must check ret
        // before using them.
        int nErrorNo = parseResultFromSvrEcho(szEcho);
        if (nErrorNo != 0)
        {
            ret.setRet(nErrorNo);
            ret.setB64Cert(null);
            ret.setSignedData(null);
            return ret;
        }
        
        // If the reply fails to parse here, the exception is only printed and null is returned, so
        // ret is still set to 0 below.
        String szSignedData = getResultFromSvrEcho(szEcho, "/msg/msg_body/signed_data");
        String szB64Cert = getResultFromSvrEcho(szEcho, "/msg/msg_body/b64_cert");
        
        ret.setRet(0);
        ret.setB64Cert(szB64Cert);
        ret.setSignedData(szSignedData);
        
        return ret;
    }
    
    /**
     * Reads the text of one element, by path, from the reply XML; null input or any parse
     * exception gives null.
     */
    private static String getResultFromSvrEcho(String szEcho, String szFieldPath)
    {
        if (szEcho == null || szFieldPath == null)
        {
            return null;
        }
        
        String szFieldValue = null;
        try
        {
            SimpleXPath sx = new SimpleXPath(szEcho.getBytes());
            szFieldValue = sx.getValue(szFieldPath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return szFieldValue;
    }
    
    /**
     * Reads /msg/msg_body/error_no as an int. A null reply, a missing element, non-numeric text or
     * a parse error all give -2, which stays distinct from the -1 callers use for no reply; e.g.
     * "0" gives 0 and "abc" gives -2.
     */
    private static int parseResultFromSvrEcho(String szEcho)
    {
        if (szEcho == null)
        {
            return -2;
        }
        
        int nRet = -2;
        try
        {
            SimpleXPath sx = new SimpleXPath(szEcho.getBytes());
            String szRet = sx.getValue("/msg/msg_body/error_no");
            if (szRet == null)
            {
                nRet = -2;
            }
            else
            {
                nRet = Integer.parseInt(szRet);
            }
        }
        catch (Exception e)
        {
            nRet = -2;
        }
        
        return nRet;
    }
    
    /**
     * <br>功能描述：整文签名方法
     * @param nSignType 签名类型
     * @param szFileName 原文文件名称
     * @param nAlgo 签名算法类型
     * @param hostInfo 密文机地址信息结构体
     */
    public static SignDataSt signFile(int nSignType, String szFileName, int nAlgo, THostInfoSt hostInfo) throws Exception
    {
        // With -1 the whole file, at most 40960 bytes, is loaded and signed as raw data; any other
        // type hashes the file in chunks and signs the digest.
        if (nSignType == -1)
        {
            byte[] buff = null;
            File file = null;
            FileInputStream fis = null;
            try
            {
                file = new File(szFileName);
                // The size is checked before reading so an oversize file fails at once with
                // ERR_FILE_OVER_SIZE; e.g. a 50000-byte file is rejected and a 40960-byte file is
                // accepted.
                if (file.length() > MAX_FILE_SIZE)
                {
                    throw new SvsClientException("The file size exceeds the max size", ErrorCode.ERR_FILE_OVER_SIZE);
                }
                
                fis = new FileInputStream(file);
                buff = new byte[MAX_FILE_SIZE];
                
                int len = 0;
                int nOff = 0;
                
                // Fills buff from offset nOff until end of file (-1) or until the buffer is full,
                // when the requested length MAX_FILE_SIZE-nOff reaches 0 and read returns 0. A
                // 1000-byte file leaves nOff at 1000, so only those bytes are signed although buff
                // is 40960 long.
                while ((len = fis.read(buff, nOff, MAX_FILE_SIZE-nOff)) != 0)
                {
                    //  已经到文件尾
                    if (len == -1)
                    {
                        break;
                    }
                    
                    nOff += len;
                }
                
                // Closed here on success; the finally block closes the stream again for paths
                // where an exception skipped this line, and ignores any error from that close.
                fis.close();
                
                // 将文件内容进行签名
                return signData(-1, buff, nOff, nAlgo, hostInfo);
            }
            catch (FileNotFoundException e)
            {
                throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
            }
            catch (IOException e)
            {
                throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
            }
            catch (SvsClientException e)
            {
                // Rethrown unchanged so the over-size error keeps its own code rather than being
                // wrapped as ERR_OTHER by the handler below.
                throw e;
            }
            catch (Exception e)
            {
                throw new SvsClientException("Failed to digest. reason: " + e.toString(), ErrorCode.ERR_OTHER);
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
        
        // 计算摘要值
        byte[] pDigest = digestFile(szFileName, nSignType);
        // digestFile throws a SvsClientException for an unsupported type or a read failure. Its
        // result is signed with type -1 so signData sends the digest as it is instead of hashing
        // it again.
        if (pDigest == null)
        {
            if (nAlgo == DIGEST_ALGO_SHA1)
            {
                throw new SvsClientException("SHA1 algorithm failed", ErrorCode.ERR_SHA1_FAILED);
            }
            else if (nAlgo == DIGEST_ALGO_MD5)
            {
                throw new SvsClientException("MD5 algorithm failed", ErrorCode.ERR_MD5_FAILED);
            }
        }
        
        // 将文件的摘要值进行签名
        return signData(-1, pDigest, pDigest.length, nAlgo, hostInfo);
    }
    
    /**
     * <br>功能描述：整文验签方法
     * @param nSignType 签名类型
     * @param nSignAlgo 签名算法类型
     * @param szFileName 原文文件名称
     * @param szB64SignCert BASE64证书
     * @param szB64SignedData 整文签名结果
     * @param nVerifyOpt 证书验证的选项
     * @param hostInfo 密文机地址信息结构体
     */
    public static int verifyFile(int nSignType, int nSignAlgo, String szFileName, String szB64SignCert, 
    		String szB64SignedData, int nVerifyOpt, THostInfoSt hostInfo) throws Exception
    {
        // Mirrors signFile: the raw contents, at most 40960 bytes, for -1, otherwise a streamed
        // digest. Both paths are checked through verifyCertSign with type -1, so nothing is hashed
        // twice.
        if (nSignType == -1)
        {
            byte[] buff = null;
            File file = null;
            FileInputStream fis = null;
            try
            {
                file = new File(szFileName);
                if (file.length() > MAX_FILE_SIZE)
                {
                    throw new SvsClientException("The file size exceeds the max size", ErrorCode.ERR_FILE_OVER_SIZE);
                }
                
                fis = new FileInputStream(file);
                buff = new byte[MAX_FILE_SIZE];
                
                int len = 0;
                int nOff = 0;
                
                // Same bounded fill as in signFile; it stops at end of file or when the buffer is
                // full, leaving nOff as the number of bytes to verify.
                while ((len = fis.read(buff, nOff, MAX_FILE_SIZE-nOff)) != 0)
                {
                    //  已经到文件尾
                    if (len == -1)
                    {
                        break;
                    }
                    
                    nOff += len;
                }
                
                fis.close();
                
                // 将文件内容进行验签
                int nRet = verifyCertSign(-1, nSignAlgo, buff, nOff, szB64SignCert, 
                			szB64SignedData, nVerifyOpt, hostInfo);
                
                return nRet;
            }
            catch (FileNotFoundException e)
            {
                throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
            }
            catch (IOException e)
            {
                throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
            }
            catch (SvsClientException e)
            {
                // Keeps the size error's own code, as in signFile.
                throw e;
            }
            catch (Exception e)
            {
                throw new SvsClientException("Failed to digest. reason: " + e.toString(), ErrorCode.ERR_OTHER);
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
        
        // 计算摘要值
        byte[] pDigest = digestFile(szFileName, nSignType);
        if (pDigest == null)
        {
            if (nSignAlgo == DIGEST_ALGO_SHA1)
            {
                throw new SvsClientException("SHA1 algorithm failed", ErrorCode.ERR_SHA1_FAILED);
            }
            else if (nSignAlgo == DIGEST_ALGO_MD5)
            {
                throw new SvsClientException("MD5 algorithm failed", ErrorCode.ERR_MD5_FAILED);
            }
        }
        
        // Type -1 stops verifyCertSign from hashing the digest again; the server's result code is
        // returned unchanged.
        return verifyCertSign(-1, nSignAlgo, pDigest, pDigest.length, szB64SignCert, 
        			szB64SignedData, nVerifyOpt, hostInfo);
    }
    
    /**
     * <br>功能描述：文件摘要计算
     * @param szFileName 文件路径名称
     * @param nAlgo 摘要算法
     * @return 摘要结果
     */
    protected static byte[] digestFile(String szFileName, int nAlgo) throws SvsClientException
    {
        byte[] pDigest = null;
        
        // A null path is refused before any stream is opened.
        if (szFileName == null)
        {
            throw new SvsClientException("Can't find the file: " + szFileName, ErrorCode.ERR_FILE_NOT_FOUND);
        }
        
        // Only 0 and 1 pass this check, so one of the branches below either creates a
        // MessageDigest or throws.
        if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5)
        {
            throw new SvsClientException("The digest algorithm not supported.", ErrorCode.ERR_ALGO_NOT_SUPPORTED);
        }
        
        File file = null;
        FileInputStream fis = null;
        try
        {
            MessageDigest alga = null;
            if (nAlgo == DIGEST_ALGO_SHA1)
            {
                try
                {
                    alga = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e)
                {
                    throw new SvsClientException("The SHA1 algorithm not supported.", ErrorCode.ERR_SHA1_NOT_SUPPORTED);
                }
            }
            else if (nAlgo == DIGEST_ALGO_MD5)
            {
                try
                {
                    alga = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e)
                {
                    throw new SvsClientException("The MD5 algorithm not supported.", ErrorCode.ERR_MD5_NOT_SUPPORTED);
                }
            }
            
            file = new File(szFileName);
            fis = new FileInputStream(file);
            
            // The file is hashed in 1024-byte chunks, so its size is not bounded by MAX_FILE_SIZE;
            // a read of -1 ends the loop.
            byte[] buff = new byte[1024];
            int len = 0;
            
            while ((len = fis.read(buff)) != 0)
            {
                //  已经到文件尾
                if (len == -1)
                {
                    break;
                }
                
                alga.update(buff, 0, len);
            }
            
            fis.close();
            
            //  摘要计算
            pDigest = alga.digest();
            return pDigest;
        }
        catch (FileNotFoundException e)
        {
            throw new SvsClientException("Can't find the file '" + szFileName + "'", ErrorCode.ERR_FILE_NOT_FOUND);
        }
        catch (IOException e)
        {
            throw new SvsClientException("Failed to read the file.", ErrorCode.ERR_FILE_IO);
        }
        catch (Exception e)
        {
            // Other failures are reported as ERR_OTHER with the exception text appended.
            throw new SvsClientException("Failed to digest. reason: " + e.toString(), ErrorCode.ERR_OTHER);
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (Exception e)
                {
                }
            }
        }
    }
    
    /**
     * <br>功能描述：数据摘要
     * @param srcData 需要摘要的源原文信息
     * @param srcLen 源文信息的长度
     * @param nAlgo 摘要算法
     * @return 摘要结果
     */
    protected static byte[] digest(byte[] srcData, int srcLen, int nAlgo) throws SvsClientException
    {
        byte[] pDigest = null;
        // Null data is refused up front; otherwise only the first srcLen bytes are hashed.
        if (srcData == null)
        {
            throw new SvsClientException("Invalid input data", ErrorCode.ERR_INVALID_DATA);
        }
        
        // Same 0/1 restriction as digestFile.
        if (nAlgo != DIGEST_ALGO_SHA1 && nAlgo != DIGEST_ALGO_MD5)
        {
            throw new SvsClientException("The digest algorithm not supported.", ErrorCode.ERR_ALGO_NOT_SUPPORTED);
        }
        
        try
        {
            MessageDigest alga = null;
            if (nAlgo == DIGEST_ALGO_SHA1)
            {
                try
                {
                    alga = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e)
                {
                    throw new SvsClientException("The SHA1 algorithm not supported.", ErrorCode.ERR_SHA1_NOT_SUPPORTED);
                }
            }
            else if (nAlgo == DIGEST_ALGO_MD5)
            {
                try
                {
                    alga = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e)
                {
                    throw new SvsClientException("The MD5 algorithm not supported.", ErrorCode.ERR_MD5_NOT_SUPPORTED);
                }
            }
            
            // A srcLen larger than the array makes update throw, and that exception surfaces as
            // ERR_OTHER from the handler below.
            alga.update(srcData, 0, srcLen);
            
            //  摘要计算
            pDigest = alga.digest();
            return pDigest;
        }
        catch (Exception e)
        {
            throw new SvsClientException("Failed to digest. reason: " + e.toString(), ErrorCode.ERR_OTHER);
        }
    }
    
}
