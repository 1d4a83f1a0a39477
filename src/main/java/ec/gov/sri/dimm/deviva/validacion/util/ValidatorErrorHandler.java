/*
 * Collects SAX parse messages as críticas without throwing, so parsing goes on past them. Every
 * warning, error and fatal error message becomes an error crítica, and the caller reads them
 * through getCriticas once parsing is done.
 */
package ec.gov.sri.dimm.deviva.validacion.util;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.CriticaUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ValidatorErrorHandler implements ErrorHandler {
	
	/**
	 * All three callbacks add to this one list, and no method clears it, so a handler reused for a
	 * second parse keeps the first parse's críticas.
	 */
	private Collection<Critica> criticas = new ArrayList<Critica>();
	
	public Collection<Critica> getCriticas(){
		return this.criticas;
	}

	@Override
	public void error(SAXParseException ex) throws SAXException {
		Critica critica = CriticaUtil.crearCriticaError(ex.getMessage());		
		this.criticas.add(critica);
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		Critica critica = CriticaUtil.crearCriticaError(ex.getMessage());		
		this.criticas.add(critica);
	}

	@Override
	public void warning(SAXParseException ex) throws SAXException {
		Critica critica = CriticaUtil.crearCriticaError(ex.getMessage());		
		this.criticas.add(critica);
	}

	
}
