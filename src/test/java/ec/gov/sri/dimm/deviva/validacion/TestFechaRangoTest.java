package ec.gov.sri.dimm.deviva.validacion;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestFechaRangoTest {

	@Test
	public void imprimeLosCuatroCasos() {
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true));
		try {
			TestFechaRango.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		assertArrayEquals(new String[] {"porcentaje previo false", "porcentaje vigente false",
				"porcentaje previo false", "porcentaje vigente true"}, salida.toString().trim().split("\\R"));
	}
}
