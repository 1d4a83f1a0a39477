/*
 * Exercises the purchase checks of ServicioDevolucionIvaImpl with ValidadorDevolucion on the
 * sample request unmarshalled into DevIvaXmlDevIva. Most tests change one field of the first
 * purchase, keep only that purchase, and then find a criticism by a fragment of its text to assert
 * its severity. Other tests cover the map of criticisms keyed by purchase, the IVA amount compared
 * with the rate in force on a date, and RUC check-digit validation.
 */
package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.anexo.validacion.global.ValidacionesGlobales;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;
import ec.gov.sri.dimm.deviva.servicios.impl.ServicioDevolucionIvaImpl;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class ValidacionComprasTest {

	/**
	 * JUnit makes a new instance for each test method, so these objects are never shared between
	 * tests.
	 */
	private final ServicioDevolucionIvaImpl servicio = new ServicioDevolucionIvaImpl();
	private final ValidadorDevolucion validador = new ValidadorDevolucion();

	/**
	 * Parses a fresh object on every call, so one test's changes to the purchases never reach
	 * another. ValidacionImportacionesTest reuses this helper.
	 */
	static DevIvaXmlDevIva solicitud() throws Exception {
		return (DevIvaXmlDevIva) XMLBindingFactory.unmarshall(DevIvaXmlDevIva.class,
				new ByteArrayInputStream(CatalogosYEsquemaTest.solicitud().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Returns the severity of the first criticism whose description contains the fragment. This is
	 * a plain substring match, so spacing counts, such as the double space in some expected
	 * messages. If nothing matches, fail ends the test and reports only the count, and the null
	 * return is never reached.
	 */
	static Severidad severidadDe(Collection<Critica> criticas, String fragmento) {
		for (Critica critica : criticas) {
			if (critica.getDescripcion().contains(fragmento)) {
				return critica.getSeveridad();
			}
		}
		fail("Ninguna critica dice '" + fragmento + "': " + criticas.size());
		return null;
	}

	/** La primera compra de la solicitud (RUC 0990000026001, 15/03/2019, base 100, IVA 12), con un cambio. */
	private List<Critica> criticasDe(Consumer<DetalleComprasType> cambio) throws Exception {
		DevIvaXmlDevIva dev = solicitud();
		DetalleComprasType compra = dev.getCompras().getDetalleCompras().get(0);
		cambio.accept(compra);
		// retainAll with a one-element set removes every other purchase, so the returned
		// criticisms can only come from the changed one.
		dev.getCompras().getDetalleCompras().retainAll(Collections.singleton(compra));
		return servicio.getCriticasCompras(dev, dev.getCompras(), validador);
	}

	@Test
	public void unaSolicitudLimpiaNoTieneCriticas() throws Exception {
		DevIvaXmlDevIva dev = solicitud();
		assertTrue(servicio.getCriticas(dev).isEmpty());
		assertTrue(servicio.getCriticasComprasMap(dev, dev.getCompras(), validador).isEmpty());
		for (DetalleComprasType compra : dev.getCompras().getDetalleCompras()) {
			// Each purchase is checked against period 03/2019, the sample's period, with both the
			// single check and the range check.
			assertTrue(servicio.getCriticaCompra(compra, "03", "2019", validador).isEmpty());
			assertTrue(servicio.getCriticasComprasRango("03", "2019", compra, validador).isEmpty());
		}
	}

	@Test
	public void cadaFallaDeUnaCompraDaSuCritica() throws Exception {
		// Each line breaks one rule. April 15 lies outside period 03/2019. An IVA of 112 exceeds
		// the base of 100. Sustento 99, voucher type 15 and identification type 09 are unknown. A
		// 13-digit RUC with one changed digit fails its check digit, and a 10-digit one fails the
		// length rule. A requested IVA of 13 exceeds the IVA of 12. Only the IVA over the base and
		// the excess request are ADVERTENCIA; the rest are ERROR.
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setFechaRegistro("15/04/2019")), "no corresponde al periodo fiscal 03/2019"));
		assertEquals(Severidad.ADVERTENCIA, severidadDe(criticasDe(c -> c.setMontoIva(new BigDecimal("112.00"))), "no puede ser mayor a la base imponible"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setCodSustento("99")), "codigo de sustento  99 no es valido"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setTipoComprobante("15")), "tipo de comprobante  15 no es valido"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setIdProv("0990000027001")), "numero de identificación no es valido"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setIdProv("0990000026")), "debe tener 13 dígitos"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setTpIdProv("09")), "tipo de identificación 09 no es valido"));
		assertEquals(Severidad.ADVERTENCIA, severidadDe(criticasDe(c -> c.setIvaSolicitado(new BigDecimal("13.00"))), "es mayor al monto de IVA actual"));

		// The same purchase is changed step by step, so the range check sees both voucher type 15
		// and the requested 13.00. There the excess request is an ERROR whose text says iva in
		// lower case, unlike the ADVERTENCIA from getCriticasCompras.
		DetalleComprasType compra = solicitud().getCompras().getDetalleCompras().get(0);
		compra.setTipoComprobante("15");
		assertEquals(Severidad.ERROR, severidadDe(servicio.getCriticaCompra(compra, "03", "2019", validador), "tipo de comprobante  15"));
		compra.setIvaSolicitado(new BigDecimal("13.00"));
		assertEquals(Severidad.ERROR, severidadDe(servicio.getCriticasComprasRango("03", "2019", compra, validador), "mayor al monto de iva actual"));
	}

	@Test
	public void elMapaGuardaCadaCriticaBajoLaClaveDeSuCompra() throws Exception {
		// Four different failures are tried, each on a fresh request. Every time the map must hold
		// exactly one key, 001001000000123, so all of a purchase's criticisms go under its own key
		// and the untouched purchases add none.
		for (Consumer<DetalleComprasType> falla : Arrays.<Consumer<DetalleComprasType>>asList(c -> c.setIdProv("0990000027001"),
				c -> c.setCodSustento("99"), c -> c.setFechaRegistro("15/04/2019"), c -> c.setIvaSolicitado(new BigDecimal("13.00")))) {
			DevIvaXmlDevIva dev = solicitud();
			falla.accept(dev.getCompras().getDetalleCompras().get(0));
			assertEquals(Collections.singleton("001001000000123"), servicio.getCriticasComprasMap(dev, dev.getCompras(), validador).keySet());
		}
	}

	@Test
	public void elIvaSeComparaConElPorcentajeDeSuFecha() throws Exception {
		// 12% en 2019: 12.01 se advierte, 12.03 es error, 11.99 es menor.
		assertEquals(Severidad.ADVERTENCIA, severidadDe(criticasDe(c -> c.setMontoIva(new BigDecimal("12.01"))), "Es mayor que 12.00"));
		assertEquals(Severidad.ERROR, severidadDe(criticasDe(c -> c.setMontoIva(new BigDecimal("12.03"))), "Es mayor que 12.00"));
		assertEquals(Severidad.ADVERTENCIA, severidadDe(criticasDe(c -> c.setMontoIva(new BigDecimal("11.99"))), "menor que el calculado"));
		// Dentro de la ventana del 14% vale de 12 a 14.
		BigDecimal base = new BigDecimal("100.00");
		// For 15/08/2016, 13.00 on base 100 passes, 15.00 above the 14.00 top is an ERROR, and
		// 11.00 below the 12.00 floor is an ADVERTENCIA.
		assertNull(validador.validarMontoIvaPorcentajeRangoGlobal("x", "15/08/2016", new BigDecimal("13.00"), base, "COMPRAS"));
		assertEquals(Severidad.ERROR, validador.validarMontoIvaPorcentajeRangoGlobal("x", "15/08/2016", new BigDecimal("15.00"), base, "COMPRAS").getSeveridad());
		assertEquals(Severidad.ADVERTENCIA, validador.validarMontoIvaPorcentajeRangoGlobal("x", "15/08/2016", new BigDecimal("11.00"), base, "COMPRAS").getSeveridad());
		// 15% desde abril de 2024, tambien con el periodo sin dia de los archivos generados.
		assertNull(validador.validarMontoIvaPorcentajeRango("x", "00/05/2024", new BigDecimal("15.00"), base, "COMPRAS"));
		assertEquals(Severidad.ADVERTENCIA, validador.validarMontoIvaPorcentaje("x", "20/05/2024", new BigDecimal("12.00"), base, "COMPRAS").getSeveridad());
	}

	@Test
	public void validaElRucPorSuDigitoVerificador() {
		// Three valid RUCs come first. Then come one- or two-digit changes, a letter, an empty
		// string and null, all of which must give false without throwing.
		assertTrue(ValidacionesGlobales.validaIdentificacion('R', "1791112229001"));
		assertTrue(ValidacionesGlobales.validaIdentificacion('R', "1710034065001"));
		assertTrue(ValidacionesGlobales.validaIdentificacion('R', "1760001550001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', "1791112228001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', "1710034064001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', "1760001560001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', "1770001550001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', "17A0001550001"));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', ""));
		assertFalse(ValidacionesGlobales.validaIdentificacion('R', null));
	}
}
