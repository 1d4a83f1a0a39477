/*
 * JAXB-bound total for fixed-asset imports: a tax base and a VAT amount, written in that order.
 * Devivaimportaciones reads both through the getters.
 */
package ec.gov.sri.dimm.deviva.model;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Total de importaciones de activos fijos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importacionesActivosFijosType", propOrder = {"baseImponible", "montoIva"})
public class ImportacionesActivosFijosType {

	// The amounts stay null if their elements are absent. BigDecimal keeps the scale given in the
	// XML.
	@XmlElement(required = true)
	protected BigDecimal baseImponible;
	@XmlElement(required = true)
	protected BigDecimal montoIva;

	public BigDecimal getBaseImponible() {
		return baseImponible;
	}

	public void setBaseImponible(BigDecimal value) {
		this.baseImponible = value;
	}

	public BigDecimal getMontoIva() {
		return montoIva;
	}

	public void setMontoIva(BigDecimal value) {
		this.montoIva = value;
	}
}
