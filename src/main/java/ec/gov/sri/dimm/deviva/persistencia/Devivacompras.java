/*
 * Stored row for one purchase, keyed by form id and row position. The full detail is kept as XML
 * text in campoXml. The converting constructor builds the detail object from a bound purchase and
 * marshals it at once, so both forms hold the same values. Afterwards their setters are
 * independent, and changing one does not update the other.
 */
package ec.gov.sri.dimm.deviva.persistencia;

import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDetalleCompras;

import javax.xml.bind.JAXBException;

/**
 * Una compra de la solicitud; su detalle se guarda como XML en campoXml.
 */
public class Devivacompras {

	private DevivacomprasId id;
	private String ruc;
	private String seleccion;
	/**
	 * Neither constructor sets validado. It stays null until setValidado is called.
	 */
	private String estado;
	private String validado;
	private String campoXml;
	/** Detalle leido de campoXml; no se persiste. */
	private DevIvaXmlDetalleCompras xmlDetalleCompras;

	public Devivacompras() {
	}

	/**
	 * Leaves estado, validado and campoXml null.
	 */
	public Devivacompras(DevivacomprasId id, String ruc, String seleccion) {
		this.id = id;
		this.ruc = ruc;
		this.seleccion = seleccion;
	}

	/**
	 * The parameters take estado before seleccion, while the three-argument constructor takes only
	 * seleccion. All are Strings, so swapping them compiles silently. A null detail throws
	 * NullPointerException at the first getter.
	 */
	public Devivacompras(String idFormulario, String idRegistro, String ruc, String estado, String seleccion,
			DetalleComprasType detalle) throws JAXBException {
		this(new DevivacomprasId(idFormulario, idRegistro), ruc, seleccion);
		this.estado = estado;
		// A new holder is built on every call. Its values are the same String and BigDecimal
		// references as in the input.
		xmlDetalleCompras = new DevIvaXmlDetalleCompras();
		xmlDetalleCompras.setTpIdProv(detalle.getTpIdProv());
		xmlDetalleCompras.setIdProv(detalle.getIdProv());
		xmlDetalleCompras.setTipoComprobante(detalle.getTipoComprobante());
		xmlDetalleCompras.setCodSustento(detalle.getCodSustento());
		xmlDetalleCompras.setEstablecimiento(detalle.getEstablecimiento());
		xmlDetalleCompras.setPuntoEmision(detalle.getPuntoEmision());
		xmlDetalleCompras.setSecuencial(detalle.getSecuencial());
		xmlDetalleCompras.setFechaRegistro(detalle.getFechaRegistro());
		xmlDetalleCompras.setAutorizacion(detalle.getAutorizacion());
		xmlDetalleCompras.setBaseImponible(detalle.getBaseImponible());
		xmlDetalleCompras.setMontoIva(detalle.getMontoIva());
		xmlDetalleCompras.setIvaSolicitado(detalle.getIvaSolicitado());
		// Marshalling runs only after all twelve fields are copied, so the XML captures every
		// value. A JAXBException here means no object is created.
		this.campoXml = XMLBindingFactory.marshall(xmlDetalleCompras);
	}

	public DevivacomprasId getId() {
		return id;
	}

	public void setId(DevivacomprasId id) {
		this.id = id;
	}

	public String getRuc() {
		return ruc;
	}

	public void setRuc(String ruc) {
		this.ruc = ruc;
	}

	public String getSeleccion() {
		return seleccion;
	}

	public void setSeleccion(String seleccion) {
		this.seleccion = seleccion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getValidado() {
		return validado;
	}

	public void setValidado(String validado) {
		this.validado = validado;
	}

	public String getCampoXml() {
		return campoXml;
	}

	/**
	 * Changing campoXml does not refresh xmlDetalleCompras, and the reverse holds too.
	 */
	public void setCampoXml(String campoXml) {
		this.campoXml = campoXml;
	}

	public DevIvaXmlDetalleCompras getXmlDetalleCompras() {
		return xmlDetalleCompras;
	}

	public void setXmlDetalleCompras(DevIvaXmlDetalleCompras xmlDetalleCompras) {
		this.xmlDetalleCompras = xmlDetalleCompras;
	}
}
