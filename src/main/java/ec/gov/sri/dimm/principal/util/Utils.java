package ec.gov.sri.dimm.principal.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Utils {

	/**
	 * Muestra un mensaje en una caja modal de SWT y espera a que el usuario la cierre. estiloSwt
	 * lleva el icono y los botones, por ejemplo SWT.ICON_ERROR | SWT.OK.
	 */
	public static void showMessage(String titulo, String mensaje, int estiloSwt) {
		Display display = Display.getDefault();
		Shell padre = display.getActiveShell();
		Shell shell = padre != null ? padre : new Shell(display);
		MessageBox box = new MessageBox(shell, estiloSwt);
		box.setText(titulo);
		box.setMessage(mensaje);
		box.open();
		if (padre == null) {
			shell.dispose();
		}
	}
}
