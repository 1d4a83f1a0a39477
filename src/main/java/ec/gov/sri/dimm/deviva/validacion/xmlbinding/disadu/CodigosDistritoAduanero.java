/*
 * Root JAXB binding of the customs district catalog. Field access maps each distritoAduanero child
 * element to one DistritoAduanero in the list that getDistritoAduanero returns.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de distritos aduaneros (catalogos/codigosDistritoAduanero.xml).
 */
@XmlRootElement(name = "codigosDistritoAduanero")
@XmlAccessorType(XmlAccessType.FIELD)
public class CodigosDistritoAduanero {

	protected List<DistritoAduanero> distritoAduanero;

	public List<DistritoAduanero> getDistritoAduanero() {
		return distritoAduanero;
	}
}
