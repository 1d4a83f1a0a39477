/*
 * Root JAXB binding of the provider identification catalog. Each secuencialTransaccion child
 * element becomes one SecuencialTransaccion, which pairs a codigo with its codigoIdentificacion
 * letter.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.sectra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de tipos de identificacion del proveedor (catalogos/secuencialesTransacciones.xml).
 */
@XmlRootElement(name = "secuencialesTransaccion")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecuencialesTransaccion {

	protected List<SecuencialTransaccion> secuencialTransaccion;

	public List<SecuencialTransaccion> getSecuencialTransaccion() {
		return secuencialTransaccion;
	}
}
