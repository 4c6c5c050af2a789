package com.zentafen.svs.client.interfaces;

import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.exception.SvsServiceException;

import java.io.File;
import java.security.PublicKey;

/**
 * KAL签名验证系统 Hash接口.
 */
public interface IHashService {

    /**
     * HashFile.
     * 对文件文件内容使用指定的散列算法进行散列计算,并返回Hex格式散列值, 大数据量推荐使用
     * @param file 文件.
     * @param hashType 散列算法.
     * @return 散列值（HEX字符串格式）；
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    String HashFile(File file, DIGEST_TYPE hashType) throws SvsServiceException;
    
    /**
     * HashFile.
     * 对文件文件内容使用指定的散列算法进行散列计算,并返回Hex格式散列值, 大数据量推荐使用
     * @param filePath 文件路径.
     * @param hashType 散列算法.
     * @return 散列值（HEX字符串格式）；
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    String HashFile(String filePath, DIGEST_TYPE hashType) throws SvsServiceException;

    /**
     * HashFile.
     * 对文件文件内容使用SM3算法进行散列计算,并返回Hex格式散列值, 大数据量推荐使用
     * @param file 文件.
     * @param hashType 散列算法名称.
     * @param publicKey 公钥, 可为null; 不为null时先计算Z值并参与散列.
     * @return 散列值（HEX字符串格式）；
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
	String HashFile(File file, String hashType, PublicKey publicKey) throws SvsServiceException;
    
    /**
     * HashFile.
     * 对文件文件内容使用SM3算法进行散列计算,并返回Hex格式散列值, 大数据量推荐使用
     * @param file 文件路径.
     * @param hashType 散列算法名称.
     * @param publicKey 公钥, 可为null; 不为null时先计算Z值并参与散列.
     * @return 散列值（HEX字符串格式）；
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
	String HashFile(String file, String hashType, PublicKey publicKey) throws SvsServiceException;

    
    /**
     * 对字符串内容使用指定的散列算法进行散列计算,并返回散列值.
     * @param data 待散列计算的字符串（例如证书BASE64或PEM）.
     * @param hashType 散列算法名称.
     * @param encoding 字符串编码.
     * @return 散列值（HEX字符串格式）；
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    String hashCalc(String data, String hashType, String encoding) throws SvsServiceException;

    /**
     * Hash Init
     * 
     * @param hashType 散列算法
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    void HashInit(DIGEST_TYPE hashType) throws SvsServiceException;

    /**
     * Hash Update
     * 
     * @param message 输入 被散列的数据流
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    void HashUpdate(byte[] message) throws SvsServiceException;

    /**
     * Hash Final
     * 
     * @throws SvsServiceException 出现异常时，包含对应错误码及其描述.
     */
    String HashFinal() throws SvsServiceException;
    
}
