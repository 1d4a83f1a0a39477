/*
 * Checks the fields of a refund submission and reports each problem as a Critica that carries a
 * message and a severity. A check that passes returns null, an empty list or an empty map. The
 * constructor loads the tax-credit, customs-district, regime, IVA-rate and transaction-sequence
 * catalogs into fields once, and the catalog checks search those lists without regard to case. The
 * IVA amount checks pick a rate by registration date from the rate catalog, compute the expected
 * tax on the base, and grade the gap through shared helpers as ADVERTENCIA or ERROR. Static
 * helpers then pick out the ERROR Criticas from whatever the caller collected.
 */
package ec.gov.sri.dimm.deviva.validacion.servicio.impl;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.anexo.validacion.global.ValidacionesGlobales;
import ec.gov.sri.dimm.deviva.validacion.util.ResultadoUtils;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg.Regimen;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.CreditoTributario;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.TipoComprobante;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu.DistritoAduanero;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.sectra.SecuencialTransaccion;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva.PorcentajeIVADetalle;
import ec.gov.sri.rig.exception.ExcepcionServicio;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * The catalog fields are assigned only in the constructor and are read by the methods afterwards,
 * so one instance can check many records.
 */
public class ValidadorDevolucion {

    /**
     * Every Critica this class builds carries this code, whatever its severity, so only the
     * message text tells the checks apart.
     */
    private final int CODIGO_CRITICA = 1;
    
    /**
     * Bounds of the registration-date window, in day/month/year text, passed to
     * ResultadoUtils.between. Inside the window the percentage checks accept any amount between
     * two catalog rates instead of matching one rate.
     */
    private final String FECHA_IVA_14_INI = "31/05/2016";
    private final String FECHA_IVA_14_FIN = "31/05/2017";

    private AdministradorCatalogos catalogo;
    /**
     * codigosSustento serves both sustento checks, distritosAduanero the referendo check,
     * regimenes the regime check, porcentajes the rate lookup and secuenciales the
     * identification-type lookup.
     */
    private List<CreditoTributario> codigosSustento;
    private List<DistritoAduanero> distritosAduanero;
    private List<Regimen> regimenes;
    private List<PorcentajeIVADetalle> porcentajes;
    private List<SecuencialTransaccion> secuenciales;

    /**
     * Loads the catalogs once per instance. A load failure is raised as an ExcepcionServicio, so no
     * validator is built with a missing catalog.
     */
    public ValidadorDevolucion() {
        try {
            catalogo = new AdministradorCatalogos();
            codigosSustento = catalogo.loadCreditosTributarios();
            distritosAduanero = catalogo.loadDistritosAduaneros();
            regimenes = catalogo.loadCodigosRegimenes();
            porcentajes = catalogo.loadPorcentajeIva();
            secuenciales = catalogo.loadSecuencialesTransaccion();
        } catch (IOException e) {
            // Both failure types produce the same message, with the exception's text appended.
            throw new ExcepcionServicio("No se pudieron cargar los catalogos: " + e);
        } catch (JAXBException e) {
            throw new ExcepcionServicio("No se pudieron cargar los catalogos: " + e);
        }
    }

    /**
     * Only the lower bound of the year is checked, so any year from the fixed minimum upward
     * passes and returns null.
     */
    public Critica validarPeriodoInformadoAnio(int anio, String seccion) {
        if (anio < 2002) {
            return getCritica(CODIGO_CRITICA, seccion + ":ERROR 2002 en adelante a" + "ño máximo vigente", Severidad.ERROR);

        }
        return null;
    }

    /**
     * Uses the same bound as the two-argument form, but the message carries infoComplementaria and
     * says the registration date does not match the fiscal period.
     */
    public Critica validarPeriodoInformadoAnio(String infoComplementaria, int anio, String seccion) {
        if (anio < 2002) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR La fecha de registro no corresponde al periodo fiscal", Severidad.ERROR);

        }

        return null;
    }

    public Critica validarPeriodoInformadoMes(String infoComplementaria, String mes, String seccion) {

        // The period map is fetched from catalogo on every call, unlike the catalogs loaded once
        // in the constructor.
        Map<String, String> periodos = catalogo.loadPeriodos();

        // mes must equal a key exactly under String equality, so case and leading zeros matter.
        if (!periodos.containsKey(mes)) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR La fecha de registro no corresponde al periodo fiscal", Severidad.ERROR);
        }

        return null;

    }

    /**
     * fecha is split on slashes and read as day/month/year. Part 1 must equal mes and part 2 must
     * equal anio as text, ignoring case, so "05" and "5" differ. The month is checked first, and
     * either mismatch gives the same message. A fecha with fewer than three parts makes the index
     * access throw ArrayIndexOutOfBoundsException.
     */
    public Critica validarFecha(String infoComplementaria, String fecha, String mes, String anio, String seccion) {
        String[] elementos = fecha.split("/");
        if (elementos != null) {
            if (!mes.equalsIgnoreCase(elementos[1])) {
                return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR La fecha de registro " + fecha + " no corresponde al periodo fiscal " + mes + "/" + anio, Severidad.ERROR);
            }
            if (!anio.equalsIgnoreCase(elementos[2])) {
                return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR La fecha de registro " + fecha + " no corresponde al periodo fiscal " + mes + "/" + anio, Severidad.ERROR);
            }
        }

        return null;
    }

    /**
     * Warns when montoIva exceeds baseImponible, and equal values pass. Both must be non-null,
     * since compareTo is called on montoIva with baseImponible as argument. The message always
     * starts with COMPRAS.
     */
    public Critica validarMontoIva(String infoComplementaria, BigDecimal montoIva, BigDecimal baseImponible) {
        if (montoIva.compareTo(baseImponible) > 0) {
            return getCritica(CODIGO_CRITICA,
                    "COMPRAS: " + infoComplementaria + ": ADVERTENCIA El valor del IVA solicitado no puede ser mayor al monto IVA", Severidad.ADVERTENCIA);
        }
        return null;
    }

    /**
     * Makes the same comparison with the same ADVERTENCIA severity as validarMontoIva; only the
     * wording differs.
     */
    public Critica validarMontoIvaRango(String infoComplementaria, BigDecimal montoIva, BigDecimal baseImponible) {

        if (montoIva.compareTo(baseImponible) > 0) {
            return getCritica(CODIGO_CRITICA,
                    "COMPRAS: " + infoComplementaria + ":ADVERTENCIA El valor del Monto IVA no puede ser mayor a la base imponible", Severidad.ADVERTENCIA);
        }
        return null;
    }

    /**
     * Warns when the requested IVA is greater than montoIva, and an equal request passes.
     * validarIvaSolicitadoRango makes the same comparison but reports it as ERROR.
     */
    public Critica validarIvaSolicitado(String infoComplementaria, BigDecimal ivaSolicitado, BigDecimal montoIva, String seccion) {

        if (ivaSolicitado.compareTo(montoIva) > 0) {
            return getCritica(CODIGO_CRITICA,
                    "COMPRAS: " + infoComplementaria + ":ADVERTENCIA El valor del IVA solicitado para devolucion es mayor al monto de IVA actual ", Severidad.ADVERTENCIA);
        }
        return null;

    }

    public Critica validarIvaSolicitadoRango(String infoComplementaria, BigDecimal ivaSolicitado, BigDecimal montoIva, String seccion) {

        if (ivaSolicitado.compareTo(montoIva) > 0) {
            return getCritica(CODIGO_CRITICA,
                    "COMPRAS: " + infoComplementaria + ":ERROR El valor del IVA solicitado para devolucion es mayor al monto de iva actual ", Severidad.ERROR);
        }
        return null;

    }

    /**
     * A linear, case-insensitive search of the tax-credit catalog. i can only reach 1, because the
     * loop stops at the first match. An empty catalog makes every code invalid.
     */
    public Critica validarCodigoSustento(String infoComplementaria, String codigoSustento, String seccion) {
        int i = 0;
        for (CreditoTributario cre : codigosSustento) {
            if (cre.getCodigo().equalsIgnoreCase(codigoSustento)) {
                i++;
                break;
            }
        }

        if (i == 0) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El codigo de sustento " + codigoSustento + " no es valido", Severidad.ERROR);

        }

        return null;
    }

    /**
     * Uses the same search pattern over the customs-district catalog: a referendo code passes only
     * if some district has the same code, ignoring case.
     */
    public Critica validarCodigoReferendo(String infoComplementaria, String codigoReferendo, String seccion) {
        int i = 0;
        for (DistritoAduanero cre : distritosAduanero) {
            if (cre.getCodigo().equalsIgnoreCase(codigoReferendo)) {
                i++;
                break;
            }
        }
        if (i == 0) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El codigo de referendo " + codigoReferendo + " no es valido", Severidad.ERROR);

        }

        return null;
    }

    /**
     * Uses the same first-match search over the regime catalog, with the same rule that an empty
     * catalog rejects every code.
     */
    public Critica validarCodigoRegimen(String infoComplementaria, String codigoRegimen, String seccion) {

        int i = 0;
        for (Regimen cre : regimenes) {
            if (cre.getCodigo().equalsIgnoreCase(codigoRegimen)) {
                i++;
                break;
            }
        }
        if (i == 0) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El codigo de regimen " + codigoRegimen + " no es valido", Severidad.ERROR);

        }
        return null;
    }

    /**
     * j counts the catalog entries whose code matches codigoSustento, and i counts comprobante
     * matches only inside those entries. For example, if sustento 01 lists comprobantes 01 and 03,
     * comprobante 03 passes and 05 fails with the comprobante message. A sustento missing from the
     * catalog fails with the sustento message. An entry whose comprobante list is null counts
     * toward j but never raises i.
     */
    public Critica validarTipoComprobanteCodigoSustento(String infoComplementaria, String codigoComprobante, String codigoSustento, String seccion) {
        int i = 0;
        int j = 0;
        for (CreditoTributario cre : codigosSustento) {
            if (cre.getCodigo().equalsIgnoreCase(codigoSustento)) {
                if (cre.getTipoComprobante() != null) {
                    for (TipoComprobante tipo : cre.getTipoComprobante()) {
                        if (tipo.getCodigo().equalsIgnoreCase(codigoComprobante)) {
                            i++;
                        }
                    }
                }
                j++;
            }
        }
        // An unknown sustento is reported before the comprobante, so at most one Critica comes
        // back.
        if (j == 0) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El codigo de sustento  " + codigoSustento + " no es valido", Severidad.ERROR);
        }
        if (i == 0) {
            return getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El tipo de comprobante  " + codigoComprobante + " no es valido", Severidad.ERROR);
        }
        return null;
    }

    /**
     * Recomputes the check digit of a customs refrendo from its parts and compares it with
     * verificador; null means they match. disAduanero needs three digits, anio four (only the last
     * two are weighted), regimen two and correlativo six. Shorter strings or non-digits throw
     * inside the try and end in the catch block.
     */
    public Critica validaIva72(String anio, String disAduanero, String regimen, String correlativo, int verificador) {
        int digitoVerificador = 0;

        try {
            // Suma ponderada de los dígitos del refrendo, módulo 11
            digitoVerificador += (Integer.parseInt(disAduanero.substring(0, 1)) * 2);
            digitoVerificador += (Integer.parseInt(disAduanero.substring(1, 2)) * 3);
            digitoVerificador += (Integer.parseInt(disAduanero.substring(2, 3)) * 4);
            // The weights run 2,3,4 over the district, 5,6 over the last two digits of the year,
            // 7,8 over the regime, and 9,3,4,5,6,7 over the correlativo.
            digitoVerificador += (Integer.parseInt(anio.substring(2, 3)) * 5);
            digitoVerificador += (Integer.parseInt(anio.substring(3, 4)) * 6);
            digitoVerificador += (Integer.parseInt(regimen.substring(0, 1)) * 7);
            digitoVerificador += (Integer.parseInt(regimen.substring(1, 2)) * 8);
            digitoVerificador += (Integer.parseInt(correlativo.substring(0, 1)) * 9);
            digitoVerificador += (Integer.parseInt(correlativo.substring(1, 2)) * 3);
            digitoVerificador += (Integer.parseInt(correlativo.substring(2, 3)) * 4);
            digitoVerificador += (Integer.parseInt(correlativo.substring(3, 4)) * 5);
            digitoVerificador += (Integer.parseInt(correlativo.substring(4, 5)) * 6);
            digitoVerificador += (Integer.parseInt(correlativo.substring(5, 6)) * 7);

            // Worked example: district 123, year 0045, regime 10 and correlativo 000001 give 20,
            // then 50, then 57 and finally 84 in total. 84 mod 11 is 7, so verificador 7 passes.
            digitoVerificador %= 11;

            // A remainder of 10 cannot be written as one digit, so it is mapped to 1; a remainder
            // of 0 stays 0.
            if (digitoVerificador == 10) {
                digitoVerificador = 1;
            }

            if (verificador == digitoVerificador) {
                return null;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("ERROR 1. El refrendo (compuesto por Distrito Aduanero, A");
            sb.append("ño, Régimen y Correlativo) correspondiente a numero de refrendo ");
            sb.append(disAduanero + " - " + anio + " - " + regimen + " - " + correlativo + " - " + verificador);
            sb.append(" no es v");
            sb.append("álido");
            return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ERROR);

        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("ERROR 1. El refrendo (compuesto por Distrito Aduanero, A");
            sb.append("ño, Régimen y Correlativo) correspondiente a la Importacion");
            sb.append(" con el comprobante ");
            sb.append(disAduanero+" - "+anio+" - "+regimen+" - "+correlativo+" - "+verificador);
            sb.append(" no es correcto");
            return getCritica(CODIGO_CRITICA, sb.toString(), Severidad.ERROR);
        }

    }

    /**
     * The third digit picks the rule. Below 6 means a natural person, checked modulo 10 against
     * digit 10. 6 means public sector, checked modulo 11 against digit 9. 9 means a private
     * company, checked modulo 11 against digit 10. 7 and 8 are rejected at once. numero needs at
     * least ten characters, or thirteen in the public branch, or substring throws. An empty
     * returned list means the number is valid.
     */
    public List<Critica> validarCedula(String numero, String seccion) {

        List<Critica> criticas = new ArrayList<Critica>();

        Integer suma = 0;
        Integer residuo = 0;
        // Sociedad privada:
        boolean pri = false;
        // Sector público:
        boolean pub = false;
        // Persona natural:
        boolean nat = false;
        Integer numeroProvincias = 23;

        Integer modulo = 11;
        // Variable decimal asignada a cada número cédula.
        Integer p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0, p6 = 0, p7 = 0, p8 = 0, p9 = 0;

        // Pregunta si los dos primeros dígitos (código de la provincia) es
        // mayor que el número de provincias (23) guardado en la variable.
        if (Integer.valueOf(numero.substring(0, 2)) > numeroProvincias) {

            // A bad province code is recorded but does not stop the method, so the list can hold
            // it together with a check-digit error.
            criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El código de la provincia (dos primeros dígitos) es inválido", Severidad.ERROR));

        }
        // Separo los números.
        String d1 = numero.substring(0, 1), d2 = numero.substring(1, 2), d3 = numero.substring(2, 3), d4 = numero.substring(3, 4), d5 = numero
                .substring(4, 5), d6 = numero.substring(5, 6), d7 = numero.substring(6, 7), d8 = numero.substring(7, 8), d9 = numero.substring(
                        8, 9), d10 = numero.substring(9, 10);
        // Se trabaja con el tercer dígito.
        if ((Integer.parseInt(d3) == 7) || (Integer.parseInt(d3) == 8)) {
            // Third digits 7 and 8 end the check with this entry, added after any province error
            // already recorded.
            criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El tercer digito ingresado no es valido", Severidad.ERROR));
            return criticas;
        } // Si está entre 0 y 5
        else if (Integer.parseInt(d3) < 6) {
            nat = true;

            // Odd positions are doubled, and a product of 10 or more has 9 subtracted. So digit 6
            // becomes 12 and then 3, while digit 4 becomes 8.
            p1 = Integer.parseInt(d1) * 2;
            if (p1 >= 10) {
                p1 -= 9;
            }

            p2 = Integer.parseInt(d2) * 1;
            if (p2 >= 10) {
                p2 -= 9;
            }

            p3 = Integer.parseInt(d3) * 2;
            if (p3 >= 10) {
                p3 -= 9;
            }

            p4 = Integer.parseInt(d4) * 1;
            if (p4 >= 10) {
                p4 -= 9;
            }

            p5 = Integer.parseInt(d5) * 2;
            if (p5 >= 10) {
                p5 -= 9;
            }

            p6 = Integer.parseInt(d6) * 1;
            if (p6 >= 10) {
                p6 -= 9;
            }

            p7 = Integer.parseInt(d7) * 2;
            if (p7 >= 10) {
                p7 -= 9;
            }

            p8 = Integer.parseInt(d8) * 1;
            if (p8 >= 10) {
                p8 -= 9;
            }

            p9 = Integer.parseInt(d9) * 2;
            if (p9 >= 10) {
                p9 -= 9;
            }

            // Only the natural-person branch switches to modulo 10; the other two branches keep
            // the initial 11.
            modulo = 10;

        } // Si es igual a 6
        else if (Integer.parseInt(d3) == 6) {
            pub = true;

            p1 = Integer.parseInt(d1) * 3;
            p2 = Integer.parseInt(d2) * 2;
            p3 = Integer.parseInt(d3) * 7;
            p4 = Integer.parseInt(d4) * 6;
            p5 = Integer.parseInt(d5) * 5;
            p6 = Integer.parseInt(d6) * 4;
            p7 = Integer.parseInt(d7) * 3;
            p8 = Integer.parseInt(d8) * 2;
            // In the public-sector branch only eight digits are weighted, because the ninth is the
            // check digit, so p9 stays 0 in the sum.
            p9 = 0;

        } // Si es igual a 9
        else if (Integer.parseInt(d3) == 9) {
            pri = true;

            p1 = Integer.parseInt(d1) * 4;
            p2 = Integer.parseInt(d2) * 3;
            p3 = Integer.parseInt(d3) * 2;
            p4 = Integer.parseInt(d4) * 7;
            p5 = Integer.parseInt(d5) * 6;
            p6 = Integer.parseInt(d6) * 5;
            p7 = Integer.parseInt(d7) * 4;
            p8 = Integer.parseInt(d8) * 3;
            p9 = Integer.parseInt(d9) * 2;

        }

        // Natural-person example: weighted digits summing to 25 leave residue 5, so the check
        // digit is 10-5=5, while a sum of 30 gives check digit 0. In the modulo 11 branches a
        // residue of 1 yields 10, which no single digit can equal, so that number fails.
        suma = p1 + p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9;
        residuo = suma % modulo;

        // Si residuo=0, dig.ver.=0, caso contrario modulo - residuo.
        Integer digitoVerificador = residuo == 0 ? 0 : modulo - residuo;

        // Ahora comparamos el dígito verificador con el dígito correspondiente.

        if (pub) {

            if (digitoVerificador != Integer.parseInt(d9)) {

                criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El ruc de la empresa del sector público es incorrecto.", Severidad.ERROR));
                return criticas;
            }

            // Characters 10 to 13 must read 0001, so a public-sector number needs at least 13
            // characters; a 10-character one throws StringIndexOutOfBoundsException here.
            if (!numero.substring(9, 13).equalsIgnoreCase("0001")) {
                criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El ruc de la empresa del sector público debe terminar con 0001.", Severidad.ERROR));
                return criticas;
            }

        } else if (pri) {

            if (digitoVerificador != Integer.parseInt(d10)) {

                criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El ruc de la empresa del sector privado es incorrecto.", Severidad.ERROR));

                return criticas;

            }

            // A bare 10-digit number skips the suffix test. Longer numbers must carry 001 in
            // characters 11 to 13, so they need at least 13 characters.
            if (numero.length() > 10) {
                if (!numero.substring(10, 13).equalsIgnoreCase("001")) {
                    criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El ruc de la empresa del sector privado debe terminar con 001.", Severidad.ERROR));
                    return criticas;
                }
            }

        } else if (nat) {

            // Unlike the company branches, a wrong natural-person check digit does not return
            // early. The RUC suffix is still tested, so both errors can be listed.
            if (digitoVerificador != Integer.parseInt(d10)) {

                criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El número de cédula de la persona natural es incorrecto.", Severidad.ERROR));

            }
            if (numero.length() > 10) {
                if (!numero.substring(10, 13).equalsIgnoreCase("001")) {
                    criticas.add(getCritica(CODIGO_CRITICA, numero + ":" + seccion + ":" + "ERROR El ruc de la persona natural debe terminar con 001.", Severidad.ERROR));
                    return criticas;
                }
            }

        }

        return criticas;

    }

    /**
     * Maps tipoIdentificacion to an identification code through the sequence catalog, and an
     * unknown type yields one ERROR. For code R, the number first goes through
     * ValidacionesGlobales.validaIdentificacion, and a failure there returns a single entry.
     * Otherwise each message from ResultadoUtils.validarIdentificacion becomes one ERROR, and an
     * empty list means valid.
     */
    public List<Critica> validarIdentificacion(String infoComplementaria, String tipoIdentificacion, String identificacion, String seccion) {

        List<Critica> criticas = new ArrayList<Critica>();

        String codTipId = getCodigoTipoId(tipoIdentificacion);
        if (codTipId != null) {

            if (codTipId.trim().toUpperCase().equalsIgnoreCase("R")) {

                if (!ValidacionesGlobales.validaIdentificacion(codTipId.toCharArray()[0], identificacion)) {
                    criticas.add(getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El numero de identificación no es valido", Severidad.ERROR));
                    return criticas;
                }

            }

            List<String> errores = ResultadoUtils.validarIdentificacion(codTipId, identificacion);

            if (errores != null && !errores.isEmpty()) {
                for (String error : errores) {
                    criticas.add(getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR " + error, Severidad.ERROR));
                }
            } else {
                return criticas;
            }

        } else {
            criticas.add(getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El tipo de identificación " + tipoIdentificacion + " no es valido", Severidad.ERROR));
        }

        return criticas;

    }

    /**
     * Every Critica is stored under the caller's codigo, so each put replaces the last one. The
     * map therefore holds at most one entry: the last message that ResultadoUtils returned.
     */
    public Map<String, Critica> validarIdentificacion(String codigo, String infoComplementaria, String tipoIdentificacion, String identificacion, String seccion) {

        Map<String, Critica> criticas = new HashMap<String, Critica>();

        String codTipId = getCodigoTipoId(tipoIdentificacion);
        if (codTipId != null) {

            if (codTipId.trim().toUpperCase().equalsIgnoreCase("R")) {

                if (!ValidacionesGlobales.validaIdentificacion(codTipId.toCharArray()[0], identificacion)) {
                    criticas.put(codigo, getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El numero de identificación no es valido", Severidad.ERROR));
                    return criticas;
                }

            }

            List<String> errores = ResultadoUtils.validarIdentificacion(codTipId, identificacion);

            if (errores != null && !errores.isEmpty()) {
                for (String error : errores) {
                    criticas.put(codigo, getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR " + error, Severidad.ERROR));
                }
            } else {
                return criticas;
            }

        } else {
            criticas.put(codigo, getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR El tipo de identificación " + tipoIdentificacion + " no es valido", Severidad.ERROR));
        }

        return criticas;

    }

    /**
     * Returns null when the catalog is empty or has no entry for tipoId; callers report that
     * as an invalid identification type. tipoId must not be null while the catalog has entries,
     * since equalsIgnoreCase is called on it.
     */
    private String getCodigoTipoId(String tipoId) {
        if (this.secuenciales != null && !this.secuenciales.isEmpty()) {
            for (SecuencialTransaccion sec : this.secuenciales) {
                if (tipoId.equalsIgnoreCase(sec.getCodigo())) {
                    // The first sequence entry whose code matches wins, and later duplicates are
                    // ignored.
                    return sec.getCodigoIdentificacion();
                }
            }
        }
        return null;
    }

    /**
     * Returns null without checking when the rate catalog is empty. Outside the window, the rate
     * in force on fechaRegistro is applied. With base 100 at rate 12 the expected tax is 12.00, so
     * montoIva 11.99 warns as lower, 12.00 passes, 12.02 warns as higher and 12.05 is an ERROR.
     * Inside the window, validarValorIvaEntreRangoAnual decides.
     */
    public Critica validarMontoIvaPorcentaje(String infoComplementaria, String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible, String seccion) {

        Critica resultado = null;

        BigDecimal calculo;
        BigDecimal diferencia;
        int count = 0;

        if (porcentajes != null && !porcentajes.isEmpty()) {

            if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN, fechaRegistro)) {

                String porcentajeVigente = obtenerPorcentajePorFecha(fechaRegistro);
                // Dividing by 100 always gives a terminating decimal, so divide without a scale
                // does not throw here; a non-numeric rate string would throw
                // NumberFormatException. The product goes through
                // ResultadoUtils.formatoNumeroXBigDec with 2 and is re-parsed, so later
                // comparisons use that form.
                calculo = baseImponible.multiply(new BigDecimal(porcentajeVigente).divide(new BigDecimal(100)));
                calculo = new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(calculo, 2)));

                diferencia = montoIva.subtract(calculo);
                diferencia = new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(diferencia, 2)));

                count++;

                // A shortfall of any size, even 0.01, only warns; surpluses are graded more
                // strictly by the helper.
                if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ":" + "ADVERTENCIA " + "  El monto IVA registrado es menor que el calculado. Valor calculado " + calculo + " diferencia " + diferencia, Severidad.ADVERTENCIA);
                    return resultado;
                } else {
                    // The base and the rate are appended to infoComplementaria, so the message
                    // shows which values were used.
                    return validarDiferenciaRangoSuperior(infoComplementaria + " " + baseImponible + " " + porcentajeVigente, seccion, calculo, diferencia, baseImponible);
                }

            } //fecha dentro del periodo del IVA 14%
            else {

                // Inside the window, any non-null result from the range check is returned as the
                // verdict.
                resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva, infoComplementaria, seccion);

                if (resultado != null) {
                    return resultado;
                }

                count++;

                if (count == 0 && montoIva.compareTo(baseImponible.multiply(new BigDecimal("14").divide(new BigDecimal(100)))) > 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ": " + "  ERROR al validar el monto IVA " + montoIva + " con base imponible " + baseImponible + " porcentaje de IVA 14% con fecha " + fechaRegistro, Severidad.ERROR);
                    return resultado;
                }

            }

        }
        return null;
    }

    /**
     * Follows the same steps as validarMontoIvaPorcentaje: the same rate lookup, the same
     * normalization of the computed tax and the gap, and the same grading through the shared
     * helpers.
     */
    public Critica validarMontoIvaPorcentajeRango(String infoComplementaria, String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible, String seccion) {

        Critica resultado = null;

        BigDecimal calculo;
        BigDecimal diferencia;
        int count = 0;

        if (porcentajes != null && !porcentajes.isEmpty()) {

            if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN, fechaRegistro)) {

                String porcentajeVigente = obtenerPorcentajePorFecha(fechaRegistro);
                calculo = baseImponible.multiply(new BigDecimal(porcentajeVigente).divide(new BigDecimal(100)));
                calculo = new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(calculo, 2)));

                diferencia = montoIva.subtract(calculo);
                diferencia = new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(diferencia, 2)));

                count++;

                if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ":" + "ADVERTENCIA " + "  El monto IVA registrado es menor que el calculado. Valor calculado " + calculo + " diferencia " + diferencia, Severidad.ADVERTENCIA);
                    return resultado;
                } else {
                    resultado = validarDiferenciaRangoSuperior(infoComplementaria + " " + baseImponible + " " + porcentajeVigente, seccion, calculo, diferencia, baseImponible);
                    return resultado;
                }

            } //fecha dentro del periodo del IVA 14%
            else {

                resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva, infoComplementaria, seccion);

                if (resultado != null) {
                    return resultado;
                }

                count++;

                if (count == 0 && montoIva.compareTo(baseImponible.multiply(new BigDecimal("12").divide(new BigDecimal(100)))) > 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ": " + "  ERROR El monto IVA registrado no es igual al calculado: " + montoIva, Severidad.ADVERTENCIA);
                    return resultado;

                }

            }

        }
        return null;

    }

    /**
     * The flow is the same again, except that the computed tax is normalized through
     * redondearCalculo, which wraps the ResultadoUtils call the other two variants write inline.
     */
    public Critica validarMontoIvaPorcentajeRangoGlobal(String infoComplementaria, String fechaRegistro, BigDecimal montoIva, BigDecimal baseImponible, String seccion) {

        Critica resultado = null;

        BigDecimal calculo;
        BigDecimal diferencia;
        int count = 0;

        if (porcentajes != null && !porcentajes.isEmpty()) {

            if (!ResultadoUtils.between(FECHA_IVA_14_INI, FECHA_IVA_14_FIN, fechaRegistro)) {

                String porcentajeVigente = obtenerPorcentajePorFecha(fechaRegistro);
                calculo = baseImponible.multiply(new BigDecimal(porcentajeVigente).divide(new BigDecimal(100)));
                calculo = redondearCalculo(calculo);

                diferencia = montoIva.subtract(calculo);
                diferencia = new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(diferencia, 2)));

                count++;

                if (diferencia.compareTo(BigDecimal.ZERO) < 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ":" + "ADVERTENCIA " + "  El monto IVA registrado es menor que el calculado. Valor calculado " + calculo + " diferencia " + diferencia, Severidad.ADVERTENCIA);
                    return resultado;
                } else {
                    return validarDiferenciaRangoSuperior(infoComplementaria + " " + baseImponible + " " + porcentajeVigente, seccion, calculo, diferencia, baseImponible);
                }

            } //fecha dentro del periodo del IVA 14%
            else {

                resultado = validarValorIvaEntreRangoAnual(baseImponible, montoIva, infoComplementaria, seccion);

                if (resultado != null) {
                    return resultado;
                }

                count++;

                if (count == 0 && montoIva.compareTo(baseImponible.multiply(new BigDecimal("14").divide(new BigDecimal(100)))) > 0) {
                    resultado = getCritica(CODIGO_CRITICA,
                            seccion + ":" + infoComplementaria + ": " + "  ERROR El monto IVA registrado no es igual al calculado: " + montoIva, Severidad.ADVERTENCIA);
                    return resultado;

                }

            }

        }
        return null;

    }

    //Métodos auxiliares
    public static boolean validarSeveridadError(Collection<Critica> criticas) {
        if (criticas != null && !criticas.isEmpty()) {
            int cont = 0;
            for (Critica critica : criticas) {
                if (critica.getSeveridad().toString().equalsIgnoreCase(Severidad.ERROR.toString())) {
                    cont++;
                }
            }
            if (cont == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the ERROR Criticas, in iteration order. A null or empty input yields an empty
     * list rather than null.
     */
    public static List<Critica> validarSeveridadErrorCompras(Collection<Critica> criticas) {
        List<Critica> errores = new ArrayList<Critica>();
        if (criticas != null && !criticas.isEmpty()) {
            for (Critica critica : criticas) {
                if (critica.getSeveridad().toString().equalsIgnoreCase(Severidad.ERROR.toString())) {
                    errores.add(critica);
                }
            }
            return errores;
        }
        return errores;
    }

    /**
     * The map overload reads values through the key set, so the result follows the map's own
     * iteration order and drops the keys.
     */
    public static List<Critica> validarSeveridadErrorCompras(Map<String, Critica> criticas) {
        List<Critica> errores = new ArrayList<Critica>();
        if (criticas != null && !criticas.isEmpty()) {
            Set<String> criticasSet = criticas.keySet();
            for (String critica : criticasSet) {
                Critica local = criticas.get(critica);

                if (local.getSeveridad().toString().equalsIgnoreCase(Severidad.ERROR.toString())) {
                    errores.add(local);
                }
            }
            return errores;
        }
        return errores;
    }

    /**
     * Creates a fresh Critica on every call and sets its code, message and severity, so no two
     * results share an instance.
     */
    private Critica getCritica(int codigoCritica, String mensaje, Severidad severidad) {
        Critica critica = new Critica();
        critica.setCodigoError(codigoCritica);
        critica.setDescripcion(mensaje);
        critica.setSeveridad(severidad);
        return critica;
    }

    /**
     * Works out the tax at the rates in force on the two fixed dates below, each rounded. An
     * amount below the earlier-date tax warns; otherwise its gap over the later-date tax is
     * graded. If the catalog gave 10 and 15 on base 100, amounts from 10.00 to 15.00 pass, 9.99
     * warns, 15.02 warns and 15.03 is an ERROR.
     */
    private Critica validarValorIvaEntreRangoAnual(BigDecimal baseImponible, BigDecimal montoIva, String infoComplementaria, String seccion) {
        Critica resultado = null;
        String porcentajePrevio = obtenerPorcentajePorFecha("30/05/2016");

        String porcentajeVigente = obtenerPorcentajePorFecha("02/06/2016");

        BigDecimal valorIvaPrevio = BigDecimal.ZERO;
        BigDecimal valorIvaVigente = BigDecimal.ZERO;
        BigDecimal diferencia = BigDecimal.ZERO;
        valorIvaPrevio = redondearCalculo(baseImponible.multiply(new BigDecimal(porcentajePrevio).divide(new BigDecimal(100))));
        valorIvaVigente = redondearCalculo(baseImponible.multiply(new BigDecimal(porcentajeVigente).divide(new BigDecimal(100))));

        diferencia = montoIva.subtract(valorIvaVigente);
        // The gap is normalized like the taxes, so the 0.02 threshold in the helper compares
        // two-decimal values.
        diferencia = redondearCalculo(diferencia);

        if (montoIva.compareTo(valorIvaPrevio) < 0) {
            resultado = getCritica(CODIGO_CRITICA,
                    seccion + ":" + infoComplementaria + ":" + "ADVERTENCIA " + "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es menor que: " + valorIvaPrevio, Severidad.ADVERTENCIA);
        } else {
            resultado = validarDiferenciaRangoSuperior(infoComplementaria, seccion, valorIvaVigente, diferencia, baseImponible);
        }

        return resultado;
    }

    /**
     * Grades how far a computed tax is exceeded. A zero or negative gap returns null, a surplus up
     * to 0.02 inclusive is an ADVERTENCIA, and anything larger is an ERROR. valorIvaVigente is
     * used only in the message.
     */
    private Critica validarDiferenciaRangoSuperior(String infoComplementaria, String seccion, BigDecimal valorIvaVigente, BigDecimal diferencia, BigDecimal baseImponible) {
        Critica resultado = null;
        if (diferencia.compareTo(BigDecimal.ZERO) > 0 && diferencia.compareTo(new BigDecimal("0.02")) <= 0) {
            resultado = getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ADVERTENCIA " + "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es mayor que " + valorIvaVigente, Severidad.ADVERTENCIA);
        } else if (diferencia.compareTo(BigDecimal.ZERO) > 0 && diferencia.compareTo(new BigDecimal("0.02")) > 0) {
            resultado = getCritica(CODIGO_CRITICA, seccion + ":" + infoComplementaria + ":" + "ERROR " + "  El monto IVA registrado no se encuentra entre el rango valido calculado. Es mayor que " + valorIvaVigente, Severidad.ERROR);
        }

        return resultado;

    }

    /**
     * Returns the rate of the first catalog entry whose date range contains fechaRegistro, as
     * text, or "0" when none does. With "0" the expected tax is zero, so any positive montoIva is
     * graded as above it.
     */
    private String obtenerPorcentajePorFecha(String fechaRegistro) {
        String porcentajeAplicar = "0";

        for (PorcentajeIVADetalle porcentaje : porcentajes) {

            if (ResultadoUtils.between(porcentaje.getFechaInicio(), porcentaje.getFechaFin(), fechaRegistro)) {
                porcentajeAplicar = porcentaje.getPorcentaje();
                break;
            }

        }

        return porcentajeAplicar;

    }

    /**
     * The value goes through ResultadoUtils.formatoNumeroXBigDec with 2, is turned back into text
     * by bigDecimalToString and is re-parsed. Results are therefore exactly what that formatter
     * prints.
     */
    private BigDecimal redondearCalculo(BigDecimal valor) {

        return new BigDecimal(ResultadoUtils.bigDecimalToString(ResultadoUtils.formatoNumeroXBigDec(valor, 2)));

    }

}
