/*
 * Holds the shared upload size limit and the fixed option strings of this client. Each is a plain
 * compile-time constant, so callers compare against or send these exact spellings, and several
 * distinct names share one value.
 */
package com.zentafen.svs.client;

public class Constant
{

	/**
	 * 18 * 1024 * 1024 = 18,874,368 bytes, so this limit is 18 MiB.
	 */
	public static final int MAX_FILE_SIZE = 18 * 1024 * 1024;

    public final static String RESULT_SIGN_CERT = "www.mysite.com";

    public static final String DATATYPE_RAW = "Raw";
    
    public static final String DATATYPE_SHA1 = "Sha1";
    
    public static final String DATATYPE_MD5 = "Md5";
    
    public static final String DATATYPE_SM3 = "Sm3";
    
	public static final String DATATYPE_MD2 = "Md2";
    
    public static final String SIGNTYPE_SHA1WITHRSA = "Sha1WithRsa";
    
    public static final String SIGNTYPE_MD5WITHRSA = "Md5WithRsa";
    
    public static final String SIGNTYPE_SM3WITHSM2 = "Sm3WithSm2";
    
    /**
     * OUTPUTTYPE_TEXT also holds "Text", so a received value alone cannot tell which of the two
     * option groups it came from.
     */
    public final static String DATAFORMAT_TEXT = "Text";
    
    public final static String DATAFORMAT_BASE64 = "Base64";
    
    /**
     * CERVIRIFY_YES holds the same "Yes", so the two are interchangeable in any comparison by
     * value.
     */
    public static final String ATTACHORIGIN_YES = "Yes";
    
    public static final String ATTACHORIGIN_NO = "No";
    
   public final static String  ATTACHCERT_NONE = "None";
    
    public static final String ATTACHCERT_CERT = "Cert";
    
    /**
     * CERTVERIFYOPTION_CHAIN holds the same "Chain" string as this attach option.
     */
    public static final String ATTACHCERT_CHAIN = "Chain";
    
    public static final String OUTPUTTYPE_TEXT = "Text";
    
    public static final String OUTPUTTYPE_XML = "Xml";
    
    public final static String ITEMNAME_SUBJECT_NAME = "SubjectName";
    
    public final static String ITEMNAME_ISSUE_NAME = "IssueName";
    
    public final static String ITEMNAME_SERIAL_NUMBER = "SerialNumber";
    
    public final static String ITEMNAME_NOT_BEFORE = "NotBefore";
    
    public final static String ITEMNAME_NOT_AFTER = "NotAfter";
    
    /**
     * Unlike the other item names, this one begins in lower case and must be kept exactly as
     * written.
     */
    public final static String ITEMNAME_COMMON_NAME = "commonName";
    
    public final static String ITEMNAME_EXT_OID_XXX = "EXT_OID_X.X.X";
    
    public static final String CERVIRIFY_YES = "Yes";
    
    public static final String CERVIRIFY_NO = "No";
    
    public final static String CERTVERIFYOPTION_CHAIN = "Chain";
    
    public final static String CERTVERIFYOPTION_STATUS = "Status";
}
