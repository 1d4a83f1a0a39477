package ec.gov.sri.dimm.deviva.xmlModel;

import ec.gov.sri.dimm.deviva.model.ImportacionesBienesType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Total de bienes guardado como XML en Devivaimportaciones.campoXmlBien.
 */
@XmlRootElement(name = "importacionesBienes")
public class DevIvaXmlImportacionesBienes extends ImportacionesBienesType {
}
