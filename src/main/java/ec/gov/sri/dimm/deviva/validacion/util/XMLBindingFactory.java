/*
 * Converts between JAXB-bound objects and XML text. unmarshall reads a stream through a
 * namespace-aware SAX reader with external entities and external DTD loading turned off. marshall
 * writes an object as indented ISO-8859-1 XML into a String. Both go through getContext, which
 * builds a new JAXBContext on each call, so no context is kept between calls.
 */
package ec.gov.sri.dimm.deviva.validacion.util;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLBindingFactory {
	
	/**
	 * This is the encoding marshall declares in the XML header; the text itself comes back as a
	 * Java String.
	 */
	public static final String JAXB_ENCODING = "ISO-8859-1";
	
    
    public static JAXBContext getContext(Class generic)throws JAXBException{
        
        return JAXBContext.newInstance(generic);
    }
    
    
   public static Object unmarshall(Class generic, InputStream inputStream)throws JAXBException{
        
        Unmarshaller unmarshaller = getContext(generic).createUnmarshaller();
        
        // Parser sin resolucion de entidades externas
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader reader = spf.newSAXParser().getXMLReader();
            // Wrapping the stream in a SAXSource makes JAXB parse with the reader configured above
            // instead of a default parser.
            return unmarshaller.unmarshal(new SAXSource(reader, new InputSource(inputStream)));
        } catch (ParserConfigurationException | SAXException e) {
            // Reader setup failures are rethrown as JAXBException, so callers deal with a single
            // checked exception type.
            throw new JAXBException(e);
        }
    }
   
   public static String marshall(Object obj)throws JAXBException{
       
       
       Marshaller marshaller = getContext(obj.getClass()).createMarshaller();
       marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
       marshaller.setProperty(Marshaller.JAXB_ENCODING, JAXB_ENCODING);
       StringWriter writer = new StringWriter();
       marshaller.marshal(obj, writer);
       
       return writer.toString();
   }
}
