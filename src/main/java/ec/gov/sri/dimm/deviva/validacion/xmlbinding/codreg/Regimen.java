/*
 * Catalog entry bound by field from the codigo and descripcion child elements; only codigo has a
 * getter.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Regimen aduanero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Regimen {

	protected String codigo;
	protected String descripcion;

	public String getCodigo() {
		return codigo;
	}
}
