/*
 * JAXB-bound root of a request: header fields followed by the purchases and imports sections, in
 * propOrder order. Nested sections are returned as they are stored, so they are null when the
 * element was absent, unlike ComprasType's list getter.
 */
package ec.gov.sri.dimm.deviva.model;

import ec.gov.sri.devolucion.iva.anexo.v01.ComprasType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Solicitud de devolucion de IVA: cabecera (RUC, anio, mes "01".."12"), compras e importaciones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devIvaType", propOrder = {"numeroRuc", "anio", "mes", "compras", "importaciones"})
public class DevIvaType {

	@XmlElement(required = true)
	protected String numeroRuc;
	// anio is a primitive int. An absent element leaves it 0, and marshalling always writes it.
	protected int anio;
	// The month is kept as text, so a leading zero such as "03" survives.
	@XmlElement(required = true)
	protected String mes;
	// compras and importaciones may be null after unmarshalling if the input lacks them.
	@XmlElement(required = true)
	protected ComprasType compras;
	@XmlElement(required = true)
	protected ImportacionesType importaciones;

	public String getNumeroRuc() {
		return numeroRuc;
	}

	public void setNumeroRuc(String value) {
		this.numeroRuc = value;
	}

	public int getAnio() {
		return anio;
	}

	public void setAnio(int value) {
		this.anio = value;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String value) {
		this.mes = value;
	}

	public ComprasType getCompras() {
		return compras;
	}

	public void setCompras(ComprasType value) {
		this.compras = value;
	}

	public ImportacionesType getImportaciones() {
		return importaciones;
	}

	public void setImportaciones(ImportacionesType value) {
		this.importaciones = value;
	}
}
