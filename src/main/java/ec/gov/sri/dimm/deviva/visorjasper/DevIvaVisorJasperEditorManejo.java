/*
 * Read-only editor that shows a single report page. addPages casts the editor input to
 * DevIvaVisorJasperInput and copies its report name, data list and parameters into a
 * DevIvaVisorJasperPage. It also uses the input's title as the tab name. Saving does nothing, and
 * save-as is refused.
 */
package ec.gov.sri.dimm.deviva.visorjasper;

import ec.gov.sri.dimm.principal.util.Utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class DevIvaVisorJasperEditorManejo extends FormEditor {
    
    public static String ID = "ec.gov.sri.dimm.deviva.visorjasper.DevIvaVisorJasperEditorManejo";

	public void doSave(IProgressMonitor monitor) {

	}

	public void doSaveAs() {

	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	protected void addPages() {
		try {
			IEditorInput editorInput = getEditorInput();
			// An input of any other type throws ClassCastException here, and the PartInitException
			// catch below does not handle it.
			DevIvaVisorJasperInput input = (DevIvaVisorJasperInput) editorInput;
			DevIvaVisorJasperPage form = new DevIvaVisorJasperPage(this, "id",
					"Talon de resumen");
			form.setReportName(input.getReportName());
			form.setDsList(input.getDsList());
			form.setParams(input.getParams());
			setPartName(input.getReportTitle());
			addPage(form);

		} catch (PartInitException e) {
			e.printStackTrace();
			Utils.showMessage("Error", "No se pudo abrir el reporte: " + e, SWT.ICON_ERROR | SWT.OK);
		}
	}
	
	
}
