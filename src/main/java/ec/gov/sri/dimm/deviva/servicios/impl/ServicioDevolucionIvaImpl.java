/*
 * Stores and reads back a form made of a header row (Devivacontribuyente), one purchase row per
 * purchase detail (Devivacompras) and at most one imports row (Devivaimportaciones), all sharing
 * one form id, and runs validators that turn each form into Critica results. A new form first
 * takes its id from a counter row through getSequenciaDevolucion, then saves the header, then the
 * detail rows, all on the session from getSession(). Detail rows keep their data as XML text that
 * the load methods parse back with XMLBindingFactory into transient objects, which the section
 * builders then copy into the XML model. Rows are never removed: deleting sets the state to DEL,
 * and every detail load filters on ACT. Critica results come back either as lists or as maps keyed
 * per detail, and the save methods that take maps read those keys to mark each row VAL or NVA.
 */
package ec.gov.sri.dimm.deviva.servicios.impl;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.devolucion.iva.anexo.v01.ComprasType;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleImportacionesType;
import ec.gov.sri.dimm.deviva.model.DevIvaType;
import ec.gov.sri.dimm.deviva.model.ImportacionesActivosFijosType;
import ec.gov.sri.dimm.deviva.model.ImportacionesBienesType;
import ec.gov.sri.dimm.deviva.model.ImportacionesType;
import ec.gov.sri.dimm.deviva.persistencia.Devivacompras;
import ec.gov.sri.dimm.deviva.persistencia.DevivacomprasId;
import ec.gov.sri.dimm.deviva.persistencia.Devivacontribuyente;
import ec.gov.sri.dimm.deviva.persistencia.DevivacontribuyenteId;
import ec.gov.sri.dimm.deviva.persistencia.Devivaimportaciones;
import ec.gov.sri.dimm.deviva.persistencia.DevivaimportacionesId;
import ec.gov.sri.dimm.deviva.persistencia.Seqdeviva;
import ec.gov.sri.dimm.deviva.persistencia.SeqdevivaId;
import ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva;
import ec.gov.sri.dimm.deviva.util.Common;
import ec.gov.sri.dimm.deviva.util.Comparador;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidacionSchema;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion;
import ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportaciones;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportacionesActivos;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlImportacionesBienes;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlCompras;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDetalleCompras;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.xml.sax.SAXException;

/**
 * Holds no state besides constants. All persistence goes through getSession() inherited from
 * HibernateDaoSupport, which needs its SessionFactory set before any method here runs.
 */
public class ServicioDevolucionIvaImpl extends HibernateDaoSupport implements ServicioDevolucionIva {

	/**
	 * Key of the single counter row that getSequenciaDevolucion reads and advances to number new
	 * forms.
	 */
	private final String SEQUENCIA_DEVIVA = "DEVIVA";
	/**
	 * Section label passed to the purchase validators.
	 */
	private final String SECCION_COMPRAS = "COMPRAS";
	/**
	 * Section label for imports; it is also the only key getCriticasImportacionesMap writes, the
	 * key the map-based imports saver tests for, and the value stored in that row's ruc column.
	 */
	private final String SECCION_IMPORTACIONES = "IMPORTACIONES";
	/**
	 * Every detail load filters on this state, and every save or check method sets it again, which
	 * also brings back a row earlier marked DEL.
	 */
	private final String ESTADO_ACTIVO = "ACT";
	/**
	 * Set by the eliminar methods: rows marked this way remain in the table but drop out of the
	 * ACT-filtered loads.
	 */
	private final String ESTADO_ELIMINADO = "DEL";
	/**
	 * Charset of the XML text stored in the detail rows, the one its declaration names.
	 */
	private final Charset CHARSET_XML = Charset.forName(XMLBindingFactory.JAXB_ENCODING);
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#loadDevivaContribuyenteByPK(ec.gov.sri.dimm.deviva.persistencia.Devivacontribuyente)
	 */
	public Devivacontribuyente loadDevivaContribuyenteByPK(Devivacontribuyente contribuyente) {
		// Matches on idFormulario alone, ignoring the ruc half of the composite key, and does not
		// filter on state, so a header marked DEL is still returned. It returns null when no row
		// matches, and uniqueResult throws NonUniqueResultException if two headers share the form
		// id.
		final Query qry = getSession().createQuery(
		"from Devivacontribuyente o where o.id.idFormulario=:id");
		qry.setParameter("id", contribuyente.getId().getIdFormulario());

		return (Devivacontribuyente) qry.uniqueResult();
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#loadDevivaContribuyente()
	 */
	public List<Devivacontribuyente> loadDevivaContribuyente() {
		// Returns every ACT header across all forms, with no ordering requested.
		final Query qry = getSession().createQuery(
		"from Devivacontribuyente o where o.estado=:estado");
		qry.setParameter("estado", ESTADO_ACTIVO);
		return (List<Devivacontribuyente>) qry.list();
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#loadDevivacompras(ec.gov.sri.dimm.deviva.persistencia.Devivacompras)
	 */
	public List<Devivacompras> loadDevivacompras(Devivacompras compras) {
		
		// The HQL grows with optional ruc and seleccion clauses; the same null checks below decide
		// which parameters are bound, so the two sets of checks must stay in step or Hibernate
		// fails on an unbound or unknown parameter.
		StringBuffer query = new StringBuffer("select o from Devivacompras o where o.id.idFormulario=:id and o.estado=:estado ");
		if(compras.getRuc()!=null) {
			query.append(" and o.ruc=:ruc ");
		}
		if(compras.getSeleccion()!=null) {
			query.append(" and o.seleccion=:seleccion ");
		}
		
		final Query qry = getSession().createQuery(query.toString());
		qry.setString("id", compras.getId().getIdFormulario());		
		qry.setParameter("estado", ESTADO_ACTIVO);
		if(compras.getRuc()!=null){
			qry.setString("ruc", compras.getRuc());
		}		
		if(compras.getSeleccion()!=null){
			qry.setString("seleccion", compras.getSeleccion());
		}
				
		List<Devivacompras> detalleCompras = (List<Devivacompras>)qry.list();
		// Comparador is asked to sort on getId().getIdRegistro in ascending integer order.
		// Registro ids are the string forms of a list index ("0", "1", …, "10"), so this order
		// follows the position of each detail in the saved list.
		Comparador comparador = new Comparador("getId.getIdRegistro","asc","integer");
		Collections.sort(detalleCompras,comparador);
		
		// Returns null rather than an empty list when no row matches.
		return completarComprasXmlInfo(detalleCompras);
	}
	
	/**
	 * Looks up a single row by its full key (form and registro) plus any filters. Unlike
	 * loadDevivacompras, it does not parse the stored XML for each row.
	 */
	public Devivacompras loadDevivacomprasLazy(Devivacompras compras, DevIvaXmlDetalleCompras detalle) {
		
		StringBuffer query = new StringBuffer("select o from Devivacompras o where o.id.idFormulario=:id and o.id.idRegistro=:idRegistro and o.estado=:estado");
		if(compras.getRuc()!=null) {
			query.append(" and o.ruc=:ruc ");
		}
		if(compras.getSeleccion()!=null) {
			query.append(" and o.seleccion=:seleccion ");
		}
		
		final Query qry = getSession().createQuery(query.toString());
		qry.setString("id", compras.getId().getIdFormulario());
		qry.setString("idRegistro", compras.getId().getIdRegistro());
		qry.setParameter("estado", ESTADO_ACTIVO);
		if(compras.getRuc()!=null){
			qry.setString("ruc", compras.getRuc());
		}		
		if(compras.getSeleccion()!=null){
			qry.setString("seleccion", compras.getSeleccion());
		}
				
		// Found only when the row is ACT and matches any ruc or seleccion filter given, else null.
		// The supplied detail is attached as it is, without reading the stored XML.
		Devivacompras detalleCompra = (Devivacompras)qry.uniqueResult();
		if(detalleCompra != null) {
			detalleCompra.setXmlDetalleCompras(detalle);
		}
		return detalleCompra;		
	}
	
	/**
	 * Fills the transient parsed detail of each row in place from its campoXml column and returns
	 * the same list instance. Rows whose XML is null keep whatever parsed detail they already had.
	 */
	private List<Devivacompras> completarComprasXmlInfo(List<Devivacompras> detalleCompras) {
		
		if(detalleCompras != null && !detalleCompras.isEmpty()) {			
			
			Iterator<Devivacompras> it = detalleCompras.iterator();
			Devivacompras elemento = null;
			while(it.hasNext()) {
				elemento = it.next();
				String xml = elemento.getCampoXml();
				if(xml != null) {
					try{
						// The stored XML declares XMLBindingFactory.JAXB_ENCODING, so its bytes are
						// taken in that charset.
						elemento.setXmlDetalleCompras((DevIvaXmlDetalleCompras) XMLBindingFactory.unmarshall(DevIvaXmlDetalleCompras.class, new ByteArrayInputStream(xml.getBytes(CHARSET_XML))));
					} catch(JAXBException e) {
						// A parse failure is printed and skipped, so one unreadable row does not
						// stop the rest; that row is returned without its parsed detail set.
						e.printStackTrace();
					}
				}	
			}
			return detalleCompras;
		}
		// Null or empty input yields null, so callers that iterate must check for null first.
		return null;		
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#loadDevivaImportaciones(ec.gov.sri.dimm.deviva.persistencia.Devivaimportaciones)
	 */
	public List<Devivaimportaciones> loadDevivaImportaciones(Devivaimportaciones importacion) {
		
		// Unlike the purchase query, this one takes no ruc or seleccion filter: every ACT imports
		// row of the form is returned.
		StringBuffer query = new StringBuffer("from Devivaimportaciones o where o.id.idFormulario=:id and o.estado=:estado ");
		
		final Query qry = getSession().createQuery(query.toString());
		qry.setString("id", importacion.getId().getIdFormulario());		
		qry.setParameter("estado", ESTADO_ACTIVO);				
		
		List<Devivaimportaciones> detalleImportaciones = (List<Devivaimportaciones>)qry.list();
		// Sorting is skipped on an empty result, which completarImportacionesXmlInfo then turns
		// into null anyway.
		if(detalleImportaciones != null && !detalleImportaciones.isEmpty()) {
			Comparador comparador = new Comparador("getId.getIdRegistro","asc","integer");
			Collections.sort(detalleImportaciones,comparador);
		}		
		
		return completarImportacionesXmlInfo(detalleImportaciones);
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#loadDevivaImportacionesByReferendo(ec.gov.sri.dimm.deviva.persistencia.Devivaimportaciones)
	 */
	public Devivaimportaciones loadDevivaImportacionesByReferendo(Devivaimportaciones importacion) {
		
		// Filters on the ruc column and ACT across all forms, not on form id. Imports rows store
		// "", "-" or SECCION_IMPORTACIONES in that column depending on which saver wrote them.
		// uniqueResult throws when more than one ACT row carries the same value.
		StringBuffer query = new StringBuffer("from Devivaimportaciones o where o.ruc=:ruc and o.estado=:estado ");
		
		final Query qry = getSession().createQuery(query.toString());
		qry.setString("ruc", importacion.getRuc());		
		qry.setParameter("estado", ESTADO_ACTIVO);				
		
		return (Devivaimportaciones)qry.uniqueResult();
	}
	
	/**
	 * The goods XML and the fixed-assets XML are parsed independently: either may be null or fail
	 * to parse without blocking the other. The list comes back in place, or null when it is empty.
	 */
	private List<Devivaimportaciones> completarImportacionesXmlInfo(List<Devivaimportaciones> detalleImportaciones) {
		
		if(detalleImportaciones != null && !detalleImportaciones.isEmpty()) {			
			
			Iterator<Devivaimportaciones> it = detalleImportaciones.iterator();
			Devivaimportaciones elemento = null;
			while(it.hasNext()) {				
				elemento = it.next();
				String xmlBien = elemento.getCampoXmlBien();
				String xmlActivo = elemento.getCampoXmlActivos();
				if(xmlBien != null) {
					try{
						elemento.setXmlDetalleImportacionesBienes((DevIvaXmlImportacionesBienes) XMLBindingFactory.unmarshall(DevIvaXmlImportacionesBienes.class, new ByteArrayInputStream(xmlBien.getBytes(CHARSET_XML))));
					} catch(JAXBException e) {
						e.printStackTrace();
					}
				}
				if(xmlActivo != null) {
					try{
						elemento.setXmlDetalleImportacionesActivos((DevIvaXmlImportacionesActivos) XMLBindingFactory.unmarshall(DevIvaXmlImportacionesActivos.class, new ByteArrayInputStream(xmlActivo.getBytes(CHARSET_XML))));
					} catch(JAXBException e) {
						e.printStackTrace();
					}
				}				
			}
			return detalleImportaciones;
		}
		return null;		
	}
	
	/**
	 * Validates the raw stream against the schema through ValidacionSchema. An IOException or
	 * SAXException is printed and yields null, which callers must tell apart from the collection
	 * the validator returns.
	 */
	public Collection<Critica> validateFullXML(final InputStream is) {
		ValidacionSchema validador = new ValidacionSchema();
		try {
			return validador.validarEsquemaDevIva(is);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final SAXException e) {
			e.printStackTrace();
		}
		return null;
	}	
		
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#guardarSolicitudDevolucionIva(java.io.InputStream)
	 */
	public String guardarSolicitudDevolucionIva(final InputStream is) throws JAXBException {
		/**
		 * crear la cabecera
		 */
		Seqdeviva seq = getSequenciaDevolucion();
		// The counter is advanced and put into the session before the stream is parsed, so a
		// JAXBException from unmarshall comes after the new number was taken. The id is the
		// decimal string of the counter: a counter at 41 becomes 42 and the form id is "42".
		String idFormulario = String.valueOf(seq.getIncremental());
		
		DevIvaXmlDevIva dev = (DevIvaXmlDevIva) XMLBindingFactory.unmarshall(DevIvaXmlDevIva.class, is);
		Devivacontribuyente contribuyente = new Devivacontribuyente();
		// The composite key is (ruc, form id); later lookups by loadDevivaContribuyenteByPK use
		// only the form id part.
		contribuyente.setId(new DevivacontribuyenteId(dev.getNumeroRuc(), idFormulario));
		contribuyente.setAnio(String.valueOf(dev.getAnio()));
		contribuyente.setMes(String.valueOf(dev.getMes()));
		contribuyente.setFechaModificacion(Common.getformatedDateTimeSRI());
		contribuyente.setEstado(ESTADO_ACTIVO);
		// Uses save because the header is new; the purchase and imports savers that follow use
		// saveOrUpdate on keys derived from this form id.
		getSession().save(contribuyente);
		
		/**
		 * crear el detalle de compras
		 */
		guardarDetalleCompras(idFormulario, dev.getNumeroRuc(), dev.getCompras());
		
		/**
		 * crear el detalle de importaciones
		 */
		guardarDetalleImportaciones(idFormulario, dev.getNumeroRuc(), dev.getImportaciones());
		
		// Returns the same string as idFormulario.
		return String.valueOf(contribuyente.getId().getIdFormulario());
	}
	
	/**
	 * Takes an already parsed form together with Critica maps built by the map-based critica
	 * methods. The purchase maps mark each row VAL or NVA. Either map may be null, in which case
	 * every row is marked VAL.
	 */
	public String guardarSolicitudDevolucionIva(final DevIvaXmlDevIva dev, Map<String,Critica> criticasImportacion, Map<String,Critica> criticasCompras) throws JAXBException {
		/**
		 * crear la cabecera
		 */
		Seqdeviva seq = getSequenciaDevolucion();
		// The id comes from the counter exactly as in the stream variant, so each call creates a
		// new form.
		String idFormulario = String.valueOf(seq.getIncremental());
		
		Devivacontribuyente contribuyente = new Devivacontribuyente();
		contribuyente.setId(new DevivacontribuyenteId(dev.getNumeroRuc(), idFormulario));
		contribuyente.setAnio(String.valueOf(dev.getAnio()));
		contribuyente.setMes(String.valueOf(dev.getMes()));
		contribuyente.setFechaModificacion(Common.getformatedDateTimeSRI());
		contribuyente.setEstado(ESTADO_ACTIVO);
		// The header is saved before its detail rows, which reuse idFormulario as the first part
		// of their keys.
		getSession().save(contribuyente);
		
		/**
		 * crear el detalle de compras
		 */
		guardarDetalleCompras(idFormulario, dev.getNumeroRuc(), dev.getCompras(), criticasCompras);
		
		/**
		 * crear el detalle de importaciones
		 */
		if(dev.getImportaciones() != null) {
			// Only called when an imports section exists; the saver itself also requires both of
			// its parts to be non-null before writing a row.
			guardarDetalleImportaciones(idFormulario, dev.getNumeroRuc(), dev.getImportaciones().getImportacionesActivosFijos(), dev.getImportaciones().getImportacionesBienes(),criticasImportacion);
		}
		
		// Returns the same string as idFormulario.
		return String.valueOf(contribuyente.getId().getIdFormulario());
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#actualizarSolicitudDevolucionIva(ec.gov.sri.dimm.deviva.model.DevIvaType, java.lang.String)
	 */
	public String actualizarSolicitudDevolucionIva(DevIvaType dev, String idFormulario) throws JAXBException {
		
		// Reuses the form id it is given instead of taking a new counter value, and saveOrUpdate
		// rewrites the header with the new year, month, timestamp and ACT state.
		Devivacontribuyente contribuyente = new Devivacontribuyente();
		contribuyente.setId(new DevivacontribuyenteId(dev.getNumeroRuc(), idFormulario));
		contribuyente.setAnio(String.valueOf(dev.getAnio()));
		contribuyente.setMes(String.valueOf(dev.getMes()));
		contribuyente.setFechaModificacion(Common.getformatedDateTimeSRI());
		contribuyente.setEstado(ESTADO_ACTIVO);
		getSession().saveOrUpdate(contribuyente);
		
		/**
		 * crear el detalle de compras
		 */
		guardarDetalleCompras(idFormulario, dev.getNumeroRuc(), dev.getCompras());
		
		/**
		 * crear el detalle de importaciones
		 */
		guardarDetalleImportaciones(idFormulario, dev.getNumeroRuc(), dev.getImportaciones());
		
		// Returns the id it was given.
		return idFormulario;
	}
	
	/**
	 * Writes one purchase row per detail, in list order, without setting validado. A null section
	 * or an empty detail list writes nothing.
	 */
	private void guardarDetalleCompras(String idFormulario, String ruc, ComprasType compras) throws JAXBException {
		
		if(compras != null) {
			List<DetalleComprasType> detalles = compras.getDetalleCompras();
			if(detalles != null && !detalles.isEmpty()) {
				int i = 0;
				Devivacompras dev = null;
				for(DetalleComprasType detalle : detalles) {
					// The registro id is the position in the list as a string: the third detail
					// gets "2". The row's ruc column takes the detail's idProv.
					dev = new Devivacompras(idFormulario, String.valueOf(i), detalle.getIdProv(), "COM", "0", detalle);
					dev.setEstado(ESTADO_ACTIVO);
					// saveOrUpdate lets a later save of the same form overwrite the row at the
					// same index.
					getSession().saveOrUpdate(dev);
					i++;
				}
			}			
		}		
	}
	
	/**
	 * Same row layout as the variant without the map; it also sets validado from criticasCompras.
	 */
	private void guardarDetalleCompras(String idFormulario, String ruc, ComprasType compras, Map criticasCompras) throws JAXBException {
		
		if(compras != null) {
			List<DetalleComprasType> detalles = compras.getDetalleCompras();
			if(detalles != null && !detalles.isEmpty()) {
				int i = 0;
				Devivacompras dev = null;
				for(DetalleComprasType detalle : detalles) {
					dev = new Devivacompras(idFormulario, String.valueOf(i), detalle.getIdProv(), "COM", "0", detalle);
					dev.setEstado(ESTADO_ACTIVO);
					// The lookup key joins establecimiento, puntoEmision and secuencial with no
					// separator, the same key getCriticasComprasMap writes. For example "001",
					// "002" and "000123" give "001002000123".
					if(criticasCompras != null && criticasCompras.containsKey(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString())) {
						// Any critica stored under that key marks the row NVA. A missing key or a
						// null map gives VAL.
						dev.setValidado("NVA");
					} else {
						dev.setValidado("VAL");
					}
					getSession().saveOrUpdate(dev);
					i++;
				}
			}			
		}		
	}
	
	/**
	 * Updates only ivaSolicitado: it loads the stored row, parses its XML, replaces that one
	 * value, writes the XML back and sets ACT. The row and its campoXml must exist, since
	 * session.get returns null for a missing key and the next line dereferences it.
	 */
	public void guardarDetalleCompras(String idFormulario, String idRegistro, DetalleComprasType compra) throws JAXBException {
		
		if(compra != null) {
			Session session = getSession();
			Devivacompras dev = (Devivacompras) session.get(Devivacompras.class, new DevivacomprasId(idFormulario, idRegistro));
			DevIvaXmlDetalleCompras xmlCompra = (DevIvaXmlDetalleCompras) XMLBindingFactory.unmarshall(DevIvaXmlDetalleCompras.class, new ByteArrayInputStream(dev.getCampoXml().getBytes(CHARSET_XML)));
			xmlCompra.setIvaSolicitado(compra.getIvaSolicitado());
			dev.setCampoXml(XMLBindingFactory.marshall(xmlCompra));
			dev.setEstado(ESTADO_ACTIVO);
			// update is enough because session.get returned a persistent instance.
			session.update(dev);
		}		
	}
	
	/**
	 * Same read-modify-write of ivaSolicitado as the three-argument overload; it also stores the
	 * selection flag and marks the row VAL regardless of earlier criticas.
	 */
	public void guardarDetalleCompras(String idFormulario, String idRegistro, DetalleComprasType compra, String seleccion) throws JAXBException {
		
		if(compra != null) {
			Session session = getSession();
			Devivacompras dev = (Devivacompras) session.get(Devivacompras.class, new DevivacomprasId(idFormulario, idRegistro));
			DevIvaXmlDetalleCompras xmlCompra = (DevIvaXmlDetalleCompras) XMLBindingFactory.unmarshall(DevIvaXmlDetalleCompras.class, new ByteArrayInputStream(dev.getCampoXml().getBytes(CHARSET_XML)));
			xmlCompra.setIvaSolicitado(compra.getIvaSolicitado());
			dev.setCampoXml(XMLBindingFactory.marshall(xmlCompra));
			dev.setSeleccion(seleccion);
			dev.setEstado(ESTADO_ACTIVO);
			dev.setValidado("VAL");
			// Persists the new XML, seleccion, ACT state and VAL mark together.
			session.saveOrUpdate(dev);
		}		
	}
	
	/**
	 * Replaces both ivaSolicitado and baseImponible in the stored XML, marks the row VAL and
	 * returns it. Returns null when compra is null; a missing row fails as in the other overloads.
	 */
	public Devivacompras guardarDetalleComprasRetorno(String idFormulario, String idRegistro, DetalleComprasType compra, String seleccion) throws JAXBException {
		
		if(compra != null) {
			Session session = getSession();
			Devivacompras dev = (Devivacompras) session.get(Devivacompras.class, new DevivacomprasId(idFormulario, idRegistro));
			DevIvaXmlDetalleCompras xmlCompra = (DevIvaXmlDetalleCompras) XMLBindingFactory.unmarshall(DevIvaXmlDetalleCompras.class, new ByteArrayInputStream(dev.getCampoXml().getBytes(CHARSET_XML)));
			xmlCompra.setIvaSolicitado(compra.getIvaSolicitado());
			xmlCompra.setBaseImponible(compra.getBaseImponible());
			dev.setCampoXml(XMLBindingFactory.marshall(xmlCompra));
			dev.setSeleccion(seleccion);
			dev.setEstado(ESTADO_ACTIVO);
			dev.setValidado("VAL");
			session.saveOrUpdate(dev);
			
			// The XML just written is parsed again so that the returned row's parsed detail
			// matches what was stored, not the objects passed in.
			String xml = dev.getCampoXml();
			if(xml != null) {
				try{
					dev.setXmlDetalleCompras((DevIvaXmlDetalleCompras) XMLBindingFactory.unmarshall(DevIvaXmlDetalleCompras.class, new ByteArrayInputStream(xml.getBytes(CHARSET_XML))));
				} catch(JAXBException e) {
					e.printStackTrace();
				}
			}
			
			return dev;
		}		
		return null;
	}
	
	/**
	 * Only changes seleccion and the state; the stored XML and validado stay as they were. A
	 * missing row is ignored without error.
	 */
	public void guardarDetalleComprasCheck(String idFormulario, String idRegistro, String seleccion) throws JAXBException {
				
		Session session = getSession();
		Devivacompras dev = (Devivacompras) session.get(Devivacompras.class, new DevivacomprasId(idFormulario, idRegistro));
		if(dev != null) {
			dev.setSeleccion(seleccion);
			dev.setEstado(ESTADO_ACTIVO);
			session.saveOrUpdate(dev);
		}
				
	}
	
	/**
	 * The key is built as (ruc, idFormulario). Only the timestamp string the caller passes and the
	 * ACT state change, and a missing header is ignored.
	 */
	public void guardarContribuyente(String idFormulario, String ruc, String fechaModificacion) {
				
		Session session = getSession();
		Devivacontribuyente dev = (Devivacontribuyente) session.get(Devivacontribuyente.class, new DevivacontribuyenteId(ruc,idFormulario));
		if(dev != null) {
			dev.setFechaModificacion(fechaModificacion);
			dev.setEstado(ESTADO_ACTIVO);
			session.saveOrUpdate(dev);
		}
				
	}
	
	/**
	 * Writes the imports row under the registro id the caller gives, with an empty ruc column. If
	 * either part is null, nothing is written and no error is raised.
	 */
	public void guardarDetalleImportaciones(String idFormulario, String idRegistro, ImportacionesActivosFijosType activos, ImportacionesBienesType bienes) throws JAXBException {
		
		if(activos != null && bienes != null) {
			Devivaimportaciones dev = new Devivaimportaciones(idFormulario, idRegistro, "", "IMP", "0", activos, bienes);
			dev.setEstado(ESTADO_ACTIVO);
			getSession().saveOrUpdate(dev);
		}	
	}
	
	/**
	 * Same as the four-argument overload but stores "-" in the ruc column, sets seleccion and
	 * marks the row VAL.
	 */
	public void guardarDetalleImportaciones(String idFormulario, String idRegistro, ImportacionesActivosFijosType activos, ImportacionesBienesType bienes, String seleccion) throws JAXBException {
		
		if(activos != null && bienes != null) {
			Devivaimportaciones dev = new Devivaimportaciones(idFormulario, idRegistro, "-", "IMP", "0", activos, bienes);
			dev.setEstado(ESTADO_ACTIVO);
			dev.setSeleccion(seleccion);
			dev.setValidado("VAL");
			getSession().saveOrUpdate(dev);
		}	
	}
	
	/**
	 * Only changes seleccion and the state of an existing imports row; a missing row is ignored.
	 */
	public void guardarDetalleImportacionesCheck(String idFormulario, String idRegistro, String seleccion) throws JAXBException {
				
		Session session = getSession();
		Devivaimportaciones dev = (Devivaimportaciones) session.get(Devivaimportaciones.class, new DevivaimportacionesId(idFormulario, idRegistro));
		if(dev != null) {
			dev.setEstado(ESTADO_ACTIVO);
			dev.setSeleccion(seleccion);
			getSession().saveOrUpdate(dev);
		}
				
	}
	
	/**
	 * Soft delete: the row remains but no longer appears in loadDevivaImportaciones. The row must
	 * exist, otherwise dev is null and the next line throws.
	 */
	public void eliminarDetalleImportaciones(String idFormulario, String idRegistro) {
		Devivaimportaciones dev = (Devivaimportaciones) getSession().get(Devivaimportaciones.class,new DevivaimportacionesId(idFormulario,idRegistro));
		dev.setEstado(ESTADO_ELIMINADO);
		getSession().update(dev);
	}
	
	/**
	 * Soft delete of one purchase row; loadDevivacompras and loadDevivacomprasLazy then skip it.
	 * The row must exist.
	 */
	public void eliminarDetalleCompras(String idFormulario, String idRegistro) {
		Devivacompras dev = (Devivacompras) getSession().get(Devivacompras.class,new DevivacomprasId(idFormulario,idRegistro));
		dev.setEstado(ESTADO_ELIMINADO);
		getSession().update(dev);
	}
	
	/**
	 * Finds the header by form id alone and marks it DEL. The form's purchase and imports rows
	 * keep their own state.
	 */
	public void eliminarContribuyente(String idFormulario) {
		Devivacontribuyente dev = loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null,idFormulario), null, null, null));
		dev.setEstado(ESTADO_ELIMINADO);
		getSession().update(dev);
	}
	
	/**
	 * Always uses registro id "1", so each form has one imports row and every later save
	 * overwrites it. Both parts must be present for anything to be written.
	 */
	private void guardarDetalleImportaciones(String idFormulario, String ruc, ImportacionesType importaciones) throws JAXBException {
		
		if(importaciones != null) {
			ImportacionesActivosFijosType activos = importaciones.getImportacionesActivosFijos();
			ImportacionesBienesType bienes = importaciones.getImportacionesBienes();
			if(activos != null && bienes != null) {
				Devivaimportaciones dev = new Devivaimportaciones(idFormulario, "1", "-", "IMP", "0", activos, bienes);
				dev.setEstado(ESTADO_ACTIVO);
				getSession().saveOrUpdate(dev);
			}	
		}
	}
	
	/**
	 * Also uses registro id "1". It stores SECCION_IMPORTACIONES in the ruc column and marks the
	 * row NVA when the map holds that key, which is the only key getCriticasImportacionesMap uses.
	 */
	private void guardarDetalleImportaciones(String idFormulario, String ruc, ImportacionesActivosFijosType activos, ImportacionesBienesType bienes, Map criticasImportaciones) throws JAXBException {
		
		if(activos != null && bienes != null) {
			Devivaimportaciones dev = new Devivaimportaciones(idFormulario, "1", SECCION_IMPORTACIONES, "IMP", "0", activos, bienes);
			dev.setEstado(ESTADO_ACTIVO);
			if(criticasImportaciones != null && criticasImportaciones.containsKey(SECCION_IMPORTACIONES)) {
				dev.setValidado("NVA");
			} else {
				dev.setValidado("VAL");
			}
			getSession().saveOrUpdate(dev);
		}
	}
	
	/**
	 * Matches on idSequence only; the second key part is ignored. Returns null when no counter row
	 * exists.
	 */
	private Seqdeviva loadSeqdevivaByPK(final Seqdeviva seq) {
		final Query qry = getSession().createQuery(
				"from Seqdeviva o where o.id.idSequence=:id");
		qry.setString("id", seq.getId().getIdSequence());
		return (Seqdeviva) qry.uniqueResult();
	}
	
	/**
	 * Reads the counter row, creates it at 0 when it is missing, adds one and saves it. The first
	 * call ever returns a counter at 1, and the next returns 2.
	 */
	public Seqdeviva getSequenciaDevolucion() {
		Seqdeviva seq = new Seqdeviva(new SeqdevivaId(SEQUENCIA_DEVIVA,"0"));
		
		final Session session = getSession();
		try {
			seq = loadSeqdevivaByPK(seq);
			if (seq == null) {
				seq = new Seqdeviva(new SeqdevivaId(SEQUENCIA_DEVIVA,"0"));
				seq.setIncremental(new Integer(0));
				session.save(seq);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		// A stored null counter is treated as 0.
		if (seq.getIncremental() == null)
			seq.setIncremental(new Integer(0));

		// Autoboxing stores the new value. The row is written through the session but not flushed
		// here.
		seq.setIncremental(seq.getIncremental().intValue() + 1);
		session.saveOrUpdate(seq);
		return seq;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticas(ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva)
	 */
	public List<Critica> getCriticas(final DevIvaXmlDevIva devIva) {
		// Runs the purchase checks and then the import checks, so purchase results come first. A
		// missing section adds nothing.
		final List<Critica> local = new ArrayList<Critica>();
		ValidadorDevolucion validador = new ValidadorDevolucion();
		ValidadorDevolucionImportacion validadorImp = new ValidadorDevolucionImportacion();
		
		if (devIva.getCompras() != null) {
			local.addAll(getCriticasCompras(devIva, devIva.getCompras(),
					validador));
		}
		
		if (devIva.getImportaciones() != null) {
			local.addAll(getCriticasImportaciones(devIva, devIva.getImportaciones(), validadorImp));
		}
		
		return local;
	}

	/**
	 * Runs six checks for each purchase detail and labels each result "idProv
	 * establecimiento-puntoEmision-secuencial". For example, a provider "X" with "001", "002" and
	 * "000123" gives "X 001-002-000123". Checks returning null are dropped by agregarCritica, and
	 * validarIdentificacion may add several results at once. A null section or detail list gives
	 * an empty list.
	 */
	public List<Critica> getCriticasCompras(final DevIvaXmlDevIva devIva,
			final ComprasType compras, final ValidadorDevolucion validador) {
		final List<Critica> local = new ArrayList<Critica>();
		if (compras != null && compras.getDetalleCompras() != null) {
			for (final DetalleComprasType detalle : compras.getDetalleCompras()) {

				agregarCritica(validador.validarTipoComprobanteCodigoSustento(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), String.valueOf(detalle.getTipoComprobante()),detalle.getCodSustento(), SECCION_COMPRAS), local);
			
				agregarCritica(validador.validarFecha(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), devIva.getMes(), String.valueOf(devIva.getAnio()), SECCION_COMPRAS), local);
				
				agregarCritica(validador.validarMontoIvaRango(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getMontoIva(), detalle.getBaseImponible()), local);
				
				agregarCritica(validador.validarIvaSolicitado(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_COMPRAS), local);
				
				local.addAll(validador.validarIdentificacion(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getTpIdProv(), detalle.getIdProv(), SECCION_COMPRAS));

				agregarCritica(validador.validarMontoIvaPorcentajeRangoGlobal(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), detalle.getMontoIva(), detalle.getBaseImponible(), SECCION_COMPRAS), local);				
								
			}
			return local;
		}
		return local;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticasComprasMap(ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva, ec.gov.sri.devolucion.iva.anexo.v01.ComprasType, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion)
	 */
	public Map<String,Critica> getCriticasComprasMap(final DevIvaXmlDevIva devIva,
			final ComprasType compras, final ValidadorDevolucion validador) {
		// Builds the same kind of results as getCriticasComprasMap's list counterpart, but keyed
		// by establecimiento+puntoEmision+secuencial with no separator. All checks for one detail
		// share that key, so the map keeps only the last non-null critica per detail. The save
		// methods only test whether a key is present. An empty map means no detail will be marked
		// NVA.
		final Map<String,Critica> local = new HashMap<String,Critica>();
		if (compras != null && compras.getDetalleCompras() != null) {
			for (final DetalleComprasType detalle : compras.getDetalleCompras()) {

				agregarCritica(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), validador.validarTipoComprobanteCodigoSustento(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), String.valueOf(detalle.getTipoComprobante()), detalle.getCodSustento(), SECCION_COMPRAS), local);
			
				agregarCritica(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), validador.validarFecha(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), devIva.getMes(), String.valueOf(devIva.getAnio()), SECCION_COMPRAS), local);
				
				agregarCritica(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), validador.validarMontoIvaRango(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getIvaSolicitado(), detalle.getBaseImponible()), local);
				agregarCritica(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), validador.validarIvaSolicitado(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_COMPRAS), local);
				
				// This validarIdentificacion overload takes the key first and returns a map;
				// putAll overwrites any entry already stored under the same key.
				local.putAll(validador.validarIdentificacion(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getTpIdProv(), detalle.getIdProv(), SECCION_COMPRAS));
				
				agregarCritica(new StringBuilder(String.valueOf(detalle.getEstablecimiento())).append(detalle.getPuntoEmision()).append(detalle.getSecuencial()).toString(), validador.validarMontoIvaPorcentajeRangoGlobal(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), detalle.getIvaSolicitado(), detalle.getBaseImponible(), SECCION_COMPRAS), local);				
			}
			return local;
		}
		return local;
	}
	
	/**
	 * Checks the XML model of a stored form. Details already marked VAL (in any letter case) are
	 * skipped, so only details with another validado value, including null, are checked again.
	 */
	public List<Critica> getCriticasComprasGenArc(final DevIvaXmlDevIva devIva,
			final DevIvaXmlCompras compras, final ValidadorDevolucion validador) {
		final List<Critica> local = new ArrayList<Critica>();
		if (compras != null && compras.getDetalleComprasXml() != null) {
			for (final DevIvaXmlDetalleCompras detalle : compras.getDetalleComprasXml()) {

				if(detalle != null && "VAL".equalsIgnoreCase(detalle.getValidado())) {
					continue;
				}
				
				agregarCritica(validador.validarTipoComprobanteCodigoSustento(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), String.valueOf(detalle.getTipoComprobante()),detalle.getCodSustento(), SECCION_COMPRAS), local);
			
				agregarCritica(validador.validarFecha(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), devIva.getMes(), String.valueOf(devIva.getAnio()), SECCION_COMPRAS), local);
												
				// The date argument is built as "00/" + month + "/" + year. For example, month "3"
				// and year 2021 give "00/3/2021".
				agregarCritica(validador.validarMontoIvaPorcentajeRango(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), detalle.getMontoIva(), detalle.getBaseImponible(), SECCION_COMPRAS), local);
				
				agregarCritica(validador.validarIvaSolicitadoRango(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_COMPRAS), local);
				
				local.addAll(validador.validarIdentificacion(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getEstablecimiento()).append("-").append(detalle.getPuntoEmision()).append("-").append(detalle.getSecuencial()).toString(), detalle.getTpIdProv(), detalle.getIdProv(), SECCION_COMPRAS));
												
			}
			return local;
		}
		return local;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticasComprasRango(java.lang.String, java.lang.String, ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion)
	 */
	public List<Critica> getCriticasComprasRango(final String mes, final String anio,
			final DetalleComprasType detalle, final ValidadorDevolucion validador) {
		// Checks one detail on its own with month and year passed as strings. Only the first check
		// is labelled with idProv and the authorisation; the other two use "-" as their label.
		final List<Critica> local = new ArrayList<Critica>();
		
		agregarCritica(validador.validarIvaSolicitadoRango(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getAutorizacion()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_COMPRAS), local);
		agregarCritica(validador.validarMontoIvaRango("-", detalle.getMontoIva(), detalle.getBaseImponible()), local);
		agregarCritica(validador.validarMontoIvaPorcentajeRango("-", new StringBuilder("00/").append(mes).append("/").append(anio).toString(), detalle.getIvaSolicitado(), detalle.getBaseImponible(), SECCION_COMPRAS), local);
																						
		return local;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticasImportaciones(ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva, ec.gov.sri.dimm.deviva.model.ImportacionesType, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion)
	 */
	public List<Critica> getCriticasImportaciones(final DevIvaXmlDevIva devIva,
			final ImportacionesType importaciones, final ValidadorDevolucionImportacion validador) {
		// Both the fixed-assets part and the goods part must be present; each gets one check
		// labelled with the section name and the "00/month/year" date string.
		final List<Critica> local = new ArrayList<Critica>();
		if (importaciones != null && importaciones.getImportacionesActivosFijos() != null && importaciones.getImportacionesBienes() != null) {
						
			agregarCritica(validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesActivosFijos().getMontoIva(), importaciones.getImportacionesActivosFijos().getBaseImponible(), SECCION_IMPORTACIONES), local);
			agregarCritica(validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesBienes().getMontoIva(), importaciones.getImportacionesBienes().getBaseImponible(), SECCION_IMPORTACIONES), local);
				
		}
		return local;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticasImportacionesMap(ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva, ec.gov.sri.dimm.deviva.model.ImportacionesType, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion)
	 */
	public Map<String,Critica> getCriticasImportacionesMap(final DevIvaXmlDevIva devIva,
			final ImportacionesType importaciones, final ValidadorDevolucionImportacion validador) {
		// Both checks store under SECCION_IMPORTACIONES, so when both fail, the goods result
		// overwrites the fixed-assets one. The key's presence is all the imports saver tests.
		final Map<String,Critica> local = new HashMap<String,Critica>();
		if (importaciones != null && importaciones.getImportacionesActivosFijos() != null && importaciones.getImportacionesBienes() != null) {
						
			agregarCritica(SECCION_IMPORTACIONES, validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesActivosFijos().getMontoIva(), importaciones.getImportacionesActivosFijos().getBaseImponible(), SECCION_IMPORTACIONES), local);
			agregarCritica(SECCION_IMPORTACIONES, validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesBienes().getMontoIva(), importaciones.getImportacionesBienes().getBaseImponible(), SECCION_IMPORTACIONES), local);
				
		}
		return local;
	}
	
	/**
	 * Same two checks as getCriticasImportaciones, run on the XML imports model loaded back from
	 * storage.
	 */
	public List<Critica> getCriticasImportacionesGenArc(final DevIvaXmlDevIva devIva,
			final DevIvaXmlImportaciones importaciones, final ValidadorDevolucionImportacion validador) {
		final List<Critica> local = new ArrayList<Critica>();
		if (importaciones != null && importaciones.getImportacionesActivosFijos() != null && importaciones.getImportacionesBienes() != null) {
						
			agregarCritica(validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesActivosFijos().getMontoIva(), importaciones.getImportacionesActivosFijos().getBaseImponible(), SECCION_IMPORTACIONES), local);				
			agregarCritica(validador.validarMontoIvaPorcentajeRangoGlobal(SECCION_IMPORTACIONES, new StringBuilder("00/").append(devIva.getMes()).append("/").append(devIva.getAnio()).toString(), importaciones.getImportacionesBienes().getMontoIva(), importaciones.getImportacionesBienes().getBaseImponible(), SECCION_IMPORTACIONES), local);
				
		}
		return local;
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticaCompra(ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType, java.lang.String, java.lang.String, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucion)
	 */
	public List<Critica> getCriticaCompra(final DetalleComprasType detalle,
			final String mes, final String anio,
			final ValidadorDevolucion validador) {
		// Checks one purchase detail with month and year passed as strings. Its label puts
		// puntoEmision before establecimiento, the reverse of the order used by
		// getCriticasCompras.
		final List<Critica> local = new ArrayList<Critica>();

		
		agregarCritica(validador.validarTipoComprobanteCodigoSustento(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getPuntoEmision()).append("-").append(detalle.getEstablecimiento()).append("-").append(detalle.getSecuencial()).toString(), String.valueOf(detalle.getTipoComprobante()),detalle.getCodSustento(), SECCION_COMPRAS), local);
			
		agregarCritica(validador.validarFecha(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getPuntoEmision()).append("-").append(detalle.getEstablecimiento()).append("-").append(detalle.getSecuencial()).toString(), detalle.getFechaRegistro(), mes, anio, SECCION_COMPRAS), local);
								
		agregarCritica(validador.validarMontoIva(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getPuntoEmision()).append("-").append(detalle.getEstablecimiento()).append("-").append(detalle.getSecuencial()).toString(), detalle.getMontoIva(), detalle.getBaseImponible()), local);
		
		agregarCritica(validador.validarIvaSolicitado(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getPuntoEmision()).append("-").append(detalle.getEstablecimiento()).append("-").append(detalle.getSecuencial()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_COMPRAS), local);
						
		local.addAll(validador.validarIdentificacion(new StringBuilder(String.valueOf(detalle.getIdProv())).append(" ").append(detalle.getPuntoEmision()).append("-").append(detalle.getEstablecimiento()).append("-").append(detalle.getSecuencial()).toString(), detalle.getTpIdProv(), detalle.getIdProv(), SECCION_COMPRAS));

		return local;
	}

	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticaImportacion(ec.gov.sri.devolucion.iva.anexo.v01.DetalleImportacionesType, java.lang.String, java.lang.String, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion)
	 */
	public List<Critica> getCriticaImportacion(final DetalleImportacionesType detalle,
			final String mes, final String anio,
			final ValidadorDevolucionImportacion validador) {
		// Each label is the customs reference joined with "-":
		// distAduanero-anio-regimen-correlativo-verificador. validaIva72 receives those parts
		// separately, and the percentage check gets the "00/month/year" date.
		final List<Critica> local = new ArrayList<Critica>();
				
		agregarCritica(validador.validarCodigoSustento(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getCodSustento(), SECCION_IMPORTACIONES), local);

		agregarCritica(validador.validarCodigoRegimen(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getRegimen(), SECCION_IMPORTACIONES), local);
		
		agregarCritica(validador.validarIvaSolicitado(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_IMPORTACIONES), local);
		
		agregarCritica(validador.validaIva72(String.valueOf(detalle.getAnio()), detalle.getDistAduanero(), detalle.getRegimen(), detalle.getCorrelativo(), detalle.getVerificador()), local);
		
		agregarCritica(validador.validarMontoIvaPorcentaje(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), new StringBuilder("00/").append(mes).append("/").append(anio).toString(), detalle.getMontoIva(), detalle.getBaseImponible(), SECCION_IMPORTACIONES), local);
		
		return local;		
	}
	
	/* (non-Javadoc)
	 * @see ec.gov.sri.dimm.deviva.servicios.ServicioDevolucionIva#getCriticaImportacionRango(ec.gov.sri.devolucion.iva.anexo.v01.DetalleImportacionesType, java.lang.String, java.lang.String, ec.gov.sri.dimm.deviva.validacion.servicio.impl.ValidadorDevolucionImportacion)
	 */
	public List<Critica> getCriticaImportacionRango(final DetalleImportacionesType detalle,
			final String mes, final String anio,
			final ValidadorDevolucionImportacion validador) {
		// Same five checks as getCriticaImportacion, using the range versions of the amount,
		// requested-amount and validaIva72 checks.
		final List<Critica> local = new ArrayList<Critica>();
				
		agregarCritica(validador.validarCodigoSustento(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getCodSustento(), SECCION_IMPORTACIONES), local);

		agregarCritica(validador.validarCodigoRegimen(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getRegimen(), SECCION_IMPORTACIONES), local);
		
		agregarCritica(validador.validarIvaSolicitadoRango(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), detalle.getIvaSolicitado(), detalle.getMontoIva(), SECCION_IMPORTACIONES), local);
		
		agregarCritica(validador.validaIva72Rango(String.valueOf(detalle.getAnio()), detalle.getDistAduanero(), detalle.getRegimen(), detalle.getCorrelativo(), detalle.getVerificador()), local);
		
		agregarCritica(validador.validarMontoIvaPorcentajeRango(new StringBuilder(String.valueOf(detalle.getDistAduanero())).append("-").append(detalle.getAnio()).append("-").append(detalle.getRegimen()).append("-").append(detalle.getCorrelativo()).append("-").append(detalle.getVerificador()).toString(), new StringBuilder("00/").append(mes).append("/").append(anio).toString(), detalle.getMontoIva(), detalle.getBaseImponible(), SECCION_IMPORTACIONES), local);
		
		return local;		
	}
	
	/**
	 * Rebuilds the XML model of a form from its stored rows: the header, the ACT purchase rows
	 * whose seleccion is "true", and the ACT imports rows. The header must exist, otherwise
	 * contribuyente is null below.
	 */
	public DevIvaXmlDevIva getDevolucionesIvaXml(String idFormulario) {
		
		/**
		 * contribuyente Objecto
		 */
		Devivacontribuyente contribuyente = loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null,idFormulario), null, null, null));
		
		/**
		 * devIvaCompras Objecto
		 */
		Devivacompras devIvaCompras = new Devivacompras(new DevivacomprasId(idFormulario,null), null, null);
		// Restricts purchases to rows whose selection flag was stored as the string "true".
		devIvaCompras.setSeleccion("true");
		// Yields null when no row matches, which setDetalleComprasType accepts.
		List<Devivacompras> compras = loadDevivacompras(devIvaCompras);
		
		/**
		 * devIvaimportaciones Objeto
		 */
		Devivaimportaciones devIvaimportaciones = new Devivaimportaciones(new DevivaimportacionesId(idFormulario,null), null, null, null, null);
		List<Devivaimportaciones> importaciones = loadDevivaImportaciones(devIvaimportaciones);
		
		/**
		 * Llenar la cabecera
		 */
		DevIvaXmlDevIva dev = new DevIvaXmlDevIva();
		// The year is stored as text, so Integer.valueOf throws NumberFormatException when it is
		// not numeric.
		dev.setAnio(Integer.valueOf(contribuyente.getAnio()));
		dev.setMes(contribuyente.getMes());
		dev.setNumeroRuc(contribuyente.getId().getRuc());
		
		/**
		 * Compras
		 */
		DevIvaXmlCompras compra = new DevIvaXmlCompras();
		List<DevIvaXmlDetalleCompras> detalleCompraXml = new ArrayList<DevIvaXmlDetalleCompras>();
		List<DetalleComprasType> detalleCompra = new ArrayList<DetalleComprasType>();
		// Both lists receive the same detail instances, so a change made through one list shows
		// through the other.
		setDetalleComprasType(compras, detalleCompraXml, detalleCompra);
		compra.setDetalleComprasXml(detalleCompraXml);
		compra.setDetalleCompras(detalleCompra);
		dev.setCompras(compra);
		
		/**
		 * Importaciones
		 */
		DevIvaXmlImportaciones importacion = new DevIvaXmlImportaciones();
		// loadDevivaImportaciones returns null rather than empty when there are no rows, so both
		// cases take the zero branch.
		if(importaciones != null && !importaciones.isEmpty()) {
			for(Devivaimportaciones importa : importaciones) {
				// Every row overwrites the same totals, so with several rows the last one wins.
				// Null amounts become zero; each row's parsed goods and fixed-assets XML must be
				// set.
				importacion.getImportacionesBienes().setBaseImponible(importa.getXmlDetalleImportacionesBienes().getBaseImponible()==null?BigDecimal.ZERO:importa.getXmlDetalleImportacionesBienes().getBaseImponible());
				importacion.getImportacionesBienes().setMontoIva(importa.getXmlDetalleImportacionesBienes().getMontoIva()==null?BigDecimal.ZERO:importa.getXmlDetalleImportacionesBienes().getMontoIva());
				importacion.getImportacionesActivosFijos().setBaseImponible(importa.getXmlDetalleImportacionesActivos().getBaseImponible()==null?BigDecimal.ZERO:importa.getXmlDetalleImportacionesActivos().getBaseImponible());
				importacion.getImportacionesActivosFijos().setMontoIva(importa.getXmlDetalleImportacionesActivos().getMontoIva()==null?BigDecimal.ZERO:importa.getXmlDetalleImportacionesActivos().getMontoIva());				
			}
		} else {
			// A form without imports gets zero amounts in both parts instead of unset ones.
			importacion.getImportacionesActivosFijos().setBaseImponible(BigDecimal.ZERO);
			importacion.getImportacionesActivosFijos().setMontoIva(BigDecimal.ZERO);
			importacion.getImportacionesBienes().setBaseImponible(BigDecimal.ZERO);
			importacion.getImportacionesBienes().setMontoIva(BigDecimal.ZERO);
		}
		dev.setImportaciones(importacion);
		
		return dev;
	}

	/**
	 * Casts the sections to the XML model types, so a form built with other section types throws
	 * ClassCastException. Purchase results come before import results.
	 */
	public List<Critica> validarCriticasGuardarArchivo(DevIvaXmlDevIva devIva) {
		List<Critica> criticas = new ArrayList<Critica>();
		criticas.addAll(getCriticasComprasGenArc(devIva, (DevIvaXmlCompras)devIva.getCompras(), new ValidadorDevolucion()));
		criticas.addAll(getCriticasImportacionesGenArc(devIva, (DevIvaXmlImportaciones)devIva.getImportaciones(), new ValidadorDevolucionImportacion()));
		return criticas;
	}
	
	/**
	 * Loads every ACT purchase row of the form, whatever its selection flag, and fills only the
	 * XML detail list of the purchases section. The header must exist.
	 */
	public DevIvaXmlDevIva getComprasSection(String idFormulario) {
		
		/**
		 * contribuyente Objecto
		 */
		Devivacontribuyente contribuyente = loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null,idFormulario), null, null, null));
		
		/**
		 * devIvaCompras Objecto
		 */
		List<Devivacompras> compras = loadDevivacompras(new Devivacompras(new DevivacomprasId(idFormulario,null), null, null));
		
		/**
		 * Llenar la cabecera
		 */
		DevIvaXmlDevIva dev = new DevIvaXmlDevIva();
		dev.setAnio(Integer.valueOf(contribuyente.getAnio()));
		dev.setMes(contribuyente.getMes());
		dev.setNumeroRuc(contribuyente.getId().getRuc());
		
		/**
		 * Compras
		 */
		DevIvaXmlCompras compra = new DevIvaXmlCompras();
		compra.setDetalleComprasXml(getDetalleComprasType(compras));			
		dev.setCompras(compra);
						
		return dev;
	}
	
	/**
	 * Copies each row's parsed detail into a new XML object. idProv comes from the row's ruc
	 * column and validado from the row, not from the XML. Every row needs its parsed detail set.
	 * The result is an empty list, never null, when there are no rows.
	 */
	private List<DevIvaXmlDetalleCompras> getDetalleComprasType(List<Devivacompras> compras) {
		
		List<DevIvaXmlDetalleCompras> detalle = new ArrayList<DevIvaXmlDetalleCompras>();			
			
		if(compras != null && !compras.isEmpty()) {
			
			DevIvaXmlDetalleCompras detalleCompras = null;
			
			for(Devivacompras compra : compras) {
				detalleCompras = new DevIvaXmlDetalleCompras();			
				detalleCompras.setAutorizacion(compra.getXmlDetalleCompras().getAutorizacion());
				detalleCompras.setBaseImponible(compra.getXmlDetalleCompras().getBaseImponible());
				detalleCompras.setCodSustento(compra.getXmlDetalleCompras().getCodSustento());
				detalleCompras.setEstablecimiento(compra.getXmlDetalleCompras().getEstablecimiento());
				detalleCompras.setFechaRegistro(compra.getXmlDetalleCompras().getFechaRegistro());
				detalleCompras.setIdProv(compra.getRuc());
				detalleCompras.setTpIdProv(compra.getXmlDetalleCompras().getTpIdProv());
				detalleCompras.setIvaSolicitado(compra.getXmlDetalleCompras().getIvaSolicitado());
				detalleCompras.setMontoIva(compra.getXmlDetalleCompras().getMontoIva());
				detalleCompras.setPuntoEmision(compra.getXmlDetalleCompras().getPuntoEmision());
				detalleCompras.setSecuencial(compra.getXmlDetalleCompras().getSecuencial());
				detalleCompras.setTipoComprobante(compra.getXmlDetalleCompras().getTipoComprobante());
				detalleCompras.setValidado(compra.getValidado());				
				detalle.add(detalleCompras);	
			}			
			return detalle;
		}
		
		return detalle;		
	}
	
	/**
	 * Makes the same copy as getDetalleComprasType but adds each new object to both lists. This
	 * compiles because DevIvaXmlDetalleCompras is a DetalleComprasType.
	 */
	private void setDetalleComprasType(List<Devivacompras> compras, List<DevIvaXmlDetalleCompras> xmlDetalle, List<DetalleComprasType> detalle) {
					
		if(compras != null && !compras.isEmpty()) {
			
			DevIvaXmlDetalleCompras detalleCompras = null;
			
			for(Devivacompras compra : compras) {
				detalleCompras = new DevIvaXmlDetalleCompras();			
				detalleCompras.setAutorizacion(compra.getXmlDetalleCompras().getAutorizacion());
				detalleCompras.setBaseImponible(compra.getXmlDetalleCompras().getBaseImponible());
				detalleCompras.setCodSustento(compra.getXmlDetalleCompras().getCodSustento());
				detalleCompras.setEstablecimiento(compra.getXmlDetalleCompras().getEstablecimiento());
				detalleCompras.setFechaRegistro(compra.getXmlDetalleCompras().getFechaRegistro());
				detalleCompras.setIdProv(compra.getRuc());
				detalleCompras.setTpIdProv(compra.getXmlDetalleCompras().getTpIdProv());
				detalleCompras.setIvaSolicitado(compra.getXmlDetalleCompras().getIvaSolicitado());
				detalleCompras.setMontoIva(compra.getXmlDetalleCompras().getMontoIva());
				detalleCompras.setPuntoEmision(compra.getXmlDetalleCompras().getPuntoEmision());
				detalleCompras.setSecuencial(compra.getXmlDetalleCompras().getSecuencial());
				detalleCompras.setTipoComprobante(compra.getXmlDetalleCompras().getTipoComprobante());
				detalleCompras.setValidado(compra.getValidado());				
				detalle.add(detalleCompras);
				xmlDetalle.add(detalleCompras);	
			}			
			return;
		}
		
		return;
	}
	
	/**
	 * Unlike getDevolucionesIvaXml, it keeps null amounts as they are, and a form without imports
	 * rows gets part objects whose amounts are never set. With several rows, the last one's
	 * amounts win.
	 */
	public DevIvaXmlDevIva getImportacionesSection(String idFormulario) {
		
		/**
		 * contribuyente Objecto
		 */
		Devivacontribuyente contribuyente = loadDevivaContribuyenteByPK(new Devivacontribuyente(new DevivacontribuyenteId(null,idFormulario), null, null, null));
		
		/**
		 * devIvaImportaciones Objecto
		 */
		List<Devivaimportaciones> importaciones = loadDevivaImportaciones(new Devivaimportaciones(new DevivaimportacionesId(idFormulario,null), null, null, null, null));
		
		/**
		 * Llenar la cabecera
		 */
		DevIvaXmlDevIva dev = new DevIvaXmlDevIva();
		dev.setAnio(Integer.valueOf(contribuyente.getAnio()));
		dev.setMes(contribuyente.getMes());
		dev.setNumeroRuc(contribuyente.getId().getRuc());
				
		/**
		 * Importaciones
		 */
		DevIvaXmlImportaciones importacion = new DevIvaXmlImportaciones();
		DevIvaXmlImportacionesActivos detalleXmlActivos = new DevIvaXmlImportacionesActivos();
		DevIvaXmlImportacionesBienes detalleXmlBienes = new DevIvaXmlImportacionesBienes();
		if(importaciones != null && !importaciones.isEmpty()) {
			
			for(Devivaimportaciones compra : importaciones) {			
				detalleXmlActivos.setBaseImponible(compra.getXmlDetalleImportacionesActivos().getBaseImponible());
				detalleXmlActivos.setMontoIva(compra.getXmlDetalleImportacionesActivos().getMontoIva());
				detalleXmlBienes.setBaseImponible(compra.getXmlDetalleImportacionesBienes().getBaseImponible());
				detalleXmlBienes.setMontoIva(compra.getXmlDetalleImportacionesBienes().getMontoIva());				
			}			
		} 
		importacion.setDevIvaXmlImportacionesActivos(detalleXmlActivos);
		importacion.setDevIvaXmlImportacionesBienes(detalleXmlBienes);
		dev.setImportaciones(importacion);
		
		return dev;
	}
	
	/**
	 * A null base amount becomes BigDecimal.ONE while the VAT amount is copied as it is. With
	 * several rows, the last row's values remain.
	 */
	private void setDetalleImportacionesType(List<Devivaimportaciones> compras, DevIvaXmlImportacionesActivos detalleXmlActivos, DevIvaXmlImportacionesBienes detalleXmlBienes) {
					
		if(compras != null && !compras.isEmpty()) {
			
			for(Devivaimportaciones compra : compras) {
				detalleXmlActivos.setBaseImponible(compra.getXmlDetalleImportacionesActivos().getBaseImponible()==null?BigDecimal.ONE:compra.getXmlDetalleImportacionesActivos().getBaseImponible());
				detalleXmlActivos.setMontoIva(compra.getXmlDetalleImportacionesActivos().getMontoIva());
				detalleXmlBienes.setBaseImponible(compra.getXmlDetalleImportacionesBienes().getBaseImponible()==null?BigDecimal.ONE:compra.getXmlDetalleImportacionesBienes().getBaseImponible());
				detalleXmlBienes.setMontoIva(compra.getXmlDetalleImportacionesBienes().getMontoIva());				
			}			
			return;
		}		
		return;
	}
	
	/**
	 * Drops null results, so a check that returns no critica adds nothing to the list.
	 */
	private void agregarCritica(final Critica critica, List<Critica> local) {
		if (critica != null) {
			local.add(critica);
		}
	}
	
	/**
	 * Drops null results; a non-null critica replaces any earlier entry under the same code.
	 */
	private void agregarCritica(final String codigo, final Critica critica, Map<String,Critica> local) {
		if (critica != null) {
			local.put(codigo, critica);
		}
	}
}
