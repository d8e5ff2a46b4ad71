package ch.e2e.transformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Handles file references itself and hands any other scheme to the wrapped resolver. base must not
 * be null.
 */
public class E2EURIResolver implements URIResolver {

	private URIResolver originalResolver;

	public E2EURIResolver(URIResolver originalResolver) {
		this.originalResolver = originalResolver;
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		Source result = null;
		URL url = null;
		try {
			url = new URL (href);
		} catch (MalformedURLException e) {

		}
		// Delegate when the base is a non-empty, non-file URI, or when href parses as a URL with a
		// protocol other than file.
		if ((!base.startsWith("file:") && base.length() != 0) || (url != null && !url.getProtocol().equals("file"))) {
			result = originalResolver.resolve(href, base);
		} else {
			// A file URL is reduced to its decoded path, so "file:/a/b%20c.xsl" becomes "/a/b c.xsl".
			try {
				href = url == null ? href : URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new TransformerException(e);
			}
			File srcFile = new File(href);
			// If file is relative
			if (!srcFile.isAbsolute()) {
				File file = null;

				// If the base is not specified, return a relative file
				if (base.length() == 0) {
					// With no base, the href is taken relative to the working directory.
					srcFile = srcFile.getAbsoluteFile();
				} else {
					// Rewrite "file://" bases without a further colon to the "file:////" form
					if (base.startsWith("file:") && base.indexOf(":", 5) == -1 && !base.startsWith("////", 5)) {
						base = base.replace("file://", "file:////");
					}

					try {
						URI uri= new URI(base);
						file = new File(uri);
					} catch (IllegalArgumentException | URISyntaxException e) {
						// a base that isn't a valid URI or names no file, e.g. with a query, is left
						// to the wrapped resolver
						result = originalResolver.resolve(href, base);
					}
				}
				if (file != null) {
					// The base names the referring stylesheet, so the href is joined to that
					// file's parent directory.
					srcFile = new File(file.getParentFile(), href);

				}
			}
			if (result == null) {
				result = new StreamSource(srcFile);
			}
		}
		return result;
	}

}
