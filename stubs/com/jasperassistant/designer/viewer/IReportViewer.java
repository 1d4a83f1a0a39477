/*
 * Stand-in for the third-party SWT report viewer, which no package registry serves: only the
 * members this project calls.
 */
package com.jasperassistant.designer.viewer;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * A viewer that shows a filled report.
 */
public interface IReportViewer {

	void setDocument(JasperPrint document);

	JasperPrint getDocument();
}
