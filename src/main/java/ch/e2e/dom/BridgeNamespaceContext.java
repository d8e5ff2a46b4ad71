/*
 * Resolves namespace prefixes and URIs from the xmlns attributes of given DOM nodes, keeping a
 * prefix-to-URI map and a URI-to-prefix map that addNamespace updates together. Nodes are read in
 * the order given. A prefix already mapped is not overridden by later declarations, though a
 * direct addNamespace call does override it.
 */
package ch.e2e.dom;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An implementation of javax.xml.namespace.NamespaceContext which
 * collects the namespace declarations of the given nodes.
 */
public class BridgeNamespaceContext implements NamespaceContext
{
	public static final String NAMESPACE_URI_SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String NAMESPACE_URI_SOAP_ENVELOPE	= "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NAMESPACE_URI_SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";
	public static final String NAMESPACE_URI_SOAP12_ENVELOPE	= "http://www.w3.org/2003/05/soap-envelope";
	
	public static final String DEFAULT_URI = "default";
	
	private HashMap<String, String> prefix2uri = new HashMap<String, String>();
	private HashMap<String, String> uri2prefix = new HashMap<String, String>();
	
	public BridgeNamespaceContext(Node...nodes)
	{
		// Binds the reserved xmlns prefix in prefix2uri only, so getPrefix for that URI still
		// returns null.
		prefix2uri.put("xmlns","http://www.w3.org/2000/xmlns/");
		for(Node node : nodes)
			addNamespaces(node);
	}
	
	public void addNamespaces(Node element)
	{
		if(element.hasAttributes())
		{
			NamedNodeMap attributes = element.getAttributes();
			for(int i=0; i < attributes.getLength(); i++)
			{
				Node attribute = attributes.item(i);
				String name = attribute.getNodeName();
				if(name.startsWith("xmlns"))
				{
					String prefix = attribute.getNodeValue();
					// For an attribute xmlns:soap, the text after the six characters of xmlns:
					// gives soap; a bare xmlns, the default namespace, is stored under the key
					// default, and the attribute value is stored as the URI.
					name = name.length() > 6 ? name.substring(6) : DEFAULT_URI;
					// The first declaration wins, so a prefix met on an earlier node or attribute
					// keeps its URI.
					if(prefix2uri.get(name) == null)
					{
						addNamespace(name,prefix);	
					}
				}
			}
		}
	}	
	
	public void addNamespace(String prefix, String namespace)
	{
		prefix2uri.put(prefix,namespace);	
		// When two prefixes share one URI, the later one replaces the earlier in the reverse map.
		uri2prefix.put(namespace,prefix);
	}
	
	public String getNamespaceURI(String prefix)
	{
		String namespaceURI = prefix2uri.get(prefix);
		// An unknown prefix gives an empty string rather than null, as the NamespaceContext
		// contract expects.
		return namespaceURI == null ? "" : namespaceURI;
	}
	
	public String getPrefix(String namespaceURI)
	{
		return uri2prefix.get(namespaceURI);
	}
	
	public Iterator getPrefixes(String namespaceURI)
	{
		return null;
	}

	public String getSoapEncodingPrefix()
	{
		// Prefers the SOAP 1.2 binding and falls back to SOAP 1.1; the result is null when neither
		// is declared.
		String prefix = uri2prefix.get(NAMESPACE_URI_SOAP12_ENCODING);
		return prefix == null ? uri2prefix.get(NAMESPACE_URI_SOAP_ENCODING) : prefix;	
		
	}
	
	public String getSoapEnvelopePrefix()
	{
		String prefix = uri2prefix.get(NAMESPACE_URI_SOAP12_ENVELOPE);
		return prefix == null ? uri2prefix.get(NAMESPACE_URI_SOAP_ENVELOPE) : prefix;	
	}
}
