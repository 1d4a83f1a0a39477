/*
 * Fills a report and shows it in a form page. The editor sets the report name, bean list and
 * parameters before the page content is created. createFormContent then fills the report with
 * JasperReports and passes the result to an embedded report viewer. Failures reach the user as
 * message boxes and are not thrown to the caller.
 */
package ec.gov.sri.dimm.deviva.visorjasper;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.ViewerComposite;

import ec.gov.sri.dimm.principal.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DevIvaVisorJasperPage extends FormPage {
	private String reportName;
	private List dsList;
	private Map params;
	
	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}



	public DevIvaVisorJasperPage(String id, String title) {
		super(id, title);
	}
	
	public DevIvaVisorJasperPage(FormEditor editor, String id, String title ) {

		super( editor, id, title );
	}
	

	protected void createFormContent(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		form.setText("Resumen");
		Composite body = form.getBody();
		// A vertical FillLayout makes the viewer take up the whole form body.
		body.setLayout( new FillLayout( SWT.VERTICAL ) );
		
		toolkit.paintBordersFor(body);
		
		// Create report viewer
		ViewerComposite viewer = new ViewerComposite(body, SWT.NONE);
		IReportViewer reportViewer = viewer.getReportViewer();
		
		JasperPrint document = null;
		Map parametros;
		
		parametros = getParams();
		// A missing parameter map is replaced by an empty one, so fillReport always receives a
		// map.
		if(parametros == null){
			parametros =  new HashMap();
		}
		
		
		// Each element of dsList becomes one report record, and its bean properties are read as
		// report fields.
		JRDataSource ds = new JRBeanCollectionDataSource(dsList);
		
		try {
			// This fillReport overload takes reportName as the path of a compiled report file.
			document = JasperFillManager.fillReport(this.reportName, parametros, ds);
			// A report with no pages still goes to the viewer, after the user is told there is no
			// data.
			if (document.getPages().size() == 0) {
				Utils.showMessage("Error", "No existen datos para el reporte.", SWT.ICON_ERROR | SWT.OK);
			}
			reportViewer.setDocument(document);	
		} catch (Throwable e) {
			e.printStackTrace();
			Utils.showMessage("Error", "No se pudo generar el reporte: " + e, SWT.ICON_ERROR | SWT.OK);
		}
	}



	public List getDsList() {
		return dsList;
	}



	public void setDsList(List dsList) {
		this.dsList = dsList;
	}		

}
