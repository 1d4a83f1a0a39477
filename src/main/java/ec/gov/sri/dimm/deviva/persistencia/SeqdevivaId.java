/*
 * Two-part key of a sequence. equals and hashCode compare both strings by value, and null matches
 * only null.
 */
package ec.gov.sri.dimm.deviva.persistencia;

import java.io.Serializable;

/**
 * Clave de una secuencia: su nombre y su tipo.
 */
public class SeqdevivaId implements Serializable {

	private String idSequence;
	private String idTipo;

	public SeqdevivaId() {
	}

	public SeqdevivaId(String idSequence, String idTipo) {
		this.idSequence = idSequence;
		this.idTipo = idTipo;
	}

	public String getIdSequence() {
		return idSequence;
	}

	public void setIdSequence(String idSequence) {
		this.idSequence = idSequence;
	}

	public String getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(String idTipo) {
		this.idTipo = idTipo;
	}

	/**
	 * Both names must match. Another type always gives false.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof SeqdevivaId)) {
			return false;
		}
		SeqdevivaId castOther = (SeqdevivaId) other;
		return (this.idSequence == null ? castOther.idSequence == null : this.idSequence.equals(castOther.idSequence))
				&& (this.idTipo == null ? castOther.idTipo == null : this.idTipo.equals(castOther.idTipo));
	}

	/**
	 * Field order matters. With "A" and "B" the hash is 37*82+66 = 3100, and with the values
	 * swapped it is 37*83+65 = 3136.
	 */
	public int hashCode() {
		return 37 * (17 + (idSequence == null ? 0 : idSequence.hashCode())) + (idTipo == null ? 0 : idTipo.hashCode());
	}
}
