package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Una compra guardada como XML en Devivacompras.campoXml; validado viene de la fila y no se
 * escribe en el XML.
 */
@XmlRootElement(name = "detalleCompras")
public class DevIvaXmlDetalleCompras extends DetalleComprasType {

	@XmlTransient
	private String validado;

	public String getValidado() {
		return validado;
	}

	public void setValidado(String validado) {
		this.validado = validado;
	}
}
