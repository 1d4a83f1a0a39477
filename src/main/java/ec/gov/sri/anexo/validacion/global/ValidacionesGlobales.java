package ec.gov.sri.anexo.validacion.global;

import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;

/**
 * Validaciones comunes a los anexos.
 */
public class ValidacionesGlobales {

	private static ValidadorDevolucion validador;

	/**
	 * Para el tipo 'R' verifica el RUC por su digito verificador, con las reglas de
	 * ValidadorDevolucion.validarCedula; otros tipos no se verifican aqui. Un numero mal formado
	 * no es valido; solo lanza si los catalogos no cargan.
	 */
	public static synchronized boolean validaIdentificacion(char tipo, String numero) {
		if (tipo != 'R') {
			return true;
		}
		if (validador == null) {
			validador = new ValidadorDevolucion();
		}
		try {
			return validador.validarCedula(numero, "").isEmpty();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
