/*
 * Validates an XML input stream against a W3C XML Schema loaded from a resource path, and returns
 * the Critica problems gathered by a ValidatorErrorHandler. validarEsquemaDevIva uses the fixed
 * schemas/devIva.xsd schema.
 */
package ec.gov.sri.dimm.deviva.validacion.servicio.impl;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.dimm.deviva.validacion.util.ResourceUtils;
import ec.gov.sri.dimm.deviva.validacion.util.ValidatorErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class ValidacionSchema {

    public static final String sl = "http://www.w3.org/2001/XMLSchema";

    private String SCHEMA = "schemas/devIva.xsd";

    public ValidacionSchema() {
    }

    public Collection<Critica> validarXml(InputStream is, String schemaSource) throws IOException, SAXException {

        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        InputStream isSchema = ResourceUtils.loadStream(schemaSource);

        StreamSource ss = new StreamSource(isSchema);
        Schema schema;
        // The schema stream is closed in finally, both when newSchema succeeds and when it throws
        // SAXException.
        try {
            schema = factory.newSchema(ss);
        } finally {
            isSchema.close();
        }

        Validator v = schema.newValidator();
        // El documento validado no puede cargar DTD ni esquemas externos
        v.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        v.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

        ValidatorErrorHandler errorHandler = new ValidatorErrorHandler();
        // Validation problems go to this handler rather than the default one, and the collection
        // returned below is whatever it gathered.
        v.setErrorHandler(errorHandler);
        v.validate(new StreamSource(is));

        return errorHandler.getCriticas();

    }

    public Collection<Critica> validarEsquemaDevIva(InputStream is) throws IOException, SAXException {
        return this.validarXml(is, this.SCHEMA);
    }
}
