/*
 * Runs one request file through the service from start to end. The file is read once into a byte
 * array, and each step gets its own new stream over those bytes, because a stream that has been
 * read cannot be read again. The schema check decides whether anything else runs. After it the
 * bound document is checked, the file is stored, each purchase is marked, the stored requests are
 * listed, and the rebuilt document is printed and returned. The Spring context is created on every
 * call and closed in the finally block, so the service bean can only be used inside ejecutar.
 */
package ec.gov.sri.dimm.deviva.ejemplo;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.dimm.deviva.persistencia.Devivacontribuyente;
import ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Ejemplo del servicio: valida un archivo de solicitud, lo guarda, marca sus compras como
 * seleccionadas, lista las solicitudes y muestra el documento reconstruido.
 * Uso: EjemploServicio archivo.xml
 */
public class EjemploServicio {

	/**
	 * Needs at least one argument. With none, args[0] throws ArrayIndexOutOfBoundsException before
	 * any context is loaded.
	 */
	public static void main(String[] args) throws Exception {
		ejecutar(args[0]);
	}

	/**
	 * Devuelve el documento reconstruido, o null si el archivo no cumple el esquema.
	 */
	public static DevIvaXmlDevIva ejecutar(String archivo) throws Exception {
		// applicationContext.xml must be on the classpath and must define a bean named
		// "servicioDevolucionIva", or getBean fails.
		ClassPathXmlApplicationContext contexto = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			ServicioDevolucionIva servicio = (ServicioDevolucionIva) contexto.getBean("servicioDevolucionIva");
			// Reads the whole file into memory. A missing file throws here, and the finally block
			// still closes the context.
			byte[] xml = Files.readAllBytes(Paths.get(archivo));

			Collection<Critica> criticasEsquema = servicio.validateFullXML(new ByteArrayInputStream(xml));
			imprimir("Criticas del esquema", criticasEsquema);
			// A null result and a collection with any critique, whatever its severity, both stop
			// the run. Warnings and comments also block storage.
			if (criticasEsquema == null || !criticasEsquema.isEmpty()) {
				return null;
			}
			// Binds the same bytes a second time, and only after the schema check has passed.
			DevIvaXmlDevIva solicitud = (DevIvaXmlDevIva) XMLBindingFactory.unmarshall(DevIvaXmlDevIva.class, new ByteArrayInputStream(xml));
			// These critiques are only printed. They do not stop the request from being stored.
			imprimir("Criticas de compras e importaciones", servicio.getCriticas(solicitud));

			// The returned form id is the key for every later call in this method.
			String idFormulario = servicio.guardarSolicitudDevolucionIva(new ByteArrayInputStream(xml));
			System.out.println("Formulario guardado: " + idFormulario);
			// The zero-based position becomes the row key as text. For three purchases this sends
			// "0", "1" and "2", each with "true".
			for (int i = 0; i < solicitud.getCompras().getDetalleCompras().size(); i++) {
				servicio.guardarDetalleComprasCheck(idFormulario, String.valueOf(i), "true");
			}

			System.out.println("Solicitudes:");
			// Prints whatever loadDevivaContribuyente returns, in its order, as form id, RUC,
			// month/year and modification date.
			for (Devivacontribuyente contribuyente : servicio.loadDevivaContribuyente()) {
				System.out.println("  " + contribuyente.getId().getIdFormulario() + " " + contribuyente.getId().getRuc() + " "
						+ contribuyente.getMes() + "/" + contribuyente.getAnio() + " " + contribuyente.getFechaModificacion());
			}

			// Reads the document back by the new form id instead of returning the bound one, so
			// the output shows what the service rebuilds.
			DevIvaXmlDevIva documento = servicio.getDevolucionesIvaXml(idFormulario);
			System.out.println("Documento reconstruido:");
			System.out.println(XMLBindingFactory.marshall(documento));
			return documento;
		} finally {
			contexto.close();
		}
	}

	/**
	 * A null collection is printed as a read failure instead of a count. An empty one prints 0 and
	 * no lines.
	 */
	private static void imprimir(String titulo, Collection<Critica> criticas) {
		System.out.println(titulo + ": " + (criticas == null ? "no se pudo leer el archivo" : criticas.size()));
		if (criticas != null) {
			for (Critica critica : criticas) {
				System.out.println("  " + critica.getSeveridad() + " " + critica.getDescripcion());
			}
		}
	}
}
