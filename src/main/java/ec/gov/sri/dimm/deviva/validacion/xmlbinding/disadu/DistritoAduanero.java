/*
 * Catalog entry bound by field from its codigo and descripcion child elements; only codigo has a
 * getter.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Distrito aduanero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DistritoAduanero {

	protected String codigo;
	protected String descripcion;

	public String getCodigo() {
		return codigo;
	}
}
