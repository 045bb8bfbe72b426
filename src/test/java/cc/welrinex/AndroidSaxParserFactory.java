package cc.welrinex;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Robolectric leaves javax.xml to the JDK, whose SAX parsers do not report local names unless
 * asked; Android's do, and androidsvg (the speech bubbles) reads them.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	final SAXParserFactory f = SAXParserFactory.newDefaultInstance();
	{
		// Namespace awareness makes the JDK parsers fill in local names. Every parser built below
		// inherits it.
		f.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return f.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features pass through to the wrapped factory, so a caller's settings reach the parsers
		// it builds.
		f.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return f.getFeature(name);
	}
}
