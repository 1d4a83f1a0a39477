package ec.gov.sri.dimm.deviva.validacion.xmlbinding.tipiva;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Porcentaje de IVA vigente entre fechaInicio y fechaFin (dd/MM/yyyy; fechaFin vacia si no tiene fin).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PorcentajeIVADetalle {

	protected String fechaInicio;
	protected String fechaFin;
	protected String porcentaje;

	public String getFechaInicio() {
		return fechaInicio;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public String getPorcentaje() {
		return porcentaje;
	}
}
