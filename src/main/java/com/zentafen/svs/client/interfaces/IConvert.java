package com.zentafen.svs.client.interfaces;

import com.zentafen.svs.client.enums.ENCODING;

/**
 * 转换接口.
 */
public interface IConvert {
    
    /**
     * 计算并返回字符串的编码的 base64 字符串.
     * @param originalString 原始字符串.
     * @param encoding 字符串编码.
     * @return 编码好的base64字符串.
     * @throws Exception All exceptions.
     */
    String Base64Encode(String originalString, ENCODING encoding) throws Exception;

    /**
     * 计算并返回字节数组的 base64 字符串.
     * @param data 原始字节数组.
     * @return 编码好的base64字符串.
     */
    String Base64Encode(byte[] data);

    /**
     * 计算并返回 base64 字符串的编码的字节.
     * @param encodedString 编码后的 base64字符串.
     * @return 原始字节.
     */
    byte[] Base64Decode(String encodedString);

    /**
     * 将16进制的字符串转换为字节.
     * @param hexString 16进制字符串.
     * @return 转换后的字节数组.
     */
    byte[] hexStringToBytes(String hexString);

    /**
     * 将字节转换为16进制字符串.
     * @param bytes 待转换字节数组.
     * @return 转换好的16进制字符串.
     */
    String bytesToHexString(byte[] bytes);
    
    /**
     * 将pkcs7的字符串转换为PEM格式字符串.
     * @param pkcs7 待转换pkcs7字符串.
     * @param pkcs7Type pkcs7类型
     * @return 转换好的PEM字符串.
     */
    String pkcs7ToPEM(String pkcs7,String pkcs7Type) throws Exception;

}
