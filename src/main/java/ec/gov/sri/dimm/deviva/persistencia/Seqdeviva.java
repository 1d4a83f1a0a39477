/*
 * Row for one named counter used to number forms. incremental is an Integer, so it can be null.
 * The one-argument constructor leaves it null until it is set or loaded.
 */
package ec.gov.sri.dimm.deviva.persistencia;

/**
 * Contador con el que se numeran los formularios.
 */
public class Seqdeviva {

	private SeqdevivaId id;
	private Integer incremental;

	public Seqdeviva() {
	}

	public Seqdeviva(SeqdevivaId id) {
		this.id = id;
	}

	public SeqdevivaId getId() {
		return id;
	}

	public void setId(SeqdevivaId id) {
		this.id = id;
	}

	public Integer getIncremental() {
		return incremental;
	}

	public void setIncremental(Integer incremental) {
		this.incremental = incremental;
	}
}
