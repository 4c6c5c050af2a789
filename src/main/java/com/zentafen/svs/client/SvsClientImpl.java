/*
 * Client for a remote signature-verification server: each signing, verification, encryption,
 * certificate, parsing or random-number call becomes a named request with Base64 parameters, and
 * the returned result is wrapped in a typed response object. initialize must succeed first,
 * because the operations that talk to the server check the shared svs_service handle that
 * initialize creates and destroy clears. String overloads turn text into bytes with a charset (GBK
 * when none is given) and pass them to the byte[] overloads; the short-named methods fill in
 * default options and pass them to the "Ex" variants. File operations hash the file locally and
 * send only the digest, with hash type NONE, so the server does not hash it again. Logging goes
 * through the process-wide log4j root logger, which the constructor, setLogLevel, setLogFile and
 * destroy reconfigure, and error texts come from ErrorCode, optionally overridden from a ".err"
 * file next to the jar.
 */
package com.zentafen.svs.client;

import com.zentafen.security.asn1.DecodeException;
import com.zentafen.security.pki.x509.Certificate;
import com.zentafen.security.util.Base64;
import com.zentafen.svs.client.enums.ATTACH_CERT;
import com.zentafen.svs.client.enums.CERT_VERIFY;
import com.zentafen.svs.client.enums.DIGEST_TYPE;
import com.zentafen.svs.client.enums.ENCODING;
import com.zentafen.svs.client.enums.LOG_LEVEL;
import com.zentafen.svs.client.enums.PKCS7_ITEM;
import com.zentafen.svs.client.enums.SYM_ALGOR;
import com.zentafen.svs.client.enums.TIME_OUT;
import com.zentafen.svs.client.exception.SvsRequestException;
import com.zentafen.svs.client.exception.SvsServiceException;
import com.zentafen.svs.client.interfaces.IConvert;
import com.zentafen.svs.client.interfaces.IHashService;
import com.zentafen.svs.client.interfaces.ISvsClient;
import com.zentafen.svs.client.results.DecryptDataRes;
import com.zentafen.svs.client.results.DecryptMessageRes;
import com.zentafen.svs.client.results.EncryptDataRes;
import com.zentafen.svs.client.results.EncryptMessageRes;
import com.zentafen.svs.client.results.ExportCertRes;
import com.zentafen.svs.client.results.ParseRes;
import com.zentafen.svs.client.results.RandomRes;
import com.zentafen.svs.client.results.SignDataRes;
import com.zentafen.svs.client.results.SignMessageRes;
import com.zentafen.svs.client.utils.ConvertImpl;
import com.zentafen.svs.client.utils.HashService;
import com.zentafen.svs.client.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Connection state and timeouts belong to the instance, but the log4j root logger,
 * ErrorCode.mapErr and SVSServiceFactory are reached through static calls, so two instances in one
 * process change each other's logging, error texts and factory state.
 */
public final class SvsClientImpl implements ISvsClient {
	private static Log LOG = LogFactory.getLog(SvsClientImpl.class);
	private static final String version = "svs java api 2.0.0.29790";
	/**
	 * 40 * 1024 = 40960 bytes; caps the file size in the SHA1_SHA1 branch of VerifyFileEx, which
	 * reads the whole file into a buffer of exactly this size before hashing.
	 */
	public static final int MAX_FILE_SIZE = 40 * 1024;
	/**
	 * Set to true only after /ServiceStartup succeeds in initialize, and reset by destroy; the
	 * operations themselves test svs_service, not this flag.
	 */
	private boolean inited = false;
	/**
	 * True once a console appender is on the root logger; destroy clears it so the next initialize
	 * reinstalls the appender.
	 */
	private boolean initedlog = false;
	/**
	 * Null before initialize and after destroy; every server-bound operation throws
	 * ERROR_SVS_SERVICE_DESTROYED while it is null.
	 */
	private SvsService svs_service = null;
	/**
	 * Connect and socket timeouts are read only in initialize, where they go to
	 * SVSServiceFactory.createService, so setTimeOut affects the service created by the next
	 * initialize, not one that already exists.
	 */
	private int c_timeout = 5000;
	private int s_timeout = 10000;
	/**
	 * Mirrors the level set on the root logger; starts at LOG_OFF to match the Level.OFF that
	 * InitConsoleLog installs, and setLogFile reuses it when it rebuilds the appenders.
	 */
	private LOG_LEVEL logLevel = LOG_LEVEL.LOG_OFF;
	/**
	 * Stays empty until setLogFile gets through without an exception.
	 */
	private String logFile = "";
	public static final String DATAFORMAT = "Base64";
	/**
	 * Hex and Base64 helper used to turn hashes and payloads into the Base64 strings the server
	 * expects.
	 */
	private IConvert convert = new ConvertImpl();

	/**
	 * Logging is set up before the error strings are loaded so the debug messages in
	 * Init_Errstring have an appender; the level is OFF, so nothing prints until setLogLevel is
	 * called.
	 */
	public SvsClientImpl() {
		this.InitConsoleLog();
		this.Init_Errstring();
	}

	/**
	 * Removing every root appender also drops any appender the host application added, because the
	 * root logger is shared by the process; the console appender that replaces it prints nothing
	 * while the level is OFF.
	 */
	private void InitConsoleLog() {
		LogManager.getRootLogger().removeAllAppenders();
		PatternLayout pl = new PatternLayout(
				"[%d{yyyy-MM-dd HH:mm:ss}-%p][%F:%L][%t]--" + " %m%n");
		LogManager.getRootLogger().setLevel(Level.OFF);
		ConsoleAppender cap = new ConsoleAppender(pl);
		LogManager.getRootLogger().addAppender(cap);
		this.initedlog = true;
	}

	/**
	 * Maps the client's LOG_LEVEL onto a log4j Level one to one; a value outside the listed cases
	 * reaches the default branch and throws ERROR_LOGLEVEL_STYLE_INVALID, while a null argument
	 * would make the switch itself throw NullPointerException, which is why setLogLevel rejects
	 * null first.
	 */
	private Level TransLogLevel(LOG_LEVEL loglevel) throws Exception {
		Level level = Level.INFO;
		switch (loglevel) {
		case LOG_OFF:
			level = Level.OFF;
			break;
		case LOG_FATAL:
			level = Level.FATAL;
			break;
		case LOG_ERROR:
			level = Level.ERROR;
			break;
		case LOG_WARN:
			level = Level.WARN;
			break;
		case LOG_INFO:
			level = Level.INFO;
			break;
		case LOG_DEBUG:
			level = Level.DEBUG;
			break;
		case LOG_TRACE:
			level = Level.TRACE;
			break;
		case LOG_ALL:
			level = Level.ALL;
			break;
		default:
			LOG.error("TransLogLevel: Invalid log level!");
			throw new SvsRequestException(ErrorCode.ERROR_LOGLEVEL_STYLE_INVALID, ErrorCode.toString(ErrorCode.ERROR_LOGLEVEL_STYLE_INVALID));
		}
		return level;
	}

	/**
	 * Loads the error-text file assuming it is GBK encoded.
	 */
	public void Init_Errstring() {
		Init_Errstring(ENCODING.ENCODING_GBK);
	}

	/**
	 * Finds the jar or class directory this class was loaded from, swaps its extension for ".err"
	 * and loads lines of the form "code text" into ErrorCode.mapErr, replacing the built-in texts.
	 * Example: /opt/lib/svs-api.jar gives /opt/lib/svs-api.err, and a line "1001 Data is empty"
	 * maps 1001 to "Data is empty". A missing file, an unreadable location URI or a path without a
	 * dot just returns with nothing loaded; bad lines are logged and skipped one by one, so one
	 * bad line does not stop the rest.
	 */
	public void Init_Errstring(ENCODING charset) {
		String path = "";
		String err_file_path = "";
		try {
			path = new File(getClass().getProtectionDomain().getCodeSource()
					.getLocation().toURI()).getAbsolutePath();
		} catch (URISyntaxException e) {
			LOG.debug("Init_Errstring: Get svs java api jar path error! "
					+ e.toString());
			return;
		}
		LOG.debug("Init_Errstring: Get svs java api jar path= " + path);
		// The cut happens at the last dot anywhere in the path, so for a class directory such as
		// /home/a.b/classes the file looked for is /home/a.err.
		if (path.lastIndexOf(".") > 0) {
			err_file_path = path.substring(0, path.lastIndexOf(".")) + ".err";
			LOG.debug("Init_Errstring: Get svs error_string file = "
					+ err_file_path);
			FileInputStream inStream = null;
			try {
				File kal_error_file = new File(err_file_path);
				// When the file is absent the method returns silently and ErrorCode keeps its
				// built-in texts.
				if (kal_error_file.exists()) {
					inStream = new FileInputStream(err_file_path);
					InputStreamReader reader = new InputStreamReader(inStream,
							charset.toString());
					BufferedReader bufferedReader = new BufferedReader(reader);

					// Each line: "<error code> <error text>"
					String instring;
					while ((instring = bufferedReader.readLine()) != null)
						if (instring.length() != 0) {
							LOG.debug("Init_Errstring: readline - "
									+ instring);
							try {
								// A line without a space gives -1 here, and substring(0, -1) then
								// throws StringIndexOutOfBoundsException, which the handler below
								// logs before moving to the next line.
								int spindex = instring.indexOf(" ");
								int errorcode = Integer.parseInt(instring
										.substring(0, spindex));
								LOG.debug("Init_Errstring: Integer.parseInt errorcode="
										+ errorcode);
								String errorstring = instring
										.substring(spindex + 1);
								LOG.debug("Init_Errstring: Integer.parseInt errorstring="
										+ errorstring);
								// Lines with a code but empty text are skipped; a code that
								// appears twice keeps the text of the later line, because put
								// overwrites.
								if (errorstring.length() != 0)
									ErrorCode.mapErr.put(Integer
											.valueOf(errorcode), errorstring);
							} catch (NumberFormatException e) {
								LOG.error("Init_Errstring: The string contains non-numeric characters or the length is zero."
										+ e.toString());
							} catch (StringIndexOutOfBoundsException ex) {
								LOG.error("Init_Errstring: String index out of boudns."
										+ ex.toString());
							} catch (Exception es) {
								LOG.error("Init_Errstring: Get ErrorCode and ErrorString error."
										+ es.toString());
							}
						}
				}
			} catch (Exception e) {
				LOG.error("Init_Errstring error: " + e.toString());
			} finally {
				// Only the underlying stream is closed; that also releases the file behind the
				// reader wrappers, and a failure to close is ignored.
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			LOG.debug("Init_Errstring: The svs java api jar does not exist.");
		}
	}

	/**
	 * Checks ip and port, builds the service through SVSServiceFactory with the current timeouts
	 * and sends /ServiceStartup to test the connection. Exceptions keep the same error code but
	 * change type: the 403 SvsServiceException thrown inside the try is caught below and rethrown
	 * as SvsRequestException carrying ERROR_NO_ACCESS_PERMISSION, and any other Throwable,
	 * including network failures, becomes ERROR_WIN_HTTP_CLOSE_FAIL. The ip and port checks sit
	 * outside the try, so their exceptions pass through unchanged.
	 */
	public void initialize(String ip, int port) throws Exception {
		// A second call only logs this; it then goes on, builds a new service and replaces
		// svs_service.
		if (this.inited) {
			LOG.error("initialize: It already has been initialized, need to destroy first then to initialize!");
		}
		// Needed after destroy, which removed all appenders and cleared initedlog.
		if (!(this.initedlog)) {
			InitConsoleLog();
		}
		LOG.info("initialize: Server ip is " + ip);
		LOG.info("initialize: Server port is " + port);
		if (StringUtil.isNull(ip)) {
			LOG.error("initialize: ip is null.");
			throw new SvsRequestException(ErrorCode.ERROR_IP_NULL, ErrorCode.toString(ErrorCode.ERROR_IP_NULL));
		}
		// Valid ports are 1 to 64000 inclusive; 0, negative numbers and 64001 and above are
		// rejected before any network activity.
		if ((port < 1) || (port > 64000)) {
			LOG.error("initialize: port is not in [1-64000].");
			throw new SvsRequestException(ErrorCode.ERROR_PORT_OUT_RANGE, ErrorCode.toString(ErrorCode.ERROR_PORT_OUT_RANGE));
		}

		try {
			LOG.info("initialize: Request /ServiceStartup for testing the connectiong of the network.");
			SvsRequest request = new SvsRequest();
			request.setApiName("/ServiceStartup");
			this.svs_service = SVSServiceFactory.createService(ip, port,
					this.c_timeout, this.s_timeout);
			String response = this.svs_service.getConnect().send(request);
			// Checks the raw text returned by the connection for "403 Forbidden" with a space,
			// unlike the operations below, which look for "403=Forbidden" in the string form of
			// the parsed result.
			if (response.contains("403 Forbidden")) {
				LOG.error("initialize: Don't have permission to access server");
				// The factory is torn down and the handle cleared, so the operations will reject
				// calls until initialize succeeds again.
				SVSServiceFactory.destory();
				this.svs_service = null;
				this.inited = false;
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
			this.inited = true;
		} catch (SvsServiceException e) {
			LOG.error("Initialize failure!", e);
			throw new SvsRequestException(e.getErrorCode(), e.getMessage());
		} catch (Throwable e) {
			LOG.error("Initialize: " + ErrorCode.toString(ErrorCode.ERROR_WIN_HTTP_CLOSE_FAIL), e);
			throw new SvsRequestException(ErrorCode.ERROR_WIN_HTTP_CLOSE_FAIL, ErrorCode.toString(ErrorCode.ERROR_WIN_HTTP_CLOSE_FAIL));
		}

		LOG.info("initialize: Initialize successfully!");
	}

	/**
	 * Sends /CloseSession through the connection's destory call, then clears the root appenders,
	 * the factory and the instance state. Failures are logged and never thrown, and on a failure
	 * the later reset steps are skipped. Called before initialize, svs_service is null, so the
	 * NullPointerException is logged through the Throwable branch and the fields keep their
	 * values.
	 */
	public void destroy() {
		try {
			LOG.info("destroy: Destroy the service!");
			SvsRequest request = new SvsRequest();
			request.setApiName("/CloseSession");
			String response = this.svs_service.getConnect().destory(request);
			if (response.contains("403 Forbidden")) {
				LOG.error("destroy: Don't have permission to access server");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
			// Appenders are removed before the fields are reset, so the state changes that follow
			// are not logged, and the next initialize restores a console appender at level OFF.
			LogManager.getRootLogger().removeAllAppenders();
			SVSServiceFactory.destory();
			this.svs_service = null;
			this.inited = false;
			// The root logger keeps whatever level it had; only the stored value is reset, and
			// setLogFile will later apply this OFF value.
			this.logLevel = LOG_LEVEL.LOG_OFF;
			this.initedlog = false;
		} catch (SvsServiceException e) {
			LOG.error("destroy failure!", e);
		} catch (Throwable e) {
			LOG.error("destroy: " + ErrorCode.toString(ErrorCode.ERROR_WIN_HTTP_CLOSE_FAIL), e);
		}
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Null is rejected first, because switching on a null enum would throw NullPointerException; a
	 * style other than connect or socket timeout falls out of the switch and throws
	 * ERROR_TIMEOUT_STYLE_INVALID.
	 */
	public int getTimeOut(TIME_OUT t_style) throws Exception {
		LOG.debug("getTimeout: t_stype=" + t_style);
		if (t_style == null) {
			LOG.debug("getTimeout: TimeOut style can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_TIMEOUT_STYLE_NULL, ErrorCode.toString(ErrorCode.ERROR_TIMEOUT_STYLE_NULL));
		}
		switch (t_style) {
		case TIME_OUT_CONNECT:
			LOG.debug("getTimeout: Get TIME_OUT_CONNECT = " + this.c_timeout);
			return this.c_timeout;
		case TIME_OUT_SO:
			LOG.debug("getTimeout: Get TIME_OUT_SO = " + this.s_timeout);
			return this.s_timeout;
		}
		LOG.error("getTimeout: The TimeOut style " + t_style
				+ " is not supported here.");
		throw new SvsRequestException(ErrorCode.ERROR_TIMEOUT_STYLE_INVALID, ErrorCode.toString(ErrorCode.ERROR_TIMEOUT_STYLE_INVALID));
	}

	/**
	 * A zero or negative timeout is replaced by 3000, so setTimeOut(TIME_OUT_SO, 0) stores 3000 in
	 * s_timeout; the value takes effect only at the next initialize.
	 */
	public void setTimeOut(TIME_OUT t_style, int timeout) throws Exception {
		LOG.debug("setTimeout: t_style=" + t_style);
		LOG.debug("setTimeout: timeout=" + timeout);
		if (t_style == null) {
			LOG.debug("setTimeout: TimeOut style can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_TIMEOUT_STYLE_NULL, ErrorCode.toString(ErrorCode.ERROR_TIMEOUT_STYLE_NULL));
		}
		if (timeout <= 0) {
			timeout = 3000;
			LOG.debug("setTimeout: Paramter [timeout] is <= 0, set as the defalut value [3000].");
		}
		switch (t_style) {
		case TIME_OUT_CONNECT:
			LOG.debug("setTimeout: Set TIME_OUT_CONNECT = " + timeout);
			this.c_timeout = timeout;
			break;
		case TIME_OUT_SO:
			LOG.debug("setTimeout: Set TIME_OUT_SO = " + timeout);
			this.s_timeout = timeout;
			break;
		default:
			LOG.error("setTimeout: The TimeOut style " + t_style
					+ " is not supported here.");
			throw new SvsRequestException(ErrorCode.ERROR_TIMEOUT_STYLE_INVALID, ErrorCode.toString(ErrorCode.ERROR_TIMEOUT_STYLE_INVALID));
		}
	}

	public LOG_LEVEL getLogLevel() {
		LOG.debug("getLogLevel: Get log level: " + this.logLevel.name() + ".");
		return this.logLevel;
	}

	public String getLogFile() {
		LOG.debug("getLogFile: Get log file path: " + this.logFile + ".");
		return this.logFile;
	}

	/**
	 * Null is rejected before TransLogLevel because the switch there would throw on null. The root
	 * level is set before the field, so if translation throws, both stay unchanged.
	 */
	public void setLogLevel(LOG_LEVEL logLevel) throws Exception {
		LOG.debug("setLogLevel: logLevel=" + logLevel);
		if (logLevel == null) {
			LOG.debug("setLogLevel: LogLevel style can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_LOGLEVEL_STYLE_NULL, ErrorCode.toString(ErrorCode.ERROR_LOGLEVEL_STYLE_NULL));
		}
		Level level = TransLogLevel(logLevel);
		LogManager.getRootLogger().setLevel(level);
		this.logLevel = logLevel;
		LOG.debug("setLogLevel: set log leve : " + logLevel.name());
	}

	/**
	 * Rebuilds the root appenders from scratch: a console appender at the stored level, then a
	 * rolling file appender of 64MB per file with 10 backups that appends to the file. The file
	 * and its missing parent directories are created first. Any exception, including the
	 * NullPointerException from new File(null), surfaces as ERROR_FILE_NOT_EXISTS with the cause's
	 * message; by then the console appender is installed but logFile and initedlog are not
	 * updated.
	 */
	public void setLogFile(String logFile) throws Exception {
		LOG.debug("setLogFile: logFile=" + logFile);
		LogManager.getRootLogger().removeAllAppenders();

		PatternLayout pl = new PatternLayout(
				"[%d{yyyy-MM-dd HH:mm:ss}-%p][%F:%L][%t]--" + " %m%n");
		// Reuses the level chosen through setLogLevel, so changing the file does not reset
		// verbosity; by default this stays LOG_OFF.
		LogManager.getRootLogger().setLevel(TransLogLevel(this.logLevel));
		ConsoleAppender cap = new ConsoleAppender(pl);
		LogManager.getRootLogger().addAppender(cap);

		try {
			File file = new File(logFile);
			if (file.exists()) {
				LOG.debug("setLogFile: File = " + logFile + "exists.");
			} else {
				LOG.warn("setLogFile: File does not exist. Creating now....");
				if ((file.getParentFile() != null)
						&& !(file.getParentFile().exists()))
					file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Checked again because createNewFile can return false without throwing; if the file
			// still does not exist, no file appender is added and only the console appender
			// remains, yet the path is still recorded below.
			if (file.exists()) {
				RollingFileAppender fa = new RollingFileAppender();
				fa.setMaxFileSize("64MB");
				fa.setMaxBackupIndex(10);
				fa.setName("A2");
				fa.setLayout(pl);
				fa.setFile(logFile);
				fa.setAppend(true);
				fa.activateOptions();
				LogManager.getRootLogger().addAppender(fa);
				LOG.debug("setLogFile: Set log file successfully.");
			}
		} catch (Exception e) {
			throw new SvsRequestException(ErrorCode.ERROR_FILE_NOT_EXISTS, ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS) + " : "
					+ e.getMessage());
		}
		this.logFile = logFile;
		this.initedlog = true;
		LOG.debug("setLogFile: set log file : " + logFile);
	}

	/**
	 * Turns text into bytes and passes them to the byte[] overload. With hash type NONE the text
	 * must be a hex digest and is converted from hex, so 40 hex characters become 20 bytes; for
	 * other types, null included, it is encoded with the charset, GBK when none or NONE is given.
	 * An unknown charset name throws ERROR_ENCODING_NOT_SUPPORTED.
	 */
	public SignDataRes SignDataEx(String keyValue, String keyPass, String data,
			ENCODING encodingFrom, DIGEST_TYPE hashType, String tsn)
			throws Exception {
		LOG.debug("SignDataEx(String): data=" + data);
		LOG.debug("SignDataEx(String): encodingFrom=" + encodingFrom);
		byte[] t_data = null;
		if ((encodingFrom == null)
				|| (ENCODING.ENCODING_NONE == encodingFrom)) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if (StringUtil.isNull(data)) {
			LOG.error("SignDataEx: data is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (hashType == DIGEST_TYPE.DIGEST_TYPE_NONE) {
			// The whole string must be hex characters; a single space or an "0x" prefix fails the
			// match and throws ERROR_DATA_NOT_MATCH_HASH_CHAR before any conversion.
			Pattern p = Pattern.compile("[0-9a-fA-F]+");
			Matcher matcher = p.matcher(data);
			if (!(matcher.matches())) {
				LOG.error("SignDataEx: Hashtype is Raw, but char in [data] don't match with ([0-9a-fA-F]+).");
				throw new SvsRequestException(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_CHAR, ErrorCode.toString(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_CHAR));
			}
			t_data = this.convert.hexStringToBytes(data);
		} else {
			try {
				t_data = data.getBytes(encodingFrom.toString());
			} catch (UnsupportedEncodingException u) {
				LOG.error("SignDataEx: " + " Encoding Type " + encodingFrom
						+ " is not supported.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
			}
		}
		return SignDataEx(keyValue, keyPass, t_data, hashType, tsn);
	}

	/**
	 * Validates the inputs, Base64-encodes the bytes and posts /SignData. A server error code
	 * comes back inside the SignDataRes rather than as an exception, so callers must test
	 * getErrorCode; only transport or permission failures throw. KeyValue and KeyPass are left out
	 * when empty, which leaves key selection to the server.
	 */
	public SignDataRes SignDataEx(String keyValue, String keyPass, byte[] data,
			DIGEST_TYPE hashType, String tsn) throws Exception {
		LOG.debug("SignDataEx(byte[]): keyValue=" + keyValue);
		// The password is masked in the log; only whether it was null shows.
		LOG.debug("SignDataEx(byte[]): keyPass="
				+ (keyPass == null ? null : "******"));
		LOG.debug("SignDataEx(byte[]): tsn=" + tsn);
		LOG.debug("SignDataEx(byte[]): hashType=" + hashType);
		if (this.svs_service == null) {
			LOG.error("SignDataEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (data == null) {
			LOG.error("SignDataEx: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (data.length == 0) {
			LOG.error("SignDataEx: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (hashType == null) {
			LOG.error("SignDataEx: HashType can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
		}

		LOG.debug("SignData begine!");
		String value = "";

		LOG.debug("SignDataEx: hashtype is " + hashType.name());
		// Only NONE, MD5, SHA1 and SM3 pass; NONE means the bytes already are a digest, and the
		// other three send the data itself for the server to hash. SHA1_SHA1 and similar types are
		// rejected here with ERROR_HASH_TYPE_OUT_OF_RANGE, unlike in VerifyDataEx.
		switch (hashType) {
		case DIGEST_TYPE_NONE:
			// Raw mode: data is already a digest
			int len = data.length;
			// 16, 20 and 32 bytes are the digest sizes of MD5, SHA-1 and SM3, so a 20-byte SHA-1
			// value passes and a 19-byte value is rejected before any network call.
			if ((len != 16) && (len != 20) && (len != 32)) {
				LOG.error("SignDataEx: Hashtype is Raw, but [data] length don't match with 16 or 20 or 32.");
				throw new SvsRequestException(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_LENGTH, ErrorCode.toString(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_LENGTH));
			}
			LOG.debug("SignDataEx: data length is " + len);
			value = this.convert.Base64Encode(data);
			LOG.debug("SignDataEx: data with Base64 encode : " + value);
			break;
		case DIGEST_TYPE_MD5:
		case DIGEST_TYPE_SHA1:
		case DIGEST_TYPE_SM3:
			value = this.convert.Base64Encode(data);
			LOG.debug("SignDataEx: data with Base64 encode : " + value);
			break;
		default:
			LOG.debug("SignDataEx: The hash type " + hashType
					+ " is not supported here.");
			throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
		}
		SignDataRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/SignData");
			request.addParameter("DataFormat", "Base64");
			if (!(StringUtil.isNull(keyValue))) {
				request.addParameter("KeyValue", keyValue);
			}
			if (!(StringUtil.isNull(keyPass))) {
				request.addParameter("KeyPass", keyPass);
			}
			// The hash type goes to the server in its enum string form, unchanged, because the
			// data is not hashed locally on this path.
			request.addParameter("HashType", hashType.toString());
			request.addParameter("data", value);
			request.addParameter("tsn", tsn);
			response = new SignDataRes(this.svs_service.execute(request)
					.getResult());
			// The permission exception is thrown inside the try, so the catch below logs it and
			// rethrows it as a fresh SvsServiceException with the same code and message.
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("SignDataEx: Don't have permission to access the service.");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("SignData failure!", e);
			// A new exception is built from the code and message, so the original stack trace is
			// not chained to the one the caller receives.
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("SignData end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("SignData success!");
			LOG.debug("SignedData=" + response.getSignedData());
		} else {
			LOG.debug("SignData failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Defaults: GBK text, server-side SHA1 hashing and no tsn.
	 */
	public SignDataRes SignData(String keyValue, String keyPass, String data)
			throws Exception {
		ENCODING encodingFrom = ENCODING.ENCODING_GBK;
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		String tsn = null;
		LOG.debug("SignData(string) interface.");
		return SignDataEx(keyValue, keyPass, data, encodingFrom, hashType, tsn);
	}

	/**
	 * Same defaults as the String form, without the text-encoding step.
	 */
	public SignDataRes SignData(String keyValue, String keyPass, byte[] data)
			throws Exception {
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		String tsn = null;
		LOG.debug("SignData(byte[]) interface.");
		return SignDataEx(keyValue, keyPass, data, hashType, tsn);
	}

	/**
	 * Mirrors the String form of SignDataEx: hex text is converted from hex for hash type NONE,
	 * otherwise the text is encoded with the charset (GBK by default), and then the byte[]
	 * overload does the checks and the request.
	 */
	public SvsResponse VerifyDataEx(String certVal, String signedData,
			String data, ENCODING encodingFrom, DIGEST_TYPE hashType,
			CERT_VERIFY certVerify, String tsn) throws Exception {
		LOG.debug("VerifyDataEx(Stirng): data=" + data);
		LOG.debug("VerifyDataEx(Stirng): encodingFrom=" + encodingFrom);
		byte[] t_data = null;
		if ((encodingFrom == null)
				|| (ENCODING.ENCODING_NONE == encodingFrom)) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if (StringUtil.isNull(data)) {
			LOG.error("SignDataEx: data is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (hashType == DIGEST_TYPE.DIGEST_TYPE_NONE) {
			Pattern p = Pattern.compile("[0-9a-fA-F]+");
			Matcher matcher = p.matcher(data);
			if (!(matcher.matches())) {
				LOG.error("VerifyDataEx: Hashtype is Raw, but char in [data] don't match with ([0-9a-fA-F]+).");
				throw new SvsRequestException(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_CHAR, ErrorCode.toString(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_CHAR));
			}
			t_data = this.convert.hexStringToBytes(data);
		} else {
			try {
				t_data = data.getBytes(encodingFrom.toString());
			} catch (UnsupportedEncodingException u) {
				LOG.error("VerifyDataEx: " + " Encoding Type " + encodingFrom
						+ " is not supported.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
			}
		}
		return VerifyDataEx(certVal, signedData, t_data, hashType, certVerify,
				tsn);
	}

	/**
	 * Validates the inputs in a fixed order (service, signed data, hash type, certificate, verify
	 * option, data), so the first missing one decides the error code. It builds the data parameter
	 * from the hash type, decides whether certVal is a certificate or a lookup condition, and
	 * posts /VerifySignedData. A failed verification comes back as a non-zero error code in the
	 * response, not as an exception.
	 */
	public SvsResponse VerifyDataEx(String certVal, String signedData,
			byte[] data, DIGEST_TYPE hashType, CERT_VERIFY certVerify,
			String tsn) throws Exception {
		LOG.debug("VerifyDataEx(byte[]): certVal=" + certVal);
		LOG.debug("VerifyDataEx(byte[]): signedData=" + signedData);
		LOG.debug("VerifyDataEx(byte[]): hashType=" + hashType);
		LOG.debug("VerifyDataEx(byte[]): certVerify=" + certVerify);
		LOG.debug("VerifyDataEx(byte[]): tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("VerifyDataEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(signedData)) {
			LOG.error("VerifyDataEx: SignedData is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_SIGNEDDATA_NULL, ErrorCode.toString(ErrorCode.ERROR_SIGNEDDATA_NULL));
		}
		if (hashType == null) {
			LOG.error("VerifyDataEx: HashType can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
		}
		if (StringUtil.isNull(certVal)) {
			LOG.error("VerifyDataEx: Cert is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_NULL));
		}
		if (certVerify == null) {
			LOG.error("VerifyDataEx: CertVerifyOption can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL));
		}
		if (data == null) {
			LOG.error("VerifyDataEx: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (data.length == 0) {
			LOG.error("VerifyDataEx: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}

		LOG.debug("VerifyData begin!");
		LOG.debug("VerifyDataEx: hasttype is " + hashType.name());
		String value = "";
		switch (hashType) {
		// Same 16, 20 or 32 byte rule as signing, so a raw digest only passes if its length
		// matches MD5, SHA-1 or SM3.
		case DIGEST_TYPE_NONE:
			LOG.debug("VerifyDataEx: hashtype RAW.");
			int len = data.length;
			if ((len != 16) && (len != 20) && (len != 32)) {
				LOG.error("VerifyDataEx: Hashtype is Raw, but char in [data] length don't match with 16 or 20 or 32.");
				throw new SvsRequestException(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_LENGTH, ErrorCode.toString(ErrorCode.ERROR_DATA_NOT_MATCH_HASH_LENGTH));
			}
			LOG.debug("VerifyDataEx: data length is" + len);
			value = this.convert.Base64Encode(data);
			LOG.debug("VerifyDataEx: data with Base64 encode : " + value);
			break;
		case DIGEST_TYPE_MD5:
		case DIGEST_TYPE_SHA1:
		case DIGEST_TYPE_SM3:
			LOG.debug("VerifyDataEx:  hashtype " + hashType.name());
			value = this.convert.Base64Encode(data);
			LOG.debug("VerifyDataEx: data with Base64 encode : " + value);
			break;
		// Worked case: any input is hashed with SHA-1 into 20 bytes, those 20 bytes are hashed
		// again into 20 bytes, and the result is sent as 28 Base64 characters, with one padding
		// character.
		case DIGEST_TYPE_SHA1_SHA1:
			// Hash twice locally, then send the result as a raw digest
			LOG.debug("VerifyDataEx: hashtype SHA1_SHA1.");
			HashService hs = new HashService();
			hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
			hs.HashUpdate(data);
			// HashFinal returns hex, so it is converted back to bytes here; otherwise the second
			// round would hash the 40 hex characters rather than the 20 digest bytes.
			byte[] value_m = this.convert.hexStringToBytes(hs.HashFinal());
			hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
			hs.HashUpdate(value_m);
			byte[] value_f = this.convert.hexStringToBytes(hs.HashFinal());
			value = this.convert.Base64Encode(value_f);
			LOG.debug("VerifyDataEx: data with Base64 encode : " + value);
			// The server receives a finished digest, so the type sent is NONE and the server does
			// not hash the value again.
			hashType = DIGEST_TYPE.DIGEST_TYPE_NONE;
			break;
		default:
			LOG.debug("VerifyDataEx: The hash type " + hashType
					+ " is not supported here.");
			throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
		}
		// A value starting with "SN" in any letter case is let through as a lookup condition;
		// anything else must be valid Base64 text, or ERROR_CERT_OR_SN_INCORRECT is thrown.
		if (certVal.toUpperCase().startsWith("SN")) {
			LOG.debug("VerifyDataEx: CertVal starts with SN");
		} else if (!(StringUtil.isBase64(certVal.getBytes()))) {
			LOG.error("VerifyDataEx: Cert or Cert SN is incorrect.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_OR_SN_INCORRECT, ErrorCode.toString(ErrorCode.ERROR_CERT_OR_SN_INCORRECT));
		}
		boolean isCert = true;
		String certCondition = null;
		// The decode attempt decides the parameter: a value that parses as a certificate is sent
		// as Cert, while one that raises DecodeException, such as an "SN=" string or Base64 that
		// is not a certificate, is sent as CertCondition.
		try {
			Certificate cert = new Certificate();
			cert.decode(Base64.decode(certVal.getBytes()));
			LOG.debug("VerifyDataEx: certVal is cert.");
		} catch (DecodeException e) {
			certCondition = certVal;
			isCert = false;
		}

		SvsResponse response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/VerifySignedData");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("SignedData", signedData);
			request.addParameter("HashType", hashType.toString());

			if (isCert) {
				request.addParameter("Cert", certVal);
			} else {
				request.addParameter("CertCondition", certCondition);
			}

			request.addParameter("CertVerifyOption", certVerify.toString());
			request.addParameter("data", value);
			// tsn is added even when null, as in the other operations; the request object decides
			// how a null value is sent.
			request.addParameter("tsn", tsn);
			response = this.svs_service.execute(request);
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("VerifyDataEx: The service needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("VerifyDataEx: VerifyData failure.", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("VerifyData end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("VerifyData success!");
		} else {
			LOG.debug("VerifyData failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Defaults: certificate status check, GBK text, SHA1 and no tsn.
	 */
	public SvsResponse VerifyData(String certVal, String signedData, String data)
			throws Exception {
		CERT_VERIFY certVerify = CERT_VERIFY.CERT_VERIFY_STATUS;
		ENCODING encodingFrom = ENCODING.ENCODING_GBK;
		String tsn = null;
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		LOG.debug("VerifyData(String) interface");
		return VerifyDataEx(certVal, signedData, data, encodingFrom, hashType,
				certVerify, tsn);
	}

	/**
	 * Byte form with the same defaults: status check, SHA1 and no tsn.
	 */
	public SvsResponse VerifyData(String certVal, String signedData, byte[] data)
			throws Exception {
		CERT_VERIFY certVerify = CERT_VERIFY.CERT_VERIFY_STATUS;
		String tsn = null;
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		LOG.debug("VerifyData(byte[]) interface");
		return VerifyDataEx(certVal, signedData, data, hashType, certVerify,
				tsn);
	}

	/**
	 * Hashes the file locally with MD5, SHA1 or SM3 and asks /SignData to sign the digest with
	 * hash type NONE, so the file itself never leaves the machine. Worked case for SHA1: HashFile
	 * returns 40 hex characters, which become 20 bytes and then 28 Base64 characters in the data
	 * parameter. Other hash types skip the whole block and throw ERROR_HASH_TYPE_OUT_OF_RANGE at
	 * the end.
	 */
	public SignDataRes SignFileEx(String keyValue, String keyPass,
			String filePath, DIGEST_TYPE hashType, String tsn) throws Exception {
		LOG.debug("SignFileEx: keyValue=" + keyValue);
		LOG.debug("SignFileEx: keyPass=" + (keyPass == null ? null : "******"));
		LOG.debug("SignFileEx: filePath=" + filePath);
		LOG.debug("SignFileEx: hashType=" + hashType);
		LOG.debug("SignFileEx: tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("SignFileEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (hashType == null) {
			LOG.error("SignFileEx: HashType can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
		}
		switch (hashType) {
		case DIGEST_TYPE_MD5:
		case DIGEST_TYPE_SHA1:
		case DIGEST_TYPE_SM3:
			// The existence check runs before any hashing or certificate export, so a missing file
			// costs no server call.
			if (!(new File(filePath).exists())) {
				LOG.error("SignFileEx: File does not exist.");
				throw new SvsRequestException(ErrorCode.ERROR_FILE_NOT_EXISTS, ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
			}
			LOG.debug("SignFile begin!");
			IHashService hashService = new HashService();
			String value = "";
			PublicKey pubKey = null;
			SvsResponse sr = null;
			// SM3 hashing needs the signer's public key
			if (hashType.equals(DIGEST_TYPE.DIGEST_TYPE_SM3)) {
				try {
					// The SM3 path needs an extra server call before signing: the site certificate
					// for the same key, whose public key drives the key-aware hash below.
					sr = ExportSiteCert(keyValue, keyPass);
					LOG.error("SignFileEx: ExportSiteCert successfully.");
				} catch (SvsServiceException e) {
					LOG.error("SignFileEx: ExportSiteCert error.", e);
					throw new SvsServiceException(e.getErrorCode(),
							e.getMessage());
				}
				// Unlike the signing result, a failed export is turned into an exception carrying
				// the server's own code and message.
				if (sr.getErrorCode() != 0) {
					LOG.error("SignFileEx: " + sr.getErrorMsg());
					throw new SvsServiceException(sr.getErrorCode(),
							sr.getErrorMsg());
				}
				// The certificate arrives Base64 encoded; a decode failure here propagates to the
				// caller as it is.
				String certVal = sr.get("Cert");
				Certificate cert = new Certificate();
				cert.decode(Base64.decode(certVal.getBytes()));
				pubKey = cert.getPublicKey();
				LOG.debug("SignFileEx: Get public key successfully.");
			}

			// pubKey is set only on the SM3 path, so MD5 and SHA1 reach the plain hash below; SM3
			// with a non-EC key also takes the plain hash.
			if (pubKey instanceof ECPublicKey) {
				LOG.debug("SignFileEx: ecc hashfile");
				try {
					String data = hashService.HashFile(new File(filePath),
							hashType.toString(), pubKey);
					LOG.debug("SignFileEx: file_hash_value: " + data);
					value = this.convert.Base64Encode(this.convert
							.hexStringToBytes(data));
					LOG.debug("SignFileEx: file_hash_value_base64: " + value);
				} catch (SvsServiceException e) {
					LOG.error("SignFileEx: hashfile error.", e);
					throw new SvsServiceException(e.getErrorCode(),
							e.getMessage());
				}
			} else {
				LOG.debug("SignFileEx: rsa hashfile");
				String data = hashService.HashFile(new File(filePath), hashType);
				LOG.debug("SignFileEx: file_hash_value: " + data);
				value = this.convert.Base64Encode(this.convert
						.hexStringToBytes(data));
				LOG.debug("SignFileEx: file_hash_value_base64: " + value);
			}

			SignDataRes response = null;
			try {
				SvsRequest request = new SvsRequest();
				request.setApiName("/SignData");
				request.addParameter("DataFormat", "Base64");
				if (!(StringUtil.isNull(keyValue))) {
					request.addParameter("KeyValue", keyValue);
				}
				if (!(StringUtil.isNull(keyPass))) {
					request.addParameter("KeyPass", keyPass);
				}
				// NONE because the value is already a digest; sending the original type would make
				// the server hash the digest again.
				request.addParameter("HashType",
						DIGEST_TYPE.DIGEST_TYPE_NONE.toString());
				request.addParameter("data", value);
				request.addParameter("tsn", tsn);

				response = new SignDataRes(this.svs_service.execute(request)
						.getResult());
				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("SignFileEx: The service needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
			} catch (SvsServiceException e) {
				LOG.error("SignFile error.", e);
				throw new SvsServiceException(e.getErrorCode(), e.getMessage());
			}
			LOG.debug("SignFile end.");
			if (response.getErrorCode() == 0) {
				LOG.debug("SignFile success!");
				LOG.debug("SignedData=" + response.getSignedData());
			} else {
				LOG.debug("SignFile failure!");
				LOG.debug("ErrorCode=" + response.getErrorCode());
				LOG.debug("ErrorString=" + response.getErrorMsg());
			}
			return response;
		}
		// Reached for every hash type outside MD5, SHA1 and SM3, because the case block above ends
		// with a return.
		LOG.debug("SignFileEx: The hash type " + hashType
				+ " is not supported here.");
		throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
	}

	/**
	 * Defaults: SHA1 and no tsn.
	 */
	public SignDataRes SignFile(String keyValue, String keyPass, String filePath)
			throws Exception {
		String tsn = null;
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		LOG.debug("SignFile interface.");
		return SignFileEx(keyValue, keyPass, filePath, hashType, tsn);
	}

	/**
	 * Hashes the file locally according to the hash type, including the chained SHA1_SHA1,
	 * MD2_SHA1_SHA1, MD5_SHA1_SHA1 and SHA1_SHA1_SHA1 modes, and posts /VerifySignedData with hash
	 * type NONE. A certificate is needed in every case, either given directly or fetched with
	 * ExportUserCert from an "SN=" condition, because its public key picks between the key-aware
	 * SM3 hash and the plain hash.
	 */
	public SvsResponse VerifyFileEx(String certVal, String signedData,
			String filePath, DIGEST_TYPE hashType, CERT_VERIFY certVerify,
			String tsn) throws Exception {
		LOG.debug("VerifyFileEx: certVal=" + certVal);
		LOG.debug("VerifyFileEx: signedData=" + signedData);
		LOG.debug("VerifyFileEx: filePath=" + filePath);
		LOG.debug("VerifyFileEx: hashType=" + hashType);
		LOG.debug("VerifyFileEx: certVerify=" + certVerify);
		LOG.debug("VerifyFileEx: tsn=" + tsn);

		if (this.svs_service == null) {
			LOG.error("VerifyFileEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(signedData)) {
			LOG.error("VerifyFileEx: SignedData is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_SIGNEDDATA_NULL, ErrorCode.toString(ErrorCode.ERROR_SIGNEDDATA_NULL));
		}
		if (hashType == null) {
			LOG.error("VerifyFileEx: HashType can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
		}
		switch (hashType) {
		case DIGEST_TYPE_MD5:
		case DIGEST_TYPE_SHA1:
		case DIGEST_TYPE_SM3:
		case DIGEST_TYPE_SHA1_SHA1:
		case DIGEST_TYPE_MD2_SHA1_SHA1:
		case DIGEST_TYPE_MD5_SHA1_SHA1:
		case DIGEST_TYPE_SHA1_SHA1_SHA1:
			if (StringUtil.isNull(certVal)) {
				LOG.error("VerifyFileEx: Cert is NULL or length is zero.");
				throw new SvsRequestException(ErrorCode.ERROR_CERT_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_NULL));
			}
			if (certVerify == null) {
				LOG.error("VerifyFileEx: CertVerifyOption can not be null.");
				throw new SvsRequestException(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL));
			}
			if (!(new File(filePath).exists())) {
				LOG.error("VerifyFileEx: File does not exist.");
				throw new SvsRequestException(ErrorCode.ERROR_FILE_NOT_EXISTS, ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
			}
			LOG.debug("VerifyFile begin.");
			IHashService hashService = new HashService();

			String value = "";

			boolean isCert = true;
			String certCondition = null;
			PublicKey pubKey = null;
			Certificate cert = null;
			// Needs at least three characters: a shorter certVal makes substring throw
			// StringIndexOutOfBoundsException. The "SN=" prefix is matched in any letter case.
			if (certVal.substring(0, 3).equalsIgnoreCase("SN=")) {
				LOG.debug("VerifyFileEx: certVal is SN");
				certCondition = certVal;
				isCert = false;
				// The condition is still what gets sent to the server; the fetched certificate is
				// used only locally to read the public key.
				SvsResponse sr = ExportUserCert(certCondition);
				if (sr.getErrorCode() != 0) {
					LOG.error("VerifyFileEx: Get cert error.");
					throw new SvsServiceException(sr.getErrorCode(),
							sr.getErrorMsg());
				}
				String certValue = sr.get("Cert");
				cert = new Certificate();
				cert.decode(Base64.decode(certValue.getBytes()));
				LOG.debug("VerifyFileEx: Get cert successfully.");
			} else {
				LOG.debug("VerifyFileEx: certVal is cert");

				// Any decode failure, not just DecodeException, is reported as
				// ERROR_CERT_INCORRECT, so an "SN" value without the "=" ends up here rather than
				// being treated as a condition.
				try {
					cert = new Certificate();
					cert.decode(Base64.decode(certVal.getBytes()));
				} catch (Exception e) {
					LOG.error("VerifyFileEx: The cert is wrong.");
					throw new SvsServiceException(ErrorCode.ERROR_CERT_INCORRECT,
							ErrorCode.toString(ErrorCode.ERROR_CERT_INCORRECT));
				}
			}

			pubKey = cert.getPublicKey();
			// The key-aware hash is used only when both conditions hold: an EC key together with
			// SM3. An EC key with SHA1, or SM3 with an RSA key, takes the plain branch below.
			if ((pubKey instanceof ECPublicKey)
					&& ("sm3".equalsIgnoreCase(hashType.toString()))) {
				LOG.debug("VerifyFileEx: ecc hashfile");
				try {
					String data = hashService.HashFile(new File(filePath),
							hashType.toString(), pubKey);
					LOG.debug("VerifyFileEx: file_hash_value: " + data);
					value = this.convert.Base64Encode(this.convert
							.hexStringToBytes(data));
					LOG.debug("VerifyFileEx: file_hash_value_base64: " + value);
				} catch (SvsServiceException e) {
					LOG.error("VerifyFileEx: Error!", e);
					throw new SvsServiceException(e.getErrorCode(),
							e.getMessage());
				}
			} else {
				LOG.debug("VerifyFileEx: rsa hashfile");
				String data = "";
				HashService hs = new HashService();
				// Each chained mode starts with a full-file digest and then adds SHA-1 rounds over
				// the previous digest's raw bytes; each round starts with HashInit and converts
				// the hex from HashFinal back to bytes before the next round.
				switch (hashType) {
				case DIGEST_TYPE_MD5:
				case DIGEST_TYPE_SHA1:
				case DIGEST_TYPE_SM3:
					LOG.debug("VerifyFileEx: rsa " + hashType.name());
					data = hashService.HashFile(new File(filePath), hashType);
					LOG.debug("file_hash_value: " + data);
					value = this.convert.Base64Encode(this.convert
							.hexStringToBytes(data));
					LOG.debug("file_hash_value_base64: " + value);
					break;
				case DIGEST_TYPE_SHA1_SHA1:
					LOG.debug("VerifyFileEx: rsa SHA1_SHA1");

					// The whole file is read into memory, so its size is capped
					File file = null;
					FileInputStream fis = null;
					// Unlike the other branches, SHA1_SHA1 reads the whole file into memory, so a
					// file over 40960 bytes is rejected before it is opened.
					byte[] buff = new byte[MAX_FILE_SIZE];
					int nOff = 0;
					try {
						file = new File(filePath);
						if (file.length() > MAX_FILE_SIZE) {
							LOG.debug("The file size exceeds the max size");
							throw new SvsRequestException(ErrorCode.ERR_FILE_OVER_SIZE,
									ErrorCode.toString(ErrorCode.ERR_FILE_OVER_SIZE));
						}

						fis = new FileInputStream(file);
						// Reads until end of stream or until the buffer is full: once nOff reaches
						// 40960 the requested length is 0, read returns 0 and the loop ends, so a
						// file that grows after the size check is cut at the cap.
						do {
							int len = fis.read(buff, nOff, MAX_FILE_SIZE - nOff);
							if ((len == 0) || (len == -1))
								break;
							nOff += len;
						} while (true);
						// Closing here and again in finally is harmless, because closing an
						// already closed FileInputStream has no effect.
						fis.close();
					} catch (FileNotFoundException e) {
						LOG.debug("VerifyFileEx: Can't find the file");
						throw new SvsRequestException(ErrorCode.ERROR_FILE_NOT_EXISTS,
								ErrorCode.toString(ErrorCode.ERROR_FILE_NOT_EXISTS));
					} catch (IOException e) {
						LOG.debug("VerifyFileEx: Failed to read the file.");
						throw new SvsRequestException(ErrorCode.ERROR_FILE_READ_FAILED,
								ErrorCode.toString(ErrorCode.ERROR_FILE_READ_FAILED));
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception ignored) {
							}
						}
					}
					// Copies only the bytes actually read, so a 1000-byte file is hashed as 1000
					// bytes and not as the whole 40960-byte buffer with its zero tail.
					byte[] destbyte = new byte[nOff];
					System.arraycopy(buff, 0, destbyte, 0, nOff);

					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(destbyte);
					byte[] value_m0 = this.convert
							.hexStringToBytes(hs.HashFinal());
					LOG.debug("VerifyFileEx: 1st sha1 :"
							+ this.convert.Base64Encode(value_m0));
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(value_m0);
					byte[] value_f0 = this.convert
							.hexStringToBytes(hs.HashFinal());
					value = this.convert.Base64Encode(value_f0);
					LOG.debug("VerifyFileEx: file_hash_base64 :" + value);
					break;
				// Worked chain: the MD2 digest of the file (16 bytes) goes through SHA-1 to give
				// 20 bytes, which go through SHA-1 again to give the 20 bytes sent. The first
				// round uses HashFile, so the MAX_FILE_SIZE check does not apply here.
				case DIGEST_TYPE_MD2_SHA1_SHA1:
					LOG.debug("VerifyFileEx: rsa MD2_SHA1_SHA1");

					data = hashService.HashFile(new File(filePath),
							DIGEST_TYPE.DIGEST_TYPE_MD2);
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(this.convert.hexStringToBytes(data));
					byte[] value_m2 = this.convert.hexStringToBytes(hs
							.HashFinal());
					LOG.debug("VerifyFileEx: 1st sha1 :"
							+ this.convert.Base64Encode(value_m2));
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(value_m2);
					byte[] value_f2 = this.convert
							.hexStringToBytes(hs.HashFinal());
					value = this.convert.Base64Encode(value_f2);
					LOG.debug("file_hash_base64 :" + value);
					break;
				// Same chain as the MD2 case but starting from the 16-byte MD5 file digest, then
				// two SHA-1 rounds.
				case DIGEST_TYPE_MD5_SHA1_SHA1:
					LOG.debug("VerifyFileEx: rsa MD5_SHA1_SHA1");

					data = hashService.HashFile(new File(filePath),
							DIGEST_TYPE.DIGEST_TYPE_MD5);
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(this.convert.hexStringToBytes(data));
					byte[] value_m5 = this.convert.hexStringToBytes(hs
							.HashFinal());
					LOG.debug("VerifyFileEx: 1st sha1 :"
							+ this.convert.Base64Encode(value_m5));
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(value_m5);
					byte[] value_f5 = this.convert
							.hexStringToBytes(hs.HashFinal());
					value = this.convert.Base64Encode(value_f5);
					LOG.debug("VerifyFileEx: file_hash_base64 :" + value);
					break;
				// Three SHA-1 rounds in all: the file digest from HashFile, then two more over the
				// raw 20-byte results; unlike SHA1_SHA1, the first round does not read the file
				// into the buffer here.
				case DIGEST_TYPE_SHA1_SHA1_SHA1:
					LOG.debug("VerifyFileEx: rsa SHA1_SHA1_SHA1");

					data = hashService.HashFile(new File(filePath),
							DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(this.convert.hexStringToBytes(data));
					byte[] value_m1 = this.convert.hexStringToBytes(hs
							.HashFinal());
					LOG.debug("VerifyFileEx: 1st sha1 :"
							+ this.convert.Base64Encode(value_m1));
					hs.HashInit(DIGEST_TYPE.DIGEST_TYPE_SHA1);
					hs.HashUpdate(value_m1);
					byte[] value_f1 = this.convert
							.hexStringToBytes(hs.HashFinal());
					value = this.convert.Base64Encode(value_f1);
					LOG.debug("VerifyFileEx: file_hash_base64 :" + value);
					break;
				// Not reachable with the outer case list, since every type admitted above has its
				// own case here.
				default:
					LOG.debug("VerifyFileEx: The hash type " + hashType
							+ " is not supported here.");
					throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE,
							ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
				}
			}

			SvsResponse response = null;
			try {
				SvsRequest request = new SvsRequest();
				request.setApiName("/VerifySignedData");
				request.addParameter("DataFormat", "Base64");
				request.addParameter("SignedData", signedData);
				if (isCert) {
					request.addParameter("Cert", certVal);
				} else {
					request.addParameter("CertCondition", certCondition);
				}

				request.addParameter("CertVerifyOption", certVerify.toString());
				// The value already holds the final digest for every mode, so NONE keeps the
				// server from hashing it again.
				request.addParameter("HashType",
						DIGEST_TYPE.DIGEST_TYPE_NONE.toString());
				request.addParameter("data", value);
				request.addParameter("tsn", tsn);

				response = this.svs_service.execute(request);
				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("VerifyFileEx: The service needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
			} catch (SvsServiceException e) {
				LOG.error("VerifyFile error.", e);
				throw new SvsServiceException(e.getErrorCode(), e.getMessage());
			}
			LOG.debug("VerifyFile end.");
			if (response.getErrorCode() == 0) {
				LOG.debug("VerifyFile success!");
			} else {
				LOG.debug("VerifyFile failure!");
				LOG.debug("ErrorCode=" + response.getErrorCode());
				LOG.debug("ErrorString=" + response.getErrorMsg());
			}
			return response;
		}

		LOG.debug("VerifyFileEx: The hash type " + hashType
				+ " is not supported here.");
		throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
	}

	/**
	 * Defaults: status check, SHA1 and no tsn.
	 */
	public SvsResponse VerifyFile(String certVal, String signedData,
			String filePath) throws Exception {
		CERT_VERIFY certVerify = CERT_VERIFY.CERT_VERIFY_STATUS;
		DIGEST_TYPE hashType = DIGEST_TYPE.DIGEST_TYPE_SHA1;
		String tsn = null;
		LOG.debug("VerifyFile interface.");
		return VerifyFileEx(certVal, signedData, filePath, hashType,
				certVerify, tsn);
	}

	/**
	 * Encodes the text with the charset (GBK when none or NONE is given) and passes it to the
	 * byte[] overload. Unlike SignDataEx there is no hex path, since message signing always sends
	 * the full data.
	 */
	public SignMessageRes SignMessageEx(String keyValue, String keyPass,
			String data, ENCODING encodingFrom, DIGEST_TYPE hashType,
			boolean attachOrigin, ATTACH_CERT attachCert, String tsn)
			throws Exception {
		LOG.debug("SignMessageEx(String): data=" + data);
		LOG.debug("SignMessageEx(String): encodingFrom=" + encodingFrom);
		byte[] t_data = null;
		if ((encodingFrom == null)
				|| (ENCODING.ENCODING_NONE == encodingFrom)) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if (StringUtil.isNull(data)) {
			LOG.error("SignDataEx: data is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		try {
			t_data = data.getBytes(encodingFrom.toString());
		} catch (UnsupportedEncodingException u) {
			LOG.error("SignMessageEx: " + " Encoding Type " + encodingFrom
					+ " is not supported.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
		}
		return SignMessageEx(keyValue, keyPass, t_data, hashType, attachOrigin,
				attachCert, tsn);
	}

	/**
	 * Posts /SignMessage with the full data in Base64, not a digest, so the server does the
	 * hashing. Only AUTO, SHA1 and SM3 are accepted, and AUTO leaves out the HashType parameter.
	 * attachCert must be set because its string form is sent as is. A server error comes back
	 * inside the SignMessageRes rather than as an exception.
	 */
	public SignMessageRes SignMessageEx(String keyValue, String keyPass,
			byte[] data, DIGEST_TYPE hashType, boolean attachOrigin,
			ATTACH_CERT attachCert, String tsn) throws Exception {
		LOG.debug("SignMessageEx(byte[]): keyValue=" + keyValue);
		LOG.debug("SignMessageEx(byte[]): keyPass="
				+ (keyPass == null ? null : "******"));
		LOG.debug("SignMessageEx(byte[]): hashType=" + hashType);
		LOG.debug("SignMessageEx(byte[]): attachOrigin=" + attachOrigin);
		LOG.debug("SignMessageEx(byte[]): attachCert=" + attachCert);
		LOG.debug("SignMessageEx(byte[]): tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("SignMessageEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (data == null) {
			LOG.error("SignMessageEx: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (data.length == 0) {
			LOG.error("SignMessageEx: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (attachCert == null) {
			LOG.error("SignMessageEx: The AttachCert can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_ATTACH_CERT_NULL, ErrorCode.toString(ErrorCode.ERROR_ATTACH_CERT_NULL));
		}
		if (hashType == null) {
			LOG.error("SignMessageEx: HashType can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_HASHTYPE_NULL, ErrorCode.toString(ErrorCode.ERROR_HASHTYPE_NULL));
		}
		switch (hashType) {
		case DIGEST_TYPE_AUTO:
		case DIGEST_TYPE_SHA1:
		case DIGEST_TYPE_SM3:
			String value = "";

			value = this.convert.Base64Encode(data);
			LOG.debug("SignMessage begin!");
			SignMessageRes response = null;
			try {
				SvsRequest request = new SvsRequest();
				request.setApiName("/SignMessage");
				request.addParameter("DataFormat", "Base64");
				if (!(StringUtil.isNull(keyValue))) {
					request.addParameter("KeyValue", keyValue);
				}
				if (!(StringUtil.isNull(keyPass))) {
					request.addParameter("KeyPass", keyPass);
				}
				request.addParameter("data", value);
				// AUTO leaves the digest choice to the server
				if (hashType != DIGEST_TYPE.DIGEST_TYPE_AUTO) {
					request.addParameter("HashType", hashType.toString());
				}
				// The boolean becomes the literal "Yes" or "No", so AttachOrigin is sent either
				// way.
				if (attachOrigin)
					request.addParameter("AttachOrigin", "Yes");
				else {
					request.addParameter("AttachOrigin", "No");
				}
				request.addParameter("AttachCert", attachCert.toString());
				request.addParameter("tsn", tsn);

				response = new SignMessageRes(this.svs_service
						.execute(request).getResult());
				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("SignMessageEx: the server needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
			} catch (SvsServiceException e) {
				LOG.error("SignMessage error!", e);
				throw new SvsServiceException(e.getErrorCode(), e.getMessage());
			}
			LOG.debug("SignMessage end!");
			if (response.getErrorCode() == 0) {
				LOG.debug("SignMessage success!");
				LOG.debug("SignedMessage=" + response.getSignedMessage());
			} else {
				LOG.debug("SignMessage failure!");
				LOG.debug("ErrorCode=" + response.getErrorCode());
				LOG.debug("ErrorString=" + response.getErrorMsg());
			}
			return response;
		}
		// Hash types other than AUTO, SHA1 and SM3 end here, since the case block returns.
		LOG.debug("VerifyFileEx: The hash type " + hashType
				+ " is not supported here.");
		throw new SvsRequestException(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_HASH_TYPE_OUT_OF_RANGE));
	}

	/**
	 * Defaults: GBK text, hash chosen by the server, original data attached, signer certificate
	 * attached and no tsn.
	 */
	public SignMessageRes SignMessage(String keyValue, String keyPass,
			String data) throws Exception {
		ENCODING encodingFrom = ENCODING.ENCODING_GBK;
		boolean attachOrigin = true;
		ATTACH_CERT attachCert = ATTACH_CERT.ATTACH_CERT_CERT;
		String tsn = null;
		LOG.debug("SignMessage(String) interface.");
		return SignMessageEx(keyValue, keyPass, data, encodingFrom,
				DIGEST_TYPE.DIGEST_TYPE_AUTO, attachOrigin, attachCert, tsn);
	}

	/**
	 * Byte form with the same defaults as the String form.
	 */
	public SignMessageRes SignMessage(String keyValue, String keyPass,
			byte[] data) throws Exception {
		boolean attachOrigin = true;
		ATTACH_CERT attachCert = ATTACH_CERT.ATTACH_CERT_CERT;
		String tsn = null;
		LOG.debug("SignMessage(byte[]) interface.");
		return SignMessageEx(keyValue, keyPass, data,
				DIGEST_TYPE.DIGEST_TYPE_AUTO, attachOrigin, attachCert, tsn);
	}

	/**
	 * Unlike the other String overloads, a null charset is not replaced: only NONE becomes GBK,
	 * and a null charset with non-empty data throws ERROR_ENCODING_NULL. Null data is allowed and
	 * passed on as null, which makes the byte[] overload leave out the data parameter.
	 */
	public SvsResponse VerifyMessageEx(String certVal, String signedMessage,
			String data, ENCODING encodingFrom, CERT_VERIFY certVerify,
			String tsn) throws Exception {
		LOG.debug("VerifyMessageEx(String): data=" + data);
		LOG.debug("VerifyMessageEx(String): encodingFrom=" + encodingFrom);
		if (ENCODING.ENCODING_NONE == encodingFrom) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if ((!(StringUtil.isNull(data))) && (encodingFrom == null)) {
			LOG.error("VerifyMessageEx: The Encoding can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NULL, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NULL));
		}
		byte[] value = null;
		if (data != null) {
			try {
				value = data.getBytes(encodingFrom.toString());
			} catch (UnsupportedEncodingException u) {
				LOG.error("VerifyMessageEx: " + " Encoding Type "
						+ encodingFrom + " is not supported.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
			}
		}

		return VerifyMessageEx(certVal, signedMessage, value, certVerify, tsn);
	}

	/**
	 * Data and certVal are both optional. Data is sent only when non-empty, and certVal, when
	 * given, is sent as Cert or CertCondition depending on whether it decodes as a certificate.
	 * Without certVal neither parameter is added. The signed message, the verify option and a live
	 * service are required.
	 */
	public SvsResponse VerifyMessageEx(String certVal, String signedMessage,
			byte[] data, CERT_VERIFY certVerify, String tsn) throws Exception {
		LOG.debug("VerifyMessageEx(byte[]): certVal=" + certVal);
		LOG.debug("VerifyMessageEx(byte[]): signedMessage=" + signedMessage);
		LOG.debug("VerifyMessageEx(byte[]): certVerify=" + certVerify);
		LOG.debug("VerifyMessageEx(byte[]): tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("VerifyMessageEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(signedMessage)) {
			LOG.error("VerifyMessageEx: SignedMessage is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_SIGNEDMESSAGE_NULL, ErrorCode.toString(ErrorCode.ERROR_SIGNEDMESSAGE_NULL));
		}
		if (certVerify == null) {
			LOG.error("VerifyMessageEx: CertVerifyOption can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL));
		}
		LOG.debug("VerifyMessage begin!");
		String value = "";
		if ((data != null) && (data.length != 0)) {
			value = this.convert.Base64Encode(data);
		}

		boolean isCert = true;
		String certCondition = null;
		if (!(StringUtil.isNull(certVal))) {
			// The prefix test is "SN" in any letter case, without the "=" that VerifyFileEx and
			// EncryptMessageEx require; anything else must be Base64 or ERROR_CERT_OR_SN_INCORRECT
			// is thrown.
			if ((!(certVal.toUpperCase().startsWith("SN")))
					&& (!(StringUtil.isBase64(certVal.getBytes())))) {
				LOG.error("VerifyMessageEx: Cert or Cert SN is incorrect.");
				throw new SvsRequestException(ErrorCode.ERROR_CERT_OR_SN_INCORRECT, ErrorCode.toString(ErrorCode.ERROR_CERT_OR_SN_INCORRECT));
			}
			try {
				Certificate cert = new Certificate();
				cert.decode(Base64.decode(certVal.getBytes()));
				LOG.debug("VerifyMessageEx: certVal is cert");
			} catch (DecodeException e) {
				LOG.debug("VerifyMessageEx: certVal is certcondition : "
						+ certVal);
				certCondition = certVal;
				isCert = false;
			}
		}

		SvsResponse response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/VerifySignedMessage");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("SignedMessage", signedMessage);

			if (!(StringUtil.isNull(certVal))) {
				if (isCert) {
					request.addParameter("Cert", certVal);
				} else
					request.addParameter("CertCondition", certCondition);
			}
			request.addParameter("CertVerifyOption", certVerify.toString());
			request.addParameter("tsn", tsn);
			// Uses the same test as the Base64 step above, so the data parameter is present
			// exactly when value was filled.
			if ((data != null) && (data.length != 0)) {
				request.addParameter("data", value);
			}
			response = this.svs_service.execute(request);
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("VerifyMessageEx: The service needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("VerifyMessage error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("VerifyMessage end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("VerifyMessage success!");
		} else {
			LOG.debug("VerifyMessage failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Defaults: status check, GBK text and no tsn.
	 */
	public SvsResponse VerifyMessage(String certVal, String signedMessage,
			String data) throws Exception {
		CERT_VERIFY certVerify = CERT_VERIFY.CERT_VERIFY_STATUS;
		ENCODING encodingFrom = ENCODING.ENCODING_GBK;
		String tsn = null;
		LOG.debug("VerifyMessage(String) interface.");
		return VerifyMessageEx(certVal, signedMessage, data, encodingFrom,
				certVerify, tsn);
	}

	/**
	 * Byte form with the same defaults as the String form.
	 */
	public SvsResponse VerifyMessage(String certVal, String signedMessage,
			byte[] data) throws Exception {
		CERT_VERIFY certVerify = CERT_VERIFY.CERT_VERIFY_STATUS;
		String tsn = null;
		LOG.debug("VerifyMessage(byte[]) interface.");
		return VerifyMessageEx(certVal, signedMessage, data, certVerify, tsn);
	}

	/**
	 * Encodes the text with the charset (GBK when none or NONE is given) and passes it to the
	 * byte[] overload, which checks the receivers and the algorithm.
	 */
	public EncryptMessageRes EncryptMessageEx(String data,
			ENCODING encodingFrom, SYM_ALGOR alg, String[] arrRcvrs, String tsn)
			throws Exception {
		LOG.debug("EncryptMessageEx(String): data=" + data);
		LOG.debug("EncryptMessageEx(String): encodingFrom=" + encodingFrom);
		if ((encodingFrom == null)
				|| (ENCODING.ENCODING_NONE == encodingFrom)) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if (StringUtil.isNull(data)) {
			LOG.error("EncryptMessageEx(String): data is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		byte[] t_data = null;
		try {
			t_data = data.getBytes(encodingFrom.toString());
		} catch (UnsupportedEncodingException u) {
			LOG.error("EncryptMessageEx: " + " Encoding Type " + encodingFrom
					+ " is not supported.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
		}
		return EncryptMessageEx(t_data, alg, arrRcvrs, tsn);
	}

	/**
	 * Splits receivers into certificates and "SN=" conditions and posts /EncryptMessage with one
	 * numbered parameter per receiver. Worked case: {"SN=01AB", certB64, "sn=ff"} gives
	 * Cert0=certB64, CertCondition0="SN=01AB" and CertCondition1="sn=ff", because each list is
	 * numbered from 0 on its own. A null or empty entry counts as a certificate and is sent as
	 * Cert with that value.
	 */
	public EncryptMessageRes EncryptMessageEx(byte[] data, SYM_ALGOR alg,
			String[] arrRcvrs, String tsn) throws Exception {
		LOG.debug("EncryptMessageEx(byte[]): alg=" + alg);
		LOG.debug("EncryptMessageEx(byte[]): tsn=" + tsn);
		ArrayList<String> arrRcvrCerts = new ArrayList<String>();
		ArrayList<String> arrRcvrSNs = new ArrayList<String>();

		if (this.svs_service == null) {
			LOG.error("EncryptMessageEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (data == null) {
			LOG.error("EncryptMessageEx: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (data.length == 0) {
			LOG.error("EncryptMessageEx: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (alg == null) {
			LOG.error("EncryptMessageEx: Encrypt algorithm can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL));
		}
		// A null array is treated like an empty one, so both give ERROR_NO_RECEIVERS.
		if (arrRcvrs == null) {
			arrRcvrs = new String[0];
		}

		if (arrRcvrs.length == 0) {
			LOG.error("EncryptMessageEx: There is no receivers");
			throw new SvsRequestException(ErrorCode.ERROR_NO_RECEIVERS, ErrorCode.toString(ErrorCode.ERROR_NO_RECEIVERS));
		}

		// Receivers given as "SN=..." are cert conditions, the rest are certs
		for (int j = 0; j < arrRcvrs.length; ++j) {
			if ((!(StringUtil.isNull(arrRcvrs[j])))
					&& (arrRcvrs[j].toUpperCase().startsWith("SN="))) {
				arrRcvrSNs.add(arrRcvrs[j]);
			} else {
				arrRcvrCerts.add(arrRcvrs[j]);
			}
		}
		if ((arrRcvrCerts.isEmpty()) && (arrRcvrSNs.isEmpty())) {
			LOG.error("EncryptMessageEx: There is no receivers");
			throw new SvsRequestException(ErrorCode.ERROR_NO_RECEIVERS, ErrorCode.toString(ErrorCode.ERROR_NO_RECEIVERS));
		}
		LOG.debug("EncryptMessage begin!");

		String value = "";
		value = this.convert.Base64Encode(data);
		LOG.debug("EncryptMessageEx base64(data)=: " + value);
		EncryptMessageRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/EncryptMessage");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("data", value);
			// Only DES, 3DES, AES and SM4 are accepted; any other algorithm throws
			// ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE before the request is sent, although the data
			// has already been Base64 encoded.
			switch (alg) {
			case SYM_ALGOR_DES:
			case SYM_ALGOR_3DES:
			case SYM_ALGOR_AES:
			case SYM_ALGOR_SM4:
				request.addParameter("EncryptAlg", alg.toString());
				int i;
				for (i = 0; i < arrRcvrCerts.size(); ++i) {
					request.addParameter("Cert" + i, arrRcvrCerts.get(i));
				}
				for (i = 0; i < arrRcvrSNs.size(); ++i) {
					request.addParameter("CertCondition" + i, arrRcvrSNs
							.get(i));
				}
				request.addParameter("tsn", tsn);

				response = new EncryptMessageRes(this.svs_service
						.execute(request).getResult());
				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("EncryptMessageEx: The service needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
				break;
			default:
				LOG.debug("EncryptMessageEx: The encrypt algorithm " + alg
						+ " is not supported here.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE));
			}
		} catch (SvsServiceException e) {
			LOG.error("EncryptMessage error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("EncryptMessage end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("EncryptMessage success!");
			LOG.debug("EncryptedMessage=" + response.getEncryptedMessage());
		} else {
			LOG.debug("EncryptMessage failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Defaults: 3DES, GBK text and no tsn.
	 */
	public EncryptMessageRes EncryptMessage(String data, String[] arrRcvrs)
			throws Exception {
		SYM_ALGOR alg = SYM_ALGOR.SYM_ALGOR_3DES;
		String tsn = null;
		ENCODING encodingFrom = ENCODING.ENCODING_GBK;
		LOG.debug("EncryptMessage(String) interface.");
		return EncryptMessageEx(data, encodingFrom, alg, arrRcvrs, tsn);
	}

	/**
	 * Byte form with the same defaults: 3DES and no tsn.
	 */
	public EncryptMessageRes EncryptMessage(byte[] data, String[] arrRcvrs)
			throws Exception {
		SYM_ALGOR alg = SYM_ALGOR.SYM_ALGOR_3DES;
		String tsn = null;
		LOG.debug("EncryptMessage(byte[]) interface.");
		return EncryptMessageEx(data, alg, arrRcvrs, tsn);
	}

	/**
	 * Calls the Base64-returning overload, then replaces the DecryptedMessage entry in the result
	 * with text: Base64 decode, then the charset, GBK when none or NONE is given. Worked case:
	 * "aGk=" decodes to the bytes 0x68 0x69 and reads as "hi". The replacement runs without
	 * looking at the error code.
	 */
	public DecryptMessageRes DecryptMessageEx(String keyValue, String keyPass,
			String encryptedMessage, ENCODING encodingTo, String tsn)
			throws Exception {
		LOG.debug("DecryptMessageEx(String) encodingTo=" + encodingTo);
		if ((encodingTo == null)
				|| (ENCODING.ENCODING_NONE == encodingTo)) {
			encodingTo = ENCODING.ENCODING_GBK;
		}
		DecryptMessageRes response = DecryptMessageEx(keyValue, keyPass,
				encryptedMessage, tsn);
		response.getResult().put(
				"DecryptedMessage",
				new String(this.convert.Base64Decode(response
						.getDecryptedMessage()), encodingTo.toString()));
		return response;
	}

	/**
	 * Sends the already Base64 encrypted message to /DecryptMessage unchanged; the decrypted
	 * content stays Base64 in the result. Key value and password are optional and left out when
	 * empty.
	 */
	public DecryptMessageRes DecryptMessageEx(String keyValue, String keyPass,
			String encryptedMessage, String tsn) throws Exception {
		LOG.debug("DecryptMessageEx(byte[]): keyValue=" + keyValue);
		LOG.debug("DecryptMessageEx(byte[]): keyPass="
				+ (keyPass == null ? null : "******"));
		LOG.debug("DecryptMessageEx(byte[]): encryptedMessage="
				+ encryptedMessage);
		LOG.debug("DecryptMessageEx(byte[]): tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("DecryptMessageEx: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(encryptedMessage)) {
			LOG.error("DecryptMessageEx: EncryptedMessage is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCRYPTEDMESSAGE_NULL, ErrorCode.toString(ErrorCode.ERROR_ENCRYPTEDMESSAGE_NULL));
		}

		LOG.debug("DecryptMessage begin!");
		DecryptMessageRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/DecryptMessage");
			request.addParameter("DataFormat", "Base64");
			if (!(StringUtil.isNull(keyValue))) {
				request.addParameter("KeyValue", keyValue);
			}
			if (!(StringUtil.isNull(keyPass))) {
				request.addParameter("KeyPass", keyPass);
			}
			request.addParameter("EncryptedMessage", encryptedMessage);
			request.addParameter("tsn", tsn);
			response = new DecryptMessageRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("DecryptMessageEx: The service needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("DecryptMessageEx: DecryptMessage error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("DecryptMessage end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("DecryptMessage success!");
			LOG.debug("DecryptMessage=" + response.getDecryptedMessage());
		} else {
			LOG.debug("DecryptMessage failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Text-returning form with no tsn; passes the charset through to DecryptMessageEx.
	 */
	public DecryptMessageRes DecryptMessage(String keyValue, String keyPass,
			String encryptedMessage, ENCODING encodingTo) throws Exception {
		String tsn = null;
		LOG.debug("DecryptMessage interface.");
		return DecryptMessageEx(keyValue, keyPass, encryptedMessage,
				encodingTo, tsn);
	}

	/**
	 * Base64-returning form with no tsn.
	 */
	public DecryptMessageRes DecryptMessage(String keyValue, String keyPass,
			String encryptedMessage) throws Exception {
		String tsn = null;
		LOG.debug("DecryptMessage interface.");
		return DecryptMessageEx(keyValue, keyPass, encryptedMessage, tsn);
	}

	/**
	 * Asks /ExportServerCert for the certificate of the server-side key chosen by keyValue and
	 * keyPass, both left out when empty. SignFileEx uses the Cert entry of this response to get
	 * the SM3 public key.
	 */
	public ExportCertRes ExportSiteCert(String keyValue, String keyPass)
			throws Exception {
		LOG.debug("ExportSiteCert: keyValue=" + keyValue);
		LOG.debug("ExportSiteCert: keyPass="
				+ (keyPass == null ? null : "******"));
		if (this.svs_service == null) {
			LOG.error("ExportSiteCert: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		ExportCertRes response = null;

		LOG.debug("ExportSiteCert begin!");
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/ExportServerCert");
			request.addParameter("DataFormat", "Base64");
			if (!(StringUtil.isNull(keyValue))) {
				request.addParameter("KeyValue", keyValue);
			}
			if (!(StringUtil.isNull(keyPass))) {
				request.addParameter("KeyPass", keyPass);
			}
			response = new ExportCertRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("ExportSiteCert: The service needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("ExportSiteCert error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("ExportSiteCert end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("ExportSiteCert success!");
			LOG.debug("Cert=" + response.getCert());
		} else {
			LOG.debug("ExportSiteCert failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Asks /ExportUserCert for a certificate matching a lookup condition such as an "SN=" string;
	 * VerifyFileEx uses it to get the signer's public key when only a serial condition is given.
	 */
	public ExportCertRes ExportUserCert(String certCondition) throws Exception {
		LOG.debug("ExportUserCert: CertCondition=" + certCondition);
		if (this.svs_service == null) {
			LOG.error("ExportUserCert: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(certCondition)) {
			LOG.error("ExportUserCert: CertCondition is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_CONDITION_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_CONDITION_NULL));
		}
		LOG.debug("ExportUserCert begin!");
		ExportCertRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/ExportUserCert");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("CertCondition", certCondition);
			response = new ExportCertRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("ExportUserCert: The server needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("ExportUserCert error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("ExportUserCert end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("ExportUserCert success!");
			LOG.debug("Cert=" + response.getCert());
		} else {
			LOG.debug("ExportUserCert failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Passes the certificate string unchanged to /ValidateCert with no DataFormat parameter. Only
	 * the CHAIN, STATUS and IGNORETIME options are accepted; another option throws
	 * ERROR_CERT_VERIRY_OPTION_OUT_OF_RANGE without any server call, and a failed validation comes
	 * back as a non-zero error code.
	 */
	public SvsResponse ValidateCert(String cert, CERT_VERIFY certVerify,
			String tsn) throws Exception {
		LOG.debug("ValidateCert: cert=" + cert);
		LOG.debug("ValidateCert: certVerifyOption=" + certVerify);
		LOG.debug("ValidateCert: tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("ValidateCert: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(cert)) {
			LOG.error("ValidateCert: Cert is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_NULL));
		}
		if (certVerify == null) {
			LOG.error("ValidateCert: CertVerifyOption can not be null.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_VERIRY_OPTION_NULL));
		}
		switch (certVerify) {
		case CERT_VERIFY_CHAIN:
		case CERT_VERIFY_STATUS:
		case CERT_VERIFY_IGNORETIME:
			LOG.debug("ValidateCert: ValidateCert begin!");
			SvsResponse response = null;
			try {
				SvsRequest request = new SvsRequest();
				request.setApiName("/ValidateCert");
				request.addParameter("Cert", cert);
				request.addParameter("CertVerifyOption", certVerify.toString());
				request.addParameter("tsn", tsn);
				response = this.svs_service.execute(request);
				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("ValidateCert: the server needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
			} catch (SvsServiceException e) {
				LOG.error("ValidateCert error!", e);
				throw new SvsServiceException(e.getErrorCode(), e.getMessage());
			}
			LOG.debug("ValidateCert end!");
			if (response.getErrorCode() == 0) {
				LOG.debug("ValidateCert success!");
			} else {
				LOG.debug("ValidateCert failure!");
				LOG.debug("ErrorCode=" + response.getErrorCode());
				LOG.debug("ErrorString=" + response.getErrorMsg());
			}
			return response;
		default:
			LOG.debug("ValidateCert: The CertVerifyOption " + certVerify
					+ " is not supported here.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_VERIRY_OPTION_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_CERT_VERIRY_OPTION_OUT_OF_RANGE));
		}
	}

	public ParseRes ParseMessage(String signedMessage, PKCS7_ITEM itemNames)
			throws Exception {
		LOG.debug("ParseMessage: signedMessage=" + signedMessage);
		LOG.debug("ParseMessage: itemNames=" + itemNames);
		if (this.svs_service == null) {
			LOG.error("ParseMessage: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(signedMessage)) {
			LOG.error("ParseMessage: SignedMessage is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_SIGNEDMESSAGE_NULL, ErrorCode.toString(ErrorCode.ERROR_SIGNEDMESSAGE_NULL));
		}
		LOG.debug("ParseMessage begin!");
		ParseRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/ParseSignedMessage");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("SignedMessage", signedMessage);
			// A null itemNames leaves ItemNames out of the request; P7_NONE asks for both items as
			// "Cert;Data", and P7_CERT or P7_ORIGIN_DATA ask for one item by its string form.
			if (itemNames != null) {
				String inames = "";
				switch (itemNames) {
				case P7_NONE:
					inames = "Cert;Data";
					break;
				case P7_CERT:
				case P7_ORIGIN_DATA:
					inames = itemNames.toString();
					break;
				default:
					LOG.debug("ParseMessage: The itemNames " + itemNames
							+ " is not supported here.");
					throw new SvsRequestException(ErrorCode.ERROR_ITEMNAMES_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_ITEMNAMES_OUT_OF_RANGE));
				}
				request.addParameter("ItemNames", inames);
			}
			response = new ParseRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("ParseMessage: the server needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("ParseMessage error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("ParseMessage end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("ParseMessage success!");
			LOG.debug("Items=" + response.getItems());
		} else {
			LOG.debug("ParseMessage failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * itemNames is a free string sent as given, and must not be empty. A null encoding is treated
	 * as NONE, which leaves CertEncoding out; UNICODE is sent as "UNICODEBIG" and the other
	 * encodings by their string form.
	 */
	public ParseRes ParseCert(String cert, String itemNames,
			ENCODING certEncoding) throws Exception {
		LOG.debug("ParseCert: cert=" + cert);
		LOG.debug("ParseCert: ItemNames=" + itemNames);
		LOG.debug("ParseCert: CertEncoding=" + certEncoding);
		if (this.svs_service == null) {
			LOG.error("ParseCert: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (StringUtil.isNull(cert)) {
			LOG.error("ParseCert: Cert is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_NULL));
		}
		if (StringUtil.isNull(itemNames)) {
			LOG.error("ParseCert: Cert ItemNames is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_CERT_ITEMNAMES_NULL, ErrorCode.toString(ErrorCode.ERROR_CERT_ITEMNAMES_NULL));
		}
		if (certEncoding == null) {
			certEncoding = ENCODING.ENCODING_NONE;
		}
		LOG.debug("ParseCert begin!");
		ParseRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/ParseCert");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("ItemNames", itemNames);
			request.addParameter("Cert", cert);
			if ((certEncoding != null)
					&& (certEncoding != ENCODING.ENCODING_NONE)) {
				if (certEncoding == ENCODING.ENCODING_UNICODE)
					request.addParameter("CertEncoding", "UNICODEBIG");
				else {
					request.addParameter("CertEncoding", certEncoding.toString());
				}
			}
			response = new ParseRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("ParseCert: the server needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("ParseCert error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("ParseCert end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("ParseCert success!");
			LOG.debug("Items=" + response.getItems());
		} else {
			LOG.debug("ParseCert failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * The length is not checked here; it goes to the server as a decimal string, so 16 is sent as
	 * "16" and zero or negative values are left for the server to reject.
	 */
	public RandomRes GenRandom(int randomLen) throws Exception {
		LOG.debug("GenRandom: randomLen=" + randomLen);
		if (this.svs_service == null) {
			LOG.error("GenRandom: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		LOG.debug("GenRandom begin!");
		RandomRes response = null;
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/GenRandom");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("RandomLen", Integer.toString(randomLen));

			response = new RandomRes(this.svs_service.execute(request)
					.getResult());
			if (response.getResult().toString().contains("403=Forbidden")) {
				LOG.error("GenRandom: The service needs permission");
				throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
			}
		} catch (SvsServiceException e) {
			LOG.error("GenRandom error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("GenRandom end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("ParseCert success!");
			LOG.debug("Random=" + response.getRandom());
		} else {
			LOG.debug("ParseCert failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Encodes the text with the charset (GBK when none or NONE is given) and passes it to the
	 * byte[] overload, which checks the key, IV and algorithm.
	 */
	public EncryptDataRes EncryptData(byte[] key, String data, byte[] iv,
			ENCODING encodingFrom, SYM_ALGOR alg, String tsn) throws Exception {
		LOG.debug("EncryptData: data=" + data);
		LOG.debug("EncryptData: encodingFrom=" + encodingFrom);
		LOG.debug("EncryptData: alg=" + alg);
		LOG.debug("EncryptData: iv=" + iv);
		LOG.debug("EncryptData: tsn=" + tsn);

		if ((encodingFrom == null)
				|| (ENCODING.ENCODING_NONE == encodingFrom)) {
			encodingFrom = ENCODING.ENCODING_GBK;
		}
		if (StringUtil.isNull(data)) {
			LOG.error("EncryptData: data is NULL or length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		byte[] t_data = null;
		try {
			t_data = data.getBytes(encodingFrom.toString());
		} catch (UnsupportedEncodingException u) {
			LOG.error("EncryptData: " + " Encoding Type " + encodingFrom
					+ " is not supported.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED, ErrorCode.toString(ErrorCode.ERROR_ENCODING_NOT_SUPPORTED));
		}
		return EncryptData(key, t_data, iv, alg, tsn);
	}

	/**
	 * Posts /SymmetryEncrypt with the data and key in Base64. The IV is optional and sent only
	 * when non-empty. Only SM4 is accepted here, though EncryptMessageEx also takes DES, 3DES and
	 * AES. The key is logged only as a mask.
	 */
	public EncryptDataRes EncryptData(byte[] key, byte[] data, byte[] iv,
			SYM_ALGOR alg, String tsn) throws Exception {
		LOG.debug("EncryptData: alg=" + alg);
		LOG.debug("EncryptData: tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("EncryptData: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (data == null) {
			LOG.error("EncryptData: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (data.length == 0) {
			LOG.error("EncryptData: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}

		if (alg == null) {
			LOG.error("EncryptData: Encrypt algorithm can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL));
		}

		if (key == null) {
			LOG.error("EncryptData: key is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_KEY_NULL, ErrorCode.toString(ErrorCode.ERROR_KEY_NULL));
		}
		if (key.length == 0) {
			LOG.error("EncryptData: key length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_KEY_NULL, ErrorCode.toString(ErrorCode.ERROR_KEY_NULL));
		}

		LOG.debug("EncryptData begin!");

		EncryptDataRes response = null;

		String b64data = "";
		String b64key = "";
		String b64iv = "";
		b64data = this.convert.Base64Encode(data);
		LOG.debug("EncryptData base64(data)=: " + b64data);
		b64key = this.convert.Base64Encode(key);
		LOG.debug("EncryptData base64(key)=: ******");
		if ((iv != null) && (iv.length != 0))
			b64iv = this.convert.Base64Encode(iv);
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/SymmetryEncrypt");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("data", b64data);

			// Any algorithm other than SM4 throws ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE after the
			// data and key were encoded but before anything is sent.
			switch (alg) {
			case SYM_ALGOR_SM4:
				request.addParameter("EncryptAlg", alg.toString());
				request.addParameter("Key", b64key);
				if (!(StringUtil.isNull(b64iv))) {
					request.addParameter("IV", b64iv);
				}
				request.addParameter("tsn", tsn);
				response = new EncryptDataRes(this.svs_service.execute(request)
						.getResult());

				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("EncryptData: The service needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
				break;
			default:
				LOG.debug("EncryptData: The encrypt algorithm " + alg
						+ " is not supported here.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE));
			}
		} catch (SvsServiceException e) {
			LOG.error("EncryptData error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("EncryptData end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("EncryptData success!");
			LOG.debug("EncryptedData=" + response.getEncryptedData());
		} else {
			LOG.debug("EncryptData failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Mirror of EncryptData for /SymmetryDecrypt: the ciphertext, key and optional IV go in
	 * Base64, only SM4 is accepted, and the plaintext comes back as Base64 in DecryptedData.
	 */
	public DecryptDataRes DecryptData(byte[] key, byte[] encrypteddata,
			byte[] iv, SYM_ALGOR alg, String tsn) throws Exception {
		LOG.debug("EncryptData: alg=" + alg);
		LOG.debug("EncryptData: tsn=" + tsn);
		if (this.svs_service == null) {
			LOG.error("EncryptData: SvsClient service does not exist, you need to initialize it first!");
			throw new SvsRequestException(ErrorCode.ERROR_SVS_SERVICE_DESTROYED, ErrorCode.toString(ErrorCode.ERROR_SVS_SERVICE_DESTROYED));
		}
		if (encrypteddata == null) {
			LOG.error("EncryptData: data is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}
		if (encrypteddata.length == 0) {
			LOG.error("EncryptData: data length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_DATA_NULL, ErrorCode.toString(ErrorCode.ERROR_DATA_NULL));
		}

		if (alg == null) {
			LOG.error("EncryptData: Encrypt algorithm can't be null.");
			throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_NULL));
		}

		if (key == null) {
			LOG.error("EncryptData: key is NULL.");
			throw new SvsRequestException(ErrorCode.ERROR_KEY_NULL, ErrorCode.toString(ErrorCode.ERROR_KEY_NULL));
		}
		if (key.length == 0) {
			LOG.error("EncryptData: key length is zero.");
			throw new SvsRequestException(ErrorCode.ERROR_KEY_NULL, ErrorCode.toString(ErrorCode.ERROR_KEY_NULL));
		}

		LOG.debug("EncryptData begin!");

		DecryptDataRes response = null;

		String b64endata = "";
		String b64key = "";
		String b64iv = "";
		b64endata = this.convert.Base64Encode(encrypteddata);
		LOG.debug("EncryptData base64(data)=: " + b64endata);
		b64key = this.convert.Base64Encode(key);
		LOG.debug("EncryptData base64(key)=: ******");
		if ((iv != null) && (iv.length != 0))
			b64iv = this.convert.Base64Encode(iv);
		try {
			SvsRequest request = new SvsRequest();
			request.setApiName("/SymmetryDecrypt");
			request.addParameter("DataFormat", "Base64");
			request.addParameter("EncryptedData", b64endata);

			// Same SM4-only rule as encryption, so ciphertext made with another algorithm cannot
			// be decrypted through this method.
			switch (alg) {
			case SYM_ALGOR_SM4:
				request.addParameter("EncryptAlg", alg.toString());
				request.addParameter("Key", b64key);
				if (!(StringUtil.isNull(b64iv))) {
					request.addParameter("IV", b64iv);
				}
				request.addParameter("tsn", tsn);
				response = new DecryptDataRes(this.svs_service.execute(request)
						.getResult());

				if (response.getResult().toString().contains("403=Forbidden")) {
					LOG.error("EncryptData: The service needs permission");
					throw new SvsServiceException(ErrorCode.ERROR_NO_ACCESS_PERMISSION, ErrorCode.toString(ErrorCode.ERROR_NO_ACCESS_PERMISSION));
				}
				break;
			default:
				LOG.debug("EncryptData: The encrypt algorithm " + alg
						+ " is not supported here.");
				throw new SvsRequestException(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE, ErrorCode.toString(ErrorCode.ERROR_ENCRYPT_ALGORITHM_OUT_OF_RANGE));
			}
		} catch (SvsServiceException e) {
			LOG.error("EncryptData error!", e);
			throw new SvsServiceException(e.getErrorCode(), e.getMessage());
		}
		LOG.debug("EncryptData end!");
		if (response.getErrorCode() == 0) {
			LOG.debug("EncryptData success!");
			LOG.debug("EncryptedData=" + response.getDecryptedData());
		} else {
			LOG.debug("EncryptData failure!");
			LOG.debug("ErrorCode=" + response.getErrorCode());
			LOG.debug("ErrorString=" + response.getErrorMsg());
		}
		return response;
	}

	/**
	 * Calls the Base64-returning DecryptData, then replaces DecryptedData in the result with text
	 * decoded with the charset, GBK when none or NONE is given; like DecryptMessageEx, it does
	 * this without checking the error code.
	 */
	public DecryptDataRes DecryptData(byte[] key, byte[] encrypteddata,
			byte[] iv, SYM_ALGOR alg, ENCODING encodingTo, String tsn)
			throws Exception {
		LOG.debug("DecryptData(String) encodingTo=" + encodingTo);
		if ((encodingTo == null)
				|| (ENCODING.ENCODING_NONE == encodingTo)) {
			encodingTo = ENCODING.ENCODING_GBK;
		}
		DecryptDataRes response = DecryptData(key, encrypteddata, iv, alg,
				tsn);
		response.getResult().put(
				"DecryptedData",
				new String(this.convert.Base64Decode(response
						.getDecryptedData()), encodingTo.toString()));
		return response;
	}
}
