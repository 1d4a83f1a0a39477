/*
 * Catalog entry bound by field from the codigo and descripcion child elements, neither of which
 * has a getter.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipidf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Tipo de identificacion.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Identificacion {

	protected String codigo;
	protected String descripcion;
}
