/*
 * Declares the service behind an IVA refund request: it validates a request file or a parsed
 * DevIvaXmlDevIva into Critica lists or maps, stores the request as a header row
 * (Devivacontribuyente), one row per purchase (Devivacompras) and an import row
 * (Devivaimportaciones) under a shared idFormulario, edits, marks or deletes those rows, and
 * rebuilds a DevIvaXmlDevIva from them. The save methods hand back the idFormulario that every
 * later load, edit, delete and rebuild call takes. A request must therefore be saved before any of
 * its rows can be handled.
 */
package ec.gov.sri.dimm.deviva.servicios;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.devolucion.iva.anexo.v01.ComprasType;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleImportacionesType;
import ec.gov.sri.dimm.deviva.model.DevIvaType;
import ec.gov.sri.dimm.deviva.model.ImportacionesActivosFijosType;
import ec.gov.sri.dimm.deviva.model.ImportacionesBienesType;
import ec.gov.sri.dimm.deviva.model.ImportacionesType;
import ec.gov.sri.dimm.deviva.persistencia.Devivacompras;
import ec.gov.sri.dimm.deviva.persistencia.Devivacontribuyente;
import ec.gov.sri.dimm.deviva.persistencia.Devivaimportaciones;
import ec.gov.sri.dimm.deviva.persistencia.Seqdeviva;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlCompras;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDetalleCompras;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportaciones;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * Servicio de solicitudes de devolucion de IVA: validacion, almacenamiento y reconstruccion del
 * documento.
 */
public interface ServicioDevolucionIva {

	Devivacontribuyente loadDevivaContribuyenteByPK(Devivacontribuyente contribuyente);

	List<Devivacontribuyente> loadDevivaContribuyente();

	/**
	 * Null fields of the filter leave that criterion out. The tests expect rows in numeric
	 * idRegistro order, and null rather than an empty list when nothing matches.
	 */
	List<Devivacompras> loadDevivacompras(Devivacompras compras);

	Devivacompras loadDevivacomprasLazy(Devivacompras compras, DevIvaXmlDetalleCompras detalle);

	List<Devivaimportaciones> loadDevivaImportaciones(Devivaimportaciones importacion);

	Devivaimportaciones loadDevivaImportacionesByReferendo(Devivaimportaciones importacion);

	Collection<Critica> validateFullXML(InputStream is);

	/**
	 * Returns the new idFormulario as text; in a fresh database, two saves return 1 and then 2.
	 */
	String guardarSolicitudDevolucionIva(InputStream is) throws JAXBException;

	/**
	 * Rows with an entry in the matching map are stored with validado NVA and the rest with VAL.
	 * Either map may be null, and when the request has no importaciones no import row is kept.
	 */
	String guardarSolicitudDevolucionIva(DevIvaXmlDevIva dev, Map<String, Critica> criticasImportacion, Map<String, Critica> criticasCompras) throws JAXBException;

	/**
	 * Keeps the idFormulario and returns it, replacing the stored purchase rows instead of adding
	 * to them.
	 */
	String actualizarSolicitudDevolucionIva(DevIvaType dev, String idFormulario) throws JAXBException;

	void guardarDetalleCompras(String idFormulario, String idRegistro, DetalleComprasType compra) throws JAXBException;

	void guardarDetalleCompras(String idFormulario, String idRegistro, DetalleComprasType compra, String seleccion) throws JAXBException;

	Devivacompras guardarDetalleComprasRetorno(String idFormulario, String idRegistro, DetalleComprasType compra, String seleccion) throws JAXBException;

	/**
	 * Changes only seleccion; getDevolucionesIvaXml rebuilds only the purchases marked true.
	 */
	void guardarDetalleComprasCheck(String idFormulario, String idRegistro, String seleccion) throws JAXBException;

	void guardarContribuyente(String idFormulario, String ruc, String fechaModificacion);

	void guardarDetalleImportaciones(String idFormulario, String idRegistro, ImportacionesActivosFijosType activos, ImportacionesBienesType bienes) throws JAXBException;

	void guardarDetalleImportaciones(String idFormulario, String idRegistro, ImportacionesActivosFijosType activos, ImportacionesBienesType bienes, String seleccion) throws JAXBException;

	void guardarDetalleImportacionesCheck(String idFormulario, String idRegistro, String seleccion) throws JAXBException;

	/**
	 * Deletion here and in the two methods below is logical: deleted rows drop out of the list
	 * loads.
	 */
	void eliminarDetalleImportaciones(String idFormulario, String idRegistro);

	void eliminarDetalleCompras(String idFormulario, String idRegistro);

	/**
	 * A deleted header can still be loaded by key, and it then has estado DEL.
	 */
	void eliminarContribuyente(String idFormulario);

	Seqdeviva getSequenciaDevolucion();

	List<Critica> getCriticas(DevIvaXmlDevIva devIva);

	List<Critica> getCriticasCompras(DevIvaXmlDevIva devIva, ComprasType compras, ValidadorDevolucion validador);

	Map<String, Critica> getCriticasComprasMap(DevIvaXmlDevIva devIva, ComprasType compras, ValidadorDevolucion validador);

	List<Critica> getCriticasComprasGenArc(DevIvaXmlDevIva devIva, DevIvaXmlCompras compras, ValidadorDevolucion validador);

	List<Critica> getCriticasComprasRango(String mes, String anio, DetalleComprasType detalle, ValidadorDevolucion validador);

	List<Critica> getCriticasImportaciones(DevIvaXmlDevIva devIva, ImportacionesType importaciones, ValidadorDevolucionImportacion validador);

	Map<String, Critica> getCriticasImportacionesMap(DevIvaXmlDevIva devIva, ImportacionesType importaciones, ValidadorDevolucionImportacion validador);

	List<Critica> getCriticasImportacionesGenArc(DevIvaXmlDevIva devIva, DevIvaXmlImportaciones importaciones, ValidadorDevolucionImportacion validador);

	List<Critica> getCriticaCompra(DetalleComprasType detalle, String mes, String anio, ValidadorDevolucion validador);

	List<Critica> getCriticaImportacion(DetalleImportacionesType detalle, String mes, String anio, ValidadorDevolucionImportacion validador);

	List<Critica> getCriticaImportacionRango(DetalleImportacionesType detalle, String mes, String anio, ValidadorDevolucionImportacion validador);

	/**
	 * Includes only purchases whose seleccion is true. If the import row was deleted, the section
	 * is still present and its goods montoIva is zero.
	 */
	DevIvaXmlDevIva getDevolucionesIvaXml(String idFormulario);

	/**
	 * Revalidates only purchases not stored as VAL, so a row saved as valid is not checked again.
	 */
	List<Critica> validarCriticasGuardarArchivo(DevIvaXmlDevIva devIva);

	/**
	 * Returns every stored purchase, marked or not, through DevIvaXmlCompras.getDetalleComprasXml.
	 */
	DevIvaXmlDevIva getComprasSection(String idFormulario);

	DevIvaXmlDevIva getImportacionesSection(String idFormulario);
}
