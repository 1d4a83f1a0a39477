/*
 * Runs TestFechaRango.main with System.out captured and compares its four printed lines, then
 * checks its between method with a day 00 start.
 */
package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestFechaRangoTest {

	@Test
	public void imprimeLosCuatroCasos() {
		// The original stream is restored in finally, even if main throws, so later tests do not
		// print into the buffer.
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		try {
			TestFechaRango.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		// trim drops the final line break, and \R matches any line ending, so the comparison works
		// on any platform.
		assertArrayEquals(new String[] {"porcentaje previo false", "porcentaje vigente false",
				"porcentaje previo false", "porcentaje vigente true"}, salida.toString().trim().split("\\R"));
	}

	@Test
	public void unInicioEnDia00NoPasaDelFin() {
		assertTrue(TestFechaRango.between("00/01/2022", "31/03/2022", "31/03/2022"));
		assertFalse(TestFechaRango.between("00/01/2022", "31/03/2022", "15/06/2022"));
	}
}
