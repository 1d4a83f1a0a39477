/*
 * Exercises the import checks with ValidadorDevolucionImportacion: the customs refrendo check
 * digit, unknown sustento, regime and district codes, and the request's IVA totals compared with
 * the rate for its period. Single imports come from the importacion builder. The totals test
 * reuses ValidacionComprasTest.solicitud() and then changes the period and amounts on that one
 * object in sequence, so each later assertion depends on the earlier changes.
 */
package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleImportacionesType;
import ec.gov.sri.dimm.deviva.servicios.impl.ServicioDevolucionIvaImpl;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportaciones;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

public class ValidacionImportacionesTest {

	private final ServicioDevolucionIvaImpl servicio = new ServicioDevolucionIvaImpl();
	private final ValidadorDevolucionImportacion validador = new ValidadorDevolucionImportacion();

	/** Refrendo 028-2019-10-000123, cuyo digito verificador es 1; base 100 con IVA 12 en 03/2019. */
	private static DetalleImportacionesType importacion(String sustento, String regimen, int verificador) {
		// Sets only the refrendo parts, the sustento and the amounts; the sustento, regime and
		// check digit vary between tests.
		DetalleImportacionesType detalle = new DetalleImportacionesType();
		detalle.setDistAduanero("028");
		detalle.setAnio("2019");
		detalle.setRegimen(regimen);
		detalle.setCorrelativo("000123");
		detalle.setVerificador(verificador);
		detalle.setCodSustento(sustento);
		detalle.setBaseImponible(new BigDecimal("100.00"));
		detalle.setMontoIva(new BigDecimal("12.00"));
		detalle.setIvaSolicitado(new BigDecimal("12.00"));
		return detalle;
	}

	@Test
	public void verificaElRefrendo() {
		// With check digit 1, the single and range checks both find nothing. With 2, each finds
		// exactly one criticism, and the import validator makes it an ADVERTENCIA.
		assertTrue(servicio.getCriticaImportacion(importacion("01", "10", 1), "03", "2019", validador).isEmpty());
		assertTrue(servicio.getCriticaImportacionRango(importacion("01", "10", 1), "03", "2019", validador).isEmpty());
		List<Critica> criticas = servicio.getCriticaImportacion(importacion("01", "10", 2), "03", "2019", validador);
		assertEquals(1, criticas.size());
		assertEquals(Severidad.ADVERTENCIA, ValidacionComprasTest.severidadDe(criticas, "El refrendo   028-2019-10-000123-2 no es valido"));
		assertEquals(1, servicio.getCriticaImportacionRango(importacion("01", "10", 2), "03", "2019", validador).size());
		// validaIva72 takes year, district, regime, correlative and digit, which is not the order
		// of the refrendo text 028-2019-10-000123-2. It must give ERROR for digit 2 and null for
		// 1.
		assertEquals(Severidad.ERROR, new ValidadorDevolucion().validaIva72("2019", "028", "10", "000123", 2).getSeveridad());
		assertNull(new ValidadorDevolucion().validaIva72("2019", "028", "10", "000123", 1));
	}

	@Test
	public void rechazaCodigosDesconocidos() {
		// Sustento 99 and regime 99 must both show up in one result list, each as ADVERTENCIA.
		List<Critica> criticas = servicio.getCriticaImportacion(importacion("99", "99", 1), "03", "2019", validador);
		assertEquals(Severidad.ADVERTENCIA, ValidacionComprasTest.severidadDe(criticas, "codigo de sustento 99 no valido"));
		assertEquals(Severidad.ADVERTENCIA, ValidacionComprasTest.severidadDe(criticas, "codigo de regimen 99 no es valido"));
		// The same codes get different severities: the import validator flags district 999 as
		// ADVERTENCIA, while ValidadorDevolucion flags district 999 and regime 99 as ERROR.
		// District 028 and regime 10 pass both.
		assertNull(validador.validarCodigoReferendo("x", "028", "IMPORTACIONES"));
		assertEquals(Severidad.ADVERTENCIA, validador.validarCodigoReferendo("x", "999", "IMPORTACIONES").getSeveridad());

		ValidadorDevolucion compras = new ValidadorDevolucion();
		assertNull(compras.validarCodigoReferendo("x", "028", "COMPRAS"));
		assertNull(compras.validarCodigoRegimen("x", "10", "COMPRAS"));
		assertEquals(Severidad.ERROR, compras.validarCodigoReferendo("x", "999", "COMPRAS").getSeveridad());
		assertEquals(Severidad.ERROR, compras.validarCodigoRegimen("x", "99", "COMPRAS").getSeveridad());
	}

	@Test
	public void comparaLosTotalesConElPorcentajeDelPeriodo() throws Exception {
		DevIvaXmlDevIva dev = ValidacionComprasTest.solicitud();
		// The untouched sample must be clean both as a list and as a map.
		assertTrue(servicio.getCriticasImportaciones(dev, dev.getImportaciones(), validador).isEmpty());
		assertTrue(servicio.getCriticasImportacionesMap(dev, dev.getImportaciones(), validador).isEmpty());

		dev.getImportaciones().getImportacionesBienes().setMontoIva(new BigDecimal("200.00"));
		// A goods IVA of 200 must exceed the allowed 180.00 as an ERROR. In the map, that
		// criticism is stored under the key IMPORTACIONES.
		assertEquals(Severidad.ERROR, ValidacionComprasTest.severidadDe(
				servicio.getCriticasImportaciones(dev, dev.getImportaciones(), validador), "Es mayor que 180.00"));
		assertEquals(Severidad.ERROR, servicio.getCriticasImportacionesMap(dev, dev.getImportaciones(), validador).get("IMPORTACIONES").getSeveridad());
		// Un periodo de la ventana del 14% admite de 12 a 14.
		dev.setAnio(2016);
		dev.setMes("08");
		dev.getImportaciones().getImportacionesBienes().setMontoIva(new BigDecimal("200.00"));
		assertTrue(servicio.getCriticasImportaciones(dev, dev.getImportaciones(), validador).isEmpty());

		DevIvaXmlImportaciones generadas = new DevIvaXmlImportaciones();
		// The getters are used without setters first, so a new DevIvaXmlImportaciones must already
		// hold both sub-objects. getCriticasImportacionesGenArc takes the period from dev
		// (08/2016), where IVA 11 on base 100 is below the 12.00 floor. The goods line is zeroed.
		generadas.getImportacionesActivosFijos().setBaseImponible(new BigDecimal("100.00"));
		generadas.getImportacionesActivosFijos().setMontoIva(new BigDecimal("11.00"));
		generadas.getImportacionesBienes().setBaseImponible(BigDecimal.ZERO);
		generadas.getImportacionesBienes().setMontoIva(BigDecimal.ZERO);
		assertEquals(Severidad.ADVERTENCIA, ValidacionComprasTest.severidadDe(
				servicio.getCriticasImportacionesGenArc(dev, generadas, validador), "Es menor que: 12.00"));

		// El primer mes de una tarifa, sin dia, toma esa tarifa.
		dev.setAnio(2017);
		dev.setMes("06");
		dev.getImportaciones().getImportacionesBienes().setBaseImponible(new BigDecimal("300.00"));
		dev.getImportaciones().getImportacionesBienes().setMontoIva(new BigDecimal("36.00"));
		assertTrue(servicio.getCriticasImportaciones(dev, dev.getImportaciones(), validador).isEmpty());
		dev.getImportaciones().getImportacionesBienes().setMontoIva(new BigDecimal("42.00"));
		assertEquals(Severidad.ERROR, ValidacionComprasTest.severidadDe(
				servicio.getCriticasImportaciones(dev, dev.getImportaciones(), validador), "Es mayor que 36.00"));
	}
}
