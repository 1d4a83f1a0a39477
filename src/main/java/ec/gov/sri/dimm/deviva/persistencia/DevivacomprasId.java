/*
 * Two-part key for a purchase row. equals and hashCode compare both strings by value, and null
 * equals only null, so equal keys find each other in hash-based collections.
 */
package ec.gov.sri.dimm.deviva.persistencia;

import java.io.Serializable;

/**
 * Clave de una compra: numero de formulario y posicion de la compra en la solicitud.
 */
public class DevivacomprasId implements Serializable {

	private String idFormulario;
	private String idRegistro;

	public DevivacomprasId() {
	}

	public DevivacomprasId(String idFormulario, String idRegistro) {
		this.idFormulario = idFormulario;
		this.idRegistro = idRegistro;
	}

	public String getIdFormulario() {
		return idFormulario;
	}

	public void setIdFormulario(String idFormulario) {
		this.idFormulario = idFormulario;
	}

	public String getIdRegistro() {
		return idRegistro;
	}

	public void setIdRegistro(String idRegistro) {
		this.idRegistro = idRegistro;
	}

	/**
	 * The instanceof check makes the result false for null and for any other type.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof DevivacomprasId)) {
			return false;
		}
		DevivacomprasId castOther = (DevivacomprasId) other;
		return (this.idFormulario == null ? castOther.idFormulario == null : this.idFormulario.equals(castOther.idFormulario))
				&& (this.idRegistro == null ? castOther.idRegistro == null : this.idRegistro.equals(castOther.idRegistro));
	}

	/**
	 * Both fields are mixed as 37*(17+h1)+h2, with 0 for null. With both fields null the hash is
	 * 37*17 = 629.
	 */
	public int hashCode() {
		return 37 * (17 + (idFormulario == null ? 0 : idFormulario.hashCode())) + (idRegistro == null ? 0 : idRegistro.hashCode());
	}
}
