/*
 * Bound by field from child elements of the same names. Each repeated tipoComprobante element adds
 * one cretri TipoComprobante to the list; this is a separate class from the tipcom class with the
 * same name.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Codigo de sustento con los tipos de comprobante que admite.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CreditoTributario {

	protected String codigo;
	protected String descripcion;
	protected List<TipoComprobante> tipoComprobante;

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public List<TipoComprobante> getTipoComprobante() {
		return tipoComprobante;
	}
}
