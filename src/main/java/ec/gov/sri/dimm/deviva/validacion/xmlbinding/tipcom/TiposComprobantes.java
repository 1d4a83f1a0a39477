/*
 * Root JAXB binding of the voucher type catalog. Each tipoComprobante child element becomes one
 * tipcom TipoComprobante, not the cretri class with the same simple name.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipcom;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de tipos de comprobante (catalogos/tiposComprobantes.xml).
 */
@XmlRootElement(name = "tiposComprobantes")
@XmlAccessorType(XmlAccessType.FIELD)
public class TiposComprobantes {

	protected List<TipoComprobante> tipoComprobante;

	public List<TipoComprobante> getTipoComprobante() {
		return tipoComprobante;
	}
}
