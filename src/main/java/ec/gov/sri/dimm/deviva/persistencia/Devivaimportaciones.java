/*
 * Stored imports row for a request. The goods total and the fixed-asset total are each kept as
 * their own XML string. The converting constructor copies both totals into XML holders and
 * marshals them at once. The holders and the strings have independent setters, so changing one
 * side does not update the other. validado starts null in the converting constructor and in the
 * no-argument one.
 */
package ec.gov.sri.dimm.deviva.persistencia;

import ec.gov.sri.dimm.deviva.model.ImportacionesActivosFijosType;
import ec.gov.sri.dimm.deviva.model.ImportacionesBienesType;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportacionesActivos;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportacionesBienes;

import javax.xml.bind.JAXBException;

/**
 * Importaciones de la solicitud; sus totales de bienes y de activos fijos se guardan como XML.
 */
public class Devivaimportaciones {

	private DevivaimportacionesId id;
	private String ruc;
	private String seleccion;
	private String estado;
	private String validado;
	/**
	 * campoXmlBien holds the goods XML and campoXmlActivos the fixed-asset XML. They are separate
	 * strings of the same shape and must not be swapped.
	 */
	private String campoXmlBien;
	private String campoXmlActivos;
	/** Totales leidos de campoXmlBien y campoXmlActivos; no se persisten. */
	private DevIvaXmlImportacionesBienes xmlDetalleImportacionesBienes;
	private DevIvaXmlImportacionesActivos xmlDetalleImportacionesActivos;

	public Devivaimportaciones() {
	}

	/**
	 * Parameter order is seleccion, then estado, then validado.
	 */
	public Devivaimportaciones(DevivaimportacionesId id, String ruc, String seleccion, String estado, String validado) {
		this.id = id;
		this.ruc = ruc;
		this.seleccion = seleccion;
		this.estado = estado;
		this.validado = validado;
	}

	/**
	 * Here estado comes before seleccion, the reverse of the constructor it delegates to. All are
	 * Strings, so a swapped call compiles. Null activos or bienes throws NullPointerException.
	 */
	public Devivaimportaciones(String idFormulario, String idRegistro, String ruc, String estado, String seleccion,
			ImportacionesActivosFijosType activos, ImportacionesBienesType bienes) throws JAXBException {
		this(new DevivaimportacionesId(idFormulario, idRegistro), ruc, seleccion, estado, null);
		xmlDetalleImportacionesActivos = new DevIvaXmlImportacionesActivos();
		xmlDetalleImportacionesActivos.setBaseImponible(activos.getBaseImponible());
		xmlDetalleImportacionesActivos.setMontoIva(activos.getMontoIva());
		xmlDetalleImportacionesBienes = new DevIvaXmlImportacionesBienes();
		xmlDetalleImportacionesBienes.setBaseImponible(bienes.getBaseImponible());
		xmlDetalleImportacionesBienes.setMontoIva(bienes.getMontoIva());
		// Fixed assets are marshalled first. If the goods marshal then throws, the constructor
		// throws and no object is produced.
		this.campoXmlActivos = XMLBindingFactory.marshall(xmlDetalleImportacionesActivos);
		this.campoXmlBien = XMLBindingFactory.marshall(xmlDetalleImportacionesBienes);
	}

	public DevivaimportacionesId getId() {
		return id;
	}

	public void setId(DevivaimportacionesId id) {
		this.id = id;
	}

	public String getRuc() {
		return ruc;
	}

	public void setRuc(String ruc) {
		this.ruc = ruc;
	}

	public String getSeleccion() {
		return seleccion;
	}

	public void setSeleccion(String seleccion) {
		this.seleccion = seleccion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getValidado() {
		return validado;
	}

	public void setValidado(String validado) {
		this.validado = validado;
	}

	public String getCampoXmlBien() {
		return campoXmlBien;
	}

	/**
	 * Setting the XML text does not update the matching holder object.
	 */
	public void setCampoXmlBien(String campoXmlBien) {
		this.campoXmlBien = campoXmlBien;
	}

	public String getCampoXmlActivos() {
		return campoXmlActivos;
	}

	public void setCampoXmlActivos(String campoXmlActivos) {
		this.campoXmlActivos = campoXmlActivos;
	}

	public DevIvaXmlImportacionesBienes getXmlDetalleImportacionesBienes() {
		return xmlDetalleImportacionesBienes;
	}

	public void setXmlDetalleImportacionesBienes(DevIvaXmlImportacionesBienes xmlDetalleImportacionesBienes) {
		this.xmlDetalleImportacionesBienes = xmlDetalleImportacionesBienes;
	}

	public DevIvaXmlImportacionesActivos getXmlDetalleImportacionesActivos() {
		return xmlDetalleImportacionesActivos;
	}

	public void setXmlDetalleImportacionesActivos(DevIvaXmlImportacionesActivos xmlDetalleImportacionesActivos) {
		this.xmlDetalleImportacionesActivos = xmlDetalleImportacionesActivos;
	}
}
