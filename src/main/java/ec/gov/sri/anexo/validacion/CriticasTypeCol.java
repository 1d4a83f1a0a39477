/*
 * Wraps a list that starts empty and only grows, keeps duplicates, and hands out the list's own
 * iterator in insertion order.
 */
package ec.gov.sri.anexo.validacion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Coleccion de criticas de un Resultado.
 */
public class CriticasTypeCol {
	private List<CriticasType> criticas = new ArrayList<CriticasType>();

	public void add(CriticasType critica) {
		criticas.add(critica);
	}

	public Iterator<CriticasType> getIterator() {
		return criticas.iterator();
	}
}
