package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.dimm.deviva.model.DevIvaType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Raiz del archivo de solicitud de devolucion de IVA.
 */
@XmlRootElement(name = "devIva")
public class DevIvaXmlDevIva extends DevIvaType {
}
