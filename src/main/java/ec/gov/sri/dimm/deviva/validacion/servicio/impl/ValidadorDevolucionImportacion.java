/*
 * Checks the fields of an import VAT refund record against catalogues and arithmetic rules. Each
 * failed check becomes a Critica with code 1 and ADVERTENCIA or ERROR severity; a passing check
 * returns null, or an empty list. The constructor loads the tax-credit, customs-district, regime
 * and VAT-rate catalogues once through AdministradorCatalogos, and the lookup methods then scan
 * those lists. Many public checks come in pairs that run the same test and differ only in severity
 * or message text. The VAT-amount checks compute the tax expected at the rate in force on the
 * registration date, round it to two decimals and grade the difference through shared private
 * helpers.
 */
package ec.gov.sri.dimm.deviva.validacion.servicio.impl;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.dimm.deviva.validacion.util.ResultadoUtils;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg.Regimen;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.CreditoTributario;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.TipoComprobante;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu.DistritoAduanero;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva.PorcentajeIVADetalle;
import ec.gov.sri.rig.exception.ExcepcionServicio;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * Clase que realiza las validaciones para el modulo de devolucion Importacion
 */

public class ValidadorDevolucionImportacion {

	/**
	 * Error code set on each Critica built through the instance getCritica; the static getCritica
	 * writes the same value as a literal.
	 */
	private final int CODIGO_CRITICA = 1;

	/**
	 * Bounds of the registration-date window, passed to ResultadoUtils.between, inside which an
	 * amount between the previous and the current catalogue rate is accepted instead of a single
	 * rate.
	 */
	private final String FECHA_IVA_14_INI = "31/05/2016";
	private final String FECHA_IVA_14_FIN = "31/05/2017";

	private AdministradorCatalogos catalogo;
	/**
	 * Filled once by the constructor and only read afterwards; the sustento and comprobante checks
	 * do linear, case-insensitive scans over it.
	 */
	private List<CreditoTributario> codigosSustento;

	private List<DistritoAduanero> distritosAduanero;
	private List<Regimen> regimenes;
	/**
	 * VAT rates with validity ranges; when null or empty, the percentage checks return null
	 * without testing anything.
	 */
	private List<PorcentajeIVADetalle> porcentajes;

	/**
	 * Catalog load failures are raised as an ExcepcionServicio.
	 */
	public ValidadorDevolucionImportacion() {
		// Both checked load failures are wrapped the same way, with the cause's text appended, and
		// the constructor declares neither, so callers see only the unchecked service exception.
		try {
			catalogo = new AdministradorCatalogos();

			codigosSustento = catalogo.loadCreditosTributarios();

			distritosAduanero = catalogo.loadDistritosAduaneros();

			regimenes = catalogo.loadCodigosRegimenes();

			porcentajes = catalogo.loadPorcentajeIva();

		} catch (IOException e) {
			throw new ExcepcionServicio("No se pudieron cargar los catalogos: " + e);
		} catch (JAXBException e) {
			throw new ExcepcionServicio("No se pudieron cargar los catalogos: " + e);
		}
	}

	public Critica validarPeriodoInformadoAnio(int anio, String seccion) {
		// Year 2002 itself passes; any earlier year gives a warning prefixed only by the section.
		if (anio < 2002) {

			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + "ADVERTENCIA 2002 en adelante a\u00f1o m\u00e1ximo vigente", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarPeriodoInformadoAnio(String infoComplementaria,
			int anio, String seccion) {
		// Same rule as the two-argument overload, with infoComplementaria inserted between the
		// section and the text.
		if (anio < 2002) {

			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria + ":"
					+ "ADVERTENCIA 2002 en adelante a\u00f1o m\u00e1ximo vigente", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarPeriodoInformadoMes(String infoComplementaria,
			String mes, String seccion) {

		// The period map is requested from the catalogue manager on every call rather than kept in
		// a field; mes must equal one of its keys exactly, because containsKey is case-sensitive.
		Map<String, String> periodos = catalogo.loadPeriodos();

		if (!periodos.containsKey(mes)) {
			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria + ":"
					+ "ADVERTENCIA La fecha de registro no corresponde al periodo fiscal ", Severidad.ADVERTENCIA);

		}

		return null;
	}

	public Critica validarFecha(String infoComplementaria, String fecha,
			String mes, String anio, String seccion) {

		// fecha is expected as day/month/year; elements 1 and 2 are read directly, so the caller
		// must pass at least three slash-separated parts.
		String[] elementos = fecha.split("/");

		if (elementos != null) {
			// Comparison is textual, not numeric: with mes "3", a month part "03" is reported as a
			// mismatch. The month is checked before the year, and both failures produce the same
			// ERROR message.
			if (!mes.equalsIgnoreCase(elementos[1])) {
				return getCritica(CODIGO_CRITICA, seccion
						+ ":" + infoComplementaria + ":"
						+ "ERROR La fecha de registro " + fecha
						+ " no corresponde al periodo fiscal " + mes + "/"
						+ anio, Severidad.ERROR);
			}

			if (!anio.equalsIgnoreCase(elementos[2])) {
				return getCritica(CODIGO_CRITICA, seccion
						+ ":" + infoComplementaria + ":"
						+ "ERROR La fecha de registro " + fecha
						+ " no corresponde al periodo fiscal " + mes + "/"
						+ anio, Severidad.ERROR);
			}

		}

		return null;

	}

	public Critica validarMontoIva(String infoComplementaria,
			BigDecimal montoIva, BigDecimal baseImponible) {

		// Warns only when the tax exceeds the base, so equality passes; the message carries a
		// fixed IMPORTACION prefix instead of a section.
		if (montoIva.compareTo(baseImponible) > 0) {
			return getCritica(
					CODIGO_CRITICA,
					"IMPORTACION::" + infoComplementaria
							+ ":" + "ADVERTENCIA "
							+ "El valor del IVA solicitado no puede ser mayor al monto IVA", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarIvaSolicitado(String infoComplementaria,
			BigDecimal ivaSolicitado, BigDecimal montoIva, String seccion) {
		// Only a strictly greater request triggers, so a request equal to the current amount
		// passes; validarIvaSolicitadoRango applies the identical test with ERROR severity.
		if (ivaSolicitado.compareTo(montoIva) > 0) {

			return getCritica(
					CODIGO_CRITICA,
					seccion + ":" + infoComplementaria
							+ ":"
							+ "ADVERTENCIA El valor del IVA solicitado para devolucion "
							+ "es mayor al monto de IVA actual ", Severidad.ADVERTENCIA);

		}

		return null;
	}

	public Critica validarIvaSolicitadoRango(String infoComplementaria,
			BigDecimal ivaSolicitado, BigDecimal montoIva, String seccion) {
		if (ivaSolicitado.compareTo(montoIva) > 0) {

			return getCritica(
					CODIGO_CRITICA,
					seccion + ":" + infoComplementaria
							+ ":"
							+ "ERROR El valor del IVA solicitado para devolucion "
							+ "es mayor al monto de IVA actual ", Severidad.ERROR);

		}

		return null;
	}

	public Critica validarMontoIvaImportacion(String infoComplementaria,
			BigDecimal montoIva, BigDecimal baseImponible) {

		// Same comparison as validarMontoIva, but the message has no section or
		// complementary-information prefix.
		if (montoIva.compareTo(baseImponible) > 0) {
			return getCritica(CODIGO_CRITICA,
					"ADVERTENCIA El valor del IVA solicitado no puede ser mayor al monto IVA", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarCodigoSustento(String infoComplementaria,
			String codigoSustento, String seccion) {
		// i acts as a found flag: it becomes 1 on the first case-insensitive match and the loop
		// stops. A null codigoSustento never matches, because equalsIgnoreCase returns false for
		// null, so it yields the warning.
		int i = 0;
		for (CreditoTributario cre : codigosSustento) {
			if (cre.getCodigo().equalsIgnoreCase(codigoSustento)) {
				i++;
				break;
			}
		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria
					+ ":"
					+ "ADVERTENCIA El codigo de sustento "
					+ codigoSustento + " no valido", Severidad.ADVERTENCIA);
		}

		return null;
	}

	/**
	 * Same lookup as validarCodigoSustento, reported with ERROR severity.
	 */
	public Critica validarCodigoSustentoGuardaXml(String infoComplementaria, String codigoSustento, String seccion) {
		int i = 0;
		for (CreditoTributario cre : codigosSustento) {
			if (cre.getCodigo().equalsIgnoreCase(codigoSustento)) {
				i++;
				break;
			}
		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria
					+ ":"
					+ "ERROR El codigo de sustento "
					+ codigoSustento + " no valido", Severidad.ERROR);
		}

		return null;
	}

	public Critica validarCodigoReferendo(String infoComplementaria,
			String codigoReferendo, String seccion) {
		int i = 0;
		// The referendo code is validated against the customs-district codes, using the same
		// found-flag scan.
		for (DistritoAduanero cre : distritosAduanero) {
			if (cre.getCodigo().equalsIgnoreCase(codigoReferendo)) {
				i++;
				break;
			}
		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria
					+ ":"
					+ "ADVERTENCIA El codigo de referendo "
					+ codigoReferendo + " no es valido", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarCodigoRegimen(String infoComplementaria,
			String codigoRegimen, String seccion) {
		int i = 0;
		// Regime codes follow the same found-flag scan, and an unknown code gives a warning.
		for (Regimen cre : regimenes) {
			if (cre.getCodigo().equalsIgnoreCase(codigoRegimen)) {
				i++;
				break;
			}
		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA, seccion
					+ ":" + infoComplementaria
					+ ":"
					+ "ADVERTENCIA El codigo de regimen "
					+ codigoRegimen + " no es valido", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarTipoComprobanteCodigoSustento(String infoComplementaria,
			String codigoComprobante, String codigoSustento, String seccion) {
		int i = 0;
		// Counts every comprobante code matching codigoComprobante under every sustento entry with
		// the given code, so duplicates in the catalogue push i above one; any non-zero count
		// passes. Entries whose comprobante list is null are skipped.
		for (CreditoTributario cre : codigosSustento) {

			if (cre.getCodigo().equalsIgnoreCase(codigoSustento) && cre.getTipoComprobante() != null) {
				for (TipoComprobante tipo : cre.getTipoComprobante()) {
					if (tipo.getCodigo().equalsIgnoreCase(codigoComprobante)) {
						++i;
					}
				}

			}

		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA,
					seccion + ":" + infoComplementaria + ":"
							+ "ADVERTENCIA El codigo de sustento "
							+ codigoSustento + " no es valido", Severidad.ADVERTENCIA);
		}

		return null;
	}

	public Critica validarTipoComprobanteCodigoSustentoGuardaXml(String infoComplementaria,
			String codigoComprobante, String codigoSustento, String seccion) {
		int i = 0;
		// Same test as validarTipoComprobanteCodigoSustento; only the severity passed to
		// getCritica differs, being ERROR.
		for (CreditoTributario cre : codigosSustento) {

			if (cre.getCodigo().equalsIgnoreCase(codigoSustento) && cre.getTipoComprobante() != null) {
				for (TipoComprobante tipo : cre.getTipoComprobante()) {
					if (tipo.getCodigo().equalsIgnoreCase(codigoComprobante)) {
						++i;
					}
				}

			}

		}

		if (i == 0) {
			return getCritica(CODIGO_CRITICA,
					seccion + ":" + infoComplementaria + ":"
							+ "ADVERTENCIA El codigo de sustento "
							+ codigoSustento + " no es valido", Severidad.ERROR);
		}

		return null;
	}

	public Critica validaIva72(String anio, String disAduanero,
			String regimen, String correlativo, int verificador) {

		// Digito verificador modulo 11 del refrendo
		int digitoVerificador = 0;
		try {
			// Weighted sum of thirteen digits: the three district digits weighted 2,3,4, the last
			// two year digits 5,6, the two regime digits 7,8 and the six correlative digits
			// 9,3,4,5,6,7. Only those fixed positions are read, so longer strings are accepted and
			// the first two year characters are ignored.
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(0, 1))) * 2);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(1, 2))) * 3);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(2, 3))) * 4);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((anio.substring(2, 3))) * 5);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((anio.substring(3, 4))) * 6);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((regimen.substring(0, 1))) * 7);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((regimen.substring(1, 2))) * 8);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(0, 1))) * 9);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(1, 2))) * 3);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(2, 3))) * 4);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(3, 4))) * 5);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(4, 5))) * 6);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(5, 6))) * 7);

			// Example: district "123" gives 20, a year ending in 3 and 4 adds 39, regime "10" adds
			// 7 and correlative "000001" adds 7, for a total of 73; 73 % 11 = 7, so verificador 7
			// returns null.
			digitoVerificador = digitoVerificador % 11;

			// A remainder of 10 cannot equal a single check digit, so it is mapped to 1.
			if (digitoVerificador == 10) {
				digitoVerificador = 1;
			}

			if (verificador == digitoVerificador) {

				return null;
			} else {

				// The refrendo is rendered as district-year-regime-correlative-verifier, both as
				// the prefix and inside the warning text.
				StringBuffer sb = new StringBuffer();
				sb.append("IMPORTACIONES:  " + disAduanero + "-" + anio + "-"
						+ regimen + "-" + correlativo + "-" + verificador + ":"
						+ "ADVERTENCIA El refrendo   " + disAduanero + "-"
						+ anio + "-" + regimen + "-" + correlativo + "-"
						+ verificador + " no es valido ");

				return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ADVERTENCIA);

			}

		} catch (Exception e) {

			// Any parsing failure ends here, whether from a non-digit character, a string too
			// short for the fixed positions or a null argument, and it produces the same warning
			// as a wrong check digit.
			StringBuffer sb = new StringBuffer();
			sb.append("IMPORTACIONES:  " + disAduanero + "-" + anio + "-"
					+ regimen + "-" + correlativo + "-" + verificador + ":"
					+ "ADVERTENCIA El refrendo   " + disAduanero + "-" + anio
					+ "-" + regimen + "-" + correlativo + "-" + verificador
					+ " no es valido ");

			return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ADVERTENCIA);
		}

	}

	/**
	 * Same modulo 11 check as validaIva72; the messages differ only by a space before ADVERTENCIA.
	 */
	public Critica validaIva72Rango(String anio, String disAduanero,
			String regimen, String correlativo, int verificador) {

		// Digito verificador modulo 11 del refrendo
		int digitoVerificador = 0;
		try {
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(0, 1))) * 2);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(1, 2))) * 3);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((disAduanero.substring(2, 3))) * 4);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((anio.substring(2, 3))) * 5);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((anio.substring(3, 4))) * 6);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((regimen.substring(0, 1))) * 7);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((regimen.substring(1, 2))) * 8);

			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(0, 1))) * 9);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(1, 2))) * 3);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(2, 3))) * 4);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(3, 4))) * 5);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(4, 5))) * 6);
			digitoVerificador = digitoVerificador
					+ (Integer.parseInt((correlativo.substring(5, 6))) * 7);

			digitoVerificador = digitoVerificador % 11;

			if (digitoVerificador == 10) {
				digitoVerificador = 1;
			}

			if (verificador == digitoVerificador) {

				return null;
			} else {

				StringBuffer sb = new StringBuffer();
				sb.append("IMPORTACIONES:  " + disAduanero + "-" + anio + "-"
						+ regimen + "-" + correlativo + "-" + verificador + ":"
						+ " ADVERTENCIA El refrendo   " + disAduanero + "-"
						+ anio + "-" + regimen + "-" + correlativo + "-"
						+ verificador + " no es valido ");

				return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ADVERTENCIA);
			}

		} catch (Exception e) {

			StringBuffer sb = new StringBuffer();
			sb.append("IMPORTACIONES:  " + disAduanero + "-" + anio + "-"
					+ regimen + "-" + correlativo + "-" + verificador + ":"
					+ " ADVERTENCIA El refrendo   " + disAduanero + "-" + anio
					+ "-" + regimen + "-" + correlativo + "-" + verificador
					+ " no es valido ");

			return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ADVERTENCIA);
		}

	}

	public List<Critica> validarIdentificacion(String infoComplementaria,
			String tipoIdentificacion, String identificacion, String seccion) {

		List<Critica> criticas = new ArrayList<Critica>();

		// The identification rules live in ResultadoUtils. Each returned error string becomes its
		// own warning, and a null or empty result gives an empty list, never null.
		List<String> errores = ResultadoUtils.validarIdentificacion(
				tipoIdentificacion, identificacion);

		if (errores == null || errores.isEmpty()) {
			return criticas;
		} else {

			for (String error : errores) {
				criticas.add(getCritica(CODIGO_CRITICA, seccion + ":"
						+ infoComplementaria + ": " + error,
						Severidad.ADVERTENCIA));
			}

			return criticas;
		}

	}

	/**
	 * Same as validarIdentificacion, but each Critica has ERROR severity.
	 */
	public List<Critica> validarIdentificacionGuardarXml(String infoComplementaria,
			String tipoIdentificacion, String identificacion, String seccion) {

		List<Critica> criticas = new ArrayList<Critica>();

		List<String> errores = ResultadoUtils.validarIdentificacion(
				tipoIdentificacion, identificacion);

		if (errores == null || errores.isEmpty()) {
			return criticas;
		} else {

			for (String error : errores) {
				criticas.add(getCritica(CODIGO_CRITICA, seccion + ":"
						+ infoComplementaria + ": " + error,
						Severidad.ERROR));
			}

			return criticas;
		}

	}

	public Critica validarMontoIvaPorcentaje(String infoComplementaria,
			String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible,
			String seccion) {

		Critica resultado = null;
		String porcentajeAplicar;

		// Without a rate catalogue there is nothing to compare against, so the check is skipped.
		if (porcentajes == null || porcentajes.isEmpty())
			return resultado;

		int count = 0;

		// Outside the window a single rate applies; inside it, validarValorIvaEntreRangoAnual
		// accepts any amount between the previous and the current rate.
		if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN,
				fechaRegistro)) {
			porcentajeAplicar = obtenerPorcentajePorFecha(fechaRegistro);

			// Dividing by 100 always gives a terminating decimal, so divide without a MathContext
			// cannot throw here. Example: base 100.00 at rate "12" gives 12.00; a monto of 11.99
			// warns as too low, 12.01 warns as slightly high, 12.05 is an ERROR and 12.00 returns
			// null.
			BigDecimal calculo = baseImponible.multiply(new BigDecimal(
					porcentajeAplicar).divide(new BigDecimal(100)));

			calculo = this.redondearCalculo(calculo);

			BigDecimal diferencia = montoIva.subtract(calculo);

			diferencia = this.redondearCalculo(diferencia);

			count++;

			// A negative difference is reported at once, before the upper-bound grading, and
			// always as a warning whatever its size.
			if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
				return getCritica(CODIGO_CRITICA, seccion + ":" 
						+ infoComplementaria + ":" + "ADVERTENCIA "
						+ "  El monto IVA registrado es menor que el calculado. Valor calculado " 
						+ calculo+ " diferencia " + diferencia, Severidad.ADVERTENCIA);
			}

			resultado = validarDiferenciaRangoSuperior(infoComplementaria,
					seccion, calculo, diferencia);

			if (resultado != null) {
				return resultado;
			}

		} else {
			resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva,
					infoComplementaria, seccion);

			if (resultado != null) {
				return resultado;
			}

		}
		// valido base para porcentaje alternativo o distinto
		if (++count == 0) {
			if (montoIva.compareTo(baseImponible.multiply(new BigDecimal("12")
					.divide(new BigDecimal(100)))) > 0) {

				return getCritica(CODIGO_CRITICA,
						seccion + ":" + infoComplementaria + ": " + "  ERROR al validar el motnto Iva " + montoIva + 
						" con base imponible "+ baseImponible + " porcentaje de IVA 12% con fecha "+ fechaRegistro, Severidad.ADVERTENCIA);

			}
		}

		return resultado;
	}

	/**
	 * Same computation and order of checks as validarMontoIvaPorcentaje; only the wording of the
	 * last fallback message differs.
	 */
	public Critica validarMontoIvaPorcentajeRangoGlobal(String infoComplementaria,
			String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible,
			String seccion) {

		Critica resultado = null;
		String porcentajeAplicar;

		if (porcentajes == null || porcentajes.isEmpty())
			return resultado;

		int count = 0;

		if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN,
				fechaRegistro)) {
			porcentajeAplicar = obtenerPorcentajePorFecha(fechaRegistro);

			BigDecimal calculo = baseImponible.multiply(new BigDecimal(
					porcentajeAplicar).divide(new BigDecimal(100)));

			calculo = this.redondearCalculo(calculo);

			BigDecimal diferencia = montoIva.subtract(calculo);

			diferencia = this.redondearCalculo(diferencia);

			count++;

			if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
				return getCritica(CODIGO_CRITICA, seccion + ":"
						+ infoComplementaria + ":" + "ADVERTENCIA "
						+ "  El monto IVA registrado es menor que el calculado. Valor calculado " 
						+ calculo+ " diferencia " + diferencia, Severidad.ADVERTENCIA);
			}

			resultado = validarDiferenciaRangoSuperior(infoComplementaria,
					seccion, calculo, diferencia);

			if (resultado != null) {
				return resultado;
			}

		} else {
			resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva,
					infoComplementaria, seccion);

			if (resultado != null) {
				return resultado;
			}

		}
		// valido base para porcentaje alternativo o distinto
		if (++count == 0) {
			if (montoIva.compareTo(baseImponible.multiply(new BigDecimal("12")
					.divide(new BigDecimal(100)))) > 0) {

				return getCritica(CODIGO_CRITICA,
						seccion + ":" + infoComplementaria + ": "
								+ "  ERROR El monto IVA registrado no es igual al calculado: "
								+ montoIva, Severidad.ADVERTENCIA);
				
			}
		}

		return resultado;
	}

	/**
	 * Instance factory used by every check in this class; the caller supplies the code, message
	 * and severity.
	 */
	public Critica getCritica(int codigoCritica, String mensaje, Severidad severidad) {
		Critica critica = new Critica();
		critica.setCodigoError(codigoCritica);
		critica.setDescripcion(mensaje);
		critica.setSeveridad(severidad);
		
		return critica;
	}
	
	/**
	 * Static form for callers without an instance; it fixes the code at 1.
	 */
	public static Critica getCritica(String mensaje, Severidad severidad) {
		Critica critica = new Critica();
		critica.setCodigoError(1);
		critica.setDescripcion(mensaje);
		critica.setSeveridad(severidad);
		return critica;
	}
	
	
	/**
	 * Returns a new list of the elements whose severity text equals ERROR, ignoring case, in
	 * iteration order; a null or empty collection yields an empty list.
	 */
	public static List<Critica> validarSeveridadErrorImportacion(Collection<Critica> criticas){
		List<Critica> errores = new ArrayList<Critica>();
		if(criticas != null && !criticas.isEmpty()){
			int cont = 0;
			for (Critica critica : criticas) {
				if(critica.getSeveridad().toString().equalsIgnoreCase(Severidad.ERROR.toString())){
					errores.add(critica);
					cont++;
				}
			}
			
			if(cont == 0){
				return errores;			
			}
			
			return errores;
		}
		return errores;
	}
	
	
	/**
	 * Map form of the same filter; null values are skipped and the result follows the key set's
	 * iteration order.
	 */
	public static List<Critica> validarSeveridadErrorImportacion(Map<String, Critica> criticas){
		List<Critica> errores = new ArrayList<Critica>();
		if(criticas != null && !criticas.isEmpty()){
			
			Set<String> setCriticas =  criticas.keySet();
			
			for (String criticaKey : setCriticas) {
				
				Critica critica = criticas.get(criticaKey);
				
				if(critica != null && critica.getSeveridad().toString().equalsIgnoreCase(Severidad.ERROR.toString())){
					errores.add(critica);					
				}
			}
			
			return errores;
		}
		return errores;
	}
	
	
	/**
	 * Same computation and order of checks as validarMontoIvaPorcentaje; only the wording of the
	 * last fallback message differs.
	 */
	public Critica validarMontoIvaPorcentajeRango(String infoComplementaria,
			String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible,
			String seccion) {

		Critica resultado = null;
		String porcentajeAplicar;

		if (porcentajes == null || porcentajes.isEmpty())
			return resultado;

		int count = 0;

		if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN,
				fechaRegistro)) {
			porcentajeAplicar = obtenerPorcentajePorFecha(fechaRegistro);

			BigDecimal calculo = baseImponible.multiply(new BigDecimal(
					porcentajeAplicar).divide(new BigDecimal(100)));

			calculo = this.redondearCalculo(calculo);

			BigDecimal diferencia = montoIva.subtract(calculo);

			diferencia = this.redondearCalculo(diferencia);

			count++;

			if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
				return getCritica(CODIGO_CRITICA, seccion + ":"
						+ infoComplementaria + ":" + "ADVERTENCIA "
						+ "  El monto IVA registrado es menor que el calculado. Valor calculado " 
						+ calculo+ " diferencia " + diferencia, Severidad.ADVERTENCIA);
			}

			resultado = validarDiferenciaRangoSuperior(infoComplementaria,
					seccion, calculo, diferencia);

			if (resultado != null) {
				return resultado;
			}

		} else {
			resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva,
					infoComplementaria, seccion);

			if (resultado != null) {
				return resultado;
			}

		}
		// valido base para porcentaje alternativo o distinto
		if (++count == 0) {
			if (montoIva.compareTo(baseImponible.multiply(new BigDecimal("12")
					.divide(new BigDecimal(100)))) > 0) {

				return getCritica(CODIGO_CRITICA,
						seccion + ":" + infoComplementaria + ": " + "  ERROR al validar el motnto IVA " + montoIva + 
						" con base imponible "+ baseImponible + " porcentaje de IVA 12% con fecha "+ fechaRegistro, Severidad.ADVERTENCIA);

			}
		}

		return resultado;
	}

	private Critica validarValorIvaEntreRangoAnual(BigDecimal baseImponible,
			BigDecimal montoIva, String infoComplementaria, String seccion) {

		Critica resultado = null;

		// Rates are looked up for one day on each side of the window start, giving the rate before
		// and the rate from then on. Each is whatever the catalogue holds for that day, or "0" if
		// nothing matches.
		String porcentajePrevio = obtenerPorcentajePorFecha("30/05/2016");
		String porcentajeVigente = obtenerPorcentajePorFecha("02/06/2016");

		BigDecimal valorIvaPrevio = BigDecimal.ZERO;
		BigDecimal valorIvaVigente = BigDecimal.ZERO;

		BigDecimal diferencia = BigDecimal.ZERO;

		valorIvaPrevio = baseImponible.multiply(new BigDecimal(porcentajePrevio)
				.divide(new BigDecimal(100)));

		valorIvaPrevio = this.redondearCalculo(valorIvaPrevio);

		valorIvaVigente = baseImponible.multiply(new BigDecimal(
				porcentajeVigente).divide(new BigDecimal(100)));

		valorIvaVigente = this.redondearCalculo(valorIvaVigente);

		// Only the upper rate's amount feeds the difference; the lower rate's amount serves only
		// as the floor.
		diferencia = montoIva.subtract(valorIvaVigente);

		diferencia = this.redondearCalculo(diferencia);

		// Example, if the catalogue rates gave 12.00 and 14.00 on a base of 100.00: a monto of
		// 13.00 passes, 11.99 warns as below the floor, 14.01 warns and 14.03 is an ERROR.
		if (montoIva.compareTo(valorIvaPrevio) < 0) {
			resultado = getCritica(CODIGO_CRITICA, seccion + ":"
					+ infoComplementaria + ":" + "ADVERTENCIA "
					+ "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es menor que: " 
					+ valorIvaPrevio, Severidad.ADVERTENCIA);
		} else {
			resultado = validarDiferenciaRangoSuperior(infoComplementaria,
					seccion, valorIvaVigente, diferencia);
		}

		return resultado;
	}

	private BigDecimal redondearCalculo(BigDecimal valor) {

		// Formatting to two decimals is delegated to ResultadoUtils and the text is parsed back,
		// so each computed amount and difference is cut to two decimals before it is compared.
		return new BigDecimal(
				ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(valor, 2)));
	}

	private Critica validarDiferenciaRangoSuperior(String infoComplementaria, String seccion,
			BigDecimal valorIvaVigente, BigDecimal diferencia) {
		Critica resultado = null;

		// Grades only positive differences: up to 0.02 inclusive is a warning and above that an
		// ERROR. Zero or a negative difference returns null, so callers must handle the negative
		// case themselves.
		if (diferencia.compareTo(BigDecimal.ZERO) > 0 
				&& diferencia.compareTo(new BigDecimal("0.02")) <= 0) {
			resultado = getCritica(CODIGO_CRITICA, seccion + ":"
					+ infoComplementaria + ":" + "ADVERTENCIA "
					+ "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es mayor que "
					+ valorIvaVigente, Severidad.ADVERTENCIA);
		} else if (diferencia.compareTo(BigDecimal.ZERO) > 0 
				&& diferencia.compareTo(new BigDecimal("0.02")) > 0) {
			resultado = getCritica(CODIGO_CRITICA, seccion + ":"
					+ infoComplementaria + ":" + "ERROR "
					+ "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es mayor que "
					+ valorIvaVigente, Severidad.ERROR);
		}
		return resultado;
	}

	private String obtenerPorcentajePorFecha(String fechaRegistro) {
		String porcentajeAplicar = "0";
		// The first catalogue entry whose range contains the date wins, so overlapping ranges
		// resolve by catalogue order. With no match the rate "0" is returned, which makes the
		// expected tax zero and any monto above 0.02 an ERROR.
		for (PorcentajeIVADetalle porcentaje : porcentajes) {
			if (ResultadoUtils.between(porcentaje.getFechaInicio(),
					porcentaje.getFechaFin(), fechaRegistro)) {
				porcentajeAplicar = porcentaje.getPorcentaje();
				break;
			}
		}

		return porcentajeAplicar;

	}

}
