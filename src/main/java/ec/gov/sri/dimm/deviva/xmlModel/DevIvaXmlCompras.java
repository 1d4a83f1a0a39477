package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.devolucion.iva.anexo.v01.ComprasType;
import ec.gov.sri.devolucion.iva.anexo.v01.DetalleComprasType;

import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Compras reconstruidas desde la base; detalleComprasXml guarda ademas si cada compra ya fue
 * validada y no se escribe en el XML.
 */
public class DevIvaXmlCompras extends ComprasType {

	@XmlTransient
	private List<DevIvaXmlDetalleCompras> detalleComprasXml;

	public List<DevIvaXmlDetalleCompras> getDetalleComprasXml() {
		return detalleComprasXml;
	}

	public void setDetalleComprasXml(List<DevIvaXmlDetalleCompras> detalleComprasXml) {
		this.detalleComprasXml = detalleComprasXml;
	}

	public void setDetalleCompras(List<DetalleComprasType> detalleCompras) {
		this.detalleCompras = detalleCompras;
	}
}
