/*
 * Stand-in for the third-party SWT report viewer, which no package registry serves: only the
 * members this project calls. Each page is drawn by JasperReports' own page-to-image export and
 * shown as an image, one under the other, in a scrolled area.
 */
package com.jasperassistant.designer.viewer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ViewerComposite extends Composite implements IReportViewer {

	private final ScrolledComposite scroll;
	private final Composite paginas;
	private JasperPrint document;

	public ViewerComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		scroll = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		paginas = new Composite(scroll, SWT.NONE);
		paginas.setLayout(new RowLayout(SWT.VERTICAL));
		scroll.setContent(paginas);
		addDisposeListener(e -> quitarPaginas());
	}

	public IReportViewer getReportViewer() {
		return this;
	}

	public JasperPrint getDocument() {
		return document;
	}

	public void setDocument(JasperPrint document) {
		this.document = document;
		quitarPaginas();
		try {
			for (int i = 0; i < document.getPages().size(); i++) {
				BufferedImage imagen = (BufferedImage) JasperPrintManager.printPageToImage(document, i, 1f);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(imagen, "png", png);
				Label pagina = new Label(paginas, SWT.BORDER);
				pagina.setImage(new Image(getDisplay(), new ByteArrayInputStream(png.toByteArray())));
			}
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo dibujar el reporte", e);
		}
		paginas.setSize(paginas.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void quitarPaginas() {
		for (Control pagina : paginas.getChildren()) {
			((Label) pagina).getImage().dispose();
			pagina.dispose();
		}
	}
}
