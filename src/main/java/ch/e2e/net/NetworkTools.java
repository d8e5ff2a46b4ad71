package ch.e2e.net;

import ch.e2e.dom.DomUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class <code>NetworkTools</code> provides static methods for
 * manipulating IP address information.
 */
public abstract class NetworkTools {
    /**
     * Name returned by getLocalhost when the local host cannot be resolved.
     */
    public static final String LOCALHOST_NAME = "localhost";
    public static final String LOCALDOMAIN_NAME = "localdomain";
    public static final String LOCALHOST_IP = "127.0.0.1";
    
    /**
     * setSoLinger counts seconds while SO_TIMEOUT is used as milliseconds, so close() may wait up
     * to 500 seconds for unsent data but connecting gives up after half a second.
     */
    private static final int SO_LINGER = 500;
    private static final int SO_TIMEOUT = 500;

    // Check port

    /**
     * Checks if a host is running on the specified port.
     * 
     * @param host 	a host name.
     * @param port a port number.
     * 
     * @return <code>true</code> if the host is available at the specified
     * 	       port, otherwise <code>false</code>.
     */
    public static boolean ping(String host, int port) {
    	// With null data the port is only connected to and closed, and nothing is sent.
    	return ping(host, port, null);
    }
    
    /**
     * Checks if a host is running on the specified port. Additionally if a
     * bytes array is specefied it is written to the port.
     * 
     * @param host 	a host name.
     * @param port a port number.
     * @param data an array of bytes.
     * 
     * @return <code>true</code> if the host is available at the specified
     * 	       port, otherwise <code>false</code>.
     */
    public static boolean ping(String host, int port, byte[] data) {
        // Stays false unless connect, the optional write and close all succeed. Any exception,
        // including an unresolvable host name, yields false instead of propagating.
        boolean result = false;

        try {
        	Socket socket = new Socket();
        	socket.setSoTimeout(SO_TIMEOUT);
        	socket.setSoLinger(true, SO_LINGER);
        	// The connect timeout bounds the wait for an unreachable host to SO_TIMEOUT
        	// milliseconds instead of the operating system default.
        	socket.connect(new InetSocketAddress(host, port), 
        			SO_TIMEOUT);
        	if (data != null) {
        		// The bytes are written before close, and with linger enabled close blocks until
        		// they are sent or the linger time expires.
        		socket.getOutputStream().write(data);
        	}
        	socket.close();
            result = true;
        } catch (Exception e){}

        return result;
    }

    // Local host and domain

    /**
     * Gets the host name of the local host.
     * 
     * @return  the host name of the local host, or <code>localhost</code> if
     *          the local host cannot be resolved.
     */
    public static String getLocalhost() {
        InetAddress localhost;
        try {
            localhost = InetAddress.getLocalHost();
        } catch(UnknownHostException e) {
            return LOCALHOST_NAME;
        }
        String hostname = localhost.getHostName();
        // A short name without a dot is replaced by the canonical name, which may carry the
        // domain, for example "pc1" becomes "pc1.lab.example.org". Where the reverse lookup
        // fails the canonical name is the address text, which is no domain name: the short name stays.
        if (hostname != null && hostname.indexOf(".") == -1
                && !localhost.getCanonicalHostName().equals(localhost.getHostAddress())) {
            hostname = localhost.getCanonicalHostName();
        }
        if (hostname != null) {
            // Lowercased so that domain suffixes taken from this name in
            // makeFullQualifiedDomainName have a stable case.
            hostname = hostname.toLowerCase();
        }
            
        return hostname;
    }

    // Full qualified domain name

    /**
     * Checks whether the given host name is a full qualified domain name.
     * 
     * @param	hostName the name of the host.
     * 
     * @return  <code>true</code> if the given name is a full qualified domain
     * 			name, <code>false</code> otherwise.
     */
    public static boolean isFullQualifiedDomainName(String hostName) {
        // The dot must follow at least one character: "a.b" qualifies, while ".b", "ab" and null
        // do not.
        return hostName != null && hostName.indexOf(".") > 0;
    }

    /**
     * Builds a full qualified domain name for the given host name. If the 
     * name isn't a full qualified domain name it is expanded by the domain 
     * of the local host. 
     * 
     * <i>Special cases:</i>
     * <ul>
     * <li>If the given name is already a full qualified domain name the name
     * is returned unmodified.
     * <li>If the given name isn't a full qualified domain name and the domain
     * of the local host can't be determinated, the name is returned 
     * unmodified.
     * </ul>
     * 
     * @param	hostName the name of the host.
     * 
     * @return  a full qualified domain name.
     */
    public static String makeFullQualifiedDomainName(String hostName) {
        String result = hostName;
        if (!isFullQualifiedDomainName(hostName)) {
            String localhost = getLocalhost();
            if (isFullQualifiedDomainName(localhost)) {
                // Appends everything from the first dot of the local name, for example "srv" on
                // local host "pc1.lab.example.org" becomes "srv.lab.example.org".
                result = hostName 
                	+ localhost.substring(localhost.indexOf("."));
            }
        }
        
        return result;
    }

    /**
     * Request method for the HTTP protocol.
     */
    public enum RequestMethod {GET, POST}
    
    // HTTP requests

    public static Document httpRequest(String urlSpec, 
    	Map<String, String> requestProperties) throws IOException {
    	// Every overload ends in the five-argument form. A null method leaves the connection's
    	// default request method.
    	return NetworkTools.httpRequest(
    		new URL(urlSpec), null, requestProperties, null);
    }
    
    public static Document httpRequest(String urlSpec, 
        	Map<String, String> requestProperties,
        	byte[] data) throws IOException {
        	return NetworkTools.httpRequest(
        		new URL(urlSpec), null, requestProperties, data);
    }

    public static Document httpRequest(String urlSpec) throws IOException {
    	return NetworkTools.httpRequest(new URL(urlSpec), null, null, null);
    }

    public static Document httpRequest(String urlSpec, 
    	RequestMethod method) throws IOException {
    	return NetworkTools.httpRequest(new URL(urlSpec), method, null, null);
    }
        
    public static Document httpRequest(String urlSpec, 
    	RequestMethod method, Map<String, String> requestProperties) 
    	throws IOException {
    	return NetworkTools.httpRequest(
    		new URL(urlSpec), method, requestProperties, null);        
    }
        
    public static Document httpRequest(String urlSpec, 
    	RequestMethod method, Map<String, String> requestProperties,
    	byte[] data) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL(urlSpec), method, requestProperties, data);       
    }
        
    /**
     * Host and path variants always use the plain http scheme on its default port.
     */
    public static Document httpRequest(String host, String path, 
    	Map<String, String> requestProperties) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, path), null, requestProperties, null);        
    }
    
    public static Document httpRequest(String host, String path, 
        	Map<String, String> requestProperties,
        	byte[] data) throws IOException {
        	return NetworkTools.httpRequest(
        		new URL("http", host, path), null, requestProperties, data);        
        }

    public static Document httpRequest(String host, int port, 
    	String path, Map<String, String> requestProperties) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, path), null, requestProperties, null);        
    }

    public static Document httpRequest(String host, int port, 
        	String path, Map<String, String> requestProperties,
        	byte[] data) throws IOException {
        	return NetworkTools.httpRequest(
        		new URL("http", host, port, path), null, requestProperties, data);        
        }
    
    /**
     * Variants without a path request the root path "/".
     */
    public static Document httpRequest(String host, int port, 
    	Map<String, String> requestProperties, byte[] data) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, "/"), null, requestProperties, data);        
    }
    
    public static Document httpRequest(String host, String path) 
    	throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, path), null, null, null);        
    }
        
    public static Document httpRequest(String host, String path, 
    	RequestMethod method) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, path), method, null, null);        
    }
        
    public static Document httpRequest(String host, String path, 
    	RequestMethod method, Map<String, String> requestProperties) 
    	throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, path), method, requestProperties, null);        
    }
        
    public static Document httpRequest(String host, String path, 
    	RequestMethod method, 
    	Map<String, String> requestProperties, byte[] data) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, path), method, requestProperties, data);        
    }
        
    public static Document httpRequest(String host, int port, String path) 
    	throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, path), null, null, null);        
    }

    public static Document httpRequest(String host, int port, 
    	String path, RequestMethod method) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, path), method, null, null);        
    }
        
    public static Document httpRequest(String host, int port, 
    	String path, RequestMethod method, 
    	Map<String, String> requestProperties) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, path), method, requestProperties, null);        
    }
        
    public static Document httpRequest(String host, int port, 
    	String path, RequestMethod method, 
    	Map<String, String> requestProperties,
    	byte[] data) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, path), method, requestProperties, data);        
    }

    public static Document httpRequest(String host, 
    	int port, RequestMethod method) throws IOException {
    	return NetworkTools.httpRequest(
    		new URL("http", host, port, "/"), method, null, null);        
    }

    public static Document httpRequest(String host, 
        	int port, RequestMethod method,
        	Map<String, String> requestProperties) throws IOException {
        	return NetworkTools.httpRequest(
        		new URL("http", host, port, "/"), method, requestProperties, null);        
        }

	public static Document httpRequest(String host, 
        	int port, RequestMethod method,
        	Map<String, String> requestProperties, 
        	byte[] data) throws IOException {
        	return NetworkTools.httpRequest(
        		new URL("http", host, port, "/"), method, requestProperties, 
        			data);        
        }
        
    public static Document httpRequest(URL url) throws IOException {
    	return NetworkTools.httpRequest(url, null, null, null); 
    }
    
    public static Document httpRequest(URL url, 
    	Map<String, String> requestProperties) throws IOException {
    	return NetworkTools.httpRequest(url, null, requestProperties, null); 
    }
    
    public static Document httpRequest(URL url, Map<String, String> 
    	requestProperties, byte[] data) throws IOException {
    	return NetworkTools.httpRequest(url, null, requestProperties, data); 
    }
    
    public static Document httpRequest(URL url, RequestMethod method) 
    	throws IOException {
    	return NetworkTools.httpRequest(url, method, null, null); 
    }
    
    public static Document httpRequest(URL url, RequestMethod method, 
    	Map<String, String> requestProperties) throws IOException {
    	return NetworkTools.httpRequest(url, method, requestProperties, null); 
    }
    
    public static Document httpRequest(URL url, RequestMethod method, 
        	Map<String, String> requestProperties, byte[] data) 
        	throws IOException {
        	// -1 is not positive, so no read timeout is set and the connection keeps its default,
        	// which waits indefinitely.
        	return NetworkTools.httpRequest(url, method, requestProperties, 
        		data, -1); 
    }
    
    public static Document httpRequest(URL url, RequestMethod method, 
    	Map<String, String> requestProperties, byte[] data, 
    	int readTimeout) throws IOException {
    	
    	// The prefix test accepts both http and https, and it is what makes the cast to
    	// HttpURLConnection below hold. Other schemes fail here before any connection is opened.
    	if (!(url.getProtocol().startsWith("http"))) {
    		throw (new MalformedURLException("Protocol has to be HTTP"));
    	}
    	
    	HttpURLConnection connection = null;
    	InputStream inputStream = null;
    	OutputStream outputStream = null;
    	Document response = null;
    	
    	try {
	    	connection = (HttpURLConnection) url.openConnection();
	    	// Caching is disabled so that every call reaches the server.
	    	connection.setUseCaches(false);
	    	// Redirects are not followed, so the body of a 3xx response is what gets parsed.
	    	connection.setInstanceFollowRedirects(false);

	    	// Only positive values are applied, and zero or negative keep the default.
	    	if (readTimeout > 0) {
	    		connection.setReadTimeout(readTimeout);
	    	}
	    	
	    	if (method != null) {
		    	// This must happen before getOutputStream or getInputStream opens the connection,
		    	// because the method cannot be changed afterwards.
		    	connection.setRequestMethod(method.name());
	    	}
	    	
	    	if (requestProperties != null) {
		    	for (Map.Entry<String, String> entry :
		    		requestProperties.entrySet()) {
		    		// The caller's properties are applied first, so the Content-Length set below
		    		// replaces any value given here.
		    		connection.setRequestProperty(
		    			entry.getKey(), entry.getValue());
		    	}
	    	}
	    	
	    	if (data != null) {
	    		// Output must be enabled before getOutputStream is called, otherwise that call
	    		// throws.
	    		connection.setDoOutput(true);
	    		connection.setRequestProperty("Content-Length", 
	    			String.valueOf(data.length));
	    		outputStream = connection.getOutputStream();
	    		// The body must be complete before getInputStream, which sends the request and
	    		// waits for the response.
	    		outputStream.write(data);
	    	}

	    	// For status codes of 400 and above this throws an IOException that reaches the
	    	// caller, so no error document is built for them.
	    	inputStream = connection.getInputStream();
	    	try {
	    		// Only parse failures become an error document, while connection and I/O failures
	    		// propagate.
	    		response = DomUtilities.parse(
	    			inputStream, false, false, true);
	    	} catch (Exception e) {
	    		// Report the parse failure as an error document
	    		response = DomUtilities.newDocument("RequestError");
	    		// The element is named after the exception class, for example
	    		// "org.xml.sax.SAXParseException", and its text is the exception message.
	    		Element element = 
	    			response.createElement(e.getClass().getName());
	    		element.setTextContent(e.getMessage());
	    		response.getDocumentElement().appendChild(element);
	    	}
    	} finally {
            // Runs whether the request or the parse fails, so the streams are closed and the
            // connection is released in every case.
            if (inputStream != null) {
            	inputStream.close();
            }
            if (outputStream != null) {
            	outputStream.close();
            }
	    	if (connection != null) {
	    		// disconnect may close the underlying socket instead of keeping it open for reuse.
	    		connection.disconnect();
	    	}
    	}
    	
    	return response;
    }
}
