/*
 * Holds what the report editor needs: the report name, the bean list used as data, the parameter
 * map and the tab title. These are plain settable fields, and the editor reads them once when it
 * builds its page.
 */
package ec.gov.sri.dimm.deviva.visorjasper;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DevIvaVisorJasperInput implements IEditorInput {
	private String reportName;
	private List dsList;
	private Map params;
	private String reportTitle;
	
	
	/**
	 * The tab title starts as "Resumen-DEV.IVA" unless setReportTitle replaces it.
	 */
	public DevIvaVisorJasperInput(){
		this.reportTitle = "Resumen-DEV.IVA";
	}
	
	
	
	public String getReportTitle() {
		return reportTitle;
	}
	
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
	
	public List getDsList() {
		return dsList;
	}

	public void setDsList(List dsList) {
		this.dsList = dsList;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Returning false here and a null persistable keeps this input out of the workbench's
	 * recent-editor history and out of restore on restart.
	 */
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "VisorJasperInput";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "getToolTipText";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}

}
