/*
 * Minimal request/reply client over java.net.Socket. The caller sets IP and port and calls init,
 * which opens the socket with a read timeout and takes its streams. Then sendWithEcho writes a
 * string and recv polls for one reply, and close releases the streams and the socket. init must
 * succeed before send, sendWithEcho or recv, because they use the streams it sets.
 */
package com.zentafen.svs.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UdpSockClient 
{
	private static final int MAX_SOCKET_WAITTIME = 500000;
	private static final int MIN_SOCKET_WAITTIME = 3000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 3000;  // 超时间隔（3s）
	
	private String m_szIP = null;
	private int    m_nPort = 0;
	
	private Socket       m_sockUDP = null;
	private OutputStream m_os = null;
	private InputStream  m_is = null;
	
	private int m_nSockTimeout = DEFAULT_SOCKET_TIMEOUT;
	
	UdpSockClient()
	{
	}
	
	protected UdpSockClient(String szIP, int nPort) 
	{
		this.m_szIP   = szIP;
		this.m_nPort  = nPort;
	}
	
	protected boolean init(int nSockTimeout) 
	{
		this.m_nSockTimeout = nSockTimeout;
		boolean bRet = false;
		
		try
		{
			// The false third argument asks java.net.Socket for a datagram rather than a stream
			// socket; any failure here or while getting the streams is swallowed and reported only
			// as false.
			m_sockUDP = new Socket(m_szIP, m_nPort, false);
			m_sockUDP.setSoTimeout(m_nSockTimeout);
			/*
			 * udpSock 已经connect成功，
			 * 与SocketAddress建立了连接
			 */
	
			m_os = m_sockUDP.getOutputStream();
			m_is = m_sockUDP.getInputStream();
			bRet = true;
		}
		catch (Exception e) 
		{
		}	
		
		return bRet;
	}
		
	protected void close() 
	{
		try
		{
			m_os.flush();
			m_os.close();
			
			m_is.close();

			m_sockUDP.close();
		}
		catch (Exception e)
		{	
		}
	}
	
	protected void send(String data) throws SvsClientException
	{
	    try 
	    {
	        if (data != null)
	        {
	            m_os.write(data.getBytes());
	        }
	    } 
	    catch (Exception e) 
	    {
	        throw new SvsClientException();
	    }    
	}
	
	/**
	 * Null data sends nothing and returns null; a write or read exception also yields null.
	 */
	protected String sendWithEcho(String data, int nWait)
	{
        String szEcho = null;
        
	    try 
	    {
	        if (data != null)
	        {
	            m_os.write(data.getBytes());
	            szEcho = recv(nWait);
	        }
	    } 
	    catch (Exception e) 
	    {
	        szEcho = null;
	    }    
		
		return szEcho;
	}
	
	protected String recv(int nWait) 
	{
		// The total wait is clamped to 3000..500000 ms, e.g. 1000 becomes 3000.
		if(nWait < MIN_SOCKET_WAITTIME) 
 		{
 			nWait = MIN_SOCKET_WAITTIME;
 		}
 		
 		if(nWait > MAX_SOCKET_WAITTIME) 
 		{
 			nWait = MAX_SOCKET_WAITTIME;
 		}
		
 		// 按套接字超时拆分等待时间，逐次尝试读取
 		int nLoopCount = nWait/m_nSockTimeout + (nWait % m_nSockTimeout == 0 ? 0 : 1);
 		
		int  nLen = 0;
		byte[] buff = new byte[8192];
		for(int n = 0; n < nLoopCount; ++n)
		{
		    try 
		    {
		        // A read that times out throws, the exception is ignored and nLen keeps its value,
		        // so the loop tries again; the first read of more than zero bytes ends it.
		        nLen = m_is.read(buff);
		    } 
		    catch (Exception e) 
		    {
		    }
			
		    if(nLen > 0)
		    {
		    	break;
		    }
		}
		
		if(nLen == 0 || nLen == -1)
		{
			return null;
		}
		
		// At most 8192 bytes from a single read are returned, decoded with the platform default
		// charset.
		return (new String(buff, 0, nLen));
	}
	
    public int getPort() 
    {
    	return m_nPort;
    }
    
    public String getIP() 
    {
    	return m_szIP;
    }
    
    public void setPort(int nPort) 
    {
    	m_nPort = nPort;
    }
    
    public void setIP(String szIP) 
    {
    	m_szIP = szIP;
    }
    
	public static void main(String[] args) 
	{
		UdpSockClient obj = new UdpSockClient();
		obj.setIP(args.length > 0 ? args[0] : "192.168.1.219");
		obj.setPort(args.length > 1 ? Integer.parseInt(args[1]) : 8787);
		obj.init(1000);
	}
}
