/*
 * Import section subclass whose constructor fills both inherited totals with DevIvaXml subclass
 * instances, so a newly built section has both present. The two setters replace either total with
 * one read from a stored row.
 */
package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.dimm.deviva.model.ImportacionesType;

/**
 * Importaciones reconstruidas desde la base; nace con sus dos totales vacios.
 */
public class DevIvaXmlImportaciones extends ImportacionesType {

	public DevIvaXmlImportaciones() {
		this.importacionesActivosFijos = new DevIvaXmlImportacionesActivos();
		this.importacionesBienes = new DevIvaXmlImportacionesBienes();
	}

	public void setDevIvaXmlImportacionesActivos(DevIvaXmlImportacionesActivos activos) {
		this.importacionesActivosFijos = activos;
	}

	public void setDevIvaXmlImportacionesBienes(DevIvaXmlImportacionesBienes bienes) {
		this.importacionesBienes = bienes;
	}
}
