/*
 * Root JAXB binding of the IVA rate catalog, element porcentajeIva. Each porcentajeIVADetalle
 * child element becomes one PorcentajeIVADetalle, which carries a rate and its validity dates.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de porcentajes de IVA por periodo (catalogos/porcentajeIVA.xml).
 */
@XmlRootElement(name = "porcentajeIva")
@XmlAccessorType(XmlAccessType.FIELD)
public class Porcentajeiva {

	protected List<PorcentajeIVADetalle> porcentajeIVADetalle;

	public List<PorcentajeIVADetalle> getPorcentajeIVADetalle() {
		return porcentajeIVADetalle;
	}
}
