package ec.gov.sri.analisis;

/**
 * Severidad de una critica.
 */
public enum Severidad {
	ERROR, ADVERTENCIA, COMENTARIO
}
