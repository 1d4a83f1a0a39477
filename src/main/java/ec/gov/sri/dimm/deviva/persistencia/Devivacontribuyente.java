/*
 * Stored header of one request, keyed by RUC and form id. Year, month and modification date are
 * plain strings and are never parsed here. The four-argument constructor leaves estado null.
 */
package ec.gov.sri.dimm.deviva.persistencia;

/**
 * Cabecera de una solicitud de devolucion de IVA.
 */
public class Devivacontribuyente {

	private DevivacontribuyenteId id;
	private String anio;
	private String mes;
	private String fechaModificacion;
	private String estado;

	/**
	 * No-argument constructor leaves every field null.
	 */
	public Devivacontribuyente() {
	}

	/**
	 * Year and month arrive as separate strings, in that order. Passing them swapped compiles
	 * without error.
	 */
	public Devivacontribuyente(DevivacontribuyenteId id, String anio, String mes, String fechaModificacion) {
		this.id = id;
		this.anio = anio;
		this.mes = mes;
		this.fechaModificacion = fechaModificacion;
	}

	public DevivacontribuyenteId getId() {
		return id;
	}

	public void setId(DevivacontribuyenteId id) {
		this.id = id;
	}

	public String getAnio() {
		return anio;
	}

	public void setAnio(String anio) {
		this.anio = anio;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	public String getFechaModificacion() {
		return fechaModificacion;
	}

	public void setFechaModificacion(String fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
