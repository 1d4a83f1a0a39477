/*
 * Checks that the catalogs load with the expected contents, and that schema and full validation
 * accept the sample request in src/example/solicitud.xml but reject it after a single-element
 * edit. Each helper reads the file again and encodes it as UTF-8, so every test edits its own copy
 * of the text. solicitud() is package-visible because ValidacionComprasTest parses the same
 * sample.
 */
package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.dimm.deviva.servicios.impl.ServicioDevolucionIvaImpl;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.AdministradorCatalogos;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidacionSchema;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.CreditoTributario;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class CatalogosYEsquemaTest {

	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 * Because the file is re-read on every call, one caller's string replacements never reach
	 * another.
	 */
	static String solicitud() throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/example/solicitud.xml")), StandardCharsets.UTF_8);
	}

	/**
	 * Runs only the schema check on the UTF-8 bytes and returns its criticisms; an empty
	 * collection means the XML passed.
	 */
	private static Collection<Critica> validar(String xml) throws Exception {
		return new ValidacionSchema().validarEsquemaDevIva(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void cargaLosCatalogos() throws Exception {
		AdministradorCatalogos catalogos = new AdministradorCatalogos();
		List<CreditoTributario> sustentos = catalogos.loadCreditosTributarios();
		assertFalse(sustentos.isEmpty());
		assertFalse(sustentos.get(0).getTipoComprobante().isEmpty());
		assertFalse(catalogos.loadDistritosAduaneros().isEmpty());
		assertFalse(catalogos.loadCodigosRegimenes().isEmpty());
		assertEquals("R", catalogos.loadSecuencialesTransaccion().get(0).getCodigoIdentificacion());
		assertFalse(catalogos.loadTiposComprobante().isEmpty());
		assertFalse(catalogos.loadTiposIdentificacion().isEmpty());
		// assertEquals compares against an empty string, so a null end date on the fourth IVA
		// percentage entry would fail this line.
		assertEquals("", catalogos.loadPorcentajeIva().get(3).getFechaFin());
		// Periods are keyed by two-digit month strings, so "03" finds Marzo where "3" would not.
		assertEquals(12, catalogos.loadPeriodos().size());
		assertEquals("Marzo", catalogos.loadPeriodos().get("03"));

		String descripcion = catalogos.getDescripcionCodigoSustento("03", sustentos);
		assertTrue(descripcion.startsWith("Activo fijo"));
		// The description is upper-cased before the reverse lookup and must still give code 03, so
		// the test expects that lookup to ignore case.
		assertEquals("03", catalogos.getCodigoTiposComprobante(descripcion.toUpperCase(), sustentos));
		// Unknown codes and descriptions are expected to give null rather than throw.
		assertNull(catalogos.getDescripcionCodigoSustento("99", sustentos));
		assertNull(catalogos.getCodigoTiposComprobante("no existe", sustentos));
	}

	@Test
	public void esquemaAceptaUnaSolicitudBuena() throws Exception {
		// The schema-only check and the full validateFullXML path must both return no criticisms
		// for the untouched sample.
		assertTrue(validar(solicitud()).isEmpty());
		String xml = solicitud();
		assertTrue(new ServicioDevolucionIvaImpl().validateFullXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).isEmpty());
	}

	@Test
	public void esquemaRechazaUnaSolicitudMala() throws Exception {
		List<Collection<Critica>> resultados = new ArrayList<Collection<Critica>>();
		// Three edits: the RUC element is removed, the IVA amount becomes non-numeric, and the
		// month becomes 13. The last one goes through validateFullXML instead of the schema-only
		// helper. The missing RUC must give exactly one criticism, and each case must give at
		// least one, all of them ERROR.
		resultados.add(validar(solicitud().replace("<numeroRuc>1791112229001</numeroRuc>", "")));
		resultados.add(validar(solicitud().replace("<montoIva>12.00</montoIva>", "<montoIva>doce</montoIva>")));
		resultados.add(new ServicioDevolucionIvaImpl().validateFullXML(new ByteArrayInputStream(
				solicitud().replace("<mes>03</mes>", "<mes>13</mes>").getBytes(StandardCharsets.UTF_8))));
		assertEquals(1, resultados.get(0).size());
		for (Collection<Critica> criticas : resultados) {
			assertFalse(criticas.isEmpty());
			for (Critica critica : criticas) {
				assertEquals(Severidad.ERROR, critica.getSeveridad());
			}
		}
	}
}
