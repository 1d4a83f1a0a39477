/*
 * JAXB-bound list of purchases. With field access, JAXB fills detalleCompras directly when
 * unmarshalling and does not go through the getter.
 */
package ec.gov.sri.devolucion.iva.anexo.v01;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Seccion compras del documento de solicitud de devolucion.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "comprasType", propOrder = {"detalleCompras"})
public class ComprasType {

	protected List<DetalleComprasType> detalleCompras;

	// Creates the list on first use, so callers never get null. The list itself is returned, so
	// adding to it changes what gets marshalled.
	public List<DetalleComprasType> getDetalleCompras() {
		if (detalleCompras == null) {
			detalleCompras = new ArrayList<DetalleComprasType>();
		}
		return this.detalleCompras;
	}
}
