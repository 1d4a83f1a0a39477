/*
 * Integration tests that start the Spring context from applicationContext.xml, each against a new
 * in-memory HSQLDB database. They drive ServicioDevolucionIva through saving, listing, editing,
 * marking, deleting and rebuilding a request read from src/example/solicitud.xml. Because every
 * test begins with an empty database, form ids start at 1 and purchase rows at 0. Helpers build
 * filter rows whose null fields leave a criterion out, and flatten results to strings so a whole
 * list is checked in one assertion.
 */
package ec.gov.sri.dimm.deviva.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;
import ec.gov.sri.dimm.deviva.model.ImportacionesActivosFijosType;
import ec.gov.sri.dimm.deviva.model.ImportacionesBienesType;
import ec.gov.sri.dimm.deviva.persistencia.Devivacompras;
import ec.gov.sri.dimm.deviva.persistencia.DevivacomprasId;
import ec.gov.sri.dimm.deviva.persistencia.Devivacontribuyente;
import ec.gov.sri.dimm.deviva.persistencia.DevivacontribuyenteId;
import ec.gov.sri.dimm.deviva.persistencia.Devivaimportaciones;
import ec.gov.sri.dimm.deviva.persistencia.DevivaimportacionesId;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidacionSchema;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlCompras;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDetalleCompras;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServicioDevolucionIvaTest {

	/**
	 * Static so the count carries over between test instances; JUnit creates a new instance for
	 * each test method. Each value gives a different database name: mem:deviva0 for the first
	 * test, mem:deviva1 for the next, and so on.
	 */
	private static int base;
	private ClassPathXmlApplicationContext contexto;
	private ServicioDevolucionIva servicio;

	@Before
	public void iniciar() {
		// Set before the context is built, so each test runs on its own empty database and the ids
		// it expects start again at 1.
		System.setProperty("db.url", "jdbc:hsqldb:mem:deviva" + (base++));
		contexto = new ClassPathXmlApplicationContext("applicationContext.xml");
		servicio = (ServicioDevolucionIva) contexto.getBean("servicioDevolucionIva");
	}

	@After
	public void cerrar() {
		// Closes the context after every test so its beans are released before the next test
		// builds a new one.
		contexto.close();
	}

	/**
	 * Reads the file again on every call, so the changes one test makes to the returned objects
	 * never reach another test.
	 */
	static DevIvaXmlDevIva solicitud() throws Exception {
		return (DevIvaXmlDevIva) XMLBindingFactory.unmarshall(DevIvaXmlDevIva.class, new FileInputStream("src/example/solicitud.xml"));
	}

	/**
	 * Saves the unchanged example file through the stream overload and returns the new
	 * idFormulario.
	 */
	private String guardar() throws Exception {
		return servicio.guardarSolicitudDevolucionIva(new FileInputStream("src/example/solicitud.xml"));
	}

	/**
	 * Filter with a null idRegistro; ruc and seleccion may be null to match any value. The service
	 * answers null when no row matches.
	 */
	private List<Devivacompras> compras(String idFormulario, String ruc, String seleccion) {
		Devivacompras filtro = new Devivacompras(new DevivacomprasId(idFormulario, null), ruc, seleccion);
		return servicio.loadDevivacompras(filtro);
	}

	/**
	 * Flattens rows to their idRegistro values, so order and membership compare as one string such
	 * as [0, 1, 2].
	 */
	private List<String> registros(List<Devivacompras> compras) {
		List<String> ids = new ArrayList<String>();
		for (Devivacompras compra : compras) {
			ids.add(compra.getId().getIdRegistro());
		}
		return ids;
	}

	/**
	 * Takes the first import row of a form. It throws a NullPointerException if the service
	 * returns null, so use it only where an import row is expected.
	 */
	private Devivaimportaciones importacion(String idFormulario) {
		return servicio.loadDevivaImportaciones(new Devivaimportaciones(new DevivaimportacionesId(idFormulario, null), null, null, null, null)).get(0);
	}

	@Test
	public void guardaUnaSolicitudDesdeSuArchivo() throws Exception {
		// Two saves of the same file in a fresh database give ids 1 and then 2, and both headers
		// are listed.
		assertEquals("1", guardar());
		assertEquals("2", guardar());
		assertEquals(2, servicio.loadDevivaContribuyente().size());
		Devivacontribuyente cabecera = servicio.loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null, "1"), null, null, null));
		// The header is expected to carry the ruc, year and month from the file, with estado ACT.
		assertEquals("1791112229001 2019 03 ACT", cabecera.getId().getRuc() + " " + cabecera.getAnio() + " " + cabecera.getMes() + " " + cabecera.getEstado());

		List<Devivacompras> compras = compras("1", null, null);
		// Purchase rows are numbered from 0 in file order and come back in that order.
		assertEquals("[0, 1, 2]", registros(compras).toString());
		assertEquals("1710034065", compras.get(1).getRuc());
		assertEquals("000004567", compras.get(1).getXmlDetalleCompras().getSecuencial());
		assertEquals("ACT", compras.get(2).getEstado());
		Devivaimportaciones importacion = importacion("1");
		// A saved request has a single import row, idRegistro 1, which holds both the goods and
		// fixed-asset totals.
		assertEquals("1 ACT", importacion.getId().getIdRegistro() + " " + importacion.getEstado());
		assertEquals(new BigDecimal("180.00"), importacion.getXmlDetalleImportacionesBienes().getMontoIva());
		assertEquals(new BigDecimal("500.00"), importacion.getXmlDetalleImportacionesActivos().getBaseImponible());
	}

	@Test
	public void guardaUnaSolicitudConSusCriticas() throws Exception {
		DevIvaXmlDevIva dev = solicitud();
		// Changing the second purchase's sustento code to 99 makes it the only purchase with a
		// Critica, as the [VAL, NVA, VAL] result below confirms.
		dev.getCompras().getDetalleCompras().get(1).setCodSustento("99");
		Map<String, Critica> criticasCompras = servicio.getCriticasComprasMap(dev, dev.getCompras(), new ValidadorDevolucion());
		// Raising the goods montoIva from 180.00 to 200.00 produces an import Critica, so the
		// import row is stored as NVA.
		dev.getImportaciones().getImportacionesBienes().setMontoIva(new BigDecimal("200.00"));
		Map<String, Critica> criticasImportacion = servicio.getCriticasImportacionesMap(dev, dev.getImportaciones(), new ValidadorDevolucionImportacion());

		String idFormulario = servicio.guardarSolicitudDevolucionIva(dev, criticasImportacion, criticasCompras);
		List<String> validados = new ArrayList<String>();
		for (Devivacompras compra : compras(idFormulario, null, null)) {
			validados.add(compra.getValidado());
		}
		assertEquals("[VAL, NVA, VAL]", validados.toString());
		assertEquals("NVA", importacion(idFormulario).getValidado());
		assertEquals("IMPORTACIONES", importacion(idFormulario).getRuc());

		// Second save, without importaciones and with null maps: no import row is stored, and text
		// containing accented characters and Nº survives the round trip.
		dev.setImportaciones(null);
		dev.getCompras().getDetalleCompras().get(0).setAutorizacion("Autorización Nº 1");
		idFormulario = servicio.guardarSolicitudDevolucionIva(dev, null, null);
		assertEquals("Autorización Nº 1", compras(idFormulario, null, null).get(0).getXmlDetalleCompras().getAutorizacion());
		assertNull(servicio.loadDevivaImportaciones(new Devivaimportaciones(new DevivaimportacionesId(idFormulario, null), null, null, null, null)));
	}

	/**
	 * Updating keeps the idFormulario and replaces header fields such as mes. The purchases are
	 * replaced, not appended, since the count stays at 3.
	 */
	@Test
	public void actualizaUnaSolicitud() throws Exception {
		String idFormulario = guardar();
		DevIvaXmlDevIva dev = solicitud();
		dev.setMes("04");
		dev.getCompras().getDetalleCompras().get(0).setIvaSolicitado(new BigDecimal("10.00"));
		dev.getImportaciones().getImportacionesActivosFijos().setMontoIva(new BigDecimal("59.00"));
		assertEquals(idFormulario, servicio.actualizarSolicitudDevolucionIva(dev, idFormulario));

		assertEquals(1, servicio.loadDevivaContribuyente().size());
		assertEquals("04", servicio.loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null, idFormulario), null, null, null)).getMes());
		List<Devivacompras> compras = compras(idFormulario, null, null);
		assertEquals(3, compras.size());
		assertEquals(new BigDecimal("10.00"), compras.get(0).getXmlDetalleCompras().getIvaSolicitado());
		assertEquals(new BigDecimal("59.00"), importacion(idFormulario).getXmlDetalleImportacionesActivos().getMontoIva());
	}

	@Test
	public void listaYCargaLasFilas() throws Exception {
		DevIvaXmlDevIva dev = solicitud();
		DetalleComprasType primera = dev.getCompras().getDetalleCompras().get(0);
		// Adds the first purchase 8 more times, giving 11 rows with ids 0 to 10. Seeing 9 before
		// 10 shows the rows are sorted as numbers; text order would put 10 right after 1.
		for (int i = 3; i < 11; i++) {
			dev.getCompras().getDetalleCompras().add(primera);
		}
		String idFormulario = servicio.guardarSolicitudDevolucionIva(dev, null, null);
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", registros(compras(idFormulario, null, null)).toString());
		// Every row except row 1 (ruc 1710034065) has this ruc, which gives 10 of the 11 rows.
		assertEquals(10, compras(idFormulario, "0990000026001", null).size());
		// No row is marked yet, and the service returns null rather than an empty list.
		assertNull(compras(idFormulario, null, "true"));
		servicio.guardarDetalleComprasCheck(idFormulario, "10", "true");
		servicio.guardarDetalleComprasCheck(idFormulario, "1", "true");
		// Rows marked in the order 10 then 1 come back as [1, 10], again in numeric order.
		assertEquals("[1, 10]", registros(compras(idFormulario, null, "true")).toString());
		// Combining the ruc and seleccion filters narrows the result to row 10, because row 1 has
		// a different ruc.
		assertEquals("[10]", registros(compras(idFormulario, "0990000026001", "true")).toString());

		DevIvaXmlDetalleCompras detalle = new DevIvaXmlDetalleCompras();
		// The lazy load attaches the caller's detalle instance unchanged; the check below compares
		// by identity with ==.
		Devivacompras perezosa = servicio.loadDevivacomprasLazy(new Devivacompras(new DevivacomprasId(idFormulario, "1"), null, null), detalle);
		assertEquals("1710034065", perezosa.getRuc());
		assertTrue(perezosa.getXmlDetalleCompras() == detalle);

		// Finds the import row by the IMPORTACIONES value alone, with no idFormulario in the key.
		Devivaimportaciones porReferendo = new Devivaimportaciones(new DevivaimportacionesId(null, null), "IMPORTACIONES", null, null, null);
		assertEquals(idFormulario, servicio.loadDevivaImportacionesByReferendo(porReferendo).getId().getIdFormulario());
		assertEquals(1, servicio.loadDevivaImportaciones(new Devivaimportaciones(new DevivaimportacionesId(idFormulario, null), null, null, null, null)).size());
	}

	@Test
	public void editaLasFilas() throws Exception {
		String idFormulario = guardar();
		DetalleComprasType cambio = new DetalleComprasType();
		cambio.setIvaSolicitado(new BigDecimal("5.00"));
		cambio.setBaseImponible(new BigDecimal("90.00"));

		// The expected summaries show which fields each overload writes: with this overload
		// ivaSolicitado becomes 5.00 while baseImponible keeps its stored 100.00.
		servicio.guardarDetalleCompras(idFormulario, "0", cambio);
		servicio.guardarDetalleCompras(idFormulario, "1", cambio, "true");
		// Only the returning overload stores the new baseImponible of 90.00, and it hands back the
		// updated row.
		Devivacompras retorno = servicio.guardarDetalleComprasRetorno(idFormulario, "2", cambio, "false");
		assertEquals(new BigDecimal("90.00"), retorno.getXmlDetalleCompras().getBaseImponible());

		List<Devivacompras> compras = compras(idFormulario, null, null);
		assertEquals("5.00 100.00 0 null", resumen(compras.get(0)));
		assertEquals("5.00 250.00 true VAL", resumen(compras.get(1)));
		assertEquals("5.00 90.00 false VAL", resumen(compras.get(2)));
		assertEquals("ACT", compras.get(0).getEstado());

		ImportacionesActivosFijosType activos = new ImportacionesActivosFijosType();
		activos.setBaseImponible(new BigDecimal("10.00"));
		activos.setMontoIva(new BigDecimal("1.20"));
		ImportacionesBienesType bienes = new ImportacionesBienesType();
		bienes.setBaseImponible(new BigDecimal("20.00"));
		bienes.setMontoIva(new BigDecimal("2.40"));
		// Import totals are replaced as whole objects, and the goods montoIva reads 2.40 right
		// afterwards.
		servicio.guardarDetalleImportaciones(idFormulario, "1", activos, bienes);
		assertEquals(new BigDecimal("2.40"), importacion(idFormulario).getXmlDetalleImportacionesBienes().getMontoIva());
		bienes.setMontoIva(new BigDecimal("2.41"));
		// The overload with seleccion also sets validado to VAL, and by the expected string below
		// the ruc reads -.
		servicio.guardarDetalleImportaciones(idFormulario, "1", activos, bienes, "true");
		Devivaimportaciones importacion = importacion(idFormulario);
		assertEquals("2.41 true VAL -", importacion.getXmlDetalleImportacionesBienes().getMontoIva() + " " + importacion.getSeleccion() + " "
				+ importacion.getValidado() + " " + importacion.getRuc());
		// The check method changes only seleccion and leaves the stored totals as they were.
		servicio.guardarDetalleImportacionesCheck(idFormulario, "1", "false");
		assertEquals("false", importacion(idFormulario).getSeleccion());

		// fechaModificacion comes back exactly as passed, here written in the dd/MM/yyyy HH:mm:ss
		// layout that Common produces.
		servicio.guardarContribuyente(idFormulario, "1791112229001", "01/01/2020 10:00:00");
		assertEquals("01/01/2020 10:00:00", servicio.loadDevivaContribuyente().get(0).getFechaModificacion());
	}

	/**
	 * Joins four fields with spaces so one assertion checks a whole row; through string
	 * concatenation, a null field prints as null.
	 */
	private static String resumen(Devivacompras compra) {
		return compra.getXmlDetalleCompras().getIvaSolicitado() + " " + compra.getXmlDetalleCompras().getBaseImponible() + " "
				+ compra.getSeleccion() + " " + compra.getValidado();
	}

	@Test
	public void eliminaSinBorrarLasFilas() throws Exception {
		// Deletion is logical: purchase row 1 leaves the list and the import row is no longer
		// found. The header leaves the list but can still be loaded by key, with estado DEL.
		String idFormulario = guardar();
		servicio.eliminarDetalleCompras(idFormulario, "1");
		servicio.eliminarDetalleImportaciones(idFormulario, "1");
		servicio.eliminarContribuyente(idFormulario);

		assertEquals("[0, 2]", registros(compras(idFormulario, null, null)).toString());
		assertNull(servicio.loadDevivaImportaciones(new Devivaimportaciones(new DevivaimportacionesId(idFormulario, null), null, null, null, null)));
		assertTrue(servicio.loadDevivaContribuyente().isEmpty());
		assertEquals("DEL", servicio.loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null, idFormulario), null, null, null)).getEstado());
	}

	@Test
	public void reconstruyeElDocumento() throws Exception {
		String idFormulario = guardar();
		// Only rows marked true go into the rebuilt document, so rows 0 and 2 give two purchases,
		// and the second carries row 2's secuencial.
		servicio.guardarDetalleComprasCheck(idFormulario, "0", "true");
		servicio.guardarDetalleComprasCheck(idFormulario, "2", "true");

		DevIvaXmlDevIva dev = servicio.getDevolucionesIvaXml(idFormulario);
		assertEquals(2, dev.getCompras().getDetalleCompras().size());
		assertEquals("000000045", dev.getCompras().getDetalleCompras().get(1).getSecuencial());
		assertEquals(new BigDecimal("1500.00"), dev.getImportaciones().getImportacionesBienes().getBaseImponible());
		String xml = XMLBindingFactory.marshall(dev);
		// The marshalled text is encoded as ISO-8859-1 before schema validation; an empty result
		// means there are no schema errors.
		assertTrue(new ValidacionSchema().validarEsquemaDevIva(new ByteArrayInputStream(xml.getBytes("ISO-8859-1"))).isEmpty());
		assertTrue(servicio.validarCriticasGuardarArchivo(dev).isEmpty());

		// The compras section lists all 3 stored rows in detalleComprasXml, whether marked or not.
		assertEquals(3, ((DevIvaXmlCompras) servicio.getComprasSection(idFormulario).getCompras()).getDetalleComprasXml().size());
		assertEquals(new BigDecimal("60.00"), servicio.getImportacionesSection(idFormulario).getImportaciones().getImportacionesActivosFijos().getMontoIva());

		servicio.eliminarDetalleImportaciones(idFormulario, "1");
		// After the import row is deleted, a rebuild still has an importaciones section.
		// assertEquals uses BigDecimal.equals, so the goods montoIva must be 0 with scale 0, not
		// 0.00.
		assertEquals(BigDecimal.ZERO, servicio.getDevolucionesIvaXml(idFormulario).getImportaciones().getImportacionesBienes().getMontoIva());
	}

	@Test
	public void revalidaSoloLasComprasNoValidadas() throws Exception {
		DevIvaXmlDevIva dev = solicitud();
		// Bad values go into the first two purchases, so the map gets a Critica for each of them.
		dev.getCompras().getDetalleCompras().get(0).setTipoComprobante("15");
		dev.getCompras().getDetalleCompras().get(1).setCodSustento("99");
		Map<String, Critica> criticasCompras = servicio.getCriticasComprasMap(dev, dev.getCompras(), new ValidadorDevolucion());
		// Removing the first purchase's entry by its key makes that row be saved as VAL, even
		// though its tipoComprobante was changed.
		criticasCompras.remove("001001000000123");
		String idFormulario = servicio.guardarSolicitudDevolucionIva(dev, null, criticasCompras);
		for (String idRegistro : new String[] {"0", "1", "2"}) {
			servicio.guardarDetalleComprasCheck(idFormulario, idRegistro, "true");
		}
		// Revalidation skips rows stored as VAL, so only the second purchase, still NVA, yields a
		// Critica, and the first purchase's changed tipoComprobante is not reported.
		List<Critica> criticas = servicio.validarCriticasGuardarArchivo(servicio.getDevolucionesIvaXml(idFormulario));
		assertEquals(1, criticas.size());
		// The description names the second purchase, whose secuencial 000004567 appears in its
		// dash-separated form.
		assertTrue(criticas.get(0).getDescripcion().contains("002-001-000004567"));
	}
}
