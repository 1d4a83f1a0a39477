/*
 * Root JAXB binding for the sustento code catalog. Each creditoTributario child element becomes
 * one CreditoTributario, together with its list of voucher types.
 */
package ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Catalogo de codigos de sustento del credito tributario (catalogos/creditosTributarios.xml).
 */
@XmlRootElement(name = "creditosTributarios")
@XmlAccessorType(XmlAccessType.FIELD)
public class CreditosTributarios {

	protected List<CreditoTributario> creditoTributario;

	public List<CreditoTributario> getCreditoTributario() {
		return creditoTributario;
	}
}
