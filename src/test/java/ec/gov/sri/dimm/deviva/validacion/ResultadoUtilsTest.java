/*
 * Tests ResultadoUtils in three ways: turning a Resultado's CriticasType entries into Critica
 * objects, checking a date range whose start has day 00, and rejecting a null Resultado with
 * ExcepcionServicio.
 */
package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.anexo.validacion.CriticasType;
import ec.gov.sri.anexo.validacion.CriticasTypeCol;
import ec.gov.sri.anexo.validacion.Resultado;
import ec.gov.sri.dimm.deviva.validacion.util.ResultadoUtils;
import ec.gov.sri.rig.exception.ExcepcionServicio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ResultadoUtilsTest {

	@Test
	public void transformaLasCriticasDeUnResultado() {
		CriticasTypeCol col = new CriticasTypeCol();
		// Descriptions and numeric severities pair up by index. The expected result drops the
		// blank " " and the null entry, keeps the input order, and maps 0 and 1 to ERROR, 2 to
		// ADVERTENCIA and 3 to COMENTARIO: cero=ERROR, uno=ERROR, dos=ADVERTENCIA,
		// tres=COMENTARIO.
		String[] descripciones = {"cero", " ", "uno", "dos", null, "tres"};
		long[] severidades = {0, 2, 1, 2, 2, 3};
		for (int i = 0; i < descripciones.length; i++) {
			CriticasType critica = new CriticasType();
			critica.setDescripcion(descripciones[i]);
			critica.setSeveridad(severidades[i]);
			col.add(critica);
		}
		Resultado resultado = new Resultado();
		resultado.setCriticas(col);

		List<String> obtenidas = new ArrayList<String>();
		for (Critica critica : ResultadoUtils.transformar(resultado)) {
			obtenidas.add(critica.getDescripcion() + "=" + critica.getSeveridad());
		}
		// The first value is built from Severidad.ERROR and the others are literal names, so the
		// enum's toString must print its name.
		assertEquals("[cero=" + Severidad.ERROR + ", uno=ERROR, dos=ADVERTENCIA, tres=COMENTARIO]", obtenidas.toString());
	}

	@Test
	public void unInicioEnDia00NoPasaDelFin() {
		// Even with a start date on day 00, the end date 31/03/2022 must count as inside the
		// range, while 15/06/2022, after the end, must not.
		assertTrue(ResultadoUtils.between("00/01/2022", "31/03/2022", "31/03/2022"));
		assertFalse(ResultadoUtils.between("00/01/2022", "31/03/2022", "15/06/2022"));
	}

	/**
	 * A null Resultado must end in ExcepcionServicio, not in a NullPointerException.
	 */
	@Test(expected = ExcepcionServicio.class)
	public void unResultadoNuloEsUnError() {
		ResultadoUtils.transformar(null);
	}
}
