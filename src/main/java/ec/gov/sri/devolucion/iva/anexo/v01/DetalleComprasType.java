/*
 * JAXB-bound single purchase with twelve elements, written in the order propOrder gives. Changing
 * that order changes the order of the marshalled elements. With field access, an element missing
 * from the input leaves its field null. The accessors only store and return values, with no
 * checks.
 */
package ec.gov.sri.devolucion.iva.anexo.v01;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Una compra de la solicitud. fechaRegistro va como dd/MM/yyyy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "detalleComprasType", propOrder = {"tpIdProv", "idProv", "tipoComprobante", "codSustento",
		"establecimiento", "puntoEmision", "secuencial", "fechaRegistro", "autorizacion",
		"baseImponible", "montoIva", "ivaSolicitado"})
public class DetalleComprasType {

	@XmlElement(required = true)
	protected String tpIdProv;
	@XmlElement(required = true)
	protected String idProv;
	@XmlElement(required = true)
	protected String tipoComprobante;
	@XmlElement(required = true)
	protected String codSustento;
	// The establishment, emission point and sequence number are kept as strings, so leading zeros
	// survive: "001" stays "001" and does not become 1.
	@XmlElement(required = true)
	protected String establecimiento;
	@XmlElement(required = true)
	protected String puntoEmision;
	@XmlElement(required = true)
	protected String secuencial;
	// No date parsing is done here. A badly formed date is carried along unchanged.
	@XmlElement(required = true)
	protected String fechaRegistro;
	@XmlElement(required = true)
	protected String autorizacion;
	// BigDecimal keeps the scale read from the XML, so "10.50" keeps two decimals. equals treats
	// 10.5 and 10.50 as different values, while compareTo treats them as equal.
	@XmlElement(required = true)
	protected BigDecimal baseImponible;
	@XmlElement(required = true)
	protected BigDecimal montoIva;
	@XmlElement(required = true)
	protected BigDecimal ivaSolicitado;

	// Devivacompras copies every one of these values field by field. A field added here needs a
	// matching copy line there, or it is left out of the stored XML.
	public String getTpIdProv() {
		return tpIdProv;
	}

	public void setTpIdProv(String value) {
		this.tpIdProv = value;
	}

	public String getIdProv() {
		return idProv;
	}

	public void setIdProv(String value) {
		this.idProv = value;
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(String value) {
		this.tipoComprobante = value;
	}

	public String getCodSustento() {
		return codSustento;
	}

	public void setCodSustento(String value) {
		this.codSustento = value;
	}

	public String getEstablecimiento() {
		return establecimiento;
	}

	public void setEstablecimiento(String value) {
		this.establecimiento = value;
	}

	public String getPuntoEmision() {
		return puntoEmision;
	}

	public void setPuntoEmision(String value) {
		this.puntoEmision = value;
	}

	public String getSecuencial() {
		return secuencial;
	}

	public void setSecuencial(String value) {
		this.secuencial = value;
	}

	public String getFechaRegistro() {
		return fechaRegistro;
	}

	public void setFechaRegistro(String value) {
		this.fechaRegistro = value;
	}

	public String getAutorizacion() {
		return autorizacion;
	}

	public void setAutorizacion(String value) {
		this.autorizacion = value;
	}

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

	public BigDecimal getIvaSolicitado() {
		return ivaSolicitado;
	}

	public void setIvaSolicitado(BigDecimal value) {
		this.ivaSolicitado = value;
	}
}
