/*
 * Two-part key for a request header. It compares RUC and form id by value and treats null as equal
 * only to null.
 */
package ec.gov.sri.dimm.deviva.persistencia;

import java.io.Serializable;

/**
 * Clave de la cabecera de una solicitud: RUC y numero de formulario.
 */
public class DevivacontribuyenteId implements Serializable {

	private String ruc;
	private String idFormulario;

	public DevivacontribuyenteId() {
	}

	public DevivacontribuyenteId(String ruc, String idFormulario) {
		this.ruc = ruc;
		this.idFormulario = idFormulario;
	}

	public String getRuc() {
		return ruc;
	}

	public void setRuc(String ruc) {
		this.ruc = ruc;
	}

	public String getIdFormulario() {
		return idFormulario;
	}

	public void setIdFormulario(String idFormulario) {
		this.idFormulario = idFormulario;
	}

	/**
	 * Both fields must match. A value of another type never matches.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof DevivacontribuyenteId)) {
			return false;
		}
		DevivacontribuyenteId castOther = (DevivacontribuyenteId) other;
		return (this.ruc == null ? castOther.ruc == null : this.ruc.equals(castOther.ruc))
				&& (this.idFormulario == null ? castOther.idFormulario == null : this.idFormulario.equals(castOther.idFormulario));
	}

	/**
	 * ruc is weighted and idFormulario is not. With ruc null and idFormulario "1" the hash is 629
	 * + 49 = 678, so swapping the values usually changes the hash.
	 */
	public int hashCode() {
		return 37 * (17 + (ruc == null ? 0 : ruc.hashCode())) + (idFormulario == null ? 0 : idFormulario.hashCode());
	}
}
