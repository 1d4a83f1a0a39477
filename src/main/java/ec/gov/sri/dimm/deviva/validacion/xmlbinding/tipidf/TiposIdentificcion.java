/*
 * Root JAXB binding of the identification type catalog, element tiposIdentificacion. Each
 * identificacion child element becomes one Identificacion in the list that getIdentificacion
 * returns.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipidf;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de tipos de identificacion (catalogos/tiposIdentificacion.xml).
 */
@XmlRootElement(name = "tiposIdentificacion")
@XmlAccessorType(XmlAccessType.FIELD)
public class TiposIdentificcion {

	protected List<Identificacion> identificacion;

	public List<Identificacion> getIdentificacion() {
		return identificacion;
	}
}
