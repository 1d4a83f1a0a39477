/*
 * Bean for one external critique. Its severity is a raw long, not a Severidad value, and it is 0
 * until set.
 */
package ec.gov.sri.anexo.validacion;

/**
 * Critica tal como la entrega un validador externo.
 */
public class CriticasType {
	private String descripcion;
	private long severidad;

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public long getSeveridad() {
		return severidad;
	}

	public void setSeveridad(long severidad) {
		this.severidad = severidad;
	}
}
