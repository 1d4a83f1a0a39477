/*
 * Plain bean for one import, with no JAXB annotations. Each part of the refrendo is held in its
 * own field, and the three amounts are stored beside them. The accessors do no checks.
 */
package ec.gov.sri.devolucion.iva.anexo.v01;

import java.math.BigDecimal;

/**
 * Una importacion identificada por su refrendo: distrito aduanero, anio, regimen, correlativo y
 * digito verificador.
 */
public class DetalleImportacionesType {

	protected String distAduanero;
	/**
	 * The year, regime, district and correlative are strings, so a leading zero such as in "028"
	 * is kept.
	 */
	protected String anio;
	protected String regimen;
	protected String correlativo;
	/**
	 * The check digit is a primitive int. It defaults to 0 when never set and cannot hold leading
	 * zeros.
	 */
	protected int verificador;
	protected String codSustento;
	/**
	 * The amounts are BigDecimal and stay null until set.
	 */
	protected BigDecimal baseImponible;
	protected BigDecimal montoIva;
	protected BigDecimal ivaSolicitado;

	public String getDistAduanero() {
		return distAduanero;
	}

	public void setDistAduanero(String value) {
		this.distAduanero = value;
	}

	public String getAnio() {
		return anio;
	}

	public void setAnio(String value) {
		this.anio = value;
	}

	public String getRegimen() {
		return regimen;
	}

	public void setRegimen(String value) {
		this.regimen = value;
	}

	public String getCorrelativo() {
		return correlativo;
	}

	public void setCorrelativo(String value) {
		this.correlativo = value;
	}

	public int getVerificador() {
		return verificador;
	}

	public void setVerificador(int value) {
		this.verificador = value;
	}

	public String getCodSustento() {
		return codSustento;
	}

	public void setCodSustento(String value) {
		this.codSustento = value;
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
