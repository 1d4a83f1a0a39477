package ec.gov.sri.dimm.deviva.validacion.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceUtils {
	
	/**
	 * Carga el stream a partir de un archivo ubicado en el classpath de la aplicación
	 */
	public static InputStream loadStream(String filePath) throws IOException {
		// The path is resolved against the class loader's root, so it takes no leading slash.
		URL url = ResourceUtils.class.getClassLoader().getResource(filePath);
		if (url == null) {
			throw new IOException("No se encuentra el recurso " + filePath);
		}
		return url.openStream();
	}
}
