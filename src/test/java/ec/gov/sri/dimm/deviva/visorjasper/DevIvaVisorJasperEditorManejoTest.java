/*
 * Opens the sample request in the Jasper viewer editor inside a real SWT Shell. It checks the
 * editor title, the page titled Talon de resumen, and the texts on the single rendered report
 * page. The JasperPrint is reached through the page's form body, whose first child must be the
 * ViewerComposite.
 */
package ec.gov.sri.dimm.deviva.visorjasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jasperassistant.designer.viewer.ViewerComposite;

import ec.gov.sri.dimm.deviva.ejemplo.EjemploVisor;
import ec.gov.sri.dimm.deviva.validacion.util.XMLBindingFactory;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.editor.FormPage;
import org.junit.Test;

public class DevIvaVisorJasperEditorManejoTest {

	@Test
	public void muestraElTalonDeResumenDeLasCompras() throws Exception {
		DevIvaXmlDevIva documento = (DevIvaXmlDevIva) XMLBindingFactory.unmarshall(DevIvaXmlDevIva.class, new FileInputStream("src/example/solicitud.xml"));
		// SWT needs a display, so this test cannot run without a graphical environment.
		Shell shell = new Shell(Display.getDefault());
		try {
			DevIvaVisorJasperEditorManejo editor = EjemploVisor.abrir(shell, documento);
			assertEquals(new DevIvaVisorJasperInput().getReportTitle(), editor.getPartName());
			FormPage pagina = (FormPage) editor.findPage("id");
			assertEquals("Talon de resumen", pagina.getTitle());

			// This depends on the order of the widgets: if another control becomes the body's
			// first child, the cast fails.
			ViewerComposite visor = (ViewerComposite) pagina.getManagedForm().getForm().getBody().getChildren()[0];
			JasperPrint reporte = visor.getReportViewer().getDocument();
			assertEquals(1, reporte.getPages().size());
			List<String> textos = new ArrayList<String>();
			// Only text elements are collected; images, lines and frames have no text to compare.
			for (JRPrintElement elemento : reporte.getPages().get(0).getElements()) {
				if (elemento instanceof JRPrintText) {
					textos.add(((JRPrintText) elemento).getFullText());
				}
			}
			assertTrue(textos.contains("RUC 1791112229001   Periodo 03/2019"));
			assertTrue(textos.contains("002-001-000004567"));
		} finally {
			// Disposing the shell in finally frees the editor's widgets and images even when an
			// assertion fails.
			shell.dispose();
		}
	}
}
