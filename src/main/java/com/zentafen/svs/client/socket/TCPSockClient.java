/*
 * Wraps one blocking TCP socket to the server. init connects and opens the streams, sendWithEcho
 * writes a request and reads one reply, and close releases the streams and the socket. With the
 * cipher flag on, outgoing bytes are DES-encrypted and replies are decrypted with a key from a
 * system property. Replies come from a single read into a fixed 8192-byte buffer, and the socket
 * timeout bounds the wait.
 */
package com.zentafen.svs.client.socket;

import com.zentafen.svs.client.SvsClientException;
import com.zentafen.svs.client.util.DesEcbNoPaddingCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPSockClient {
    private static final int MAX_SOCKET_WAITTIME = 30 * 1000; // 最大超时时间
    private static final int MIN_SOCKET_WAITTIME = 3 * 1000; // 最小超时时间, 默认为3s
    private static final int DEFAULT_SOCKET_TIMEOUT = 3 * 1000;
    /**
     * Read once when the class loads, from the svs.cipher.key system property.
     */
    private static final String DES_CIPHER_KEY = System.getProperty("svs.cipher.key", "12345678");
    private String m_szIP = null; // IP
    private int m_nPort = 0; // Port
    private Socket m_sockFd = null; // 连接句柄-发送
    private OutputStream m_os = null;
    private InputStream m_is = null;
    private int m_nSockTimeout = DEFAULT_SOCKET_TIMEOUT; // Socket超时时间

    private boolean bCipher = false;
    /**
     * Every recv overwrites this buffer, so two threads must not read through one client at once.
     */
    private final byte[] recvBuffer = new byte[8192]; // 接收缓冲区

    public TCPSockClient(String szIP, int nPort) {
        m_szIP = szIP;
        m_nPort = nPort;
    }

    public TCPSockClient(String szIP,
                         int nPort,
                         boolean bCipher,
                         int nSockTimeout) {
        m_szIP = szIP;
        m_nPort = nPort;
        this.bCipher = bCipher;
        m_nSockTimeout = nSockTimeout;
    }

    /**
     * 初始化并连接
     *
     * @return boolean
     */
    public boolean init() {
        boolean bRet = false;

        try {

            // 发送socket 初始化
            m_sockFd = new Socket(); // 发送Socket

            m_sockFd.setReuseAddress(true); // 设为可重用

            // Bounds each read. The one-argument connect below has no timeout of its own.
            m_sockFd.setSoTimeout(m_nSockTimeout);

            m_sockFd.connect(new InetSocketAddress(m_szIP, m_nPort));

            m_os = m_sockFd.getOutputStream();
            m_is = m_sockFd.getInputStream();

            bRet = true;
        } catch (Exception e) {
            // Any failure, including an unresolvable host, closes the socket and reports false
            // instead of throwing.
            e.printStackTrace();
            try {
                m_sockFd.close();
            } catch (IOException ioe) {
            }
            return false;
        }

        return bRet;
    }

    /**
     * 关闭
     */
    public void close() {
        try {
            // Pending output is flushed before the streams and the socket close. Errors are
            // printed, not thrown.
            m_os.flush();
            m_os.close();
            m_is.close();

            m_sockFd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void send(String data) throws SvsClientException {
        try {
            if (data != null) {
                // Writes in the platform default charset and reads no reply.
                m_os.write(data.getBytes());
            }
        } catch (IOException e) {
            throw new SvsClientException();
        }
    }

    public String sendWithEcho(String data, int nWait) throws SvsClientException {
        // Length is the encoded byte count, which exceeds the char count for non-ASCII text.
        return sendWithEcho(data.getBytes(), data.getBytes().length, nWait);
    }

    public String sendWithEcho(byte[] data, int len, int nWait) throws SvsClientException {
        String szEcho = null;

        try {
            if (data != null) {
                if (bCipher) {
                    // Only the first len bytes are encrypted, and len becomes the ciphertext
                    // length before the write.
                    data = DesEcbNoPaddingCipher.encrypt(DES_CIPHER_KEY, data, len);
                    len = data.length;
                }
                m_os.write(data, 0, len);
                szEcho = recv(nWait);
            }

            return szEcho;
        } catch (Exception e) {
            szEcho = null;
            throw new SvsClientException();
        }
    }

    public String recv(int nWait) {
        String szRet = null;
        int nLen = 0;

        // 利用Socket超时,避免在readLine(),readLine()会把DOS结尾符吃掉
        try {
            // One read only. A timeout or error leaves nLen at 0 and end of stream gives -1, so
            // both return null. A reply split across reads is returned in part.
            nLen = m_is.read(recvBuffer);
        } catch (Exception e) {
            // ignore
        }

        if (nLen > 0 && bCipher) {
            // Decrypts exactly the nLen bytes received.
            szRet = new String(DesEcbNoPaddingCipher.decrypt(DES_CIPHER_KEY, recvBuffer, nLen));
        } else if (nLen > 0) {
            szRet = new String(recvBuffer, 0, nLen);
        }

        return szRet;
    }

    /**
     * 是否关闭
     * @return boolean TRUE 已关闭 FALSE 未关闭
     */
    public boolean isClosed() {
        return m_sockFd.isClosed();
    }

    /**
     * 取端口
     *
     * @return int
     */
    public int getPort() {
        return m_nPort;
    }

    /**
     * 取IP地址
     *
     * @return String
     */
    public String getIP() {
        return m_szIP;
    }

    /**
     * 设置端口
     *
     * @param nPort int
     */
    public void setPort(int nPort) {
        m_nPort = nPort;
    }

    /**
     * 设置IP地址
     *
     * @param szIP String
     */
    public void setIP(String szIP) {
        m_szIP = szIP;
    }
}
