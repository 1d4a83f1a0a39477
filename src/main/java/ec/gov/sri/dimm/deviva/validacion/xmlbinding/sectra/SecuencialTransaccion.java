package ec.gov.sri.dimm.deviva.validacion.xmlbinding.sectra;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Codigo del tipo de identificacion del proveedor y la letra que le corresponde (R, C, P).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SecuencialTransaccion {

	protected String codigo;
	protected String codigoIdentificacion;
	protected String descripcion;

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoIdentificacion() {
		return codigoIdentificacion;
	}
}
