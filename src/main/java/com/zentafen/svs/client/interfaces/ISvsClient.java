package com.zentafen.svs.client.interfaces;

import com.zentafen.svs.client.SvsResponse;
import com.zentafen.svs.client.enums.ATTACH_CERT;
import com.zentafen.svs.client.enums.CERT_VERIFY;
import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.enums.ENCODING;
import com.zentafen.svs.client.enums.LOG_LEVEL;
import com.zentafen.svs.client.enums.PKCS7_ITEM;
import com.zentafen.svs.client.enums.SYM_ALGOR;
import com.zentafen.svs.client.enums.TIME_OUT;
import com.zentafen.svs.client.results.DecryptMessageRes;
import com.zentafen.svs.client.results.EncryptMessageRes;
import com.zentafen.svs.client.results.ExportCertRes;
import com.zentafen.svs.client.results.ParseRes;
import com.zentafen.svs.client.results.RandomRes;
import com.zentafen.svs.client.results.SignDataRes;
import com.zentafen.svs.client.results.SignMessageRes;

/**
 * KAL签名验证系统客户端接口.
 */
public interface ISvsClient {

    /**
     * 获得指定超时类型的超时值，单位为秒.
     * @param type TIME_OUT 超时类型
     * @return 指定的超时时间
     * @throws Exception All exceptions.
     */
    int getTimeOut(TIME_OUT type) throws Exception;

    /**
     * 设置指定超时类型的超时值，单位为秒.
     * @param type TIME_OUT 超时类型.
     * @param timeout 超时值.
     * @throws Exception All exceptions.
     */
    void setTimeOut(TIME_OUT type, int timeout) throws Exception;

    /**
     * 获得系统日志级别，日志级别默认值为LOG_ERROR.
     * @return 日志级别.
     */
    LOG_LEVEL getLogLevel();

    /**
     * 获得系统日志存放路径，日志文件存放路径默认为当前程序目录.
     * @return 日志存放路径.
     */
    String getLogFile();

    /**
     * 设置系统日志级别，如果设置了错误的日志级别则不产生日志文件，日志级别默认值为LOG_ERROR.
     * @param logLevel 日志级别.
     * @throws Exception All exceptions.
     */
    void setLogLevel(LOG_LEVEL logLevel) throws Exception;

    /**
     * 设置系统日志存放路径，日志文件存放路径默认为当前程序目录.
     * @param logFile 日志存放路径.
     * @throws Exception All exceptions.
     */
    void setLogFile(String logFile) throws Exception;
    
    //-----------------------------------------------------
    // Initialize section.
    
    /**
     * 初始化KAL签名验证系统，并与服务端SVS建立连接，该接口是SVS调用其他接口的前提，只需要调用一次即可.
     * @param ip 服务端IP或域名.
     * @param port 服务端端口.
     * @throws Exception All exceptions.
     */
    void initialize(String ip, int port) throws Exception;
    
    /**
     * 销毁KAL签名验证系统，断开与服务端SVS建立的连接，一般情况下不需要调用销毁和重建立连接.
     * @throws Exception All exceptions.
     */
    void destroy() throws Exception;
    
    //-----------------------------------------------------
    // Sign data section.
    
    /**
     * 对字符串进行签名.
     * 
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字符串.
     * @param encoding 编码方式. 支持GBK、GB18030、UNICODE.
     *            若为“GBK”，则内部转换成“GB18030”编码，若原始数据编码格式为”UTF-8”或者无法确定属于GBK、GB18030还是UTF-8时，则使用”ERROR”，
     *            如果传空，或者其他值，默认ERROR.
     * @param digestType 摘要算法.
     * @param extraInfo 扩展信息.
     * @return 签名接口返回数据.
     * @throws Exception All exceptions.
     */
    SignDataRes SignDataEx(String certificate, String keyContainer, String originalData,
            ENCODING encoding, DIGEST_TYPE digestType, String extraInfo) throws Exception;
    
    /**
     * 对字节数组进行签名.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字节数组.
     * @param digestType 摘要算法
     * @param extraInfo 扩展信息.
     * @return 签名接口返回数据.
     * @throws Exception All exceptions.
     */
    SignDataRes SignDataEx(String certificate, String keyContainer, byte[] originalData,
            DIGEST_TYPE digestType, String extraInfo) throws Exception;
    
    /**
     * 编码方式:ERROR,摘要算法是SHA1.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字符串.
     * @return 签名接口返回数据.
     * @throws Exception All exceptions.
     */
    SignDataRes SignData(String certificate, String keyContainer, String originalData)
            throws Exception;
    
    /**
     * 摘要算法是SHA1.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字节数组.
     * @return 签名接口返回数据.
     * @throws Exception All exceptions.
     */
    SignDataRes SignData(String certificate, String keyContainer, byte[] originalData)
            throws Exception;
    
    /**
     * 验证对字符串的签名.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param signedData 签名包.
     * @param originalData 待签字符串.
     * @param encoding 编码方式. 支持GBK、GB18030、UNICODE.
     *            若为“GBK”，则内部转换成“GB18030”编码，若原始数据编码格式为”UTF-8”或者无法确定属于GBK、GB18030还是UTF-8时，则使用”ERROR”,
     *            如果为GB18030，传GBK，如果传空，或者其他值，默认ERROR.
     * @param digestType 摘要算法.
     * @param certCheckFlag 证书是否需要验证  
     *                 CHECK_VALIDITY，在默认的CRL/OCSP下检查该证书的有效期，
     *                 CHECK_VALIDITYCRL，在当前路径的同名CRL文件下验证证书的有效性，
     *                 CHECK_VALIDITYOCSP，在提供的OCSP服务下验证证书有效性，
     * @param extraInfo 扩展信息.
     * @return 验证接口返回数据.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyDataEx(String certificate, String signedData, String originalData,
            ENCODING encoding, DIGEST_TYPE digestType, CERT_VERIFY certCheckFlag, String extraInfo)
            throws Exception;
    
    /**
     * 验证对字节数组的签名.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param signedData 签名包.
     * @param originalData 待签字节数组.
     * @param digestType 摘要算法.
     * @param certCheckFlag 证书是否需要验证  
     *            CHECK_VALIDITY，在默认的CRL/OCSP下检查该证书的有效期，
     *            CHECK_VALIDITYCRL，在当前路径的同名CRL文件下验证证书的有效性，
     *            CHECK_VALIDITYOCSP，在提供的OCSP服务下验证证书有效性，
     * @param extraInfo 扩展信息.
     * @return 验证接口返回数据.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyDataEx(String certificate, String signedData, byte[] originalData,
            DIGEST_TYPE digestType, CERT_VERIFY certCheckFlag, String extraInfo) throws Exception;
    
    /**
     * 摘要算法是SHA1，验证证书有效性.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param signedData 签名包.
     * @param originalData 待签字符串.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyData(String certificate, String signedData, String originalData)
            throws Exception;
    
    /**
     * 摘要算法是SHA1，验证证书有效性.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param signedData 签名包.
     * @param originalData 待签字节数组.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyData(String certificate, String signedData, byte[] originalData)
            throws Exception;

    //-----------------------------------------------------
    // Sign file section.
    
    /**
     * 对文件签名.
     * 
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalDataPath 待签文件路径.
     * @param digestType 摘要算法.
     * @param extraInfo 扩展信息.
     * @return 签名接口返回值.
     * @throws Exception All exceptions.
     */
    SignDataRes SignFileEx(String certificate, String keyContainer, String originalDataPath,
            DIGEST_TYPE digestType, String extraInfo) throws Exception;
    
    /**
     * 摘要算法是SHA1.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalDataPath 待签文件路径.
     * @return 签名接口返回值.
     * @throws Exception All exceptions.
     */
    SignDataRes SignFile(String certificate, String keyContainer, String originalDataPath)
            throws Exception;
    
    /**
     * 验证对文件的签名.
     * @param verifyCertificate 验签证书.
     * @param signedData PKCS7签名包.
     * @param originalDataPath 待签文件路径.
     * @param digestType 摘要算法.
     * @param certCheckFlag  证书是否需要验证  
     *            CHECK_VALIDITY，在默认的CRL/OCSP下检查该证书的有效期，
     *            CHECK_VALIDITYCRL，在当前路径的同名CRL文件下验证证书的有效性，
     *            CHECK_VALIDITYOCSP，在提供的OCSP服务下验证证书有效性，
     * @param extraInfo 扩展信息.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyFileEx(String verifyCertificate, String signedData, String originalDataPath,
            DIGEST_TYPE digestType, CERT_VERIFY certCheckFlag, String extraInfo) throws Exception;
    
    /**
     * 摘要算法是SHA1，验证证书有效性.
     * @param verifyCertificate 验签证书.
     * @param signedData PKCS7签名包.
     * @param originalDataPath 待签文件路径.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyFile(String verifyCertificate, String signedData, String originalDataPath)
            throws Exception;
    
    //-----------------------------------------------------
    // Sign Message section.
    
    /**
     * PKCS7签名字符串.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字符串.
     * @param encoding 编码方式
     *            若为“GBK”，则内部转换成“GB18030”编码，若原始数据编码格式为”UTF-8”或者无法确定属于GBK、GB18030还是UTF-8时，则使用”ERROR”.
     * @param digestType 摘要算法.
     * @param attachOrigin 是否附带原文.
     * @param attachCert 附加证书.
     * @param extraInfo 扩展信息.
     * @return 签名接口返回值.
     * @throws Exception All exceptions
     */
    SignMessageRes SignMessageEx(String certificate, String keyContainer, String originalData,
            ENCODING encoding, DIGEST_TYPE digestType, boolean attachOrigin, ATTACH_CERT attachCert,
            String extraInfo) throws Exception;
    
    /**
     * PKCS7签名字节数组.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字节数组.
     * @param digestType 摘要算法.
     * @param attachOrigin 是否附带原文.
     * @param attachCert 附加证书.
     * @param extraInfo 扩展信息.
     * @return 签名接口返回值.
     * @throws Exception All exceptions.
     */
    SignMessageRes SignMessageEx(String certificate, String keyContainer, byte[] originalData,
            DIGEST_TYPE digestType, boolean attachOrigin, ATTACH_CERT attachCert, String extraInfo)
            throws Exception;
    
    /**
     * 摘要算法是SHA1.不分离，附加证书
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字符串.
     * @return 签名接口返回值.
     * @throws Exception All exceptions.
     */
    SignMessageRes SignMessage(String certificate, String keyContainer, String originalData)
            throws Exception;
    
    /**
     * 摘要算法是SHA1.不分离，附加证书.
     * @param certificate 证书项,证书的PEM或BASE64.
     * @param keyContainer 密钥容器.
     * @param originalData 待签字节数组.
     * @return 签名接口返回值.
     * @throws Exception All exceptions.
     */
    SignMessageRes SignMessage(String certificate, String keyContainer, byte[] originalData)
            throws Exception;
    
    /**
     * 验证PKCS7签名.
     * @param verifyCertificate 验签证书.
     * @param signedMessage PKCS7签名包.
     * @param originalData 原文.
     * @param encoding 编码方式.
     * @param certCheckFlag  证书是否需要验证  
     *            CHECK_VALIDITY，在默认的CRL/OCSP下检查该证书的有效期，
     *            CHECK_VALIDITYCRL，在当前路径的同名CRL文件下验证证书的有效性，
     *            CHECK_VALIDITYOCSP，在提供的OCSP服务下验证证书有效性，
     * @param extraInfo 扩展信息.
     * @return 验证接口返回值.
     * @throws Exception All exceptions
     */
    SvsResponse VerifyMessageEx(String verifyCertificate, String signedMessage, String originalData,
            ENCODING encoding, CERT_VERIFY certCheckFlag, String extraInfo) throws Exception;
    
    /**
     * 验证PKCS7签名.
     * @param verifyCertificate 验签证书.
     * @param signedMessage PKCS7签名包.
     * @param originalData 原文.
     * @param certCheckFlag 是否检查证书有效性.
     * @param extraInfo 扩展信息.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyMessageEx(String verifyCertificate, String signedMessage, byte[] originalData,
            CERT_VERIFY certCheckFlag, String extraInfo) throws Exception;
    
    /**
     * 摘要算法是SHA1，验证证书有效性.
     * @param verifyCertificate 验签证书.
     * @param signedMessage PKCS7签名包.
     * @param originalData 原文.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyMessage(String verifyCertificate, String signedMessage, String originalData)
            throws Exception;
    
    /**
     * 摘要算法是SHA1，验证证书有效性.
     * @param verifyCertificate 验签证书.
     * @param signedMessage PKCS7签名包.
     * @param originalData 原文.
     * @return 验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse VerifyMessage(String verifyCertificate, String signedMessage, byte[] originalData)
            throws Exception;

    // -----------------------------------------------------
    // PKCS7 encrypt section.

    /**
     * 加密PKCS7.
     * @param message 原文.
     * @param encoding 编码方式.
     * @param symAlgor 对称加密算法.
     * @param encryptionCertificates 加密证书.
     * @param extraInfo 扩展信息.
     * @return PKCS7加密包.
     * @throws Exception All exceptions.
     */
    EncryptMessageRes EncryptMessageEx(String message, ENCODING encoding, SYM_ALGOR symAlgor,
            String[] encryptionCertificates, String extraInfo) throws Exception;
    
    /**
     * 加密PKCS7.
     * @param message 原文.
     * @param symAlgor 对称加密算法.
     * @param encryptionCertificates 加密证书.
     * @param extraInfo 扩展信息.
     * @return PKCS7加密包.
     * @throws Exception All exceptions.
     */
    EncryptMessageRes EncryptMessageEx(byte[] message, SYM_ALGOR symAlgor,
            String[] encryptionCertificates, String extraInfo) throws Exception;
    
    /**
     * 默认0扩展信息，使用DES_3算法.
     * @param message 原文.
     * @param encryptionCertificates 加密证书.
     * @return PKCS7加密包.
     * @throws Exception All exceptions.
     */
    EncryptMessageRes EncryptMessage(String message, String[] encryptionCertificates)
            throws Exception;
    
    /**
     * 默认0扩展信息，使用DES_3算法.
     * @param message 原文.
     * @param encryptionCertificates 加密证书.
     * @return PKCS7加密包.
     * @throws Exception All exceptions.
     */
    EncryptMessageRes EncryptMessage(byte[] message, String[] encryptionCertificates)
            throws Exception;

    /**
     * 解密PKCS7.
     * @param keyContainer 密钥容器.
     * @param decryptionCertificate PKCS7 加密使用的证书.
     * @param encrypedMessage 数字信封密文.
     * @param encoding 编码格式.
     * @param extraInfo 扩展信息.
     * @return 解密后的字符串.
     * @throws Exception All exceptions.
     */
    DecryptMessageRes DecryptMessageEx(String keyContainer, String decryptionCertificate,
            String encrypedMessage, ENCODING encoding, String extraInfo) throws Exception;
    
    /**
     * 解密PKCS7.
     * @param keyContainer 密钥容器.
     * @param decryptionCertificate PKCS7 加密使用的证书.
     * @param encrypedMessage 数字信封密文.
     * @param extraInfo 扩展信息.
     * @return 解密后的字符串.
     * @throws Exception All exceptions.
     */
    DecryptMessageRes DecryptMessageEx(String keyContainer, String decryptionCertificate,
            String encrypedMessage, String extraInfo) throws Exception;
    
    /**
     * 解密PKCS7.
     * @param keyContainer 密钥容器.
     * @param decryptionCertificate PKCS7 加密使用的证书.
     * @param encrypedMessage 数字信封密文.
     * @param encoding 编码格式.
     * @return 解密后的字符串.
     * @throws Exception All exceptions.
     */
    DecryptMessageRes DecryptMessage(String keyContainer, String decryptionCertificate,
            String encrypedMessage, ENCODING encoding) throws Exception;
    
    /**
     * 解密PKCS7，默认不需要编码.
     * @param keyContainer 密钥容器.
     * @param decryptionCertificate PKCS7 加密使用的证书.
     * @param encrypedMessage 数字信封密文.
     * @return 解密后的字符串.
     * @throws Exception All exceptions.
     */
    DecryptMessageRes DecryptMessage(String keyContainer, String decryptionCertificate,
            String encrypedMessage) throws Exception;

    // -----------------------------------------------------
    // Cert section.

    /**
     * 由证书主题获得该证书.
     * @param certSubject 证书主题.
     * @param extraInfo 扩展信息.
     * @return 导出证书接口返回值.
     * @throws Exception All exceptions.
     */
    ExportCertRes ExportSiteCert(String certSubject, String extraInfo) throws Exception;
    
    /**
     * 导出指定用户的证书.
     * @param userId 证书的用户ID.
     * @return 导出证书接口返回值.
     * @throws Exception All exceptions.
     */
    ExportCertRes ExportUserCert(String userId) throws Exception;
    
    /**
     * 证书验证.
     * @param cert 待验证证书
     * @param verifyFlag 证书验证标记.
     * @param extraInfo 扩展信息.
     * @return 证书验证接口返回值.
     * @throws Exception All exceptions.
     */
    SvsResponse ValidateCert(String cert, CERT_VERIFY verifyFlag, String extraInfo)
            throws Exception;
    
    /**
     * 解析pkcs7.
     * @param signedMessage 待解析的pkcs7.
     * @param pkcs7ItemFlag 待导出项.
     * @return 解析pkcs7接口的返回值.
     * @throws Exception All exceptions.
     */
    ParseRes ParseMessage(String signedMessage, PKCS7_ITEM pkcs7ItemFlag) throws Exception;
    
    /**
     * 解析证书.
     * @param cert 待解析证书.
     * @param itemNames 待解析项.
     * @param certEncoding 编码方式.
     * @return 解析证书接口返回值.
     * @throws Exception All exceptions.
     */
    ParseRes ParseCert(String cert, String itemNames, ENCODING certEncoding) throws Exception;

    /**
     * 生成随机数.
     * @param length 生成随机数的长度.
     * @return 随机数接口返回值.
     * @throws Exception All exceptions.
     */
    RandomRes GenRandom(int length) throws Exception;

}
