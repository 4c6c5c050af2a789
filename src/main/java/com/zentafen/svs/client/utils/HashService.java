/*
 * Computes message digests and returns them as lowercase hex strings, from a file, from a string,
 * or from bytes fed in steps. MD5, SHA1 and MD2 go through java.security.MessageDigest. SM3 goes
 * through Sm3DigestSigner, which can optionally put a Z value derived from a public key in front
 * of the data. The incremental path needs HashInit, then any number of HashUpdate calls, then
 * HashFinal. It keeps its state in the algorithm, digest and sm3ds fields without synchronization.
 * HashFile and hashCalc also reassign digest, so calling them in the middle of an incremental
 * sequence replaces its running digest.
 */
package com.zentafen.svs.client.utils;

import com.zentafen.svs.client.ErrorCode;
import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.exception.SvsServiceException;
import com.zentafen.svs.client.interfaces.IHashService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HashService implements IHashService {

    private static Log log = LogFactory.getLog(HashService.class);
    
    /**
     * User identifier bytes that createZ and sm3WithID receive along with a public key; getBytes
     * encodes them with the platform default charset.
     */
    public static final byte[] SM3_DEF_UID = "1234567812345678".getBytes();
    
    /**
     * Shared MessageDigest for the non-SM3 paths; it stays null until HashInit, HashFile or
     * hashCalc assigns it.
     */
    private MessageDigest digest = null;
    /**
     * Algorithm chosen by the last HashInit; HashUpdate and HashFinal branch on it, and it stays
     * null until the first HashInit.
     */
    private DIGEST_TYPE algorithm;

    /**
     * Maps a case-insensitive algorithm name such as sha1 or Sm3 onto MD5, SHA1, SM3 or MD2; any
     * other name is logged and rejected with ERROR_HASH_TYPE_OUT_OF_RANGE.
     */
    private String typeAffirm(String hashType) throws SvsServiceException{
        if (hashType.equalsIgnoreCase("Sha1")) {
            return "SHA1";
        }
        else if (hashType.equalsIgnoreCase("Md5")) {
            return "MD5";
        }
        else if (hashType.equalsIgnoreCase("Sm3")) {
            return "SM3";
        }
        else if (hashType.equalsIgnoreCase("Md2")) {
            return "MD2";
        } 
        else {
            log.error(ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
            throw new SvsServiceException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
        }
    }
    /**
     * Same mapping for the enum. A null value matches none of the constants, so it falls through
     * to the null branch and gets ERROR_HASHTYPE_NULL; any other constant gets
     * ERROR_HASH_TYPE_OUT_OF_RANGE.
     */
    private String typeAffirm(DIGEST_TYPE hashType) throws SvsServiceException{
        if (hashType == DIGEST_TYPE.DIGEST_TYPE_SHA1) {
            return "SHA1";
        }
        else if (hashType == DIGEST_TYPE.DIGEST_TYPE_MD5) {
            return "MD5";
        }
        else if (hashType == DIGEST_TYPE.DIGEST_TYPE_SM3) {
            return "SM3";
        }
        else if (hashType == DIGEST_TYPE.DIGEST_TYPE_MD2) {
            return "MD2";
        } 
        else if (hashType == null) {
            log.error(ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
            throw new SvsServiceException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
        } 
        else {
            log.error(ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
            throw new SvsServiceException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
        }
    }

    /**
     * Wraps the path in a File and delegates; a missing file surfaces as ERROR_FILE_NOT_EXISTS
     * from the overload.
     */
    public String HashFile(String filePath, DIGEST_TYPE hashType) throws SvsServiceException{
        return this.HashFile(new File(filePath), hashType);
    }
    
    public String HashFile(File file, DIGEST_TYPE hashType) throws SvsServiceException {
        log.debug("HashFile called");
        
        // Validation runs before the existence check, so a bad algorithm is reported ahead of a
        // missing file.
        String type = this.typeAffirm(hashType);
        if(!file.exists()){
            log.error(ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
            throw new SvsServiceException(ErrorCode.ERROR_FILE_NOT_EXISTS, ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
        }
        
        // SM3 is not taken from MessageDigest; it goes through the Sm3DigestSigner overload with a
        // null key, so no Z value is prepended.
        if(hashType == DIGEST_TYPE.DIGEST_TYPE_SM3)
            return this.HashFile(file, hashType.toString(), null);
        
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            in = new FileInputStream(file);
            // Because the digest is obtained inside the try, a missing provider is reported as
            // ERR_FILE_IO, the same as read failures; reset clears any state left in the shared
            // field.
            digest = MessageDigest.getInstance(type);
            digest.reset();
            // Reads up to 1024 bytes at a time and hashes only the len bytes actually read; an
            // empty file hashes zero bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1){
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            log.error(ErrorCode.toString(ErrorCode.ERR_FILE_IO), e);
            throw new SvsServiceException(ErrorCode.ERR_FILE_IO, ErrorCode.toString(ErrorCode.ERR_FILE_IO) + e.toString());
        } finally {
            // A close failure is only logged, so it never replaces the result or an exception
            // already thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(ErrorCode.toString(ErrorCode.ERR_FILE_IO), e);
                }
            }
        }

        /*
         * 转换并返回计算结果
         */
        int t = 0xff;
        StringBuffer sb = new StringBuffer();
        // Each byte is masked with 0xff to drop sign extension, then padded to two hex digits:
        // byte -1 becomes 255 and "ff", and byte 10 becomes "a" and then "0a".
        byte[] b = digest.digest();
        for (int i = 0; i < b.length; i++) {
            if ((Integer.toHexString(t & b[i]).length() == 1)) {
                sb.append("0").append(Integer.toHexString(t & b[i]));
            } else {
                sb.append(Integer.toHexString(t & b[i]));
            }
        }
        log.debug("HashFile finished");
        return sb.toString();
    }
    
    /**
     * Path form of the overload below.
     */
    public String HashFile(String file, String hashType, PublicKey publicKey) throws SvsServiceException {
        return this.HashFile(new File(file), hashType, publicKey);
    }
    
    /**
     * Hashes a file with SM3; when publicKey is given, the Z value built from it and SM3_DEF_UID
     * is put in front of the data.
     */
    public String HashFile(File file, String hashType, PublicKey publicKey) throws SvsServiceException {
        // hashType is only checked to be one of the four known names; its mapped value is not
        // used, and the digest below is always computed by Sm3DigestSigner.
        this.typeAffirm(hashType);
        if(!file.exists()){
            log.error(ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
            throw new SvsServiceException(ErrorCode.ERROR_FILE_NOT_EXISTS, ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
        }
        
        Sm3DigestSigner sm3 = new Sm3DigestSigner();
        
        FileInputStream in = null;
        
        // The SM3 path reads its input 64 bytes at a time.
        int size = 64;
        
        byte buffer[] = new byte[size];
        int len;
        try {
            in = new FileInputStream(file);
            if (null == publicKey) {
                sm3.init();
                while ((len = in.read(buffer, 0, size)) != -1){
                    // update takes whole arrays, so each read is copied into an array of exactly
                    // len bytes. Passing buffer after a short final read would also hash leftover
                    // bytes from the previous chunk.
                    byte[] dest = new byte[len];
                    System.arraycopy(buffer, 0, dest, 0, len);
                    sm3.update(dest);
                }
            } else {
                // Z值只拼接在第一块数据之前
                boolean flag = true;
                // Z is computed before init, and the flag makes it enter the data once, joined to
                // the first chunk: with a 64-byte first read, M1 holds ZA.length plus 64 bytes. If
                // the file is empty the loop never runs, and Z is not hashed at all.
                byte[] ZA = sm3.createZ(publicKey, SM3_DEF_UID);
                sm3.init();
                while ((len = in.read(buffer, 0, size)) != -1){
                    byte[] M = new byte[len];
                    System.arraycopy(buffer, 0, M, 0, len);
                    if(flag){
                        byte[] M1 = new byte[ZA.length + M.length];
                        System.arraycopy(ZA, 0, M1, 0, ZA.length);
                        System.arraycopy(M, 0, M1, ZA.length, M.length);
                        sm3.update(M1);
                        flag = false;
                    } else{
                        sm3.update(M);
                    }
                }
            }
        } catch (Exception e) {
            // Failures from reading or from the signer are all reported as ERR_FILE_IO, with the
            // cause's text appended.
            log.error(ErrorCode.toString(ErrorCode.ERR_FILE_IO), e);
            throw new SvsServiceException(ErrorCode.ERR_FILE_IO, ErrorCode.toString(ErrorCode.ERR_FILE_IO) + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(ErrorCode.toString(ErrorCode.ERR_FILE_IO), e);
                }
            }
        }

        /*
         * 转换并返回计算结果
         */
        int t = 0xff;
        StringBuffer sb = new StringBuffer();
        // dofinal yields the digest, which is converted to hex the same way as in the
        // MessageDigest overload.
        byte[] b = sm3.dofinal();
        for (int i = 0; i < b.length; i++) {
            if ((Integer.toHexString(t & b[i]).length() == 1)) {
                sb.append("0").append(Integer.toHexString(t & b[i]));
            } else {
                sb.append(Integer.toHexString(t & b[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Hashes an in-memory array with SM3 through sm3WithID, passing the key and SM3_DEF_UID, and
     * returns the result as two lowercase hex digits per byte.
     */
    public String sm3Hash(byte[] src, PublicKey publicKey){
        Sm3DigestSigner sm3 = new Sm3DigestSigner();

        /*
         * 转换并返回计算结果
         */
        int t = 0xff;
        StringBuffer sb = new StringBuffer();
        byte[] b = sm3.sm3WithID(publicKey, src, SM3_DEF_UID);
        for (int i = 0; i < b.length; i++) {
            if ((Integer.toHexString(t & b[i]).length() == 1)) {
                sb.append("0").append(Integer.toHexString(t & b[i]));
            } else {
                sb.append(Integer.toHexString(t & b[i]));
            }
        }
        return sb.toString();
    }
    
    /**
     * Hashes the string's bytes in the given charset. SM3 uses a fresh Sm3DigestSigner and returns
     * at once; the other algorithms go through the shared digest field.
     */
    public String hashCalc(String data, String hashType, String encoding) throws SvsServiceException {
        String type = this.typeAffirm(hashType);
        try {
            if (type.equals("SM3")) {
                Sm3DigestSigner sm3 = new Sm3DigestSigner();
                sm3.init();
                // getBytes(encoding) throws UnsupportedEncodingException for an unknown charset
                // name, and that exception is reported below as ERROR_DIGEST_FAIL.
                sm3.update(data.getBytes(encoding));
                return this.bytesToHexString(sm3.dofinal());
            }
            // Reassigning the shared field here discards any digest that a HashInit sequence was
            // building.
            this.digest= MessageDigest.getInstance(type);
            this.digest.reset();
            this.digest.update(data.getBytes(encoding));
        } catch (NoSuchAlgorithmException e) {
            log.error(ErrorCode.toString(ErrorCode.ERROR_DIGEST_FAIL), e);
            throw new SvsServiceException(ErrorCode.ERROR_DIGEST_FAIL, ErrorCode.toString(ErrorCode.ERROR_DIGEST_FAIL) + e.toString());
        } catch (UnsupportedEncodingException e) {
            log.error(ErrorCode.toString(ErrorCode.ERROR_DIGEST_FAIL), e);
            throw new SvsServiceException(ErrorCode.ERROR_DIGEST_FAIL, ErrorCode.toString(ErrorCode.ERROR_DIGEST_FAIL) + e.toString());
        }

        /*
         * 转换并返回计算结果
         */
        int t = 0xff;
        StringBuffer sb = new StringBuffer();
        byte[] b = this.digest.digest();
        for (int i = 0; i < b.length; i++) {
            if ((Integer.toHexString(t & b[i]).length() == 1)) {
                sb.append("0").append(Integer.toHexString(t & b[i]));
            } else {
                sb.append(Integer.toHexString(t & b[i]));
            }
        }
        return sb.toString();
    }
    /**
     * SM3 state for the HashInit, HashUpdate, HashFinal sequence; only HashInit sets it.
     */
    private Sm3DigestSigner sm3ds = null;
    
    /**
     * 哈希初始化.
     */
    public void HashInit(DIGEST_TYPE hashType) throws SvsServiceException {
        log.debug("Hash init");
        
        // Validation throws on a null or unknown type before any field changes, so the state of
        // the previous sequence stays in place.
        this.typeAffirm(hashType);
        this.algorithm = hashType;
        try {
            if(hashType == DIGEST_TYPE.DIGEST_TYPE_SM3){
                log.debug("Hash init with sm3");
                sm3ds = new Sm3DigestSigner();
                sm3ds.init();
            } else {
                log.debug("Hash init with " + hashType);
                // The non-SM3 digest is looked up by the enum's toString, not by the name
                // typeAffirm returns; a lookup failure is reported as
                // ERROR_HASH_TYPE_OUT_OF_RANGE.
                this.digest= MessageDigest.getInstance(hashType.toString());
                this.digest.reset();
            }
        } catch (NoSuchAlgorithmException e) {
            log.error(ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE), e);
            throw new SvsServiceException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
        }
    }

    /**
     * 哈希更新.
     */
    public void HashUpdate(byte[] message) throws SvsServiceException {
        // Requires a prior HashInit, because the branch follows algorithm and the matching sm3ds
        // or digest must already exist. For MessageDigest, update calls accumulate, so feeding
        // "ab" and then "c" hashes the same as feeding "abc".
        log.debug("Hash update");
        if(algorithm == DIGEST_TYPE.DIGEST_TYPE_SM3){
            log.debug("Hash update with sm3");
            sm3ds.update(message);
        } else {
            log.debug("Hash update wiht " + algorithm);
            this.digest.update(message);
        }
    }
    
    /**
     * 哈希系统结束.
     * @return 系统哈希结果
     * @throws SvsServiceException
     */
    public String HashFinal() throws SvsServiceException {
        // Returns, as hex, the digest of everything fed since HashInit. MessageDigest.digest also
        // resets that digest, so further updates for non-SM3 types start a new hash.
        log.debug("hash final");
        if(algorithm == DIGEST_TYPE.DIGEST_TYPE_SM3){
            log.debug("hash final with sm3");
            return this.bytesToHexString(sm3ds.dofinal());
        } else {
            log.debug("hash final with " + algorithm);
            return this.bytesToHexString(this.digest.digest());
        }
    }
    
    /**
     * Returns null, not an empty string, for a null or empty array; otherwise it gives two
     * lowercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff".
     */
    private String bytesToHexString(byte[] src) {
        log.debug("bytesToHexString called.");
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                // append(0) adds the character 0 as padding for byte values below 16.
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        log.debug("bytesToHexString finished.");
        return stringBuilder.toString();
    }

}
