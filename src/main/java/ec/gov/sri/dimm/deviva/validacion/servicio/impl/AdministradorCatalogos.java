/*
 * Reads fixed catalog XML files from resource paths under catalogos/ and turns each into a list of
 * bound objects through XMLBindingFactory.unmarshall, with one loader per catalog. Each loader
 * returns the catalog's entry list, or null when the unmarshalled root or its list is null.
 * Nothing is cached, so every call opens and parses the file again. loadPeriodos builds a
 * month-code map in code. Two lookup helpers translate between code and description in a list of
 * CreditoTributario entries, such as the list loadCreditosTributarios returns.
 */
package ec.gov.sri.dimm.deviva.validacion.servicio.impl;

import ec.gov.sri.dimm.deviva.validacion.util.ResourceUtils;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg.CodigosRegimenes;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.codreg.Regimen;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.CreditoTributario;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.cretri.CreditosTributarios;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu.CodigosDistritoAduanero;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.disadu.DistritoAduanero;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.sectra.SecuencialTransaccion;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.sectra.SecuencialesTransaccion;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipcom.TipoComprobante;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipcom.TiposComprobantes;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipidf.Identificacion;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipidf.TiposIdentificcion;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva.PorcentajeIVADetalle;
import ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva.Porcentajeiva;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class AdministradorCatalogos {


    /**
     * Loading and binding errors reach the caller as the declared IOException or JAXBException.
     * Callers must also handle a null return, since a null root or a null list gives null instead
     * of a list; every loader below follows this pattern.
     */
    public List<DistritoAduanero> loadDistritosAduaneros()throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/codigosDistritoAduanero.xml");
        // If the unmarshalled object is not a CodigosDistritoAduanero, the cast throws
        // ClassCastException; each loader casts to its own root type the same way.
        CodigosDistritoAduanero distritos = (CodigosDistritoAduanero)XMLBindingFactory.unmarshall(CodigosDistritoAduanero.class,inputStream);
        if(distritos != null && distritos.getDistritoAduanero() != null) {
            return distritos.getDistritoAduanero();
        }
        return null;
    }

    public List<SecuencialTransaccion> loadSecuencialesTransaccion()throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/secuencialesTransacciones.xml");
        SecuencialesTransaccion secuenciales = (SecuencialesTransaccion)XMLBindingFactory.unmarshall(SecuencialesTransaccion.class,inputStream);
        if(secuenciales != null && secuenciales.getSecuencialTransaccion() != null) {
            return secuenciales.getSecuencialTransaccion();
        }
        return null;
    }

    public List<Regimen> loadCodigosRegimenes()throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/codigosRegimen.xml");
        CodigosRegimenes codigosRegimenes = (CodigosRegimenes)XMLBindingFactory.unmarshall(CodigosRegimenes.class,inputStream);
        if (codigosRegimenes != null && codigosRegimenes.getRegimen() != null) {
            return codigosRegimenes.getRegimen();
        }
        return null;
    }

    public List<CreditoTributario> loadCreditosTributarios()throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/creditosTributarios.xml");
        CreditosTributarios codigos = (CreditosTributarios) XMLBindingFactory.unmarshall(CreditosTributarios.class,inputStream);
        if (codigos != null && codigos.getCreditoTributario() != null) {
            return codigos.getCreditoTributario();
        }
        return null;
    }

    public List<TipoComprobante> loadTiposComprobante() throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/tiposComprobantes.xml");
        TiposComprobantes codigos = (TiposComprobantes) XMLBindingFactory.unmarshall(TiposComprobantes.class,inputStream);
        if (codigos != null && codigos.getTipoComprobante() != null) {
            return codigos.getTipoComprobante();
        }
        return null;
    }

    public List<Identificacion> loadTiposIdentificacion() throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/tiposIdentificacion.xml");
        TiposIdentificcion codigos = (TiposIdentificcion)XMLBindingFactory.unmarshall(TiposIdentificcion.class,inputStream);
        if (codigos != null && codigos.getIdentificacion() != null) {
            return codigos.getIdentificacion();
        }
        return null;
    }

    /**
     * Returns the IVA percentage detail entries from porcentajeIVA.xml, under the same null rule
     * as the other loaders.
     */
    public List<PorcentajeIVADetalle> loadPorcentajeIva()throws IOException, JAXBException{

        InputStream inputStream = ResourceUtils.loadStream("catalogos/porcentajeIVA.xml");
        Porcentajeiva codigos = (Porcentajeiva) XMLBindingFactory.unmarshall(Porcentajeiva.class,inputStream);
        if (codigos != null && codigos.getPorcentajeIVADetalle() != null) {
            return codigos.getPorcentajeIVADetalle();
        }
        return null;
    }

    /**
     * Maps the two-digit month codes 01 to 12 to Spanish month names. A new HashMap is built on
     * each call, so a caller can change it without affecting other calls. Its iteration order is
     * not month order.
     */
    public Map<String, String> loadPeriodos() {
        Map<String,String> periodos = new HashMap<String, String>();
        periodos.put("01","Enero");
        periodos.put("02","Febrero");
        periodos.put("03","Marzo");
        periodos.put("04","Abril");
        periodos.put("05","Mayo");
        periodos.put("06","Junio");
        periodos.put("07","Julio");
        periodos.put("08","Agosto");
        periodos.put("09","Septiembre");
        periodos.put("10","Octubre");
        periodos.put("11","Noviembre");
        periodos.put("12","Diciembre");

        return periodos;
    }

    /**
     * Scans the list for the first entry whose description matches, ignoring case, and returns
     * that entry's code; a null list or no match gives null. Each entry needs a non-null
     * description, because equalsIgnoreCase is called on it, while a null descripcion argument
     * simply never matches.
     */
    public String getCodigoTiposComprobante(String descripcion, List<CreditoTributario> comprobantes){
        if(comprobantes != null){
            for(CreditoTributario comprobante : comprobantes){
                if(comprobante.getDescripcion().equalsIgnoreCase(descripcion)){
                    return comprobante.getCodigo();
                }
            }
        }
        return null;
    }

    /**
     * Does the reverse of getCodigoTiposComprobante: it finds the first entry whose code matches
     * codigoSustento, ignoring case, and returns its description. A null list or no match gives
     * null, and entry codes must be non-null for the same reason.
     */
    public String getDescripcionCodigoSustento(String codigoSustento, List<CreditoTributario> comprobantes){
        if(comprobantes != null){
            for(CreditoTributario com : comprobantes){
                if(com.getCodigo().equalsIgnoreCase(codigoSustento)) {
                    return com.getDescripcion();
                }
            }
        }
        return null;
    }

}
