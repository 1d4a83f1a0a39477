/*
 * Plain bean for one validation finding. The error code can be set but has no getter, so only the
 * description and the severity can be read back.
 */
package ec.gov.sri.analisis;

/**
 * Observacion encontrada al validar un archivo: codigo, descripcion y severidad.
 */
public class Critica {
	private int codigoError;
	private String descripcion;
	private Severidad severidad;

	public void setCodigoError(int codigoError) {
		this.codigoError = codigoError;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Severidad getSeveridad() {
		return severidad;
	}

	public void setSeveridad(Severidad severidad) {
		this.severidad = severidad;
	}
}
