/*
 * Catalog entry bound by field; JAXB fills codigo and descripcion, but neither has a getter.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Tipo de comprobante.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TipoComprobante {

	protected String codigo;
	protected String descripcion;
}
