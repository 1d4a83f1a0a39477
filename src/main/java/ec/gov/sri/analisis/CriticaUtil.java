package ec.gov.sri.analisis;

public class CriticaUtil {

	/**
	 * Crea una critica de severidad ERROR con la descripcion enviada.
	 */
	public static Critica crearCriticaError(String descripcion) {
		Critica critica = new Critica();
		critica.setDescripcion(descripcion);
		critica.setSeveridad(Severidad.ERROR);
		return critica;
	}
}
