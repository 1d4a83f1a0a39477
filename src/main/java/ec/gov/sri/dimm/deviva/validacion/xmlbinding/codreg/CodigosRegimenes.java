/*
 * Root JAXB binding for the customs regime catalog. With field access, each regimen child element
 * becomes one Regimen in the list that getRegimen returns.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de regimenes aduaneros (catalogos/codigosRegimen.xml).
 */
@XmlRootElement(name = "codigosRegimenes")
@XmlAccessorType(XmlAccessType.FIELD)
public class CodigosRegimenes {

	protected List<Regimen> regimen;

	public List<Regimen> getRegimen() {
		return regimen;
	}
}
