package ec.gov.sri.dimm.deviva.ejemplo;

import ec.gov.sri.dimm.deviva.visorjasper.DevIvaVisorJasperEditorManejo;
import ec.gov.sri.dimm.deviva.visorjasper.DevIvaVisorJasperInput;
import ec.gov.sri.dimm.deviva.xmlModel.DevIvaXmlDevIva;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;

/**
 * Ejemplo del visor: hace con el servicio lo mismo que EjemploServicio y abre el talon de
 * resumen de las compras del documento reconstruido en una ventana. Hace la parte del workbench
 * y nada mas: el sitio del editor es un sustituto que responde a cada llamada con un proxy del
 * tipo pedido. Uso: EjemploVisor archivo.xml
 */
public class EjemploVisor {

	public static void main(String[] args) throws Exception {
		DevIvaXmlDevIva documento = EjemploServicio.ejecutar(args[0]);
		if (documento == null) {
			return;
		}
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Devolución de IVA");
		shell.setLayout(new FillLayout());
		shell.setSize(900, 700);
		abrir(shell, documento);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Abre el editor del talon de resumen sobre las compras del documento, dentro de shell.
	 */
	public static DevIvaVisorJasperEditorManejo abrir(Shell shell, DevIvaXmlDevIva documento) throws Exception {
		DevIvaVisorJasperInput input = new DevIvaVisorJasperInput();
		input.setReportName(new File(EjemploVisor.class.getResource("/reportes/TalonResumen.jasper").toURI()).getPath());
		input.setDsList(documento.getCompras().getDetalleCompras());
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("numeroRuc", documento.getNumeroRuc());
		parametros.put("periodo", documento.getMes() + "/" + documento.getAnio());
		input.setParams(parametros);

		DevIvaVisorJasperEditorManejo editor = new DevIvaVisorJasperEditorManejo();
		editor.init((IEditorSite) sustituto(IEditorSite.class), input);
		editor.createPartControl(shell);
		return editor;
	}

	/**
	 * Sustituto del workbench: cada llamada devuelve un proxy del tipo de retorno cuando es una
	 * interfaz (getService, uno del tipo pedido; getKeyBindingService, uno anidable), false para
	 * los booleanos y null en otro caso.
	 */
	private static Object sustituto(Class<?> tipo) {
		return Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] {tipo}, (proxy, metodo, argumentos) -> {
			if (metodo.getName().equals("getService")) {
				return sustituto((Class<?>) argumentos[0]);
			}
			if (metodo.getName().equals("getKeyBindingService")) {
				return sustituto(INestableKeyBindingService.class);
			}
			Class<?> retorno = metodo.getReturnType();
			if (retorno == boolean.class) {
				return false;
			}
			return retorno.isInterface() ? sustituto(retorno) : null;
		});
	}
}
