package com.zentafen.svs.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes for the client, each a negative offset from ERROR_CODE_BASE, running from -1 to -45
 * with no gaps. A new code takes the next free offset and needs its own entry in mapErr, or
 * toString prints null as its text.
 */
public class ErrorCode
{

	/** 错误码的基准 */
	final static public int ERROR_CODE_BASE = 0;

	/** do not have permission to access the server */
	final static public int ERROR_NO_ACCESS_PERMISSION = ERROR_CODE_BASE - 1;

	/** WinHttpConnect close failed. */
	final static public int ERROR_WIN_HTTP_CLOSE_FAIL = ERROR_CODE_BASE - 2;

	/** TimeOut style can't be null. */
	final static public int ERROR_TIMEOUT_STYLE_NULL = ERROR_CODE_BASE - 3;

	/** The TimeOut style is not supported here. */
	final static public int ERROR_TIMEOUT_STYLE_INVALID = ERROR_CODE_BASE - 4;

	/** LogLevel style can't be null. */
	final static public int ERROR_LOGLEVEL_STYLE_NULL = ERROR_CODE_BASE - 5;

	/** The LogLevel style is not supported here. */
	final static public int ERROR_LOGLEVEL_STYLE_INVALID = ERROR_CODE_BASE - 6;

	/** File does not exist. */
	final static public int ERROR_FILE_NOT_EXISTS = ERROR_CODE_BASE - 7;

	/** Data is NULL or length is zero. */
	final static public int ERROR_DATA_NULL = ERROR_CODE_BASE - 8;

	/** SvsClient service does not exist, you need to initialize it first! */
	final static public int ERROR_SVS_SERVICE_DESTROYED = ERROR_CODE_BASE - 9;

	/** HashType can not be null. */
	final static public int ERROR_HASHTYPE_NULL = ERROR_CODE_BASE - 10;

	/** Data don't match with hash characters. */
	final static public int ERROR_DATA_NOT_MATCH_HASH_CHAR = ERROR_CODE_BASE - 11;

	/** Data don't match with hash length. */
	final static public int ERROR_DATA_NOT_MATCH_HASH_LENGTH = ERROR_CODE_BASE - 12;

	/** The hash type is not supported here. */
	final static public int ERROR_HASH_TYPE_OUT_OF_RANGE = ERROR_CODE_BASE - 13;

	/** SignedData is NULL or length is zero. */
	final static public int ERROR_SIGNEDDATA_NULL = ERROR_CODE_BASE - 14;

	/** Cert is NULL or length is zero. */
	final static public int ERROR_CERT_NULL = ERROR_CODE_BASE - 15;

	/** CertVerifyOption can not be null. */
	final static public int ERROR_CERT_VERIRY_OPTION_NULL = ERROR_CODE_BASE - 16;

	/** The certVerifyOption is not supported here. */
	final static public int ERROR_CERT_VERIRY_OPTION_OUT_OF_RANGE = ERROR_CODE_BASE - 17;

	/** Cert or Cert SN is incorrect. */
	final static public int ERROR_CERT_OR_SN_INCORRECT = ERROR_CODE_BASE - 18;

	/** The file size exceeds the max size */
	final static public int ERR_FILE_OVER_SIZE = ERROR_CODE_BASE - 19;

	/** Failed to read the file. */
	final static public int ERROR_FILE_READ_FAILED = ERROR_CODE_BASE - 20;

	/** The AttachOrigin can't be null. */
	final static public int ERROR_ATTACH_ORIGIN_NULL = ERROR_CODE_BASE - 21;

	/** The AttachCert can't be null. */
	final static public int ERROR_ATTACH_CERT_NULL = ERROR_CODE_BASE - 22;

	/** The Encoding can't be null. */
	final static public int ERROR_ENCODING_NULL = ERROR_CODE_BASE - 23;

	/** The encrypt algorithm is not supported here. */
	final static public int ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE = ERROR_CODE_BASE - 24;

	/** Encrypt algorithm can't be null. */
	final static public int ERROR_ENCRYPT_ALGORITHM_NULL = ERROR_CODE_BASE - 25;

	/** There is no receivers */
	final static public int ERROR_NO_RECEIVERS = ERROR_CODE_BASE - 26;

	/** EncryptedMessage is NULL or length is zero. */
	final static public int ERROR_ENCRYPTEDMESSAGE_NULL = ERROR_CODE_BASE - 27;

	/** CertCondition is NULL or length is zero. */
	final static public int ERROR_CERT_CONDITION_NULL = ERROR_CODE_BASE - 28;

	/** SignedMessage is NULL or length is zero. */
	final static public int ERROR_SIGNEDMESSAGE_NULL = ERROR_CODE_BASE - 29;

	/** Cert ItemNames is NULL or length is zero. */
	final static public int ERROR_CERT_ITEMNAMES_NULL = ERROR_CODE_BASE - 30;

	/** Read file error IOException */
	final static public int ERR_FILE_IO = ERROR_CODE_BASE - 31;

	/** The parameter is incorrect. */
	final static public int ERROR_PARAMETERS_VALID = ERROR_CODE_BASE - 32;

	/** Not supported network protocols. */
	final static public int ERROR_NET_PROTOCOL = ERROR_CODE_BASE - 33;

	/** Network connection failed. */
	final static public int ERROR_CONNECT_FAIL = ERROR_CODE_BASE - 34;

	/** Network Address unreachable， connection timed out. */
	final static public int ERROR_ADDR_UNREACHABLE = ERROR_CODE_BASE - 35;

	/** Network connection timed out. */
	final static public int ERROR_CONNECT_TIMEOUT = ERROR_CODE_BASE - 36;

	/** Data dgest error. */
	final static public int ERROR_DIGEST_FAIL = ERROR_CODE_BASE - 37;

	/** Parse the response data error. */
	final static public int PARSE_RESULT_ERROR = ERROR_CODE_BASE - 38;

	/** The itmename is not supported here. */
	final static public int ERROR_ITEMNAMES_OUT_OF_RANGE = ERROR_CODE_BASE - 39;

	/** IP can't be null. */
	final static public int ERROR_IP_NULL = ERROR_CODE_BASE - 40;

	/** Port out of the range [1-64000]. */
	final static public int ERROR_PORT_OUT_RANGE = ERROR_CODE_BASE - 41;

	/** Key is NULL or length is zero. */
	final static public int ERROR_KEY_NULL = ERROR_CODE_BASE - 42;

	/** Cert is incorrect. */
	final static public int ERROR_CERT_INCORRECT = ERROR_CODE_BASE - 43;

	/** Encoding type is not supported. */
	final static public int ERROR_ENCODING_NOT_SUPPORTED = ERROR_CODE_BASE - 44;
	
	/** The class has already been initialized. */
	final static public int ERROR_ALREADY_INITED = ERROR_CODE_BASE - 45;

	/**
	 * Text for each code, keyed by the code value. Two constants with the same value would share
	 * one key, so the later put would replace the earlier text.
	 */
	public static Map<Integer, String> mapErr = new HashMap<Integer, String>();
	/**
	 * Runs once when the class loads, before any code can read mapErr. toString depends on every
	 * code having an entry here.
	 */
	static
	{
		// Entries may go in any order. This one sits first, out of numeric sequence, and lookups
		// are unaffected.
		mapErr.put(ERROR_CERT_VERIRY_OPTION_OUT_OF_RANGE,
				"The certVerifyOption is not supported here.");

		mapErr.put(ERROR_NO_ACCESS_PERMISSION,
				"Don't have permission to access the server");

		mapErr.put(ERROR_WIN_HTTP_CLOSE_FAIL,
				"WinHttpConnect close failed.");

		mapErr.put(ERROR_TIMEOUT_STYLE_NULL,
				"TimeOut style can't be null.");

		mapErr.put(ERROR_TIMEOUT_STYLE_INVALID,
				"The TimeOut style is not supported here.");

		mapErr.put(ERROR_LOGLEVEL_STYLE_NULL,
				"LogLevel style can't be null.");

		mapErr.put(ERROR_LOGLEVEL_STYLE_INVALID,
				"The LogLevel style is not supported here.");

		mapErr.put(ERROR_FILE_NOT_EXISTS,
				"File does not exist.");

		mapErr.put(ERROR_DATA_NULL,
				"Data is NULL or length is zero.");

		mapErr.put(ERROR_SVS_SERVICE_DESTROYED,
				"SvsClient service does not exist, you need to initialize it first!");

		mapErr.put(ERROR_HASHTYPE_NULL,
				"HashType can not be null.");

		mapErr.put(ERROR_DATA_NOT_MATCH_HASH_CHAR,
				"Data don't match with hash characters.");
		
		mapErr.put(ERROR_DATA_NOT_MATCH_HASH_LENGTH,
				"Data don't match with hash length.");

		mapErr.put(ERROR_HASH_TYPE_OUT_OF_RANGE,
				"The hash type is not supported here.");
		
		mapErr.put(ERROR_SIGNEDDATA_NULL,
				"SignedData is NULL or length is zero.");
		
		mapErr.put(ERROR_CERT_NULL,
				"Cert is NULL or length is zero.");
		
		mapErr.put(ERROR_CERT_VERIRY_OPTION_NULL,
				"CertVerifyOption can not be null.");

		
		mapErr.put(ERROR_CERT_OR_SN_INCORRECT,
				"Cert or Cert SN is incorrect.");
		
		mapErr.put(ERR_FILE_OVER_SIZE,
				"The file size exceeds the max size");
		
		mapErr.put(ERROR_FILE_READ_FAILED,
				"Failed to read the file.");
		
		mapErr.put(ERROR_ATTACH_ORIGIN_NULL,
				"The AttachOrigin can't be null.");
		
		mapErr.put(ERROR_ATTACH_CERT_NULL,
				"The AttachCert can't be null.");

		mapErr.put(ERROR_ENCODING_NULL,
				"The Encoding can't be null.");
		
		mapErr.put(ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE,
				"The encrypt algorithm is not supported here.");
		
		mapErr.put(ERROR_ENCRYPT_ALGORITHM_NULL,
				"Encrypt algorithm can't be null.");
		
		mapErr.put(ERROR_NO_RECEIVERS,
				"There is no receivers");
		
		mapErr.put(ERROR_ENCRYPTEDMESSAGE_NULL,
				"EncryptedMessage is NULL or length is zero.");
		
		mapErr.put(ERROR_CERT_CONDITION_NULL,
				"CertCondition is NULL or length is zero.");
		
		mapErr.put(ERROR_SIGNEDMESSAGE_NULL,
				"SignedMessage is NULL or length is zero.");
		
		mapErr.put(ERROR_CERT_ITEMNAMES_NULL,
				"Cert ItemNames is NULL or length is zero.");
		
		mapErr.put(ERR_FILE_IO,
				"Read file error IOException");

		mapErr.put(ERROR_PARAMETERS_VALID,
				"The parameter is incorrect.");

		mapErr.put(ERROR_NET_PROTOCOL,
				"Not supported network protocols.");

		mapErr.put(ERROR_CONNECT_FAIL,
				"Network connection failed.");

		// This text holds a full-width comma rather than an ASCII one.
		mapErr.put(ERROR_ADDR_UNREACHABLE,
				"Network Address unreachable， connection timed out.");

		mapErr.put(ERROR_CONNECT_TIMEOUT,
				"Network connection timed out.");

		mapErr.put(ERROR_DIGEST_FAIL,
				"Data dgest error.");

		mapErr.put(PARSE_RESULT_ERROR,
				"Parse the response data error.");
		
		mapErr.put(ERROR_ITEMNAMES_OUT_OF_RANGE,
				"The itmename is not supported here.");

		mapErr.put(ERROR_IP_NULL,
				"IP can't be null.");

		// The range in this text is only a message; nothing in this class checks a port.
		mapErr.put(ERROR_PORT_OUT_RANGE,
				"Port out of the range [1-64000]. ");

		mapErr.put(ERROR_KEY_NULL,
				"Key is NULL or length is zero.");

		mapErr.put(ERROR_CERT_INCORRECT,
				"Cert is incorrect.");
		
		mapErr.put(ERROR_ENCODING_NOT_SUPPORTED,
				"Encoding type is not supported.");

		mapErr.put(ERROR_ALREADY_INITED,
				"The class has already been initialized.");

	}

	/**
	 * Formats a code with its text for messages and logs. Any int is accepted, and a code with no
	 * entry is not an error here; its text just appears as null. For example, toString(-7) gives "
	 * ErrorCode:-7\tErrorString:File does not exist. " and toString(-99) gives "
	 * ErrorCode:-99\tErrorString:null ".
	 */
	static public String toString(int iErr)
	{
		StringBuffer stringBuffer = new StringBuffer();

		// The leading space, the tab between the parts and the trailing space are all part of the
		// returned text, so code that matches on it must allow for them.
		stringBuffer.append(" ErrorCode:").append(iErr)
				.append("\t").append("ErrorString:")
				.append(mapErr.get(iErr)).append(" ");

		return stringBuffer.toString();
	}

}
