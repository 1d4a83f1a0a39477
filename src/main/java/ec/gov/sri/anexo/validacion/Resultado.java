/*
 * Holds the critiques of one validation. The field stays null until it is set.
 */
package ec.gov.sri.anexo.validacion;

/**
 * Resultado de una validacion externa.
 */
public class Resultado {
	private CriticasTypeCol criticas;

	public CriticasTypeCol getCriticas() {
		return criticas;
	}

	public void setCriticas(CriticasTypeCol criticas) {
		this.criticas = criticas;
	}
}
