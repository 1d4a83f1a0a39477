package ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Tipo de comprobante que admite un codigo de sustento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TipoComprobante {

	protected String codigo;

	public String getCodigo() {
		return codigo;
	}
}
