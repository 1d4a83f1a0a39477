package ec.gov.sri.anexo.validacion.global;

import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;

/**
 * Validaciones comunes a los anexos.
 */
public class ValidacionesGlobales {

	private static ValidadorDevolucion validador;

	/**
	 * Para el tipo 'R' verifica el RUC por su digito verificador, con las reglas de
	 * ValidadorDevolucion.validarCedula; otros tipos no se verifican aqui. Nunca lanza: un
	 * numero mal formado no es valido.
	 */
	public static synchronized boolean validaIdentificacion(char tipo, String numero) {
		if (tipo != 'R') {
			return true;
		}
		try {
			if (validador == null) {
				validador = new ValidadorDevolucion();
			}
			return validador.validarCedula(numero, "").isEmpty();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
