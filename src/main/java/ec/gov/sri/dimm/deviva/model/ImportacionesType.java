/*
 * JAXB-bound imports section holding the fixed-asset total and the goods total, written in that
 * order. The getters return null when an element was absent.
 */
package ec.gov.sri.dimm.deviva.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Seccion importaciones: totales de activos fijos y de bienes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importacionesType", propOrder = {"importacionesActivosFijos", "importacionesBienes"})
public class ImportacionesType {

	// Devivaimportaciones dereferences both totals when converting, so a null here makes that
	// constructor throw NullPointerException.
	@XmlElement(required = true)
	protected ImportacionesActivosFijosType importacionesActivosFijos;
	@XmlElement(required = true)
	protected ImportacionesBienesType importacionesBienes;

	public ImportacionesActivosFijosType getImportacionesActivosFijos() {
		return importacionesActivosFijos;
	}

	public void setImportacionesActivosFijos(ImportacionesActivosFijosType value) {
		this.importacionesActivosFijos = value;
	}

	public ImportacionesBienesType getImportacionesBienes() {
		return importacionesBienes;
	}

	public void setImportacionesBienes(ImportacionesBienesType value) {
		this.importacionesBienes = value;
	}
}
