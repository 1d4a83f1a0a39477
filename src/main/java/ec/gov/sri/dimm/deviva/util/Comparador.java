package ec.gov.sri.dimm.deviva.util;

import java.util.Comparator;

/**
 * Ordena objetos por el valor de una cadena de getters separados por punto, por ejemplo
 * "getId.getIdRegistro". tipo "integer" compara ese valor como numero entero, cualquier otro como
 * texto; orden "desc" invierte el orden ascendente.
 */
public class Comparador implements Comparator<Object> {

	private String[] getters;
	private String orden;
	private String tipo;

	public Comparador(String getters, String orden, String tipo) {
		this.getters = getters.split("\\.");
		this.orden = orden;
		this.tipo = tipo;
	}

	public int compare(Object o1, Object o2) {
		int resultado = valor(o1).compareTo(valor(o2));
		return "desc".equalsIgnoreCase(orden) ? -resultado : resultado;
	}

	private Comparable valor(Object objeto) {
		try {
			Object valor = objeto;
			for (String getter : getters) {
				valor = valor.getClass().getMethod(getter).invoke(valor);
			}
			if ("integer".equalsIgnoreCase(tipo)) {
				return Integer.valueOf(String.valueOf(valor));
			}
			return String.valueOf(valor);
		} catch (Exception e) {
			throw new IllegalArgumentException("No se puede ordenar por " + String.join(".", getters), e);
		}
	}
}
