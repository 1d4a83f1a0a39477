package ec.gov.sri.dimm.deviva.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	/**
	 * Fecha y hora actuales como dd/MM/yyyy HH:mm:ss.
	 */
	public static String getformatedDateTimeSRI() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}
}
