package ec.gov.sri.rig.exception;

/**
 * Error de un servicio; no obliga a declararla.
 */
public class ExcepcionServicio extends RuntimeException {

	public ExcepcionServicio(String mensaje) {
		super(mensaje);
	}
}
