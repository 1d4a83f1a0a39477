package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.dimm.deviva.model.ImportacionesActivosFijosType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Total de activos fijos guardado como XML en Devivaimportaciones.campoXmlActivos.
 */
@XmlRootElement(name = "importacionesActivosFijos")
public class DevIvaXmlImportacionesActivos extends ImportacionesActivosFijosType {
}
